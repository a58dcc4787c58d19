/*
 * Opens the detail screen for a tapped download row. Each row is a String array. For the list
 * built with type 0, fields 0, 4 and 5 go into static fields of Constant before ShowDetailActivity
 * starts.
 */
package com.zalsarix.yqapp.lovelisten.downloadadapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;

import java.util.List;

/***
 * 本类用于监听( "正在下载"和"已经下载" 列表里) item的点击事件,因为xml布局中,item的存在形式不一样,所以不得不一个个事件去获取item
 * 然后item的点击事件又是点击其中任何一个都触发都item点击事件,所以指能统一监听
 ***/
public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
	private int type;// 当前类型，是正在下载的列表还是 已经下载的列表
	private Activity activity;
	private List<String[]> list;

	public MyOnItemClickListener(Activity activity, int type, List<String[]> list) {
		super();
		this.activity = activity;
		this.type = type;
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only type 0 reacts; any other type ignores the click.
		if (type == 0) {
			Constant.playingId = list.get(position)[0];
			Constant.columnId = list.get(position)[4];
			// Field 5 must be an integer string, or parseInt throws before the activity starts.
			Constant.itemPeriod = Integer.parseInt((list.get(position)[5]));

			activity.startActivity(new Intent(activity, ShowDetailActivity.class));
		}

	}

}
