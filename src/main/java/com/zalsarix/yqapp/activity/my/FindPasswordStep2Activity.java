/*
 * Runs the second step of password recovery: the user types a new password twice plus the code
 * shown in an image, and the result is posted to the server. The phone number arrives as the
 * "phone" extra from step one. It is used both in the image URL and as the userName of the
 * request. Tapping the change link reloads the image. Tapping save runs judgePassword, which calls
 * saveNewPassword only when its checks pass. The server reply's message.code decides whether the
 * screen closes.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordStep2Activity extends Activity {
	private EditText etPassword;
	private EditText etPasswordAgain;
	private EditText etVerification;
	private ImageView ivVerificaion;
	private TextView tvChange;
	private Button btnSave;
	private String phone;
	Context context;
	private DisplayImageOptions options = MyApplication.options;
	private ImageLoaderConfiguration config = MyApplication.config;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_step2);
		context = FindPasswordStep2Activity.this;
		// The shared ImageLoader is initialised with the application-wide configuration held by
		// MyApplication.
		imageLoader.init(config);
		// phone must be read before initData, whose image URL is built from it.
		phone = getIntent().getStringExtra("phone");
		initView();
		initData(phone);
	}

	private void initData(String phone) {
		initVerification(phone);
	}

	private void initVerification(String userPhone) {
		// 加上时间戳，避免验证码图片被缓存
		String url = "https://api.example/yswApp/code.jpg?userName=" + phone + "&time="
				+ System.currentTimeMillis();
		// BitmapUtils loads the image from the URL into ivVerificaion; each call builds a new
		// timestamped URL, so the change link shows a fresh image.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(ivVerificaion, url);
	}

	private void initView() {
		new Utils().createActionBar(this, "找回密码");
		etPassword = (EditText) findViewById(R.id.et_find_password_step2_new_password);
		etPasswordAgain = (EditText) findViewById(R.id.et_find_password_step2_new_password_again);
		etVerification = (EditText) findViewById(R.id.et_find_password_step2_verification);
		ivVerificaion = (ImageView) findViewById(R.id.iv_find_password_step2_verification);
		tvChange = (TextView) findViewById(R.id.tv_find_password_step2_change);
		tvChange.setOnClickListener(listener);
		btnSave = (Button) findViewById(R.id.btn_find_password_step2_save);
		btnSave.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String password;
			String passwordAgain;
			switch (view.getId()) {
			case R.id.tv_find_password_step2_change:
				initVerification(phone);
				break;
			case R.id.btn_find_password_step2_save:
				password = etPassword.getText().toString();
				passwordAgain = etPasswordAgain.getText().toString();
				judgePassword(password, passwordAgain);
				break;
			}
		}

	};

	/**
	 * 判断用户输入密码的规则
	 * 
	 * @param password
	 * @param passwordAgain
	 */
	protected void judgePassword(String password, String passwordAgain) {
		// The empty message appears only when both fields are empty. If just one is empty, the two
		// differ, so "abc" and "" get the mismatch message instead.
		if (Constant.isEmpty(password) && Constant.isEmpty(passwordAgain)) {
			Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (password.equals(passwordAgain)) {
				String verification = etVerification.getText().toString();
				// When the passwords match but no code was typed, nothing is sent and no message
				// is shown.
				if (!Constant.isEmpty(verification)) {
					saveNewPassword(password);
				}
			} else {
				Toast.makeText(context, "两次密码不相同", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void saveNewPassword(String password) {
		HttpUtils httpUtils = new HttpUtils(5000);
		String url = "https://api.example/yswApp/customer/findPwd.json";
		RequestParams params = new RequestParams();
		// 用户输入的密码和验证码需转义后再拼入请求体
		String parameters = "{'password':" + JSONObject.quote(password) + ",'userName':'"
				+ phone + "','verifyCode':"
				+ JSONObject.quote(etVerification.getText().toString()) + "}";
		HttpEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(parameters);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(stringEntity);
		// The reply's message.code decides the outcome. "1" shows the server text and closes this
		// screen. "9" shows the text and keeps the screen open for another try. Other codes do
		// nothing.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v("WZ",error.toString());				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jobj = new JSONObject(responseInfo.result);
					String code = jobj.getJSONObject("message").getString(
							"code");
					if (code.equals("1")) {
						Toast.makeText(
								context,
								jobj.getJSONObject("message").getString("text"),
								Toast.LENGTH_SHORT).show();
						finish();
					} else if (code.equals("9")) {
						Toast.makeText(
								context,
								jobj.getJSONObject("message").getString("text"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
