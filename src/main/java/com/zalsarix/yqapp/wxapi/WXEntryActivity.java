/*
 * Receives WeChat SDK callbacks in an Activity and runs the login chain. onCreate hands the intent
 * to the shared IWXAPI, which calls onReq or onResp; both of them finish the Activity. When an
 * auth response succeeds and the static isGetUserInfo flag is set, the code exchanges the code for
 * an access token and then requests the user profile. MyCallBack chains these steps, and the
 * prefix of its content picks the stage. The last stage builds a login JSON and calls
 * Utils.loginServer.
 */
package com.zalsarix.yqapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api = MyApplication.api;
	private HttpUtils utils;
	/**
	 * Static, so it can be set from outside before an auth starts; onResp clears it after sending
	 * the token request, so a later response starts no new chain.
	 */
	public static boolean isGetUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new HttpUtils();
		// handleIntent calls back into onReq or onResp with this as handler, so utils must already
		// exist.
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq arg0) {
		finish();
		
	}

	@Override
	public void onResp(BaseResp resp) {
		//当成功回调且此时值为true（继续执行）时，才进行获取access_token
		if(resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL && resp.errCode == BaseResp.ErrCode.ERR_OK && isGetUserInfo){
			String code = ((SendAuth.Resp)resp).code;
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
			utils.send(HttpRequest.HttpMethod.POST, url, new MyCallBack("!"));
			isGetUserInfo = false;
		}
		finish();
	}
	
	private class MyCallBack extends RequestCallBack<String>{
		
		private String content;
		
		public MyCallBack(String content) {
			this.content = content;
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// charAt(0) needs non-empty content; every construction in this file passes a leading
			// marker.
			if(content.charAt(0) == '!'){
				try {
					JSONObject jObject = new JSONObject(responseInfo.result);
					String openId = jObject.getString("openid");
					String token = jObject.getString("access_token");
					String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+token+"&openid="+openId;
					// For example, openid "o1" and token "t9" give content "@o1%t9".
					utils.send(HttpRequest.HttpMethod.POST, url, new MyCallBack("@"+openId+"%"+token));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(content.charAt(0) == '@'){
				try {
					JSONObject jObject = new JSONObject(responseInfo.result);
					String sex = "";
					// 微信的sex：1男，2女，0未知（未知时不填）
					int gen = jObject.getInt("sex");
					// Any sex value other than 1 or 2, such as 0, leaves gender empty.
					if(gen == 2){
						sex = "女";
					}else if(gen == 1){
						sex = "男";
					}
					String photo = jObject.getString("headimgurl");
					String nickName = jObject.getString("nickname");
					Utils util = new Utils();
					JSONObject login = new JSONObject();
					// With content "@o1%t9", userName is "o1" (from index 1 up to the first "%")
					// and password is "t9".
					login.put("userName", content.substring(1, content.indexOf("%")));
					login.put("password", content.substring(content.indexOf("%")+1, content.length()));
					login.put("gender", sex);
					login.put("photo", photo);
					login.put("nickName", nickName);
					util.loginServer(WXEntryActivity.this, login.toString());
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
