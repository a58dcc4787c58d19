/*
 * Lets a Crosswalk web page start, pause, resume and delete mp3 downloads of items, and keeps one
 * download record per item through DownloadDao and ItemDao. download builds the local path and
 * checks that it stays inside the download directory. It then reads the remote size, writes the
 * record, starts a resumable xUtils transfer and stores its handler and its URL pair under the
 * item id. pause and itemPauseAll cancel handlers but keep the URL pairs, and restart and
 * restartAll read those pairs to start new handlers. Progress callbacks send javascript: strings
 * through the shared Handler so the page can redraw, and the success and failure callbacks update
 * or delete the record.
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
import com.zalsarix.domain.Download;
import com.zalsarix.domain.Item;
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

//下载节目
public class DownloadItemInter extends BaseInter{
	/**
	 * Running transfers keyed by item id. It is null until the first download, and itemPauseAll
	 * and deleteAll set it back to null, so every method checks it or creates it again.
	 */
	private Map<String, HttpHandler<File>> handlerMap;
	/**
	 * Holds a "localUrl" and "remoteUrl" pair for each item id. A pause keeps the pair, which is
	 * what lets restart rebuild the request; success, failure and delete remove it.
	 */
	private Map<String, Map<String, String>> downloadParamMap;
	/**
	 * The worker thread in downloadFileSize writes this and the caller reads it after join; it is
	 * a field because the anonymous thread cannot assign a local variable.
	 */
	private int length;

	public DownloadItemInter(Context context, Handler handler){
		super(context,handler);
	}
	/**
	 * Returns "0" when the path leaves the download directory or the item is already fully on
	 * disk. It returns "1" in every other case, including a missing SD card or too little space,
	 * which only show a toast.
	 */
	@JavascriptInterface
	public String download(String itemStr){
		final Item item = Utils.Json.toObject(itemStr, Item.class);
		// For column "c1" and name "news" this gives <external
		// storage>/Yqapp/Download/c1/news.mp3. Both parts come from the page's JSON, so the result
		// is checked before any use.
		final String localUrl=Environment.getExternalStorageDirectory() + "/Yqapp/Download/"+item.getColumnId()+"/"+item.getName() + ".mp3";
		if(!isInDownloadDir(localUrl)){
			return "0";
		}
		// 判断下载列表中是否已有记录,如果有就不进行下载
		
		Download downloadTmp=new Download();
		// The query matches the id, the item type and the complete state together, so a paused or
		// running record does not stop a new start.
		downloadTmp.setObjectId(item.getId());
		downloadTmp.setType(Constant.EntityType.ITEM);
		downloadTmp.setDownloadState(Constant.DownloadState.COMPLETE);
		List<Download> downloadsTmp=DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadTmp, null, null);
		// A repeat request is refused only when a finished ("3") record exists and the mp3 is on
		// disk. Otherwise it falls through and downloads again.
		if((downloadsTmp!=null&&downloadsTmp.size()>0)&&new File(Environment.getExternalStorageDirectory() + "/Yqapp/Download/"+item.getColumnId()+"/"+item.getName() + ".mp3").exists()){
			
			Toast.makeText(context, "已下载过该节目", Toast.LENGTH_SHORT).show();
			return "0";
		}
		long availableSize=Utils.IO.availableSize();
		String url="http://media.example"+item.getAudioUrl();
		// Blocks this call until the size request ends. A failed request gives 0, and 0 always
		// passes the space check below.
		int downloadLength=downloadFileSize(url);
		// Integer division truncates to whole MiB: 5,500,000 bytes gives 5371 KiB and then "5",
		// and anything under 1 MiB is stored as "0".
		item.setFileSize(downloadLength/1024/1024+"");
		
		
		// The SD card state is checked only after the network size request has already run.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(context, "请安装SD卡", Toast.LENGTH_SHORT).show();
			return "1";
		}
		if(availableSize<downloadLength){
			Toast.makeText(context, "手机内存不足", Toast.LENGTH_SHORT).show();
			return "1";
		}
		HttpUtils http = new HttpUtils();
		if(handlerMap==null)
			handlerMap=new HashMap<String, HttpHandler<File>>();
		if(downloadParamMap==null)
			downloadParamMap=new HashMap<String, Map<String,String>>();
		
		Download downloadQuery=new Download();
		downloadQuery.setObjectId(item.getId());
		downloadQuery.setType(Constant.EntityType.ITEM);
			
		List<Download> downloads=DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadQuery, null, null);
		// An existing record is switched back to downloading. The Item row is written only when
		// there is no record yet, in the else branch.
		if(downloads!=null && downloads.size()>0){
			// 表明下载记录中存在该下载记录
			Download download=new Download();
			download.setDownloadState(Constant.DownloadState.DOWNLOADING);
			download.setType(Constant.EntityType.ITEM);
			download.setObjectId(item.getId());
			DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
			
		}else{
			Download download=new Download();
			download.setDownloadState(Constant.DownloadState.DOWNLOADING);
			download.setType(Constant.EntityType.ITEM);
			download.setObjectId(item.getId());
			DownloadDao.getInstance(context, DownloadDao.class).execInsert(download);
			
			// The item is stored with the local file path as its audio URL. The remote address
			// stays in url, which is used for the transfer.
			item.setAudioUrl(localUrl);
			ItemDao.getInstance(context, ItemDao.class).execInsert(item);
		}

		// Cancels an earlier transfer for the same id so two handlers do not write one file; the
		// new handler replaces it in the map below.
		if(handlerMap.get(item.getId())!=null)
			handlerMap.get(item.getId()).cancel();
		HttpHandler<File> handlerDownload=http.download(
				url,
				localUrl,
				true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
						Toast.makeText(context, "开始下载" + item.getName(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						String id = item.getId();
						// Long integer percentage that rounds down: current 512 of total 2048
						// gives "25%".
						String progress = (100 * current / total) + "%";

						// Single-quoted object literals: these are valid JavaScript but not JSON,
						// and they are passed straight to the page functions
						// getDownloadItemProcess and getDownloadProcess.
						String progressJson = "{'id':'" + id + "','progress':'"
								+ progress + "'}";
						String processJson = "{'id':'" + id + "','current':'"
								+ current + "','total':'" + total + "'}";
						String result = "javascript:getDownloadItemProcess("
								+ progressJson + ")";
						String result1 = "javascript:getDownloadProcess("
								+ processJson + ")";

						// Each progress tick queues two EXE_JS messages, and the Handler's owner
						// runs them as script on its own thread.
						Message msg = handler.obtainMessage(
								Constant.EXE_JS, result);
						Message msg1 = handler.obtainMessage(
								Constant.EXE_JS, result1);
						handler.sendMessage(msg);
						handler.sendMessage(msg1);
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT)
								.show();

						// Matches by id and type and marks the record complete, which is the state
						// the duplicate check at the top looks for.
						Download download = new Download();
						download.setType(Constant.EntityType.ITEM);
						download.setDownloadState(Constant.DownloadState.COMPLETE);
						download.setObjectId(item.getId());

						DownloadDao.getInstance(context, DownloadDao.class)
								.execUpdate(download);
						
						// Dropping the params means restart and restartAll no longer touch this
						// id. Its handlerMap entry stays.
						downloadParamMap.remove(item.getId());
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "网络原因，下载失败",
								Toast.LENGTH_SHORT).show();
						
						// Deletes every record with this object id, so the next download call
						// inserts a fresh record and the Item row again.
						Download download=new Download();
						download.setObjectId(item.getId());
						DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);
						
						downloadParamMap.remove(item.getId());
					};
				});
		// 将生成的handler和下载的信息保存
		handlerMap.put(item.getId(),handlerDownload);
		Map<String, String> urlMap=new HashMap<String, String>();
		urlMap.put("localUrl", localUrl);
		urlMap.put("remoteUrl", url);
		downloadParamMap.put(item.getId(), urlMap);
		
		//提交下载量到服务器
		HttpUtils utils = new HttpUtils(50000);
		String send = "http://www.media.example/yswApp/item/uploadDownloadNum.json";
		
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("id", item.getId());
		utils.send(HttpRequest.HttpMethod.GET, send,rp, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
							
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
			}
		});
		return "1";
	}

	
	/**
	 * Cancels and forgets the handler but keeps the id's URL pair, so restart can resume into the
	 * partial file. The record is set to paused even when no transfer was running.
	 */
	@JavascriptInterface
	public void pause(String objectId) {
		if(handlerMap!=null){
			HttpHandler<File> handlerDownload=handlerMap.get(objectId);
			if(handlerDownload!=null)
				handlerDownload.cancel();
			handlerMap.remove(objectId);
		}
		
		Download download=new Download();
		download.setType(Constant.EntityType.ITEM);
		download.setDownloadState(Constant.DownloadState.PAUSE);
		download.setObjectId(objectId);
		DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
	}
	/**
	 * Cancels every live handler and drops the map. The update carries only the pause state, with
	 * no id or type set on the query.
	 */
	@JavascriptInterface
	public void itemPauseAll() {
		if(handlerMap!=null){
			for(Map.Entry<String, HttpHandler<File>> entry:handlerMap.entrySet()){
				HttpHandler<File> handlerDownload=entry.getValue();
				handlerDownload.cancel();
			}
			handlerMap.clear();
			handlerMap=null;
		}
		Download download=new Download();
		download.setDownloadState(Constant.DownloadState.PAUSE);
		DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
	}

	/**
	 * Shows the raw id as a toast. The transfer is rebuilt only when a URL pair exists and no
	 * handler is live for the id; an early return also skips the record update at the end.
	 */
	@JavascriptInterface
	public void restart(String id) {
		final String objectId = id;
		Toast.makeText(context, objectId, Toast.LENGTH_SHORT).show();
		if(downloadParamMap!=null){
			if(handlerMap==null)
				handlerMap=new HashMap<String, HttpHandler<File>>();
			Map<String, String> urlMap=downloadParamMap.get(objectId);
			if(urlMap==null||handlerMap.containsKey(objectId))
				return;
			final String localUrl=urlMap.get("localUrl");
			final String remoteUrl=urlMap.get("remoteUrl");
			HttpUtils http = new HttpUtils();
			// Same resumable request as download, built from the stored URLs. The callbacks
			// capture objectId instead of an Item.
			HttpHandler<File> handlerDownload=http.download(
					remoteUrl,
					localUrl,
					true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
					false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
					new RequestCallBack<File>() {


						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT)
									.show();

							Download download = new Download();
							download.setType(Constant.EntityType.ITEM);
							download.setDownloadState(Constant.DownloadState.COMPLETE);
							download.setObjectId(objectId);

							DownloadDao.getInstance(context, DownloadDao.class)
									.execUpdate(download);
							
							downloadParamMap.remove(objectId);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(context, "网络原因，下载失败",
									Toast.LENGTH_SHORT).show();
							
							Download download=new Download();
							download.setObjectId(objectId);
							DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);
							
							downloadParamMap.remove(objectId);
						};
						
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							String id = objectId;
							String progress = (100 * current / total) + "%";

							String progressJson = "{'id':'" + id + "','progress':'"
									+ progress + "'}";
							String processJson = "{'id':'" + id + "','current':'"
									+ current + "','total':'" + total + "'}";
							String result = "javascript:getDownloadItemProcess("
									+ progressJson + ")";
							String result1 = "javascript:getDownloadProcess("
									+ processJson + ")";

							Message msg = handler.obtainMessage(
									Constant.EXE_JS, result);
							Message msg1 = handler.obtainMessage(
									Constant.EXE_JS, result1);
							handler.sendMessage(msg);
							handler.sendMessage(msg1);
						}
					});

			
			handlerMap.put(objectId, handlerDownload);
			
		}
		
		// Runs whenever the method gets past the early return, even when downloadParamMap is null
		// and nothing was started. It only changes a record that already exists.
		Download downloadQuery=new Download();
		downloadQuery.setObjectId(objectId);
		downloadQuery.setType(Constant.EntityType.ITEM);
		List<Download> downloads=DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadQuery, null, null);
		if(downloads!=null && downloads.size()>0){
			Download download=new Download();
			download.setDownloadState(Constant.DownloadState.DOWNLOADING);
			download.setType(Constant.EntityType.ITEM);
			download.setObjectId(objectId);
			DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
		}
	}
	
	/**
	 * Starts a transfer for each stored URL pair that has no live handler, for example every id
	 * paused by itemPauseAll.
	 */
	@JavascriptInterface
	public void restartAll() {
		if(downloadParamMap!=null){
			if(handlerMap==null)
				handlerMap=new HashMap<String, HttpHandler<File>>();
			for (Map.Entry<String, Map<String, String>> entry : downloadParamMap.entrySet()) {
				final String objectId=entry.getKey();
				if(handlerMap.containsKey(objectId))
					continue;
				Map<String, String> urlMap=downloadParamMap.get(objectId);
				final String localUrl=urlMap.get("localUrl");
				final String remoteUrl=urlMap.get("remoteUrl");
				HttpUtils http = new HttpUtils();
				HttpHandler<File> handlerDownload=http.download(
						remoteUrl,
						localUrl,
						true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
						false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
						new RequestCallBack<File>() {


							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT)
										.show();

								Download download = new Download();
								download.setType(Constant.EntityType.ITEM);
								download.setDownloadState(Constant.DownloadState.COMPLETE);
								download.setObjectId(objectId);

								DownloadDao.getInstance(context, DownloadDao.class)
										.execUpdate(download);
								
								downloadParamMap.remove(objectId);
							}
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								Toast.makeText(context, "网络原因，下载失败",
										Toast.LENGTH_SHORT).show();
								
								Download download=new Download();
								download.setObjectId(objectId);
								DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);
								
								downloadParamMap.remove(objectId);
							};
							
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								String id = objectId;
								String progress = (100 * current / total) + "%";

								String progressJson = "{'id':'" + id + "','progress':'"
										+ progress + "'}";
								String processJson = "{'id':'" + id + "','current':'"
										+ current + "','total':'" + total + "'}";
								String result = "javascript:getDownloadItemProcess("
										+ progressJson + ")";
								String result1 = "javascript:getDownloadProcess("
										+ processJson + ")";

								Message msg = handler.obtainMessage(
										Constant.EXE_JS, result);
								Message msg1 = handler.obtainMessage(
										Constant.EXE_JS, result1);
								handler.sendMessage(msg);
								handler.sendMessage(msg1);
							}
						});

				
				handlerMap.put(objectId, handlerDownload);
				
			}
		}
		
		// Like itemPauseAll, this update sets only the state, with no id or type.
		Download download=new Download();
		download.setDownloadState(Constant.DownloadState.DOWNLOADING);
		DownloadDao.getInstance(context, DownloadDao.class).execUpdate(download);
	}
	/**
	 * Cancels the transfer, forgets its URLs, deletes the record and removes the mp3 file. The
	 * file path is rebuilt from the stored Item; the Item row itself is left in the database.
	 */
	@JavascriptInterface
	public void delete(final String objectId) {
		if(handlerMap!=null){
			HttpHandler<File> handlerDownload=handlerMap.get(objectId);
			if(handlerDownload!=null)
				handlerDownload.cancel();
			handlerMap.remove(objectId);
		}
		if(downloadParamMap!=null)
			downloadParamMap.remove(objectId);
		
		Download download=new Download();
		download.setObjectId(objectId);
		DownloadDao.getInstance(context, DownloadDao.class).execDelete(download);
		
		Item itemQuery=new Item();
		itemQuery.setId(objectId);
		// The Item row is only needed to rebuild the path with the same formula download uses; if
		// no row is found, the file stays on disk.
		List<Item> items=ItemDao.getInstance(context, ItemDao.class).execQuery(itemQuery, null, null);
		if(items!=null && items.size()>0){
			Item item=items.get(0);
			String url=Environment.getExternalStorageDirectory() + "/Yqapp/Download/"+item.getColumnId()+"/"+item.getName() + ".mp3";
			File file=new File(url);
			if(file.exists()){
				file.delete();
			}
		}
	}
	/**
	 * Cancels everything and clears both maps. It then deletes the files and records of item
	 * downloads that are paused or downloading; completed records and their files are kept.
	 */
	@JavascriptInterface
	public void deleteAll() {
		if(handlerMap!=null){
			for(Map.Entry<String, HttpHandler<File>> entry:handlerMap.entrySet()){
				if(entry.getValue()!=null)
					entry.getValue().cancel();
			}
			handlerMap.clear();
			handlerMap=null;
		}
		if(downloadParamMap!=null){
			downloadParamMap.clear();
			downloadParamMap=null;
		}
		
		Download downloadQuery=new Download();
		downloadQuery.setType(Constant.EntityType.ITEM);
		downloadQuery.setDownloadState(Constant.DownloadState.PAUSE);
		List<Download> downloads=DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadQuery, null, null);
		if(downloads!=null && downloads.size()>0){
			for(Download download : downloads){
				Item itemQuery=new Item();
				itemQuery.setId(download.getObjectId());
				List<Item> items=ItemDao.getInstance(context, ItemDao.class).execQuery(itemQuery, null, null);
				if(items!=null && items.size()>0){
					Item item=items.get(0);
					String url=Environment.getExternalStorageDirectory() + "/Yqapp/Download/"+item.getColumnId()+"/"+item.getName() + ".mp3";
					File file=new File(url);
					if(file.exists()){
						file.delete();
					}
				}
			}
		}
		DownloadDao.getInstance(context, DownloadDao.class).execDelete(downloadQuery);
		
		// Reuses the same query object with only the state changed, for the second pass over
		// running downloads.
		downloadQuery.setDownloadState(Constant.DownloadState.DOWNLOADING);
		downloads=DownloadDao.getInstance(context, DownloadDao.class).execQuery(downloadQuery, null, null);
		if(downloads!=null && downloads.size()>0){
			for(Download download : downloads){
				Item itemQuery=new Item();
				itemQuery.setId(download.getObjectId());
				List<Item> items=ItemDao.getInstance(context, ItemDao.class).execQuery(itemQuery, null, null);
				if(items!=null && items.size()>0){
					Item item=items.get(0);
					String url=Environment.getExternalStorageDirectory() + "/Yqapp/Download/"+item.getColumnId()+"/"+item.getName() + ".mp3";
					File file=new File(url);
					if(file.exists()){
						file.delete();
					}
				}
			}
		}
		DownloadDao.getInstance(context, DownloadDao.class).execDelete(downloadQuery);
	}
	
	/**
	 * Canonical resolution removes ".." segments and resolves symlinks. For example,
	 * ".../Download/c1/../../x.mp3" resolves outside the base and returns false. Appending the
	 * separator rejects the base itself and siblings such as "Download2". An IOException also
	 * returns false.
	 */
	private static boolean isInDownloadDir(String path) {
		try {
			File base = new File(Environment.getExternalStorageDirectory(), "Yqapp/Download").getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 从服务器获取文件长度
	 * @param path
	 * 下载路径
	 */
	private int downloadFileSize(final String path) {
		// 新建一个子线程来访问服务器请求数据(耗时的动作)
		// 等待线程结束后返回获取到的长度，请求失败时为0
		length = 0;
		// The request runs on a new thread, and join then blocks the caller until it ends.
		Thread thread = new Thread() {
			public void run() {
				try {
					// 通过path构造一个URL对象
					URL url = new URL(path);
					// 获取一个HttpURLConnection
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 设置HTTP的相关请求参数
					// 请求方式GET的请求时必须为大写

					conn.setRequestMethod("GET");
					// The 5-second connect and read timeouts limit how long download can block
					// here.
					conn.setReadTimeout(5 * 1000);
					conn.setConnectTimeout(5 * 1000);
					conn.connect();
					// 发送HTTP的请求，获取状态
					if (conn.getResponseCode() == 200) {
						// 获取相应的文件长度
						length = conn.getContentLength();
					} else {
						// The worker thread has no Looper, so the toast is posted to the main
						// thread's looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT)
										.show();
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
		thread.start();//启动线程
		try {
			// join makes the thread's write to length visible here. If the wait is interrupted,
			// whatever length holds at that moment is returned, possibly 0.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// A 200 response without a Content-Length header makes getContentLength return -1, which
		// download then records as size "0".
		return length;
	}
}
