/*
 * Wraps the Tencent SDK for QQ login and for sharing to QQ friends or Qzone. Every share reports
 * through the same listener, which shows a toast on success, failure or cancel. Both QQ friend
 * shares build their common fields through qqParams, and the audio share adds its audio URL on top
 * of them.
 */
package com.zalsarix.yqapp.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ登录与分享
 */
public class ThirdQQ {

	private Activity activity;
	private Tencent tencent;

	public ThirdQQ(Activity activity) {
		this.activity = activity;
		// Each helper creates its own SDK instance from the application context.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
	}

	/** QQ登录，结果交给BaseUiListener */
	public void qqLogin() {
		// Requests the "all" scope; the login result goes to BaseUiListener, not to shareListener.
		tencent.login(activity, "all", new BaseUiListener(activity, tencent, null));
	}

	/** 分享图文给QQ好友 */
	public void shareImageTextQQFriend(String title, String description, String targetUrl, String imageUrl) {
		Bundle params = qqParams(QQShare.SHARE_TO_QQ_TYPE_DEFAULT, title, description, targetUrl, imageUrl);
		tencent.shareToQQ(activity, params, shareListener);
	}

	/** 分享音频给QQ好友 */
	public void shareAudioQQFriend(String title, String description, String targetUrl, String imageUrl, String audioUrl) {
		Bundle params = qqParams(QQShare.SHARE_TO_QQ_TYPE_AUDIO, title, description, targetUrl, imageUrl);
		params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, audioUrl);
		tencent.shareToQQ(activity, params, shareListener);
	}

	/** 分享图文到QQ空间 */
	public void shareImageTextQzone(String title, String description, String targetUrl, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, description);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		ArrayList<String> images = new ArrayList<String>();
		images.add(imageUrl);
		// Qzone takes a list of image URLs; here the list has a single entry.
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		tencent.shareToQzone(activity, params, shareListener);
	}

	private Bundle qqParams(int type, String title, String description, String targetUrl, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		return params;
	}

	/**
	 * The toasts use the activity captured in the constructor.
	 */
	private IUiListener shareListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
		}
	};
}
