/*
 * Shows one type's items in a pull-to-refresh grid, loaded a page at a time by POST requests that
 * carry the page number and the typeId from the launching intent. The first page loads in
 * onCreate. Pulling up asks for the next page, and each successful response is appended to
 * listsGrid, which the adapter reads directly. Pulling down fetches nothing; a background thread
 * waits two seconds and then posts message 17 so the handler ends the refresh animation on the
 * main thread.
 */
package com.zalsarix.yqapp.activity.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.bean.json.ShowTypeJson;
import com.zalsarix.yqapp.customview.MyView;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;

/**
 * 总列表
 */
public class ShowTypeActivity extends Activity {
	
	private HttpUtils utils;
	/**
	 * Each screen's own grid: message 17 ends the refresh on the grid of the screen that was pulled.
	 */
	private PullToRefreshGridView pullRefreshGridView;
	private GridView gridView;
	private MyBaseAdapter myBaseAdapter;
	private int currentNum = 1;
	private LinkedList<ShowTypeJson.ListContent> listsGrid;
	private String typeId = "";
	private Gson gson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_type);
		utils = new HttpUtils();
		gson = new Gson();
		listsGrid = new LinkedList<>();
		Intent intent = getIntent();
		typeId = intent.getStringExtra("typeId");
		// This local variable shadows the HttpUtils field of the same name, but only until the end
		// of onCreate.
		Utils utils = new Utils();
		utils.createActionBar(this, intent.getStringExtra("name"));
		initView();
		// Must come after initView: the response callback uses myBaseAdapter and
		// pullRefreshGridView, so both have to exist before any reply arrives.
		getServerData(currentNum);
	}
	private void initView() {
		pullRefreshGridView = (PullToRefreshGridView)findViewById(R.id.show_type_grid);
		gridView = pullRefreshGridView.getRefreshableView();
		pullRefreshGridView.setOnRefreshListener(listener);
		myBaseAdapter = new MyBaseAdapter();
		gridView.setAdapter(myBaseAdapter);
	}
	/**
	 * getCount is the current size of listsGrid, so the grid grows as pages are appended. Nothing
	 * else here sees item ids or objects.
	 */
	class MyBaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listsGrid.size();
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
			// Views are reused. Every displayed field is set again below, so a reused view never
			// keeps the previous item's data.
			if (convertView == null) {
				convertView = new MyView(ShowTypeActivity.this);
			}
			((MyView)convertView).setGoActivity(ShowTypeActivity.this, listsGrid.get(position).columnId,listsGrid.get(position).itemPeriod,listsGrid.get(position).id);
			((MyView)convertView).setAudio(ShowTypeActivity.this, "http://media-app.example"+listsGrid.get(position).audioUrl,listsGrid.get(position).columnId,listsGrid.get(position).itemPeriod,listsGrid.get(position).id);
			((MyView)convertView).setImage("http://media-app.example"+listsGrid.get(position).imgUrl);
			((MyView)convertView).setListenCount(listsGrid.get(position).playNum);
			((MyView)convertView).setContentDisc(listsGrid.get(position).name);
			return convertView;
		}
		
	}
	/**
	 * OnRefreshListener2 gives pull-down and pull-up their own callbacks.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> listener = new PullToRefreshBase.OnRefreshListener2<GridView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// The sleep runs off the main thread. The handler was created on the main thread, so
			// onRefreshComplete runs there.
			new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						handler.sendEmptyMessage(17);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// The page number advances before the request; a failed request takes it back.
			currentNum++;
			getServerData(currentNum);
		}
		
	};
	/**
	 * The parameter shadows the field, so the body uses the page number that was passed in.
	 */
	private void getServerData(int currentNum) {
		RequestParams params = new RequestParams();
		StringEntity stringEntity = null;
		try {
			// For page 2 and typeId 5 the body becomes {'pageNum':'2','typeId':'5'}.
			stringEntity = new StringEntity("{'pageNum':'"+currentNum+"','typeId':'"+typeId+"'}");
			params.setBodyEntity(stringEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, "http://media-app.example/yswApp/item/typeItems.json", params, requestCallBack);
	}
	
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			ShowTypeJson showTypeJson = gson.fromJson(responseInfo.result, ShowTypeJson.class);
			// Appending to the end keeps the pages in the order they were loaded.
			listsGrid.addAll(showTypeJson.itemsList.list);
			myBaseAdapter.notifyDataSetChanged();
			pullRefreshGridView.onRefreshComplete();
		}
		
		@Override
		public void onFailure(HttpException error, String msg) {
			// For example, if loading page 3 fails, the counter drops back to 2, so the next
			// pull-up asks for page 3 again.
			currentNum--;
			Toast.makeText(ShowTypeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			pullRefreshGridView.onRefreshComplete();
		}
	};
	// Message 17 ends the pull-down refresh animation
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				pullRefreshGridView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};
}
