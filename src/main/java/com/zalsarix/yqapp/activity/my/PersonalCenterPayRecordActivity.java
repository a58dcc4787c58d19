/*
 * Shows the signed-in user's recharge history as a paged list that grows each time the user pulls
 * up from the bottom. onCreate looks up the views, reads the stored token, requests page 1 and
 * then installs the pull listener. Each response is parsed with Gson into payRecordInfo, and every
 * record becomes an inflated row view appended to the shared list, which MyAdapter hands out by
 * position. The pull listener uses the last response's pageNum and totalPage to decide whether to
 * fetch the next page or just end the refresh. The adapter is attached only once, on the first
 * successful response.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.bean.PersonalCenterPayRecord;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterPayRecordActivity extends Activity {
	Context context;
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	/**
	 * Row views built from responses, in arrival order; the list only grows and the adapter
	 * returns these exact views.
	 */
	private List<View> list = new ArrayList<View>();
	/**
	 * True until the adapter is attached; the first successful response attaches it and clears
	 * this.
	 */
	private boolean flag = true;
	/**
	 * Running row number shown at the start of each row; it keeps counting across pages, so page
	 * 2's first row continues from page 1's last.
	 */
	private int index = 0;
	/**
	 * The most recently parsed page, null until the first success; its pageNum and totalPage
	 * decide what the next pull asks for.
	 */
	private PersonalCenterPayRecord payRecordInfo;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center_pay_record);
		context = this;
		initView();
		// initData must run before the request so token holds the stored value rather than null.
		initData();
		getDataFromServer(token, "1");

		setPullToRefresh();
	}

	private void setPullToRefresh() {
		// 上拉加载下一页
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新的时候设置刷新时间
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 第一页还没到或没取到：请求第一页
				if (payRecordInfo == null) {
					getDataFromServer(token, "1");
					return;
				}

				int totalPage = payRecordInfo.totalPage;
				int pageNum = payRecordInfo.pageNum;

				// Example: pageNum 2 with totalPage 3 requests page 3; pageNum 3 with totalPage 3
				// takes the else branch and only ends the refresh.
				if (pageNum + 1 <= totalPage) {
					// 在ListView里面新增条目
					getDataFromServer(token, (pageNum + 1) + "");

				} else {
					// Posting with zero delay defers the toast and onRefreshComplete until after
					// onRefresh has returned.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT)
									.show();
							adapter.notifyDataSetChanged();

							listView.onRefreshComplete();
						}
					}, 0);
				}

				
			}
		});
		// Only pulling from the end triggers onRefresh, so every refresh here means loading the
		// next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void initData() {
		// Token saved under "mPref"; null when nothing was stored.
		token = getSharedPreferences("mPref", MODE_PRIVATE).getString("token",
				null);
	}

	private void getDataFromServer(String token, String pageNum) {
		String url = "https://api.example/yswApp/customer/recharge.json";

		HttpUtils utils = new HttpUtils(500000);
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);

		// Body built by concatenation with single-quoted keys; page 2 gives {'pageNum':'2'}.
		String jsonString = "{'pageNum':'" + pageNum + "'}";

		HttpEntity entity = null;
		try {
			entity = new StringEntity(jsonString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		requestParams.setBodyEntity(entity);

		utils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							JSONObject rechargeList = jsonObject
									.getJSONObject("rechargeList");

							Gson gson = new Gson();

							// Replaces the previous page, so later pulls continue from this
							// response's page number.
							payRecordInfo = gson.fromJson(
									rechargeList.toString(),
									PersonalCenterPayRecord.class);
							ArrayList<PersonalCenterPayRecord.PayRecordInfo> payRecords = payRecordInfo.list;
							for (int i = 0; i < payRecords.size(); i++) {
								View inflate = View.inflate(context,
										R.layout.pay_record_item, null);
								TextView tvContent = (TextView) inflate
										.findViewById(R.id.tv_pay_record_content);
								
								String reachargeTime = payRecords.get(i).reachargeTime;
								// Drops everything from the last dot on, e.g. "12:30:45.0" becomes
								// "12:30:45".
								reachargeTime = reachargeTime.substring(0, reachargeTime.lastIndexOf("."));

								String str = (++index)
										+ "、"
										+ reachargeTime
										+ "充值云币"
										+ payRecords.get(i).reachargeNums
										+ ";花费人民币"
										+ payRecords.get(i).rechargeMoney
										+ "元";
								tvContent.setText(str);

								list.add(inflate);
							}

							// setAdapter runs once; later pages only append to list and notify.
							if (flag) {
								listView.setAdapter(adapter);
								flag = false;
							}
							adapter.notifyDataSetChanged();

							listView.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
							// On malformed JSON no rows are added, but the pull state is still
							// ended so the list can be pulled again.
							listView.onRefreshComplete();
						}
					}


					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						listView.onRefreshComplete();
					}
				});
	}

	private void initView() {
		Utils utils = new Utils();
		utils.createActionBar(this, "充值记录");
		listView = (PullToRefreshListView) findViewById(R.id.lv_pay_record_listview);
		adapter = new MyAdapter();

	}

	/**
	 * Serves the prebuilt views in list; getItem and getItemId carry no data.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and returns the view built for this position, so rows are never
			// recycled.
			return list.get(position);
		}

	}
}
