/*
 * Handles both stages of a QQ login in one listener class, choosing the stage by whether content
 * is null. With null content, onComplete reads the auth response, stores the openid and token on
 * the shared Tencent instance, and requests the user profile through a second listener whose
 * content joins openId and token with "#". That second listener turns the profile into a login
 * JSON and passes it to Utils.loginServer. The cancel and error callbacks do nothing.
 */
package com.zalsarix.yqapp.wxapi;

import android.app.Activity;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalsarix.yqapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener{
	private Activity activity;
	private String content;
	private Tencent tencent;
	
	public BaseUiListener(Activity activity,Tencent tencent,String content) {
		this.tencent = tencent;
		this.activity = activity;
		this.content = content;
	}
	
	@Override
	public void onCancel() {
		
	}

	@Override
	public void onComplete(Object response) {
		JSONObject jObject = (JSONObject) response;
		// Null content marks the auth stage, and content is set only in the constructor.
		if(content == null){
			try {
				int ret = jObject.getInt("ret");
				// Only ret 0 continues; any other value ends the flow without feedback.
				if(ret == 0){
					String token = jObject.getString("access_token");
					String openId = jObject.getString("openid");
					String expires = jObject.getString("expires_in");
					tencent.setOpenId(openId);
					// The openid and token are set before getQQToken so that the token handed to
					// UserInfo carries both.
					tencent.setAccessToken(token, expires);
					final QQToken qqToken = tencent.getQQToken();
					UserInfo info = new UserInfo(activity, qqToken);
					//获取用户头像等信息
					info.getUserInfo(new BaseUiListener(activity,tencent,openId+"#"+token));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			try {
				String sex = jObject.getString("gender");
				String photo = jObject.getString("figureurl_qq_1");
				String nickName = jObject.getString("nickname");
				Utils util = new Utils();
				JSONObject login = new JSONObject();
				// userName is the text from index 10 up to the first "#", and password is
				// everything after that "#".
				login.put("userName", content.substring(10, content.indexOf("#")));
				login.put("password", content.substring(content.indexOf("#")+1, content.length()));
				login.put("gender", sex);
				login.put("photo", photo);
				login.put("nickName", nickName);
				util.loginServer(activity, login.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(UiError error) {
		
	}
	
}
