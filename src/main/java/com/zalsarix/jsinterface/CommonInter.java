/*
 * Page-callable helpers for the hosting activity. showToast, startActivity and getNetStatus do
 * their work directly. showDialog, setScreenAdapter and reduceScale only send a Constant code with
 * a payload to the handler and leave the work to its owner. setScreenAdapter answers
 * asynchronously: it sends, through EXE_JS, a javascript: URL that calls the page's
 * getScreenHeight function.
 */
package com.zalsarix.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.zalsarix.framework.domain.Constant;

import org.xwalk.core.JavascriptInterface;

/**
 * 描述： 公用接口类
 * 
 * 
 */
public class CommonInter extends BaseInter {

	public CommonInter(Context context, Handler handler, Activity activity) {
		super(context, handler);
		this.activity = activity;
	}

	/**
	 * Needed for the window metrics and for starting activities; toasts, intents and system
	 * services use context alone.
	 */
	private Activity activity;
	 
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void showDialog(String tipInfo) {
		Message msg = handler.obtainMessage(Constant.SHOW_DIALOG, tipInfo);
		handler.sendMessage(msg);
	}

	/**
	 * 按固定宽度计算对应的高度并回传给页面
	 * 
	 * @param fixedWidth
	 */
	@JavascriptInterface
	public void setScreenAdapter(String fixedWidth) {
		// 取得窗口属性
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int width = Integer.parseInt(fixedWidth);
		// The product is computed in int and only then widened, so the fraction is dropped. On a
		// 1080 by 1920 screen, "750" gives 1920 * 750 / 1080 = 1333, which is sent as
		// getScreenHeight(1333.0). A non-numeric width throws NumberFormatException out of the
		// call.
		double fixedHeight = screenHeight * width / screenWidth;
		String message = "javascript:getScreenHeight(" + fixedHeight + ")";
		Message handleMsg = handler.obtainMessage(Constant.EXE_JS, message);
		handler.sendMessage(handleMsg);
	}

	/**
	 * 缩小图片比例
	 * 
	 * @param fixedWidth
	 */
	@JavascriptInterface
	public void reduceScale(String fixedWidth) {
		try {
			// Only whole numbers parse here; a parse failure is swallowed and no message is sent.
			double width = Double.valueOf(Integer.parseInt(fixedWidth));
			Message handleMsg = handler.obtainMessage(Constant.SET_SCALE,
					width);
			handler.sendMessage(handleMsg);
		} catch (Exception e) {
		}
	}

	/**
	 * 启动Activity
	 * 
	 * @param activityName
	 *            Activity名字
	 * @param data
	 *            传递数据
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@JavascriptInterface
	public void startActivity(String activityName, String data) {
		try {
			// activityName must be a fully qualified class name, and only ClassNotFoundException
			// is caught; data travels as the string extra "data".
			Class activityClass = Class.forName(activityName);

			Intent intent = new Intent(context, activityClass);
			intent.putExtra("data", data);
			activity.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取网络状态
	 * 
	 * @return 当前网络类型
	 */
	@JavascriptInterface
	public int getNetStatus() {
		// Returns 1 for Wi-Fi, 0 for mobile data and -1 otherwise; Wi-Fi wins when both are up.
		// With no active network the result stays -1, even if Wi-Fi reports connecting.
		int result = -1;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		State wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
		if(activeInfo != null){
			if (wifiState == State.CONNECTED || wifiState == State.CONNECTING) {
				// WIFI状态
				result = 1;
			} else {
				State mobileState = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (mobileState == State.CONNECTED || mobileState == State.CONNECTING) {
					// 移动网络
					result = 0;
				}
			}
		}
		return result;
	}
}
