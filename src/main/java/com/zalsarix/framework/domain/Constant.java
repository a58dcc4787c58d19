/*
 * Shared constants. SHOW_DIALOG through STOP_SPLASH are Handler message codes that the JavaScript
 * bridge classes send, with a text, script or scale as the message object. Result strings and
 * nested groups of state and type codes follow. Several nested fields are static but not final:
 * UploadConfig, DownloadConfig and ImageType.IMAGE_TYPE. Any class can read and overwrite them, so
 * they act as process-wide mutable state.
 */
package com.zalsarix.framework.domain;

/**
 * 描述： 常量类
 * 
 * 
 */
public class Constant {
	// 显示对话框
	public static final int SHOW_DIALOG = 1;
	// 执行JS
	public static final int EXE_JS = 2;
	// 显示进度条
	public static final int SHOW_PD = 3;
	// 隐藏进度条
	public static final int HIDE_PD = 4;
	// 显示Toast
	public static final int SHOW_TOAST = 5;
	// 设置缩放比例
	public static final int SET_SCALE = 6;
	// 停止启动封面
	public static final int STOP_SPLASH = 7;

	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_FAILED = "failed";
	/**
	 * 启动延迟时间
	 */
	public static final int SPLASH_DISPLAY_TIME = 4000;

	/**
	 * Although this inner class is not static, it holds only compile-time constants, so
	 * Constant.OperateType.ADD can be read without any Constant instance.
	 */
	public class OperateType {
		public static final int ADD = 1;
		public static final int UPDATE = 2;
	}

	/**
	 * 上传请求参数
	 */
	public static class UploadConfig {
		// 上传请求地址
		public static String REQUEST_ADDRESS = "";
		// 上传请求凭证
		public static String TOKEN = "";
	}

	/**
	 * 下载配置
	 */
	public static class DownloadConfig {
		public static long TOTAL = 0;
		public static long CURRENT = 0;
	}

	/**
	 * 实体类型
	 */
	public class EntityType {
		// 节目
		public static final String ITEM = "1";
		// 有声小说章节
		public static final String SOUNDNOVALCHAPTER = "2";
		// 有声小说
		public static final String SOUNDNOVAL = "3";
	}

	/**
	 * 图片类型
	 */
	public static class ImageType {
		public static final String IMAGE_UNSPECIFIED = "image/*";
		public static String IMAGE_TYPE = "";
	}

	/**
	 * 请求码
	 */
	public class RequestCode {
		public static final int PHOTOHRAPH = 1;// 拍照
		public static final int PHOTOZOOM = 2; // 缩放
		public static final int PHOTORESOULT = 3;// 结果
		public static final int UPLOADPHOTO = 4;// 上传
	}

	/**
	 * The charge, download and share codes are strings, like the varchar state columns
	 * DBOpenHelper creates; UpdateState below uses boxed Integer values instead.
	 */
	public static class ChargeState {
		public static final String FREE = "0";
		public static final String CHARGE = "1";
	}

	public static class UpdateState {
		public static final Integer OFF_LINE = 0;
		public static final Integer SERIALIZE = 1;
		public static final Integer FINISH = 2;
	}

	/**
	 * 下载状态
	 * 
	 */
	public static class DownloadState {
		public static final String DOWNLOADING = "1";
		public static final String PAUSE = "2";
		public static final String COMPLETE = "3";
	}

	/**
	 * 第三方分享
	 * 
	 */
	public static class Share {
		public static final String ITEM = "1";
		public static final String SOUND = "2";
		public static final String COLUMN = "3";
		public static final String INVITE = "4";
	}

}
