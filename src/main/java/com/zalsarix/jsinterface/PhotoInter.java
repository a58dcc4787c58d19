/*
 * Starts the system gallery picker or the camera when the page asks, after storing the upload
 * address, token and image type in static fields of Constant. The camera path also records a
 * timestamp file name, which getFileName returns so the photo can be found once the camera
 * activity finishes.
 */
package com.zalsarix.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.zalsarix.framework.domain.Constant;

import java.io.File;

import org.xwalk.core.JavascriptInterface;

public class PhotoInter extends BaseInter {

	/**
	 * Empty until photoGraph runs; each camera call replaces it with the current time in
	 * milliseconds, without the .jpg suffix.
	 */
	private String fileName = "";
	private Activity activity;

	public PhotoInter(Context context, Handler handler,Activity activity) {
		super(context, handler);
		this.activity = activity;
	}

	@JavascriptInterface
	public void photoAlbum(String requestAddress,String token,String type) {
		Constant.ImageType.IMAGE_TYPE = type;
		Constant.UploadConfig.REQUEST_ADDRESS = requestAddress;
		Constant.UploadConfig.TOKEN = token;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(Constant.ImageType.IMAGE_UNSPECIFIED);
		// Request code 2 is a literal here, while the camera call uses a named request code.
		activity.startActivityForResult(intent, 2);
	}

	@JavascriptInterface
	public void photoGraph(String requestAddress,String token,String type) {
		Constant.ImageType.IMAGE_TYPE = type;
		Constant.UploadConfig.REQUEST_ADDRESS = requestAddress;
		Constant.UploadConfig.TOKEN = token;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileName = System.currentTimeMillis() + "";
		// 拍照结果保存到外部存储根目录下的 fileName.jpg
		Uri uri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "/" + fileName + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, Constant.RequestCode.PHOTOHRAPH);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
