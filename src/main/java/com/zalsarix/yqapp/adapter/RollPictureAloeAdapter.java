/*
 * Carousel for the discovery page, using the base adapter's default layout and view ids.
 */
package com.zalsarix.yqapp.adapter;

import android.content.Context;

import java.util.List;

/**
 * 发现页的轮播图
 */
public class RollPictureAloeAdapter extends RollPictureAdapter {

	public RollPictureAloeAdapter(Context context, List<String[]> list) {
		super(context, list);
	}
}
