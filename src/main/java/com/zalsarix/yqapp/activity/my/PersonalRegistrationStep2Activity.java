/*
 * Second registration step: shows the phone passed from step 1, runs a 60-second resend countdown
 * on the verification button and checks the entered code with the server. The countdown keeps its
 * state in the button text. A static Handler parses the number before "秒" every second and writes
 * it back one lower until it drops below zero, then re-enables the button. Resending posts a new
 * SMS request and restarts the countdown; a verified code opens PersonalRegistrationStep3Activity
 * and finishes this screen.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalRegistrationStep2Activity extends Activity {
	/**
	 * Launch intent, kept so the listener and the callback can read the "phone" extra when they
	 * run.
	 */
	private Intent intent;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_registration_step2);
		intent = getIntent();
		context=this;
		initView(intent);
		//计时器开始60秒
		Timer();
	}

	/**
	 * Resets the text to time, disables the button and removes any pending tick before scheduling
	 * one, so repeated calls restart a single countdown rather than running two.
	 */
	private void Timer() {
		btnVerification.setText(time + "秒后重新获取");
		btnVerification.setEnabled(false);
		handler.removeMessages(TIMER);
		handler.sendEmptyMessageDelayed(TIMER, 1000);
	}

	private static final int TIMER = 17;
	/**
	 * Static so the static handler can reach it; initView reassigns it, so it holds the button of
	 * the latest instance.
	 */
	private static Button btnVerification;//验证码按钮
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER:
				// Trace: "60秒后重新获取" parses to 60 and is written back as 59. The text reaches 0
				// after 60 ticks; the next tick gets -1 and re-enables the button, about 61
				// seconds after Timer.
				String string = btnVerification.getText().toString();
				String substring = string.substring(0,
						string.indexOf("秒"));
				int time = Integer.parseInt(substring);
				time--;
				if (time >= 0) {
					btnVerification.setText(time + "秒后重新获取");
					btnVerification.setEnabled(false);
					handler.sendEmptyMessageDelayed(TIMER, 1000);
				} else {
					handler.removeMessages(TIMER);
					btnVerification.setEnabled(true);
					btnVerification.setText("重新获取");
				}
				break;
			default:
				break;
			}
		};
	};

	private EditText etStep2VerificationNum;//验证码
	private Button btnNext;//下一步
	/**
	 * Only the start value of each countdown; the running value lives in the button text, and this
	 * field stays "60".
	 */
	private String time="60";//剩余秒数
	private void initView(Intent intent) {
		new Utils().createActionBar(this, "注册");
		TextView tvRegistrationPhone=(TextView) findViewById(R.id.tv_personal_registration_step2_phone);
		tvRegistrationPhone.setText("您的电话"+intent.getStringExtra("phone")+"，请输入收到的短信验证码");
		etStep2VerificationNum=(EditText) findViewById(R.id.et_registration_step2_phone);
		btnNext=(Button) findViewById(R.id.btn_registration_step2_next);
		btnNext.setOnClickListener(listener);
		btnVerification=(Button) findViewById(R.id.btn_registration_step2_verification);
		btnVerification.setOnClickListener(listener);
	}
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//下一步
			case R.id.btn_registration_step2_next:
				String verificationNum = etStep2VerificationNum.getText().toString();
				verify(verificationNum,intent.getStringExtra("phone"));
				break;
			//重新获取验证码
			case R.id.btn_registration_step2_verification:
				RequestParams params = new RequestParams();
				try {
					params.setBodyEntity(new StringEntity("{'phone':'" + intent.getStringExtra("phone") + "','templateNum':'44562'}"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The reply to this resend is not read; the countdown restarts whether or not the
				// request succeeds.
				new HttpUtils(5000).send(HttpRequest.HttpMethod.POST, "http://app.example/yswApp/customer/verification.json", params, null);
				Timer();
				break;
			default:
				break;
			}
		}
	};
	protected void verify(String verificationNum,String phone) {
		//判断输入验证码是否为空
		if(!Constant.isEmpty(verificationNum)){
			HttpUtils httpUtils=new HttpUtils(5000);
			String url = "http://app.example/yswApp/customer/verify.json";
			RequestParams requestParams=new RequestParams();
			// 用户输入经转义后再拼入JSON
			String jsonString = "{\"verificationNum\":"+JSONObject.quote(verificationNum)+",\"phone\":"+JSONObject.quote(phone)+"}";
			HttpEntity entity=null;
			try {
				entity = new StringEntity(jsonString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			requestParams.setBodyEntity(entity);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, callBack);
		}else{
			Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
		}
		
	}
	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseInfo.result);
				String code = jsonObject.getJSONObject("message")
						.getString("code");
				//验证通过跳转下一步
				if (code.equals("1")) {
					Intent nextIntent = new Intent(context,
							PersonalRegistrationStep3Activity.class);
					nextIntent.putExtra("phone", intent.getStringExtra("phone"));
					startActivity(nextIntent);
					// Finishing removes this step from the back stack, so going back from step 3
					// skips the code entry.
					finish();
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
