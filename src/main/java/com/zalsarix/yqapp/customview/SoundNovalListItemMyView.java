/*
 * Inflates a list row for an audio novel and exposes its child views as public fields. Setters
 * format the title, author, price, progress and description with fixed Chinese labels. A click
 * handler, attached through an overload that takes the item's info, saves that item's fields to
 * the soundNovalInfo preferences and then starts SoundNovalDetailActivity in a new task. The whole
 * row and the thumbnail trigger the same handler.
 */
package com.zalsarix.yqapp.customview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class SoundNovalListItemMyView extends RelativeLayout {
	public TextView tvSoundNovalTitle;
	private DisplayImageOptions options = MyApplication.options;
	private ImageLoaderConfiguration config = MyApplication.config;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public TextView tvSoundNovalAuthor;
	public TextView tvSoundNovalPrice;
	public TextView tvSoundNovalProgress;
	public TextView tvSoundNovalDes;
	private RelativeLayout rlSoundNovalMyView;
	public ImageView ivSoundNoval;
	public TextView tvSoundNovalPlayNum;
	public TextView tvSoundNovalSubscribeNum;
	public TextView tvSoundNovalUpdateTime;
	Context context;
	public SoundNovalListItemMyView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, the one XML inflation uses, looks up the child views, and the setters
	 * depend on those fields.
	 */
	public SoundNovalListItemMyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		imageLoader.init(config);
		// inflate with this as root attaches the row to this view and returns this view, so
		// findViewById on the result finds the children.
		View view = LayoutInflater.from(context).inflate(
				R.layout.sound_noval_list_item1, this);
		this.ivSoundNoval = (ImageView) view
				.findViewById(R.id.iv_sound_noval_thum);
		this.tvSoundNovalTitle = (TextView) view
				.findViewById(R.id.tv_sound_noval_title);
		this.tvSoundNovalAuthor = (TextView) view
				.findViewById(R.id.tv_sound_noval_author);
		this.tvSoundNovalPrice = (TextView) view
				.findViewById(R.id.tv_sound_noval_price);
		this.tvSoundNovalProgress = (TextView) view
				.findViewById(R.id.tv_sound_noval_progress);
		this.tvSoundNovalDes = (TextView) view
				.findViewById(R.id.tv_sound_noval_des);
		this.tvSoundNovalPlayNum = (TextView) view
				.findViewById(R.id.tv_sound_noval_play_num);
		this.tvSoundNovalSubscribeNum = (TextView) view
				.findViewById(R.id.tv_sound_noval_subscribe_num);
		this.tvSoundNovalUpdateTime = (TextView) view
				.findViewById(R.id.tv_sound_noval_update_time);

		this.rlSoundNovalMyView = (RelativeLayout) view
				.findViewById(R.id.rl_sound_noval_my_view);
	}

	public void setTvSoundNovalTitle(String tvSoundNovalName) {
		this.tvSoundNovalTitle.setText(tvSoundNovalName);
	}

	public void setTvSoundNovalAuthor(String tvSoundNovalAuthor) {
		// Java string concatenation turns a null author into the text 作者：null.
		this.tvSoundNovalAuthor.setText("作者：" + tvSoundNovalAuthor);
	}

	public void setTvSoundNovalPrice(String tvSoundNovalPrice) {
		// For example, "12" becomes 价格：12云币.
		this.tvSoundNovalPrice.setText("价格：" + tvSoundNovalPrice + "云币");
	}

	public void setTvSoundNovalDes(String tvSoundNovalDes) {
		this.tvSoundNovalDes.setText("简介：" + tvSoundNovalDes);
	}

	public void setIvSoundNoval(String ivSoundNvoal) {
		// The path is appended to a fixed host prefix with no separator inserted, so the path has
		// to supply any leading slash itself.
		imageLoader.displayImage("http://audio.example" + ivSoundNvoal,
				this.ivSoundNoval, options);
	}

	public void setTvSoundNovalProgress(String tvSoundNovalProgress) {
		// For example, "30" becomes 进度：更新至第30章.
		this.tvSoundNovalProgress
				.setText("进度：" + "更新至第" + tvSoundNovalProgress + "章");
	}

	public void setTvSoundNovalPlayNum(String tvSoundNovalPlayNum) {
		this.tvSoundNovalPlayNum.setText(tvSoundNovalPlayNum);
	}

	public void setTvSoundNovalUpdateTime(String tvSoundNovalUpdateTime) {
		this.tvSoundNovalUpdateTime.setText(tvSoundNovalUpdateTime);
	}

	/**
	 * This is an overload, not an override of View.setOnClickListener, because its parameter is
	 * item info rather than a listener. The listener keeps that info for its clicks.
	 */
	public void setOnClickListener(final SoundNovalListViewInfo.ListItemInfo info) {
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set to true here, whereas the MyView play paths set the same static flag to
				// false.
				MainActivity.isPlayedSoundNoval = true;
				Intent intent = new Intent(context,
						SoundNovalDetailActivity.class);
				// Every row writes the same keys into one preferences file, so only the most
				// recently clicked item's details are kept.
				SharedPreferences sharedPreferences = getContext()
						.getSharedPreferences("soundNovalInfo",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// 把有声小说的信息存入Preferences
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
				// commit writes synchronously, so the values are stored before the detail activity
				// is started.
				editor.commit();
				intent.putExtra("enterSoundNoval", "1");
				// context is not guaranteed to be an Activity, and starting an activity from a
				// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
		this.rlSoundNovalMyView.setOnClickListener(onClickListener);
		this.ivSoundNoval.setOnClickListener(onClickListener);

	}
}
