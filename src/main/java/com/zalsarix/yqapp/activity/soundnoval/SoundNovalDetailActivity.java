/*
 * Shows one audiobook as a three-page ViewPager: a first fragment, the player fragment shared
 * through MainActivity.playFragment, and a third fragment, the outer two built from the
 * soundNovalInfo preferences. onCreate reads those preferences, builds the pages, then fetches
 * chapter page 1. Each successful fetch appends the chapters to list and hands the whole list, the
 * book name and a cover URL to the player through Utils.setPlayFragmentData.
 */
package com.zalsarix.yqapp.activity.soundnoval;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.bean.SoundNovalDetailListViewInfo;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundNovalDetailActivity extends FragmentActivity {
	private MySoundNovalDetailPagerAdapter detailPagerAdapter;
	public ViewPager vpSoundNovalDetail;
	private ArrayList<Fragment> viewList;
	public SoundNovalDetailListViewInfo listInfo;
	/**
	 * Chapters from every loaded page build up here; getDataFromServer appends and never clears.
	 */
	public ArrayList<SoundNovalDetailListViewInfo.DetailListViewInfo> list = new ArrayList<SoundNovalDetailListViewInfo.DetailListViewInfo>();
	private SharedPreferences sharedPreferences;
	public int chapterNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏掉标题栏
		setContentView(R.layout.activity_sound_noval_detail);
		// 初始设置为需要切换的有声书
		MainActivity.isPlayedSoundNoval = true;
		sharedPreferences = getSharedPreferences("soundNovalInfo", MODE_PRIVATE);
		vpSoundNovalDetail = (ViewPager) findViewById(R.id.vp_sound_noval_detail);
		detailPagerAdapter = new MySoundNovalDetailPagerAdapter(getSupportFragmentManager());
		initView(sharedPreferences);
		// Falls back to 1 when no chapter number is stored.
		chapterNum = sharedPreferences.getInt("chapterNum", 1);
		// Only page 1 is requested here; a further page needs another getDataFromServer call,
		// which appends to the same list.
		getDataFromServer(1);

	}

	public void getDataFromServer(int pageNum) {

		HttpUtils http = new HttpUtils();

		//创建请求路径
		String url="http://audiobook.example/yswApp/SoundNoval/soundnovalChapter.json";


		//拼接请求格式
		String params="{'soundNovalId':'"+sharedPreferences.getString("id", "")+"','pageNum':'"+pageNum+"'}";
		//创建上传参数对象
		RequestParams requestParams=new RequestParams();
		//请求
		try {
			StringEntity entity=new StringEntity(params);
			requestParams.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		http.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

			// Failures are dropped, so the player keeps whatever list it already had.
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				JSONObject js;
				try {
					js = new JSONObject(responseInfo.result);
					JSONObject jsonObject = js.getJSONObject("soundnovalChapterList");
					Gson gson = new Gson();
		        	listInfo = gson.fromJson(jsonObject.toString(), SoundNovalDetailListViewInfo.class);
		        	// The player's soundTotal takes this response's totalRow before the new
		        	// chapters are appended.
		        	MainActivity.playFragment.soundTotal=listInfo.totalRow;
		        	for (SoundNovalDetailListViewInfo.DetailListViewInfo chapter : listInfo.list) {
		        		list.add(chapter);
		        	}
					String img = "http://audiobook.example" + sharedPreferences.getString("img", null);
					MainActivity.isPlayedSoundNoval = true;
					// The whole accumulated list is passed each time, not only the chapters of
					// this response.
					new Utils().setPlayFragmentData(sharedPreferences.getString("name", ""), 0, list, 2, img);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void initView(SharedPreferences sharedPreferences) {
		viewList = new ArrayList<Fragment>();
		viewList.add(new SoundNovalDetailFragmentFirst(sharedPreferences));
		Constant.showLinear = 2;
		viewList.add(MainActivity.playFragment);
		viewList.add(new SoundNovalDetailFragmentThird(sharedPreferences));
		vpSoundNovalDetail.setAdapter(detailPagerAdapter);

		// Opens on the first page only when the extra enterSoundNoval is "1"; otherwise, including
		// when the extra is absent, it opens on the player page at index 1.
		if (getIntent().getStringExtra("enterSoundNoval") != null && getIntent().getStringExtra("enterSoundNoval").equals("1")) {
			vpSoundNovalDetail.setCurrentItem(0);
		} else {
			vpSoundNovalDetail.setCurrentItem(1);
		}
	}


	class MySoundNovalDetailPagerAdapter extends FragmentPagerAdapter{

		public MySoundNovalDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances from viewList, so the pager always gets the same
			// fragment objects, including the shared player fragment.
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

	}

}
