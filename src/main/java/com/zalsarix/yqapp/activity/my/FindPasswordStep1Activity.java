/*
 * Runs the first step of password recovery: it checks a phone number, has the server send that
 * number a verification code, and checks the code before moving to step two. All button clicks go
 * through one listener. Each request posts a hand-built JSON-style body with xUtils HttpUtils and
 * a 5000 ms timeout, and its callback reads message.code from the reply. The number typed at the
 * last "get code" click is kept in the phone field. That field is reused by the SMS request, by
 * the code check and as the extra passed to FindPasswordStep2Activity. A static handler counts the
 * get-code button down once per second after a code is requested.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

public class FindPasswordStep1Activity extends Activity {
	private Intent intent;
	private Button btnContinue;
	private static Button btnGetVerification;
	private TextView number;
	private TextView verification;
	private String phone;
	/**
	 * Message id used only for the countdown ticks.
	 */
	private static final int TIMERDOWN = 17;
	/**
	 * Start value of the countdown; it is written into the button text, which the handler then
	 * parses on each tick.
	 */
	private static String timer = "60";
	Context context;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_find_password_step1_get_verification:
				phone = number.getText().toString();
				// Only a number matching Constant.PhoneReg is sent; otherwise a toast reports bad
				// input and no request is made.
				if (phone.matches(Constant.PhoneReg)) {
					HttpUtils httpUtils = new HttpUtils(5000);
					String url = "http://api.example/yswApp/customer/verifyPhone.json";
					RequestParams params = new RequestParams();
					String parameters = "{'userName':'" + phone + "'}";
					HttpEntity stringEntity = null;
					try {
						stringEntity = new StringEntity(parameters);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params.setBodyEntity(stringEntity);
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params, verifyPhoneCallBack);

				} else {
					Toast.makeText(context, "手机号码输入有误", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_find_password_continue:
				// The code check uses the phone field saved by the last get-code click, not the
				// current text of the number field.
				String verfication = verification.getText().toString();
				HttpUtils httpUtils = new HttpUtils(5000);
				String url = "http://api.example/yswApp/customer/verify.json";
				RequestParams params = new RequestParams();
				// 用户输入的验证码需转义后再拼入请求体
				String parameters = "{'verificationNum':" + JSONObject.quote(verfication)
						+ ",'phone':'" + phone + "'}";
				HttpEntity stringEntity = null;
				try {
					stringEntity = new StringEntity(parameters);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				params.setBodyEntity(stringEntity);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, verificationCallBack);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_step1);
		context = FindPasswordStep1Activity.this;
		intent = getIntent();
		initView();
		initData(intent);

	}

	private void initData(Intent intent) {
		// The phone extra is checked first; the email hints are used only when phone is not
		// "true".
		if (intent.getStringExtra("phone").equals("true")) {
			number.setHint(R.string.find_password_phone_number);
			verification.setHint(R.string.find_password_phone_verification);

		} else if (intent.getStringExtra("email").equals("true")) {
			number.setHint(R.string.find_password_email_number);
			verification.setHint(R.string.find_password_email_verification);

		}
	}

	private void initView() {
		new Utils().createActionBar(this, "找回密码");
		btnContinue = (Button) findViewById(R.id.btn_find_password_continue);
		btnContinue.setOnClickListener(listener);

		btnGetVerification = (Button) findViewById(R.id.btn_find_password_step1_get_verification);
		btnGetVerification.setOnClickListener(listener);
		// Clears ticks still queued on the shared static handler, since btnGetVerification has
		// just been rebound to this instance's button.
		handler.removeMessages(TIMERDOWN);

		number = (TextView) findViewById(R.id.et_find_password_step1_number);
		verification = (TextView) findViewById(R.id.et_find_password_step1_verification);
	}

	RequestCallBack<String> verifyPhoneCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jobj = new JSONObject(responseInfo.result);
				JSONObject message = jobj.getJSONObject("message");
				String code = message.getString("code");

				// Code "9" from verifyPhone lets the flow continue: the SMS request is sent and
				// the countdown starts. Code "1" means the user is not registered. Any other code
				// is ignored.
				if (code.equals("9")) {
					HttpUtils httpUtils = new HttpUtils(5000);
					String url = "http://api.example/yswApp/customer/verification.json";
					RequestParams params = new RequestParams();
					String parameters = "{'phone':'" + phone
							+ "','templateNum':'44578'}";
					HttpEntity stringEntity = null;
					try {
						stringEntity = new StringEntity(parameters);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					params.setBodyEntity(stringEntity);
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params, sendVerificationCallBack);
					// The button text is reset to the start value before the first tick because
					// the handler parses it as an integer. After a finished countdown the text
					// reads "重新获取", which would not parse.
					btnGetVerification.setText(timer);
					// Removing pending ticks first keeps repeated clicks in the first second,
					// before the button is disabled, from running two countdowns at once.
					handler.removeMessages(TIMERDOWN);
					handler.sendEmptyMessageDelayed(TIMERDOWN, 1000);

				} else if (code.equals("1")) {
					Toast.makeText(context, "该用户还未注册，请先注册!", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.v("WZ", error.toString());
		}

	};
	RequestCallBack<String> sendVerificationCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.v("WZ", responseInfo.result);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.v("WZ", error.toString());
		}

	};

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMERDOWN:
				// 验证码按钮倒计时
				int time = Integer.parseInt((String) btnGetVerification.getText());
				time--;
				if (time >= 0) {
					btnGetVerification.setText(String.valueOf(time--));
					// From the first tick on the button stays disabled, so no new code can be
					// requested until the countdown ends.
					btnGetVerification.setEnabled(false);
					handler.sendEmptyMessageDelayed(TIMERDOWN, 1000);
				} else {
					handler.removeMessages(TIMERDOWN);
					btnGetVerification.setEnabled(true);
					btnGetVerification.setText("重新获取");
				}
				break;
			}
		}
	};
	RequestCallBack<String> verificationCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jobj = new JSONObject(responseInfo.result);
				JSONObject message = jobj.getJSONObject("message");
				String code = message.getString("code");
				// Code "1" means the code was accepted: step two opens with the saved phone number
				// and this screen closes. On "9" the server's message text is shown and the user
				// stays here.
				if (code.equals("1")) {
					Intent intent = new Intent(FindPasswordStep1Activity.this,
							FindPasswordStep2Activity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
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

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.v("WZ", error.toString());
		}

	};
}
