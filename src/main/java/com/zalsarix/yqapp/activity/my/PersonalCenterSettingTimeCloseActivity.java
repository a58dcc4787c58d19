/*
 * Lets the user set a sleep timer of 10, 20, 30, 45 or 60 minutes that then asks whether to quit,
 * and quits on its own if no answer comes within about five seconds. The toggle unlocks the five
 * duration rows. A row click clears any running countdown, marks its tick and posts a message that
 * a static Handler re-posts once per second, lowering arg1 each time. When arg1 reaches zero, the
 * handler reaches the latest instance through the static context and opens a confirm dialog that
 * starts a second, five-tick countdown under SETTINGEXIT. Stopping, replacing or finishing a
 * countdown goes through RemoveAllHandler, and quitting launches ExitActivity on a cleared task.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.ExitActivity;
import com.zalsarix.yqapp.utils.Utils;

public class PersonalCenterSettingTimeCloseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_personal_center_setting_time_close);
		initView();
	}
	/**
	 * Written only in onCreate and read by the static handler, which casts it to this class, so it
	 * refers to the most recently created instance.
	 */
	static Context context;
	private void initView() {
		new Utils().createActionBar(this, "定时关闭");
		
		tbtnSettingTime=(ToggleButton) findViewById(R.id.tbtn__personal_center_setting_time_close);
		tbtnSettingTime.setOnCheckedChangeListener(changeListener);
		
		rlSettingTimeCloseTen=(RelativeLayout) findViewById(R.id.rl_personal_center_setting_time_close_ten);
		rlSettingTimeCloseTen.setOnClickListener(listener);
		
		rlSettingTimeCloseTwenty=(RelativeLayout) findViewById(R.id.rl_personal_center_setting_time_close_twenty);
		rlSettingTimeCloseTwenty.setOnClickListener(listener);
		
		rlSettingTimeCloseThirty=(RelativeLayout) findViewById(R.id.rl_personal_center_setting_time_close_thirty);
		rlSettingTimeCloseThirty.setOnClickListener(listener);
		
		rlSettingTimeCloseFortyFive=(RelativeLayout) findViewById(R.id.rl_personal_center_setting_time_close_forty_five);
		rlSettingTimeCloseFortyFive.setOnClickListener(listener);
		
		rlSettingTimeCloseSixty=(RelativeLayout) findViewById(R.id.rl_personal_center_setting_time_close_sixty);
		rlSettingTimeCloseSixty.setOnClickListener(listener);
		
		ivSettingTimeCloseTen=(ImageView) findViewById(R.id.ten_tick);
		ivSettingTimeCloseTwenty=(ImageView) findViewById(R.id.twenty_tick);
		ivSettingTimeCloseThirty=(ImageView) findViewById(R.id.thirth_tick);
		ivSettingTimeCloseFortyFive=(ImageView) findViewById(R.id.forty_five_tick);
		ivSettingTimeCloseSixty=(ImageView) findViewById(R.id.sixty_tick);
		// Rows start unclickable, so no countdown can begin until the toggle is switched on.
		rlSetClickable(false);
	}
	private ToggleButton tbtnSettingTime;
	private RelativeLayout rlSettingTimeCloseTen;
	private RelativeLayout rlSettingTimeCloseTwenty;
	private RelativeLayout rlSettingTimeCloseThirty;
	private RelativeLayout rlSettingTimeCloseFortyFive;
	private RelativeLayout rlSettingTimeCloseSixty;
	private ImageView ivSettingTimeCloseTen;
	private ImageView ivSettingTimeCloseTwenty;
	private ImageView ivSettingTimeCloseThirty;
	private ImageView ivSettingTimeCloseFortyFive;
	private ImageView ivSettingTimeCloseSixty;
	/**
	 * 根据选择切换RelativeLayout的点击状态
	 * @param clickable
	 */
	private void rlSetClickable(boolean clickable) {
		rlSettingTimeCloseTen.setClickable(clickable);
		rlSettingTimeCloseTwenty.setClickable(clickable);
		rlSettingTimeCloseThirty.setClickable(clickable);
		rlSettingTimeCloseFortyFive.setClickable(clickable);
		rlSettingTimeCloseSixty.setClickable(clickable);
	}
	/**
	 * Hides all five ticks, then shows only iv; passing null leaves every tick hidden, which is
	 * how a cancelled timer is shown.
	 */
	private void ivsetVisibility(ImageView iv){
		ivSettingTimeCloseTen.setVisibility(View.GONE);
		ivSettingTimeCloseTwenty.setVisibility(View.GONE);
		ivSettingTimeCloseThirty.setVisibility(View.GONE);
		ivSettingTimeCloseFortyFive.setVisibility(View.GONE);
		ivSettingTimeCloseSixty.setVisibility(View.GONE);
		if(iv!=null){
			iv.setVisibility(View.VISIBLE);
		}
	}
	//点击事件
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing first makes a new choice replace any countdown already running, including a
			// pending exit countdown.
			RemoveAllHandler();
			switch (v.getId()) {
					//10分钟
				case R.id.rl_personal_center_setting_time_close_ten:
					ivsetVisibility(ivSettingTimeCloseTen);
					Message msg = Message.obtain();
					msg.what=SETTINGTEN;
					// arg1 counts one-second ticks: 10*60 = 600 messages at 1000 ms intervals, so
					// the dialog appears about 600 s after the click.
					msg.arg1=10*60;
					handler.sendMessageDelayed(msg, 1000);
					break;
				//20分钟
				case R.id.rl_personal_center_setting_time_close_twenty:
					ivsetVisibility(ivSettingTimeCloseTwenty);
					Message msg1 = Message.obtain();
					msg1.what=SETTINGTWENTY;
					msg1.arg1=20*60;
					handler.sendMessageDelayed(msg1, 1000);
					break;
				//30分钟
				case R.id.rl_personal_center_setting_time_close_thirty:
					ivsetVisibility(ivSettingTimeCloseThirty);
					Message msg2 = Message.obtain();
					msg2.what=SETTINGTHIRTY;
					msg2.arg1=30*60;
					handler.sendMessageDelayed(msg2, 1000);
					break;
				//45分钟
				case R.id.rl_personal_center_setting_time_close_forty_five:
					ivsetVisibility(ivSettingTimeCloseFortyFive);
					Message msg3 = Message.obtain();
					msg3.what=SETTINGFORTYFIVE;
					msg3.arg1=45*60;
					handler.sendMessageDelayed(msg3, 1000);
					break;
				//60分钟
				case R.id.rl_personal_center_setting_time_close_sixty:
					ivsetVisibility(ivSettingTimeCloseSixty);
					Message msg4 = Message.obtain();
					msg4.what=SETTINGSIXTY;
					msg4.arg1=60*60;
					handler.sendMessageDelayed(msg4, 1000);
					break;
			}
		}
	};
	//Toggle选择监听器
	CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				rlSetClickable(true);
			}else{
				// Switching off locks the rows, clears the tick and drops every pending message,
				// which also stops the five-second exit countdown.
				rlSetClickable(false);
				ivsetVisibility(null);
				RemoveAllHandler();
			}
		}
	};
	/**
	 * The duration codes only identify which row started the chain; the length of the countdown
	 * comes from arg1.
	 */
	private static final int SETTINGTEN=10;
	private static final int SETTINGTWENTY=20;
	private static final int SETTINGTHIRTY=30;
	private static final int SETTINGFORTYFIVE=45;
	private static final int SETTINGSIXTY=60;
	private static final int SETTINGEXIT=0;
	// 倒计时不随页面结束，由最近打开的定时页面（context）处理，重新打开后的选择会替换它
	private static Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			PersonalCenterSettingTimeCloseActivity screen = (PersonalCenterSettingTimeCloseActivity) context;
			switch (msg.what) {
			case SETTINGTEN:
				screen.HandlerOperation(msg,SETTINGTEN);
				break;
			case SETTINGTWENTY:
				screen.HandlerOperation(msg,SETTINGTWENTY);
				break;
			case SETTINGTHIRTY:
				screen.HandlerOperation(msg,SETTINGTHIRTY);
				break;
			case SETTINGFORTYFIVE:
				screen.HandlerOperation(msg,SETTINGFORTYFIVE);
				break;
			case SETTINGSIXTY:
				screen.HandlerOperation(msg,SETTINGSIXTY);
				break;
			case SETTINGEXIT:
				// Same one-second decrement as HandlerOperation: arg1 starts at 5 in ExitDialog,
				// so after five ticks (5→4→3→2→1→0) ExitIntent runs without waiting for the
				// dialog.
				msg.arg1=--msg.arg1;
				if(msg.arg1>0){
					screen.RemoveAllHandler();
					Message nextMsg = Message.obtain();
					nextMsg.what=SETTINGEXIT;
					nextMsg.arg1=msg.arg1;
					handler.sendMessageDelayed(nextMsg, 1000);
				}else{
					
					screen.ExitIntent();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared tick for all five durations. It decrements the remaining count and re-posts with the
	 * same what code, or opens the exit dialog at zero. For 600, the posted messages carry 600,
	 * 599, …, 1, and handling the one with 1 yields 0 and calls ExitDialog.
	 */
	private void HandlerOperation(Message msg,int msgWhat){
		msg.arg1=--msg.arg1;
		if(msg.arg1>0){
			RemoveAllHandler();
			// A new Message is obtained because the one being handled is recycled by the Looper
			// once handleMessage returns.
			Message nextMsg = Message.obtain();
			nextMsg.what=msgWhat;
			nextMsg.arg1=msg.arg1;
			handler.sendMessageDelayed(nextMsg, 1000);
		}else{
			ExitDialog();
		}
	}
	private AlertDialog dialog;
	private void ExitDialog(){
		// 页面已经离开：没有窗口可以询问，直接退出
		if (isFinishing()) {
			ExitIntent();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 设置Title的图标
		builder.setIcon(R.drawable.honey);
		// 设置Title的内容
		builder.setTitle("退出");
		// 设置Content来显示一个信息(说白了就是对用户的提示，友好操作)
		builder.setMessage("您确定要退出？");
		// 设置一个PositiveButton
		builder.setPositiveButton("狠心退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ExitIntent();
					}
				});
		// 设置一个NegativeButton
		builder.setNegativeButton("再听一会", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With the toggle on, unchecking fires changeListener, which removes all
						// pending messages and so cancels the five-second auto exit.
						tbtnSettingTime.setChecked(false);
						ivsetVisibility(null);
					}
				});
		// 显示出该对话框
		dialog = builder.create();
		dialog.show();
		// Starts the unanswered-dialog countdown of five one-second ticks.
		Message msg = Message.obtain();
		msg.what=SETTINGEXIT;
		msg.arg1=5;
		handler.sendMessageDelayed(msg, 1000);
	}
	/**
	 * Removes pending messages of all six codes from the shared handler, so a new countdown does
	 * not run beside an old one.
	 */
	private void RemoveAllHandler(){
		handler.removeMessages(SETTINGTEN);
		handler.removeMessages(SETTINGTWENTY);
		handler.removeMessages(SETTINGTHIRTY);
		handler.removeMessages(SETTINGFORTYFIVE);
		handler.removeMessages(SETTINGSIXTY);
		handler.removeMessages(SETTINGEXIT);
	}
	/**
	 * Stops all countdowns and closes the dialog before starting ExitActivity; dialog is null if
	 * none has been built on this instance.
	 */
	private void ExitIntent(){
		RemoveAllHandler();
		if (dialog != null) {
			dialog.cancel();
		}
		Intent intent = new Intent(context, ExitActivity.class);
		// 清空所有的Activitty
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// 新建一个栈，即被当前Activitty所调用
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
