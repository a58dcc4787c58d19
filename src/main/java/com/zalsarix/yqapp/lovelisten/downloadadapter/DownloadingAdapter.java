/*
 * Tracks active downloads from progress broadcasts. The receiver registered in the constructor
 * adds or updates an entry keyed by the column flag and the original position, removes it once
 * progress reaches 100, and refreshes the list. The receiver stays registered on the activity
 * passed in.
 */
package com.zalsarix.yqapp.lovelisten.downloadadapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsarix.yqapp.R;

import java.util.LinkedList;

/**
 * 正在下载的内容：接收DownloadService的下载进度广播，下载完成（100%）后移出列表。
 * 每一项是{是否专栏节目(1/0), 在原列表中的位置, 进度}
 */
public class DownloadingAdapter extends BaseAdapter {
	private Activity activity;
	private LinkedList<int[]> list = new LinkedList<int[]>();

	public DownloadingAdapter(Activity activity) {
		this.activity = activity;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tingys.ysdt.service.DownloadShow");
		activity.registerReceiver(new DownloadReceiver(), filter);
	}

	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the flag counts as a column episode; a missing position or
			// progress counts as 0.
			int coulumn = intent.getBooleanExtra("isDownloadCoulumn", true) ? 1 : 0;
			int position = intent.getIntExtra("position", 0);
			int progress = intent.getIntExtra("progress", 0);
			int[] item = null;
			for (int[] i : list) {
				if (i[0] == coulumn && i[1] == position) {
					item = i;
				}
			}
			// At 100 or more the entry is dropped. If no entry matched, removing null leaves the
			// list unchanged.
			if (progress >= 100) {
				list.remove(item);
			} else if (item == null) {
				list.add(new int[] { coulumn, position, progress });
			} else {
				item[2] = progress;
			}
			notifyDataSetChanged();
		}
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
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.downloading_item, null);
		}
		// Titles are numbered from 1: a column item at position 0 reads 专栏节目 1.
		int[] item = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(
				(item[0] == 1 ? "专栏节目 " : "有声小说章节 ") + (item[1] + 1));
		((ProgressBar) convertView.findViewById(R.id.progress)).setProgress(item[2]);
		((TextView) convertView.findViewById(R.id.show_progress)).setText(item[2] + "%");
		return convertView;
	}
}
