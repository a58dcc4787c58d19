/*
 * Bridge methods the web page calls to download audio chapters to external storage with xUtils
 * HttpUtils, keep each chapter's state in the Download table, and report progress back to the page
 * as javascript: strings sent through the handler with Constant.EXE_JS. download records the
 * chapter, starts the transfer, keeps its HttpHandler in handlerMap and its two URLs in
 * downloadParamMap, both keyed by chapter id. pause and soundPauseAll cancel handlers but leave
 * the URLs, so restart and restartAll can start the same transfers again. The success and failure
 * callbacks drop the chapter's URLs, so a finished or failed chapter can no longer be restarted;
 * delete and deleteAll cancel transfers and remove rows and files. Both maps are created on first
 * use and may be null until then.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.dao.DownloadDao;
import com.zalsarix.dao.ItemDao;
import com.zalsarix.dao.SoundNovalChapterDao;
import com.zalsarix.dao.SoundNovalDao;
import com.zalsarix.domain.Download;
import com.zalsarix.domain.SoundNoval;
import com.zalsarix.domain.SoundNovalChapter;
import com.zalsarix.framework.domain.Constant;
import com.zalsarix.framework.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xwalk.core.JavascriptInterface;

public class DownloadSoundInter extends BaseInter {

	// 正在进行的下载任务，按章节id保存，用于暂停和删除
	private Map<String, HttpHandler<File>> handlerMap;
	/**
	 * Chapter id to a map with the keys "localUrl" and "remoteUrl". download fills it, restart and
	 * restartAll read it, the callbacks remove one entry, and deleteAll empties it and sets it to
	 * null.
	 */
	private Map<String, Map<String, String>> downloadParamMap;
	/**
	 * Written by the background thread in downloadFileSize and read after join; it is reset to 0
	 * on each call, so a failed size request yields 0.
	 */
	private int length;

	public DownloadSoundInter(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Returns "0" when the chapter is already complete with its file present, or when the built
	 * path falls outside the download folder. It returns "1" in every other case, including when
	 * no card is mounted or free space is too small and no transfer starts.
	 */
	@JavascriptInterface
	public String download(String soundNovalChapterStr, String soundNovalStr) {
		final SoundNovalChapter soundNovalChapter = Utils.Json.toObject(soundNovalChapterStr, SoundNovalChapter.class);
		final SoundNoval soundNoval = Utils.Json.toObject(soundNovalStr, SoundNoval.class);

		String result = "0";

		// 执行下载请求,先查询该Id所对应的有声书章节是否已下载,根据下载表查询
		Download downloadTmp = new Download();
		downloadTmp.setObjectId(soundNovalChapter.getId());
		downloadTmp.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
		downloadTmp.setDownloadState(Constant.DownloadState.COMPLETE);
		// The probe asks for a COMPLETE row of this chapter. The download is skipped only when
		// such a row exists and the file is still on disk, so a complete row whose file was
		// removed leads to a fresh download.
		List<Download> downloadsTmp = DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadTmp, null, null);
		File localFile = new File(Environment.getExternalStorageDirectory() + "/Yqapp/Download/" + soundNovalChapter.getSoundnovalId() + "/" + soundNovalChapter.getName() + ".mp3");
		// Name and novel id come from the page's JSON. A name such as "../../x" would resolve
		// outside Yqapp/Download, so the method returns before any database write or network call.
		if (!isInsideDownloadDir(localFile)) {
			return result;
		}

		if (downloadsTmp != null && downloadsTmp.size() > 0 && localFile.exists()) {
			Toast.makeText(context, "已下载过该有声书", Toast.LENGTH_SHORT).show();
		} else {
			// The remote address is the fixed host followed by the chapter's audioUrl path. It is
			// built here because audioUrl is overwritten with the local path further down.
			String remoteUrl = "http://audiobooks.example" + soundNovalChapter.getAudioUrl();
			if (downloadParamMap == null) {
				downloadParamMap = new HashMap<String, Map<String, String>>();
			}
			if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				// 本地内存大于远程文件内存才可下载
				long availableSize = Utils.IO.availableSize();
				// This call blocks until the size request ends. A failed request gives 0, and a
				// missing Content-Length gives -1, and either one passes the comparison below for
				// any non-negative free size.
				int downloadLength = downloadFileSize(remoteUrl);
				if (availableSize >= downloadLength) {
					HttpUtils http = new HttpUtils();
					// 设置本地下载的文件路径
					final String localUrl = Environment.getExternalStorageDirectory() + "/Yqapp/Download/" + soundNovalChapter.getSoundnovalId() + "/" + soundNovalChapter.getName() + ".mp3";
					// 将下载任务存入handlerMap Map<String,HttpHandler<File>>
					if (handlerMap == null) {
						handlerMap = new HashMap<String, HttpHandler<File>>();
					}
					// 判断是否重新下载
					Download download = new Download();
					download.setObjectId(soundNovalChapter.getId());
					download.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
					// This query has no state filter, so it matches any earlier row for the
					// chapter: paused, downloading, or complete with a missing file. Such a row is
					// only switched to DOWNLOADING; the chapter and novel records are added only
					// on a first download.
					List<Download> downloads = DownloadDao.getInstance(context, DownloadDao.class).execQuery(download, null, null);
					if (downloads != null && downloads.size() > 0) {
						// 将之前的下载数据进行更新
						Download downloadUpdate = new Download();
						downloadUpdate.setDownloadState(Constant.DownloadState.DOWNLOADING);
						downloadUpdate.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
						downloadUpdate.setObjectId(soundNovalChapter.getId());
						DownloadDao.getInstance(context, DownloadDao.class).execUpdate(downloadUpdate);
						// 未下载过就插入下载表数据
					} else {
						Download downloadInsert = new Download();
						downloadInsert.setDownloadState(Constant.DownloadState.DOWNLOADING);
						downloadInsert.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
						downloadInsert.setObjectId(soundNovalChapter.getId());
						DownloadDao.getInstance(context, DownloadDao.class).execInsert(downloadInsert);

						// 将本地路径写入章节数据并插入数据库
						soundNovalChapter.setAudioUrl(localUrl);
						SoundNovalChapterDao.getInstance(context, SoundNovalChapterDao.class).execInsert(soundNovalChapter);

						// 先判断下载数据库中是否有该本地下载sound数据,没有则插入数据库
						SoundNoval soundNovalQuery = new SoundNoval();
						soundNovalQuery.setId(soundNoval.getId());
						List<SoundNoval> soundNovals = SoundNovalDao.getInstance(context, SoundNovalDao.class).execQuery(soundNovalQuery, null, null);
						// The novel is inserted once, stamped with a creation time; later chapters
						// of the same novel reuse that row.
						if (soundNovals == null || soundNovals.size() < 1) {
							soundNoval.setCreateTime(Utils.Str.getDateTime());
							SoundNovalDao.getInstance(context, SoundNovalDao.class).execInsert(soundNoval);
						}
					}

					// Cancels a transfer still running for this chapter before the new handler
					// replaces it in handlerMap, so two transfers never write the same file
					// through this map.
					if (handlerMap.get(soundNovalChapter.getId()) != null) {
						handlerMap.get(soundNovalChapter.getId()).cancel();
					}
					// In xUtils the two flags ask to resume a partial target file and not to
					// rename it.
					HttpHandler<File> handlerDownload = http.download(remoteUrl, localUrl, true, false, new RequestCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							Toast.makeText(context, "开始下载" + soundNovalChapter.getName(), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							String id = soundNovalChapter.getId();
							// 下载过程中给个状态提示
							StringBuffer sb = new StringBuffer();
							// Whole-number percentage in long arithmetic: 512000 of 2048000 bytes
							// gives 100*512000/2048000 = 25, sent as "25%".
							String currentCount = sb.append(100 * current / total).append("%").toString();
							// Two calls are sent for each tick: getDownloadSoundProcess gets the
							// chapter id and the percentage, and getDownloadProcess gets the raw
							// current and total counts. Values sit in single quotes, which
							// JavaScript accepts as an object literal.
							StringBuffer progressJson = new StringBuffer("{");
							progressJson.append("'soundNovalChapterId':");
							progressJson.append("'" + id + "'");
							progressJson.append(",");
							progressJson.append("'progress':");
							progressJson.append("'" + currentCount + "'");
							progressJson.append("}");
							StringBuffer processJson = new StringBuffer("{");
							processJson.append("'id':");
							processJson.append("'" + id + "'");
							processJson.append(",");
							processJson.append("'current':");
							processJson.append("'" + current + "'");
							processJson.append(",");
							processJson.append("'total':");
							processJson.append("'" + total + "'");
							processJson.append("}");
							String progressStr = "javascript:getDownloadSoundProcess(" + progressJson.toString() + ")";
							String progress = "javascript:getDownloadProcess(" + processJson.toString() + ")";
							Message msg1 = handler.obtainMessage(Constant.EXE_JS, progressStr);
							Message msg = handler.obtainMessage(Constant.EXE_JS, progress);
							handler.sendMessage(msg1);
							handler.sendMessage(msg);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Marks the row COMPLETE and drops the saved URLs, so restart and
							// restartAll will not fetch this chapter again.
							Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
							Download download = new Download();
							download.setDownloadState(Constant.DownloadState.COMPLETE);
							download.setObjectId(soundNovalChapter.getId());
							download.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
							DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
							downloadParamMap.remove(soundNovalChapter.getId());
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The delete probe carries only the object id, not the type. The
							// partially written file is left on disk.
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
							Download download = new Download();
							download.setObjectId(soundNovalChapter.getId());
							DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);
							downloadParamMap.remove(soundNovalChapter.getId());
						}
					});
					// Registered under the chapter id so pause, delete and the "pause all" and
					// "delete all" methods can cancel it.
					handlerMap.put(soundNovalChapter.getId(), handlerDownload);
					Map<String, String> urlMap = new HashMap<String, String>();
					urlMap.put("localUrl", localUrl);
					urlMap.put("remoteUrl", remoteUrl);
					downloadParamMap.put(soundNovalChapter.getId(), urlMap);

					// 通知后台统计下载次数
					HttpUtils httpUtils = new HttpUtils(5000);
					String url = "http://www.audiobooks.example/yswApp/SoundNoval/uploadDownloadNum.json";
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id", soundNovalChapter.getId());
					httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
				}
			} else {
				Toast.makeText(context, "请先插入SD卡", Toast.LENGTH_SHORT).show();
			}
			// Reached on both the unmounted-card path and the started-download path.
			result = "1";
		}
		return result;
	}

	/**
	 * Cancels and forgets the running handler but keeps the URLs in downloadParamMap, so restart
	 * can start it again. The row is set to PAUSE even when no transfer was running.
	 */
	@JavascriptInterface
	public void pause(String objectId) {
		if (handlerMap != null) {
			HttpHandler<File> handler = handlerMap.get(objectId);
			if (handler != null) {
				handler.cancel();
			}
			handlerMap.remove(objectId);
		}

		Download download = new Download();
		download.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
		download.setDownloadState(Constant.DownloadState.PAUSE);
		download.setObjectId(objectId);
		// 点击暂停，下载表中对应的下载状态值变成暂停“2”
		DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
	}

	/**
	 * Cancels each transfer and sets handlerMap to null; download and restart create it again when
	 * needed. URLs are kept for restartAll. The update object carries only the PAUSE state, with
	 * no id or type.
	 */
	@JavascriptInterface
	public void soundPauseAll() {
		if (handlerMap != null) {
			for (Map.Entry<String, HttpHandler<File>> entry : handlerMap.entrySet()) {
				HttpHandler<File> handler = entry.getValue();
				handler.cancel();
			}
			handlerMap.clear();
			handlerMap = null;
		}

		Download download = new Download();
		download.setDownloadState(Constant.DownloadState.PAUSE);
		// 全部暂停，下载表中的下载状态值都变成暂停“2”
		DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
	}

	/**
	 * When downloadParamMap is null, no transfer starts but the row is still set to DOWNLOADING.
	 * When the map exists but has no URLs for the id, or a handler for it is already registered,
	 * the method returns before touching the row.
	 */
	@JavascriptInterface
	public void restart(final String objectId) {

		// 判断是否有该下载任务的参数，如有，重新执行http下载
		if (downloadParamMap != null) {
			// 将下载任务存入handlerMap Map<String,HttpHandler<File>>
			if (handlerMap == null) {
				handlerMap = new HashMap<String, HttpHandler<File>>();
			}
			Map<String, String> urlMap = downloadParamMap.get(objectId);
			// After pause the handler entry is gone, so containsKey is false and the transfer can
			// start again. A transfer still running is not started twice.
			if (urlMap == null || handlerMap.containsKey(objectId)) {
				return;
			}
			String remoteUrl = urlMap.get("remoteUrl");
			String localUrl = urlMap.get("localUrl");

			HttpUtils http = new HttpUtils();

			// Same flags as in download, so the partial file written before the pause is resumed,
			// not restarted from zero. This callback set has no start toast.
			HttpHandler<File> handlerDownload = http.download(remoteUrl, localUrl, true, false, new RequestCallBack<File>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
					String id = objectId;
					// 下载过程中给个状态提示
					StringBuffer sb = new StringBuffer();
					String currentCount = sb.append(100 * current / total).append("%").toString();
					StringBuffer progressJson = new StringBuffer("{");
					progressJson.append("'soundNovalChapterId':");
					progressJson.append("'" + id + "'");
					progressJson.append(",");
					progressJson.append("'progress':");
					progressJson.append("'" + currentCount + "'");
					progressJson.append("}");
					StringBuffer processJson = new StringBuffer("{");
					processJson.append("'id':");
					processJson.append("'" + id + "'");
					processJson.append(",");
					processJson.append("'current':");
					processJson.append("'" + current + "'");
					processJson.append(",");
					processJson.append("'total':");
					processJson.append("'" + total + "'");
					processJson.append("}");
					String progressStr = "javascript:getDownloadSoundProcess(" + progressJson.toString() + ")";
					String progress = "javascript:getDownloadProcess(" + processJson.toString() + ")";
					Message msg1 = handler.obtainMessage(Constant.EXE_JS, progressStr);
					Message msg = handler.obtainMessage(Constant.EXE_JS, progress);
					handler.sendMessage(msg1);
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
					Download download = new Download();
					download.setDownloadState(Constant.DownloadState.COMPLETE);
					download.setObjectId(objectId);
					download.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
					DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
					downloadParamMap.remove(objectId);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					Download download = new Download();
					download.setObjectId(objectId);
					DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);
					downloadParamMap.remove(objectId);
				}
			});
			handlerMap.put(objectId, handlerDownload);
		}

		// 查看是否已下载过
		Download downloadQuery = new Download();
		downloadQuery.setObjectId(objectId);
		downloadQuery.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
		List<Download> downloads = DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadQuery, null, null);
		if (downloads != null && downloads.size() > 0) {
			// 将之前的下载数据进行更新
			Download download = new Download();
			download.setDownloadState(Constant.DownloadState.DOWNLOADING);
			download.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
			download.setObjectId(objectId);
			DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
		}
	}

	/**
	 * Starts a transfer for each saved chapter that has no registered handler, then sets the
	 * DOWNLOADING state through an update carrying no id or type. That update runs even when
	 * nothing was restarted.
	 */
	@JavascriptInterface
	public void restartAll() {
		// 判断是否有已下载的下载任务，如有，遍历下载任务，重新执行http下载
		if (downloadParamMap != null) {
			// 将下载任务存入handlerMap Map<String,HttpHandler<File>>
			if (handlerMap == null) {
				handlerMap = new HashMap<String, HttpHandler<File>>();
			}
			for (Map.Entry<String, Map<String, String>> entry : downloadParamMap.entrySet()) {
				final String objectId = entry.getKey();
				if (handlerMap.containsKey(objectId)) {
					continue;
				}
				// Same value as entry.getValue().
				Map<String, String> urlMap = downloadParamMap.get(objectId);
				String remoteUrl = urlMap.get("remoteUrl");
				String localUrl = urlMap.get("localUrl");

				HttpUtils http = new HttpUtils();

				HttpHandler<File> handlerDownload = http.download(remoteUrl, localUrl, true, false, new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						String soundNovalChapterId = objectId;
						// 下载过程中给个状态提示
						StringBuffer sb = new StringBuffer();
						String currentCount = sb.append(100 * current / total).append("%").toString();
						StringBuffer progressJson = new StringBuffer("{");
						progressJson.append("'soundNovalChapterId':");
						progressJson.append("'" + soundNovalChapterId + "'");
						progressJson.append(",");
						progressJson.append("'progress':");
						progressJson.append("'" + currentCount + "'");
						progressJson.append("}");
						StringBuffer processJson = new StringBuffer("{");
						processJson.append("'id':");
						processJson.append("'" + soundNovalChapterId + "'");
						processJson.append(",");
						processJson.append("'current':");
						processJson.append("'" + current + "'");
						processJson.append(",");
						processJson.append("'total':");
						processJson.append("'" + total + "'");
						processJson.append("}");
						String progressStr = "javascript:getDownloadSoundProcess(" + progressJson.toString() + ")";
						String progress = "javascript:getDownloadProcess(" + processJson.toString() + ")";
						Message msg1 = handler.obtainMessage(Constant.EXE_JS, progressStr);
						Message msg = handler.obtainMessage(Constant.EXE_JS, progress);
						handler.sendMessage(msg1);
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
						Download download = new Download();
						download.setDownloadState(Constant.DownloadState.COMPLETE);
						download.setObjectId(objectId);
						download.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
						DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
						downloadParamMap.remove(objectId);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						Download download = new Download();
						download.setObjectId(objectId);
						DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);
						downloadParamMap.remove(objectId);
					}
				});
				handlerMap.put(objectId, handlerDownload);
			}
		}

		Download download = new Download();
		download.setDownloadState(Constant.DownloadState.DOWNLOADING);
		DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
	}

	@JavascriptInterface
	public void delete(String objectId) {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append("");

		// Cancels and forgets the transfer first, so no further progress or callbacks update the
		// row removed below.
		if (handlerMap != null) {
			HttpHandler<File> handler = handlerMap.get(objectId);
			if (handler != null) {
				handler.cancel();
			}
			handlerMap.remove(objectId);
		}

		Download download = new Download();
		download.setObjectId(objectId);
		DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);

		SoundNovalChapter soundNovalChapterQuery = new SoundNovalChapter();
		soundNovalChapterQuery.setId(objectId);
		// The chapter record is read back so the file path can be rebuilt exactly as download
		// built it. The file is removed only if it exists and resolves inside the download folder.
		List<SoundNovalChapter> soundNovalChapters = ItemDao.getInstance(context, ItemDao.class).execQuery(soundNovalChapterQuery, null, null);
		if (soundNovalChapters != null && soundNovalChapters.size() > 0) {
			SoundNovalChapter soundNovalChapter = soundNovalChapters.get(0);
			String localPath = Environment.getExternalStorageDirectory() + "/Yqapp/Download/" + soundNovalChapter.getSoundnovalId() + "/" + soundNovalChapter.getName() + ".mp3";
			File sound = new File(localPath);
			if (sound.exists() && isInsideDownloadDir(sound)) {
				sound.delete();
			}
		}
	}

	/**
	 * Complete downloads are kept. Only rows in the PAUSE state and then in the DOWNLOADING state
	 * lose their files and rows, after every transfer is cancelled and both maps are emptied.
	 */
	@JavascriptInterface
	public void deleteAll() {
		// 取消所有下载
		if (handlerMap != null) {
			for (Map.Entry<String, HttpHandler<File>> entry : handlerMap.entrySet()) {
				HttpHandler<File> handler = entry.getValue();
				if (handler != null) {
					handler.cancel();
				}
			}
			handlerMap.clear();
			handlerMap = null;
		}
		// 清空下载参数
		if (downloadParamMap != null) {
			downloadParamMap.clear();
			downloadParamMap = null;
		}

		// 删除已暂停和下载中的音频文件和数据
		Download downloadQuery = new Download();
		downloadQuery.setType(Constant.EntityType.SOUNDNOVALCHAPTER);
		downloadQuery.setDownloadState(Constant.DownloadState.PAUSE);
		List<Download> downloads = DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadQuery, null, null);
		if (downloads != null && downloads.size() > 0) {
			for (Download downloadBean : downloads) {
				String chapterId = downloadBean.getObjectId();
				SoundNovalChapter soundNovalChapterQuery = new SoundNovalChapter();
				soundNovalChapterQuery.setId(chapterId);
				List<SoundNovalChapter> soundNovalChapterList = ItemDao.getInstance(context, ItemDao.class).execQuery(soundNovalChapterQuery, null, null);
				if (soundNovalChapterList != null && soundNovalChapterList.size() > 0) {
					SoundNovalChapter soundNovalChapter = soundNovalChapterList.get(0);
					String localPath = Environment.getExternalStorageDirectory() + "/Yqapp/Download/" + soundNovalChapter.getSoundnovalId() + "/" + soundNovalChapter.getName() + ".mp3";
					File sound = new File(localPath);
					if (sound.exists() && isInsideDownloadDir(sound)) {
						sound.delete();
					}
				}
			}
		}
		// Removes the PAUSE rows whose files were handled above. The same probe then switches to
		// DOWNLOADING for the second pass.
		DownloadDao.getInstance(context, DownloadDao.class).execDelete(downloadQuery);
		downloadQuery.setDownloadState(Constant.DownloadState.DOWNLOADING);
		downloads = DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadQuery, null, null);
		if (downloads != null && downloads.size() > 0) {
			for (Download downloadBean : downloads) {
				String chapterId = downloadBean.getObjectId();
				SoundNovalChapter soundNovalChapterQuery = new SoundNovalChapter();
				soundNovalChapterQuery.setId(chapterId);
				List<SoundNovalChapter> soundNovalChapterList = ItemDao.getInstance(context, ItemDao.class).execQuery(soundNovalChapterQuery, null, null);
				if (soundNovalChapterList != null && soundNovalChapterList.size() > 0) {
					SoundNovalChapter soundNovalChapter = soundNovalChapterList.get(0);
					String localPath = Environment.getExternalStorageDirectory() + "/Yqapp/Download/" + soundNovalChapter.getSoundnovalId() + "/" + soundNovalChapter.getName() + ".mp3";
					File sound = new File(localPath);
					if (sound.exists() && isInsideDownloadDir(sound)) {
						sound.delete();
					}
				}
			}
		}
		DownloadDao.getInstance(context, DownloadDao.class).execDelete(downloadQuery);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links: ".../Yqapp/Download/7/../../x.mp3" becomes
	 * ".../Yqapp/x.mp3" and fails. The trailing separator keeps a sibling such as
	 * ".../Yqapp/Download2/a.mp3" out, and the folder itself does not match. An IOException counts
	 * as outside.
	 */
	private static boolean isInsideDownloadDir(File file) {
		try {
			File base = new File(Environment.getExternalStorageDirectory() + "/Yqapp/Download").getCanonicalFile();
			return file.getCanonicalPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 获取下载文件的大小（在后台线程中请求，等待其结束后返回，请求失败时为0）
	 * 
	 * @return 文件内存
	 */
	private int downloadFileSize(final String path) {
		length = 0;
		// The network request runs on its own thread, and join makes the caller wait for it, so
		// the call behaves synchronously.
		Thread thread = new Thread() {

			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					conn.setConnectTimeout(5000);
					conn.connect();
					if (conn.getResponseCode() == 200) {
						// getContentLength gives -1 when the server sends no length.
						length = conn.getContentLength();
					} else {
						// Posted to the main looper, because this worker thread has no looper of
						// its own for the Toast.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, "连接失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
		try {
			// join makes the thread's write to length visible to the read below. If interrupted,
			// the method returns whatever length holds at that moment, 0 when nothing was written.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return length;
	}
}
