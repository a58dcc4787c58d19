/*
 * Shows the user's comment replies as a pull-to-refresh list that loads one page at a time from
 * the server. onCreateView resolves the token, clears the shared row list and requests page 1.
 * setPullToRefresh makes a pull at the end of the list request the next page, using the page info
 * that the last reply left in pageJson. Each successful reply goes to initItemData, which builds
 * one finished row view per entry and appends it to list, so MyAdapter only hands those views
 * back. The adapter is attached once per created view, tracked by flag.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageFragment extends Fragment {
	private PullToRefreshListView listView;
	/**
	 * Holds fully built row views, not raw data; rows from each loaded page pile up here until
	 * onCreateView clears them.
	 */
	private List<View> list = new ArrayList<View>();
	private MyAdapter adapter;
	private String token;
	/**
	 * Page info from the latest successful reply; while it is null, the refresh handler asks for
	 * page 1 again instead of the next page.
	 */
	private JSONObject pageJson;
	private DisplayImageOptions circleOptions = MyApplication.circleOptions;
	private DisplayImageOptions options = MyApplication.options;
	private ImageLoaderConfiguration config = MyApplication.config;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * True until the adapter is set on the current list view; onCreateView resets it so each newly
	 * inflated list gets the adapter.
	 */
	private Boolean flag = true;

	// 系统重建时用无参构造器，token在onCreateView中从mPref读取
	public MyMessageFragment() {
		// Sets up the shared ImageLoader with the app-wide config before any image is shown; the
		// token constructor reaches this through this().
		imageLoader.init(config);
	}

	public MyMessageFragment(String token) {
		this();
		this.token = token;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (token == null) {
			// With the no-argument constructor no token was passed, so it is read from the "mPref"
			// preferences and stays null if none is stored.
			token = getActivity().getSharedPreferences("mPref", Context.MODE_PRIVATE).getString("token", null);
		}
		View view = inflater.inflate(R.layout.fragment_my_message, null);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.lv_my_message_listview);
		adapter = new MyAdapter();
		// 视图重建时从第一页重新显示，新列表也要设置适配器
		list.clear();
		flag = true;
		getDataFromServer(token, 1);
		setPullToRefresh();
		return view;
	}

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
			// Rows are built in advance, so convertView is ignored and each position returns its
			// own stored view.
			return list.get(position);
		}

	}

	private void setPullToRefresh() {
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 设置更新时间.
				try {
					// 第一页还没到或失败了：请求第一页
					if (pageJson == null) {
						getDataFromServer(token, 1);
						return;
					}
					// For example, pageNum 2 with totalPage 3 requests page 3, while pageNum 3
					// with totalPage 3 takes the last-page branch.
					int totalPage = pageJson.getInt("totalPage");
					int pageNum = pageJson.getInt("pageNum");
					if (pageNum + 1 <= totalPage) {
						getDataFromServer(token, pageNum + 1);
					} else {
						// No request is sent on this branch, so the refresh indicator has to be
						// stopped here rather than by a server callback.
						listView.postDelayed(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getActivity(), "已经是最后一页了",
										Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
								listView.onRefreshComplete();
							}
						}, 0);// 延迟,改变刷新状态

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

		// Only a pull at the end of the list fires onRefresh, so the gesture loads more rows
		// instead of reloading from the top.
		listView.setMode(Mode.PULL_FROM_END);

	}

	private void getDataFromServer(String token, int pageNum) {
		String url = "https://app.example/yswApp/comment/myComment.json";
		HttpUtils utils = new HttpUtils(500000);
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("token", token);
		// The page number goes in the body as text; page 2 gives {'pageNum':'2'}.
		String params = "{'pageNum':'" + pageNum + "'}";
		HttpEntity bodyEntity = null;
		try {
			bodyEntity = new StringEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestParams.setBodyEntity(bodyEntity);
		utils.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A reply can arrive after the fragment has left its activity;
						// getActivity() is then null, so the toast and list view are left alone.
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

	protected void initItemData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Overwrites the stored page info, so the next pull works from the pageNum of this
			// reply.
			pageJson = jsonObject.getJSONObject("myCommentList");
			JSONArray jsonArray = pageJson.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry gets its own row view, which is kept in list for as long as the rows
				// last.
				View view = View.inflate(getActivity(),
						R.layout.fragment_message_my_item, null);
				ViewHold viewHold = new ViewHold();
				viewHold.imgHead = (ImageView) view
						.findViewById(R.id.img_head_item_my_message);
				viewHold.imgBook = (ImageView) view
						.findViewById(R.id.img_book_item_my_message);
				viewHold.tvName1 = (TextView) view
						.findViewById(R.id.tv_item_my_message_name1);
				viewHold.tvName2 = (TextView) view
						.findViewById(R.id.tv_item_my_message_name2);
				viewHold.tvTime = (TextView) view
						.findViewById(R.id.tv_item_my_message_time);
				viewHold.tvReply1 = (TextView) view
						.findViewById(R.id.tv_item_my_message_reply1);
				viewHold.tvReply2 = (TextView) view
						.findViewById(R.id.tv_item_my_message_reply2);
				viewHold.tvBookName = (TextView) view
						.findViewById(R.id.tv_item_my_message_book_name);
				viewHold.btnReply = (Button) view
						.findViewById(R.id.btn_item_my_message_reply);
				// Image paths in the reply are relative and get the server base prepended; the
				// avatar uses the circular display options.
				imageLoader.displayImage(
						"http://app.example"
								+ jsonArray.getJSONObject(i).getString("rPhoto"),
						viewHold.imgHead, circleOptions);
				imageLoader.displayImage(
						"http://app.example"
								+ jsonArray.getJSONObject(i).getString(
										"objectImg"), viewHold.imgBook, options);
				viewHold.tvName1.setText(jsonArray.getJSONObject(i).getString(
						"rName"));
				viewHold.tvName2.setText(jsonArray.getJSONObject(i).getString(
						"cName"));
				String time = jsonArray.getJSONObject(i).getString("rDate");
				// Cuts off the last '.' and everything after it, so "12:30:45.0" is shown as
				// "12:30:45".
				time = time.substring(0, time.lastIndexOf("."));
				viewHold.tvTime.setText(time);
				viewHold.tvReply1.setText(jsonArray.getJSONObject(i).getString(
						"rContent"));
				viewHold.tvReply2.setText(jsonArray.getJSONObject(i).getString(
						"content"));
				viewHold.tvBookName.setText(jsonArray.getJSONObject(i)
						.getString("objectName"));
				// The reply button only shows a toast; it sends nothing to the server.
				viewHold.btnReply.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(getActivity(), "回复评论",
								Toast.LENGTH_SHORT).show();
					}
				});
				list.add(view);
			}
			// Only the first page after a view is created attaches the adapter; later pages just
			// notify it.
			if (flag) {
				listView.setAdapter(adapter);
				flag = false;
			}
			adapter.notifyDataSetChanged();
			// Stops the pull indicator once the new rows are in the adapter.
			listView.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds a row's widgets only while that row is filled in; it is never stored on the view, so
	 * it is dropped after each loop pass.
	 */
	private static class ViewHold {

		public TextView tvName1;
		public TextView tvName2;
		public TextView tvTime;
		public TextView tvReply1;
		public TextView tvReply2;
		public TextView tvBookName;
		public Button btnReply;
		public ImageView imgHead;
		public ImageView imgBook;
	}

}
