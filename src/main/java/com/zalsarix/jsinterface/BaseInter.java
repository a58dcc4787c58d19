package com.zalsarix.jsinterface;

import android.content.Context;
import android.os.Handler;

/**
 * 描述： JS交互基类，所有JS交互的类要继承该类
 * 
 */
abstract class BaseInter {

	/**
	 * 上下文
	 */
	protected Context context;

	/**
	 * 异步管理类
	 */
	protected Handler handler;

	public BaseInter() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            异步管理类
	 */
	protected BaseInter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
}
