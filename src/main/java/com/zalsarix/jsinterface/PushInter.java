/*
 * Lets page script switch push delivery on or off through the push SDK's shared PushManager
 * instance, passing the context held by the base class.
 */
package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Handler;

import com.igexin.sdk.PushManager;

import org.xwalk.core.JavascriptInterface;

public class PushInter extends BaseInter {

	public PushInter(Context context, Handler handler) {
		super(context, handler);
	}
	
	@JavascriptInterface
	public void turnOnPush() {
		PushManager.getInstance().turnOnPush(context);
	}
	
	@JavascriptInterface
	public void turnOffPush() {
		PushManager.getInstance().turnOffPush(context);
	}
	
}
