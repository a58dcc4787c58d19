/*
 * Fetches headline data with a POST request and stores the raw JSON text under "HeadlineInfo" in
 * the "mPref" preferences. It then walks headlineList.list and asks ImageLoader to load each
 * item's imgUrl, so later screens find the images already cached. A failed request does nothing,
 * which leaves any text stored earlier in place.
 */
package com.zalsarix.yqapp.bean;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.activity.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器得到云声头条的json数据，保存在mPref的HeadlineInfo中，并下载图片
 */
public class GetHeadlineData {
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options = MyApplication.options;
    ImageLoaderConfiguration configuration = MyApplication.config;

    public void getData(String url, final Context context) {
        // 5000 is the timeout in milliseconds.
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // ImageLoader must be initialised before the loadImage calls below.
                        imageLoader.init(configuration);
                        // 将得到的json数据保存在xml中
                        context.getSharedPreferences("mPref",
                                Context.MODE_PRIVATE).edit()
                                .putString("HeadlineInfo", responseInfo.result)
                                .commit();
                        // The text is stored before parsing, so it is kept even if the JSON fails
                        // to parse. A JSONException stops the image loop at the item that failed.
                        try {
                            JSONArray jsonArray = new JSONObject(responseInfo.result)
                                    .getJSONObject("headlineList").getJSONArray("list");
                            // Each image URL is the fixed host prefix plus imgUrl. The listener is
                            // null, so the images are only cached, not shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // 加载图片
                                imageLoader.loadImage("http://app-vendor.example"
                                        + jsonArray.getJSONObject(i).getString("imgUrl"),
                                        options, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
