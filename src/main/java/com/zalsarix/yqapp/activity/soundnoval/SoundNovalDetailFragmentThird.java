/*
 * Shows a sound novel's chapters in a pull-to-refresh list whose first row is a header, loads more
 * chapters from the server, starts playback or downloads for a chapter, and shows download
 * progress received by broadcast. The chapter list and paging info come from the host
 * SoundNovalDetailActivity and are changed in place, so the host sees every append or replacement.
 * Pulling from the end appends the next page, while picking a chapter range in the header replaces
 * the list with that page and resets the play screen's data. A chapter row click hands the audio
 * URL to PlayFragment's handler and switches the host's pager to the play page.
 */
package com.zalsarix.yqapp.activity.soundnoval;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.SoundNovalDetailListViewInfo;
import com.zalsarix.yqapp.bean.SoundNovalDetailListViewInfo.DetailListViewInfo;
import com.zalsarix.yqapp.bean.json.DownloadSoundJson;
import com.zalsarix.yqapp.bean.json.DownloadSoundJson.DownloadSound;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundNovalDetailFragmentThird extends Fragment
{
	private ListView listView;
	private PullToRefreshListView prlListView;
	private boolean isNoData = true;
	private MySoundNovalDetailListViewAdapter adapter;
	/**
	 * This is the host's own list object and is never reassigned here, so appends and clears made
	 * by this fragment reach the host too.
	 */
	private ArrayList<DetailListViewInfo> list;
	/**
	 * Paging state of the most recent page received; it starts as the host's value but each
	 * successful response replaces it, so the next pull-to-refresh continues from whichever page
	 * was loaded last.
	 */
	private SoundNovalDetailListViewInfo listInfo;
	private SoundNovalDetailActivity soundNovalDetailActivity;
	private SharedPreferences sharedPreferences;
	/**
	 * Download record created on the first download click and reused for every later one in this
	 * fragment instance.
	 */
	private DownloadSound ds;
	/**
	 * Created with the fragment so the same instance is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private SoundReceiver receiver = new SoundReceiver();
	
	// 系统重建时用无参构造器，书的信息在onCreate中从soundNovalInfo读取
	public SoundNovalDetailFragmentThird()
	{
	}
	
	// 构造器传参
	public SoundNovalDetailFragmentThird(SharedPreferences sharedPreferences)
	{
		// These preferences supply the novel id, name and img used for requests and playback.
		this.sharedPreferences = sharedPreferences;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only the no-argument constructor leaves this null, so only that path needs the lookup.
		if (sharedPreferences == null)
		{
			sharedPreferences = getActivity().getSharedPreferences("soundNovalInfo", Context.MODE_PRIVATE);
		}
		// 获取宿主的引用
		soundNovalDetailActivity = (SoundNovalDetailActivity) getActivity();
		// These read the host's fields directly, so the host must have filled listInfo and list
		// before this fragment's onCreate runs.
		listInfo = soundNovalDetailActivity.listInfo;
		list = soundNovalDetailActivity.list;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tingys.ysdt.service.DownloadShow");
		// The receiver is tied to the fragment's lifetime rather than its view's, so progress
		// broadcasts can arrive while the view is being rebuilt.
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = View.inflate(getContext(), R.layout.sound_noval_detail_third, null);
		prlListView = (PullToRefreshListView) view.findViewById(R.id.sound_noval_detail_third_listView);
		// Only a pull past the last row triggers onRefresh, and that always means loading the next
		// page.
		prlListView.setMode(Mode.PULL_FROM_END);
		listView = prlListView.getRefreshableView();
		adapter = new MySoundNovalDetailListViewAdapter();
		listView.setAdapter(adapter);
		if (isNoData)
		{
			isNoData = false;
		}
		prlListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				GetDataTask();
			}
		});
		return view;
	}

	@SuppressWarnings("deprecation")
	protected void GetDataTask()
	{
		// Pages are requested one past the last page received; e.g. with pageNum 2 and lastPage 3
		// page 3 is fetched, and with pageNum 3 the toast is shown instead.
		if (listInfo.pageNum + 1 <= listInfo.lastPage)
		{
			String url = "http://audio-server.example/yswApp/SoundNoval/soundnovalChapter.json";
			String params = "{'soundNovalId':'" + sharedPreferences.getString("id", null) + "'," + "'pageNum':'" + (listInfo.pageNum + 1) + "'" + "}";
			HttpUtils utils = new HttpUtils(5000);
			RequestParams requestParams = new RequestParams();
			try
			{
				StringEntity bodyEntity = new StringEntity(params);
				requestParams.setBodyEntity(bodyEntity);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			utils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String message)
				{
					// The spinner is stopped on failure too, so the user can pull again.
					adapter.notifyDataSetChanged();
					prlListView.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("soundnovalChapterList");
						Gson gson = new Gson();
						// Replacing listInfo moves pageNum forward, so the next pull asks for the
						// page after this one.
						listInfo = gson.fromJson(jsonObject.toString(), SoundNovalDetailListViewInfo.class);
						for (DetailListViewInfo chapter : listInfo.list)
						{
							list.add(chapter);
						}
						adapter.notifyDataSetChanged();
						prlListView.onRefreshComplete();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		} else
		{
			Toast.makeText(getContext(), "没有更多了!", Toast.LENGTH_SHORT).show();
			adapter.notifyDataSetChanged();
			prlListView.onRefreshComplete();
		}
	}
	
	class MySoundNovalDetailListViewAdapter extends BaseAdapter
	{
		/**
		 * The chapter count is read from the host when the adapter is built. For example, sum 47
		 * gives index 4 full groups (1-10 through 31-40) plus a remainder label for 41-47.
		 */
		private int sum = ((SoundNovalDetailActivity) getActivity()).chapterNum;
		private int index = sum/10;
		private boolean isShow = false;
		private LinearLayout goLLayout;
		
		// 监听器
		private OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// One listener serves the cancel button, the range toggle, the range labels and
				// every row's download button, so dispatch is by view id.
				if (v.getId() == R.id.sound_detail3_cancel)
				{
					getActivity().finish();
				}
				else if(v.getId() == R.id.go_text)
				{
					if(isShow)
					{
						isShow = false;
						goLLayout.setVisibility(View.GONE);
					}
					else
					{
						isShow = true;
						goLLayout.setVisibility(View.VISIBLE);
					}
				}
				else if(v.getId() % 10 == 1 && v.getId() <= sum)
				{
					// Range labels use their first chapter as id (1, 11, 21, ...). For example, id
					// 21 requests page 21/10 + 1 = 3, which matches only if the server pages ten
					// chapters at a time.
					refreshData((v.getId()/10) + 1);
				}
				else
				{
					// With the only-wifi setting on, a download starts only when the network check
					// returns 1.
					if(Constant.isOnlyWifi && Utils.NetworkStateJudgment(MyApplication.context) != 1)
					{
						Toast.makeText(getContext(), "仅wifi下下载", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getContext(), "正在开始下载", Toast.LENGTH_SHORT).show();
						// The tag holds the chapter's list index, set in getView, not the ListView
						// position.
						int position = (Integer) v.getTag();
						// The book's details are read once from the preferences; later downloads
						// reuse the same record.
						if (ds == null)
						{
							String soundId = Utils.getSharedString(getContext(), "soundNovalInfo", "id");
							String img = Utils.getSharedString(getContext(), "soundNovalInfo", "img");
							String title = Utils.getSharedString(getContext(), "soundNovalInfo", "name");
							String desc = Utils.getSharedString(getContext(), "soundNovalInfo", "description");
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							String date = sdf.format(new Date());
							DownloadSoundJson dsj = new DownloadSoundJson();
							ds = dsj.new DownloadSound(soundId, img, title, desc, date);
						}
						// Each download adds order, name and duration as three consecutive entries
						// to the shared record before it is passed along with the list index and
						// audio URL.
						ds.listData.add(list.get(position).orderValue);
						ds.listData.add(list.get(position).name);
						ds.listData.add(list.get(position).chapterDuration);
						Constant.di.downloadMusic(false, position, list.get(position).audioUrl, ds);
					}
				}
			}
		};
		
		// 刷新数据
		private void refreshData(int pageNum)
		{
			final HttpUtils utils = new HttpUtils();
			String url = "http://audio-server.example/yswApp/SoundNoval/soundnovalChapter.json";
			String params = "{'soundNovalId':'" + sharedPreferences.getString("id", "") + "'," + "'pageNum':'" + pageNum + "'" + "}";
			RequestParams requestParams = new RequestParams();
			try
			{
				StringEntity bodyEntity = new StringEntity(params);
				requestParams.setBodyEntity(bodyEntity);
			}catch (UnsupportedEncodingException e)
			{e.printStackTrace();}
			utils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("soundnovalChapterList");
						Gson gson = new Gson();
						listInfo = gson.fromJson(jsonObject.toString(), SoundNovalDetailListViewInfo.class);
						// The play screen's total is taken from the server's row count, not from
						// the size of this page.
						MainActivity.playFragment.soundTotal = listInfo.totalRow;
						// Clearing the host's list drops all pages loaded so far, so the list then
						// holds only the chosen page.
						list.clear();
						for (DetailListViewInfo chapter : listInfo.list)
						{
							list.add(chapter);
						}
						adapter.notifyDataSetChanged();
						// 获取播放章节与图片
						int playPosition = getContext().getSharedPreferences("mPref", Context.MODE_PRIVATE).getInt("orderValue", 0);
						String img = "http://audio-server.example" + sharedPreferences.getString("img", null);
						// 标记有声小说已经播放过
						MainActivity.isPlayedSoundNoval = true;
						// 如果记录的播放位置大于当前数据集的最大值则播放第一首
						if(playPosition >= list.size())
						{
							new Utils().setPlayFragmentData(sharedPreferences.getString("name", ""), 0, list, 2, img);
						}
						else
						{
							new Utils().setPlayFragmentData(sharedPreferences.getString("name", ""), playPosition, list, 2, img);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg)
				{
				}
			});
		}

		@Override
		public int getCount()
		{
			// One extra row for the header, so row n shows list item n - 1.
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;
			// The header is inflated fresh on every call, so goLLayout is pointed at the new panel
			// and isShow is reset to match it.
			if (position == 0)
			{
				view = View.inflate(getContext(), R.layout.sound_noval_detail_third_item1, null);
				view.findViewById(R.id.sound_detail3_cancel).setOnClickListener(onClickListener);
				view.findViewById(R.id.go_text).setOnClickListener(onClickListener);
				goLLayout = (LinearLayout) view.findViewById(R.id.go_sound);
				isShow = false;
				
				// Each label covers ten chapters; e.g. i = 2 gives the label for 21-30 with id 21.
				for (int i = 0; i < index; i++)
				{
					goLLayout.addView(getTextView((i*10) + 1, (i+1)*10));
				}
				if(sum%10 != 0)
				{
					goLLayout.addView(getTextView((index*10) + 1, sum));
				}
				TextView name = (TextView) view.findViewById(R.id.sound_noval_detail_Third_title);
				name.setText(sharedPreferences.getString("name", null));
				return view;
			}
			view = View.inflate(getContext(),R.layout.sound_noval_detail_third_item2, null);
			final TextView orderValue = (TextView) view.findViewById(R.id.tv_sound_noval_detail_third_item_sequence);
			orderValue.setText(list.get(position -1).orderValue + "、");
			final TextView title = (TextView) view.findViewById(R.id.tv_sound_noval_detail_third_item_title);
			title.setText(list.get(position -1).name);
			TextView duration = (TextView) view.findViewById(R.id.tv_sound_noval_detail_third_item_download_time);
			// Everything from the last dot onward is dropped, e.g. "05:12.40" shows as "05:12".
			duration.setText("时长 " + list.get(position -1).chapterDuration.substring(0, list.get(position -1).chapterDuration.lastIndexOf(".")));
			TextView size = (TextView) view.findViewById(R.id.tv_sound_noval_detail_third_item_download_size);
			size.setText("文件大小" + list.get(position -1).fileSize + "M");
			TextView progress = (TextView) view.findViewById(R.id.tv_sound_noval_detail_third_item_download_progress);
			ImageButton btnDownload = (ImageButton) view.findViewById(R.id.btn_sound_noval_detail_third_item_download);
			// The button carries the list index for the download branch of the shared listener.
			btnDownload.setTag(position - 1);
			// The row keeps its progress view as its tag so updateProgress can find it from the
			// ListView child.
			view.setTag(progress);
			btnDownload.setOnClickListener(onClickListener);
			LinearLayout llSoundNovalDetailThirdItem2 = (LinearLayout) view.findViewById(R.id.ll_sound_noval_detail_third_item2);
			llSoundNovalDetailThirdItem2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// 记录当前播放位置
					getContext().getSharedPreferences("mPref", Context.MODE_PRIVATE).edit().putInt("orderValue", position - 1).commit();
					// 点击后将其字体颜色变为绿色
					orderValue.setTextColor(getResources().getColor(R.color.green));
					title.setTextColor(getResources().getColor(R.color.green));
					// 设置标记
					Constant.showLinear = 2;
					// 记录当前播放音频id
					Constant.playingId = list.get(position -1).id;
					
					/*******  发送信息给Playfragment  ********/
					//设置要发给handler的数据
					Message msg = PlayFragment.handler.obtainMessage();
					// Message 1 carries the full audio URL, built by prefixing the server host to
					// the chapter's relative path.
					msg.what = 1;
					msg.obj = "http://audio-server.example" + list.get(position -1).audioUrl;
					//利用sendMessage将消息发送给PlayFragment的handler
					PlayFragment.handler.sendMessage(msg);
					// 设置PlayFragment数据
					String img = "http://audio-server.example" + sharedPreferences.getString("img", null);
					// Type 2 and the clicked list index are passed with the whole current list, so
					// the play screen can move through this page's chapters.
					new Utils().setPlayFragmentData(sharedPreferences.getString("name", ""), position - 1, list, 2, img);
					
					// 跳转到播放页
					((SoundNovalDetailActivity) getActivity()).vpSoundNovalDetail.setCurrentItem(1);
				}
			});
			return view;
		}
		
		//创建textView
		public TextView getTextView(int start, int end)
		{
			TextView tv  = new TextView(getContext());
			// The start chapter becomes the view id, which the shared listener turns into a page
			// number.
			tv.setId(start);
			tv.setTextSize(14);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setPadding(0, 10, 0, 10);
			tv.setText("第  " + start + "  -  " + end + "  章");
			tv.setOnClickListener(onClickListener);
			return tv;
		}
	}
	
	// 销毁执行的方法
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in onCreate.
		getActivity().unregisterReceiver(receiver);
	}
	
	// 广播显示下载状态
	private class SoundReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing extra defaults to true, so only broadcasts that explicitly set it to false
			// update a row.
			boolean isDownloadCoulumn = intent.getBooleanExtra("isDownloadCoulumn", true);
			// 下载音频
			if (!isDownloadCoulumn)
			{
				int position = intent.getIntExtra("position", 0);
				int progress = intent.getIntExtra("progress", 0);
				updateProgress(position, progress);
			}
		}
	}
	
	private void updateProgress(int position, int progress)
	{
		// 得到当前显示的第一个项与最后一个项的索引
		int fvp = listView.getFirstVisiblePosition();
		int lvp = listView.getLastVisiblePosition();
		// 如果给定的项在当前显示之内
		if (position + 2 >= fvp && position + 2 <= lvp)
		{
			// Children are numbered from the first visible row, so position 5 with fvp 4 is child
			// 1, whose tag is the progress view set in getView.
			TextView tvProgress = (TextView) listView.getChildAt(position - fvp + 2).getTag();
			tvProgress.setText(progress + "%");
		}
	}
}
