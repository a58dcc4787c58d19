/*
 * Starts an Alipay payment on a background thread and shows the result as a toast on the main
 * thread.
 */
package com.zalsarix.yqapp.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝充值：在子线程中调用支付，结果回到主线程提示用户
 */
public class ThirdPay {

	private Activity activity;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ThirdPay(Activity activity) {
		this.activity = activity;
	}

	public void pay(String money) {
		// The current time in milliseconds serves as the order number; money is inserted as given.
		final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\"&subject=\"充值\"&total_fee=\"" + money + "\"";
		new Thread(new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the payment screen returns, so it must not run on the
				// main thread.
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {

					@Override
					public void run() {
						showResult(result);
					}
				});
			}
		}).start();
	}

	/** 结果形如 resultStatus={9000};memo={};result={}：9000 成功，6001 用户取消，其余失败 */
	private void showResult(String result) {
		// 14 is the length of "resultStatus={". For "resultStatus={9000};memo={}", the text
		// between it and the first "}" is "9000".
		String status = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("}"));
		if (status.equals("9000")) {
			Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
		} else if (status.equals("6001")) {
			Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
