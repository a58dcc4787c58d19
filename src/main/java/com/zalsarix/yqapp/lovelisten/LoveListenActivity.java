/*
 * Shows one of the user's lists, chosen by the "title" intent extra: subscriptions, purchases,
 * listening history, or a download list that always stays empty. setListType fixes the ListType
 * and posts the first page request. The shared requestCallBack reads the response's first JSON
 * key, fills the matching LinkedList and refreshes the one adapter. A radio group switches
 * isCoulumnSub between column and sound-novel data, fetching the sound page on the first switch.
 * History rows come from MainActivity.map and soundMap, and item taps store the selection in
 * Constant or shared preferences before opening a detail screen.
 */
package com.zalsarix.yqapp.lovelisten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.bean.json.CoulumnSubJson;
import com.zalsarix.yqapp.bean.json.MyBuyJson;
import com.zalsarix.yqapp.bean.json.MySoundBuyJson;
import com.zalsarix.yqapp.bean.json.SoundNovalSubJson;
import com.zalsarix.yqapp.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 我的-我的收听 界面
 */
public class LoveListenActivity extends Activity {
	/**
	 * Pull-to-refresh wrapper; rows live in its inner ListView, held in actualListView.
	 */
	private PullToRefreshListView subscribeListView;
	
	/**
	 * Clear-history button, made visible only when the list type is HISTORY.
	 */
	private TextView tvHistory;

	/**
	 * Server-filled column lists, created in setListType before its request goes out; the callback
	 * appends column pages to them.
	 */
	private LinkedList<CoulumnSubJson.ListContent> listCoulumnSubscribe;
	private LinkedList<MyBuyJson.ListContent> listCoulumnBuy;
	/**
	 * Server-filled sound-novel lists, created in initView; the callback replaces their contents
	 * on each response.
	 */
	private LinkedList<SoundNovalSubJson.ListConten> listSoundSubscribe;
	private LinkedList<MySoundBuyJson.ListConte> listSoundBuy;
	/**
	 * Each element is one history record split on "#"; getView and onItemClick read its fields by
	 * fixed index.
	 */
	private LinkedList<String[]> listHistory;
	private LinkedList<String[]> listHistorySound;
	
	private ListView actualListView;
	
	private String token;
	private HttpUtils utils;
	private MyListViewAdapter myListViewAdapter;
	private Gson gson;
	public ImageLoader imageLoader;
	/**
	 * Image settings are read from MyApplication's static fields when the activity object is
	 * built.
	 */
	private ImageLoaderConfiguration config = MyApplication.config;
	public DisplayImageOptions options = MyApplication.options;
	/**
	 * Set only in setListType, from the title, and never changed afterwards.
	 */
	private ListType listType;
	/**
	 * True shows column data, false shows sound-novel data; the screen starts on the column tab.
	 */
	private boolean isCoulumnSub = true;
	/**
	 * 数据列表类型，分别是订阅、购买、历史记录、下载(空列表)
	 *
	 */
	public enum ListType {
		SUBSCRIBE, BUY, HISTORY, DOWNLOAD
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love_listen);
		// The loader is initialised before initView because the adapter's getView displays images
		// through it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		initView();

	}
	private void initView() {
		// The same title string sets the action bar text and, compared literally in setListType,
		// the list type.
		String title = getIntent().getStringExtra("title");
		new Utils().createActionBar(this, title);
		tvHistory = (TextView) findViewById(R.id.tv_listory_sub);
		subscribeListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_subscribe);
		RadioGroup rgSubscribe = (RadioGroup) findViewById(R.id.rg_subscribe);
		// Runs after tvHistory is found because the HISTORY branch changes its visibility; any
		// request it sends is answered asynchronously, by which time the adapter below exists.
		setListType(title);
		subscribeListView.setOnLastItemVisibleListener(onLastItemVisibleListener);
		actualListView = subscribeListView.getRefreshableView();
		registerForContextMenu(actualListView);
		listHistory = new LinkedList<>();
		listHistorySound = new LinkedList<>();
		// Key and value are joined before splitting, so the key becomes field 0; for example key
		// "7" with value "#a#b" gives ["7","a","b"].
		for (Iterator<Map.Entry<String, String>> it = MainActivity.map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			listHistory.add((entry.getKey()+entry.getValue()).split("#"));
		}
		for (Iterator<Map.Entry<String, String>> it = MainActivity.soundMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			listHistorySound.add((entry.getKey()+entry.getValue()).split("#"));
		}
		listSoundSubscribe = new LinkedList<>();
		listSoundBuy = new LinkedList<>();
		myListViewAdapter = new MyListViewAdapter();
		actualListView.setAdapter(myListViewAdapter);
		
		// Clearing empties both shared history maps and both local lists, redraws, then writes the
		// empty maps as "{}" to the two history files.
		tvHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.map.clear();
				MainActivity.soundMap.clear();
				while(listHistory.size()>0){
					listHistory.remove();
				}
				while(listHistorySound.size()>0){
					listHistorySound.remove();
				}
				myListViewAdapter.notifyDataSetChanged();
				try {
					// On IOException the failure is only logged, so memory is already cleared
					// while a file may keep its old records.
					Utils.writeFile(new JSONObject(MainActivity.map).toString(), "listen_history.txt",false);
					Utils.writeFile(new JSONObject(MainActivity.soundMap).toString(), "listen_history_sound.txt",false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The column tab only redraws. The sound tab fetches page 1 the first time per list type,
		// and the empty-list check skips refetching once data has arrived. History needs no
		// request because both history lists are built locally.
		rgSubscribe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_coulumn) {
					isCoulumnSub = true;
					myListViewAdapter.notifyDataSetChanged();
				}else if (checkedId == R.id.rb_sound){
					isCoulumnSub = false;
					myListViewAdapter.notifyDataSetChanged();
					if (listType ==ListType.SUBSCRIBE && listSoundSubscribe.size() == 0) {
						getServerData("https://listen-app.example/yswApp/lovelisten/soundNovalSubscribe.json", "{'pageNum':'1'}", token);
					}else if (listType == ListType.BUY && listSoundBuy.size() ==0) {
						getServerData("https://listen-app.example/yswApp/lovelisten/purchaseSoundNoval.json", "{'pageNum':'1'}", token);
					}else if (listType == ListType.HISTORY) {
						myListViewAdapter.notifyDataSetChanged();
					}
				}
				
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh header, hence position-1
				if (isCoulumnSub) {
					MainActivity.isPlayedSoundNoval = false;
					Intent intent = new Intent(LoveListenActivity.this, ShowDetailActivity.class);
					
					// Column detail reads its selection from static Constant fields rather than
					// intent extras. SUBSCRIBE sets no playingId, so the previous value remains.
					if (listType == ListType.SUBSCRIBE) {
						Constant.columnId = listCoulumnSubscribe.get(position-1).id;
						Constant.itemPeriod = listCoulumnSubscribe.get(position-1).orderValue;
					}else if (listType == ListType.BUY) {
						Constant.columnId = listCoulumnBuy.get(position-1).columnId;
						Constant.playingId = listCoulumnBuy.get(position-1).id;
						Constant.itemPeriod = listCoulumnBuy.get(position-1).itemPeriod;
					}else if (listType == ListType.HISTORY) {
						// In a column history record, field 5 is the column id, field 6 the period
						// and field 0 the playing id; parseInt throws NumberFormatException if
						// field 6 is not numeric.
						Constant.columnId = listHistory.get(position-1)[5];
						Constant.itemPeriod = Integer.parseInt(listHistory.get(position-1)[6]);
						Constant.playingId = listHistory.get(position-1)[0];
					}
					
					startActivity(intent);
				}else {
					// Sound-novel detail gets its data from the "soundNovalInfo" shared file; the
					// intent carries only "enterSoundNoval" set to "1".
					MainActivity.isPlayedSoundNoval = true;
					Intent intent = new Intent(LoveListenActivity.this, SoundNovalDetailActivity.class);
					if (listType == ListType.SUBSCRIBE) {
						// The array alternates key and value: each even index names the field and
						// the next index holds its value.
						String[] soundInfo = new String[]{"name",listSoundSubscribe.get(position-1).name
								,"author",listSoundSubscribe.get(position-1).author
								,"speaker",listSoundSubscribe.get(position-1).speaker,
								"typeName",listSoundSubscribe.get(position-1).typeName,
								"updateState",listSoundSubscribe.get(position-1).updateState,
								"description",listSoundSubscribe.get(position-1).description,
								"img",listSoundSubscribe.get(position-1).img,
								"id",listSoundSubscribe.get(position-1).id};
						Utils.putSharedFile(LoveListenActivity.this, "soundNovalInfo", soundInfo);
					}else if (listType == ListType.BUY) {
						String[] soundInfo = new String[]{"name",listSoundBuy.get(position-1).name
								,"author",listSoundBuy.get(position-1).author
								,"speaker",listSoundBuy.get(position-1).speaker,
								"typeName",listSoundBuy.get(position-1).typeName,
								"updateState",listSoundBuy.get(position-1).updateState,
								"description",listSoundBuy.get(position-1).description,
								"img",listSoundBuy.get(position-1).img,
								"id",listSoundBuy.get(position-1).id};
						Utils.putSharedFile(LoveListenActivity.this, "soundNovalInfo", soundInfo);
					}else if (listType == ListType.HISTORY) {
						// A sound history record maps 0 id, 1 description, 2 typeName, 3
						// updateState, 4 speaker, 5 name, 7 img and 8 author; getView also reads 9
						// and 10.
						String[] soundInfo = new String[]{"name",listHistorySound.get(position-1)[5]
								,"author",listHistorySound.get(position-1)[8]
								,"speaker",listHistorySound.get(position-1)[4],
								"typeName",listHistorySound.get(position-1)[2],
								"updateState",listHistorySound.get(position-1)[3],
								"description",listHistorySound.get(position-1)[1],
								"img",listHistorySound.get(position-1)[7],
								"id",listHistorySound.get(position-1)[0]};
						Utils.putSharedFile(LoveListenActivity.this, "soundNovalInfo", soundInfo);
					}
					
					intent.putExtra("enterSoundNoval", "1");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 根据标题设置数据类型并请求数据
	 * @param title 界面标题
	 */
	private void setListType(String title){
		// The lists, HttpUtils (timeout 30*1000 ms, thirty seconds), Gson and token are set up
		// here because the request below uses them at once.
		listCoulumnSubscribe = new LinkedList<>();
		listCoulumnBuy= new LinkedList<>();
		utils = new HttpUtils(30*1000);
		gson = new Gson();
		token = Utils.getSharedString(this, "mPref", "token");
		// A title matching none of these four strings leaves listType unset.
		if (title.equals("我的订阅")) {
			listType = ListType.SUBSCRIBE;
			getServerData("https://listen-app.example/yswApp/lovelisten/columnSubscribe.json", "{'pageNum':'1'}", token);
		}
		else if (title.equals("我的购买")) {
			listType = ListType.BUY;
			getServerData("https://listen-app.example/yswApp/lovelisten/purchaseItem.json", "{'pageNum':'1'}", token);
		}
		else if (title.equals("我的下载")) {
			// No request is sent; getCount falls to its default case and returns 0.
			listType = ListType.DOWNLOAD;
		}
		else if (title.equals("历史记录")) {
			tvHistory.setVisibility(View.VISIBLE);
			// No request is sent; the rows were built from the history maps in initView.
			listType = ListType.HISTORY;
		}
	}
	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
		}
	};
	
	/**
	 * One adapter serves every list type, and getView inflates a different row layout for each.
	 */
	class MyListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int count=0;
			// DOWNLOAD takes the default branch, so its count is 0 and no row is ever drawn.
			switch (listType) {
			case SUBSCRIBE:
				if (isCoulumnSub) {
					count = listCoulumnSubscribe.size();
				}else {
					count = listSoundSubscribe.size();
				}
				
				break;
			case BUY:
				if (isCoulumnSub) {
					count = listCoulumnBuy.size();
				}else {
					count = listSoundBuy.size();
				}
				
				break;
			case HISTORY:
				if (isCoulumnSub) {
					count = listHistory.size();
				}else {
					count = listHistorySound.size();
				}
				
				break;
			default:
				break;
			}
			
			return count;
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
			// Recycled views always hold the holder class of the current type, because listType
			// stays fixed for the activity's lifetime and each type casts only its own holder.
			switch (listType) {
			case SUBSCRIBE:
				ViewHolderSub viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolderSub();
					convertView = View.inflate(LoveListenActivity.this, R.layout.list_mysubscribe, null);
					viewHolder.ivSub = (ImageView) convertView.findViewById(R.id.image_subscribe);
					viewHolder.tvTitleSub = (TextView) convertView.findViewById(R.id.title_subscribe);
					viewHolder.tvDescriptionSub = (TextView) convertView.findViewById(R.id.description_subscribe);
					viewHolder.tvPlayNumSub = (TextView) convertView.findViewById(R.id.playnum_subscribe);
					viewHolder.tvSubscribeSub = (TextView) convertView.findViewById(R.id.subcribe_subcribe);
					viewHolder.tvTimeSub = (TextView) convertView.findViewById(R.id.time_subcribe);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolderSub) convertView.getTag();
				}
				// subSequence(0, 10) keeps the first ten characters, turning a "yyyy-MM-dd
				// HH:mm:ss" value into "yyyy-MM-dd"; a shorter string throws.
				if (listCoulumnSubscribe != null && isCoulumnSub) {
					// The server gives a relative image path, so the host is prepended.
					imageLoader.displayImage("http://listen-app.example"+listCoulumnSubscribe.get(position).imgUrl, viewHolder.ivSub, options);
					viewHolder.tvTitleSub.setText(listCoulumnSubscribe.get(position).name);
					viewHolder.tvDescriptionSub.setText(listCoulumnSubscribe.get(position).description);
					viewHolder.tvPlayNumSub.setText(listCoulumnSubscribe.get(position).playNum);
					viewHolder.tvSubscribeSub.setText(listCoulumnSubscribe.get(position).subscribeNum);
					viewHolder.tvTimeSub.setText(listCoulumnSubscribe.get(position).updateTime.subSequence(0, 10));
				}else if (listSoundSubscribe !=null && !isCoulumnSub) {
					imageLoader.displayImage("http://listen-app.example"+listSoundSubscribe.get(position).img, viewHolder.ivSub, options);
					viewHolder.tvTitleSub.setText(listSoundSubscribe.get(position).name);
					viewHolder.tvDescriptionSub.setText(listSoundSubscribe.get(position).description);
					viewHolder.tvPlayNumSub.setText(listSoundSubscribe.get(position).playNum);
					viewHolder.tvSubscribeSub.setText(listSoundSubscribe.get(position).subscribeNum);
					viewHolder.tvTimeSub.setText(listSoundSubscribe.get(position).updateTime.subSequence(0, 10));
				}
				break;
			case BUY:
				ViewHolderBuy viewHolderBuy;
				if (convertView ==null) {
					viewHolderBuy = new ViewHolderBuy();
					convertView = View.inflate(LoveListenActivity.this, R.layout.list_mybuy, null);
					viewHolderBuy.ivBuy = (ImageView) convertView.findViewById(R.id.image_buy);
					viewHolderBuy.ivListen = (ImageView) convertView.findViewById(R.id.listen_buy);
					viewHolderBuy.tvTitleBuy = (TextView) convertView.findViewById(R.id.title_buy);
					viewHolderBuy.tvDescriptionBuy = (TextView) convertView.findViewById(R.id.description_buy);
					viewHolderBuy.tvPlayNumBuy = (TextView) convertView.findViewById(R.id.playnum_buy);
					viewHolderBuy.tvTimeBuy = (TextView) convertView.findViewById(R.id.time_buy);
					convertView.setTag(viewHolderBuy);
				}else {
					viewHolderBuy = (ViewHolderBuy) convertView.getTag();
				}
				if (listCoulumnBuy != null && isCoulumnSub) {
					imageLoader.displayImage("http://listen-app.example"+listCoulumnBuy.get(position).imgUrl, viewHolderBuy.ivBuy, options);
					// The listen icon is shown for columns and hidden for sound novels; both
					// branches must set it because rows are recycled.
					viewHolderBuy.ivListen.setVisibility(View.VISIBLE);
					viewHolderBuy.tvTitleBuy.setText(listCoulumnBuy.get(position).name);
					viewHolderBuy.tvDescriptionBuy.setText(listCoulumnBuy.get(position).description);
					viewHolderBuy.tvPlayNumBuy.setText(listCoulumnBuy.get(position).playNum);
					viewHolderBuy.tvTimeBuy.setText(listCoulumnBuy.get(position).consumeTime.subSequence(0, 10));
				}else if (listSoundBuy != null && !isCoulumnSub) {
					imageLoader.displayImage("http://listen-app.example"+listSoundBuy.get(position).img, viewHolderBuy.ivBuy,options);
					viewHolderBuy.ivListen.setVisibility(View.GONE);
					viewHolderBuy.tvTitleBuy.setText(listSoundBuy.get(position).name);
					viewHolderBuy.tvDescriptionBuy.setText(listSoundBuy.get(position).description);
					// Shows the chapter count, so chapterNum 12 becomes "共12章".
					viewHolderBuy.tvPlayNumBuy.setText("共"+listSoundBuy.get(position).chapterNum+"章");
					viewHolderBuy.tvTimeBuy.setText(listSoundBuy.get(position).updateTime.subSequence(0, 10));
				}
				break;
			case HISTORY:
				ViewHolderHistory viewHolderHistory;
				if (convertView == null) {
					viewHolderHistory = new ViewHolderHistory();
					convertView = View.inflate(LoveListenActivity.this, R.layout.list_myhistory, null);
					viewHolderHistory.ivHistory = (ImageView) convertView.findViewById(R.id.image_history);
					viewHolderHistory.tvDesc = (TextView) convertView.findViewById(R.id.title_history);
					viewHolderHistory.tvTime = (TextView) convertView.findViewById(R.id.description_history);
					viewHolderHistory.tvDate = (TextView) convertView.findViewById(R.id.text_time_sub);
					convertView.setTag(viewHolderHistory);
				}
				else {
					viewHolderHistory = (ViewHolderHistory) convertView.getTag();
				}
				// Column history stores a complete image URL in field 1, used as is. Sound history
				// stores a relative path in field 7 that needs the host prefix, and puts fields 9
				// and 10 into the time and date views.
				if (isCoulumnSub) {
					imageLoader.displayImage(listHistory.get(position)[1], viewHolderHistory.ivHistory, options);
					viewHolderHistory.tvDesc.setText(listHistory.get(position)[2]);
					viewHolderHistory.tvDate.setText(listHistory.get(position)[3]);
					viewHolderHistory.tvTime.setText("收听到"+listHistory.get(position)[4]);
				}else {
					imageLoader.displayImage("http://listen-app.example"+listHistorySound.get(position)[7], viewHolderHistory.ivHistory, options);
					viewHolderHistory.tvDesc.setText(listHistorySound.get(position)[5]);
					viewHolderHistory.tvTime.setText(listHistorySound.get(position)[9]);
					viewHolderHistory.tvDate.setText(listHistorySound.get(position)[10]);
				}
					
				break;
			default:
				break;
			}
			return convertView;
		}
		
	}
	/**
	 * Holders cache a row's child views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolderSub{
		public TextView tvDescriptionSub;
		public TextView tvPlayNumSub;
		public TextView tvSubscribeSub;
		public TextView tvTimeSub;
		public TextView tvTitleSub;
		public ImageView ivSub;
	}
	private static class ViewHolderBuy{
		public TextView tvDescriptionBuy;
		public TextView tvPlayNumBuy;
		public TextView tvTimeBuy;
		public TextView tvTitleBuy;
		public ImageView ivBuy;
		public ImageView ivListen;
	}
	private static class ViewHolderHistory{
		public TextView tvDesc;
		public TextView tvTime;
		public TextView tvDate;
		public ImageView ivHistory;
	}
	/**
	 * Posts the parameter string as the raw request body, adding the token header only when the
	 * token is non-empty. Every request shares requestCallBack, which tells the responses apart by
	 * their body. If the entity cannot be built the error is logged and the request is still sent.
	 */
	private void getServerData(String url,String parameter,String token){
		RequestParams params = new RequestParams();
		try {
			if (!TextUtils.isEmpty(token)) {
				params.addHeader("token", token);
			}
			StringEntity entity = new StringEntity(parameter);
			params.setBodyEntity(entity);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST,url , params, requestCallBack);
	}
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> info) {
			// the response type is told by the JSON key that follows the opening {"
			if (info.result.startsWith("purchaseItemList", 2)) {
				MyBuyJson myBuy = gson.fromJson(info.result, MyBuyJson.class);
				// Column pages are appended without clearing, unlike the sound lists below.
				listCoulumnBuy.addAll(myBuy.purchaseItemList.list);
				myListViewAdapter.notifyDataSetChanged();
			}else if (info.result.startsWith("coulumnList", 2)) {
				CoulumnSubJson coulumnSub = gson.fromJson(info.result, CoulumnSubJson.class);
				listCoulumnSubscribe.addAll(coulumnSub.coulumnList.list);
				myListViewAdapter.notifyDataSetChanged();
			}else if (info.result.startsWith("soundNovalList", 2)) {
				SoundNovalSubJson soundNoval = gson.fromJson(info.result, SoundNovalSubJson.class);
				// the sound tab asks for page 1 again if tapped while its first answer is pending
				listSoundSubscribe.clear();
				listSoundSubscribe.addAll(soundNoval.soundNovalList.list);
				myListViewAdapter.notifyDataSetChanged();
			}else if (info.result.startsWith("SoundNovalList", 2)) {
				MySoundBuyJson mySoundBuyJson = gson.fromJson(info.result, MySoundBuyJson.class);
				// Clearing first makes a repeated page-1 answer replace the list instead of
				// duplicating its rows.
				listSoundBuy.clear();
				listSoundBuy.addAll(mySoundBuyJson.SoundNovalList.list);
				myListViewAdapter.notifyDataSetChanged();
			}
			
		}
	};

}
