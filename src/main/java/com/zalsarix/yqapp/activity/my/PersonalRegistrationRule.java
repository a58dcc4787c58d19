/*
 * Shows a text page whose action-bar title and body are chosen by the "title" extra of the
 * starting Intent.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.utils.Utils;

public class PersonalRegistrationRule extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_registration_rule);
		//获取传进来的Title
		String title=getIntent().getStringExtra("title");
		new Utils().createActionBar(this, title);
		TextView tvContent=(TextView) findViewById(R.id.tv_personal_registration_rule_content);
		//显示对应的内容
		if(title.equals("规则")){
			tvContent.setText(R.string.rule);
		}else if(title.equals("帮助")){
			tvContent.setText(R.string.help);
		}else if(title.equals("关于我们")){
			tvContent.setText(R.string.about);
		}else if(title.equals("供应商申请协议")){
			tvContent.setText(R.string.rule);
		}
	}
}
