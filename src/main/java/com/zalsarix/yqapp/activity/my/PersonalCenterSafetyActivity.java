/*
 * Lets the signed-in user change their password, guarded by a verification image. The image URL
 * carries the stored token and the current time; tapping the image reloads it. The OK button reads
 * the three password fields, verifyPassword checks them, and only then changePassword posts a JSON
 * body with the token header and the typed verification code. The server's message text is shown
 * for codes "9" and "1". token is set in initVerification, which runs from onCreate before any
 * submit is possible.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterSafetyActivity extends Activity {
	Context context;
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etNewPasswordAgain;
	private EditText etVerification;
	private ImageView ivVerification;
	private Button btnOK;
	/**
	 * Set by initVerification and sent as the header in changePassword, so the same token goes
	 * with the image request and the submit.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center_safety);
		context = this;
		// initView must come first because initVerification displays into ivVerification, which
		// initView looks up.
		initView();
		initData();
	}

	private void initData() {
		initVerification();
	}

	private void initVerification() {
		token = getSharedPreferences("mPref", MODE_PRIVATE).getString("token",
				null);
		// The current time makes every URL distinct, so each load asks for a new image instead of
		// repeating an earlier URL.
		String url = "https://api.example/yswApp/code.jpg?token=" + token + "&time="
				+ System.currentTimeMillis();
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(ivVerification, url);
	}

	private void initView() {
		Utils utils = new Utils();
		utils.createActionBar(this, "修改密码");
		
		etOldPassword = (EditText) findViewById(R.id.et_change_password_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_change_password_new_password);
		etNewPasswordAgain = (EditText) findViewById(R.id.et_change_password_old_password_again);
		etVerification = (EditText) findViewById(R.id.et_change_password_verification);
		ivVerification = (ImageView) findViewById(R.id.iv_change_password_verification);
		// One listener serves both the image and the button; onClick dispatches on the view id.
		ivVerification.setOnClickListener(listener);
		btnOK = (Button) findViewById(R.id.btn_change_password_ok);
		btnOK.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_change_password_verification:
				// Reloads the image and rereads the token from preferences.
				initVerification();
				break;

			case R.id.btn_change_password_ok:
				String oldPassword = etOldPassword.getText().toString();
				String newPassword = etNewPassword.getText().toString();
				String newPasswordAgain = etNewPasswordAgain.getText()
						.toString();

				verifyPassword(oldPassword, newPassword, newPasswordAgain);

				break;

			default:
				break;
			}
		}
	};

	protected void verifyPassword(String oldPassword, String newPassword,
			String newPasswordAgain) {
		
		// Checks run in order, empty, same as old, mismatch, and only the first failing check
		// shows a toast; e.g. old "a", new "b", again "c" passes the first two and fails the
		// third.
		if (Constant.isEmpty(oldPassword)|| Constant.isEmpty(newPassword)|| Constant.isEmpty(newPasswordAgain)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			
			if (newPassword.equals(oldPassword)) {
				Toast.makeText(this, "新旧密码不能相同", Toast.LENGTH_SHORT).show();
			} else {
				if (newPassword.equals(newPasswordAgain)) {
					// 表示可以修改密码了
					String verification = etVerification.getText().toString();
					// The verification code is read only once all password checks pass.
					changePassword(oldPassword, newPassword,verification);
				} else {
					Toast.makeText(this, "两次新密码不相同", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void changePassword(String oldPassword, String newPassword,String verification) {
		String url = "https://api.example/yswApp/customer/changePwd.json";
		
		HttpUtils utils = new HttpUtils(500000);
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		
		// 用户输入需转义后再拼进JSON
		String jsonString = "{'password':"+JSONObject.quote(newPassword)+",'oldPassword':"+JSONObject.quote(oldPassword)+",'verifyCode':"+JSONObject.quote(verification)+"}";

		HttpEntity entity = null;
		try {
			entity = new StringEntity(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		requestParams.setBodyEntity(entity);
		
		utils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					JSONObject messageObject = jsonObject.getJSONObject("message");
					String code = messageObject.getString("code");
					// Only codes "9" and "1" show the server's text; any other code, and a network
					// failure, give the user no feedback.
					if (code.equals("9")) {
						Toast.makeText(context, jsonObject.getJSONObject("message").getString("text"), Toast.LENGTH_SHORT).show();
					}else if (code.equals("1")) {
						Toast.makeText(context, jsonObject.getJSONObject("message").getString("text"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A response without "message", "code" or "text" ends here with only a stack
					// trace.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {

				
			}
		});
	}
}
