/*
 * Shows a two-page swipeable screen: a detail fragment and the player fragment held statically by
 * MainActivity, with a row of small bars under the pager marking the current page. onCreate resets
 * shared static flags, initializes the image loader with the application's configuration, and then
 * builds the pages, selects the page named by the "item" extra and draws the indicator, in that
 * order. No page-change listener is registered; the adapter's isViewFromObject callback recolors
 * the indicator instead. Share results returning to this activity are passed to the third-party
 * share handlers.
 */
package com.zalsarix.yqapp.activity.show;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tauth.Tencent;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.utils.Utils;
import com.zalsarix.yqapp.wxapi.BaseUiListener;
import com.zalsarix.yqapp.wxapi.ThirdWeibo;

import java.util.ArrayList;

public class ShowDetailActivity extends FragmentActivity{
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private ImageLoaderConfiguration config = MyApplication.config;
	public  ImageLoader imageLoader ;
	public  DisplayImageOptions options = MyApplication.options;
	private LinearLayout lLayout;
	public boolean isFristPlay = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_detail);
		// Resets static state in MainActivity and Constant before any page is built.
		MainActivity.isPlayedSoundNoval = false;
		Constant.showLinear = 1;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		initViews();
	}
	private void initViews() {
		Intent intent = getIntent();
		fragments = new ArrayList<Fragment>();
		fragments.add(new ShowDetailFragment());
		// The second page is the same fragment instance MainActivity holds, not a new one.
		fragments.add(MainActivity.playFragment);
		viewPager = (ViewPager) findViewById(R.id.show_detail);
		viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
		// With only two pages, a limit of 1 keeps both pages alive while either is shown.
		viewPager.setOffscreenPageLimit(1);
		lLayout = (LinearLayout) findViewById(R.id.show_detail_ll);
		
		// A missing extra gives 0, so the detail page is shown.
		int item = intent.getIntExtra("item", 0);
		changeViewPager(item);
		createView();
	}
	public void changeViewPager(int num) {
		if(fragments.get(num) != null) {
			// Only indices 0 and 1 move the pager; a null page is skipped and the pager stays on
			// page 0.
			if (num == 1 || num == 0) {
				viewPager.setCurrentItem(num);
			}
		}
	}
	public void createView() {
        for (int i = 0; i < fragments.size(); i++) {
            View v = new View(this);
            // One 40x5 pixel bar per page, with a 7 pixel gap before every bar except the first.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 5);
            if(i!=0) {
            	params.leftMargin = 7;
            }
            v.setLayoutParams(params);
            v.setBackgroundColor(Color.WHITE);
            lLayout.addView(v);
        }
        // Needs fragments filled and lLayout found first; page 0 starts highlighted.
        update(0);
    }
	/**
	 * Paints every bar white, then the current one gray; num must be below the bar count.
	 */
	private void update(int num){
			for (int i = 0; i < fragments.size(); i++) {
					lLayout.getChildAt(i).setBackgroundColor(Color.WHITE);
			}
			lLayout.getChildAt(num).setBackgroundColor(Color.GRAY);
	}
	
	public void share(View v, String name, String description, String imageUrl, String musicUrl) {
		new Utils().shareMenu(ShowDetailActivity.this, v, name, description, "http://app.example/share/columnShare/"+Constant.columnId+".html", imageUrl, musicUrl);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these two request codes go to the SDK handler, while ThirdWeibo receives every
		// result.
		if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    new BaseUiListener(this, null, null));
        }
        ThirdWeibo.onActivityResult(requestCode, resultCode, data);
	}
	
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		// Keeps the page indicator in sync with the current page
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pager calls this repeatedly during layout, so the indicator follows the current
			// item after each swipe.
			update(viewPager.getCurrentItem());
			return super.isViewFromObject(view, object);
		}
	}
	
}
