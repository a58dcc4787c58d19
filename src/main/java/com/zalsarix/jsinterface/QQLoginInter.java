/*
 * Connects page script to the Tencent QQ SDK for login and for sharing to QQ or Qzone, each lazily
 * creating a Tencent instance bound to the given activity. Login results reach MyIUiListener,
 * which stores the returned openid and token on that instance and fetches the user profile. It
 * then posts a javascript:getQQresult(...) call, carrying nickname, avatar, gender, token and
 * openId, to the handler as an EXE_JS message. The share calls first map the state argument to a
 * target page URL, and their completions take no further action.
 */
package com.zalsarix.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalsarix.framework.domain.Constant;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class QQLoginInter extends BaseInter {
	/**
	 * Created by whichever of qqLogin, shareQQ or shareQzone runs first; qqLogin always replaces
	 * it, while the share methods reuse an existing one.
	 */
	private Tencent mTencent;
	private Activity activity;
	
	public QQLoginInter(Context context,Handler handler,Activity activity) {
		super(context,handler);
		this.activity = activity;
	}
	
	/**
	 * javascript调用QQ登录
	 */
	@JavascriptInterface
	public void qqLogin() {
		String APP_ID = "YOUR_QQ_APP_ID";
		mTencent = Tencent.createInstance(APP_ID,activity);
		
		// Listener type 1 selects the branch of MyIUiListener.onComplete that reads the token and
		// loads the profile.
		mTencent.login(activity, "all", new MyIUiListener(1));
	}
	
	/**
	 * 分享到QQ
	 */
	@JavascriptInterface
	public void shareQQ(String audioUrl,String title,String imageUrl,String targetUrl,String summary,String state) {
		if(mTencent == null){
			String APP_ID = "YOUR_QQ_APP_ID";
			mTencent = Tencent.createInstance(APP_ID,activity);
		}
		Bundle params = new Bundle();
		// Request type 1 is the default; only the ITEM state switches it to 2 and adds an audio
		// URL.
		int reqType = 1;
		if(state.equals(Constant.Share.ITEM)){
			reqType = 2;
			params.putString("audio_url", audioUrl);
			targetUrl = "http://share.example/pc/itemShare/"+targetUrl+".html";
		}else if (state.equals(Constant.Share.SOUND)) {
			targetUrl = "http://share.example/pc/soundNovalShare/"+targetUrl+".html";
		}else if (state.equals(Constant.Share.COLUMN)) {
			targetUrl = "http://share.example/pc/columnShare/"+targetUrl+".html";
		}else{
			imageUrl = "http://static.example/share.png";
			targetUrl = "http://share.example/app/customer/invitetoShare.json?customerId="+targetUrl;
		}
		params.putInt("req_type", reqType);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("imageUrl", imageUrl);
		params.putString("targetUrl", targetUrl);
		mTencent.shareToQQ(activity, params, new MyIUiListener(3));
	}
	
	
	/**
	 * 分享到空间
	 */
	@JavascriptInterface
	public void shareQzone(String audioUrl,String title,String imageUrl,String targetUrl,String summary,String state) {
		// Qzone takes its images as a list, so the single image URL, possibly replaced in the
		// fallback branch, is wrapped in one; the request type stays 1 for every state and no
		// audio URL is sent.
		ArrayList<String> images = new ArrayList<String>();
		if(mTencent == null){
			String APP_ID = "YOUR_QQ_APP_ID";
			mTencent = Tencent.createInstance(APP_ID,activity);
		}
		Bundle params = new Bundle();
		int reqType = 1;
		if (state.equals(Constant.Share.ITEM)) {
			targetUrl = "http://share.example/pc/itemShare/"+targetUrl+".html";
		}else if(state.equals(Constant.Share.SOUND)){
			targetUrl = "http://share.example/pc/soundNovalShare/"+targetUrl+".html";
		}else if(state.equals(Constant.Share.COLUMN)){
			targetUrl = "http://share.example/pc/columnShare/"+targetUrl+".html";
		}else{
			imageUrl = "http://static.example/logo.png";
			targetUrl = "http://share.example/app/customer/invitetoShare.json?customerId="+targetUrl;
		}
		images.add(imageUrl);
		params.putInt("req_type", reqType);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putStringArrayList("imageUrl", images);
		params.putString("targetUrl", targetUrl);
		mTencent.shareToQzone(activity, params, new MyIUiListener(4));
	}
	
	/*
	 * 登录后异步获取用户信息
	 */
	private class BaseUiListener implements IUiListener{

		@Override
		public void onComplete(Object arg0) {
			// Reads the token and openid already held by the shared Tencent instance rather than
			// anything in the completion argument.
			QQToken mQQToken = mTencent.getQQToken();
			final String accessToken = mQQToken.getAccessToken();
			final String openId = mQQToken.getOpenId();
			UserInfo info = new UserInfo(activity, mQQToken);
			info.getUserInfo(new IUiListener() {
				
				@Override
				public void onComplete(Object object) {
					JSONObject responseJsonobject = (JSONObject)object;
					try {
						String nickName = responseJsonobject.getString("nickname");
						String imageUrl = responseJsonobject.getString("figureurl_qq_2");
						String gender = responseJsonobject.getString("gender");
						JSONObject resultJson = new JSONObject();
						resultJson.put("nickname", nickName);
						resultJson.put("imageUrl", imageUrl);
						resultJson.put("gender", gender);
						resultJson.put("accessToken", String.valueOf(accessToken));
						resultJson.put("openId", String.valueOf(openId));
						String result = resultJson.toString();
						// The JSON text is spliced in as the call's argument, e.g.
						// javascript:getQQresult({"nickname":...}), and sent to the handler with
						// what set to EXE_JS.
						final String qqResult="javascript:getQQresult("+result+")";
						Message msg = handler.obtainMessage(Constant.EXE_JS, qqResult);
						handler.sendMessage(msg);
					} catch (JSONException e) {
						Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onCancel() {
					Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void onError(UiError arg0) {
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				}
			});
			
		}
		@Override
		public void onCancel() {
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(UiError arg0) {
			Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**自定义监听器实现IUiListener接口后，需要实现的3个方法
     * onComplete 完成 onError 错误 onCancel 取消
     */
	class MyIUiListener implements IUiListener{
		/**
		 * 1 marks a login, 3 a QQ share and 4 a Qzone share, as passed by the public methods.
		 */
		int type ;
		

		public MyIUiListener(int type) {
			this.type = type;
		}

		@Override
		public void onCancel() {
			Log.i("JsInter", "canel");
		}

		@Override
		public void onComplete(Object object) {
			// The SDK's completion value is cast to JSONObject for every type, although only case
			// 1 reads it.
			JSONObject json = (JSONObject) object;
			switch (type) {
			case 1:
				
				try {
					// If openid, access_token or expires_in is missing, getString throws and the
					// empty catch below ends the login with no message to the page or user.
					String openId = json.getString("openid");
					final String accessToken = json.getString("access_token");
					String expires = json.getString("expires_in");
					// The openid and token are set on the instance before getQQToken is read, so
					// the token handed to UserInfo carries them.
					mTencent.setOpenId(openId);
					mTencent.setAccessToken(accessToken, expires);
					UserInfo userInfo = new UserInfo(activity, mTencent.getQQToken());
					userInfo.getUserInfo(new IUiListener() {
						
						@Override
						public void onError(UiError e) {
							
						}
						
						@Override
						public void onComplete(Object object) {
							JSONObject jo = (JSONObject) object;
							try {
								String nickName = jo.getString("nickname");
								String imageUrl = jo.getString("figureurl_qq_2");
								String gender = jo.getString("gender");
								JSONObject resultJson = new JSONObject();
								resultJson.put("nickname", nickName);
								resultJson.put("imageUrl", imageUrl);
								resultJson.put("gender", gender);
								// Uses the login response values captured above, not those held on
								// the Tencent instance.
								resultJson.put("accessToken", accessToken);
								resultJson.put("openId", openId);
								String result = resultJson.toString();
								final String qqResult="javascript:getQQresult("+result+")";
								Message msg = handler.obtainMessage(Constant.EXE_JS, qqResult);
								handler.sendMessage(msg);
							} catch (JSONException e) {
								Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
						
						@Override
						public void onCancel() {
						}
					});
				} catch (JSONException e) {
				}
			// Case 1 has no break, so a finished login also passes through here; shares need no
			// action after completion.
			case 3:
				
				break;
			case 4:
				break;
			default:
				break;
			}
			
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(activity, e.errorMessage, Toast.LENGTH_SHORT).show();
			Log.i("JsInter", e.errorMessage);
		}
		
	}
}
