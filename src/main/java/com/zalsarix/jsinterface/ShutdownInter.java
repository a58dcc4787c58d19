/*
 * Schedules or cancels an app exit the page sets in minutes, using one background thread that
 * waits, warns the page with javascript:beforeShutDown(), then finishes the activity and kills the
 * process. Scheduling again interrupts any running countdown first, and both calls post a success
 * toast message to the handler.
 */
package com.zalsarix.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalsarix.framework.domain.Constant;

import org.xwalk.core.JavascriptInterface;

public class ShutdownInter extends BaseInter {

	private Thread thread;
	private Activity activity;

	public ShutdownInter(Context context, Handler handler,Activity activity) {
		super(context, handler);
		this.activity = activity;
	}
	private boolean flag = true;
	

	@JavascriptInterface
	public void setShutdownTime(String countDownMinutes) {
		// A non-numeric argument throws NumberFormatException before any thread is touched.
		int countDownMinute = Integer.parseInt(countDownMinutes);
		final int  totalMilliseconds = countDownMinute *60*1000;
		if (thread == null) {
			startThread(totalMilliseconds);
		} else if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread = null;
			startThread(totalMilliseconds);
		} else {
			thread = null;
			startThread(totalMilliseconds);
		}
		String messageSuccess = "设置成功";
		Message msgSuccess = handler.obtainMessage(Constant.SHOW_TOAST, messageSuccess);
		handler.sendMessage(msgSuccess);
	}
	
	private void startThread(final int  totalMilliseconds){
		thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// wait needs the monitor of the object it is called on, here the Runnable itself;
				// interrupting the thread makes wait throw, and the empty catch then ends the
				// countdown without exiting.
				synchronized (this) {
					// 提前5秒通知页面，再等待2秒后退出进程
					long timeSpan = totalMilliseconds - 5000;
					try {
						// For 10 minutes: 600000 ms in total, wait 595000, warn the page, wait
						// 2000, so the process ends at 597 seconds.
						wait(timeSpan);
						String message = "javascript:beforeShutDown()";
						Message handleMsg = handler.obtainMessage(Constant.EXE_JS, message);
						handler.sendMessage(handleMsg);
						wait(2000);
						ShutdownInter.this.activity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (InterruptedException e) {
					}
				}
			}
		});
		thread.start();
	}
	
	@JavascriptInterface
	public void cancelShutdown() {
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread = null;
		} 
		String messageSuccess = "取消成功";
		Message msgSuccess = handler.obtainMessage(Constant.SHOW_TOAST, messageSuccess);
		handler.sendMessage(msgSuccess);
	}

}
