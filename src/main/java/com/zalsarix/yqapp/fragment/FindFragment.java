/*
 * Builds a discovery screen of audio items from JSON cached in local files. onCreate parses the
 * roll pictures, headlines, shows, sound novels, community items and "you may like" list.
 * onCreateView then fills only the layout sections whose parse produced an object. One click
 * listener routes menu, title and item taps to other activities; for a sound novel it first saves
 * the book's fields to shared preferences. The top headline's play button and image write its ids
 * into the static Constant fields. A GET started in onCreate saves the show-type list to a local
 * file.
 */
package com.zalsarix.yqapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.CloudSoundHeadlines;
import com.zalsarix.yqapp.activity.CustomActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.activity.show.ShowActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.adapter.RollPictureAloeAdapter;
import com.zalsarix.yqapp.bean.json.CommunityJson;
import com.zalsarix.yqapp.bean.json.HeadlineJson;
import com.zalsarix.yqapp.bean.json.RollPictureJson;
import com.zalsarix.yqapp.bean.json.RollPictureJson.PictureList;
import com.zalsarix.yqapp.bean.json.ShowJson;
import com.zalsarix.yqapp.bean.json.SoundNovalJson;
import com.zalsarix.yqapp.bean.json.YoulikeJson;
import com.zalsarix.yqapp.customview.MyView;
import com.zalsarix.yqapp.customview.MyViewYoulike;
import com.zalsarix.yqapp.utils.Utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FindFragment extends Fragment implements OnTouchListener{
	/**
	 * Kept as a field because the change_title_find tap refills the same two children long after
	 * initYouLike has run.
	 */
	private LinearLayout youlikeLL;
	/**
	 * Rows handed to the roll-picture adapter: either {full image URL, id, link} per picture, or
	 * one-element rows naming a drawable resource when no picture data was read.
	 */
	private ArrayList<String[]> list=new ArrayList<>();
	private HeadlineJson headlineJson;
	private ShowJson showJson;
	private SoundNovalJson soundNovalJson;
	private CommunityJson communityJson;
	private YoulikeJson youlikeJson;
	private RollPictureJson rollPictureJson;
	/**
	 * Display options and loader configuration are the shared ones held statically by
	 * MyApplication, so images here load the same way as elsewhere in the app.
	 */
	private DisplayImageOptions options = MyApplication.options;
	private ImageLoaderConfiguration config = MyApplication.config;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created in onCreate and used in onCreateView, so onCreate must have run before the view is
	 * built.
	 */
	RollPictureAloeAdapter findRollPicture;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader singleton is initialised with the app configuration before any displayImage
		// call in the init methods.
		imageLoader.init(config);
		Gson gson=new Gson();
		// When this check on coulumnAdd passes, the four love_listen entries are seeded with
		// default added and removed lists, each stored as a bracketed, comma-separated string.
		if(Utils.getSharedString(getContext(), "love_listen", "coulumnAdd")==""){
			Utils.putSharedString(getContext(), "love_listen", "coulumnAdd", "[音乐]");
			Utils.putSharedString(getContext(), "love_listen", "coulumnDel", "[美食, 听热点, 故事会, 车友会, 新闻, 开心一刻, 爱悦读, 生活百科]");
			Utils.putSharedString(getContext(), "love_listen", "soundAdd", "[Science books]");
			Utils.putSharedString(getContext(), "love_listen", "soundDel", "[Article, Ancient books, Classics, Political, Poetry, Children's books, Novel]");
		}
		// If reading or parsing throws, or Gson yields null for an empty source, rollPictureJson
		// stays null and the fallback branch below runs.
		try{
			rollPictureJson=gson.fromJson(Utils.readFile("rollpicture.txt"), RollPictureJson.class);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(rollPictureJson!=null){
			for (PictureList pictureList : rollPictureJson.rollPicList) {
				// Each picture becomes one row: the relative appImgUrl is prefixed with the media
				// host, and id and imgLink ride along as the second and third cells.
				list.add(new String[]{"http://media-host.example"+pictureList.appImgUrl,pictureList.id,pictureList.imgLink});
			}
		}else{
			// The fallback fills four rows with the same drawable, so the carousel still has
			// entries to show without cached data.
			list.add(new String[]{"drawable://2130837531"});
			list.add(new String[]{"drawable://2130837531"});
			list.add(new String[]{"drawable://2130837531"});
			list.add(new String[]{"drawable://2130837531"});
		}
		findRollPicture=new RollPictureAloeAdapter(getContext(), list);
		// All five parses share one try, so a failure stops the rest. For example, if
		// soundNoval.txt throws, headline and show data are kept but the sound-novel, community
		// and you-like objects stay null, and initView skips those sections.
		try {
			headlineJson=gson.fromJson(Utils.readFile("headline.txt"), HeadlineJson.class);
			showJson=gson.fromJson(Utils.readFile("recommend.txt"), ShowJson.class);
			soundNovalJson=gson.fromJson(Utils.readFile("soundNoval.txt"), SoundNovalJson.class);
			communityJson=gson.fromJson(Utils.readFile("new.txt"), CommunityJson.class);
			youlikeJson=gson.fromJson(Utils.readFile("youlike.txt"), YoulikeJson.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every onCreate, independent of whether the cached files parsed.
		getShowTypeData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_find, null);
		// The adapter binds its own views and data inside the inflated layout before the list
		// sections are filled.
		findRollPicture.initView(view);
		findRollPicture.initdata();
		initView(view);
		return view;
	}

	private void initView(View view) {
		LinearLayout menu=(LinearLayout) view.findViewById(R.id.menu_find);
		// Only the first four children of menu_find get the listener; the switch matches them by
		// the ids menu_headlines, menu_show, menu_sound_books and menu_custom.
		for (int i = 0; i < 4; i++) {
			menu.getChildAt(i).setOnClickListener(onClickListener);
		}
		// Each section is filled only if its JSON parsed, so a missing file leaves that part of
		// the layout with its inflated defaults.
		if (headlineJson!=null) {
			initHeadle(view);	
		}
		if (showJson!=null) {
			initShow(view);
		}
		if (soundNovalJson!=null) {
			initSoundNov(view);	
		}
		if (communityJson!=null) {
			initNew(view);	
		}
		if (youlikeJson!=null) {
			initYouLike(view);	
		}
	}

	/**
	 * Item 0 of the headline list fills the top slot and items 1 to 3 fill the three MyView
	 * children of head_linell1, so the list needs at least four entries.
	 */
	private void initHeadle(View view) {
		final ImageButton imageButton=(ImageButton) view.findViewById(R.id.top_line_play_button);
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Constant ids are set before playback starts, so the shared state points at
				// the item the button plays.
				Constant.columnId=headlineJson.headlineList.list.get(0).columnId;
				Constant.playingId=headlineJson.headlineList.list.get(0).id;
				Constant.itemPeriod=headlineJson.headlineList.list.get(0).itemPeriod;
				MyView myView=new MyView(getContext());
				myView.setAudioHeadline("http://media-host.example"+headlineJson.headlineList.list.get(0).audioUrl,imageButton);
			}
		});
		ImageView topLineImageView=(ImageView) view.findViewById(R.id.top_line_imageview);
		TextView topLineCount=(TextView)view.findViewById(R.id.top_line_count);
		TextView topLineName=(TextView)view.findViewById(R.id.top_line_name);
		topLineImageView.setOnClickListener(onClickListener);
		view.findViewById(R.id.text_show_more_find).setOnClickListener(onClickListener);
		view.findViewById(R.id.headline_title_find).setOnClickListener(onClickListener);
		LinearLayout headLineLL1=(LinearLayout) view.findViewById(R.id.head_linell1);
		// Child i shows item i+1. For example, i = 2 fills the third child with headline item 3.
		for (int i = 0; i < 3; i++) {
			((com.zalsarix.yqapp.customview.MyView) headLineLL1.getChildAt(i)).setGoActivity(getActivity(), headlineJson.headlineList.list.get(i+1).columnId, headlineJson.headlineList.list.get(i+1).itemPeriod, headlineJson.headlineList.list.get(i+1).id);
			((com.zalsarix.yqapp.customview.MyView) headLineLL1.getChildAt(i)).setAudio(getActivity(),"http://media-host.example"+headlineJson.headlineList.list.get(i+1).audioUrl, headlineJson.headlineList.list.get(i+1).columnId, headlineJson.headlineList.list.get(i+1).itemPeriod, headlineJson.headlineList.list.get(i+1).id);
			((com.zalsarix.yqapp.customview.MyView) headLineLL1.getChildAt(i)).setImage("http://media-host.example"+headlineJson.headlineList.list.get(i+1).imgUrl);
			((com.zalsarix.yqapp.customview.MyView) headLineLL1.getChildAt(i)).setListenCount(headlineJson.headlineList.list.get(i+1).playNum);
			((com.zalsarix.yqapp.customview.MyView) headLineLL1.getChildAt(i)).setContentDisc(headlineJson.headlineList.list.get(i+1).name);
		}
		imageLoader.displayImage("http://media-host.example"+headlineJson.headlineList.list.get(0).imgUrl, topLineImageView, options);
		topLineCount.setText(headlineJson.headlineList.list.get(0).playNum);
		topLineName.setText(headlineJson.headlineList.list.get(0).name);
	}
	
	/**
	 * Six entries are laid out in two rows of three: child i of the first row shows item i and
	 * child i of the second row shows item i+3. For example, i = 1 puts item 1 above item 4. The
	 * list therefore needs at least six entries.
	 */
	private void initShow(View view) {
		LinearLayout recommendLL1=(LinearLayout) view.findViewById(R.id.recommendll1_find);
		LinearLayout recommendLL2=(LinearLayout) view.findViewById(R.id.recommendll2_find);
		for (int i = 0; i < 3; i++) {	
			((com.zalsarix.yqapp.customview.MyView) recommendLL1.getChildAt(i)).setGoActivity(getActivity(), showJson.list.get(i).columnId, showJson.list.get(i).itemPeriod, showJson.list.get(i).id);
			((com.zalsarix.yqapp.customview.MyView) recommendLL1.getChildAt(i)).setAudio(getActivity(), "http://media-host.example"+showJson.list.get(i).audioUrl, showJson.list.get(i).columnId, showJson.list.get(i).itemPeriod, showJson.list.get(i).id);
			((com.zalsarix.yqapp.customview.MyView) recommendLL1.getChildAt(i)).setImage("http://media-host.example"+showJson.list.get(i).imgUrl);
			((com.zalsarix.yqapp.customview.MyView) recommendLL1.getChildAt(i)).setListenCount(showJson.list.get(i).playNum);
			((com.zalsarix.yqapp.customview.MyView) recommendLL1.getChildAt(i)).setContentDisc(showJson.list.get(i).name);
			((com.zalsarix.yqapp.customview.MyView) recommendLL2.getChildAt(i)).setGoActivity(getActivity(), showJson.list.get(i+3).columnId, showJson.list.get(i+3).itemPeriod, showJson.list.get(i+3).id);
			((com.zalsarix.yqapp.customview.MyView) recommendLL2.getChildAt(i)).setAudio(getActivity(), "http://media-host.example"+showJson.list.get(i+3).audioUrl, showJson.list.get(i+3).columnId, showJson.list.get(i+3).itemPeriod, showJson.list.get(i+3).id);
			((com.zalsarix.yqapp.customview.MyView) recommendLL2.getChildAt(i)).setImage("http://media-host.example"+showJson.list.get(i+3).imgUrl);
			((com.zalsarix.yqapp.customview.MyView) recommendLL2.getChildAt(i)).setListenCount(showJson.list.get(i+3).playNum);
			((com.zalsarix.yqapp.customview.MyView) recommendLL2.getChildAt(i)).setContentDisc(showJson.list.get(i+3).name);
		}
	}
	
	private void initSoundNov(View view) {
		view.findViewById(R.id.sound_title_find).setOnClickListener(onClickListener);
		LinearLayout soundLL=(LinearLayout) view.findViewById(R.id.soundll_find);
		// Each of the three slots is a LinearLayout whose child 0 is the cover image, child 1 the
		// name and child 2 the price label. The expressions i*0, i*0+1 and i*0+2 give 0, 1 and 2
		// for every i.
		for (int i = 0; i < 3; i++) {	
			soundLL.getChildAt(i).setOnClickListener(onClickListener);
			imageLoader.displayImage("http://media-host.example"+soundNovalJson.soundNovalList.get(i).img, (ImageView) ((LinearLayout) soundLL.getChildAt(i)).getChildAt(i*0), options);
			((TextView) ((LinearLayout) soundLL.getChildAt(i)).getChildAt(i*0+1)).setText("aaa");
			((TextView) ((LinearLayout) soundLL.getChildAt(i)).getChildAt(i*0+1)).setText(soundNovalJson.soundNovalList.get(i).name);
			((TextView) ((LinearLayout) soundLL.getChildAt(i)).getChildAt(i*0+2)).setText(soundNovalJson.soundNovalList.get(i).chapterState==0?"免费":"收费");
		}		
	}
	
	/**
	 * Uses the same two-rows-of-three layout as initShow, so itemsList needs at least six entries.
	 */
	private void initNew(View view) {
		view.findViewById(R.id.new_title_find).setOnClickListener(onClickListener);
		LinearLayout newLL1=(LinearLayout) view.findViewById(R.id.newll1_find);
		LinearLayout newLL2=(LinearLayout) view.findViewById(R.id.newll2_find);
		for (int i = 0; i < 3; i++) {
			((com.zalsarix.yqapp.customview.MyView) newLL1.getChildAt(i)).setGoActivity(getActivity(), communityJson.itemsList.get(i).columnId, communityJson.itemsList.get(i).itemPeriod, communityJson.itemsList.get(i).id);
			((com.zalsarix.yqapp.customview.MyView) newLL1.getChildAt(i)).setAudio(getActivity(), "http://media-host.example"+communityJson.itemsList.get(i).audioUrl, communityJson.itemsList.get(i).columnId, communityJson.itemsList.get(i).itemPeriod, communityJson.itemsList.get(i).id);
			((com.zalsarix.yqapp.customview.MyView) newLL1.getChildAt(i)).setImage("http://media-host.example"+communityJson.itemsList.get(i).imgUrl);
			((com.zalsarix.yqapp.customview.MyView) newLL1.getChildAt(i)).setListenCount(communityJson.itemsList.get(i).playNum);
			((com.zalsarix.yqapp.customview.MyView) newLL1.getChildAt(i)).setContentDisc(communityJson.itemsList.get(i).name);
			((com.zalsarix.yqapp.customview.MyView) newLL2.getChildAt(i)).setGoActivity(getActivity(), communityJson.itemsList.get(i+3).columnId, communityJson.itemsList.get(i+3).itemPeriod, communityJson.itemsList.get(i+3).id);
			((com.zalsarix.yqapp.customview.MyView) newLL2.getChildAt(i)).setAudio(getActivity(), "http://media-host.example"+communityJson.itemsList.get(i+3).audioUrl, communityJson.itemsList.get(i+3).columnId, communityJson.itemsList.get(i+3).itemPeriod, communityJson.itemsList.get(i+3).id);
			((com.zalsarix.yqapp.customview.MyView) newLL2.getChildAt(i)).setImage("http://media-host.example"+communityJson.itemsList.get(i+3).imgUrl);
			((com.zalsarix.yqapp.customview.MyView) newLL2.getChildAt(i)).setListenCount(communityJson.itemsList.get(i+3).playNum);
			((com.zalsarix.yqapp.customview.MyView) newLL2.getChildAt(i)).setContentDisc(communityJson.itemsList.get(i+3).name);
			
		}	
	}
	
	private void initYouLike(View view) {
		view.findViewById(R.id.change_title_find).setOnClickListener(onClickListener);
		youlikeLL=(LinearLayout) view.findViewById(R.id.youlikell_find);
		// The first two entries are shown here, which is why youlikeIndex starts at 2 for the
		// first refresh.
		for (int i = 0; i < 2; i++) {
			((MyViewYoulike) youlikeLL.getChildAt(i)).setGoActivity(getActivity(), youlikeJson.list.get(i).columnId, youlikeJson.list.get(i).itemPeriod, youlikeJson.list.get(i).id);
			((MyViewYoulike) youlikeLL.getChildAt(i)).setAudio(getActivity(), "http://media-host.example"+youlikeJson.list.get(i).audioUrl, youlikeJson.list.get(i).columnId, youlikeJson.list.get(i).itemPeriod, youlikeJson.list.get(i).id);
			((MyViewYoulike) youlikeLL.getChildAt(i)).setImage("http://media-host.example"+youlikeJson.list.get(i).imgUrl);
			((MyViewYoulike) youlikeLL.getChildAt(i)).setListenCount(youlikeJson.list.get(i).playNum);
			((MyViewYoulike) youlikeLL.getChildAt(i)).setContentDisc(youlikeJson.list.get(i).name);		
		}	
	}
	
	private void getShowTypeData() {
		// The request is sent asynchronously through xUtils; onCreate does not wait for it.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://media-host.example/yswApp/type/itmeType.json",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						FileWriter fileWriter;
						try {
							// FileWriter without the append flag replaces any earlier contents. If
							// the directory does not exist, the IOException is caught and only
							// printed.
							fileWriter = new FileWriter("/data/data/com.zalsarix.yqapp/aloe/show_type.txt");
							BufferedWriter bw = new BufferedWriter(fileWriter);
							bw.write(responseInfo.result);
							bw.close();
							fileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	/**
	 * Persists across taps for the life of the fragment instance and marks the next "you may like"
	 * entry to show.
	 */
	int youlikeIndex=2;
	/**
	 * Shared by the menu, the section titles, the top headline image and the sound-novel slots;
	 * ids with no case fall through to default and do nothing.
	 */
	OnClickListener onClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_headlines:
				startActivity(new Intent(getContext(), com.zalsarix.yqapp.activity.CloudSoundHeadlines.class));
				break;
			case R.id.menu_show:
				startActivity(new Intent(getContext(), com.zalsarix.yqapp.activity.show.ShowActivity.class));
				break;
			case R.id.menu_sound_books:
				startActivity(new Intent(getContext(), com.zalsarix.yqapp.activity.soundnoval.SoundNovalActivity.class));		
				break;
			case R.id.menu_custom:
				startActivity(new Intent(getContext(), CustomActivity.class));		
				break;
			case R.id.headline_title_find:
				startActivity(new Intent(getContext(), com.zalsarix.yqapp.activity.CloudSoundHeadlines.class));
				break;
			case R.id.top_line_imageview:
				Intent toLineIntent=new Intent(getContext(), ShowDetailActivity.class);
				// The same Constant fields as the play button are written just before the detail
				// activity starts, so both paths leave identical shared ids.
				Constant.columnId=headlineJson.headlineList.list.get(0).columnId;
				Constant.playingId=headlineJson.headlineList.list.get(0).id;
				Constant.itemPeriod=headlineJson.headlineList.list.get(0).itemPeriod;
				startActivity(toLineIntent);
				break;
			case R.id.text_show_more_find:
				startActivity(new Intent(getContext(), com.zalsarix.yqapp.activity.show.ShowActivity.class));
				break;
			case R.id.sound_title_find:
				startActivity(new Intent(getContext(), SoundNovalActivity.class));
				break;
			case R.id.soundll1_find:
				// The book fields travel as a Bundle of strings, along with enterSoundNoval "1", and are
				// saved where the detail screen reads them. The same keys are used for all three slots.
				Intent Intent1 = new Intent(getContext(), SoundNovalDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", soundNovalJson.soundNovalList.get(0).name);
				bundle.putString("author", soundNovalJson.soundNovalList.get(0).author);
				bundle.putString("speaker", soundNovalJson.soundNovalList.get(0).speaker);
				bundle.putString("nickName", soundNovalJson.soundNovalList.get(0).nickName);
				bundle.putString("typeName", soundNovalJson.soundNovalList.get(0).typeName);
				bundle.putString("updateState", soundNovalJson.soundNovalList.get(0).updateState);
				bundle.putString("description", soundNovalJson.soundNovalList.get(0).description);
				bundle.putString("img", soundNovalJson.soundNovalList.get(0).img);
				bundle.putString("id", soundNovalJson.soundNovalList.get(0).id);
				Intent1.putExtra("enterSoundNoval", "1");
				Intent1.putExtras(bundle);
				// saveBook commits synchronously before startActivity, so the preferences already
				// hold this book when the detail activity is created.
				saveBook(bundle);
				Intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent1);
				break;
			case R.id.soundll2_find:
				// Same steps as the first slot, using entry 1 of the sound-novel list.
				Intent Intent2 = new Intent(getContext(), SoundNovalDetailActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("name", soundNovalJson.soundNovalList.get(1).name);
				bundle2.putString("author", soundNovalJson.soundNovalList.get(1).author);
				bundle2.putString("speaker", soundNovalJson.soundNovalList.get(1).speaker);
				bundle2.putString("nickName", soundNovalJson.soundNovalList.get(1).nickName);
				bundle2.putString("typeName", soundNovalJson.soundNovalList.get(1).typeName);
				bundle2.putString("updateState", soundNovalJson.soundNovalList.get(1).updateState);
				bundle2.putString("description", soundNovalJson.soundNovalList.get(1).description);
				bundle2.putString("img", soundNovalJson.soundNovalList.get(1).img);
				bundle2.putString("id", soundNovalJson.soundNovalList.get(1).id);
				Intent2.putExtra("enterSoundNoval", "1");
				Intent2.putExtras(bundle2);
				saveBook(bundle2);
				Intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent2);
				break;
			case R.id.soundll3_find:
				// Same steps again with entry 2, the third slot.
				Intent Intent3 = new Intent(getContext(), SoundNovalDetailActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("name", soundNovalJson.soundNovalList.get(2).name);
				bundle3.putString("author", soundNovalJson.soundNovalList.get(2).author);
				bundle3.putString("speaker", soundNovalJson.soundNovalList.get(2).speaker);
				bundle3.putString("nickName", soundNovalJson.soundNovalList.get(2).nickName);
				bundle3.putString("typeName", soundNovalJson.soundNovalList.get(2).typeName);
				bundle3.putString("updateState", soundNovalJson.soundNovalList.get(2).updateState);
				bundle3.putString("description", soundNovalJson.soundNovalList.get(2).description);
				bundle3.putString("img", soundNovalJson.soundNovalList.get(2).img);
				bundle3.putString("id", soundNovalJson.soundNovalList.get(2).id);
				Intent3.putExtra("enterSoundNoval", "1");
				Intent3.putExtras(bundle3);
				saveBook(bundle3);
				Intent3.putExtra("enterSoundNoval", "1");
				Intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent3);
				break;
			case R.id.new_title_find:
				Toast.makeText(getContext(), "请进入社区", Toast.LENGTH_SHORT).show();
				break;
			case R.id.change_title_find:
				for (int i = 0; i < 2; i++) {
					// Each tap fills both "you may like" slots from a running index youlikeIndex that starts
					// at 2, because initYouLike already shows items 0 and 1. Taps show 2–3, then
					// 4–5, and so on. When youlikeIndex reaches 29 it wraps to 0, so on one tap item 28 and
					// item 0 can appear together. youlikeJson.list must hold at least 29 entries.
					if(youlikeIndex==29){
						youlikeIndex=0;
					}
					((MyViewYoulike) youlikeLL.getChildAt(i)).setGoActivity(getActivity(), youlikeJson.list.get(youlikeIndex).columnId, youlikeJson.list.get(youlikeIndex).itemPeriod, youlikeJson.list.get(youlikeIndex).id);
					((MyViewYoulike) youlikeLL.getChildAt(i)).setAudio(getActivity(), "http://media-host.example"+youlikeJson.list.get(youlikeIndex).audioUrl, youlikeJson.list.get(youlikeIndex).columnId, youlikeJson.list.get(youlikeIndex).itemPeriod, youlikeJson.list.get(youlikeIndex).id);
					((MyViewYoulike) youlikeLL.getChildAt(i)).setImage("http://media-host.example"+youlikeJson.list.get(youlikeIndex).imgUrl);
					((MyViewYoulike) youlikeLL.getChildAt(i)).setListenCount(youlikeJson.list.get(youlikeIndex).playNum);
					((MyViewYoulike) youlikeLL.getChildAt(i)).setContentDisc(youlikeJson.list.get(youlikeIndex).name);	
					// After the wrap tap, with item 28 then item 0 shown, youlikeIndex ends at 1,
					// so the next tap shows items 1 and 2.
					youlikeIndex++;
				}
				break;
			default:
				break;
			}
		}
	};

	/** SoundNovalDetailActivity and its pages read the book from the "soundNovalInfo" preferences. */
	private void saveBook(Bundle bundle) {
		// Every key of the bundle is copied as a string into one editor. Since each slot uses the
		// same nine keys, a later book overwrites all fields of an earlier one.
		SharedPreferences.Editor editor = getContext().getSharedPreferences("soundNovalInfo", Context.MODE_PRIVATE).edit();
		for (String key : bundle.keySet()) {
			editor.putString(key, bundle.getString(key));
		}
		// commit writes synchronously and returns only after the values are stored.
		editor.commit();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true reports every touch event delivered to this listener as consumed.
		return true;
	}
}
