/*
 * Collects the password and invite code for the last registration step, adds the phone number
 * passed in the launching Intent under "phone", and POSTs all three as a JSON body to the register
 * endpoint. A single click listener serves both the show/hide-password label and the register
 * button, and it dispatches on the clicked view's id. On success the reply is parsed, and its
 * message text is toasted only when the code is "1" or "9".
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册3
 */
public class PersonalRegistrationStep3Activity extends Activity {
	/**
	 * Switching the transformation method only changes how the text is displayed, so the click
	 * handler always reads the real typed password.
	 */
	private EditText etRegistrationStep3Password;// 注册3密码
	private EditText etRegistrationStep3Invite;// 注册3邀请
	private TextView tvRegistrationStep3ShowPassword;// 注册3显示/隐藏密码
	private Button btnRegistrationStep3Registration;// 注册3注册
	/**
	 * The launching Intent is kept so the click handler can read the "phone" extra when the user
	 * submits, not in onCreate.
	 */
	private Intent intent;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_registration_step3);
		// The Activity is stored so the anonymous HTTP callback can show toasts, because inside
		// that callback "this" is the callback object.
		context=this;
		// 获取传递过来的intent
		intent = getIntent();

		// 初始化界面
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 创建ActionBar
		new Utils().createActionBar(this, "注册");

		// 注册3密码
		etRegistrationStep3Password = (EditText) findViewById(R.id.et_registration_step3_password);
		// 注册3邀请
		etRegistrationStep3Invite = (EditText) findViewById(R.id.et_registration_step3_invite);

		// 注册3显示/隐藏密码
		tvRegistrationStep3ShowPassword = (TextView) findViewById(R.id.tv_registration_step3_show_password);
		// The label and the button share one listener, which tells them apart by view id.
		tvRegistrationStep3ShowPassword.setOnClickListener(listener);

		// 注册3注册
		btnRegistrationStep3Registration = (Button) findViewById(R.id.btn_registration_step3_registration);
		btnRegistrationStep3Registration.setOnClickListener(listener);
	}

	/**
	 * This is a field initializer, so it runs during construction, before onCreate; initView can
	 * therefore attach it without a null check.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_registration_step3_show_password:
				// The label's current text is the toggle state: "显示密码" means the password is
				// hidden, so a click reveals it and relabels; any other text hides it again. The
				// comparison is exact, so the texts set below must match this string.
				if (tvRegistrationStep3ShowPassword.getText().toString()
						.equals("显示密码")) {
					etRegistrationStep3Password
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					tvRegistrationStep3ShowPassword.setText("隐藏密码");
				} else {
					etRegistrationStep3Password
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					tvRegistrationStep3ShowPassword.setText("显示密码");

				}

				break;
			case R.id.btn_registration_step3_registration:
				// 接收传递过来的手机号
				String phone = intent.getStringExtra("phone");
				// 密码
				String password = etRegistrationStep3Password.getText()
						.toString();
				// 邀请码
				String invite = etRegistrationStep3Invite.getText().toString();
				// 提交服务器，注册中
				register(phone, password, invite);

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Builds the JSON body, wraps it in a StringEntity and sends it asynchronously, so this method
	 * returns before any reply arrives.
	 */
	protected void register(String phone, String password, String invite) {
		// 创建HttpUtils对象
		HttpUtils utils = new HttpUtils(5000);
		String url = "https://media-server.example/yswApp/customer/register.json";
		// 创建RequestParams对象
		RequestParams requestParams = new RequestParams();
		// 参数
		JSONObject body = new JSONObject();
		// If a put throws, the body is still sent with whatever keys were added before it.
		try {
			body.put("userName", phone);
			body.put("password", password);
			body.put("inviteCode", invite);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If StringEntity creation throws, entity stays null and the request goes out with a null
		// body entity.
		HttpEntity entity = null;
		try {
			entity = new StringEntity(body.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestParams.setBodyEntity(entity);

		// 发送
		utils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("WZ", error.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 返回的数据
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getJSONObject("message")
									.getString("code");
							// No toast is shown for any code other than "1" or "9". A reply
							// missing "message", "code" or "text" throws a JSONException, which is
							// caught and printed below.
							if (code.equals("1")) {
								// 获取返回的事件消息
								 Toast.makeText(context, jsonObject.getJSONObject("message")
									.getString("text"), Toast.LENGTH_SHORT).show();
							}else if(code.equals("9")) {
								 Toast.makeText(context, jsonObject.getJSONObject("message")
											.getString("text"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

}
