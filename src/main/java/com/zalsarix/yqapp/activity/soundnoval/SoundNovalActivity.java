/*
 * Shows a pull-to-refresh list of audiobooks. Its first row is a header with a picture carousel
 * and category buttons, and each later row shows up to six books from one fetched page. onCreate
 * finds the views, then initData fills the carousel entries from a cached file and restores a
 * cached page from preferences, and only then are the refresh listener and the adapter attached.
 * Each pull calls GetDataTask, which posts for the next page and appends it to listViewInfoInfo;
 * the adapter draws row n from entry n-1. The category listener either toggles the extra-category
 * panel or opens SoundNovalTypeActivity.
 */
package com.zalsarix.yqapp.activity.soundnoval;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.adapter.RollPictureSoundNovalAdapter;
import com.zalsarix.yqapp.bean.SoundNovalListViewInfo;
import com.zalsarix.yqapp.bean.SoundNovalListViewInfo.ListItemInfo;
import com.zalsarix.yqapp.bean.json.RollPictureJson;
import com.zalsarix.yqapp.customview.SoundNovalListItemMyView;
import com.zalsarix.yqapp.customview.SoundNovalListItemMyView2;
import com.zalsarix.yqapp.utils.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundNovalActivity extends Activity {
	private PullToRefreshListView soundNovalListView;

	/**
	 * Carousel entries handed to RollPictureSoundNovalAdapter: either {image URL, id, link} taken
	 * from the cached file or a single placeholder drawable URI.
	 */
	private List<String[]> list = new ArrayList<String[]>();
	private MySoundNovalListAdapter adapter = new MySoundNovalListAdapter();
	private RadioButton rbSoundNovalTypeMore;
	private LinearLayout llSoundNovalTypeMore;
	/**
	 * Views of the row last built by initItemView; both lists are rebuilt on each getView call for
	 * a non-header row, so they point at the most recently inflated row.
	 */
	private List<SoundNovalListItemMyView> listListItemMyView1;
	private List<SoundNovalListItemMyView2> listListItemMyView2;
	/**
	 * Latest parsed page; its pageNum, totalPage and nextPage decide what the next refresh
	 * requests. Stays null until a page is restored or loaded.
	 */
	private SoundNovalListViewInfo soundNovalListViewInfo;
	private ArrayList<ListItemInfo> listViewInfo;
	/**
	 * One entry per loaded page, in load order; entry k is drawn as list row k+1 because row 0 is
	 * the header.
	 */
	private ArrayList<ArrayList<ListItemInfo>> listViewInfoInfo = new ArrayList<ArrayList<ListItemInfo>>();
	private RollPictureJson rollPictureJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_noval);
		// initView must run first because setPullToRefresh and setAdapter both use the list view
		// it finds; initData runs before setAdapter so a restored page is already counted by
		// getCount.
		initView();
		initData();
		setPullToRefresh();
		soundNovalListView.setAdapter(adapter);
	}

	private void initView() {
		new Utils().createActionBar(this, "有声书");

		soundNovalListView = (PullToRefreshListView) findViewById(R.id.lv_sound_noval_listview);
	}

	private void setPullToRefresh(){
		// 给listview设置下拉刷新监听事件
		soundNovalListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh indicator with the current date and abbreviated time each
				// time a pull starts.
				String label=DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: pageNum 2 with totalPage 3 fetches another page; pageNum 3 with
				// totalPage 3 shows the last-page toast. With no page yet (none cached, none
				// loaded) the first page is fetched.
				if (soundNovalListViewInfo == null) {
					GetDataTask();
					return;
				}
				int nowPage=soundNovalListViewInfo.pageNum;
				int totalPage=soundNovalListViewInfo.totalPage;
				if((nowPage+1)<=totalPage){
					GetDataTask();
				}else {
					// Posted rather than run inline, so the toast, redraw and onRefreshComplete
					// run on the UI thread after onRefresh returns; without onRefreshComplete the
					// indicator would stay in its refreshing state.
					soundNovalListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"已经是最后一页了",Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
							soundNovalListView.onRefreshComplete();
						}
					}, 0);

				}

			}
		});
		// BOTH makes pull-down and pull-up fire the same listener, so either gesture loads the
		// next page; nothing reloads page 1 once a page is known.
		soundNovalListView.setMode(Mode.BOTH);
	}

	/**
	 * Requests the page named by nextPage from the latest parsed response (page 1 when there is none)
	 * and appends it as one more list row. Earlier rows are kept, not replaced.
	 */
	protected void GetDataTask() {
		String urlPath = "http://audiobook.example/yswApp/SoundNoval/hotSoundNova.json";

		// The body is a JSON-like object with single-quoted key and value, e.g. nextPage 3 gives
		// {'pageNum':'3'}; with no page yet it asks for page 1.
		String params = "{'pageNum':'" + (soundNovalListViewInfo == null ? 1 : soundNovalListViewInfo.nextPage) + "'}";
		// 5*1000 is the connection timeout in milliseconds passed to xUtils.
		HttpUtils http = new HttpUtils(5*1000);
		RequestParams requestParams = new RequestParams();
		try {
			StringEntity entity = new StringEntity(params);
			requestParams.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		http.send(HttpMethod.POST, urlPath, requestParams,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Nothing is stored on failure, so the next pull asks for the same page again.
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				soundNovalListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject js;
					js = new JSONObject(responseInfo.result);
					JSONObject jsonObject = js.getJSONObject("soundNovalList");
					Gson gson = new Gson();
		        	// Replacing soundNovalListViewInfo is what advances paging: the next refresh
		        	// reads this response's pageNum, totalPage and nextPage.
		        	soundNovalListViewInfo = gson.fromJson(jsonObject.toString(), SoundNovalListViewInfo.class);
					listViewInfo = soundNovalListViewInfo.list;
		        	// Appended, never replaced, so each successful load adds one row; loading the
		        	// same page twice would show it twice.
		        	listViewInfoInfo.add(listViewInfo);
				} catch (JSONException e) {
					// On a JSON error nothing is appended, but the lines below still run so the
					// refresh indicator is released.
					e.printStackTrace();
				}
	            // 更新listview
	            adapter.notifyDataSetChanged();
	            // 告诉listview数据加载完毕
	            soundNovalListView.onRefreshComplete();
			}
		});

	}

	class MySoundNovalListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One extra for the header at position 0; with no pages loaded the list shows only the
			// header.
			return listViewInfoInfo.size()+1;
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

			// convertView is never reused: each call inflates a fresh view, and for the header it
			// also builds a new carousel adapter and rewires the category buttons.
			View view = null;
			if (position == 0) {
				view = View.inflate(getApplicationContext(), R.layout.sound_noval_list_item_first, null);
				RollPictureSoundNovalAdapter adapter = new RollPictureSoundNovalAdapter(SoundNovalActivity.this, list);
				adapter.initView(view);
				adapter.initData();
				initView(view);
			} else {
				view = View.inflate(getApplicationContext(), R.layout.sound_noval_list_item_other, null);
				initItemView(view);
				// position-1 skips the header; e.g. position 2 draws the second loaded page.
				ArrayList<ListItemInfo> list = listViewInfoInfo.get(position-1);
    			for (int i = 0; i < list.size(); i++) {
    				// Items 0 and 1 fill the two SoundNovalListItemMyView views, items 2 to 5 fill
    				// SoundNovalListItemMyView2 views, and any item past index 5 is not shown.
    				switch (i) {
					case 0:
					case 1:
						listListItemMyView1.get(i).setTvSoundNovalTitle(list.get(i).name);
						listListItemMyView1.get(i).setTvSoundNovalAuthor(list.get(i).author);
						listListItemMyView1.get(i).setTvSoundNovalPrice(list.get(i).price);
						listListItemMyView1.get(i).setTvSoundNovalProgress(list.get(i).chapterNum+"");
						listListItemMyView1.get(i).setTvSoundNovalDes(list.get(i).description);
						listListItemMyView1.get(i).setTvSoundNovalUpdateTime(list.get(i).updateTime);
						listListItemMyView1.get(i).setTvSoundNovalPlayNum(list.get(i).playNum);
						listListItemMyView1.get(i).setIvSoundNoval(list.get(i).img);
						listListItemMyView1.get(i).setOnClickListener(list.get(i));
						break;
					default:
						switch (i) {
						case 2:
							case 3:
							case 4:
							case 5:
								// i indexes listListItemMyView2 directly; initItemView pads that
								// list so indices 2 to 5 land on myView3 to myView6.
								listListItemMyView2.get(i).setTextSoundNovalTitle2(list.get(i).name);
								listListItemMyView2.get(i).setTextSoundNovalAuthor2(list.get(i).author);
								listListItemMyView2.get(i).setTextSoundNovalPrice2(list.get(i).price);
								listListItemMyView2.get(i).setTextSoundNovalPlayNum2(list.get(i).playNum);
								listListItemMyView2.get(i).setTextSoundNovalsubscribe2(list.get(i).subscribeNum);
								listListItemMyView2.get(i).setTextSoundNovalUpdateTime2(list.get(i).updateTime);
								listListItemMyView2.get(i).setImgSoundNoval2(list.get(i).img);
								listListItemMyView2.get(i).setOnClickListener(list.get(i));
								break;
						default:
							break;
						}
					}

				}
			}
			return view;
		}
	}

	private void initView(View view) {

		RadioButton rbSoundNovalTypeScience = (RadioButton) view.findViewById(R.id.sound_noval_type_science);
		rbSoundNovalTypeScience.setOnClickListener(listener);
		RadioButton rbSoundNovalTypeArticle = (RadioButton) view.findViewById(R.id.sound_noval_type_article);
		rbSoundNovalTypeArticle.setOnClickListener(listener);
		RadioButton rbSoundNovalTypeAncient = (RadioButton) view.findViewById(R.id.sound_noval_type_ancient);
		rbSoundNovalTypeAncient.setOnClickListener(listener);
		RadioButton rbSoundNovalTypeClassics = (RadioButton) view.findViewById(R.id.sound_noval_type_classics);
		rbSoundNovalTypeClassics.setOnClickListener(listener);
		RadioButton rbSoundNovalTypePolitical = (RadioButton) view.findViewById(R.id.sound_noval_type_political);
		rbSoundNovalTypePolitical.setOnClickListener(listener);
		RadioButton rbSoundNovalTypePoetry = (RadioButton) view.findViewById(R.id.sound_noval_type_poetry);
		rbSoundNovalTypePoetry.setOnClickListener(listener);
		RadioButton rbSoundNovalTypeChildren = (RadioButton) view.findViewById(R.id.sound_noval_type_children);
		rbSoundNovalTypeChildren.setOnClickListener(listener);
		RadioButton rbSoundNovalTypeNovel = (RadioButton) view.findViewById(R.id.sound_noval_type_novel);
		rbSoundNovalTypeNovel.setOnClickListener(listener);
		// Stored in fields, unlike the other buttons, because the listener changes this button's
		// text and icon and toggles the panel below; since the header is re-inflated, the fields
		// refer to the newest header.
		rbSoundNovalTypeMore = (RadioButton) view.findViewById(R.id.sound_noval_type_more);
		rbSoundNovalTypeMore.setOnClickListener(listener);

		llSoundNovalTypeMore = (LinearLayout) view.findViewById(R.id.ll_sound_noval_type_more);
	}

	public void initItemView(View view) {
		listListItemMyView1 = new ArrayList<SoundNovalListItemMyView>();
		listListItemMyView2 = new ArrayList<SoundNovalListItemMyView2>();
		SoundNovalListItemMyView myView1 = (SoundNovalListItemMyView) view.findViewById(R.id.sound_noval_myview1);
		listListItemMyView1.add(myView1);
		SoundNovalListItemMyView myView2 = (SoundNovalListItemMyView) view.findViewById(R.id.sound_noval_myview2);
		listListItemMyView1.add(myView2);

		// myView3 is added three times so that indices 0 and 1 are filler and getView's item index
		// maps straight through: 2 → myView3, 3 → myView4, 4 → myView5, 5 → myView6.
		SoundNovalListItemMyView2 myView3 = (SoundNovalListItemMyView2) view.findViewById(R.id.sound_noval_myview3);
		listListItemMyView2.add(myView3);
		listListItemMyView2.add(myView3);
		listListItemMyView2.add(myView3);
		SoundNovalListItemMyView2 myView4 = (SoundNovalListItemMyView2) view.findViewById(R.id.sound_noval_myview4);
		listListItemMyView2.add(myView4);
		SoundNovalListItemMyView2 myView5 = (SoundNovalListItemMyView2) view.findViewById(R.id.sound_noval_myview5);
		listListItemMyView2.add(myView5);
		SoundNovalListItemMyView2 myView6 = (SoundNovalListItemMyView2) view.findViewById(R.id.sound_noval_myview6);
		listListItemMyView2.add(myView6);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The More button only expands or collapses the extra-category panel and starts
			// nothing; every other id reaching this listener starts SoundNovalTypeActivity.
			if(v.getId()==R.id.sound_noval_type_more){
				// Toggles on the panel's current visibility, so the label, icon and panel always
				// change together.
				if(llSoundNovalTypeMore.getVisibility()==LinearLayout.GONE){
					rbSoundNovalTypeMore.setText("收起");
					rbSoundNovalTypeMore.setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.sound_noval_type_less, 0, 0);
					llSoundNovalTypeMore.setVisibility(LinearLayout.VISIBLE);
				}else{
					rbSoundNovalTypeMore.setText("更多");
					rbSoundNovalTypeMore.setCompoundDrawablesWithIntrinsicBounds(0,  R.drawable.sound_noval_type_more, 0, 0);
					llSoundNovalTypeMore.setVisibility(LinearLayout.GONE);
				}
			}else{
				// Each category puts a fixed book-type id and a display name under
				// soundNovalBookId and name; an id not listed starts the activity with an empty
				// bundle.
				Intent intent = new Intent(SoundNovalActivity.this,SoundNovalTypeActivity.class);
				Bundle bundle = new Bundle();
				switch (v.getId()) {
				case R.id.sound_noval_type_science:
					bundle.putString("soundNovalBookId", "0f02419f91d142ce8af66bc2cf6710dd");
					bundle.putString("name", "Science books");
					break;
				case R.id.sound_noval_type_article://文章
					bundle.putString("soundNovalBookId", "9149796cbfda462bbaadec4f38ed5b9c");
					bundle.putString("name", "Article");
					break;
				case R.id.sound_noval_type_ancient://古籍
					bundle.putString("soundNovalBookId", "b69b49666f974fa4b599f44aa4a881c5");
					bundle.putString("name", "Ancient books");
					break;
				case R.id.sound_noval_type_classics:
					bundle.putString("soundNovalBookId", "79fd6e2f0d6f4a62ac8ff9ab384c490b");
					bundle.putString("name", "Classics");
					break;
				case R.id.sound_noval_type_political:
					bundle.putString("soundNovalBookId", "1b2654c2c4454bab99df5d0df4ff2be3");
					bundle.putString("name", "Political");
					break;
				case R.id.sound_noval_type_poetry:
					bundle.putString("soundNovalBookId", "7974cd2b9c4541679ab734c5bb809183");
					bundle.putString("name", "Poetry");
					break;
				case R.id.sound_noval_type_children:
					bundle.putString("soundNovalBookId", "86bb35abb57e4705b1bcb24fe7d248cc");
					bundle.putString("name", "Children's books");
					break;
				case R.id.sound_noval_type_novel:
					bundle.putString("soundNovalBookId", "13e7493fbbdb4c8e8175a99c64df1854");
					bundle.putString("name", "Novel");
					break;
				default:
					break;
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}
	};

	private void initData() {
		// 读取存储于手机的轮播图数据
		try {
			// Each line is parsed as a whole RollPictureJson and overwrites the previous result,
			// so only the last line counts.
			FileReader fr = new FileReader("/data/data/com.zalsarix.yqapp/aloe/soundNovalRoll.txt");
			BufferedReader br = new BufferedReader(fr);
			String s = "";
			while ((s = br.readLine()) != null) {
				Gson gson = new Gson();
				rollPictureJson = gson.fromJson(s, RollPictureJson.class);
			}
			br.close();
			fr.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		// A missing or unreadable file is ignored above, leaving rollPictureJson null and falling
		// through to the placeholders.
		if (rollPictureJson != null) {
			for (RollPictureJson.PictureList e : rollPictureJson.rollPicList) {
				// Server-relative image paths get the host prefixed; each entry is {image URL, id,
				// link}.
				list.add(new String[]{"http://audiobook.example"+e.appImgUrl, e.id, e.imgLink});
			}
		} else {
			// Without cached carousel data the header shows four copies of one drawable, each
			// entry holding only the URI.
			list.add(new String[]{"drawable://2130837531"});
			list.add(new String[]{"drawable://2130837531"});
			list.add(new String[]{"drawable://2130837531"});
			list.add(new String[]{"drawable://2130837531"});
		}
		// A page cached under soundNovalListInfo becomes row 1 and sets soundNovalListViewInfo, so
		// the first pull asks for that page's nextPage instead of page 1.
		SharedPreferences mPref = getSharedPreferences("mPref", MODE_PRIVATE);
		String listItemInfo = mPref.getString("soundNovalListInfo", null);

		Gson gson = new Gson();
		if (listItemInfo != null) {
			soundNovalListViewInfo = gson.fromJson(listItemInfo, SoundNovalListViewInfo.class);
			listViewInfo = soundNovalListViewInfo.list;
			listViewInfoInfo.add(listViewInfo);
		}
	}

}
