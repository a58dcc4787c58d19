/*
 * Shows the signed-in user's profile page. On creation it reads the saved token, builds the header
 * and six menu tiles, then sends two POST requests: one asks whether the user has already checked
 * in, the other fetches the nickname, photo, coin balance and point balance. Every request carries
 * the token as a header, and its callback updates the screen from the reply. A single onClick
 * routes all taps by view id, using layout ids for the buttons and the ids 1 to 6 that initView
 * gives the tiles. Fields filled by the callbacks (personalCenterInfo, currentCoinNum, customerId,
 * data) stay null until their replies arrive, and later taps read them.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.PersonalCenterInfo;
import com.zalsarix.yqapp.bean.PersonalCenterMoneyInfo;
import com.zalsarix.yqapp.bean.PersonalCenterMoneyInfo.CoinInfo;
import com.zalsarix.yqapp.bean.PersonalCenterMoneyInfo.IntegralInfo;
import com.zalsarix.yqapp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends Activity implements OnClickListener{

	private TextView tvName;
	/**
	 * Read once in onCreate from the "mPref" preferences, null if no token was saved, and sent as
	 * the "token" header of every request here.
	 */
	private String token;
	private LinearLayout llPersonalItemFirstLeft;
	/**
	 * Built from the reply's "customer" object, and null until queryUserInfo succeeds; the
	 * basic-info tile checks this before using it.
	 */
	private PersonalCenterInfo personalCenterInfo;
	Context context;
	private TextView tvCoin;
	/**
	 * currentNum of the first coin entry; it is passed on to the pay center and stays null if that
	 * tile is tapped before the reply arrives.
	 */
	private String currentCoinNum;
	private TextView tvIntegral;
	private ImageView ivImg;
	private ImageButton btnChecked;
	private ImageButton btnCheck;
	/**
	 * Taken from the first coin entry and put into the invite link that the share menu sends.
	 */
	private String customerId;
	/**
	 * Circular display options and loader configuration shared from MyApplication; onCreate
	 * initialises the loader with this config before any image is shown.
	 */
	private DisplayImageOptions options = MyApplication.circleOptions;
	private ImageLoaderConfiguration config = MyApplication.config;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout llPersonalItemThirdLeft;
	private PopupWindow popupWindowSupplier;
	private Button btnSupplierPersonal;
	private Button btnSupplierCompany;
	/**
	 * Root view of the page, kept so the supplier popup can be shown centred over it.
	 */
	private View viewPar;
	/**
	 * Raw "data" string from the supplier-status reply, forwarded unchanged to the application
	 * screen.
	 */
	private String data;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand so the root view can be stored in viewPar, not just set
		// as the content.
		viewPar = View.inflate(this, R.layout.activity_personal_center, null);
		setContentView(viewPar);
		context = this;
		// The loader must be initialised before getDataFromServer's callback calls displayImage.
		imageLoader.init(config);
		SharedPreferences sp = getSharedPreferences("mPref", Context.MODE_PRIVATE);
		token = sp.getString("token", null);
		// Views must exist before the requests start, because their callbacks write straight into
		// them.
		initView();
		querySignIn(token);
		getDataFromServer(token);
	}
	private void querySignIn(String token) {
		// A new client with a 5000 ms timeout is made for each request; the reply goes to
		// querySignInCallBack.
		HttpUtils utils = new HttpUtils(5000);
		String url = "https://radio.example/yswApp/customer/querySignIn.json";
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		utils.send(HttpMethod.POST, url, requestParams, querySignInCallBack);
		
	}
	private void getDataFromServer(String token) {
		HttpUtils utils = new HttpUtils(5000);
		String url = "https://radio.example/yswApp/customer/queryUserInfo.json";
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		// A failed request is ignored, so the name, coin and point views keep their layout
		// defaults.
		utils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Gson gson = new Gson();
				// The whole reply is mapped with Gson only to get the coin and integral lists; the
				// profile is read separately below.
				PersonalCenterMoneyInfo personalCenterMoneyInfo = gson.fromJson(info.result, PersonalCenterMoneyInfo.class);
				// 未知的token得到空回复：没有用户信息可显示
				if (personalCenterMoneyInfo == null) {
					return;
				}
				ArrayList<CoinInfo> coin = personalCenterMoneyInfo.coin;
				ArrayList<IntegralInfo> integral = personalCenterMoneyInfo.integral;
				try {
					// The "customer" object is taken out with org.json and handed back to Gson; if
					// it is missing, the JSONException returns before any view changes.
					JSONObject jsonObject = new JSONObject(info.result);
					JSONObject customer = jsonObject.getJSONObject("customer");
					personalCenterInfo = gson.fromJson(customer.toString(), PersonalCenterInfo.class);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Only the first entry of each list is used. For example, a coin list
				// [{currentNum:"120", ...}] shows "云币 120".
				currentCoinNum = coin.get(0).currentNum;
				customerId = coin.get(0).customerId;
				tvName.setText(personalCenterInfo.nickName);
				tvCoin.setText("云币 " + currentCoinNum);
				tvIntegral.setText("积分 " + integral.get(0).currentNum);
				// The photo field is a path, so it is appended to the server host; the circular
				// options crop the avatar.
				imageLoader.displayImage("http://radio.example" + personalCenterInfo.photo, ivImg,options);
			}
		});
	}
		
	private void initView() {
		// Sets up the custom action bar with the page title.
		new Utils().createActionBar(this, "个人中心");
		tvName = (TextView) findViewById(R.id.tv_personal_name);
		tvCoin = (TextView) findViewById(R.id.person_center_coin);
		tvIntegral = (TextView) findViewById(R.id.personal_center_integral);
		ivImg = (ImageView) findViewById(R.id.iv_personal_head_img);
		btnCheck = (ImageButton) findViewById(R.id.personal_center_check);
		btnCheck.setOnClickListener(this);
		ImageButton btnMessage = (ImageButton) findViewById(R.id.personal_center_message);
		btnChecked = (ImageButton) findViewById(R.id.personal_center_checked);
		btnMessage.setOnClickListener(this);
		ImageButton btnSetting = (ImageButton) findViewById(R.id.personal_center_setting);
		btnSetting.setOnClickListener(this);
		Button btnReLogin = (Button) findViewById(R.id.btn_personal_reLogin);
		btnReLogin.setOnClickListener(this);
		// 基本信息和安全中心
		View includeFirst = (View)findViewById(R.id.personal_item_first);
		ImageView ivPersonalItemFirstLeft = (ImageView) includeFirst.findViewById(R.id.iv_personal_item_img_left);
		ivPersonalItemFirstLeft.setImageResource(R.drawable.personal_center_info);
		TextView tvPersonalNameFirstLeft = (TextView) includeFirst.findViewById(R.id.tv_personal_item_name_left);
		tvPersonalNameFirstLeft.setText("基本资料");
		llPersonalItemFirstLeft = (LinearLayout) includeFirst.findViewById(R.id.ll_personal_center_item_left);
		llPersonalItemFirstLeft.setId(1);
		llPersonalItemFirstLeft.setOnClickListener(this);
		
		ImageView ivPersonalItemFirstRight = (ImageView) includeFirst.findViewById(R.id.iv_personal_item_img_right);
		ivPersonalItemFirstRight.setImageResource(R.drawable.personal_center_safe);
		TextView tvPersonalNameFirstRight = (TextView) includeFirst.findViewById(R.id.tv_personal_item_name_right);
		tvPersonalNameFirstRight.setText("安全中心");
		LinearLayout llPersonalItemFirstRight = (LinearLayout) includeFirst.findViewById(R.id.ll_personal_center_item_right);
		llPersonalItemFirstRight.setId(2);
		llPersonalItemFirstRight.setOnClickListener(this);
		
		// 充值中心和邀请好友
		View includeSecond = (View)findViewById(R.id.personal_item_second);
		ImageView ivPersonalItemSecondLeft = (ImageView) includeSecond.findViewById(R.id.iv_personal_item_img_left);
		ivPersonalItemSecondLeft.setImageResource(R.drawable.personal_center_pay);
		TextView tvPersonalNameSecondLeft = (TextView) includeSecond.findViewById(R.id.tv_personal_item_name_left);
		tvPersonalNameSecondLeft.setText("充值中心");
		LinearLayout llPersonalItemSecondLeft = (LinearLayout) includeSecond.findViewById(R.id.ll_personal_center_item_left);
		llPersonalItemSecondLeft.setId(3);
		llPersonalItemSecondLeft.setOnClickListener(this);
		
		ImageView ivPersonalItemSecondRight = (ImageView) includeSecond.findViewById(R.id.iv_personal_item_img_right);
		ivPersonalItemSecondRight.setImageResource(R.drawable.personal_center_invite);
		TextView tvPersonalNameSecondRight = (TextView) includeSecond.findViewById(R.id.tv_personal_item_name_right);
		tvPersonalNameSecondRight.setText("邀请好友");
		LinearLayout llPersonalItemSecondRight = (LinearLayout) includeSecond.findViewById(R.id.ll_personal_center_item_right);
		llPersonalItemSecondRight.setId(4);
		llPersonalItemSecondRight.setOnClickListener(this);
		
		// 申请供应商和消费记录
		View includeThird = (View)findViewById(R.id.personal_item_third);
		ImageView ivPersonalItemThirdLeft = (ImageView) includeThird.findViewById(R.id.iv_personal_item_img_left);
		ivPersonalItemThirdLeft.setImageResource(R.drawable.personal_center_apply);
		TextView tvPersonalNameThirdLeft = (TextView) includeThird.findViewById(R.id.tv_personal_item_name_left);
		tvPersonalNameThirdLeft.setText("申请供应商");
		llPersonalItemThirdLeft = (LinearLayout) includeThird.findViewById(R.id.ll_personal_center_item_left);
		llPersonalItemThirdLeft.setId(5);
		llPersonalItemThirdLeft.setOnClickListener(this);
		
		ImageView ivPersonalItemThirdRight = (ImageView) includeThird.findViewById(R.id.iv_personal_item_img_right);
		ivPersonalItemThirdRight.setImageResource(R.drawable.personal_center_notes);
		TextView tvPersonalNameThirdRight = (TextView) includeThird.findViewById(R.id.tv_personal_item_name_right);
		tvPersonalNameThirdRight.setText("消费记录");
		LinearLayout llPersonalItemThirdRight = (LinearLayout) includeThird.findViewById(R.id.ll_personal_center_item_right);
		llPersonalItemThirdRight.setId(6);
		llPersonalItemThirdRight.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Layout ids cover the header buttons and the popup buttons; the plain numbers are the
		// tile ids set in initView.
		switch (v.getId()) {
		case R.id.personal_center_check:
			signIn(token);
			break;
		case R.id.personal_center_message:
			startActivity(new Intent(context, PersonalCenterMessageInfoActivity.class));
			break;
		case R.id.personal_center_setting:
			startActivity(new Intent(context, PersonalCenterSettingActivity.class));
			break;
		case R.id.btn_personal_reLogin:
			loginout(token);
			break;
		case 1:
			// 用户信息还没到或没取到
			if (personalCenterInfo == null) {
				break;
			}
			// Copies nine profile fields into extras so the info screen can show them without
			// another request.
			Intent intent = new Intent(context, PersonalCenterInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("nickName", personalCenterInfo.nickName);
			bundle.putString("photo", personalCenterInfo.photo);
			bundle.putString("gender", personalCenterInfo.gender);
			bundle.putString("bornDate", personalCenterInfo.bornDate);
			bundle.putString("introduce", personalCenterInfo.introduce);
			bundle.putString("userName", personalCenterInfo.userName);
			bundle.putString("address", personalCenterInfo.address);
			bundle.putString("email", personalCenterInfo.email);
			bundle.putString("telephone", personalCenterInfo.telephone);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 2:
			startActivity(new Intent(context, PersonalCenterSafetyActivity.class));
			break;
		case 3:
			Intent payCenterIntent = new Intent(context, PersonalCenterPayCenterActivity.class);
			// Passes the coin balance as text; it is null if the user info has not loaded yet.
			payCenterIntent.putExtra("coin", currentCoinNum);
			startActivity(payCenterIntent);
			break;
		case 4:
			// The invite link includes customerId, which is null until the user info reply has
			// been handled.
			new Utils().shareMenu(this, v, "注册云声电台", "注册云声电台，更多精彩等着你", "http://www.radio.example/yswApp/customer/invitetoShare.json?customerId=" + customerId, "http://static.example/ysw.png", null);
			break;
		case 5:
			// The tile is disabled until the status reply is handled, so repeated taps cannot
			// start several requests or stack popups.
			llPersonalItemThirdLeft.setClickable(false);
			isSupplier();
			break;
		case 6:
			startActivity(new Intent(context, PersonalCenterConsumeRecordActivity.class));
			break;
		case R.id.btn_personal_center_supplier_personal:
			// Both popup buttons close the popup, re-enable the tile and restore the window alpha,
			// then open the application form with the chosen type and the raw status data.
			popupWindowSupplier.dismiss();
			llPersonalItemThirdLeft.setClickable(true);
			popupAlpha(1.0f);
			Intent personalIntent = new Intent(context, PersonalCenterApplySupplierActivity.class);
			personalIntent.putExtra("type", "personal");
			personalIntent.putExtra("data", data);
			startActivity(personalIntent);
			break;
		case R.id.btn_personal_center_supplier_company:
			popupWindowSupplier.dismiss();
			llPersonalItemThirdLeft.setClickable(true);
			popupAlpha(1.0f);
			Intent companyIntent = new Intent(context, PersonalCenterApplySupplierActivity.class);
			companyIntent.putExtra("type", "company");
			companyIntent.putExtra("data", data);
			startActivity(companyIntent);
			break;
		}
	}
	
	/**
	 * Uses the token field directly; the reply goes to isSupplierCallBack.
	 */
	private void isSupplier() {
		HttpUtils utils = new HttpUtils(5000);
		String url = "https://radio.example/yswApp/provider/isSupplier.json";
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		utils.send(HttpMethod.POST, url, requestParams, isSupplierCallBack);
	}
	private void loginout(String token) {
		HttpUtils utils = new HttpUtils(5000);
		String url = "https://radio.example/yswApp/customer/logout.json";
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		utils.send(HttpMethod.POST, url, requestParams, logoutCallBack);
	}
	private void signIn(String token) {
		HttpUtils utils = new HttpUtils(5000);
		String url = "https://radio.example/yswApp/customer/signIn.json";
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		utils.send(HttpMethod.POST, url, requestParams, signInCallBack);
	}
	
	/**
	 * Restores the supplier tile when the request fails; on success it shows the popup only for
	 * recognised statuses.
	 */
	RequestCallBack<String> isSupplierCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			llPersonalItemThirdLeft.setClickable(true);
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// Expects {"code":..,"data":..}. data is stored before code is checked. With code "1",
			// data "0" opens the popup with both buttons active, while an object whose type is "1"
			// or "2" opens it with one button locked. Any other type, or any other code, shows
			// nothing.
			try {
				JSONObject jsonObject = new JSONObject(info.result);
				String code = jsonObject.getString("code");
				data = jsonObject.getString("data");
				if (code.equals("1")) {
					
					if (data.equals("0")) {
						popupSupplier(data);
					} else {
						// For example, data {"type":"1"} leads to popupSupplier("1"), which greys
						// out the company button.
						JSONObject supplier = new JSONObject(data);
						type = supplier.getString("type");
						if (type.equals("1")) {
							popupSupplier(type);
						} else if (type.equals("2")) {
							popupSupplier(type);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 没有弹出选择框时恢复点击
			if (popupWindowSupplier == null || !popupWindowSupplier.isShowing()) {
				llPersonalItemThirdLeft.setClickable(true);
			}
			// Logs the raw reply under the tag "WZ".
			Log.v("WZ", info.result);
		}

	};
	RequestCallBack<String> logoutCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// Reads message.code from the reply: "1" clears the saved token and closes the page,
			// "9" shows the server's text, and any other code does nothing.
			try {
				JSONObject jsonObject = new JSONObject(info.result);
				JSONObject message = jsonObject.getJSONObject("message");
				String code = message.getString("code");
				if (code.equals("1")) {
					SharedPreferences spf=context.getSharedPreferences("mPref", Context.MODE_PRIVATE);
					// The token is overwritten with an empty string rather than removed; commit
					// writes it synchronously before finish runs.
					spf.edit().putString("token", "").commit();
					finish();
				} else if (code.equals("9")) {
					Toast.makeText(context, message.getString("text"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	RequestCallBack<String> signInCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			try {
				JSONObject jsonObject = new JSONObject(info.result);
				JSONObject message = jsonObject.getJSONObject("message");
				String code = message.getString("code");
				// On "1" the check-in button is swapped for the checked one, and the point total
				// is raised by 5 on screen instead of being fetched again.
				if (code.equals("1")) {
					btnCheck.setVisibility(View.GONE);
					btnChecked.setVisibility(View.VISIBLE);
					String string = tvIntegral.getText().toString();
					// Parses the number after the first space, e.g. "积分 30": indexOf(" ") is 2,
					// the substring is "30", and the view becomes "积分 35".
					String substring = string.substring(string.indexOf(" ") + 1);
					tvIntegral.setText("积分 " + (5 + Integer.parseInt(substring)));
					Toast.makeText(context, message.getString("text"), Toast.LENGTH_SHORT).show();
				} else if (code.equals("9")) {
					Toast.makeText(context, message.getString("text"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	RequestCallBack<String> querySignInCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			try {
				JSONObject jsonObject = new JSONObject(info.result);
				String code = jsonObject.getJSONObject("message").getString("code");
				// Code "0" leaves the check-in button visible; "1" means the user has already
				// checked in, so the checked button replaces it.
				if (code.equals("0")) {
				} else if (code.equals("1")) {
					btnCheck.setVisibility(View.GONE);
					btnChecked.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

	
	
	
	/**
	 * Builds a new popup on each call. type "0" leaves both buttons usable, "1" greys out and
	 * disables the company button, and "2" does the same to the personal button.
	 */
	protected void popupSupplier(String type) {
		View view = View.inflate(context, R.layout.personal_center_supplier_popup, null);
		btnSupplierPersonal = (Button) view.findViewById(R.id.btn_personal_center_supplier_personal);
		btnSupplierPersonal.setOnClickListener(this);
		btnSupplierCompany = (Button) view.findViewById(R.id.btn_personal_center_supplier_company);
		btnSupplierCompany.setOnClickListener(this);
		// The last argument makes the popup focusable, so it takes key events while it is open.
		popupWindowSupplier = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// 按返回键或点击外面关闭时同样恢复
		popupWindowSupplier.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				llPersonalItemThirdLeft.setClickable(true);
				popupAlpha(1.0f);
			}
		});
		// Dims the activity window behind the popup; the dismiss listener and the button handlers
		// set it back to 1.0.
		popupAlpha(0.7f);
		if (!type.equals("0")) {
			if (type.equals("1")) {
				btnSupplierCompany.setBackgroundResource(R.drawable.personal_center_supplier_pressed);
				btnSupplierCompany.setClickable(false);
			} else if (type.equals("2")) {
				btnSupplierPersonal.setBackgroundResource(R.drawable.personal_center_supplier_pressed);
				btnSupplierPersonal.setClickable(false);
			}
		}
		// Needs viewPar to be attached to the window, which holds by the time a network reply
		// arrives.
		popupWindowSupplier.showAtLocation(viewPar, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Changes the alpha of the whole activity window: 0.7 while the popup is open and 1.0 to
	 * restore it.
	 */
	private void popupAlpha(float alpha) {
		WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
		params.alpha = alpha;
		((Activity)context).getWindow().setAttributes(params);
	}
}
