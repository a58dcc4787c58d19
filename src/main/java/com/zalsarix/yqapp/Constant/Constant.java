/*
 * Holds app-wide static state that screens and services read and write directly: the play-bar
 * mode, the bound music and download service interfaces, the current column, audio and period, and
 * the Wi-Fi and push flags. isOnlyWifi is read only once, when the class is first loaded, from the
 * "WIFI" key of the "mPref" preferences. MyApplication.context must therefore be set before
 * anything touches this class. The helpers check for empty strings, swap play-button icons and cut
 * a loaded image into a circle.
 */
package com.zalsarix.yqapp.Constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.myinterface.DownloadInterface;
import com.zalsarix.yqapp.myinterface.MusicInterface;

/**
 * 全局共享的播放状态、服务接口和工具方法
 */
public class Constant {
	/** 播放栏：0 没有播放，1 播放节目，2 播放有声小说 */
	public static int showLinear = 0;
	/** 音乐播放服务的接口 */
	public static MusicInterface mi;
	/** 下载服务的接口 */
	public static DownloadInterface di;
	/** 当前专栏id */
	public static String columnId;
	/** 当前播放的音频id */
	public static String playingId;
	/** 当前期数 */
	public static int itemPeriod;
	/** 仅wifi下播放和下载（设置页存于mPref的"WIFI"） */
	public static boolean isOnlyWifi = MyApplication.context.getSharedPreferences("mPref",
			Context.MODE_PRIVATE).getBoolean("WIFI", false);
	/** 是否接收推送 */
	public static boolean isPush = true;
	/** 手机号码 */
	public static final String PhoneReg = "^1[3-9]\\d{9}$";

	/** 上一个点击的播放按钮 */
	private static ImageButton playingButton;

	/**
	 * True for null as well as for the empty string; text made only of spaces counts as not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	/**
	 * 点击的播放按钮显示为播放中，上一个点击的显示为停止
	 */
	public static void changePlayImage(ImageButton button) {
		// Only one button shows the playing icon at a time. The previous one is reset unless the
		// same button is clicked again. The reference is static, so it outlives the screen that
		// owned the button.
		if (playingButton != null && playingButton != button) {
			playingButton.setImageResource(R.drawable.headline_stop);
		}
		button.setImageResource(R.drawable.headline_play);
		playingButton = button;
	}

	/**
	 * 加载图片并裁成圆形，加载失败返回null
	 */
	public static Bitmap toRoundBitmap(String url, ImageLoader imageLoader,
			DisplayImageOptions options, Context context) {
		// a displayer needs an ImageView, so the load goes without it; the cut is made here
		Bitmap bitmap = imageLoader.loadImageSync(url, new DisplayImageOptions.Builder().cloneFrom(options)
				.displayer(new SimpleBitmapDisplayer()).build());
		// Returns null when loadImageSync gives back no bitmap, for example when the download
		// fails.
		if (bitmap == null) {
			return null;
		}
		// The square's side is the shorter edge; for a 200x120 image it is 120.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps image pixels only where the circle was already drawn, so everything outside
		// the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The centring offset is negative on the long side: the 200x120 image is drawn at (-40,
		// 0), which trims 40 pixels from each side.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f,
				(size - bitmap.getHeight()) / 2f, paint);
		return output;
	}
}
