/*
 * Shows a splash image chosen by the time of day, fades it in, and then opens either the guide
 * screen or the main screen. onCreate first hands a list of API URLs and this activity to several
 * loader objects. It then binds the image view, reads the "guider" flag from the "mPref"
 * preferences and starts the animation. When the animation ends, its listener uses that flag to
 * pick the next screen and finishes this activity. On the first run it also stores the flag as
 * true, so later launches go straight to the main screen.
 */
package com.zalsarix.yqapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.bean.GetAloeData;
import com.zalsarix.yqapp.bean.GetCommunityData;
import com.zalsarix.yqapp.bean.GetHeadlineData;
import com.zalsarix.yqapp.bean.GetSoundNovalData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示图片，并且进入引导页或者是主页
 */
public class SplashActivity extends Activity {
	private ImageView ivSplash;
	private AnimationSet set;
	private Boolean guider;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Six request URLs are collected for GetAloeData, several of them with a JSON-style
		// parameter suffix written directly after the path.
		List<String> path = new ArrayList<String>();
		path.add("http://api.example/yswApp/index/rollImg.json{'module':'1'}");
		path.add("http://api.example/yswApp/index/headline.json");
		path.add("http://api.example/yswApp/index/hotItems.json{'pageNum':'1'}");
		path.add("http://api.example/yswApp/index/discover.json");
		path.add("http://api.example/yswApp/index/newArrival.json");
		path.add("http://api.example/yswApp/index/guessYouLike.json{'pageNum':'1','pageSize':'20'}");
		
        new GetAloeData(path);
        //获取社群首页的数据
        new GetCommunityData(SplashActivity.this);
        //获取大标题的数据
        String url = "http://api.example/yswApp/index/headline.json";
        GetHeadlineData headData = new GetHeadlineData();
        headData.getData(url, SplashActivity.this);
        //获取有声小说的数据
        new GetSoundNovalData(SplashActivity.this);
		// initView must run before setSplashImg, which sets the background on ivSplash, and
		// initData fills guider before the animation listener can read it.
		initView();
		initData();
		setSplashImg();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Defaults to false when the key has never been written, so a fresh install goes through
		// the guide screen.
		guider = getSharedPreferences("mPref", MODE_PRIVATE).getBoolean("guider", false);
	}

	/**
	 * 判断当前是什么时间，早中晚，并且设置播放动画
	 * 早上 6：00 - 12：00 ： R.drawable.splash_morning
	 * 中午 12：00 - 18：00 ：  R.drawable.splash_afternoon
	 * 其他时间     :              R.drawable.splash_evening
	 */
	private void setSplashImg() {
		//1.获取当前的系统时间
		Date date = new Date();
		SimpleDateFormat datef = new SimpleDateFormat("HHmmss");
		// 判断 date 是几点
		// "HHmmss 24小时制式"   "hhmmss 12小时制"
		String format = datef.format(date);
		// The time string is read as a number, so leading zeros drop. 09:30:00 becomes 93000,
		// which lands in the morning range. 13:05:00 becomes 130500, which is afternoon. 05:59:59
		// becomes 55959, which falls through to evening.
		int intFotmat = Integer.parseInt(format);
		if (intFotmat >= 120000 && intFotmat < 180000) {
			//下午
			ivSplash.setBackgroundResource(R.drawable.splash_afternoon);
		} else if (intFotmat >= 60000 && intFotmat < 120000) {
			//早上
			ivSplash.setBackgroundResource(R.drawable.splash_morning);
		} else {
			//晚上
			ivSplash.setBackgroundResource(R.drawable.splash_evening);
		}
		//开始播放动画
		startAnim();
		// startAnim has to run first because it creates the set that is started here.
		ivSplash.startAnimation(set);
	}

	/**
	 * 启动动画
	 */
	private void startAnim() {
		// 1\透明度的动画
		set = new AnimationSet(true);
		// 1.1透明度的动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		// The fade from half to full opacity lasts 5000 ms, so the next screen opens about five
		// seconds after launch; fill-after keeps the image fully opaque until then.
		alphaAnimation.setDuration(5000);
		alphaAnimation.setFillAfter(true);
		// The listener is attached to the set rather than to the alpha animation, so its end
		// callback fires when the whole set finishes.
		setAnimListener();
		set.addAnimation(alphaAnimation);
	}

	/**
	 * 设置动画的监听方法
	 */
	private void setAnimListener() {
		set.setAnimationListener(new Animation.AnimationListener() {
			//动画开始
			@Override
			public void onAnimationStart(Animation animation) {

			}
			//动画开始重复
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			/**
			 * 动画结束，调用显示引导页或者是主页
			 */
			@Override
			public void onAnimationEnd(Animation animation) {
				// Both branches finish this activity after starting the next one, so Back does not
				// return to the splash.
				if (guider) {
					//显示主页面
					enterHome();
					finish();
				} else {
					//显示引导页
					//第一次进入软件
					//是,　显示引导页,并设置值 guider 设置为true
					//再次进入软件
					//判断guider值
					//false:显示引导页面
					//true: 显示主页
					SharedPreferences sp = getSharedPreferences("mPref", MODE_PRIVATE);
					// commit writes the flag synchronously before leaving, so the next launch
					// reads true and skips the guide.
					sp.edit().putBoolean("guider", true).commit();
					startActivity(new Intent(SplashActivity.this,GuiderActivity.class));
					finish();
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ivSplash = (ImageView) findViewById(R.id.splash);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 进入主页的方法
	 */
	public void enterHome() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
	}

}
