/*
 * Shows the user's system messages as a paged list, loading page 1 when the view is created and
 * the next page each time the user pulls up from the list's end. getDataFromServer POSTs the page
 * number with a token header. initItemData parses the reply, keeps its page counters in pageJson,
 * inflates one row view per message and appends it to list. MyAdapter serves those prebuilt views
 * directly, so list is the store shared by the network callback, the refresh listener and the
 * adapter.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageFragment extends Fragment {
	private PullToRefreshListView listView;
	/**
	 * This list holds fully built row views, not data. It grows with each page and is cleared when
	 * the view is recreated.
	 */
	private List<View> list = new ArrayList<View>();
	private MyAdapter adapter;
	/**
	 * Stays true until the adapter is attached to the current list view. onCreateView resets it so
	 * that a recreated PullToRefreshListView gets the adapter exactly once.
	 */
	private Boolean flag = true;
	private String token;
	// 系统重建时用无参构造器，token在onCreateView中从mPref读取
	public SystemMessageFragment() {
	}
	/**
	 * The token given here becomes the request header. With the no-arg constructor it stays null
	 * until onCreateView reads it from preferences.
	 */
	public SystemMessageFragment(String token) {
		this.token=token;
	}
	/**
	 * Holds the "systemAdvicesList" object of the latest parsed reply; its pageNum and totalPage
	 * decide which page to request next. It is null until a first page parses.
	 */
	private JSONObject pageJson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (token == null) {
			// Reads "token" from the private "mPref" preferences; the value stays null if it was
			// never stored.
			token = getActivity().getSharedPreferences("mPref", Context.MODE_PRIVATE).getString("token", null);
		}
		View view = inflater.inflate(R.layout.fragment_system_message, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.lv_system_message_listview);
		adapter = new MyAdapter();
		// 视图重建时从第一页重新显示，新列表也要设置适配器
		list.clear();
		flag = true;

		// Requests page 1 right away; the response arrives asynchronously and fills the list
		// through initItemData.
		getDataFromServer(token,1);
		setPullToRefresh();
		return view;
	}

	private void setPullToRefresh() {
		// 设置下拉刷新的监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新刷新的时间
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				try {
					// 第一页还没到或失败了：请求第一页
					if (pageJson == null) {
						getDataFromServer(token, 1);
						return;
					}
					int totalPage = pageJson.getInt("totalPage");
					int pageNum = pageJson.getInt("pageNum");

					// For example, with pageNum 2 and totalPage 3, page 3 is requested; with
					// pageNum 3, the "last page" toast is shown and the indicator collapses.
					if (pageNum + 1 <= totalPage) {
						// 请求新的数据

						getDataFromServer(token,pageNum + 1);

					} else {

						// Posting with zero delay defers the toast and onRefreshComplete until
						// after onRefresh has returned, through the list view's message queue.
						listView.postDelayed(new Runnable() {

							@Override
							public void run() {
								// 提示没有数据
								Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT)
										.show();
								adapter.notifyDataSetChanged();
								// 收起
								listView.onRefreshComplete();
							}
						}, 0);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
		// With PULL_FROM_END, only a pull at the bottom triggers onRefresh, so the listener above
		// works as a load-more trigger.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void getDataFromServer(String token,int pageNum) {
		// 路径
		String url = "https://media-server.example/yswApp/customer/systemAdvices.json";
		// 创建HttpUtils对象
		HttpUtils utils = new HttpUtils(500000);
		RequestParams rParams = new RequestParams();
		rParams.addHeader("token", token);
		// 参数pageNum
		String params = "{'pageNum':'" + pageNum + "'}";
		HttpEntity bodyEntity = null;
		try {
			bodyEntity = new StringEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 放入请求体
		rParams.setBodyEntity(bodyEntity);

		utils.send(HttpRequest.HttpMethod.POST, url, rParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// getActivity is null once the fragment is detached, so the toast and list view
				// calls are skipped.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 页面已离开或重建：丢弃此回复
				if (getActivity() == null) {
					return;
				}
				initItemData(responseInfo.result);

			}
		});
	}

	/**
	 * A missing key throws a JSONException and stops parsing. Rows added before the failing item
	 * stay in list, but the adapter is not notified and the refresh indicator is not collapsed.
	 */
	protected void initItemData(String result) {
		// 解析
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 获取信息
			pageJson = jsonObject.getJSONObject("systemAdvicesList");
			// pageJson is assigned before "list" is read, so the page counters update even if the
			// list key is missing.
			JSONArray jsonArray = pageJson.getJSONArray("list");
			
			// 遍历集合
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject object = jsonArray.getJSONObject(i);
				// 找到布局
				View view = View.inflate(getActivity(),
						R.layout.system_message_item, null);
				// 找到TextView
				TextView tvContent = (TextView) view
						.findViewById(R.id.tv_system_message);
				// 找到TextView
				TextView tvTime = (TextView) view
						.findViewById(R.id.tv_system_message_time);
				// 获取时间
				String time = object.getString("createTime");
				// Cuts at the last ".", so "12:30:05.0" becomes "12:30:05". createTime must
				// contain a "." for this substring to succeed.
				time = time.substring(0, time.lastIndexOf("."));
				tvTime.setText(time);

				// 显示内容
				tvContent.setText("【" + object.getString("subject") + "】"
						+ "：" + object.getString("description"));

				list.add(view);
			}
			// The adapter is attached only on the first successful parse for each created view;
			// later pages only notify it.
			if (flag) {
				// 设置适配器
				listView.setAdapter(adapter);
				flag = false;
			}
			// 刷新数据

			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	// 适配器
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
			// Returns the stored row view and ignores convertView, so every row view stays in list
			// for as long as the list lives.
			return list.get(position);
		}

	}
}
