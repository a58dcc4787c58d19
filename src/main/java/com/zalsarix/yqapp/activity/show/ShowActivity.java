/*
 * Builds the program-show screen from three cached JSON files read at startup: a roll-picture
 * header, a grid of show-type menu buttons, and a three-column list of programs. The header
 * pictures come from rollpicture.txt, the menu from show_type.txt, and the first batch of programs
 * from recommend.txt. More programs load page by page when the last list item becomes visible:
 * getServerData POSTs the page number, and requestCallBack appends the parsed items to
 * listContents, which MyAdapter renders three per row. Pull-to-refresh in either direction only
 * waits two seconds on a worker thread, then collapses the indicator through handler.
 */
package com.zalsarix.yqapp.activity.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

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
import com.zalsarix.yqapp.adapter.RollPictureShowAdapter;
import com.zalsarix.yqapp.bean.json.RollPictureJson;
import com.zalsarix.yqapp.bean.json.ShowJson;
import com.zalsarix.yqapp.bean.json.ShowMenuJson;
import com.zalsarix.yqapp.customview.ImageMenu;
import com.zalsarix.yqapp.customview.MyView;
import com.zalsarix.yqapp.utils.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;

public class ShowActivity extends Activity {
	private PullToRefreshListView pullToRefreshListViewShow;
	/**
	 * Each roll-picture entry is a string array holding the image URL, id and link, or a single
	 * drawable URI when no cache exists.
	 */
	private ArrayList<String[]> list = new ArrayList<String[]>();
	private RollPictureShowAdapter showRollPicture;
	/**
	 * One HttpUtils instance is shared by all page requests.
	 */
	private HttpUtils utils = new HttpUtils();
	private Gson gson = new Gson();
	private RollPictureJson rollPictureJson;
	private ShowJson showJson;
	private ShowMenuJson showMenuJson;
	/**
	 * Program items behind MyAdapter. initViews replaces the list with the cached one, and each
	 * server page appends to it.
	 */
	private LinkedList<ShowJson.ListContent> listContents;
	private MyAdapter myAdapter = new MyAdapter();
	// 屏幕宽度
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		new Utils().createActionBar(this, "节目秀");

		// This empty list is a placeholder; initViews replaces it with showJson.list.
		listContents = new LinkedList<ShowJson.ListContent>();

		initViews();
	}

	private void initViews() {
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; each menu cell gets one fifth of it.
		width = dm.widthPixels;

		// 本地文件数据
		readRecommendPicture();
		readShowType();
		View view = View.inflate(this, R.layout.activity_title_show, null);// listView的头部视图
		// viewPager
		initRollPicture(view.findViewById(R.id.show_roll));
		// 初始化下拉控件
		pullToRefreshListViewShow = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_show);
		// 菜单表格
		// 1.得到表格
		TableLayout menuTable = (TableLayout) view
				.findViewById(R.id.show_menu_table);
		View.OnClickListener myListener;
		// showMenuJson must be non-null here, which requires show_type.txt to have been read
		// successfully.
		final ArrayList<ShowMenuJson.ShowTypes> typesList = showMenuJson.typesList;
		// 2.放入到表格中，直接显示，不隐藏
		final ImageMenu[] texts = new ImageMenu[typesList.size()];
		myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < typesList.size(); i++) {
					// Finds the tapped button by identity in texts and passes that type's id and
					// name to ShowTypeActivity.
					if (v == texts[i]) {
						Intent intent = new Intent(ShowActivity.this,
								ShowTypeActivity.class);
						// 参数
						intent.putExtra("typeId", typesList.get(i).id);
						intent.putExtra("name", typesList.get(i).name);
						startActivity(intent);
					}
				}
			}
		};
		for (int i = 0; i < typesList.size(); i++) {
			ImageMenu textView = new ImageMenu(this, typesList.get(i).name,
					"http://media-server.example" + typesList.get(i).appImgUrl);
			textView.setOnClickListener(myListener);
			texts[i] = textView;
		}
		// 每行5个菜单
		for (int i = 0; i < typesList.size(); i += 5) {
			TableRow menuRow = new TableRow(this);
			menuRow.setPadding(0, 5, 0, 0);
			for (int j = i; j < i + 5 && j < typesList.size(); j++) {
				// Each cell is width / 5 wide; a 1080-pixel screen gives 216-pixel cells.
				menuRow.addView(texts[j], width / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			menuTable.addView(menuRow);
		}
		// 节目数据
		// 初始化列表
		listContents = showJson.list;
		// In BOTH mode, pulls at either end go to onRefreshListener, which only collapses the
		// indicator after a delay.
		pullToRefreshListViewShow.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置上拉加载提示
		pullToRefreshListViewShow.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		// 正在加载
		pullToRefreshListViewShow.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载");
		// 松开加载
		pullToRefreshListViewShow.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载");
		pullToRefreshListViewShow.setOnRefreshListener(onRefreshListener);

		pullToRefreshListViewShow
				.setOnLastItemVisibleListener(onLastItemVisibleListener);
		ListView actualListView = pullToRefreshListViewShow.getRefreshableView();

		registerForContextMenu(actualListView);// 注册上下文菜单
		// The header is added before setAdapter, which ListView required before API 19.
		actualListView.addHeaderView(view);
		actualListView.setAdapter(myAdapter);
	}

	/**
	 * Created during construction on the main thread. The worker below sends message 17, and
	 * handling it here runs onRefreshComplete on the main thread, where view calls must happen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				pullToRefreshListViewShow.onRefreshComplete();
			}
		};
	};

	PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 完成刷新
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Sleeping on a worker thread keeps the two-second wait off the UI thread.
						Thread.sleep(2000);
						handler.sendEmptyMessage(17);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}).start();

		}
	};
	/**
	 * The last page requested from the server; the first load-more asks for page 2.
	 */
	int pageNum = 1;
	PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// The counter advances before each request, so every time the last item becomes
			// visible the next page is requested, whether or not the previous reply has arrived.
			pageNum++;
			getServerData(
					"http://media-server.example/yswApp/index/hotItems.json", "{'pageNum':'"
							+ pageNum + "'}");
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Integer division: 8 items give 2 rows, and the 2 leftover items are not shown until
			// more arrive.
			return listContents.size() / 3;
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
		public View getView(int row, View convertView, ViewGroup container) {
			ViewHolder holder;
			// A reused row keeps its ViewHolder in the tag, which avoids three findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(ShowActivity.this).inflate(
						R.layout.ll_list_refresh, null);
				holder.myViews[0] = (MyView) convertView
						.findViewById(R.id.myview1_show);
				holder.myViews[1] = (MyView) convertView
						.findViewById(R.id.myview2_show);
				holder.myViews[2] = (MyView) convertView
						.findViewById(R.id.myview3_show);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 每行显示3个节目
			for (int i = 0; i < 3; i++) {
				holder.myViews[i].setGoActivity(ShowActivity.this,
						listContents.get(3 * row + i).columnId,
						listContents.get(3 * row + i).itemPeriod, listContents
								.get(3 * row + i).id);
				holder.myViews[i].setAudio(ShowActivity.this,
						"http://media-server.example" + listContents.get(3 * row + i).audioUrl,
						listContents.get(3 * row + i).columnId,
						listContents.get(3 * row + i).itemPeriod, listContents
								.get(3 * row + i).id);
				holder.myViews[i].setImage("http://media-server.example" + listContents.get(3 * row + i).imgUrl);
				holder.myViews[i].setListenCount(listContents
						.get(3 * row + i).playNum);
				holder.myViews[i].setContentDisc(listContents.get(3*row+i).name);
			}
			return convertView;
		}

	}

	// 以下是轮播图
	public void initRollPicture(View view) {
		// 加载本地数据
		readRollPicture();
		// rollPictureJson is null when rollpicture.txt is missing or unreadable.
		if (rollPictureJson != null) {
			for (RollPictureJson.PictureList pictureList : rollPictureJson.rollPicList) {
				list.add(new String[] {
						"http://media-server.example" + pictureList.appImgUrl, pictureList.id,
						pictureList.imgLink });
			}

		} else {
			// Four identical placeholder slides are used when there is no cached picture data.
			list.add(new String[] { "drawable://2130837531" });
			list.add(new String[] { "drawable://2130837531" });
			list.add(new String[] { "drawable://2130837531" });
			list.add(new String[] { "drawable://2130837531" });
		}
		// The adapter gets the entry list; initView binds it to the header view, and initdata runs
		// after that.
		showRollPicture = new RollPictureShowAdapter(ShowActivity.this, list);
		showRollPicture.initView(view);
		showRollPicture.initdata();
	}

	/**
	 * 向服务器请求数据
	 * 
	 * @param url
	 *            请求的地址
	 * @param parameter
	 *            请求的参数
	 */
	private final void getServerData(String url, String parameter) {
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(parameter, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
	}

	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> objectResponseInfo) {
			// Drops the first 13 characters and the last one before parsing, so the reply must
			// wrap the JSON object in a prefix of exactly that length and a one-character suffix.
			showJson = gson.fromJson(objectResponseInfo.result.substring(13,
					objectResponseInfo.result.length() - 1), ShowJson.class);
			// New items are appended after the existing ones, and notifyDataSetChanged lets
			// getCount grow.
			listContents.addAll(showJson.list);
			myAdapter.notifyDataSetChanged();
			pullToRefreshListViewShow.onRefreshComplete();
		}
	};

	// 从本地中把数据拿出来
	public void readRollPicture() {
		FileReader fileReader;
		// The empty catches swallow a missing or unreadable file, leaving rollPictureJson as it
		// was, which is null on the first call.
		try {
			fileReader = new FileReader(
					"/data/data/com.zalsarix.yqapp/aloe/rollpicture.txt");
			BufferedReader br = new BufferedReader(fileReader);
			String str;
			// Each line is parsed and overwrites the field, so only the last line's result
			// remains; an empty file leaves the field unchanged.
			while ((str = br.readLine()) != null) {
				rollPictureJson = gson.fromJson(str, RollPictureJson.class);
			}
			br.close();
			fileReader.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Same pattern as readRollPicture, filling showJson from recommend.txt.
	 */
	public void readRecommendPicture() {
		FileReader fileReader;
		try {
			fileReader = new FileReader(
					"/data/data/com.zalsarix.yqapp/aloe/recommend.txt");
			BufferedReader br = new BufferedReader(fileReader);
			String str;
			while ((str = br.readLine()) != null) {
				showJson = gson.fromJson(str, ShowJson.class);
			}
			br.close();
			fileReader.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Same pattern, filling showMenuJson from show_type.txt.
	 */
	public void readShowType() {
		FileReader fileReader;
		try {
			fileReader = new FileReader(
					"/data/data/com.zalsarix.yqapp/aloe/show_type.txt");
			BufferedReader br = new BufferedReader(fileReader);
			String str;
			while ((str = br.readLine()) != null) {
				showMenuJson = gson.fromJson(str, ShowMenuJson.class);
			}
			br.close();
			fileReader.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Being a static nested class, it keeps no reference to the Activity; it only caches the three
	 * MyView cells of a row.
	 */
	private static class ViewHolder {
		public MyView[] myViews = new MyView[3];
	}

}
