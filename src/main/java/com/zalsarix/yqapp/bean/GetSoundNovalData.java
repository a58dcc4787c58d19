/*
 * Loads the sound-novel page data. The constructor sends a banner request (type 1) and a request
 * for page 1 of the list (type 2), and each reply is parsed before it is used. The banner reply
 * goes raw to soundNovalRoll.txt. For the list, only the soundNovalList object is kept in the
 * mPref preferences under soundNovalListInfo, and the image of each entry in its list array is
 * passed to the image loader. The context is kept in a field because imageLoadListView, which the
 * callback calls, writes those preferences.
 */
package com.zalsarix.yqapp.bean;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.activity.MyApplication;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器得到导航栏的json数据，并下载图片
 */
public class GetSoundNovalData {
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options = MyApplication.options;
    ImageLoaderConfiguration configuration = MyApplication.config;
    /**
     * Set in the constructor before either request is sent, and read later by imageLoadListView.
     */
    Context context;

    public GetSoundNovalData(Context context) {
        this.context=context;
        String rollUrl = "http://app-host.example/yswApp/index/rollImg.json";
        // The bodies are single-quoted JSON, and only page 1 of the list is requested.
        String rollRequestInfo = "{'module':'3'}";// 滚动条的请求
        String listUrl = "http://app-host.example/yswApp/SoundNoval/hotSoundNova.json";
        String listRequesetInfo = "{'pageNum':'1'}";// listView的请求
        getInfoData(rollUrl, rollRequestInfo, 1, context);
        getInfoData(listUrl, listRequesetInfo, 2, context);
    }

    /**
     * 请求数据（内容和图片）
     */
    private void getInfoData(String url, String requestInfo, int type,
            Context context) {
        // Each call creates its own client and sends the body with a GET request.
        HttpUtils httpUtils = new HttpUtils(5000);
        RequestParams params = new RequestParams();
        // Stays null if encoding fails, and setBodyEntity then receives null.
        HttpEntity bodyEntity = null;
        try {
            bodyEntity = new StringEntity(requestInfo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setBodyEntity(bodyEntity);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        imageLoader.init(configuration);
                        // If parsing fails, the object stays null and the reply is dropped, so the
                        // data saved before are kept.
                        JSONObject soundNovalListJson = null;
                        try {
                            soundNovalListJson = new JSONObject(responseInfo.result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (soundNovalListJson == null) {
                            return;
                        }
                        // A type other than 1 or 2 is parsed and then ignored.
                        if (type == 1) {
                            // 保存滚动图片字符串数据
                            saveRollImage(responseInfo.result);
                        } else if (type == 2) {
                            // 下载 listView
                            imageLoadListView(soundNovalListJson);
                        }
                    }
                });
    }
    
    /** 保存滚动图片字符串数据 */
    private void saveRollImage(String info){
        // Truncates and rewrites soundNovalRoll.txt on every call. The aloe directory must already
        // exist; an IOException is only printed.
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter("/data/data/com.zalsarix.yqapp/aloe/soundNovalRoll.txt");
            bw = new BufferedWriter(fw);
            bw.write(info);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The BufferedWriter is closed first, so its buffered text reaches fw before fw
                // closes.
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载listView图片(type==2)
     * 
     * @param jsonObject
     */
    protected void imageLoadListView(JSONObject jsonObject) {
        try {
            // A reply without soundNovalList throws here, before the preferences are touched. Once
            // the object is found, it is committed synchronously before the loop. An item missing
            // img therefore stops the remaining image loads but leaves the stored list in place.
            JSONObject listJson = jsonObject.getJSONObject("soundNovalList");
            // 将得到的json数据保存在xml中
            context.getSharedPreferences("mPref",
                    Context.MODE_PRIVATE).edit()
                    .putString("soundNovalListInfo", listJson.toString())
                    .commit();
            JSONArray jsonArray = listJson.getJSONArray("list");
            // Each img is a path relative to the host string it is appended to. loadImage gets no
            // listener, so the result is not used here.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject infoJson = jsonArray.getJSONObject(i);
                // 获取图片地址
                String imgUrl = "http://app-host.example"
                        + infoJson.getString("img");
                // 加载图片
                imageLoader.loadImage(imgUrl, options, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
