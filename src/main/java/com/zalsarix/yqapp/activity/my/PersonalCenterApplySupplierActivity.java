/*
 * Runs the form for applying as a personal or company supplier, picking labels, endpoints and
 * payload fields from the "type" extra. The "data" extra decides whether an earlier submission is
 * first fetched and shown, and whether the final submit goes to a create or an update endpoint. An
 * image is taken by camera or gallery, cropped, saved, uploaded, and the returned server path is
 * kept in afterImgUrl for the submit. Submitting first checks the SMS code with the server; only a
 * success code there leads to apply(). A static Handler drives the resend countdown shown on the
 * verify button.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.ApplySupplierCompanyInfo;
import com.zalsarix.yqapp.bean.ApplySupplierPersonalInfo;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterApplySupplierActivity extends Activity {

	Context context;
	private EditText etName;
	private EditText etIDCard;
	private EditText etPhone;
	private EditText etVerify;
	private EditText etOrgCode;
	private ImageView ivImg;
	private static Button btnVerify;
	private Button btnFinish;
	private TextView tvRule;
	private TextView tvName;
	private TextView tvIDCard;
	private TextView tvImg;
	private PopupWindow popupWindowImg;
	/**
	 * Either "personal" or "company", read from the intent; every branch in this class compares
	 * against these two values, and any other value leaves the form unconfigured.
	 */
	private String type;
	private LinearLayout llOrgCode;
	private Intent intent;
	/**
	 * Set by photoGraph() so that onActivityResult can rebuild the same external-storage path for
	 * request code 1.
	 */
	private String fileName = null;
	private String token;
	/**
	 * Server-relative path of the uploaded or previously stored image; apply() refuses to submit
	 * while it is empty, and display code prefixes the host to it.
	 */
	private String afterImgUrl = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoaderConfiguration configuration = MyApplication.config;
	DisplayImageOptions options = MyApplication.options;
	/**
	 * Captured only when the send-code button is pressed; the verify and apply requests reuse this
	 * value rather than re-reading etPhone.
	 */
	private String phone;
	/**
	 * Starting value of the countdown; the handler parses the button text back as an int, so this
	 * must stay a plain integer string.
	 */
	private static String timer = "60";
	private static final int TIMERDOWN = 17;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center_apply_supplier);
		context=this;
		// Views must be bound before initData runs, since initData writes labels and hints into
		// them.
		intent = getIntent();
		initView();
		initData(intent);
	}
	/**
	 * Reads the login token from the "mPref" preferences and switches labels between the two
	 * applicant kinds; for company the same name and ID fields are reused for legal person and
	 * company name.
	 */
	private void initData(Intent intent) {
		imageLoader.init(configuration);
		type = intent.getStringExtra("type");
		SharedPreferences sp = getSharedPreferences("mPref", Context.MODE_PRIVATE);
		token = sp.getString("token", null);
		if(type.equals("personal")){
			new Utils().createActionBar(this, "个人供应商申请");
			tvName.setText("姓名：");
			etName.setHint("请输入您的名字");
			tvIDCard.setText("身份证号：");
			etIDCard.setHint("请输入您的二代身份证号码");
			tvImg.setText("手持身份证照");
			// A "data" extra of "0" means nothing was submitted before, so no prefill request is
			// made; any other value fetches the stored application.
			if(!intent.getStringExtra("data").equals("0")){
				GetDataFromServer(token,type);
			}
		}else if(type.equals("company")){
			new Utils().createActionBar(this, "企业供应商申请");
			llOrgCode.setVisibility(View.VISIBLE);
			tvName.setText("企业法人：");
			etName.setHint("请输入企业法人的名字");
			tvIDCard.setText("企业名称：");
			etIDCard.setHint("请输入企业全称");
			tvImg.setText("营业执照:");
			//不是0时,从服务器获取已提交的数据进行填充
			if(!intent.getStringExtra("data").equals("0")){
				GetDataFromServer(token,type);
			}
		}
	}
	//用户信息从服务器获取
	private void GetDataFromServer(String token, String type) {
		// Picks the query endpoint by type and authenticates with the token header only; the
		// response is handled asynchronously by dataCallBack.
		HttpUtils utils = new HttpUtils();
		String url = "";
		if(type.equals("personal")){
			url = "https://supplier-portal.example/yswApp/provider/queryPerson.json";
		}else if(type.equals("company")){
			url = "https://supplier-portal.example/yswApp/provider/queryEnterprise.json";
		}
		RequestParams params = new RequestParams();
		params.addHeader("token", token);
		utils.send(HttpMethod.POST, url, params, dataCallBack);
	}
	/**
	 * Passes the raw JSON to fillData using the current type field; failures leave the form empty.
	 */
	RequestCallBack<String> dataCallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			//填充用户数据
			fillData(responseInfo.result,type);
		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}
	};
	private void initView() {
		etName = (EditText) findViewById(R.id.et_personal_center_apply_supplier_name);
		etIDCard = (EditText) findViewById(R.id.et_personal_center_apply_supplier_IDCard);
		etPhone = (EditText) findViewById(R.id.et_personal_center_apply_supplier_phone);
		etVerify = (EditText) findViewById(R.id.et_personal_center_apply_supplier_verify);
		etOrgCode = (EditText) findViewById(R.id.et_personal_center_apply_supplier_org_code);
		llOrgCode = (LinearLayout) findViewById(R.id.rl_personal_center_apply_supplier_org_code);
		ivImg = (ImageView) findViewById(R.id.iv_personal_center_apply_supplier_img);
		ivImg.setOnClickListener(listener);
		// Because handler is static, ticks queued by an earlier instance of this screen can still
		// be pending; clearing them keeps an old countdown from driving the new button.
		handler.removeMessages(TIMERDOWN);
		btnVerify = (Button) findViewById(R.id.btn_personal_center_apply_supplier_verify);
		btnVerify.setOnClickListener(listener);
		btnFinish = (Button) findViewById(R.id.btn_personal_center_apply_supplier_finish);
		btnFinish.setOnClickListener(listener);
		tvRule = (TextView) findViewById(R.id.tv_personal_center_apply_supplier_rule);
		tvRule.setOnClickListener(listener);
		tvName = (TextView) findViewById(R.id.tv_personal_center_apply_supplier_name);
		tvIDCard = (TextView) findViewById(R.id.tv_personal_center_apply_supplier_IDCard);
		tvImg = (TextView) findViewById(R.id.tv_personal_center_apply_supplier_img);
	}
	/**
	 * One listener serves both the main views and the two popup rows, dispatching on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_personal_center_apply_supplier_img:
				//弹出window
				pupopWindowImg();
				break;
			case R.id.btn_personal_center_apply_supplier_verify:
				//发送验证码
				phone = etPhone.getText().toString();
				sendVerification(phone);
				break;
			case R.id.tv_personal_center_apply_supplier_rule:
				intent = new Intent(context, PersonalRegistrationRule.class);
				intent.putExtra("title","供应商申请协议");
				startActivity(intent);
				break;
			case R.id.btn_personal_center_apply_supplier_finish:
				//申请完成
				String verfication = etVerify.getText().toString();
				// An empty code never reaches the server; a non-empty one starts the verify, and
				// only a success reply there triggers apply().
				if(!Constant.isEmpty(verfication)){
					judgeVerification(verfication);
				}else{
					Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
				//photoGraph拍照
			case R.id.ll_personal_center_info_popup_camera:
				photoGraph();
				popupWindowImg.dismiss();
				popupAlpha(1.0f);
				break;
				//photoAlbum从相册选择
			case R.id.ll_personal_center_info_popup_local:
				photoAlbum();
				popupWindowImg.dismiss();
				popupAlpha(1.0f);
				break;
			}
		}
	};
	//判断验证码是否正确
	protected void judgeVerification(String verfication) {
		// Sends the typed code with the phone captured at send time as a JSON body; the result
		// arrives in verificationCallBack.
		HttpUtils mHttpUtils = new HttpUtils(5000);
		String url = "https://supplier-portal.example/yswApp/customer/verify.json";
		RequestParams mRequestParams = new RequestParams();
		String bodyParams = jsonBody("verificationNum", verfication, "phone", phone);
		HttpEntity bodyEntity = null;
		try {
			bodyEntity = new StringEntity(bodyParams);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mRequestParams.setBodyEntity(bodyEntity);
		mHttpUtils.send(HttpMethod.POST, url, mRequestParams, verificationCallBack);
	}
	/**
	 * Reads message.code from the reply: "1" re-reads the token and form fields and submits, "9"
	 * shows the server's message text, and any other code is ignored.
	 */
	RequestCallBack<String> verificationCallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				String code = jsonObject.getJSONObject("message").getString("code");

				if(code.equals("1")){
					//如果验证码正确，进行数据提交
					SharedPreferences sp = getSharedPreferences("mPref", Context.MODE_PRIVATE);
					String token = sp.getString("token", null);
					String idcardNum = etIDCard.getText().toString();
					String name = etName.getText().toString();
					apply(token,idcardNum,name);
				}else if(code.equals("9")){
					Toast.makeText(context, jsonObject.getJSONObject("message").getString("text"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
		}
	};
	//发送验证码
	protected void sendVerification(String phone) {
		// The number must match Constant.PhoneReg; otherwise only a toast is shown and no request
		// or countdown starts.
		if (phone.matches(Constant.PhoneReg)) {
			//服务器获取验证码
			HttpUtils mHttpUtils = new HttpUtils(5000);
			String url = "http://supplier-portal.example/yswApp/customer/verification.json";
			RequestParams mRequestParams = new RequestParams();
			String bodyParams = jsonBody("phone", phone, "templateNum", "46611");

			HttpEntity bodyEntity = null;
			try {
				bodyEntity = new StringEntity(bodyParams);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			mRequestParams.setBodyEntity(bodyEntity);
			// The send request has no callback, so the countdown starts whether or not the SMS
			// request succeeds.
			mHttpUtils.send(HttpMethod.POST, url, mRequestParams, null);
			//开始倒计时
			btnVerify.setText(timer);
			// First tick is one second later; the handler then decrements the number shown on the
			// button.
			handler.sendEmptyMessageDelayed(TIMERDOWN, 1000);
		} else {
			Toast.makeText(context, "手机号码输入有误", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Dims the whole activity window; 0.7 is applied while the image popup is open and 1.0
	 * restores it after a choice.
	 */
	private void popupAlpha(float alpha) {
		WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
		params.alpha=alpha;
		((Activity)context).getWindow().setAttributes(params);
	}
	protected void pupopWindowImg() {
		View view = View.inflate(context, R.layout.personal_center_info_popupwindow_change_head_img, null);
		//点击photoGraph拍照
		LinearLayout llCamera = (LinearLayout) view
				.findViewById(R.id.ll_personal_center_info_popup_camera);
		llCamera.setOnClickListener(listener);
		//点击photoAlbum从相册选择
		LinearLayout llLocal = (LinearLayout) view
				.findViewById(R.id.ll_personal_center_info_popup_local);
		llLocal.setOnClickListener(listener);
		// The popup is focusable, created full width and wrapped to content height, and shown
		// anchored at the bottom of the screen.
		popupWindowImg = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindowImg.setAnimationStyle(R.style.personal_center_popup_change_head_img_style);
		popupAlpha(0.7f);
		popupWindowImg.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	//打开系统相机拍照
	protected void photoGraph() {
		Intent intent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The current time in milliseconds gives a per-shot file name, e.g. 1700000000000 becomes
		// 1700000000000.jpg in the external storage root.
		fileName = System.currentTimeMillis()+"";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "/"+fileName+".jpg")));//存的路径
		startActivityForResult(intent, 1);//开启activity返回照片
	}
	//从相册选取图片
	protected void photoAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");//想要选取的类型
		startActivityForResult(intent, 2);//返回选取的图片
	}
	/**
	 * Chains three request codes: 1 (camera) and 2 (gallery) both lead into the crop request 3,
	 * whose result is saved and uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//case1拍照选择裁切图片
		if(1 == requestCode){
			// Rebuilt from fileName, so this only points to the new photo if photoGraph set
			// fileName in this same instance.
			File picture = new File(Environment.getExternalStorageDirectory()+"/"+fileName+".jpg");
			zoomPic(Uri.fromFile(picture));
			//case2从图库选取图片裁切
		}else if(2 == requestCode){
			if(data != null){
				zoomPic(data.getData());
			}
			//case3剪切图片返回
		}else if(3 == requestCode){
			if(data != null){
				Bundle extras = data.getExtras();
				if(extras != null){
					// The crop was asked to return its bitmap in the "data" extra, so no file URI
					// is read here.
					Bitmap photo = extras.getParcelable("data");
					String bitName = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".jpg";
					saveMyBitmap(bitName,photo);
					//上传图片给服务器
					String uri = "https://supplier-portal.example/yswApp/utils/uploadFile.json";
					// The freshly saved JPEG path goes to the upload along with the token loaded
					// in initData.
					photoUpload(uri,token,bitName);
				}
			}
		}
	}
	//3.剪切图片
	private void zoomPic(Uri uri) {
		// Requests a square crop scaled to 200 by 200 pixels, returned inline as a bitmap under
		// result code 3.
		Intent intent  = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri,"image/*");
		//剪切功能
		intent.putExtra("crop", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("aspectX", 1);//裁切框的比例
		intent.putExtra("aspectY", 1);//裁切框的比例
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		startActivityForResult(intent, 3);
	}
	//4保存修剪好的Bitmap到本地
	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File(bitName);
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			// Quality 100 is the highest JPEG setting; an IOException is only printed, leaving a
			// possibly empty file for the upload.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the file as a multipart "file" part with the token header; the timeout value is far
	 * larger than the 5000 used for the verification calls.
	 */
	public void photoUpload(String host,String token, String bitName) {
		HttpUtils utils = new HttpUtils(500000);

		RequestParams params = new RequestParams();
		params.addHeader("token", token);
		File file = new File(bitName);
		params.addBodyParameter("file", file, "binary");
		utils.send(HttpMethod.POST, host, params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Unlike the other replies, the upload reply carries code, text and data at
					// the top level rather than under "message".
					if(jsonObject.getString("code").equals("1")){
						Toast.makeText(context, jsonObject.getString("text"), Toast.LENGTH_SHORT).show();
						// The returned relative path becomes the value later submitted as the
						// image field, and is shown by prefixing the host.
						afterImgUrl = jsonObject.getString("data");
						imageLoader.displayImage("https://supplier-portal.example"+afterImgUrl, ivImg, options);
					}else{
						Toast.makeText(context, jsonObject.getString("text"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Validates the form for the current type, then posts a UTF-8 JSON body with the token header;
	 * the create endpoint is used when "data" is "0", the update endpoint otherwise.
	 */
	protected void apply(String token, String idcardNum, String name) {
		HttpUtils utils = new HttpUtils();
		String type = intent.getStringExtra("type");
		RequestParams params ;
		HttpEntity bodyEntity = null;
		String url;
		String bodyParams;
		if(type.equals("personal")){
			// Personal checks run in order: name and uploaded image first, then the ID number
			// through Utils.isIdcardNumber.
			if(Constant.isEmpty(name)||Constant.isEmpty(afterImgUrl)){
				Toast.makeText(context, "姓名或照片不能为空", Toast.LENGTH_SHORT).show();
			}else{
				//身份证验证
				if(Utils.isIdcardNumber(idcardNum)){
					if(intent.getStringExtra("data").equals("0")){
						url = "https://supplier-portal.example/yswApp/provider/person.json";
					}else{
						url = "https://supplier-portal.example/yswApp/provider/updatePerson.json";
					}
					params = new RequestParams();
					params.addHeader("token", token);
					bodyParams = jsonBody("phone", phone, "idcardNum", idcardNum, "idcardImg", afterImgUrl, "realName", name);
					try {
						bodyEntity = new StringEntity(bodyParams, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					params.setBodyEntity(bodyEntity);
					utils.send(HttpMethod.POST, url, params, personalApplyCallBack);
				}else{
					Toast.makeText(context, "身份证号不正确", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(type.equals("company")){
			// Company checks run in order: organization code first, then legal person, company
			// name and image.
			String orgCode = etOrgCode.getText().toString();
			if(!Constant.isEmpty(orgCode)){
				if(Constant.isEmpty(name)||Constant.isEmpty(afterImgUrl)||Constant.isEmpty(idcardNum)){
					Toast.makeText(context, "公司法人或公司名称或照片不能为空", Toast.LENGTH_SHORT).show();
				}else{
					params = new RequestParams();
					params.addHeader("token", token);
					if(intent.getStringExtra("data").equals("0")){
						url = "https://supplier-portal.example/yswApp/provider/enterprise.json";
						// For companies the ID field holds the company name and is sent as
						// realName, while the name field is sent as legalPerson.
						bodyParams = jsonBody("phone", phone, "realName", idcardNum, "businessLicenseImg", afterImgUrl, "legalPerson", name, "organizationCode", orgCode);
					}else{
						url = "https://supplier-portal.example/yswApp/provider/updateEnterprise.json";
						String verfication = etVerify.getText().toString();
						// Only the company update adds the typed verification code to the body;
						// the personal update sends the same fields as a create.
						bodyParams = jsonBody("phone", phone, "realName", idcardNum, "businessLicenseImg", afterImgUrl, "legalPerson", name, "organizationCode", orgCode, "verificationCode", verfication);
					}
					try {
						bodyEntity = new StringEntity(bodyParams, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					params.setBodyEntity(bodyEntity);
					utils.send(HttpMethod.POST, url, params, companyApplyCallBack);
				}
			}else{
				Toast.makeText(context, "组织机构代码不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * On message.code "1" shows the server text and closes the screen; on "9" shows the text and
	 * stays; the raw reply is always logged afterwards.
	 */
	RequestCallBack<String> personalApplyCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				String code = jsonObject.getJSONObject("message").getString("code");
				if(code.equals("1")){
					Toast.makeText(context, jsonObject.getJSONObject("message").getString("text"), Toast.LENGTH_SHORT).show();
					finish();
				}else if(code.equals("9")){
					Toast.makeText(context, jsonObject.getJSONObject("message").getString("text"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v("WZ",responseInfo.result);
		}
	};
	/**
	 * Handles the company reply exactly as the personal one: "1" closes, "9" only informs.
	 */
	RequestCallBack<String> companyApplyCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				String code = jsonObject.getJSONObject("message").getString("code");
				if(code.equals("1")){
					Toast.makeText(context, jsonObject.getJSONObject("message").getString("text"), Toast.LENGTH_SHORT).show();
					finish();
				}else if(code.equals("9")){
					Toast.makeText(context, jsonObject.getJSONObject("message").getString("text"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v("WZ",responseInfo.result);
		}
	};
	/**
	 * Maps the stored application into the form; afterImgUrl is set from the stored path so a
	 * resubmit passes the image check without a new upload.
	 */
	protected void fillData(String result, String type) {
		//当供应商申请是个人时
		if(type.equals("personal")){
			Gson gson = new Gson();
			ApplySupplierPersonalInfo fromJson = gson.fromJson(result, ApplySupplierPersonalInfo.class);
			String idCardImg = "https://supplier-portal.example"+fromJson.idcardImg;
			afterImgUrl = fromJson.idcardImg;
			String idCardNum = fromJson.idcardNum;
			String name = fromJson.realName;
			String phone = fromJson.telephone;
			String identifyState = fromJson.status;
			etName.setText(name);
			etPhone.setText(phone);
			etIDCard.setText(idCardNum);
			imageLoader.displayImage(idCardImg, ivImg, options);
			// Status "2" relabels the button as a modification; status "1" locks the form; other
			// statuses leave it editable.
			if(identifyState.equals("2")){
				btnFinish.setText("修改申请");
			}else if(identifyState.equals("1")){
				setClickable(null);
			}
			//当供应商申请是企业时
		}else if(type.equals("company")){
			Gson gson = new Gson();
			ApplySupplierCompanyInfo fromJson = gson.fromJson(result, ApplySupplierCompanyInfo.class);
			String businessLicenseImg = "https://supplier-portal.example"+fromJson.businessLicenseImg;
			afterImgUrl = fromJson.businessLicenseImg;
			String legalPerson = fromJson.legalPerson;
			String organizationCode = fromJson.organizationCode;
			String companyName = fromJson.realName;
			String phone = fromJson.telephone;
			String identifyState = fromJson.status;
			etName.setText(legalPerson);
			etPhone.setText(phone);
			etOrgCode.setText(organizationCode);
			etIDCard.setText(companyName);
			imageLoader.displayImage(businessLicenseImg, ivImg, options);
			if(identifyState.equals("2")){
				btnFinish.setText("修改申请");
			}else if(identifyState.equals("1")){
				// The company lock also disables the organization code field, which the personal
				// lock skips by passing null.
				setClickable(etOrgCode);
			}
		}
	}
	/**
	 * Builds a flat JSON object from alternating key and value arguments; a trailing key without a
	 * value is dropped, e.g. ("phone","p","x") gives {"phone":"p"}.
	 */
	private static String jsonBody(String... keyValues) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				// String.valueOf turns a null value into the text "null", so unset fields are sent
				// as that string rather than omitted.
				body.put(keyValues[i], String.valueOf(keyValues[i + 1]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}
	//审核通过后,设置所有操作不可用
	private void setClickable(EditText et) {
		// Disables both buttons and most inputs; the optional field gets the same treatment when
		// it is not null.
		btnFinish.setText("审核通过");
		btnFinish.setClickable(false);
		btnVerify.setClickable(false);
		btnFinish.setBackgroundResource(R.drawable.btn_personal_center_apply_supplier_passed);
		btnVerify.setBackgroundResource(R.drawable.btn_personal_center_apply_supplier_passed);
		etName.setFocusable(false);
		etName.setInputType(InputType.TYPE_NULL);
		etIDCard.setFocusable(false);
		etPhone.setFocusable(false);
		etVerify.setFocusable(false);
		etVerify.setInputType(InputType.TYPE_NULL);
		ivImg.setClickable(false);
		if(et != null){
			et.setFocusable(false);
			et.setInputType(InputType.TYPE_NULL);
		}
	}
	/**
	 * Each TIMERDOWN message lowers the number on the verify button by one and schedules the next
	 * tick one second later.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMERDOWN:
				// The countdown state lives only in the button text; with timer "60" the ticks
				// show 59, 58, … down to 0.
				int time = Integer.parseInt(btnVerify.getText().toString());
				time-=1;
				// When the shown value was 0 it drops to -1, so the countdown ends and the button
				// is enabled with a resend label.
				if(time<0){
					handler.removeMessages(TIMERDOWN);
					btnVerify.setEnabled(true);
					btnVerify.setText("重新获取");
				}else{
					// Any value from 0 upward is shown and the button stays disabled until the
					// next tick.
					btnVerify.setText(time--+"");
					btnVerify.setEnabled(false);
					handler.sendEmptyMessageDelayed(TIMERDOWN, 1000);
				}
				break;

			default:
				break;
			}
		}
	};
}
