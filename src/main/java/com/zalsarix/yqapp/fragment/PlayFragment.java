/*
 * Drives an audio player screen with three possible playlists, selected by the list type that
 * PlayDataListener reports: 0, 1 or 2. notifyDataSetChanged loads the chosen track into the header
 * views, and the previous and next buttons call nextPreviousPlay, which fills those same views and
 * posts a what-1 message so the static handler starts playback through Constant.mi. Favour,
 * detail, report and comment requests all share one xUtils callback, which tells replies apart by
 * where known keys sit in the raw text. Static views and flags let the handler update whichever
 * layout was inflated last. onDestroy then writes the listen history gathered in MainActivity's
 * maps.
 */
package com.zalsarix.yqapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.HeadlineInfo;
import com.zalsarix.yqapp.bean.SoundNovalDetailListViewInfo;
import com.zalsarix.yqapp.bean.json.ShowDetailJson;
import com.zalsarix.yqapp.bean.json.SoundCommentJson;
import com.zalsarix.yqapp.customview.CircleImageView;
import com.zalsarix.yqapp.myinterface.MusicInterface;
import com.zalsarix.yqapp.service.MusicService;
import com.zalsarix.yqapp.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayFragment extends Fragment implements OnTouchListener {
	/**
	 * Starts true because playback is assumed to be running when this screen opens; the play
	 * button's handler flips it on each tap, and a what-1 message sets it back to true.
	 */
	private boolean isPlay = true;	
	private TextView commentCount;
	/**
	 * Holds the comment rows shown by MyBaseAdapter. It is cleared and refilled only by the
	 * commentList branch of callBack.
	 */
	private LinkedList<SoundCommentJson.CommentContentList> commentList = new LinkedList<>();//评论数据
	private MyBaseAdapter myBaseAdapter = new MyBaseAdapter();
	//播放按钮
	public static Button play;
	//播放时间
	private static TextView currentTime;
	//播放进度条
	private static SeekBar seekBar;
    private Button prePlay;
    private  Button nextPlay;
	//当前播放图片路径
	public String imgUrl = "";
	private ImageLoader imageLoader;
    private DisplayImageOptions options = MyApplication.options; 
    private ImageLoaderConfiguration config = MyApplication.config;
    private LinearLayout linearPaly;		//整体播放布局
    private ImageView ivFavor;
    public CircleImageView imageViewShow;	//专辑封面
    public TextView textViewTitle;			//专辑标题
    public TextView textViewDesc;			//音频标题
    public static TextView tvTime;				//	音频时长
    /**
     * Index into the active playlist. It stays -1 until notifyDataSetChanged copies the listener's
     * position in; the next and previous buttons move it by one.
     */
    public int currentPalyNum = -1;			//当前播放位置
    /**
     * Read in onCreateView so that a track started before the view existed still shows the playing
     * drawable.
     */
    public static boolean isPlaying = false;
    public PopupWindow popupWindow;
    public String desc = "";
    public String time;
    /**
     * Set only when a what-1 message starts playback. onDestroy saves history only while this is
     * true.
     */
    public boolean isSaveMap = false;
    /**
     * Copied from MainActivity.isPlayedSoundNoval when playback starts, so onDestroy can tell
     * which history map to update.
     */
    public boolean isSaveSoundMap = false;
    public String soundTotal;
    private PlayDataListener playDataListener;
    public ArrayList<ShowDetailJson.ItemsList.ListContent> showPlayList;
    private ArrayList<SoundNovalDetailListViewInfo.DetailListViewInfo> soundPlayList;
    private ArrayList<HeadlineInfo> headlinePlayList;

    /**
	 * 更新播放进度，播放音频，显示时长
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Position arrives in seconds: it is formatted directly as h:m:s and used as
				// progress against a max that formatTime(String) gives in seconds.
				int currentPosition = msg.getData().getInt("currentPosition");
				if(PlayFragment.currentTime != null) {
					currentTime.setText(formatTime(currentPosition));
				}
				if(seekBar != null) {
					seekBar.setProgress(currentPosition);
				}
				break;
			case 1:
				// When wifi-only mode is on and the network state is anything other than 1,
				// playback is refused before Constant.mi is touched.
				if(Constant.isOnlyWifi && Utils.NetworkStateJudgment(MyApplication.context) != 1) {
					Toast.makeText(MyApplication.context, "仅wifi下播放", Toast.LENGTH_SHORT).show();
					break;
				}
				String audioUrl = (String) msg.obj;//音频地址
				Constant.mi.play(audioUrl);//播放音频
				MainActivity.playFragment.isSaveMap = true;//播放过才保存历史记录
				MainActivity.playFragment.isSaveSoundMap = MainActivity.isPlayedSoundNoval;//按播放的种类保存
				// Before the view is built there is no button to update, so the flag is recorded
				// and applied later in onCreateView.
				if (play == null) {
					isPlaying = true;
					break;
				}
				play.setBackgroundResource(R.drawable.play2);
				MainActivity.playFragment.isPlay = true;
				break;
			case 2:
				// msg.obj must be an Integer holding seconds; any other type throws
				// ClassCastException here.
				tvTime.setText(formatTime((Integer) msg.obj));
				break;
			}
		}
	};
	
	/**
	 * 将秒数转换为字符串
	 * 
	 * @param time
	 * @return
	 */
	private static String formatTime(int time) {
		// Formats seconds as zero-padded hh:mm:ss. For 3725: 3725/3600 = 1 gives "01",
		// (3725%3600)/60 = 2 gives ":02", and 3725%60 = 5 gives ":05", so the result is
		// "01:02:05". Hours above 99 keep all their digits.
		StringBuffer buffer = new StringBuffer();
		if (time / 3600 < 10) {
			buffer.append("0" + time / 3600);
		} else {
			buffer.append(time / 3600);
		}
		if ((time % 3600) / 60 < 10) {
			buffer.append(":0" + (time % 3600) / 60);
		} else {
			buffer.append(":" + (time % 3600) / 60);
		}
		if (time % 60 < 10) {
			buffer.append(":0" + (time % 60));
		} else {
			buffer.append(":" + (time % 60));
		}
		return buffer.toString();
	}
	
	/**
	 * 将时间转换成秒数
	 * 
	 * @param time
	 * @return
	 */
	private int formatTime(String time) {
		// Inverse of the int version. It needs exactly three numeric fields, so "01:02:05" becomes
		// 3600+120+5 = 3725. Fewer fields throw ArrayIndexOutOfBoundsException, and non-digits
		// throw NumberFormatException.
		String[] s = time.split(":");
		return Integer.parseInt(s[0]) * 3600 + Integer.parseInt(s[1]) * 60
				+ Integer.parseInt(s[2]);
	}
	
	/**
	 * 初始化参数
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		// Every request helper sends through this instance, so none of them may run before
		// onCreate.
		utils = new HttpUtils();
    }
    
    /**
     * 初始化布局
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getContext(), R.layout.fragment_play, null);
		view.findViewById(R.id.play_cancel).setOnClickListener(onClickListener);
		textViewTitle = (TextView) view.findViewById(R.id.tv_title_paly);	//标题
		imageViewShow = (CircleImageView) view.findViewById(R.id.iv_show_play);//封面
		textViewDesc = (TextView) view.findViewById(R.id.tv_desc_play);
		linearPaly = (LinearLayout) view.findViewById(R.id.linear_play);	//按钮布局
		// The first child of the button row is the favour icon whose drawable callBack swaps.
		ivFavor = (ImageView) linearPaly.getChildAt(0);
		// Only the even-indexed children get the click listener; the odd ones are left without it.
		for(int i=0;i<linearPaly.getChildCount();i+=2) {						//设置按钮点击事件
			linearPaly.getChildAt(i).setOnClickListener(onClickListener);
		}
		prePlay = (Button) view.findViewById(R.id.previous_play);
		nextPlay = (Button) view.findViewById(R.id.next_play);
		play = (Button) view.findViewById(R.id.playing);
		if(isPlaying) {
			play.setBackgroundResource(R.drawable.play2);
		}
		prePlay.setOnClickListener(onClickListener);
		play.setOnClickListener(onClickListener);
		nextPlay.setOnClickListener(onClickListener);
		seekBar = (SeekBar) view.findViewById(R.id.seekbar_play);
		seekBar.setProgress(0);
		currentTime = (TextView) view.findViewById(R.id.time_start);
		tvTime = (TextView) view.findViewById(R.id.time_end);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		LinearLayout commentLayout = (LinearLayout) view.findViewById(R.id.play_comment);
		commentCount = (TextView) view.findViewById(R.id.tv_play_comment_num);
		view.findViewById(R.id.tv_play_write_comment).setOnClickListener(onClickListener);
		// Sound-type playback hides comments and returns the bare layout. Otherwise the whole
		// player layout becomes the header of a comment ListView, and that list's root is returned
		// instead.
		if(MainActivity.isPlayedSoundNoval) {
			commentLayout.setVisibility(View.GONE);
		} else {
			// A new list and adapter are made for each view, so the adapter handed to the ListView
			// is the one callBack later notifies.
			commentList = new LinkedList<>();
			View playView = inflater.inflate(R.layout.comment_listview, null);
			myBaseAdapter = new MyBaseAdapter();
			ListView playList = (ListView) playView.findViewById(R.id.sound_comment);
			playList.addHeaderView(view);
			playList.setAdapter(myBaseAdapter);
			view = playView;
		}
		return view;
	}
	
	@Override
	public void onResume() {
		// Only 1 and 2 change visibility; any other value leaves the row as the layout defined it.
		switch (Constant.showLinear) {
		case 1:
			linearPaly.setVisibility(View.VISIBLE);
			break;
		case 2:
			linearPaly.setVisibility(View.INVISIBLE);
			break;
		}
		super.onResume();
	}
	
	private HttpUtils utils;
	public static MusicInterface mi;
    /**
     * 获取评论数据，展示列表
     * 
     * @param objectId  评论对象id
     */
	public void getServerCommentData(String objectId) {
		RequestParams params = new RequestParams();
		
		SharedPreferences msharedPreferences = getActivity()
				.getSharedPreferences("mPref", Context.MODE_PRIVATE);
		// Falls back to an empty token when none is stored, and the request is still sent.
		String token = msharedPreferences.getString("token", "");
		params.addHeader("token", token);
		try {
			// The body is single-quoted JSON built by concatenation, so objectId is inserted
			// exactly as given.
			params.setBodyEntity(new StringEntity("{'objectId':'" + objectId + "',"
					+ "'type':'1','pageNum':'1'}", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, "https://listen.example/yswApp/comment/showComment.json",
				params, callBack);
	}
	
	/**
	 * Loads the track at position from the playlist of the current list type into the views, then
	 * queues playback. Callers pass currentPalyNum itself, so the bound check on currentPalyNum
	 * also bounds position.
	 */
	public void nextPreviousPlay(int position) {
		String audioUrl = "";
		switch (playDataListener.getListType()) {
		case 0:
			// Past the end, the increment the next button made is undone and nothing is played.
			if (currentPalyNum >= showPlayList.size()) {
				Toast.makeText(getContext(), "最后一首", Toast.LENGTH_SHORT).show();
				currentPalyNum--;
				return;
			}
			// Set before the message is posted because the handler copies this flag into
			// isSaveSoundMap when it plays.
			MainActivity.isPlayedSoundNoval = false;
			audioUrl = "http://listen.example" + showPlayList.get(position).audioUrl;
			desc = showPlayList.get(position).name;
			textViewDesc.setText(desc);
			// Only the first eight characters of duration are used, so the field must start with
			// hh:mm:ss; a shorter string throws StringIndexOutOfBoundsException.
			seekBar.setMax(formatTime(showPlayList.get(position).duration.substring(0, 8)));
			Constant.playingId = showPlayList.get(position).id;
			Constant.itemPeriod = showPlayList.get(position).itemPeriod;
			textViewTitle.setText(playDataListener.getTitle());
			imgUrl = "http://listen.example" + showPlayList.get(position).imgUrl;
			imageLoader.displayImage(imgUrl, imageViewShow, options);
			// Reset so the favour reply to the detail request flips it to true when the server
			// answers code 1. The icon then shows the item's real favour state.
			isFavor = false;
			getServerData("https://listen.example/yswApp/item/itemsParticulars.json", 
					"{'itemId':'" + Constant.playingId + "'}");
			getServerCommentData(Constant.playingId);
			break;
		case 2:
			if (currentPalyNum >= soundPlayList.size()) {
				Toast.makeText(getContext(), "最后一首", Toast.LENGTH_SHORT).show();
				currentPalyNum--;
				return;
			}
			MainActivity.isPlayedSoundNoval = true;
			audioUrl = "http://listen.example" + soundPlayList.get(position).audioUrl;
			desc = soundPlayList.get(position).name;
			seekBar.setMax(formatTime(soundPlayList.get(position).chapterDuration.substring(0, 8)));
			textViewDesc.setText(desc);
			Constant.playingId = soundPlayList.get(position).id;
			// orderValue is a string and must parse as an int.
			Constant.itemPeriod = Integer.parseInt(soundPlayList.get(position).orderValue);
			textViewTitle.setText(playDataListener.getTitle());
			imgUrl = playDataListener.getImgUrl();
			imageLoader.displayImage(imgUrl, imageViewShow, options);
			// Stores the chosen position under orderValue in mPref, synchronously through commit.
			getContext().getSharedPreferences("mPref", Context.MODE_PRIVATE).edit()
				.putInt("orderValue", position).commit();
			break;
		case 1:
			if (currentPalyNum >= headlinePlayList.size()) {
				Toast.makeText(getContext(), "最后一首", Toast.LENGTH_SHORT).show();
				currentPalyNum--;
				return;
			}
			MainActivity.isPlayedSoundNoval = false;
			audioUrl = "http://listen.example" + headlinePlayList.get(position).getAudioUrl();
			desc = headlinePlayList.get(position).getName();
			seekBar.setMax(formatTime(headlinePlayList.get(position).getDuration().substring(0, 8)));
			textViewDesc.setText(desc);
			Constant.playingId = headlinePlayList.get(position).id;
			Constant.itemPeriod = headlinePlayList.get(position).getItemPeriod();
			textViewTitle.setText(playDataListener.getTitle());
			imgUrl = "http://listen.example" + headlinePlayList.get(position).getImgUrl();
			imageLoader.displayImage(imgUrl, imageViewShow, options);
			isFavor = false;
			getServerData("https://listen.example/yswApp/item/itemsParticulars.json", 
					"{'itemId':'" + Constant.playingId + "'}");
		}
		// Playback is queued on the handler rather than started directly, so the wifi check and
		// play-button state in case 1 apply to this path as well.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = audioUrl;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch on any view this listener is attached to, so none reach the views
		// beneath.
		return true;
	}

	/**
	 * 进度条拖动监听
	 */
	OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the drag ends. Progress is in seconds and is multiplied by 1000, so
			// 90 becomes 90000.
			Constant.mi.seekTo(seekBar.getProgress() * 1000);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
	DialogFragment dialogFragment;
	/**
	 * 按钮点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play_cancel:
				getActivity().finish();
				break;
			case R.id.playing:
				// isPlay tracks what the button shows, not what the service reports, so the two
				// can drift if playback changes elsewhere.
				if(isPlay) {//播放状态
					Constant.mi.pause();
					play.setBackgroundResource(R.drawable.pause);
					isPlay = false;
				} else {//暂停状态
					Constant.mi.continuePlay();
					play.setBackgroundResource(R.drawable.play2);
					isPlay = true;
				}
				break;
			case R.id.next_play:
				// Increments first; nextPreviousPlay rolls it back when it runs past the list end.
				currentPalyNum++;
				nextPreviousPlay(currentPalyNum);
				break;
			case R.id.previous_play:
				currentPalyNum--;
				// The decrement is undone at index 0, so the index never drops below zero here.
				if (currentPalyNum < 0) {
					Toast.makeText(getContext(), "第一首", Toast.LENGTH_SHORT).show();
					currentPalyNum++;
					break;
				}
				nextPreviousPlay(currentPalyNum);
				break;
			case R.id.play_like:			//喜欢
				setFavour();
				break;
			case R.id.play_report:
				showPopupReport(v);
				break;
			case R.id.play_download:		//下载
				if(Constant.isOnlyWifi && Utils.NetworkStateJudgment(MyApplication.context) != 1) {
					Toast.makeText(getContext(), "仅wifi下下载", Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(getContext(), "开始下载", Toast.LENGTH_SHORT).show();
				// Builds a '#'-separated record of id, image path, name, duration, column id and
				// period, each followed by '#', and passes it with the index and audio path to
				// Constant.di. This only happens for the show-type playlist.
				StringBuffer sb = new StringBuffer();
				if(showPlayList != null) {
					sb.append(showPlayList.get(currentPalyNum).id);				//id
					sb.append("#");
					sb.append(showPlayList.get(currentPalyNum).imgUrl);			//图片路径
					sb.append("#");
					sb.append(showPlayList.get(currentPalyNum).name);				//名称
					sb.append("#");
					sb.append(showPlayList.get(currentPalyNum).duration);		//时间
					sb.append("#");
					sb.append(Constant.columnId);					//专辑ID
					sb.append("#");
					sb.append(showPlayList.get(currentPalyNum).itemPeriod);		//	期数
					sb.append("#");
					Constant.di.downloadMusic(true, currentPalyNum, showPlayList.get(currentPalyNum).audioUrl, sb);
				}
				break;
			case R.id.play_share:			//分享
				// The share link is built from Constant.columnId; the audio link comes from
				// MusicService's static audioUrl.
				new Utils().shareMenu(getActivity(), v,
						textViewTitle.getText().toString(), desc,
						"http://listen.example/share/itemShare/" + Constant.columnId + ".html",
						imgUrl, MusicService.audioUrl);
				break;
			case R.id.play_reward:			//打赏
				reward(v);
				break;
			case R.id.tv_play_write_comment:
				writeCommentPopupWindow(v, "");
				break;
			default:
				break;
			}
		}
	};
	private boolean isFavor=false;
	protected void reward(View view) {
		// Created once and reused, so later taps show the same dialog instance again.
		if (dialogFragment == null) {
			dialogFragment = new RewardDialog();
		}
		dialogFragment.show(getFragmentManager(), "reward");
	}
	/**
	 * 打赏对话框：静态类，旋转或恢复时系统能重建它
	 */
	public static class RewardDialog extends DialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = inflater.inflate(R.layout.reward, null);
			EditText et_reward = (EditText) view
					.findViewById(R.id.et_reward);
			OnClickListener clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.reward_yes) {
						// The typed amount goes into the body as raw text, with no numeric check
						// before sending.
						String msg = "{'goodsId':'"+Constant.playingId+"','price':'"+et_reward.getText()+"','goodsType':'1','consumeType':'2','integrateNum':'0'}";
						sendReward("https://listen.example/yswApp/customer/purchase.json", msg);
						dismiss();
					} else if (v.getId() == R.id.reward_no) {
						dismiss();
					}
				}
			};
			view.findViewById(R.id.reward_yes).setOnClickListener(
					clickListener);
			view.findViewById(R.id.reward_no).setOnClickListener(
					clickListener);
			return view;
		}
		/**
		 * Uses its own HttpUtils and context-free toasts, so it needs no reference to the
		 * enclosing fragment.
		 */
		private void sendReward(String url, String parameter) {
			RequestParams params = new RequestParams();
			
			SharedPreferences msharedPreferences = getActivity()
					.getSharedPreferences("mPref", Context.MODE_PRIVATE);
			String token = msharedPreferences.getString("token", "");
			params.addHeader("token", token);
			try {
				params.setBodyEntity(new StringEntity(parameter, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new HttpUtils().send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0,
								String arg1) {
							Toast.makeText(MyApplication.context, "打赏失败"	, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								// Any reply is read as {message:{code}}; only code 1 counts as
								// success, and a body without that shape just logs the
								// JSONException.
								int code = new JSONObject(
										responseInfo.result).getJSONObject("message").getInt("code");
								String msg =code == 1 ?"打赏成功":"打赏失败" ;
								Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	protected void setFavour() {
		// The endpoint is chosen from the current isFavor. The icon and flag change only when
		// callBack sees code 1, not when the request is sent.
		String params = "{'itemId':'"+Constant.playingId + "'}";
		if(isFavor) {
			getServerData("https://listen.example/yswApp/item/unFavour.json",params);
		} else {
			getServerData("https://listen.example/yswApp/item/favour.json",params); 
		}
	}
	private void getServerData(String url, String parameter) {
		RequestParams params = new RequestParams();
		// Reads the token through Utils rather than SharedPreferences directly. Every reply still
		// goes to the shared callBack.
		String token = Utils.getSharedString(getContext(), "mPref", "token");
		params.addHeader("token", token);
		try {
			params.setBodyEntity(new StringEntity(parameter, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, url, params,
				callBack);
	}
	/**
	 * 设置服务器数据回调
	 */
	private RequestCallBack<String> callBack = new RequestCallBack<String>() {
		// One Gson instance is reused for every comment-list reply.
		Gson gson = new Gson();
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Replies are told apart by position: "code" at offset 13 marks a favour or detail
			// reply, and "message" or "commentList" at offset 2 marks a report reply or a comment
			// list. The order of the tests matters, because only the first match is handled.
			if(responseInfo.result.startsWith("code", 13)) {
				int code;
				try {
					code = new JSONObject(responseInfo.result).getJSONObject("message").getInt("code");
					// Code 1 toggles both the flag and the icon, which is why callers reset
					// isFavor to false before a detail request. Code 0 forces the not-favoured
					// state, and other codes change nothing.
					if(code == 1 && ivFavor != null) {//喜欢请求成功
						if(isFavor) {//取消喜欢
							ivFavor.setImageResource(R.drawable.like);
							isFavor=false;
						} else {//喜欢
							ivFavor.setImageResource(R.drawable.like2);
							isFavor=true;
						}
					} else if(code==0){
						ivFavor.setImageResource(R.drawable.like);
						isFavor = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(responseInfo.result.startsWith("message", 2)) {//举报
				if(!responseInfo.result.isEmpty()) {
					// Success is decided by the single character at index 19 of the raw reply
					// being "1".
					if(responseInfo.result.substring(19, 20).equals("1")) {
						Toast.makeText(getContext(), "举报成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), "举报失败", Toast.LENGTH_SHORT).show();
					}
				}
				if(popupWindow!= null) {
					popupWindow.dismiss();
				}
			} else if(responseInfo.result.startsWith("commentList", 2)) {//评论列表
				// The old rows are dropped one at a time from the head until none remain, then the
				// new page is added and the adapter redraws.
				while(commentList.size()!=0) {
					commentList.remove();
				}
				SoundCommentJson soundCommentJson = gson.fromJson(responseInfo.result, SoundCommentJson.class);
				// The count label shows the server's totalRow, which may exceed the number of rows
				// on this page.
				commentCount.setText("评论(" + soundCommentJson.commentList.totalRow + ")");
				commentList.addAll(soundCommentJson.commentList.list);
				myBaseAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A toast appears only while a report popup field is set, whichever request failed.
			if(popupWindow!= null) {
				Toast.makeText(getContext(), "举报失败", Toast.LENGTH_SHORT).show();
				popupWindow.dismiss();
			}
		}
	};
	protected void showPopupReport(View view) {
		View lLayout = LayoutInflater.from(getContext()).inflate(
				R.layout.report_popupwindow, null);
		// The popup is 60 percent of the width Utils reports, so 1080 gives 648. It is focusable
		// so its EditText can take input.
		popupWindow = new PopupWindow(lLayout, new Utils().getWinth(getActivity())*6/10, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 0, -30);
		final EditText editText = (EditText) lLayout.findViewById(R.id.play_popup_edit);
		//popwindow点击事件
		OnClickListener reportClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.play_popup_save:
					// The popup stays open after submitting and is dismissed by the report branch
					// of callBack.
					setReport(editText.getText().toString());
					break;
				case R.id.play_popup_cancel:
					popupWindow.dismiss();
					break;
				default:
					break;
				}
			}
		};
		lLayout.findViewById(R.id.play_popup_save).setOnClickListener(reportClickListener);
		lLayout.findViewById(R.id.play_popup_cancel).setOnClickListener(reportClickListener);
	}
	protected void setReport(String text) {
		String url = "https://listen.example/yswApp/customer/report.json";
		// JSONObject escapes the free text, unlike the concatenated bodies elsewhere. The content
		// id comes from the show-type list at the current index.
		JSONObject body = new JSONObject();
		try {
			body.put("type", "2");
			body.put("description", text);
			body.put("contentId", String.valueOf(showPlayList.get(currentPalyNum).id));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		getServerData(url, body.toString());
	}

	public void setPlayDataListener(PlayDataListener playDataListener) {
		this.playDataListener = playDataListener;
	}
	
	/**
	 * Supplies the playlist and where to start. getListType must return 0, 1 or 2 to match the
	 * switches in this class, and getPlayList must hold the element type that the matching case
	 * casts to.
	 */
	public interface PlayDataListener {
		List<?> getPlayList();
		int getPosition();
		int getListType();
		String getTitle();
		String getImgUrl();
	}
	
	/**
	 * Reloads the views from the listener. Type 0 also fetches comments and favour state, and type
	 * 1 fetches favour state. Types 1 and 2 store their list and position even when the views are
	 * not built yet.
	 */
	public void notifyDataSetChanged() {
		if (playDataListener != null) {
			switch (playDataListener.getListType()) {
			case 0:
				// Type 0 has no null checks, so it needs onCreateView to have run first.
				textViewTitle.setText(playDataListener.getTitle());
				currentPalyNum = playDataListener.getPosition();
				showPlayList = (ArrayList<ShowDetailJson.ItemsList.ListContent>) playDataListener.getPlayList();
				desc = showPlayList.get(currentPalyNum).name;
				textViewDesc.setText(desc);
				seekBar.setMax(formatTime(showPlayList.get(currentPalyNum).duration.substring(0, 8)));
				tvTime.setText(showPlayList.get(currentPalyNum).duration.subSequence(0, 8));
				imgUrl = "http://listen.example" + showPlayList.get(currentPalyNum).imgUrl;
				imageLoader.displayImage(imgUrl, imageViewShow, options);
				// Uses Constant.playingId as it stands; this method does not update it.
				getServerData("https://listen.example/yswApp/comment/showComment.json", 
						"{'objectId':'"+Constant.playingId+"','type':'1','pageNum':'1'}");
				isFavor = false;
				getServerData("https://listen.example/yswApp/item/itemsParticulars.json", 
						"{'itemId':'" + Constant.playingId + "'}");
				break;
			case 2:
				currentPalyNum = playDataListener.getPosition();
				soundPlayList = (ArrayList<SoundNovalDetailListViewInfo.DetailListViewInfo>) playDataListener.getPlayList();
				if(textViewTitle!=null && textViewDesc!=null && tvTime!=null&&imageViewShow!=null) {
					textViewTitle.setText(playDataListener.getTitle());
					desc = soundPlayList.get(currentPalyNum).name;
					textViewDesc.setText(desc);
					seekBar.setMax(formatTime(soundPlayList.get(currentPalyNum).chapterDuration.substring(0, 8)));
					tvTime.setText(soundPlayList.get(currentPalyNum).chapterDuration.subSequence(0, 8));
					imgUrl = playDataListener.getImgUrl();
					imageLoader.displayImage(imgUrl, imageViewShow, options);
				}
				break;
			case 1:
				currentPalyNum = playDataListener.getPosition();
				headlinePlayList = (ArrayList<HeadlineInfo>) playDataListener.getPlayList();
				if(textViewTitle!=null && textViewDesc!=null && tvTime!=null&&imageViewShow!=null) {
					textViewTitle.setText(playDataListener.getTitle());
					desc = headlinePlayList.get(currentPalyNum).getName();
					textViewDesc.setText(desc);
					seekBar.setMax(formatTime(headlinePlayList.get(currentPalyNum).getDuration().substring(0, 8)));
					tvTime.setText(headlinePlayList.get(currentPalyNum).getDuration().subSequence(0, 8));
					imgUrl = "http://listen.example" + headlinePlayList.get(currentPalyNum).getImgUrl();
					imageLoader.displayImage(imgUrl, imageViewShow, options);
					isFavor = false;
					getServerData("https://listen.example/yswApp/item/itemsParticulars.json", 
							"{'itemId':'" + Constant.playingId + "'}");
				}
			}
		}
	}
	
	/**
	 * 发表评论Popupwindow
	 */
	private void writeCommentPopupWindow(View v, final String parentId) {
		View view = View.inflate(getContext(), R.layout.aloe_popupwindow, null);
		final EditText edit = (EditText) view.findViewById(R.id.edit_popup);
		TextView tvOk = (TextView) view.findViewById(R.id.ok_popup);
		TextView tvCancel = (TextView) view.findViewById(R.id.cancel_popup);
		tvOk.setText("确定");
		tvCancel.setText("取消");

		final PopupWindow popupWindow = new PopupWindow(view,
				new Utils().getWinth(getActivity()) * 6 / 10,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation(v,Gravity.CENTER, 0, 0);
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ok_popup) {
					String content = edit.getText().toString();
					// Empty text sends nothing, but the popup is still dismissed.
					if (!TextUtils.isEmpty(content)) {
						JSONObject body = new JSONObject();
						try {
							body.put("objectId", String.valueOf(Constant.playingId));
							body.put("content", content);
							body.put("type", "1");
							body.put("parentId", String.valueOf(parentId));
							getData("https://listen.example/yswApp/comment/addReply.json",
									body.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					popupWindow.dismiss();
				} else if (v.getId() == R.id.cancel_popup) {
					popupWindow.dismiss();
				}
			}
		};
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
	}
	
	/**
	 * Posts through the same HttpUtils but with its own callback. Success is detected by the reply
	 * text containing the success word, which triggers a reload of the first comment page through
	 * callBack.
	 */
	private void getData(String url, String parameter) {
		RequestParams params = new RequestParams();
		
		SharedPreferences msharedPreferences = getActivity()
				.getSharedPreferences("mPref", Context.MODE_PRIVATE);
		String token = msharedPreferences.getString("token", "");
		params.addHeader("token", token);
		try {
			params.setBodyEntity(new StringEntity(parameter, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// When a reply contains neither word, nothing is shown or reloaded.
				if (info.result.indexOf("成功") >= 0) {
					getServerData("https://listen.example/yswApp/comment/showComment.json", 
							"{'objectId':'"+Constant.playingId+"','type':'1','pageNum':'1'}");
				} else if (info.result.indexOf("失败") >= 0) {
					Toast.makeText(getContext(), "已经操作过", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	class MyBaseAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Row count follows commentList directly, so callBack's clear-and-refill must be
			// followed by notifyDataSetChanged.
			return commentList.size();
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
			// Local, so comment avatars never overwrite the field holding the cover image.
			String imgUrl;//头像地址，不覆盖封面imgUrl
			CommentViewHolder cViewHolder = null;
			if (convertView == null) {
				cViewHolder = new CommentViewHolder();
				convertView = View.inflate(getContext(), R.layout.comment_sound, null);
				cViewHolder.civCommentPhoto = (CircleImageView) convertView.findViewById(R.id.photo_comment);
				cViewHolder.tvCommentName = (TextView) convertView.findViewById(R.id.name_comment);
				cViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.content_comment);
				cViewHolder.tvCommentCreateTime = (TextView) convertView.findViewById(R.id.createtime_comment);
				cViewHolder.tvCommentFavour = (TextView) convertView.findViewById(R.id.favour_comment);
				cViewHolder.tvCommentTrample = (TextView) convertView.findViewById(R.id.trample_comment);
				cViewHolder.tvCommentReply = (TextView) convertView.findViewById(R.id.reply_comment);
				convertView.setTag(cViewHolder);
			} else {
				cViewHolder = (CommentViewHolder) convertView.getTag();
			}
			if(commentList != null && commentList.size() > 0) {
				imgUrl = "http://listen.example" + commentList.get(position).customer.photo;
				imageLoader.displayImage(imgUrl, cViewHolder.civCommentPhoto, options);
				cViewHolder.tvCommentName.setText(commentList.get(position).customer.nickName);
				cViewHolder.tvCommentContent.setText(commentList.get(position).content);
				cViewHolder.tvCommentCreateTime.setText(commentList.get(position).createTime.substring(0, 10));
				cViewHolder.tvCommentFavour.setText(commentList.get(position).favourNums);
				cViewHolder.tvCommentTrample.setText(commentList.get(position).trampleNums);
				cViewHolder.tvCommentReply.setText(commentList.get(position).replyComments.size() + "");
				// Listeners are set again on each bind so that a recycled row acts on the comment
				// now at this position.
				cViewHolder.tvCommentFavour.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData("https://listen.example/yswApp/comment/praiseAndTrample.json",
								"{'commentId':'" + commentList.get(position).id + "','type':'1'}");
					}
				});
				cViewHolder.tvCommentTrample.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData("https://listen.example/yswApp/comment/praiseAndTrample.json",
								"{'commentId':'" + commentList.get(position).id + "','type':'2'}");
					}
				});
				cViewHolder.tvCommentReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						writeCommentPopupWindow(v, commentList.get(position).id);
					}
				});
			}
			// Recycled rows still hold reply rows from an earlier comment. Everything after the
			// first two children is removed before this comment's replies are added.
			while(((ViewGroup) convertView).getChildCount() > 2) {
				((ViewGroup) convertView).removeViewAt(2);
			}
				// Adds one inflated reply row per reply. The first name is the parent commenter
				// and the second is the reply's author.
				for (int i = 0; i < commentList.get(position).replyComments.size(); i++) {
					View view = View.inflate(getContext(), R.layout.comment_reply_sound, null);
					//回复用户头像
					CircleImageView replyPhoto = (CircleImageView) view.findViewById(R.id.photo_reply);
					imgUrl = "http://listen.example" + commentList.get(position).replyComments.get(i).customer.photo;
					imageLoader.displayImage(imgUrl, replyPhoto, options);
					//回复用户昵称
					TextView name1 = (TextView) view.findViewById(R.id.name1_reply);
					name1.setText(commentList.get(position).customer.nickName);
					//被回复用户名称
					TextView name2 = (TextView) view.findViewById(R.id.name2_reply);
					name2.setText(commentList.get(position).replyComments.get(i).customer.nickName);
					//回复内容
					TextView content = (TextView) view.findViewById(R.id.content_reply);
					content.setText(commentList.get(position).replyComments.get(i).content);
					//创建时间
					TextView createTime = (TextView) view.findViewById(R.id.createtime_reply);
					// Shows only the first ten characters of the timestamp, so createTime must be
					// at least that long.
					createTime.setText(commentList.get(position).replyComments.get(i).createTime.substring(0, 10));
					//给父控件增加view
					((ViewGroup) convertView).addView(view);
				}
			return convertView;
		}
	}
	private static class CommentViewHolder {
		
		/**
		 * 评论用户头像
		 */
		public CircleImageView civCommentPhoto;

		/**
		 * 评论用户昵称
		 */
		public TextView tvCommentName;

		/**
		 * 评论内容
		 */
		public TextView tvCommentContent;

		/**
		 * 评论创建时间
		 */
		public TextView tvCommentCreateTime;

		/**
		 * 评论点赞次数
		 */
		public TextView tvCommentFavour;

		/**
		 * 评论踩次数
		 */
		public TextView tvCommentTrample;

		/**
		 * 评论回复次数
		 */
		public TextView tvCommentReply;
	}
	
	//保存历史记录
	public void saveHistory() {
		// Skipped while no view exists, because the saved progress is the text of currentTime.
		if(currentTime != null) {
			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if(Constant.playingId != null) {
				// Keyed by playing id. The value is '#'-joined: cover, track name, today's
				// yyyy-MM-dd date, elapsed time, column id and period.
				MainActivity.map.put(Constant.playingId, "#" + imgUrl + "#" + desc + "#" + date + "#" 
						+ PlayFragment.currentTime.getText().toString() + "#" + Constant.columnId + "#" + Constant.itemPeriod);
			}
		}
	}
	public void saveSoundHistory() {
		if(currentTime != null) {
			// All album fields come from the soundNovalInfo preferences, not from this fragment,
			// so they describe whatever was stored there last.
			String key = Utils.getSharedString(getContext(), "soundNovalInfo", "id");					//id
			String value = Utils.getSharedString(getContext(), "soundNovalInfo", "description");	//描述
			value += "#" + Utils.getSharedString(getContext(), "soundNovalInfo", "typeName");		//类型
			value += "#" + Utils.getSharedString(getContext(), "soundNovalInfo", "updateState");	//连载
			value += "#" + Utils.getSharedString(getContext(), "soundNovalInfo", "speaker");		//演播
			value += "#" + Utils.getSharedString(getContext(), "soundNovalInfo", "name");	//标题
			value += "#" + Utils.getSharedString(getContext(), "soundNovalInfo", "nickName");		//上传者
			value += "#" + Utils.getSharedString(getContext(), "soundNovalInfo", "img");	//封面
			value += "#" + Utils.getSharedString(getContext(), "soundNovalInfo", "author");//作者
			// Records the total chapter count, the orderValue of the current chapter and the
			// elapsed time. It reads soundPlayList at currentPalyNum, so a sound list must have
			// been loaded.
			value += "#" + "共" + soundTotal + "章收听至" + soundPlayList.get(currentPalyNum).orderValue + "章" + PlayFragment.currentTime.getText().toString();//时间
			value += "#" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());//日期
			MainActivity.soundMap.put(key, "#" + value);
		}
	}
	@Override
	public void onDestroy() {
		if(isSaveMap) {
			// Exactly one map is updated, chosen by the flag captured when playback started.
			if(isSaveSoundMap) saveSoundHistory();
			else saveHistory();
			isSaveMap = false;
			try {
				// Both maps are serialized and written every time, even though only one was
				// changed above.
				Utils.writeFile(new JSONObject(MainActivity.map).toString(), "listen_history.txt", false);
				Utils.writeFile(new JSONObject(MainActivity.soundMap).toString(), "listen_history_sound.txt", false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
