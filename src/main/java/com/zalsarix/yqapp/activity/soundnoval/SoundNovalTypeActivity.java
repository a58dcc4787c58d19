/*
 * Shows one category of sound novels as a paged list with three filter tabs, fetching each page by
 * POST and appending its rows. getDataFromServer sends the page number, the category id from the
 * launching intent and the current tab's updateState. It parses the soundNovalList object with
 * Gson into listItemInfo, builds one row view per book into adapterListView1 and copies them onto
 * adapterListView2, which the adapter hands out directly. A pull in either direction asks for the
 * page after listItemInfo.pageNum, while a tab click empties both lists and reloads page 1.
 * Tapping a row stores that book's fields in the soundNovalInfo preferences and opens
 * SoundNovalDetailActivity.
 */
package com.zalsarix.yqapp.activity.soundnoval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.SoundNovalTypeInfo;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundNovalTypeActivity extends Activity {
	private PullToRefreshListView listView;
	private ListView actualListView;
	private ViewHold viewHold = null;
	/**
	 * Rows built from the most recent page only; cleared at the start of each successful response
	 * and on a tab click.
	 */
	private ArrayList<View> adapterListView1;
	/**
	 * Every row shown so far across pages, in order; the adapter reads from here, so rows must be
	 * appended here and followed by notifyDataSetChanged. Created in the constructor, while
	 * adapterListView1 is created in onCreate.
	 */
	private ArrayList<View> adapterListView2;
	private SoundNovalScienceListAdapter listViewAdapter;
	private TextView soundNovalResultNum;
	private TextView soundNovalHot;
	private TextView soundNovalLoading;
	private TextView soundNovalFinish;
	/**
	 * Last parsed page, holding pageNum, lastPage, totalRow and the book list; null until the
	 * first response succeeds, which the pull handler checks.
	 */
	private SoundNovalTypeInfo listItemInfo;
	/**
	 * Category id from the soundNovalBookId extra, sent as typeId in every request.
	 */
	private String typeId;
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shared configuration from MyApplication, handed to imageLoader.init in onCreate before any
	 * thumbnail is shown.
	 */
	ImageLoaderConfiguration configuration = MyApplication.config;

	Context context;

	public SoundNovalTypeActivity() {
		super();
		adapterListView2 = new ArrayList<View>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_noval_type);
		imageLoader.init(configuration);
		context = this;
		// 动态设置actionbar的title
		Bundle extras = getIntent().getExtras();
		Utils utils = new Utils();
		// The launching intent must carry extras with name and soundNovalBookId; without extras
		// getExtras returns null and this line throws.
		utils.createActionBar(this, extras.getString("name"));
		adapterListView1 = new ArrayList<View>();
		typeId = extras.getString("soundNovalBookId");

		// The request goes out before the list and header views exist; its callback, which uses
		// listView and soundNovalResultNum, runs later on the main thread, after onCreate has
		// finished.
		getDataFromServer(URL, 1, typeId, updateState);

		listView = (PullToRefreshListView) findViewById(R.id.lv_sound_noval_science);
		setPullToRefresh();
		actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
		listViewAdapter = new SoundNovalScienceListAdapter();
		// The header is added before setAdapter because older Android versions throw when
		// addHeaderView follows setAdapter.
		actualListView.addHeaderView(getView());
		actualListView.setAdapter(listViewAdapter);

	}

	private void setPullToRefresh() {
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Current date and time in abbreviated form, shown as the last-updated text under
				// the pull indicator.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Both pull directions load the next page, and nothing more is requested once
				// pageNum reaches lastPage. With no page yet (the first one failed or has not come)
				// the first page is asked for.
				if (listItemInfo == null) {
					getDataFromServer(URL, 1, typeId, updateState);
				} else if (listItemInfo.pageNum + 1 <= listItemInfo.lastPage) {
					getDataFromServer(URL, listItemInfo.pageNum + 1, typeId,
							updateState);
				} else {
					// Posting with no delay runs the toast and onRefreshComplete after onRefresh
					// has returned rather than inside it.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT)
									.show();
							listViewAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						}
					}, 0);
				}
			}
		});
		// BOTH lets a pull from the top and one from the bottom reach the same handler.
		listView.setMode(Mode.BOTH);
	}

	/**
	 * Builds the header with the result count and the three tabs, all sharing listener; Hot starts
	 * green to match the initial empty updateState.
	 */
	private View getView() {
		View view = View.inflate(getApplicationContext(),
				R.layout.sound_noval_title_below, null);
		soundNovalResultNum = (TextView) view
				.findViewById(R.id.sound_noval_result_num);
		soundNovalResultNum.setOnClickListener(listener);
		soundNovalHot = (TextView) view.findViewById(R.id.sound_noval_hot);
		soundNovalHot.setOnClickListener(listener);
		soundNovalLoading = (TextView) view
				.findViewById(R.id.sound_noval_loading);
		soundNovalLoading.setOnClickListener(listener);
		soundNovalFinish = (TextView) view.findViewById(R.id.sound_noval_finish);
		soundNovalFinish.setOnClickListener(listener);
		soundNovalHot.setTextColor(Color.GREEN);
		soundNovalLoading.setTextColor(Color.GRAY);
		soundNovalFinish.setTextColor(Color.GRAY);
		return view;
	}

	/**
	 * Clears all rows before requesting, so the new filter's first page is not appended to the old
	 * list; updateState is kept in the field so later pulls keep this filter.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			adapterListView1.clear();
			adapterListView2.clear();
			listViewAdapter.notifyDataSetChanged();
			switch (v.getId()) {
			case R.id.sound_noval_hot:
				soundNovalHot.setTextColor(Color.GREEN);
				soundNovalLoading.setTextColor(Color.GRAY);
				soundNovalFinish.setTextColor(Color.GRAY);
				updateState = "";
				getDataFromServer(URL, 1, typeId, updateState);
				break;
			case R.id.sound_noval_loading:
				soundNovalHot.setTextColor(Color.GRAY);
				soundNovalLoading.setTextColor(Color.GREEN);
				soundNovalFinish.setTextColor(Color.GRAY);
				updateState = "1";
				getDataFromServer(URL, 1, typeId, updateState);
				break;
			case R.id.sound_noval_finish:
				soundNovalHot.setTextColor(Color.GRAY);
				soundNovalLoading.setTextColor(Color.GRAY);
				soundNovalFinish.setTextColor(Color.GREEN);
				updateState = "2";
				getDataFromServer(URL, 1, typeId, updateState);
				break;
			default:
				break;
			}
		}
	};

	private final String URL = "http://novelapp.example/yswApp/SoundNoval/hotSoundNova.json";
	/**
	 * Current tab's filter: empty for Hot, "1" for the loading tab, "2" for the finish tab.
	 */
	private String updateState = "";

	/**
	 * The updateState parameter shadows the field; every caller passes the field's value.
	 */
	public void getDataFromServer(String url, int pageNum,
			String soundNovalBookId, String updateState) {
		// 创建json格式的数据
		String typeInfo = "{'pageNum':'" + pageNum + "','typeId':'"
				+ soundNovalBookId + "','updateState':'" + updateState + "'}";

		// 5000 ms connection timeout.
		HttpUtils http = new HttpUtils(5000);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(typeInfo));
		} catch (UnsupportedEncodingException e1) {
			// If the entity cannot be built, the request still goes out, with no body.
			e1.printStackTrace();
		}
		http.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						try {
							JSONObject pageInfo = new JSONObject(info.result);
							JSONObject soundNovalList = pageInfo
									.getJSONObject("soundNovalList");
							Gson gson = new Gson();
							// Replacing listItemInfo moves the page that the next pull asks for
							// and sets the totalRow shown in the header.
							listItemInfo = gson.fromJson(
									soundNovalList.toString(),
									SoundNovalTypeInfo.class);
							soundNovalResultNum
									.setText(listItemInfo.totalRow + "个结果");

							// only the views of this page are appended to the adapter list
							adapterListView1.clear();
							for (int i = 0; i < listItemInfo.list.size(); i++) {
								// The copies of i and of this page's info let the click listener
								// below open this row's book after later pages load.
								final int position = i;
								final SoundNovalTypeInfo listItemInfo = SoundNovalTypeActivity.this.listItemInfo;
								// 通过inflate获取一个view单元
								View view = View
										.inflate(getApplicationContext(),
												R.layout.sound_noval_list_item1,
												null);
								// A new holder per row; the viewHold field only refers to the last
								// row built, while each row keeps its own holder in its tag.
								viewHold = new ViewHold();
								viewHold.thum = (ImageView) view
										.findViewById(R.id.iv_sound_noval_thum);
								viewHold.title = (TextView) view
										.findViewById(R.id.tv_sound_noval_title);
								viewHold.author = (TextView) view
										.findViewById(R.id.tv_sound_noval_author);
								viewHold.price = (TextView) view
										.findViewById(R.id.tv_sound_noval_price);
								viewHold.progress = (TextView) view
										.findViewById(R.id.tv_sound_noval_progress);
								viewHold.des = (TextView) view
										.findViewById(R.id.tv_sound_noval_des);
								viewHold.playNum = (TextView) view
										.findViewById(R.id.tv_sound_noval_play_num);
								viewHold.subscribeNum = (TextView) view
										.findViewById(R.id.tv_sound_noval_subscribe_num);
								viewHold.updateTime = (TextView) view
										.findViewById(R.id.tv_sound_noval_update_time);
								viewHold.rlClick = (RelativeLayout) view
										.findViewById(R.id.rl_sound_noval_my_view);
								view.setTag(viewHold);

								viewHold.title
										.setText(listItemInfo.list.get(i).name);
								viewHold.author.setText("作者："
										+ listItemInfo.list.get(i).author);
								viewHold.price.setText("价格："
										+ listItemInfo.list.get(i).price + "云币");
								viewHold.progress
										.setText("进度：更新至"
												+ listItemInfo.list.get(i).chapterNum
												+ "章");
								viewHold.des.setText("简介："
										+ listItemInfo.list.get(i).description);
								viewHold.playNum
										.setText(listItemInfo.list.get(i).playNum);
								viewHold.subscribeNum
										.setText(listItemInfo.list.get(i).subscribeNum);
								viewHold.updateTime
										.setText(listItemInfo.list.get(i).updateTime);
								// img is a path appended to the site host; the loader fetches it
								// asynchronously into the thumbnail.
								imageLoader
										.displayImage(
												"http://novelapp.example"
														+ listItemInfo.list
																.get(i).img,
												viewHold.thum);

								viewHold.rlClick
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Book fields go to preferences rather than intent
												// extras; only the enterSoundNoval flag travels with
												// the intent.
												Intent intent = new Intent(
														context,
														SoundNovalDetailActivity.class);
												Editor editor = getSharedPreferences(
														"soundNovalInfo", Context.MODE_PRIVATE)
														.edit();
												editor.putString(
														"name",
														listItemInfo.list
																.get(position).name);
												editor.putString(
														"author",
														listItemInfo.list
																.get(position).author);
												editor.putString(
														"speaker",
														listItemInfo.list
																.get(position).speaker);
												editor.putString(
														"nickName",
														listItemInfo.list
																.get(position).nickName);
												editor.putString(
														"typeName",
														listItemInfo.list
																.get(position).typeName);
												editor.putString(
														"updateState",
														listItemInfo.list
																.get(position).updateState);
												editor.putString(
														"description",
														listItemInfo.list
																.get(position).description);
												editor.putString(
														"img",
														listItemInfo.list
																.get(position).img);
												editor.putString(
														"id",
														listItemInfo.list
																.get(position).id);
												editor.putInt(
														"chapterNum",
														listItemInfo.list
																.get(position).chapterNum);
												// commit writes synchronously, so the values are
												// stored before the detail activity starts.
												editor.commit();
												intent.putExtra(
														"enterSoundNoval", "1");
												startActivity(intent);
											}
										});

								adapterListView1.add(view);
							}
							// Appending keeps earlier pages in place, so a pull adds this page's
							// rows below them.
							for (View adapterItem : adapterListView1) {
								adapterListView2.add(adapterItem);
							}
							listViewAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Holds the views of one book row, filled once when the row is built.
	 */
	private static class ViewHold {
		public RelativeLayout rlClick;
		public ImageView thum;
		public TextView title;
		public TextView author;
		public TextView price;
		public TextView progress;
		public TextView des;
		public TextView playNum;
		public TextView subscribeNum;
		public TextView updateTime;
	}

	/**
	 * Rows are the prebuilt views in adapterListView2, so convertView is never reused and every
	 * loaded row stays in memory.
	 */
	class SoundNovalScienceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adapterListView2.size();
		}

		@Override
		public View getItem(int position) {
			return adapterListView2.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, since rows have no other stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the stored view for this position, ignoring convertView.
			return getItem(position);
		}

	}
}
