/*
 * Completes a Weibo login. onComplete parses the OAuth bundle, saves a valid token with
 * AccessTokenKeeper and sends a GET request for the user's profile. The shared callBack reads that
 * profile into a login JSON, with the uid as userName and the token as password, and then calls
 * Utils.loginServer. The isGetToken flag is set before the request and cleared after parsing. It
 * decides whether a successful response is treated as profile data or only shows a success toast.
 * The exception and cancel callbacks do nothing.
 */
package com.zalsarix.yqapp.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zalsarix.yqapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWeiboAuthListener implements WeiboAuthListener {

	private Activity activity;
    private String token;
    private String openId;
	/**
	 * Shared between onComplete and callBack; true means the next successful response carries the
	 * profile.
	 */
	private boolean isGetToken;

	public MyWeiboAuthListener(Activity activity){
		this.activity = activity;
    }

    @Override
	public void onWeiboException(WeiboException arg0) {
	
	}
	
	@Override
	public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        // An invalid session ends the flow silently, and no request is sent.
        if (mAccessToken.isSessionValid()) {
            // 保存 Token
            AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
            openId = values.getString("uid");
            token = values.getString("access_token");
			String url = "https://api.weibo.com/2/users/show.json?access_token="+token+"&uid="+openId;
			HttpUtils utils = new HttpUtils();
			// Set before send, so the response is parsed as a profile whenever it arrives.
			isGetToken = true;
			utils.send(HttpRequest.HttpMethod.GET, url, callBack);
        }
	}
	
	/**
	 * One callback instance serves every request this listener sends, so responses are told apart
	 * by the flag, not by the instance.
	 */
	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if(isGetToken){
				try {
					JSONObject jObject = new JSONObject(responseInfo.result);
					String gen = jObject.getString("gender");
					String sex = "";
					// Any value other than "m" becomes 女; for example, "n" also maps to female.
					if(gen.equals("m")){
						sex = "男";
					}else{
						sex = "女";
					}
					String photo = jObject.getString("profile_image_url");
					String nickName = jObject.getString("name");
					// Cleared only after all three fields parse, so a JSONException leaves it
					// true.
					isGetToken = false;
					Utils utils = new Utils();
					JSONObject login = new JSONObject();
					login.put("userName", openId);
					login.put("password", token);
					login.put("gender", sex);
					login.put("photo", photo);
					login.put("nickName", nickName);
					utils.loginServer(activity, login.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCancel() {
		
	}
}
