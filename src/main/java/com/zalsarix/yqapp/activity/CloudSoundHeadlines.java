/*
 * Fills eight fixed headline slots from a headline list cached in SharedPreferences and wires each
 * slot to playback or to a detail screen. initview builds listView from the layout first, and
 * initdata depends on that, since it walks listView alongside the parsed HeadlineInfo list. A tap
 * on a play button stores the item's column, period and id in static Constant fields, sets
 * MainActivity.isPlayedSoundNoval to false and sends the full audio URL to PlayFragment.handler. A
 * tap on an image stores the same fields and opens ShowDetailActivity. When nothing is cached,
 * only a toast is shown.
 */
package com.zalsarix.yqapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.bean.HeadlineInfo;
import com.zalsarix.yqapp.bean.HeadlineView;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSoundHeadlines extends Activity {
	/**
	 * Parsed headlines in server order; index i feeds slot i of listView.
	 */
	private ArrayList<HeadlineInfo> listHeadlineInfo;
	/**
	 * Slot views in screen order, filled by initview with exactly eight entries.
	 */
	private List<HeadlineView> listView;
	/**
	 * Kept so the anonymous click listeners can build the detail Intent.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clound_sound_headlines);
		context = this;
		initview();
		initdata();
	}

	private void initdata() {
		SharedPreferences mPref = getSharedPreferences("mPref", MODE_PRIVATE);
		// Null when nothing has been cached under HeadlineInfo yet, which leads to the toast in
		// the else branch.
		String jsonstr = mPref.getString("HeadlineInfo", null);
		// 解析头条新闻集合
		if (jsonstr != null) {
			listHeadlineInfo = new ArrayList<HeadlineInfo>();
			JSONObject jsonObject;
			try {
				// The expected shape is an object with headlineList.list, an array whose items
				// each hold typeName, name, imgUrl, audioUrl, updateTime, columnId, itemPeriod,
				// duration and id. A missing key in any item throws and aborts the whole parse, so
				// no slot is filled, because filling starts only after every item has been read.
				jsonObject = new JSONObject(jsonstr);
				JSONObject headlineList = jsonObject
						.getJSONObject("headlineList");
				JSONArray listObject = headlineList.getJSONArray("list");
				for (int i = 0; i < listObject.length(); i++) {
					JSONObject headlineinfo = listObject.getJSONObject(i);
					String typeName = headlineinfo.getString("typeName");
					String name = headlineinfo.getString("name");
					String imgUrl = headlineinfo.getString("imgUrl");
					String audioUrl = headlineinfo.getString("audioUrl");
					String updateTime = headlineinfo.getString("updateTime");
					String columnId = headlineinfo.getString("columnId");
					int itemPeriod = headlineinfo.getInt("itemPeriod");
					String duration = headlineinfo.getString("duration");
					HeadlineInfo headlineInfo = new HeadlineInfo(typeName,
							name, imgUrl, audioUrl, updateTime, columnId,
							itemPeriod, duration);
					// id is not a constructor argument, so it is assigned directly.
					headlineInfo.id = headlineinfo.getString("id");
					listHeadlineInfo.add(headlineInfo); // 把新闻实体类添加到集合当中
				}
				// 设置云头条所有值
				for (int i = 0; i < listView.size()
						&& i < listHeadlineInfo.size(); i++) {
					// The loop stops at the shorter of the two lists. With 5 headlines, slots 5 to
					// 7 keep their layout text; with 10 headlines, items 8 and 9 are never shown.
					listView.get(i).getTvTitle()
							.setText(listHeadlineInfo.get(i).getName());
					listView.get(i).getTvType()
							.setText(listHeadlineInfo.get(i).getType());
					listView.get(i).getTvTime()
							.setText(listHeadlineInfo.get(i).getUpdateTime());
					ImageLoader imageLoader = ImageLoader.getInstance();
					DisplayImageOptions displayImageOptions = MyApplication.options;
					// init runs with MyApplication.config on every pass, before each displayImage
					// call.
					imageLoader.init(MyApplication.config); // 加载配置
					// imgUrl is a path, which is appended to the fixed host to form the full
					// address.
					String imgeUrl = "http://app-vendor.example"
							+ listHeadlineInfo.get(i).getImgUrl();
					imageLoader.displayImage(imgeUrl, listView.get(i)
							.getIvImg(), displayImageOptions);
					// A final copy of the index, because the anonymous listeners cannot capture
					// the changing loop variable; each listener keeps its own slot number.
					final int m = i;
					listView.get(i).getBtnPlayAndStop()
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Constant.showLinear = 1;
									// Changes the image of this slot's button.
									Constant.changePlayImage(listView.get(m)
											.getBtnPlayAndStop());
									// The playing item's column, period and id are stored before
									// the play message is sent.
									Constant.columnId = listHeadlineInfo.get(m)
											.getColumnId();
									Constant.itemPeriod = listHeadlineInfo
											.get(m).getItemPeriod();
									Constant.playingId = listHeadlineInfo.get(m).id;
									// 发送消息在playfragment 进行播放
									Message msg = PlayFragment.handler
											.obtainMessage(); // 实例化对象，提高效率
									// what 1, with the full audio URL as obj, is the message that
									// PlayFragment's handler receives for this playback.
									msg.what = 1;
									String play_url = "http://app-vendor.example"
											+ listHeadlineInfo.get(m)
													.getAudioUrl();
									msg.obj = play_url;
									PlayFragment.handler.sendMessage(msg);
									MainActivity.isPlayedSoundNoval = false; // 标记是云听
									// Passes the headline name, its index m, the whole list and
									// the fixed values 1 and null to the play fragment setup.
									new Utils().setPlayFragmentData(
											listHeadlineInfo.get(m).getName(),
											m, listHeadlineInfo, 1, null);
								}
							});
					// An image tap sets the same Constant fields as the play button but leaves
					// showLinear and the button image unchanged. It opens the detail screen
					// without sending any play message.
					listView.get(i).getIvImg()
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MainActivity.isPlayedSoundNoval = false;
									Constant.columnId = listHeadlineInfo.get(m)
											.getColumnId();
									Constant.playingId = listHeadlineInfo.get(
											m).id;
									Constant.itemPeriod = listHeadlineInfo
											.get(m).getItemPeriod();
									Intent intent = new Intent(context,
											ShowDetailActivity.class);
									startActivity(intent);
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With no cached data, the slots keep their layout defaults and the user is asked to
			// refresh later.
			Toast.makeText(this, "请稍后刷新...", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds eight slots from six included containers. findViewById is called on each container,
	 * so the same ids can repeat across containers. headline_first, fourth, fifth and sixth each
	 * give one slot, using the ids that end in 2, while headline_second and headline_third each
	 * give two, a first entry and a second entry. The add order fixes the index mapping: 0 is
	 * first, 1 and 2 are second, 3 and 4 are third, 5 is fourth, 6 is fifth and 7 is sixth.
	 */
	private void initview() {
		// Sets up the action bar with this screen's title.
		new Utils().createActionBar(this, "云声头条");
		listView = new ArrayList<HeadlineView>();
		View headlineFirstView = findViewById(R.id.headline_first);
		ImageButton btnPlayAndStop1 = (ImageButton) headlineFirstView
				.findViewById(R.id.btn_headline_playorstop2);
		ImageView ivImg1 = (ImageView) headlineFirstView
				.findViewById(R.id.iv_headline_image2);
		TextView tvType1 = (TextView) headlineFirstView
				.findViewById(R.id.tv_headline_type2);
		TextView tvTitle1 = (TextView) headlineFirstView
				.findViewById(R.id.tv_headline_title2);
		TextView tvTime1 = (TextView) headlineFirstView
				.findViewById(R.id.tv_headline_time2);
		HeadlineView headlineview0 = new HeadlineView(btnPlayAndStop1, ivImg1,
				tvType1, tvTitle1, tvTime1);

		listView.add(headlineview0);

		// This container holds two entries, read through the first_ and second_ id sets;
		// headline_third below has the same shape.
		View headlineseconView = findViewById(R.id.headline_second);
		ImageButton btnPlayAndStop2 = (ImageButton) headlineseconView
				.findViewById(R.id.btn_first_headline_palyorstop);
		ImageView ivImg2 = (ImageView) headlineseconView
				.findViewById(R.id.iv_first_headline_thum);
		TextView tvType2 = (TextView) headlineseconView
				.findViewById(R.id.tv_first_headline_type);
		TextView tvTitle2 = (TextView) headlineseconView
				.findViewById(R.id.tv_first_headline_title);
		TextView tvTime2 = (TextView) headlineseconView
				.findViewById(R.id.tv_first_headline_time);
		HeadlineView headlineview1 = new HeadlineView(btnPlayAndStop2, ivImg2,
				tvType2, tvTitle2, tvTime2);

		listView.add(headlineview1);

		ImageButton btnPlayAndStop3 = (ImageButton) headlineseconView
				.findViewById(R.id.btn_second_headline_palyorstop);
		ImageView ivImg3 = (ImageView) headlineseconView
				.findViewById(R.id.iv_second_headline_thum);
		TextView tvType3 = (TextView) headlineseconView
				.findViewById(R.id.tv_second_headline_type);
		TextView tvTitle3 = (TextView) headlineseconView
				.findViewById(R.id.tv_second_headline_title);
		TextView tvTime3 = (TextView) headlineseconView
				.findViewById(R.id.tv_second_headline_time);
		HeadlineView headlineview2 = new HeadlineView(btnPlayAndStop3, ivImg3,
				tvType3, tvTitle3, tvTime3);

		listView.add(headlineview2);

		View headlineThirdView = findViewById(R.id.headline_third);
		ImageButton btnPlayAndStop4 = (ImageButton) headlineThirdView
				.findViewById(R.id.btn_first_headline_palyorstop);
		ImageView ivImg4 = (ImageView) headlineThirdView
				.findViewById(R.id.iv_first_headline_thum);
		TextView tvType4 = (TextView) headlineThirdView
				.findViewById(R.id.tv_first_headline_type);
		TextView tvTitle4 = (TextView) headlineThirdView
				.findViewById(R.id.tv_first_headline_title);
		TextView tvTime4 = (TextView) headlineThirdView
				.findViewById(R.id.tv_first_headline_time);
		HeadlineView headlineview3 = new HeadlineView(btnPlayAndStop4, ivImg4,
				tvType4, tvTitle4, tvTime4);

		listView.add(headlineview3);

		ImageButton btnPlayAndStop5 = (ImageButton) headlineThirdView
				.findViewById(R.id.btn_second_headline_palyorstop);
		ImageView ivImg5 = (ImageView) headlineThirdView
				.findViewById(R.id.iv_second_headline_thum);
		TextView tvType5 = (TextView) headlineThirdView
				.findViewById(R.id.tv_second_headline_type);
		TextView tvTitle5 = (TextView) headlineThirdView
				.findViewById(R.id.tv_second_headline_title);
		TextView tvTime5 = (TextView) headlineThirdView
				.findViewById(R.id.tv_second_headline_time);
		HeadlineView headlineview4 = new HeadlineView(btnPlayAndStop5, ivImg5,
				tvType5, tvTitle5, tvTime5);

		listView.add(headlineview4);

		// The last three containers reuse the single-entry ids of headline_first.
		View headlineFourthView = findViewById(R.id.headline_fourth);
		ImageButton btnPlayAndStop6 = (ImageButton) headlineFourthView
				.findViewById(R.id.btn_headline_playorstop2);
		ImageView ivImg6 = (ImageView) headlineFourthView
				.findViewById(R.id.iv_headline_image2);
		TextView tvType6 = (TextView) headlineFourthView
				.findViewById(R.id.tv_headline_type2);
		TextView tvTitle6 = (TextView) headlineFourthView
				.findViewById(R.id.tv_headline_title2);
		TextView tvTime6 = (TextView) headlineFourthView
				.findViewById(R.id.tv_headline_time2);
		HeadlineView headlineview5 = new HeadlineView(btnPlayAndStop6, ivImg6,
				tvType6, tvTitle6, tvTime6);

		listView.add(headlineview5);

		View headlineFifthView = findViewById(R.id.headline_fifth);
		ImageButton btnPlayAndStop7 = (ImageButton) headlineFifthView
				.findViewById(R.id.btn_headline_playorstop2);
		ImageView ivImg7 = (ImageView) headlineFifthView
				.findViewById(R.id.iv_headline_image2);
		TextView tvType7 = (TextView) headlineFifthView
				.findViewById(R.id.tv_headline_type2);
		TextView tvTitle7 = (TextView) headlineFifthView
				.findViewById(R.id.tv_headline_title2);
		TextView tvTime7 = (TextView) headlineFifthView
				.findViewById(R.id.tv_headline_time2);
		HeadlineView headlineview6 = new HeadlineView(btnPlayAndStop7, ivImg7,
				tvType7, tvTitle7, tvTime7);

		listView.add(headlineview6);

		View headlineSixthView = findViewById(R.id.headline_sixth);
		ImageButton btnPlayAndStop8 = (ImageButton) headlineSixthView
				.findViewById(R.id.btn_headline_playorstop2);
		ImageView ivImg8 = (ImageView) headlineSixthView
				.findViewById(R.id.iv_headline_image2);
		TextView tvType8 = (TextView) headlineSixthView
				.findViewById(R.id.tv_headline_type2);
		TextView tvTitle8 = (TextView) headlineSixthView
				.findViewById(R.id.tv_headline_title2);
		TextView tvTime8 = (TextView) headlineSixthView
				.findViewById(R.id.tv_headline_time2);
		HeadlineView headlineview7 = new HeadlineView(btnPlayAndStop8, ivImg8,
				tvType8, tvTitle8, tvTime8);

		listView.add(headlineview7);
	}

}
