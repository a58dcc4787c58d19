/*
 * Inflates a card with a cover image, a listen count, a description and a play button, and callers
 * fill it through the setters. Each item's audio URL, column id, period and playing id are kept in
 * fields and copied into static fields of Constant when the card is clicked. Pressing play sends
 * PlayFragment's static handler a message with what 1 and the URL. Tapping the image opens
 * ShowDetailActivity from the activity passed to setGoActivity. Every card writes the same static
 * fields, so the last card clicked decides their values.
 */
package com.zalsarix.yqapp.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.bean.json.ShowDetailJson;
import com.zalsarix.yqapp.fragment.PlayFragment;

import java.util.ArrayList;

public class MyView extends LinearLayout {
	private ImageView imageView;
    private TextView listenCount;
    private TextView textViewDisc;
    private Context context;  
    private DisplayImageOptions options = MyApplication.options;
    private ImageLoaderConfiguration config = MyApplication.config;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public ArrayList<ShowDetailJson.ItemsList.ListContent> playList;
    private Activity myActivity;
    private String audioUrl;
	private String playingId;
    private String columnId;	
    private  int itemPeriod;    
	public MyView(Context context) {
		this(context, null);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Runs on the shared loader singleton, so it is in place before setImage displays
		// anything.
		imageLoader.init(config);
		//created by xml
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflating with this as root attaches the layout's children to this view, which lets the
        // findViewById calls below find them.
        mInflater.inflate(R.layout.custom_view, this);  
        imageView = (ImageView)findViewById(R.id.image_view);
        listenCount = (TextView)findViewById(R.id.myview_listen_count);
        textViewDisc = (TextView)findViewById(R.id.myview_disc);
        ImageButton playImgBtn = (ImageButton)findViewById(R.id.play);
        
        // Both views use the same listener class, and onClick branches on the clicked view's id.
        // The image gets the no-button constructor because only the play branch uses the button.
        imageView.setOnClickListener(new MyListener());
        playImgBtn.setOnClickListener(new MyListener(playImgBtn));
		
	}

	/**
	 * 用来显示提示消息
	 * 
	 * @param text 提示消息文本
	 */
	public  void show(String text) {  
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();  
    }
	public void setImage(String imageUrl){
		imageLoader.displayImage(imageUrl, imageView,options);
	}
	public void setListenCount(String listenCount_){
		listenCount.setText(listenCount_);
	}
	public void setContentDisc(String disc){
		textViewDisc.setText(disc);		
	}
	/**
	 * columnId, itemPeriod and playingId are the same fields that setGoActivity writes, so
	 * whichever of the two runs last supplies them to both click branches.
	 */
	public void setAudio(Activity activity,String audioUrl_,String columnId_,int itemPeriod_,String playingId_){
		audioUrl = audioUrl_;
		columnId = columnId_;
		itemPeriod = itemPeriod_;
		playingId = playingId_ ;
	}
	//用于点击图片，跳转到专栏详情
	public void setGoActivity(Activity activity,String columnId_,int itemPeriod_,String playingId_) {
		myActivity = activity;
		columnId = columnId_;
		itemPeriod = itemPeriod_;
		playingId = playingId_ ;
	}
	/**
	 * Plays a given URL directly and leaves untouched the Constant ids that the play-button branch
	 * sets.
	 */
	public void setAudioHeadline(String audioUrl_,final ImageButton playImgBtn){
		MainActivity.isPlayedSoundNoval = false;
		Constant.showLinear = 1;//显示播放器栏目
		Constant.changePlayImage(playImgBtn);
		Message msg = PlayFragment.handler.obtainMessage();
		msg.what = 1;
		msg.obj = audioUrl_;
		PlayFragment.handler.sendMessage(msg);
	}
	class MyListener implements View.OnClickListener  
    {  
		ImageButton playImgBtn;
		public MyListener(){}
		public MyListener(ImageButton playImgBtn_) {
			playImgBtn=playImgBtn_;
		}
        @Override  
        public void onClick(View v)  
        {  
        	switch (v.getId()) {
			case R.id.play:
				//开始播放
				Constant.showLinear = 1;//显示播放器栏目
				Constant.changePlayImage(playImgBtn);
				// The ids go into the shared Constant fields before the message is posted, so they
				// already hold this card's values when it is queued.
				Constant.columnId = columnId;
				Constant.playingId = playingId;
				Constant.itemPeriod = itemPeriod;
				MainActivity.isPlayedSoundNoval = false;
				Message msg = PlayFragment.handler.obtainMessage();
				msg.what = 1;
				msg.obj= audioUrl;
				PlayFragment.handler.sendMessage(msg);
				break;
			case R.id.image_view:
				// myActivity is only set by setGoActivity, so that method must be called before
				// the image can be tapped.
				Intent intent = new Intent(myActivity, ShowDetailActivity.class);
				Constant.columnId = columnId;
				Constant.playingId = playingId;
				Constant.itemPeriod = itemPeriod;
				myActivity.startActivity(intent);
				break;
			default:
				break;
			}
  
        }  
  
    }  
}
