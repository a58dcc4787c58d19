/*
 * Works the same way as MyView but inflates custom_view_youlike, so it shows a different card look
 * with the same ids and behaviour. Setters fill the image, the listen count and the description.
 * The play button copies this card's column id, period and playing id into Constant and sends a
 * what-1 message carrying the audio URL to PlayFragment's handler. Tapping the image stores the
 * same ids and starts ShowDetailActivity from the activity given to setGoActivity. Because those
 * targets are static, any card's click overwrites what another card wrote.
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

public class MyViewYoulike extends LinearLayout {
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
	public MyViewYoulike(Context context) {
		this(context, null);
	}

	public MyViewYoulike(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Initialises the shared singleton loader before any image can be requested through
		// setImage.
		imageLoader.init(config);
		//created by xml
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // The layout is attached under this view, and the ids looked up next must exist in
        // custom_view_youlike.
        mInflater.inflate(R.layout.custom_view_youlike, this);  
        imageView = (ImageView)findViewById(R.id.image_view);
        listenCount = (TextView)findViewById(R.id.myview_listen_count);
        textViewDisc = (TextView)findViewById(R.id.myview_disc);
        ImageButton playImgBtn = (ImageButton)findViewById(R.id.play);
        
        // A single listener type serves both views, and the branch it takes depends on the view
        // id. Only the play branch needs the button reference.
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
	 * Shares the id fields with setGoActivity, so the later of the two calls wins for both the
	 * play branch and the image branch.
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
	 * Sends a URL to the player without recording column or playing ids in Constant.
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
				// These static writes happen before the message is posted, so the queued message
				// is paired with this card's ids.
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
				// This branch depends on setGoActivity having supplied myActivity first.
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
