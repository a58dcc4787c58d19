/*
 * Settings screen where four rows open other screens or clear the cache and two toggles set push
 * and Wi-Fi-only flags. Each toggle is set from a static field on Constant before its listener is
 * attached. The Wi-Fi toggle updates both Constant.isOnlyWifi and the "WIFI" preference; the push
 * toggle updates Constant.isPush and turns PushManager on or off. Clearing asks for confirmation
 * and then deletes the top-level files in the cache directory.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.igexin.sdk.PushManager;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;

public class PersonalCenterSettingActivity extends Activity {
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center_setting);
		
		context = this;

		initView();
		
	}


	private void initView() {
		Utils utils = new Utils();
		utils.createActionBar(this, "个人中心设置");
		
		RelativeLayout rlSettingTime = (RelativeLayout) findViewById(R.id.rl_setting_time);
		rlSettingTime.setOnClickListener(listener);
		
		RelativeLayout rlSettingClean = (RelativeLayout) findViewById(R.id.rl_setting_clean);
		rlSettingClean.setOnClickListener(listener);
		
		RelativeLayout rlSettingHelp = (RelativeLayout) findViewById(R.id.rl_setting_help);
		rlSettingHelp.setOnClickListener(listener);
		
		RelativeLayout rlSettingAbout = (RelativeLayout) findViewById(R.id.rl_setting_about);
		rlSettingAbout.setOnClickListener(listener);
		
		
		ToggleButton tbtnSettingPushMessage = (ToggleButton) findViewById(R.id.tbtn_setting_push_message);
		// setChecked runs before the listener is attached, so restoring the saved state shows no
		// toast and writes nothing.
		tbtnSettingPushMessage.setChecked(Constant.isPush);
		tbtnSettingPushMessage.setOnCheckedChangeListener(changeListener);
		
		ToggleButton tbtnSettingWifi = (ToggleButton) findViewById(R.id.tbtn_setting_wifi);
		tbtnSettingWifi.setChecked(Constant.isOnlyWifi);
		tbtnSettingWifi.setOnCheckedChangeListener(changeListener);
		
	}
	
	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.tbtn_setting_wifi:// 是wifi判断
				Constant.isOnlyWifi = isChecked;
				if (isChecked) {
					// commit writes synchronously to the same "mPref" file that holds the token.
					getSharedPreferences("mPref", MODE_PRIVATE).edit()
					.putBoolean("WIFI", true).commit();
					Toast.makeText(context, "wifi环境已打开", Toast.LENGTH_SHORT).show();
				}else {
					getSharedPreferences("mPref", MODE_PRIVATE).edit()
					.putBoolean("WIFI", false).commit();
					Toast.makeText(context, "wifi环境已关闭", Toast.LENGTH_SHORT).show();
				}
				
				break;
				
			case R.id.tbtn_setting_push_message:// 设置是否推送消息
				// Push state lives only in this static field and in PushManager; nothing in this
				// file writes it to preferences.
				Constant.isPush = isChecked;
				//true选择开,false选择关
				if (isChecked) {
					PushManager.getInstance().turnOnPush(getApplicationContext());
					Toast.makeText(context, "消息推送已打开", Toast.LENGTH_SHORT).show();
				} else {
					PushManager.getInstance().turnOffPush(getApplicationContext());
					Toast.makeText(context, "消息推送已关闭", Toast.LENGTH_SHORT).show();
				}
				
				
				
				break;

			default:
				break;
				
			}
		}
	};
	
	/**
	 * One listener serves all four rows, dispatching on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.rl_setting_time:
				Intent timeIntent = new Intent(context, PersonalCenterSettingTimeCloseActivity.class);
				startActivity(timeIntent);
				break;
				
			case R.id.rl_setting_clean:
				clean();
				break;
				
			case R.id.rl_setting_help:
				// Help and About open the same activity and differ only in the "title" extra.
				Intent helpIntent = new Intent(context, PersonalRegistrationRule.class);
				helpIntent.putExtra("title", "帮助");
				startActivity(helpIntent);
				break;
				
			case R.id.rl_setting_about:
				Intent aboutIntent = new Intent(context, PersonalRegistrationRule.class);
				aboutIntent.putExtra("title", "关于我们");
				startActivity(aboutIntent);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Only the positive button deletes anything; the negative button has a null listener, so it
	 * just closes the dialog.
	 */
	protected void clean() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		//设置对话框的图标和标题
		builder.setIcon(R.drawable.honey);
		builder.setTitle("清除");
		//设置对话框显示的内容
		builder.setMessage("确定要清楚缓存嘛？");
		//设置对话框的按钮
		builder.setNegativeButton("下次再说", null);
		builder.setPositiveButton("狠心清除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFilesByDirectory(context.getCacheDir());
				Toast.makeText(context, "清除完成", Toast.LENGTH_SHORT).show();
				
			}
		});
		
		builder.show();
	}
	
	/** 删除目录下的文件(不递归子目录) */
	private static void deleteFilesByDirectory(File directory) {
		// Stops quietly when the directory is null, missing or a plain file.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item :

			directory.listFiles()) {
				// File.delete on a non-empty subdirectory returns false and leaves it in place;
				// the result is ignored here.
				item.delete();
			} }
	}

}
