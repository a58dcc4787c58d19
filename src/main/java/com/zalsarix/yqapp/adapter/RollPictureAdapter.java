/*
 * Drives an image carousel. The first element of each list entry is the image source, loaded into
 * a new page. A row of dots mirrors the selected page, and a Runnable that reposts itself moves
 * the pager on every three seconds while the pager is attached to a window. Subclasses reuse this
 * logic with other layout and view ids through the protected constructor. initView must run before
 * initdata, because initdata uses the pager and dot layout that initView looks up.
 */
package com.zalsarix.yqapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;

import java.util.List;

/**
 * 轮播图：ViewPager显示图片，圆点标出当前页，每3秒翻到下一页。
 * list的每一项是{图片地址, id, 链接}，或只有{"drawable://…"}。
 * 先initView(含轮播图的布局)，再initdata()。
 */
public class RollPictureAdapter extends PagerAdapter {
	protected Context context;
	protected List<String[]> list;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private int viewPagerId;
	private int dotLayoutId;
	private int itemLayout;
	private int imageViewId;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = MyApplication.options;

	private Runnable roll = new Runnable() {
		@Override
		public void run() {
			// Wraps with modulo: with three images, page 2 moves to page 0. Posting itself again
			// on the pager keeps the loop going until the callback is removed.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % list.size());
			viewPager.postDelayed(this, 3000);
		}
	};

	public RollPictureAdapter(Context context, List<String[]> list) {
		this(context, list, R.id.viewpager, R.id.dot_layout, R.layout.roll_image,
				R.id.roll_imageview);
	}

	/**
	 * 布局不同的轮播图：ViewPager、圆点布局的id，每页的布局和其中ImageView的id
	 */
	protected RollPictureAdapter(Context context, List<String[]> list, int viewPagerId,
			int dotLayoutId, int itemLayout, int imageViewId) {
		this.context = context;
		this.list = list;
		this.viewPagerId = viewPagerId;
		this.dotLayoutId = dotLayoutId;
		this.itemLayout = itemLayout;
		this.imageViewId = imageViewId;
		imageLoader.init(MyApplication.config);
	}

	public void initView(View view) {
		viewPager = (ViewPager) view.findViewById(viewPagerId);
		dotLayout = (LinearLayout) view.findViewById(dotLayoutId);
	}

	public void initdata() {
		// Dots are 8dp square with a 4dp margin on each side, for example 16px and 8px at density
		// 2.
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		// Clearing first keeps the dot count equal to the list size when initdata runs again.
		dotLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View dot = new View(context);
			dot.setBackgroundResource(R.drawable.selector_dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			dotLayout.addView(dot, params);
		}
		viewPager.setAdapter(this);
		// The first page is selected by default, so its dot is lit here by hand; onPageSelected
		// handles later changes.
		selectDot(0);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// 显示在窗口上时才自动翻页
		if (list.size() > 1) {
			// The roll is posted when the pager is attached and removed when it is detached, so a
			// hidden carousel stops turning. With one image or none, no roll is ever scheduled.
			viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					v.postDelayed(roll, 3000);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					v.removeCallbacks(roll);
				}
			});
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			// The selected state drives the selector_dot background. Only the dot at position is
			// selected, and none is selected if position is out of range.
			dotLayout.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new page is inflated for every position; destroyItem removes it and nothing is cached.
		View view = View.inflate(context, itemLayout, null);
		ImageView imageView = (ImageView) view.findViewById(imageViewId);
		imageLoader.displayImage(list.get(position)[0], imageView, options);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
