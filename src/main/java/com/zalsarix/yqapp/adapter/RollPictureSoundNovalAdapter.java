/*
 * Carousel for the audio-novel page, built on the base adapter with that page's own pager, dot and
 * item ids.
 */
package com.zalsarix.yqapp.adapter;

import android.content.Context;

import com.zalsarix.yqapp.R;

import java.util.List;

/**
 * 有声小说页的轮播图（sound_noval_roll_item布局）
 */
public class RollPictureSoundNovalAdapter extends RollPictureAdapter {

	public RollPictureSoundNovalAdapter(Context context, List<String[]> list) {
		super(context, list, R.id.vp_sound_noval_viewpager, R.id.ll_sound_noval_roll_dot,
				R.layout.sound_noval_roll_item2, R.id.iv_sound_noval_roll_item2);
	}

	/**
	 * Same as initdata; initView must still be called first.
	 */
	public void initData() {
		initdata();
	}
}
