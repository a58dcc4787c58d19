/*
 * Connects a web page's JavaScript to the WeChat SDK for login and sharing. wxLogin sends an auth
 * request through the shared MainActivity.wxapi and shows a loading dialog that a handler
 * countdown closes. The login result comes back in through sendWeixinResult, which passes a
 * javascript: call to the inherited handler as a Constant.EXE_JS message so the page's
 * getWeixinresult receives it. wxShare builds either a webpage message or a music message from the
 * page's arguments and sends it to a chat or to the timeline.
 */
package com.zalsarix.jsinterface;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.zalsarix.framework.domain.Constant;
import com.zalsarix.framework.utils.Utils;
import com.zalsarix.yqapp.MainActivity;
import com.zalsarix.yqapp.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xwalk.core.JavascriptInterface;

/**
 * 微信登录分享接口
 */
public class WXInter extends BaseInter {
	/**
	 * Static, so it holds the dialog from the most recent wxLogin call for all instances; the
	 * countdown runnable dismisses whichever dialog it refers to when it fires.
	 */
	public static AlertDialog dialog;
	/**
	 * Countdown ticks for the loading dialog, one per second; it is a field because the anonymous
	 * runnable has to change it.
	 */
	private int time = 10;
	public WXInter(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Returns the instance kept in MainActivity.wxLoginInter, which need not be this one.
	 */
	public WXInter getInstance() {
		return MainActivity.wxLoginInter;
	}

	/**
	 * 微信登录
	 */
	@JavascriptInterface
	public void wxLogin() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		MainActivity.wxapi.sendReq(req);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在加载...");
		dialog= builder.create();
		dialog.show();
		// This local handler shadows the inherited one and only drives the countdown. Trace from
		// time 10: each tick after 1000 ms decrements it, and the tick at about 10 s takes it to
		// 0, dismisses the dialog and sets it to 1 without reposting, which ends the loop.
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				time--;
				if (time > 0) {
					handler.postDelayed(this, 1000);
				} else if (time == 0) {
					time = 1;
					dialog.dismiss();
				}
			}
		};
		handler.postDelayed(runnable, 1000);
	}

	public void sendWeixinResult(String result) {
		// result is spliced in unquoted, so it must already be a valid JavaScript expression; for
		// example {"code":"x"} gives javascript:getWeixinresult({"code":"x"}).
		String message = "javascript:getWeixinresult(" + result + ")";
		Message handleMsg = handler.obtainMessage(Constant.EXE_JS, message);
		handler.sendMessage(handleMsg);
	}

	/**
	 * 微信分享
	 *
	 * @param state 1音频 2小说 3栏目 4邀请
	 * @param index 3会话 4朋友圈
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	@JavascriptInterface
    public void wxShare(String audioUrl, String title, String imageUrl,
            String targetUrl, String summary, String index,String state) throws MalformedURLException, IOException {
        WXMediaMessage msg = new WXMediaMessage();
    	// Every state except ITEM uses a webpage message; a state matching none of INVITE, SOUND
    	// or COLUMN leaves msg as the empty message created above.
    	if (!state.equals(Constant.Share.ITEM)) {
			if (state.equals(Constant.Share.INVITE)) {
				WXWebpageObject webpage = new WXWebpageObject();
		        webpage.webpageUrl ="http://www.radio.example/yswApp/customer/invitetoShare.json?customerId="+targetUrl;
		        msg = new WXMediaMessage(webpage);
				msg.title ="您的好友邀请您下载云声电台APP，有积分相送哦";
 				Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
 			    msg.setThumbImage(thumb);
			}else if (state.equals(Constant.Share.SOUND)) {// 小说
				WXWebpageObject webpage = new WXWebpageObject();
		        webpage.webpageUrl ="http://radio.example/yswpc/soundNovalShare/"+targetUrl+".html";
		        msg = new WXMediaMessage(webpage);
				// Downloads imageUrl on the calling thread and scales it to 50 by 50 pixels before
				// converting it to bytes; a URL or network failure throws out of wxShare.
				msg.thumbData = Utils.bmpToByteArray(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL(imageUrl).openStream()), 50,50, true), true);
		        msg.title =title;
		        msg.description = summary;
			} else if (state.equals(Constant.Share.COLUMN)) {//栏目
				WXWebpageObject webpage = new WXWebpageObject();
		        webpage.webpageUrl ="http://radio.example/yswpc/columnShare/"+targetUrl+".html";
		        msg = new WXMediaMessage(webpage);
				msg.thumbData = Utils.bmpToByteArray(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL(imageUrl).openStream()), 50,50, true), true);
		        msg.title =title;
		        msg.description = summary;
			}
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = String.valueOf(System.currentTimeMillis());
	        req.message = msg;
	        // Only "3" and "4" set a scene; any other index leaves scene as the request was
	        // created.
	        if (index.equals("3")) {
	        	req.scene = SendMessageToWX.Req.WXSceneSession;//会话
			}else if (index.equals("4")) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
			}
	        MainActivity.wxapi.sendReq(req);
		}else if (state.equals(Constant.Share.ITEM)){
			WXMusicObject music = new WXMusicObject();
	        music.musicUrl = "http://radio.example/yswpc/itemShare/"+targetUrl+".html";
	        music.musicDataUrl = audioUrl;
	        WXMediaMessage msg1 = new WXMediaMessage();
	        msg1.description = summary;
	        msg1.title = title;
	        msg1.mediaObject = music;
	        msg1.thumbData = Utils.bmpToByteArray(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(new URL(imageUrl).openStream()), 50,50, true), true);
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = String.valueOf(System.currentTimeMillis());
	        req.message = msg1;
	        if (index.equals("3")) {
	        	req.scene = SendMessageToWX.Req.WXSceneSession;//会话
			}else if (index.equals("4")) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
			}
			MainActivity.wxapi.sendReq(req);
		}
    }
}
