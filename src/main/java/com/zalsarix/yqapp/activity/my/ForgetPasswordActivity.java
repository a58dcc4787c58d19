/*
 * Offers two ways to recover a password; either row opens FindPasswordStep1Activity and tells it
 * which way was picked.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.utils.Utils;

/**
 * 忘记密码：选择通过手机或者邮箱找回
 */
public class ForgetPasswordActivity extends Activity {
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(ForgetPasswordActivity.this,
					FindPasswordStep1Activity.class);
			// Any view other than the phone row counts as the email choice, so the two extras are
			// always opposite.
			boolean byPhone = view.getId() == R.id.rl_forget_by_phone_back;
			// The values are passed as the strings "true" and "false", not as booleans, so the
			// receiving screen must compare text.
			intent.putExtra("phone", String.valueOf(byPhone));
			intent.putExtra("email", String.valueOf(!byPhone));
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		new Utils().createActionBar(this, "找回密码");
		findViewById(R.id.rl_forget_by_phone_back).setOnClickListener(listener);
		findViewById(R.id.rl_forget_by_email_back).setOnClickListener(listener);
	}
}
