/*
 * Bound service that downloads audio with xUtils and reports progress by broadcast. A client
 * binds, gets a DownloadController and calls downloadMusic, which stores its handler in the
 * service field. downloadCancel and onDestroy act on that handler. Each DownloadShow broadcast
 * carries the list kind, row position and percent. On success the record goes either to
 * download.txt or into the JSON in download_sound.txt.
 */
package com.zalsarix.yqapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalsarix.yqapp.bean.json.DownloadSoundJson;
import com.zalsarix.yqapp.myinterface.DownloadInterface;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class DownloadService extends Service {

	private HttpUtils http;

	private HttpHandler<File> handler;

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadController();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		http = new HttpUtils();
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.cancel();
			handler = null;
		}

		super.onDestroy();
	}

	/**
	 * 被绑定服务实质就是建立了该类，进行操作
	 * 
	 */
	class DownloadController extends Binder implements DownloadInterface {

		/**
		 * One Intent is reused for every broadcast, so each send overwrites the action and the
		 * extras set earlier.
		 */
		private Intent intent = new Intent();

		@Override
		public void downloadMusic(final boolean isDownloadCoulumn, final int position, final String url, final Object record) {
			// Keeps the URL's last segment with its slash; e.g. "/a/b.mp3" gives
			// "/sdcard/ysdt/mp3/b.mp3", the same path saved in the record below.
			String path = "/sdcard/ysdt/mp3" + url.substring(url.lastIndexOf("/"));

			// The first true flag resumes into an existing partial file, which is why a 416 reply
			// counts as complete below.
			handler = http.download("http://app.example" + url, path, true, true,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							intent.setAction("com.tingys.ysdt.service.DownloadShow");
							intent.putExtra("isDownloadCoulumn", isDownloadCoulumn);
							intent.putExtra("position", position);
							// Integer percent, e.g. 500 of 2000 bytes gives 25.
							intent.putExtra("progress", (int) (current * 100 / total));
							DownloadService.this.sendBroadcast(intent);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							intent.setAction("com.tingys.ysdt.service.DownloadShow");
							intent.putExtra("isDownloadCoulumn", isDownloadCoulumn);
							intent.putExtra("position", position);
							intent.putExtra("progress", 100);
							DownloadService.this.sendBroadcast(intent);

							// 下载完成，存储本地文件列表里进行记录
							if (isDownloadCoulumn) {
								// For a column the caller passes a StringBuffer holding its part
								// of the record; date, "#", local path and "@" are appended, then
								// the entry is appended to download.txt.
								StringBuffer sb = (StringBuffer) record;
								sb.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
										.append("#");
								sb.append("/sdcard/ysdt/mp3"
										+ url.substring(url.lastIndexOf("/"))).append("@");
								try {
									Utils.writeFile(sb.toString(), "download.txt", true);
								} catch (IOException e) {
									e.printStackTrace();
								}

							} else {
								DownloadSoundJson.DownloadSound ds = (DownloadSoundJson.DownloadSound) record;
								DownloadSoundJson dsj = new DownloadSoundJson();
								dsj.list = new LinkedList<DownloadSoundJson.DownloadSound>();
								try {
									// Same file Utils.readFile opens. readFile returns the last
									// line, which holds the whole JSON because Gson writes one
									// line and the file is overwritten below.
									if (new File("/data/data/com.zalsarix.yqapp/aloe/download_sound.txt").exists()) {
										dsj = new Gson().fromJson(Utils.readFile("download_sound.txt"), DownloadSoundJson.class);
									}
									int i = 0;
									// Linear search by id; if i reaches the size a new entry is
									// appended, so index i is valid after this.
									while (i < dsj.list.size() && !ds.id.equals(dsj.list.get(i).id)) {
										i++;
									}
									if (i == dsj.list.size()) {
										dsj.list.add(dsj.new DownloadSound(ds.id, ds.img, ds.title, ds.desc, ds.date));
									}
									// 每章三项（序号、名称、时长），按序号只记一次
									LinkedList<String> chapters = dsj.list.get(i).listData;
									// Chapters are triples compared by their first item, k
									// stepping by 3; stored [1,A,3:00] plus incoming
									// [1,A,3:00,2,B,4:00] adds only 2,B,4:00.
									for (int j = 0; j < ds.listData.size(); j += 3) {
										int k = 0;
										while (k < chapters.size() && !chapters.get(k).equals(ds.listData.get(j))) {
											k += 3;
										}
										if (k == chapters.size()) {
											chapters.addAll(ds.listData.subList(j, j + 3));
										}
									}
									Utils.writeFile(new Gson().toJson(dsj), "download_sound.txt", false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							intent.setAction("com.tingys.ysdt.service.DownloadShow");
							intent.putExtra("isDownloadCoulumn", isDownloadCoulumn);
							intent.putExtra("position", position);
							// 416：文件已下载完整；其他失败，进度归零
							intent.putExtra("progress", 416 == error.getExceptionCode() ? 100 : 0);
							DownloadService.this.sendBroadcast(intent);
						}
					});

		}

		@Override
		public void downloadCancel() {
			// Cancels the handler stored by the latest downloadMusic call, so a download must have
			// been started first.
			handler.cancel();
		}
	}

}
