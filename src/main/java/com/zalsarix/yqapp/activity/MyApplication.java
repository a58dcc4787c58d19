/*
 * Sets up process-wide objects when the application starts: a WeChat API registered with an app
 * id, and image loader settings shared through static fields. All five static fields are set only
 * in onCreate, so other code reads them after the application object has been created.
 */
package com.zalsarix.yqapp.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalsarix.yqapp.customview.CircleBitmapDisplayer;

import java.io.File;

/**
 * 应用程序用来初始化微信API、图片加载器ImageLoader
 */
public class MyApplication extends Application {

	public static Context context;// 全局变量context
	public static ImageLoaderConfiguration config;// 声明一个ImageLoader的配置文件
	public static DisplayImageOptions options;
	public static DisplayImageOptions circleOptions;

	// 微信API
	public static IWXAPI api;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// The same id goes to createWXAPI and registerApp; the true argument asks the SDK to check
		// the app signature.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// 可以获取到context上下文，得到该应用特定的目录
		File cacheDir = getApplicationContext().getCacheDir();
		ImageLoaderConfiguration.Builder imgLoadBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		// Images are cached on disk in the app cache directory with no size limit, and in memory
		// up to 20 * 1024 * 1024 = 20,971,520 bytes.
		config = imgLoadBuilder
				.diskCache(new UnlimitedDiskCache(cacheDir)) // 设置磁盘cache目录
				.memoryCache(new LruMemoryCache(20 * 1024 * 1024))	//20MB的内存缓存
				.build();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// RGB_565 uses 2 bytes per pixel and has no alpha channel.
		options = builder.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new android.graphics.BitmapFactory.Options())
				.extraForDownloader("aloe")
				.build();
		// builder is reused, so circleOptions repeats the settings above and adds only the circle
		// displayer; options was built earlier and keeps the default displayer.
		circleOptions = builder.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new android.graphics.BitmapFactory.Options())
				.extraForDownloader("aloe")
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

}
