/*
 * Lists downloaded audio novels, one row per book. The list is read only once, at construction,
 * from download_sound.txt and parsed with Gson, so later changes to the file need a new adapter.
 */
package com.zalsarix.yqapp.lovelisten.downloadadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.json.DownloadSoundJson;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 已下载的有声小说。DownloadService把每本书的章节下载记录（DownloadSoundJson）存在download_sound.txt，
 * 每一项是一本书：图片、名称、已下载章节数（listData每章三项）、下载日期
 */
public class SoundAdapter extends BaseAdapter {
	private Activity activity;
	private List<DownloadSoundJson.DownloadSound> list = new LinkedList<DownloadSoundJson.DownloadSound>();

	public SoundAdapter(Activity activity) {
		this.activity = activity;
		try {
			// If the file is missing, or reading or parsing it throws, the list stays empty.
			if (new File("/data/data/com.zalsarix.yqapp/aloe/download_sound.txt").exists()) {
				list = new Gson().fromJson(Utils.readFile("download_sound.txt"), DownloadSoundJson.class).list;
			}
		} catch (Exception e) {
			e.printStackTrace();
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
			convertView = View.inflate(activity, R.layout.downloaded_item, null);
		}
		// Each chapter takes three entries in listData, so 12 entries show as 4章.
		DownloadSoundJson.DownloadSound item = list.get(position);
		ImageLoader.getInstance().displayImage("http://audiobook.example" + item.img,
				(ImageView) convertView.findViewById(R.id.img), MyApplication.options);
		((TextView) convertView.findViewById(R.id.title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.time)).setText(item.listData.size() / 3 + "章");
		((TextView) convertView.findViewById(R.id.date)).setText(item.date);
		return convertView;
	}
}
