/*
 * Ends the whole process as soon as it is created, right after finishing itself.
 */
package com.zalsarix.yqapp.activity;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		// 与主界面两次返回一样结束进程，播放服务随之停止
		System.exit(0);
	}
}
