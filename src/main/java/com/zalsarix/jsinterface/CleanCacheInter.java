/*
 * Lets page script clear the app's cache directories. cleanAppCache asks the handler to show a
 * progress dialog and deletes the contents of the internal cache directory. It deletes the
 * contents of the external cache directory only when external storage is mounted. Then it hides
 * the dialog and posts a toast. The handler's owner shows the dialog and the toast, and processes
 * these messages in the order they were sent. Most of the other private helpers reuse
 * deleteFilesByDirectory on other app folders.
 */
package com.zalsarix.jsinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zalsarix.framework.domain.Constant;

import java.io.File;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

/**
 * 描述： 缓存清理类
 * 
 * 
 */
public class CleanCacheInter extends BaseInter {
	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            异步回调
	 */
	public CleanCacheInter(Context context, Handler handler, XWalkView webView) {
		super(context, handler);
		this.webView = webView;
	}

	/**
	 * Web容器对象
	 */
	private XWalkView webView;

	/**
	 * 清空缓存
	 */
	@JavascriptInterface
	public void cleanAppCache() {
		try {
			String messageBefore = "正在清除请稍后…";
			Message msgBefore = handler.obtainMessage(
					Constant.SHOW_PD, messageBefore);
			handler.sendMessage(msgBefore);

			cleanInternalCache();
			cleanExternalCache();

			String messageAfter = "清除成功";
			// On both the success path and the failure path, the dialog is hidden before the
			// result toast is queued.
			handler.sendEmptyMessage(Constant.HIDE_PD);
			Message msgAfter = handler.obtainMessage(
					Constant.SHOW_TOAST, messageAfter);
			handler.sendMessage(msgAfter);
		} catch (Exception e) {
			String messageError = "清除失败";
			handler.sendEmptyMessage(Constant.HIDE_PD);
			Message msgError = handler.obtainMessage(
					Constant.SHOW_TOAST, messageError);
			handler.sendMessage(msgError);
		}
	}

	/**
	 * 清空内部缓存
	 */
	private void cleanInternalCache() {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清空数据库
	 */
	@SuppressLint("SdCardPath")
	private void cleanDatabases() {
		deleteFilesByDirectory(new File("/data/data/" + context.getPackageName()
				+ "/databases"));
	}

	/**
	 * 清空SharedPreference文件
	 */
	@SuppressLint("SdCardPath")
	private void cleanSharedPreference() {
		deleteFilesByDirectory(new File("/data/data/" + context.getPackageName()
				+ "/shared_prefs"));
	}

	/**
	 * 按照数据库名清空缓存
	 * 
	 * @param dbName
	 */
	private void cleanDatabaseByName(String dbName) {
		// Context.deleteDatabase removes the named private database of this app.
		context.deleteDatabase(dbName);
	}

	/**
	 * 清空应用下所有文件缓存
	 */
	private void cleanFiles() {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * 清空外部缓存
	 */
	private void cleanExternalCache() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 清空自定义路径文件
	 * 
	 * @param filePath
	 *            文件路径
	 */
	private void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 删除文件
	 * 
	 * @param directory
	 *            目录
	 */
	private void deleteFilesByDirectory(File directory) {
		// Works depth first: each child directory is emptied before delete is called on it,
		// because File.delete fails on a non-empty directory. The directory passed in stays, and
		// failed deletes are ignored. Example: for cache/a/b.txt, b.txt is deleted first, then a,
		// leaving cache.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}
}
