/*
 * Carousel for the show page, using the base adapter's default layout and view ids.
 */
package com.zalsarix.yqapp.adapter;

import android.content.Context;

import java.util.List;

/**
 * 节目秀的轮播图
 */
public class RollPictureShowAdapter extends RollPictureAdapter {

	public RollPictureShowAdapter(Context context, List<String[]> list) {
		super(context, list);
	}
}
