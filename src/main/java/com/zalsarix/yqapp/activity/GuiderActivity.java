/*
 * Shows two intro pages in a ViewPager; the start button on the second page opens MainActivity and
 * finishes this activity, so Back does not return to the guide.
 */
package com.zalsarix.yqapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarix.yqapp.R;

/**
 * 第一次进入软件时的引导页，最后一页的按钮进入主页
 */
public class GuiderActivity extends Activity {
	private View[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guider);
		// Both pages are inflated once and reused; the adapter only attaches and detaches these
		// same views.
		pages = new View[] { View.inflate(this, R.layout.splash_guider1, null),
				View.inflate(this, R.layout.splash_guider2, null) };
		pages[1].findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuiderActivity.this, MainActivity.class));
				// Finishing takes the guide off the back stack.
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
