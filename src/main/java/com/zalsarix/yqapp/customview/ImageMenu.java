/*
 * Builds a small vertical tile with an image loaded from a URL above a single-line caption, both
 * centred horizontally. The display options and loader configuration come from shared
 * application-wide fields.
 */
package com.zalsarix.yqapp.customview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.activity.MyApplication;

public class ImageMenu extends LinearLayout {
    private DisplayImageOptions options = MyApplication.options;
    private ImageLoaderConfiguration config = MyApplication.config;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    LinearLayout.LayoutParams params;// 存放LinearLayout布局属性
	public ImageMenu(Context context,String text,String url){
		super(context);	
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		// The loader is a process-wide singleton, and it has to be initialised before getImageview
		// calls displayImage.
		imageLoader.init(config);
		//参数为图片路径和文本
		this.addView(getImageview(context,url));
		this.addView(getTextView(context,text));
	}
	public ImageView getImageview(Context c,String url){
		ImageView imageview= new ImageView(c);
		imageLoader.displayImage(url, imageview,options);
		return imageview;
	}
	public TextView getTextView(Context c,String text) {
		TextView textview = new TextView(c);
		textview.setText(text);
		textview.setSingleLine(true);
		// The one-argument setTextSize uses scaled pixels, so the caption is 12sp.
		textview.setTextSize(12);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		return textview;
	}
	DisplayMetrics dm = new DisplayMetrics();
}
