/*
 * Collects a phone number as the first registration step and drives two chained POST requests
 * before moving on. A click on the next button stores the input in phone and, if it matches
 * Constant.PhoneReg, asks the server whether the number can be used. A reply code of "1" triggers
 * a request to send an SMS code, and a second "1" opens PersonalRegistrationStep2Activity with the
 * phone as an extra. A code of "9" in either reply shows the server's message text as a toast.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的第一步，填写手机号
 */
public class PersonalRegistrationStep1Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_registration_step1);
		context = this;
		initView();
	}

	Context context;

	private void initView() {
		etRegistrationStep1Phone = (EditText) findViewById(R.id.et_registration_step1_phone);
		tvRegistrationStep1Rule = (TextView) findViewById(R.id.tv_registration_step1_rule);
		tvRegistrationStep1Rule.setOnClickListener(listener);

		btnRegistrationStep1 = (Button) findViewById(R.id.btn_registration_step1);
		btnRegistrationStep1.setOnClickListener(listener);
	}

	private EditText etRegistrationStep1Phone;// 手机号码
	private TextView tvRegistrationStep1Rule;// 规则
	private Button btnRegistrationStep1;// 下一步

	/**
	 * Set on each click of the next button and read later by both callbacks, so the requests and
	 * the next screen use the most recent input.
	 */
	private String phone = null;
	// 点击监听事件
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 跳转规则
			case R.id.tv_registration_step1_rule:
				Intent intent = new Intent(context,
						PersonalRegistrationRule.class);
				intent.putExtra("title", "规则");
				startActivity(intent);
				break;
			// 下一步
			case R.id.btn_registration_step1:
				phone = etRegistrationStep1Phone.getText().toString();
				verifyPhoneNum();
				break;
			}

		}
	};

	// 先请求网络检查手机号码是否存在
	protected void verifyPhoneNum() {
		// 验证输入手机号是否正确
		if (phone.matches(Constant.PhoneReg)) {
			// 5000 ms connection timeout for this client.
			HttpUtils httpUtils = new HttpUtils(5000);
			String url = "http://app.example/yswApp/customer/verifyPhone.json";
			RequestParams requestParams = new RequestParams();
			// The number is sent under the userName key.
			String jsonString = "{'userName':'" + phone + "'}";
			HttpEntity entity = null;
			try {
				entity = new StringEntity(jsonString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			requestParams.setBodyEntity(entity);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, verifyPhoneCallBack);
		} else {
			Toast.makeText(context, "手机号输入有误！", Toast.LENGTH_SHORT).show();
		}

	}

	// 回调方法
	RequestCallBack<String> verifyPhoneCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject jsonObject;
			try {
				// Replies are read as message.code and message.text; a missing key raises
				// JSONException, which is only logged, so the screen stays as it was.
				jsonObject = new JSONObject(responseInfo.result);
				String code = jsonObject.getJSONObject("message").getString(
						"code");
				// Code "1" means the number passed the check, so the verification-code request is
				// sent next; codes other than "1" and "9" do nothing.
				if (code.equals("1")) {
					// 调取发送验证码接口
					HttpUtils httpUtils = new HttpUtils(5000);
					String url = "http://app.example/yswApp/customer/verification.json";
					RequestParams requestParams = new RequestParams();
					// templateNum is a fixed value; step 2 sends the same one when the user asks
					// for a new code.
					String jsonString = "{'phone':'" + phone
							+ "','templateNum':'44562'}";
					HttpEntity entity = null;
					try {
						entity = new StringEntity(jsonString);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					requestParams.setBodyEntity(entity);
					httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
							sendVerificationCallBack);
				} else if (code.equals("9")) {
					Toast.makeText(
							context,
							jsonObject.getJSONObject("message").getString(
									"text"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(HttpException arg0, String arg1) {

		}
	};
	RequestCallBack<String> sendVerificationCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseInfo.result);
				String code = jsonObject.getJSONObject("message").getString(
						"code");
				// The second "1" confirms the code was sent; this screen stays on the back stack
				// because finish is not called.
				if (code.equals("1")) {
					// 跳转下一界面
					Intent intent = new Intent(context,
							PersonalRegistrationStep2Activity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				} else if (code.equals("9")) {
					Toast.makeText(
							context,
							jsonObject.getJSONObject("message").getString(
									"text"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
