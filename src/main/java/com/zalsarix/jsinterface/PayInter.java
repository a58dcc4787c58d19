/*
 * The page starts an Alipay payment through alipay, which builds an Alipay object from the
 * activity, context and handler. sendResult reports a finished amount back to the page by calling
 * getAlipayJS through the handler.
 */
package com.zalsarix.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalsarix.alipay.Alipay;
import com.zalsarix.framework.domain.Constant;

import org.xwalk.core.JavascriptInterface;

public class PayInter extends BaseInter {

	Context context;
	Activity activity;

	public PayInter(Context context, Handler handler, Activity activity) {
		super(context, handler);
		this.context = context;
		this.activity = activity;
	}

	@JavascriptInterface
	public void alipay(String amount) {
		
		Alipay alipay = new Alipay(activity, context, handler);
		alipay.pay(amount);
	}
	
	public void sendResult(String amount) {
		// amount must be an integer string, or parseInt throws NumberFormatException. For example
		// "5" gives cloudAmount "50".
		String cloudAmount = String.valueOf(Integer.parseInt(amount) * 10);
		StringBuffer sb = new StringBuffer("{");
		sb.append("'amount':");
		sb.append("'" + amount + "'");
		sb.append(",");

		sb.append("'cloudAmount':");
		sb.append("'" + cloudAmount + "'");
		
		sb.append("}");
		String alipayParam = "javascript:getAlipayJS(" + sb.toString() + ")";
		Message msg = handler.obtainMessage(Constant.EXE_JS, alipayParam);
		handler.sendMessage(msg);
	}

}
