/*
 * Starts Weibo single sign-on through the SDK's SsoHandler, and opens SinaShareActivity with a
 * Bundle for sharing. The handler is kept in a static field so that the static onActivityResult
 * can pass an activity's result to the handler made by the latest weiboLogin.
 */
package com.zalsarix.yqapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zalsarix.sina.SinaShareActivity;

/**
 * 微博登录与分享
 */
public class ThirdWeibo {

	/**
	 * Null until the first weiboLogin, and each login replaces it; onActivityResult drops results
	 * while it is null.
	 */
	private static SsoHandler mSsoHandler;
	private Activity activity;

	public ThirdWeibo(Activity activity) {
		this.activity = activity;
	}

	/** 微博登录，结果交给MyWeiboAuthListener */
	public void weiboLogin() {
		AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(activity, authInfo);
		mSsoHandler.authorize(new MyWeiboAuthListener(activity));
	}

	/** 把Activity的返回结果交给SsoHandler */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 打开SinaShareActivity分享；state：1 音频 2 小说 3 栏目 4 邀请 */
	public void shareToWeibo(String title, String description, String imageUrl, String url, boolean isAudio) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("summary", description);
		args.putString("imageUrl", imageUrl);
		if (isAudio) {
			args.putString("audioUrl", url);
			args.putString("state", "1");
		} else if (url.contains("customerId=")) {
			// 11 is the length of "customerId=", so only the value after it is kept: a URL ending
			// in "?customerId=42" gives the target "42".
			args.putString("targetUrl", url.substring(url.indexOf("customerId=") + 11));
			args.putString("state", "4");
		} else {
			// Keeps the last path segment without its extension. ".../soundNovalShare/123.html"
			// gives "123" with state 2, and any other such URL gets state 3.
			args.putString("targetUrl", url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")));
			args.putString("state", url.contains("soundNovalShare") ? "2" : "3");
		}
		Intent intent = new Intent(activity, SinaShareActivity.class);
		intent.putExtra("bundle", args);
		activity.startActivity(intent);
	}
}
