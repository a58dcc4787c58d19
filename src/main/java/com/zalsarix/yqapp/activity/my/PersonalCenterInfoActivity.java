/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, birth date,
 * introduction, user name and address. onCreate fills the views from the launching intent's
 * extras, and those extras stay in `bundle` as the baseline that edits are compared against. A
 * single shared click listener routes every tap to a popup, a dialog, the avatar flow or the save
 * request. Changing the avatar runs as a chain of activity results: capture or pick, then crop,
 * then save to external storage, then upload. A successful upload stores the server path in
 * `afterImgUrl`, and the OK button later sends it with the other fields to the profile-update
 * endpoint.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.octopus.wheelview.widget.ArrayListWheelAdapter;
import cn.org.octopus.wheelview.widget.ArrayWheelAdapter;
import cn.org.octopus.wheelview.widget.OnWheelChangedListener;
import cn.org.octopus.wheelview.widget.OnWheelScrollListener;
import cn.org.octopus.wheelview.widget.WheelView;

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
import com.zalsarix.yqapp.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料详情页面
 */
public class PersonalCenterInfoActivity extends Activity {
	private ImageView imgPersonalCenterInfo;
	private EditText etPersonalCenterInfoName;
	private TextView tvPersonalCenterInfoGender;
	private TextView tvPersonalCenterInfoBornDate;
	private TextView tvPersonalCenterInfoIntroduce;
	private TextView tvPersonalCenterInfoUserName;
	private TextView tvPersonalCenterInfoAddress;
	private Button btnPersonalCenterInfoChangeHeadImg;
	private RelativeLayout rlPersonalCenterInfoGender;
	private RelativeLayout rlPersonalCenterInfoBornDate;
	private RelativeLayout rlPersonalCenterInfoIntroduce;
	private RelativeLayout rlPersonalCenterAddress;
	/**
	 * Created again on each tap of the change-avatar button; the camera and album branches of
	 * `listener` dismiss whichever instance was shown last.
	 */
	private PopupWindow popupWindowChangeHeadImg;

	/**
	 * Replaced by pupopWindowGender on each tap of the gender row; the three gender choices
	 * dismiss it.
	 */
	private PopupWindow popupWindowGender;

	/**
	 * Built by introduce(); the popup's OK and Cancel buttons dismiss it through `listener`.
	 */
	private PopupWindow popupWindowIntroduce;
	// 自我介绍输入框
	private EditText etPopupIntroduce;
	// 接收传入的值
	private Bundle bundle;

	private Button btnTitleOk;
	private Button btnTitleCancel;

	/**
	 * Set to this activity in onCreate and used everywhere a Context is needed, including
	 * popupAlpha, which casts it back to Activity.
	 */
	Context context;

	/**
	 * The shared loader instance is initialised in onCreate with the application's configuration
	 * before any image is requested from it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoaderConfiguration configuration = MyApplication.config;
	DisplayImageOptions options = MyApplication.circleOptions;

	/**
	 * Holds the display label ("女", "男" or "保密") that initData derived from the extras; the gender
	 * text watcher compares the shown text against it. It stays null if the extra is not "0", "1"
	 * or "2".
	 */
	private String gender;
	/**
	 * Millisecond timestamp used as the camera output file's base name; onActivityResult rebuilds
	 * the same path from it when request code 1 returns.
	 */
	private String fileName = null;

	// 更换后的头像路径
	private String afterImgUrl = null;

	/**
	 * Order matters: the views must be bound by initView before initData writes the extras into
	 * them, and the image loader must be initialised before initData asks it for the avatar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		View parentView = View
				.inflate(context, R.layout.activity_personal_center_info,
						null);
		setContentView(parentView);
		// The loader is initialised here because initData, which runs next, already uses it to
		// display the avatar.
		imageLoader.init(configuration);

		bundle = this.getIntent().getExtras();

		initView();

		initData(bundle);
	}

	/**
	 * Shows the title-bar OK and Cancel buttons if either one is gone. Text watchers call it when
	 * a field differs from its starting value, and a successful avatar upload calls it too.
	 */
	private void setStateVisible() {
		if (btnTitleOk.getVisibility() == View.GONE
				|| btnTitleCancel.getVisibility() == View.GONE) {
			btnTitleOk.setVisibility(View.VISIBLE);
			btnTitleCancel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the profile fields from the extras into the views. The gender code is mapped to a
	 * label: "0" gives "女", "1" gives "男", "2" gives "保密". The nickname field gets the shared
	 * click listener, so tapping it makes it editable and starts watching for changes.
	 */
	private void initData(Bundle extras) {
		// 头像
		imgPersonalCenterInfo.setImageBitmap(Constant.toRoundBitmap(
				"http://media.example" + extras.getString("photo"), imageLoader,
				options, context));
		// 昵称
		etPersonalCenterInfoName.setText(extras.getString("nickName"));
		// 给昵称加监听器
		etPersonalCenterInfoName.setOnClickListener(listener);
		// 性别（Constant 0:女 1：男 2：保密）
		if (extras.getString("gender").equals("0")) {
			gender = "女";
		} else if (extras.getString("gender").equals("1")) {
			gender = "男";
		} else if (extras.getString("gender").equals("2")) {
			gender = "保密";
		}
		// If the code matched none of the three values, `gender` is still null here and the label
		// is set from null.
		tvPersonalCenterInfoGender.setText(gender);
		// 出生日期
		tvPersonalCenterInfoBornDate.setText(extras.getString("bornDate"));
		// 自我介绍
		tvPersonalCenterInfoIntroduce.setText(extras.getString("introduce"));
		// 用户名
		tvPersonalCenterInfoUserName.setText(extras.getString("userName"));
		// 地址
		tvPersonalCenterInfoAddress.setText(extras.getString("address"));
	}

	/**
	 * Binds every view and attaches the one shared `listener` to each clickable one. Its onClick
	 * tells the sources apart by view id.
	 */
	private void initView() {
		new Utils().createActionBar(PersonalCenterInfoActivity.this, "个人资料");

		btnTitleOk = (Button) findViewById(R.id.btn_title_ok_personal_center_info);
		btnTitleOk.setOnClickListener(listener);
		btnTitleCancel = (Button) findViewById(R.id.btn_title_cancel_personal_center_info);
		btnTitleCancel.setOnClickListener(listener);

		// 头像、昵称、性别、出生日期、自我介绍
		imgPersonalCenterInfo = (ImageView) findViewById(R.id.img_personal_center_info);
		etPersonalCenterInfoName = (EditText) findViewById(R.id.tv_personal_center_info_name);
		tvPersonalCenterInfoGender = (TextView) findViewById(R.id.tv_personal_center_info_gender);
		tvPersonalCenterInfoBornDate = (TextView) findViewById(R.id.tv_personal_center_info_bornDate);
		tvPersonalCenterInfoIntroduce = (TextView) findViewById(R.id.tv_personal_center_info_introduce);
		tvPersonalCenterInfoUserName = (TextView) findViewById(R.id.tv_personal_center_info_user_name);
		tvPersonalCenterInfoAddress = (TextView) findViewById(R.id.tv_personal_center_info_address);

		btnPersonalCenterInfoChangeHeadImg = (Button) findViewById(R.id.btn_personal_center_info_change_head_img);
		btnPersonalCenterInfoChangeHeadImg.setOnClickListener(listener);

		rlPersonalCenterInfoGender = (RelativeLayout) findViewById(R.id.rl_personal_center_info_gender);
		rlPersonalCenterInfoGender.setOnClickListener(listener);
		rlPersonalCenterInfoBornDate = (RelativeLayout) findViewById(R.id.rl_personal_center_info_bornDate);
		rlPersonalCenterInfoBornDate.setOnClickListener(listener);
		rlPersonalCenterInfoIntroduce = (RelativeLayout) findViewById(R.id.rl_personal_center_info_introduce);
		rlPersonalCenterInfoIntroduce.setOnClickListener(listener);
		rlPersonalCenterAddress = (RelativeLayout) findViewById(R.id.rl_personal_center_info_address);
		rlPersonalCenterAddress.setOnClickListener(listener);

	}

	/**
	 * 性别弹窗
	 */
	private void pupopWindowGender() {

		// Inflates a fresh popup layout on each call, and its three choices feed back into
		// `listener`, which writes the label and dismisses the popup.
		View view = View.inflate(context,
				R.layout.popupwindow_gender_personal_center_info, null);

		TextView personalCenterInfoWomen = (TextView) view
				.findViewById(R.id.personal_center_info_women);
		personalCenterInfoWomen.setOnClickListener(listener); // 设置按钮监听

		TextView personalCenterInfoMen = (TextView) view
				.findViewById(R.id.personal_center_info_men);
		personalCenterInfoMen.setOnClickListener(listener); // 设置按钮监听

		TextView personalCenterInfoSecret = (TextView) view
				.findViewById(R.id.personal_center_info_secret);
		personalCenterInfoSecret.setOnClickListener(listener); // 设置按钮监听

		// Full screen width and only as tall as its content, so the popup sits along the bottom
		// edge when shown with Gravity.BOTTOM.
		popupWindowGender = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// Focusable so the popup takes touches and key events while it is open.
		popupWindowGender.setFocusable(true);
		popupWindowGender
				.setAnimationStyle(R.style.personal_center_popup_gender_style);

		// Dims the activity behind the popup; each choice handler restores the alpha to 1.
		popupAlpha(0.7f);
		popupWindowGender.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 保存个人信息
	 */
	protected void saveUserInfo(String token, String afterName,
			String afterGender, String afterEmail, String afterImgUrl,
			String afterBornDate, String afterIntroduce, String afterTelephone,
			String afterAddress) {
		// Sends every profile field in one JSON POST, with the saved token in a "token" header.
		// Fields the screen does not edit (email, telephone) are passed through unchanged from the
		// original extras.
		String url = "https://media.example/yswApp/customer/alterPersonageInfo.json";
		// The integer argument is the xUtils connection timeout in milliseconds, so 500000 allows
		// 500 seconds.
		HttpUtils utils = new HttpUtils(500000);
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		// 用JSONObject组装请求体，避免输入中的引号等字符破坏格式
		JSONObject paramsJson = new JSONObject();
		try {
			// String.valueOf turns a null argument into the text "null"; a gender label outside
			// the three known values therefore reaches the server as "null".
			paramsJson.put("nickName", String.valueOf(afterName));
			paramsJson.put("gender", String.valueOf(afterGender));
			paramsJson.put("email", String.valueOf(afterEmail));
			paramsJson.put("photo", String.valueOf(afterImgUrl));
			paramsJson.put("bornDate", String.valueOf(afterBornDate));
			paramsJson.put("introduce", String.valueOf(afterIntroduce));
			paramsJson.put("telephone", String.valueOf(afterTelephone));
			paramsJson.put("address", String.valueOf(afterAddress));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With JSONObject, quotes or backslashes in the nickname or introduction are escaped. For
		// example, a nickname containing a double quote is sent with it escaped as \".
		String params = paramsJson.toString();
		HttpEntity bodyEntity=null;
		try {
			// Encoding the body as UTF-8 keeps Chinese text intact. If StringEntity were to throw,
			// the body entity would stay null.
			bodyEntity=new StringEntity(params,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestParams.setBodyEntity(bodyEntity);
		// The request is asynchronous. The callbacks run later and touch the views and finish the
		// activity, so nothing after this call can rely on the save having completed.
		utils.send(HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("QX", error.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// This endpoint nests its status under "message": {"code": ...,
							// "text": ...}, unlike the upload endpoint, which puts code and text
							// at the top level.
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getJSONObject("message")
									.getString("code");
							// Code "1" is success: the OK and Cancel buttons are hidden again, the
							// server's text is toasted, and the screen goes back to
							// PersonalCenterActivity and closes. Code "9" only toasts its text;
							// any other code does nothing visible.
							if (code.equals("1")) {
								btnTitleOk.setVisibility(View.GONE);
								btnTitleCancel.setVisibility(View.GONE);
								// 弹出提示（修改成功）
								Toast.makeText(
										context,
										jsonObject.getJSONObject("message")
												.getString("text"),
										Toast.LENGTH_SHORT).show();
								// 跳转到个人中心页面
								Intent intent = new Intent(context,
										PersonalCenterActivity.class);
								startActivity(intent);
								finish();
							} else if (code.equals("9")) {
								Toast.makeText(
										context,
										jsonObject.getJSONObject("message")
												.getString("text"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 添加文本框内容变化监听
	 * 
	 * @param tv
	 *            要监听的文本框
	 * @param type
	 *            文本框对应的字段类型
	 */
	protected void addTextChangeListener(final TextView tv, final String type) {
		// Marks the form as changed when the watched view's text differs from its starting value.
		// The comparison runs in afterTextChanged, so it uses the text as it stands after each
		// edit.
		tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nickname, birth date, introduction and address are compared with the original
				// extras. Gender is compared with the derived label, because the extra holds a
				// code ("0"/"1"/"2") and never the shown text.
				if (type.equals("name")) {
					if (!tv.getText().toString()
							.equals(bundle.getString("nickName"))) {
						setStateVisible();
					}
				} else if (type.equals("gender")) {
					if (!tv.getText().toString().equals(gender)) {
						setStateVisible();
					}
				} else if (type.equals("bornDate")) {
					if (!tv.getText().toString()
							.equals(bundle.getString("bornDate"))) {
						setStateVisible();
					}
				} else if (type.equals("introduce")) {
					if (!tv.getText().toString()
							.equals(bundle.getString("introduce"))) {
						setStateVisible();
					}
				} else if (type.equals("address")) {
					if (!tv.getText().toString()
							.equals(bundle.getString("address"))) {
						setStateVisible();
					}
				}
			}
		});
	}

	/**
	 * 读取Json数据，并给Json数据赋值
	 * 
	 * @param area
	 * 
	 */

	protected void initAddress(String area) {
		// Parses the address asset, which must look like {"city":[{"name":..., "cities":[...]},
		// ...]}, into parallel structures. Entry i of listProvinceName is the province whose
		// cities are in city[i]. It then opens the picker.
		ArrayList<String> listProvinceName = new ArrayList<String>();
		String[][] city = null;
		try {
			JSONObject jsonObject = new JSONObject(area);
			JSONArray jsonArray = jsonObject.getJSONArray("city");
			// One inner array per province, sized to that province's city list. For example, 34
			// provinces give city.length == 34, and city[0].length is the number of cities in the
			// first province.
			city = new String[jsonArray.length()][];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject province = jsonArray.getJSONObject(i);
				String name = province.getString("name");
				listProvinceName.add(name);
				JSONArray cities = province.getJSONArray("cities");
				city[i] = new String[cities.length()];
				for (int j = 0; j < cities.length(); j++) {
					city[i][j] = cities.get(j).toString();
				}

			}
			Log.v("QX", "Json:" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 弹出选择地址的框
		String title = "选择地点";
		// The picker is opened even when parsing threw part way, with whatever listProvinceName
		// and city hold at that point.
		selectAddress(title, listProvinceName, city);

	}

	/**
	 * @param title
	 *            选择地点
	 * @param listProvinceName
	 * @param right
	 */
	protected void selectAddress(String title,
			final ArrayList<String> listProvinceName, final String[][] right) {
		// Builds a two-wheel picker in code: provinces on the left, the chosen province's cities
		// on the right. The left wheel drives the right one.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);

		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.HORIZONTAL);

		// 滚轮
		final WheelView wheelLeft = new WheelView(context);
		// Five rows visible and no wrap-around, so scrolling stops at the first and last entry.
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setAdapter(new ArrayListWheelAdapter(listProvinceName));

		final WheelView wheelRight = new WheelView(context);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		// The right wheel starts on the first province's cities, which matches the left wheel's
		// initial position 0. This needs right to hold at least one row.
		wheelRight.setAdapter(new ArrayWheelAdapter(right[0]));

		// Layout weights 4 and 6 split the spare width 40/60 between the province and city wheels.
		LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4);
		paramsLeft.gravity = Gravity.LEFT;

		LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 6);
		paramsRight.gravity = Gravity.RIGHT;

		llContent.addView(wheelLeft, paramsLeft);
		llContent.addView(wheelRight, paramsRight);

		// Each time the province changes, the city wheel gets that province's list, so the two
		// indexes stay in step when OK reads them.
		wheelLeft.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelRight.setAdapter(new ArrayWheelAdapter<String>(
						right[newValue]));

				// Centres the city wheel on the new list. For example, 11 cities give 11 / 2 = 5,
				// the sixth city; a single city gives 0.
				wheelRight.setCurrentItem(right[newValue].length / 2);
			}
		});

		wheelLeft.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});

		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String vLeft, vRight;
						// The province index also selects the city row, so the city index is
						// always looked up in the list currently shown on the right wheel.
						int leftPosition = wheelLeft.getCurrentItem();
						vLeft = listProvinceName.get(leftPosition);
						// The province and city names are joined with no separator, and the result
						// goes into the address view, where the address watcher compares it with
						// the original.
						vRight = right[leftPosition][wheelRight
								.getCurrentItem()];

						tvPersonalCenterInfoAddress.setText(vLeft + vRight);
						dialog.dismiss();
					}
				});

		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.setView(llContent);
		// Shows the dialog only if it is not already showing. The dialog is new on every call, so
		// this check passes each time.
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * 自我介绍弹窗
	 */
	protected void introduce() {
		// Opens a centred popup pre-filled with the current introduction. Only its OK button
		// copies the edited text back to the profile view; Cancel discards it.
		View view = View.inflate(context,
				R.layout.popupwindow_introduce_personal_center_info, null);

		etPopupIntroduce = (EditText) view
				.findViewById(R.id.et_popup_introduce_personal_center_info);
		// The popup's edit field is wired to the shared listener, but no case in onClick matches
		// its id, so taps on it only do the default editing.
		etPopupIntroduce.setOnClickListener(listener);

		Button btnPopupIntrideceCancel = (Button) view
				.findViewById(R.id.btn_popup_introduce_personal_center_info_cancel);
		btnPopupIntrideceCancel.setOnClickListener(listener); // 设置按钮监听

		Button btnPopupIntrideceOk = (Button) view
				.findViewById(R.id.btn_popup_introduce_personal_center_info_ok);
		btnPopupIntrideceOk.setOnClickListener(listener); // 设置按钮监听

		// The fourth constructor argument makes the popup focusable so the soft keyboard can type
		// into its EditText.
		popupWindowIntroduce = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindowIntroduce
				.setAnimationStyle(R.style.personal_center_popup_introduce_style);

		popupAlpha(0.7f);
		// Copies the current shown value, not the original extra, so a second edit starts from the
		// text already accepted.
		etPopupIntroduce.setText(tvPersonalCenterInfoIntroduce.getText()
				.toString());
		popupWindowIntroduce.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * 选择出生日期弹窗
	 */
	protected void bornDate() {

		// The date dialog opens on today's date. The chosen date is written as yyyy-MM-dd.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String mMonth;
						// DatePicker months start at 0, so 1 is added before zero-padding. For
						// example, monthOfYear 2 and dayOfMonth 5 in 1990 give "1990-03-05".
						if (monthOfYear + 1 < 10) {
							mMonth = "0" + (monthOfYear + 1);
						} else {
							mMonth = String.valueOf(monthOfYear + 1);
						}

						String mDay;
						if (dayOfMonth < 10) {
							mDay = "0" + dayOfMonth;
						} else {
							mDay = String.valueOf(dayOfMonth);
						}

						// Setting this text fires the birth-date watcher, which the bornDate
						// branch of `listener` attaches right after the dialog is shown and before
						// any date is chosen.
						tvPersonalCenterInfoBornDate.setText(year + "-" + mMonth
								+ "-" + mDay);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		dialog.show();
	}

	/**
	 * A single listener serves the title buttons, the profile rows and every popup child view,
	 * dispatched by view id. The ids must therefore be distinct across the activity layout and all
	 * the popup layouts.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Row cases first open their popup or dialog and then attach a watcher to the matching
			// view. The watcher is already in place when the user's choice changes the text later.
			switch (v.getId()) {
			// 确认按钮（修改个人信息）
			case R.id.btn_title_ok_personal_center_info:
				// 将修改后的个人信息保存到服务器
				// 获得配置文件信息
				SharedPreferences preferences = getSharedPreferences("mPref",
						MODE_PRIVATE);
				// 获取配置文件中存储的Token值
				String token = preferences.getString("token", null);

				// 昵称修改后的值
				String afterName = etPersonalCenterInfoName.getText()
						.toString();

				// 性别（Constant 0:女 1：男 2：保密）修改后的值
				String afterGender = null;
				// This local label shadows the `gender` field inside this case. The label is
				// mapped back to the server code: "女"→"0", "男"→"1", "保密"→"2"; anything else leaves
				// afterGender null.
				String gender = tvPersonalCenterInfoGender.getText().toString();
				if (gender.equals("女")) {
					afterGender = "0";
				} else if (gender.equals("男")) {
					afterGender = "1";
				} else if (gender.equals("保密")) {
					afterGender = "2";
				}
				// 邮箱
				String afterEmail = bundle.getString("email");
				// 头像图片路径
				String beforeImgUrl = bundle.getString("photo");
				// 出生日期
				String afterBornDate = tvPersonalCenterInfoBornDate.getText()
						.toString();
				// 自我介绍
				String afterIntroduce = tvPersonalCenterInfoIntroduce.getText()
						.toString();
				// 手机号
				String afterTelephone = bundle.getString("telephone");
				// 地区
				String afterAddress = tvPersonalCenterInfoAddress.getText()
						.toString();

				// 如果头像更换过执行此方法
				if (afterImgUrl != null) {
					// A non-null afterImgUrl means an upload succeeded during this visit, so the
					// new server path replaces the original photo path.
					saveUserInfo(token, afterName, afterGender, afterEmail,
							afterImgUrl, afterBornDate, afterIntroduce,
							afterTelephone, afterAddress);
					// 如果头像没更换执行此方法
				} else {
					saveUserInfo(token, afterName, afterGender, afterEmail,
							beforeImgUrl, afterBornDate, afterIntroduce,
							afterTelephone, afterAddress);
				}
				break;
			// 取消按钮
			case R.id.btn_title_cancel_personal_center_info:
				// Cancel hides the buttons and closes the screen without sending anything, so
				// local edits are dropped.
				btnTitleOk.setVisibility(View.GONE);
				btnTitleCancel.setVisibility(View.GONE);
				finish();
				break;
			// 更换头像按钮
			case R.id.btn_personal_center_info_change_head_img:
				pupopWindowChangeHeadImg();
				break;
			// Tapping the nickname makes it focusable and focuses it, then starts watching it so
			// the first change shows OK and Cancel.
			case R.id.tv_personal_center_info_name:
				etPersonalCenterInfoName.setFocusable(true);
				etPersonalCenterInfoName.setFocusableInTouchMode(true);
				etPersonalCenterInfoName.requestFocus();
				addTextChangeListener(etPersonalCenterInfoName, "name");
				break;
			// 性别
			case R.id.rl_personal_center_info_gender:
				// The popup is shown before the watcher is attached, but the text only changes
				// when a choice is tapped, and the watcher is in place by then.
				pupopWindowGender();
				addTextChangeListener(tvPersonalCenterInfoGender, "gender");
				break;
			// 出生日期
			case R.id.rl_personal_center_info_bornDate:
				bornDate();
				addTextChangeListener(tvPersonalCenterInfoBornDate, "bornDate");
				break;
			// 自我介绍
			case R.id.rl_personal_center_info_introduce:
				introduce();
				addTextChangeListener(tvPersonalCenterInfoIntroduce,
						"introduce");
				break;
			// 地址
			case R.id.rl_personal_center_info_address:
				// The address list is read from assets and parsed again on every tap of the
				// address row.
				String area = readAssertResource("area.txt");

				initAddress(area);
				addTextChangeListener(tvPersonalCenterInfoAddress, "address");
				break;
			// 头像更换弹窗
			case R.id.ll_personal_center_info_popup_camera:
				// Both avatar sources close the popup and restore the window alpha before the
				// result comes back in onActivityResult.
				photoGraph();
				popupWindowChangeHeadImg.dismiss();
				popupAlpha(1f);
				break;
			case R.id.ll_personal_center_info_popup_local:
				photoAlbum();
				popupWindowChangeHeadImg.dismiss();
				popupAlpha(1f);
				break;
			// 性别弹窗
			case R.id.personal_center_info_women:
				// Each gender choice only sets the label. Whether the form counts as changed is
				// decided by the gender watcher comparing this label with the starting one.
				tvPersonalCenterInfoGender.setText("女");
				popupWindowGender.dismiss();
				popupAlpha(1f);
				break;
			case R.id.personal_center_info_men:
				tvPersonalCenterInfoGender.setText("男");
				popupWindowGender.dismiss();
				popupAlpha(1f);
				break;
			case R.id.personal_center_info_secret:
				tvPersonalCenterInfoGender.setText("保密");
				popupWindowGender.dismiss();
				popupAlpha(1f);
				break;
			// 自我介绍弹窗取消按钮
			case R.id.btn_popup_introduce_personal_center_info_cancel:
				popupWindowIntroduce.dismiss();
				popupAlpha(1f);
				break;
			// Copies the popup's text into the introduction view, which fires its watcher, then
			// closes the popup and restores the dimming.
			case R.id.btn_popup_introduce_personal_center_info_ok:
				tvPersonalCenterInfoIntroduce.setText(etPopupIntroduce
						.getText().toString());
				popupWindowIntroduce.dismiss();
				popupAlpha(1f);
				break;

			}
		}
	};

	/**
	 * 改变背景透明度
	 * 
	 * @param alpha
	 */
	private void popupAlpha(float alpha) {
		// Sets the whole activity window's alpha. Popups call it with 0.7 to dim the screen, and
		// the dismissing handlers call it with 1 to undo that.
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		params.alpha = alpha;

		((Activity) context).getWindow().setAttributes(params);
	}

	/**
	 * 更换头像弹窗
	 */
	protected void pupopWindowChangeHeadImg() {
		// Anchors a wrap-content popup under the change-avatar button. Its camera and album items
		// both feed into the shared listener.
		View view = View.inflate(context,
				R.layout.personal_center_info_popupwindow_change_head_img,
				null);

		LinearLayout llCamera = (LinearLayout) view
				.findViewById(R.id.ll_personal_center_info_popup_camera);
		llCamera.setOnClickListener(listener);

		LinearLayout llLocal = (LinearLayout) view
				.findViewById(R.id.ll_personal_center_info_popup_local);
		llLocal.setOnClickListener(listener);

		// The last argument makes the popup focusable, so it takes input while shown.
		popupWindowChangeHeadImg = new PopupWindow(view,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindowChangeHeadImg
				.setAnimationStyle(R.style.personal_center_popup_change_head_img_style);

		popupAlpha(0.7f);
		popupWindowChangeHeadImg.showAsDropDown(btnPersonalCenterInfoChangeHeadImg);
	}

	/**
	 * 打开相机进行拍照
	 */
	protected void photoGraph() {
		// 调用相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定存储路径，这里指定的是SD卡的根目录
		fileName = String.valueOf(System.currentTimeMillis());
		// The camera writes its full image to <external storage>/<fileName>.jpg. onActivityResult
		// rebuilds this exact path from the same field for request code 1.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/"
						+ fileName + ".jpg")));
		// Request code 1 marks a camera capture in onActivityResult.
		startActivityForResult(intent, 1);
	}

	protected void photoAlbum() {
		// Request code 2 marks an image chosen through ACTION_GET_CONTENT with any image MIME
		// type.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * 处理拍照、相册选择及裁剪返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results come back as a chain. Code 1 (camera file) and code 2 (picked content URI) both
		// go to cropping. Code 3 carries the cropped bitmap, which is saved and uploaded.
		// resultCode is not read in any branch.
		if (1 == requestCode) {
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/" + fileName + ".jpg");
			zoomPic(Uri.fromFile(picture));
		} else if (2 == requestCode) {
			// A picked image arrives as data.getData(), so an empty result intent stops the chain
			// here.
			if (data != null) {
				zoomPic(data.getData());
			}
		} else if (3 == requestCode) {
			if (data != null) {
			Bundle extras = data.getExtras();
	        if (extras != null) {
	            // The crop was started with return-data true, so the cropped bitmap comes back
	            // inside the result extras under "data" and no output file is involved.
	            Bitmap photo = extras.getParcelable("data");
	            // 保存图片并且图片命名为系统的当前毫秒数字
	            String bitName = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".jpg";
	            // Each crop is saved under a new millisecond name, and that same path is then
	            // handed to photoUpload.
	            saveMyBitmap(bitName, photo);
	            
				// 上传数据到服务器
				String uri = "https://media.example/yswApp/utils/uploadFile.json";
				// 获得配置文件信息
				SharedPreferences preferences = getSharedPreferences("mPref",
						MODE_PRIVATE);
				// 获取配置文件中存储的Token值
				String token = preferences.getString("token", null);

				// 上传图片到服务器
				photoUpload(uri, token, bitName);
	         
				}
	    }}
	}
	/**
	 * 对图片进行裁剪
	 * @param uri
	 */
	private void zoomPic(Uri uri) {
		// Asks a crop activity for a square (1:1) result scaled to 200×200. With return-data true
		// the bitmap comes back in the result intent for request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("aspectX", 1);   
		intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);  
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪后的图片数据
	 * @param bitName
	 * @param mBitmap
	 */
	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		// Writes the bitmap as JPEG at quality 100, creating the file first. An IOException is
		// only printed, and the upload that follows then finds no file or an incomplete one.
		File f = new File(bitName);
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	/**
	 * 上传文件到服务器
	 */
	public void photoUpload(String host, String token, String bitName) {
		// Sends the file as a multipart "file" part with the token header. The timeout is the same
		// as in saveUserInfo.
		HttpUtils utils = new HttpUtils(500000);
		RequestParams params = new RequestParams();
		params.addHeader("token", token);
		File file = new File(bitName);
		params.addBodyParameter("file", file, "binary");
		utils.send(HttpMethod.POST, host, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// This endpoint returns code, text and data at the top level. On "1",
							// data is the server-relative image path, which the OK button later
							// sends as the photo.
							if (jsonObject.getString("code").equals("1")) {
								Toast.makeText(context,
										jsonObject.getString("text"),
										Toast.LENGTH_SHORT).show(); // 上传成功弹窗
								// 更换头像成功
								afterImgUrl = jsonObject.getString("data");
								// A new avatar counts as an edit even though no text view changed,
								// so the OK and Cancel buttons are shown directly here.
								setStateVisible();
								// 更换图片
								imageLoader
										.displayImage(
												"http://media.example"
														+ afterImgUrl,
												imgPersonalCenterInfo, options);
							} else {
								Toast.makeText(context,
										jsonObject.getString("text"),
										Toast.LENGTH_SHORT).show(); // 上传失败弹窗
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A transport failure shows a fixed message; afterImgUrl keeps its
						// previous value, so the OK button sends the earlier photo path.
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show(); // 上传失败弹窗
					}
				});
	}

	private String readAssertResource(String strAssertFileName) {
		AssetManager assetManager = context.getAssets();
		// Starts as the empty string, so a missing or unreadable asset returns "" instead of null.
		String strResponse = "";
		try {
			InputStream ims = assetManager.open(strAssertFileName);
			strResponse = getStringFromInputStream(ims);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResponse;
	}

	/**
	 * Reads the stream line by line with the platform default charset and joins the lines without
	 * separators. The newlines are dropped, which is harmless for the JSON asset it reads.
	 */
	private String getStringFromInputStream(InputStream a_is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(a_is));
			while ((line = br.readLine()) != null) {
				// readLine strips line terminators, so for example "{\"city\":" and "[...]}" on
				// two lines become one continuous string.
				sb.append(line);
			}
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		// Returns whatever was read before an IOException; the exception itself is ignored, and
		// the reader is closed in finally.
		return sb.toString();
	}
}
