/*
 * Lists downloaded column episodes from records that are already split, showing image, name,
 * duration and download date. The other fields of each record are not read here.
 */
package com.zalsarix.yqapp.lovelisten.downloadadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsarix.yqapp.R;

import java.util.List;

/**
 * 已下载的专栏节目。每一项是download.txt的一条记录用#拆开的字段：
 * id、图片路径、名称、时长、专栏id、期数、下载日期、文件路径
 */
public class CoulumnAdapter extends BaseAdapter {
	private Activity activity;
	private List<String[]> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CoulumnAdapter(Activity activity, List<String[]> list, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.activity = activity;
		this.list = list;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled without a view holder, so every call looks the views up again and
		// overwrites all four of them.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.downloaded_item, null);
		}
		String[] item = list.get(position);
		// Field 1 is a path appended to a fixed host. Each record needs at least seven fields,
		// because index 6 is read.
		imageLoader.displayImage("http://audio-host.example" + item[1],
				(ImageView) convertView.findViewById(R.id.img), options);
		((TextView) convertView.findViewById(R.id.title)).setText(item[2]);
		((TextView) convertView.findViewById(R.id.time)).setText(item[3]);
		((TextView) convertView.findViewById(R.id.date)).setText(item[6]);
		return convertView;
	}
}
