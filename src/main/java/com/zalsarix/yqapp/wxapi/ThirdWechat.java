/*
 * Builds WeChat SDK requests and hands each to the shared MyApplication.api to send. wechatLogin
 * sends a sign-in request for the user-info scope. The two share methods each wrap a web page or
 * an audio URL in a WXMediaMessage and pass it to share, which sets the texts, tries to attach a
 * downloaded thumbnail and stamps a transaction id.
 */
package com.zalsarix.yqapp.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.zalsarix.yqapp.activity.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信登录与分享（scene：0 好友，1 朋友圈）
 */
public class ThirdWechat {

	public ThirdWechat(Context context) {
	}

	/** 微信登录，结果由WXEntryActivity接收 */
	public void wechatLogin() {
		// Set before the request is sent, so the flag is already in place whenever WeChat's answer
		// arrives.
		WXEntryActivity.isGetUserInfo = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_login";
		MyApplication.api.sendReq(req);
	}

	/** 分享网页 */
	public void shareWebToWechat(String title, String description, String imageUrl, String targetUrl, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = targetUrl;
		share(new WXMediaMessage(webpage), title, description, imageUrl, scene);
	}

	/** 分享音频 */
	public void shareMusicToWechat(String title, String description, String imageUrl, String audioUrl, int scene) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = audioUrl;
		share(new WXMediaMessage(music), title, description, imageUrl, scene);
	}

	/** 在子线程中调用：缩略图要从网络下载 */
	private void share(WXMediaMessage msg, String title, String description, String imageUrl, int scene) {
		msg.title = title;
		msg.description = description;
		// A failed download, or a malformed URL (MalformedURLException is an IOException), is only
		// printed. The message is still sent without a thumbnail, as it also is when decodeStream
		// returns null.
		try (InputStream in = new URL(imageUrl).openStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null) {
				// Scaled to a fixed 150×150 square with filtering, whatever the source image's
				// proportions.
				msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		MyApplication.api.sendReq(req);
	}
}
