/*
 * Connects page script to the Weibo SDK for SSO login, phone-verified login and sharing through
 * SinaShareActivity. After a standard login, a worker thread uses the token and uid to fetch the
 * user's profile. It posts name, avatar and gender, with the token and uid, to the handler as a
 * javascript:getSinaresult(...) call. The phone login path only logs the phone number it receives,
 * and getStrInfo is the blocking GET helper.
 */
package com.zalsarix.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zalsarix.framework.domain.Constant;
import com.zalsarix.sina.SinaShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class SinaInter extends BaseInter {

	private Activity activity;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	/**上下文*/
	Context context;
	public SinaInter(){
		
	}
	
	public SinaInter(Context context,Handler handler,Activity activity) {
		super(context,handler);
		this.context = context;
		this.activity = activity;
		// mAuthInfo must exist before getSsoHandler runs on the next line, because the handler is
		// built from it.
		mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = getSsoHandler();
	}
	
	/**
	 * Creates the SsoHandler once and returns that same one afterwards.
	 */
	public SsoHandler getSsoHandler(){
		if(mSsoHandler == null){
			mSsoHandler = new  SsoHandler(activity, mAuthInfo);
		}
		return mSsoHandler;
	}
	
	@JavascriptInterface
	public void sinaLogin1() {
		// Runs the GET in getJson synchronously on the calling thread before the phone login
		// starts; its result is not used here.
		getJson();
		// Type 2 routes the result to the branch that parses an Oauth2AccessToken and logs the
		// phone number.
		mSsoHandler.registerOrLoginByMobile("手机验证登录",new AuthListener(2));
	}
	
	@JavascriptInterface
	public void sinaLogin() {
		// Type 1 routes the result to the branch that loads the user profile.
		mSsoHandler.authorize(new AuthListener(1));
	}
	
	@JavascriptInterface
	public void sinaShare(String audioUrl,String title,String imageUrl,String targetUrl,String summary,String state){
		Bundle bundle = new Bundle();
		bundle.putString("audioUrl", audioUrl);
		bundle.putString("title",title);
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("targetUrl", targetUrl);
		bundle.putString("summary", summary);
		bundle.putString("state", state);
		Intent intent=new Intent();
		// The arguments go to SinaShareActivity unchanged, bundled under the extra key bundle.
		intent.putExtra("bundle", bundle);
		intent.setClass(context, SinaShareActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Requests a fixed music API URL with a 10-second connect timeout and logs the body on status
	 * 200; any failure is logged with a ## prefix, and the method returns null on every path.
	 */
	public JSONObject getJson(){
		  try {
		    String path = "http://music.sina.com.cn/api/get_data?url=http%3A%2F%2Fmusic.sina.com.cn%2Fsample%2F256819";
		    URL url = new URL(path);
		    Log.i("JsInter", "path:"+path);
		    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    conn.setConnectTimeout(10000);
		    conn.setRequestMethod("GET");
		    conn.setDoInput(true);
		    int code = conn.getResponseCode();
		    if (200 == code) {
		     InputStream is = conn.getInputStream();
		     ByteArrayOutputStream baos = new ByteArrayOutputStream();
		     byte[] buffer = new byte[1024];
		     int len = -1;
		     while ((len = is.read(buffer)) != -1) {
		      baos.write(buffer, 0, len);
		     }
		     String string = new String(baos.toByteArray());
		     Log.i("JsInter", "string:"+string);
		    }
		   } catch (Exception e) {
			   Log.i("JsInter","##"+e.getMessage());
		   }
		  return null;
	}
	
	
	/**
	 * GET 请求 path，返回响应正文；请求失败时返回空字符串
	 * @param path 请求地址
	 * @return 响应正文
	 */
	public static String getStrInfo(String path)
	{
		String str ="";
		try
		{
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url
			.openConnection();
			// Only the connect phase is capped at 5 seconds; a non-200 status or any exception
			// leaves str empty, and the body bytes are decoded with the platform default charset.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			int code = conn.getResponseCode();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			if (code == 200)
			{
				InputStream is = conn.getInputStream();
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				str = new String(baos.toByteArray());
				Log.i("JsInter",str);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;    
	}
	
	
	/**
	 * 微博认证授权回调类。
	 */
	class AuthListener implements WeiboAuthListener {
		int type ;
		
		public AuthListener(int type) {
			this.type = type;
		}

		@Override
		public void onComplete(Bundle bundle) {
			switch (type) {
			case 1:
				final String accessToken = bundle.getString("access_token");
				final String openId = bundle.getString("uid");
				final String path = "https://api.weibo.com/2/users/show.json?access_token="+accessToken+"&uid="+openId;
				// getStrInfo blocks on the network, so the profile fetch runs on its own thread
				// and reaches the page only through the handler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String strInfo = getStrInfo(path);
						Gson gson = new Gson();
						Map map = gson.fromJson(strInfo, Map.class);
						// 请求失败时返回空字符串，解析结果为null
						if (map == null) {
							return;
						}
						String nickName = (String) map.get("screen_name");
						String profileImageUrl = (String) map.get("profile_image_url");
						String sex = (String) map.get("gender");
						JSONObject resultJson = new JSONObject();
						try {
							// String.valueOf turns an absent field into the text null rather than
							// failing.
							resultJson.put("nickname", String.valueOf(nickName));
							resultJson.put("imageUrl", String.valueOf(profileImageUrl));
							resultJson.put("gender", String.valueOf(sex));
							resultJson.put("openId", String.valueOf(openId));
							resultJson.put("accessToken", String.valueOf(accessToken));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String result = resultJson.toString();
						final String sinaResult="javascript:getSinaresult("+result+")";
						Message msg = handler.obtainMessage(Constant.EXE_JS, sinaResult);
						handler.sendMessage(msg);
					}
				}).start();
				break;
			case 2:
				Log.i("JsInter", "#@@@");
				// After logging, control runs on into default, which only breaks.
				Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
				String phoneNum = mAccessToken.getPhoneNum();
				Log.i("JsInter", "phone:"+phoneNum);
			default:
				break;
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("JsInter", e.getMessage());
		}
		
		@Override
		public void onCancel() {
			Log.i("JsInter", "cancel");
		}

	}
	
}
