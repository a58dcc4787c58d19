package com.zalsarix.yqapp.customview;

/**
 * 以圆形显示图片的ImageLoader显示器（Universal Image Loader自带的圆形显示器）
 */
public class CircleBitmapDisplayer extends
		com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
