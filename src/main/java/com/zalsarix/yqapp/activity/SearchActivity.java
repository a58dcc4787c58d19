/*
 * Runs a search screen with two panels: a start panel for hot words and saved history, and a
 * results panel for paged server results. The handlers switch between them by setting each panel's
 * visibility. On creation it fetches the hot-word list; a search starts from the keyboard search
 * action, a hot-word tag, a history row or one of three category tabs, and each one clears the
 * matching result list, resets pageNum to 1 and POSTs through getServerData. Every reply arrives
 * in the single callBack, which tells replies apart by their top-level JSON key, appends to the
 * matching list and advances pageNum, so reaching the last row requests the next page. One adapter
 * class serves both the history list and the results list. History is saved as a string in
 * onDestroy and parsed back in initView.
 */
package com.zalsarix.yqapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.bean.json.SearchCoulumnJson;
import com.zalsarix.yqapp.bean.json.SearchItemJson;
import com.zalsarix.yqapp.bean.json.SearchItemJson.ItemContent;
import com.zalsarix.yqapp.bean.json.SearchJson;
import com.zalsarix.yqapp.bean.json.SearchSoundJson;
import com.zalsarix.yqapp.customview.WrapLayout;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.http.entity.StringEntity;

public class SearchActivity extends Activity{
	
	private EditText editText;
	private TextView textView;
	/**
	 * lLayout1 is the panel shown before a search and lLayout2 the one shown with results; every
	 * handler flips both together so only one is visible.
	 */
	private LinearLayout lLayout1,lLayout2;
	private ListView actualListView,historyListView;
	private PullToRefreshListView ptrListView;
	private MyBaseAdapter myBaseAdapter,historyBaseAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = MyApplication.options;
	/**
	 * The parity of show decides what the textView button does: odd means the results panel is up.
	 * dataType picks which of the three result lists the adapter, scroll paging and item clicks
	 * use.
	 */
	private int show,dataType;//dataType 0-节目类型, 1-专辑, 2-有声小说
	private LinkedList<ItemContent> itemsList;
	private LinkedList<SearchCoulumnJson.ContentList> coulumnList;
	private LinkedList<SearchSoundJson.ContentList> soundList;
	private LinkedList<String> saveSearchData;
	private ArrayList<SearchJson.SearchHotList> hotList;
	
	private HttpUtils utils;
	private Gson gson;
	private final String ITEM_URL = "http://app-host.example/yswApp/search/searchItem.json";
	private final String COULUMN_URL = "http://app-host.example/yswApp/search/searchColumns.json";
	private final String SOUND_RUL = "http://app-host.example/yswApp/search/searchSoundNoval.json";
	
	private ImageLoaderConfiguration config = MyApplication.config;
	
	/**
	 * The page to request next; each new search resets it to 1 and onSuccess increments it after
	 * every reply.
	 */
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);// 全局初始化此配置
		// initView must run first, because initData attaches the editor listener to editText,
		// which initView looks up.
		initView();
		initData();
		
	}
	
	private void initView(){
		itemsList = new LinkedList<ItemContent>();
		coulumnList = new LinkedList<SearchCoulumnJson.ContentList>();
		soundList = new LinkedList<SearchSoundJson.ContentList>();
		saveSearchData = new LinkedList<String>();
		// onDestroy stores the history as LinkedList.toString(), e.g. "[foo, bar]"; dropping the
		// first and last characters gives "foo, bar", and splitting on ", " restores ["foo",
		// "bar"]. An empty stored string skips parsing.
		String str = Utils.getSharedString(SearchActivity.this, "history_search", "history");
		if (!TextUtils.isEmpty(str)) {
			String[] stringArr = str.substring(1, str.length() - 1).split(", ");
			saveSearchData.addAll(Arrays.asList(stringArr));
		}
		editText = (EditText) findViewById(R.id.edit_search);
		textView = (TextView) findViewById(R.id.text_search);
		lLayout1 = (LinearLayout) findViewById(R.id.frame_layout1);
		lLayout2 = (LinearLayout) findViewById(R.id.frame_layout2);
		historyListView = (ListView) findViewById(R.id.history_search);
		
		findViewById(R.id.text_item_search).setOnClickListener(onclickListener);
		findViewById(R.id.text_coulumn_search).setOnClickListener(onclickListener);
		findViewById(R.id.text_sound_search).setOnClickListener(onclickListener);
		findViewById(R.id.clearall_search).setOnClickListener(onclickListener);
		
		ptrListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_search);
		ptrListView.setOnLastItemVisibleListener(onLastItemVisibleListener);
		actualListView = ptrListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		// Type 0 backs the results list and type 1 the history list; both read this activity's
		// shared lists.
		myBaseAdapter = new MyBaseAdapter(0);
		historyBaseAdapter = new MyBaseAdapter(1);
		historyListView.setAdapter(historyBaseAdapter);
		actualListView.setAdapter(myBaseAdapter);
		textView.setOnClickListener(onclickListener);
		
		actualListView.setOnItemClickListener(new MyOnItemClickListener(0));
		historyListView.setOnItemClickListener(new MyOnItemClickListener(1));
	}
	
	private void initData(){
		utils = new HttpUtils();
		gson = new Gson();
		String url = "http://app-host.example/yswApp/search/hotWordList.json";
		// The hot-word fetch is a GET with no body; its reply goes through the same callBack as
		// search pages.
		utils.send(HttpMethod.GET, url, callBack);
		
		editText.setOnEditorActionListener(onEditorActionListener);
	}
	
	OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String keyString = editText.getText().toString().trim();
			// Only the IME search action runs a search, yet every other action is also reported as
			// handled, since both branches return true.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				textView.setText("返回");
				lLayout1.setVisibility(View.GONE);
				lLayout2.setVisibility(View.VISIBLE);
				// Entering the results panel forces show to 1, an odd value, so the next tap on
				// textView goes back to the start panel instead of finishing.
				if (show != 1) {
					show = 1;
				}
				
				if (!saveSearchData.contains(keyString)) {
					saveSearchData.add(editText.getText().toString());
					historyBaseAdapter.notifyDataSetChanged();
				}
				pageNum = 1;
				// Only the list for the current dataType is emptied; the other two keep their old
				// pages until their tab is chosen.
				if (dataType == 0) {
					while (itemsList.size() != 0) {
						itemsList.remove();
					}
					
					getServerData(ITEM_URL, "{'hotWord':'"+ keyString +"','pageNum':'" + pageNum + "'}");
				}else if (dataType == 1) {
					while (coulumnList.size() != 0) {
						coulumnList.remove();
					}
					
					getServerData(COULUMN_URL, "{'hotWord':'"+ keyString +"','pageNum':'" + pageNum + "'}");
				}else if (dataType == 2) {
					while (soundList.size() != 0) {
						soundList.remove();
					}
					
					getServerData(SOUND_RUL, "{'hotWord':'"+ keyString +"','pageNum':'" + pageNum + "'}");
				}
				// Notifying right after the clear redraws an empty list before the POST reply
				// appends the first page.
				myBaseAdapter.notifyDataSetChanged();
				
				return true;
			}
			return true;
		}
	};
	
	OnClickListener onclickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String keyString = editText.getText().toString().trim();
			// Any click handled here, whether a tab, clear-all or the back button, first saves the
			// typed word to history, but only if it is non-empty and not already saved.
			if (!saveSearchData.contains(keyString) && !TextUtils.isEmpty(keyString)) {
				saveSearchData.add(keyString);
				historyBaseAdapter.notifyDataSetChanged();
			}
			pageNum = 1;
			switch (v.getId()) {
			case R.id.text_search:
				// Trace: after a search show is 1, so a tap makes it 2, empties the box and shows
				// the start panel; a second tap, with show at 2, finishes the activity.
				if (show%2 != 0) {
					show++;
					textView.setText("退出");
					editText.setText("");
					lLayout1.setVisibility(View.VISIBLE);
					lLayout2.setVisibility(View.GONE);
				}else {
					finish();
				}
				break;
			case R.id.text_item_search:
				dataType = 0;
				while (itemsList.size() != 0) {
					itemsList.remove();
				}
				myBaseAdapter.notifyDataSetChanged();
				getServerData(ITEM_URL, "{'hotWord':'"+ keyString +"','pageNum':'" + pageNum + "'}");
				break;
			case R.id.text_coulumn_search:
				dataType = 1;
				while (coulumnList.size() != 0) {
					coulumnList.remove();
				}
				myBaseAdapter.notifyDataSetChanged();
				getServerData(COULUMN_URL, "{'hotWord':'"+ keyString +"','pageNum':'" + pageNum + "'}");
				break;
			case R.id.text_sound_search:
				dataType = 2;
				while (soundList.size() != 0) {
					soundList.remove();
				}
				myBaseAdapter.notifyDataSetChanged();
				getServerData(SOUND_RUL, "{'hotWord':'"+ keyString +"','pageNum':'" + pageNum + "'}");
				break;
			case R.id.clearall_search:
				// Clears history only in memory; onDestroy then writes an empty string.
				while (saveSearchData.size() != 0) {
					saveSearchData.remove();
				}
				historyBaseAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	OnLastItemVisibleListener onLastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Sends pageNum as the last onSuccess left it. A first search sends page 1, its reply
			// raises pageNum to 2, and reaching the last row then asks for page 2. The text is
			// sent untrimmed here.
			if (dataType == 0) {
				getServerData(ITEM_URL,
						"{'hotWord':'" + editText.getText().toString() + "','pageNum':'" + pageNum + "'}");
			}else if (dataType == 1) {
				getServerData(COULUMN_URL,
						"{'hotWord':'" + editText.getText().toString() + "','pageNum':'" + pageNum + "'}");
			}else if (dataType == 2) {
				getServerData(SOUND_RUL,
						"{'hotWord':'" + editText.getText().toString() + "','pageNum':'" + pageNum + "'}");
			}
		}
	};
	
	RequestCallBack<String> callBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// Incremented before the reply type is checked, so the start-up hot-word reply also
			// advances it. Each search resets it to 1 before sending.
			pageNum++;
			// Offset 2 skips the opening brace and quote of a reply such as {"itemsList":...}, so
			// the top-level key alone decides which bean Gson parses into. A reply matching none
			// of the four keys is ignored.
			if (info.result.startsWith("listHotWor", 2)) {
				WrapLayout wLayout = (WrapLayout) findViewById(R.id.wrap_search);
				SearchJson json = gson.fromJson(info.result, SearchJson.class);
				hotList = json.listHotWor.list;
				for (int i = 0; i < hotList.size(); i++) {
					// Blank hot words get no tag; j is a final copy of i, so each tag's listener
					// reads its own entry of hotList.
					if (!hotList.get(i).hotWord.trim().equals("")) {
						TextView tView = new TextView(SearchActivity.this);
						tView.setText(hotList.get(i).hotWord);
						tView.setTextSize(18);
						tView.setBackgroundResource(R.drawable.rim);
						final int j = i;
						tView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								editText.setText(hotList.get(j).hotWord);
								textView.setText("返回");
								lLayout1.setVisibility(View.GONE);
								lLayout2.setVisibility(View.VISIBLE);
								// On the start panel show is even, either 0 at first or after the
								// back button, so the increment makes it odd to match the results
								// panel.
								show++;
								dataType = 0;
								pageNum = 1;
								while (itemsList.size() != 0) {
									itemsList.remove();
							  }
								myBaseAdapter.notifyDataSetChanged();
								
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								
								// The page is sent as a literal 1; pageNum was reset above, so
								// this reply raises it to 2 for scroll paging.
								getServerData(ITEM_URL,
										"{'hotWord':'" + hotList.get(j).hotWord + "','pageNum':'" + 1 + "'}");
							}
						});
						wLayout.addView(tView);
					}
					
				}
			}else if (info.result.startsWith("itemsList", 2)) {
				SearchItemJson itemJson = gson.fromJson(info.result, SearchItemJson.class);
				itemsList.addAll(itemJson.itemsList.list);
				myBaseAdapter.notifyDataSetChanged();
			}else if (info.result.startsWith("coulmnsList", 2)) {
				SearchCoulumnJson coulumnJson = gson.fromJson(info.result, SearchCoulumnJson.class);
				coulumnList.addAll(coulumnJson.coulmnsList.list);
				myBaseAdapter.notifyDataSetChanged();
			}else if (info.result.startsWith("soundNovalList", 2)) {
				SearchSoundJson soundJson = gson.fromJson(info.result, SearchSoundJson.class);
				soundList.addAll(soundJson.soundNovalList.list);
				myBaseAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
	
	/**
	 * itemClickType 1 marks the history list, whose rows rerun a search; any other value opens a
	 * detail screen for the tapped result.
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		int itemClickType;

		public MyOnItemClickListener(int itemClickType) {
			this.itemClickType = itemClickType;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (itemClickType == 1) {
				// Repeats the hot-word tag path with the saved word: switch to the results panel,
				// item type, empty list, hide the keyboard and request page 1.
				editText.setText(saveSearchData.get(position));
				textView.setText("返回");
				lLayout1.setVisibility(View.GONE);
				lLayout2.setVisibility(View.VISIBLE);
				show++;
				dataType = 0;
				while (itemsList.size() != 0) {
					itemsList.remove();
				}
				myBaseAdapter.notifyDataSetChanged();

				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				pageNum = 1;
				getServerData(ITEM_URL,
 						"{'hotWord':'" + saveSearchData.get(position) + "','pageNum':'" + pageNum + "'}");
				return;
			}
			// The tapped row is read at position - 1 in the backing list, so row position 1 maps
			// to the first loaded entry. The column and item screens get their input through
			// static fields on Constant and MainActivity, not through Intent extras.
			if (dataType == 1) {
				MainActivity.isPlayedSoundNoval = false;
				Intent intent = new Intent(SearchActivity.this, ShowDetailActivity.class);
				Constant.columnId = coulumnList.get(position - 1).id;
				// A column always opens at period 1, while an item supplies its own itemPeriod.
				Constant.itemPeriod = 1;
				startActivity(intent);
			} else if (dataType == 2) {
				// The array alternates keys and values. All nine pairs are written to "soundNovalInfo"
				// before the detail activity starts.
				String[] valueStrings = new String[] {
						"name", soundList.get(position - 1).name,
						"author", soundList.get(position - 1).author,
						"speaker", soundList.get(position - 1).speaker,
						"nickName", soundList.get(position - 1).nickName,
						"typeName", soundList.get(position - 1).typeName,
						"updateState", soundList.get(position - 1).updateState,
						"description", soundList.get(position - 1).description,
						"img", soundList.get(position - 1).img,
						"id", soundList.get(position - 1).id};
				MainActivity.isPlayedSoundNoval = true;
				Utils.putSharedFile(SearchActivity.this, "soundNovalInfo", valueStrings);
				Intent intent = new Intent(SearchActivity.this,
						SoundNovalDetailActivity.class);
				intent.putExtra("enterSoundNoval", "1");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				MainActivity.isPlayedSoundNoval = false;
				Intent intent = new Intent(SearchActivity.this, ShowDetailActivity.class);
				Constant.columnId = itemsList.get(position - 1).columnId;
				Constant.itemPeriod = itemsList.get(position - 1).itemPeriod;
				startActivity(intent);
			}
		}

	}
	
	/**
	 * Sends parameter, a JSON-like string with single quotes, as a UTF-8 POST body. If encoding
	 * fails the stack trace is printed and the request still goes out without that body. Every
	 * reply is handled by callBack.
	 */
	protected void getServerData(String url,String parameter) {
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(parameter, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, url, params, callBack);
	}
	
	/**
	 * Child views of a result row, kept in the row's tag so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		public ImageView imageView;
		public TextView tvTitle;
		public TextView tvDescription;
	}
	
	/**
	 * Child views of a history row, cached the same way through the row's tag.
	 */
	private static class ViewHolderHistory{
		public TextView tvShowHistory;
		public TextView tvDeleteHistory;
	}
	
	private class MyBaseAdapter extends BaseAdapter{
		int adapterType;
		
		public MyBaseAdapter(int type) {
			adapterType = type;
		}

		@Override
		public int getCount() {
			// For the history adapter the count is the history size; otherwise dataType picks the
			// list, with 0 or any other value falling back to itemsList.
			return adapterType == 1 ? saveSearchData.size() : dataType==1 ? coulumnList.size()
					: dataType == 2 ? soundList.size() : itemsList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(adapterType == 1){
				ViewHolderHistory holder;
				if (convertView == null) {
					holder = new ViewHolderHistory();
					convertView = View.inflate(SearchActivity.this, R.layout.history_search_listview, null);
					holder.tvShowHistory = (TextView) convertView
							.findViewById(R.id.tv_show_history_search);
					holder.tvDeleteHistory = (TextView) convertView
							.findViewById(R.id.delete_history_search);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderHistory) convertView.getTag();
				}
				holder.tvShowHistory.setText(saveSearchData.get(position));
				// A new listener is set on every bind so it captures this row's current position;
				// tapping removes that index and refreshes the history list.
				holder.tvDeleteHistory.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveSearchData.remove(position);
						historyBaseAdapter.notifyDataSetChanged();
					}
				});
			}else{
				ViewHolder viewHolder;

				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = View.inflate(SearchActivity.this, R.layout.search_list_item, null);
					viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_search);
					viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title_search);
					viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.desc_search);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Image paths in the replies are relative, so the host is prefixed. Each type maps
				// different fields to title and description: item uses columnName and name, column
				// uses name and speaker, sound novel uses name and author.
				if (itemsList.size() > 0 && dataType == 0) {
					imageLoader.displayImage("http://app-host.example" + itemsList.get(position).imgUrl, viewHolder.imageView,
							options);
					
					viewHolder.tvTitle.setText(itemsList.get(position).columnName);
					viewHolder.tvDescription.setText(itemsList.get(position).name);
					
				} else if (coulumnList.size() > 0 && dataType == 1) {
					imageLoader.displayImage("http://app-host.example" + coulumnList.get(position).imgUrl, viewHolder.imageView,
							options);
					
					viewHolder.tvTitle.setText(coulumnList.get(position).name);
					viewHolder.tvDescription.setText(coulumnList.get(position).speaker);
				} else if(soundList.size() > 0 && dataType == 2){
					imageLoader.displayImage("http://app-host.example" + soundList.get(position).img, viewHolder.imageView,
							options);
					
					viewHolder.tvTitle.setText(soundList.get(position).name);
					viewHolder.tvDescription.setText(soundList.get(position).author);
				}
			}
			
			return convertView;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// An empty history is stored as "" rather than "[]", which initView's isEmpty check then
		// skips; otherwise toString gives the bracketed, comma-separated form that initView
		// splits.
		if (saveSearchData.size() == 0) {
			Utils.putSharedString(SearchActivity.this, "history_search", "history", "");
		}else {
			Utils.putSharedString(SearchActivity.this, "history_search", "history", saveSearchData.toString());
		}
		super.onDestroy();
	}

}
