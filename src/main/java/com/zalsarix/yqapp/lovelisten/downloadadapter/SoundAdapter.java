package com.zalsarix.yqapp.lovelisten.downloadadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 已下载的有声小说章节。DownloadService只为专栏节目写下载记录（download.txt），
 * 有声小说章节下载后没有记录，所以这个列表没有条目。
 */
public class SoundAdapter extends BaseAdapter {

	public SoundAdapter(Activity activity) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
