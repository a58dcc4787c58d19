/*
 * Inflates the second style of audio-novel row, a LinearLayout-rooted item with an image, title,
 * author, price, play count, subscriber count and update time. Setters fill these, adding labels
 * only to the author and the price. The info-taking setOnClickListener overload attaches one
 * listener to the row and the image. On click it marks the novel as playing, saves the item's
 * fields to soundNovalInfo, and opens SoundNovalDetailActivity with the enterSoundNoval extra.
 */
package com.zalsarix.yqapp.customview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.bean.SoundNovalListViewInfo;

public class SoundNovalListItemMyView2 extends RelativeLayout {
	private DisplayImageOptions options = MyApplication.options;
	private ImageLoaderConfiguration config = MyApplication.config;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView ivSoundNoval2;// 有声小说
	private TextView tvSoundNovalTitle2;
	private TextView tvSoundNovalAuthor2;
	private TextView tvSoundNovalPrice2;
	private TextView tvSoundNovalPlayNum2;
	private TextView tvSoundNovalsubscribe2;
	private TextView tvSoundNovalUpdateTime2;
	private LinearLayout llSoundNovalMyView2;
	Context context;
	public SoundNovalListItemMyView2(Context context) {
		super(context);
	}

	/**
	 * The child fields are only looked up here, so a view made with the one-argument constructor
	 * cannot use the setters.
	 */
	public SoundNovalListItemMyView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageLoader.init(config);
		// Attaching sound_noval_list_item2 under this view makes its ids reachable through the
		// returned root.
		View view = LayoutInflater.from(context).inflate(
				R.layout.sound_noval_list_item2, this);
		this.ivSoundNoval2 = (ImageView) view
				.findViewById(R.id.img_sound_noval_list_item2);// 有声小说
		this.tvSoundNovalTitle2 = (TextView) view
				.findViewById(R.id.tv_sound_noval_list_item2_title);
		this.tvSoundNovalAuthor2 = (TextView) view
				.findViewById(R.id.tv_sound_noval_list_item2_author);
		this.tvSoundNovalPrice2 = (TextView) view
				.findViewById(R.id.tv_sound_noval_list_item2_price);
		this.tvSoundNovalPlayNum2 = (TextView) view
				.findViewById(R.id.tv_sound_noval_play_num);
		this.tvSoundNovalsubscribe2 = (TextView) view
				.findViewById(R.id.tv_sound_noval_subscribe2);
		this.tvSoundNovalUpdateTime2 = (TextView) view
				.findViewById(R.id.tv_sound_noval_update_time2);
		this.llSoundNovalMyView2 = (LinearLayout) view
				.findViewById(R.id.ll_sound_noval_my_view2);
	}

	public void setImgSoundNoval2(String img_sound_noval_thum) {
		// The relative path is joined to a fixed host prefix as is, and the image loads
		// asynchronously into the thumbnail.
		imageLoader.displayImage("http://audio.example" + img_sound_noval_thum,
				ivSoundNoval2, options);
	}

	public void setTextSoundNovalTitle2(String text_sound_noval_title) {
		tvSoundNovalTitle2.setText(text_sound_noval_title);
	}

	public void setTextSoundNovalAuthor2(String text_sound_noval_author) {
		// For example, "Li" becomes 作者：Li, and a null value shows as 作者：null.
		tvSoundNovalAuthor2.setText("作者：" + text_sound_noval_author);
	}

	public void setTextSoundNovalPrice2(String text_sound_noval_price) {
		// The price is wrapped in a label and a unit, so "8" becomes 价格：8云币.
		tvSoundNovalPrice2.setText("价格：" + text_sound_noval_price + "云币");
	}

	public void setTextSoundNovalPlayNum2(String text_sound_noval_play_num) {
		tvSoundNovalPlayNum2.setText(text_sound_noval_play_num);
	}

	public void setTextSoundNovalsubscribe2(String tv_sound_noval_subscribe2) {
		tvSoundNovalsubscribe2.setText(tv_sound_noval_subscribe2);
	}

	public void setTextSoundNovalUpdateTime2(
			String tv_sound_noval_update_time2) {
		tvSoundNovalUpdateTime2.setText(tv_sound_noval_update_time2);
	}
	
	/**
	 * The overload takes item info instead of a listener, and the listener keeps that info so each
	 * click saves the item bound last.
	 */
	public void setOnClickListener(final SoundNovalListViewInfo.ListItemInfo info) {
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This static flag is the one the MyView play paths reset to false.
				MainActivity.isPlayedSoundNoval = true;
				Intent intent = new Intent(context,
						SoundNovalDetailActivity.class);
				SharedPreferences sharedPreferences = getContext()
						.getSharedPreferences("soundNovalInfo",
								Context.MODE_PRIVATE);
				// The keys are shared with SoundNovalListItemMyView, so a click on either row type
				// replaces the stored item.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("name", info.name);
				editor.putString("author", info.author);
				editor.putString("speaker", info.speaker);
				editor.putString("nickName", info.nickName);
				editor.putString("typeName", info.typeName);
				editor.putString("updateState", info.updateState);
				editor.putString("description", info.description);
				editor.putString("img", info.img);
				editor.putString("id", info.id);
				editor.putInt("chapterNum", info.chapterNum);
				// commit blocks until the write finishes, so the values are stored before the
				// activity launch is requested.
				editor.commit();
				intent.putExtra("enterSoundNoval", "1");
				// Needed because startActivity is called on a plain Context, which may not be an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
		this.llSoundNovalMyView2.setOnClickListener(onClickListener);
		this.ivSoundNoval2.setOnClickListener(onClickListener);

	}
}
