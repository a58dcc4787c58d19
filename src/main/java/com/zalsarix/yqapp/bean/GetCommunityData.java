/*
 * Loads the community page data. The constructor sends two independent requests, one for the
 * rolling banner (type 1) and one for page 1 of the content list (type 2). Each reply is parsed as
 * JSON first, and a reply that does not parse is dropped. The banner reply is written raw to
 * communityRoll.txt. The list reply is stored in the mPref preferences, and the image of each of
 * its items is passed to the image loader.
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

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器得到json数据，并下载图片
 */
public class GetCommunityData {
    /**
     * options and config are copied from MyApplication fields when this object is built, so later
     * reassignment of those fields is not seen here.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options = MyApplication.options;
    ImageLoaderConfiguration configuration = MyApplication.config;

    public GetCommunityData(Context context) {
        // The bodies are single-quoted JSON, and only page 1 of the list is requested.
        String rollUrl = "http://app-host.example/yswApp/index/rollImg.json";
        String rollRequestInfo = "{'module':'4'}";// 滚动条的请求
        String listUrl = "http://app-host.example/yswApp/item/community.json";
        String listRequesetInfo = "{'order':'1','pageNum':'1'}";// listView的请求
        getInfoData(rollUrl, rollRequestInfo, 1, context);
        getInfoData(listUrl, listRequesetInfo, 2, context);
    }

    /**
     * 请求数据（内容和图片）
     */
    private void getInfoData(String url, String requestInfo, int type,
            Context context) {
        // Each call creates its own client and attaches the body entity to a GET request.
        HttpUtils httpUtils = new HttpUtils(5000);
        RequestParams params = new RequestParams();
        // If encoding fails, the request is still sent, only without a body.
        try {
            StringEntity bodyEntity = new StringEntity(requestInfo);
            params.setBodyEntity(bodyEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        imageLoader.init(configuration);
                        try {
                            // Parsing comes before any saving, so a reply that is not JSON throws
                            // here and nothing is stored. A type other than 1 or 2 is parsed and
                            // then ignored. Type 1 saves the whole reply text. Type 2 commits the
                            // reply synchronously to preferences before the images are requested.
                            JSONObject communityJson = new JSONObject(
                                    responseInfo.result);
                            if (type == 1) {
                                /************* 保存滚动图片数据 ***************/
                                saveRollImage(responseInfo.result);
                            } else if (type == 2) {
                                // 将得到的json数据保存在xml中
                                context.getSharedPreferences("mPref",
                                        Context.MODE_PRIVATE).edit()
                                        .putString("communityListInfo", responseInfo.result)
                                        .commit();
                                /************* 下载 listView *************/
                                imageLoadListView(communityJson);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 加载滚动图片 (type==1)
     * 
     * @param jsonObject
     *            返回的json数据
     */
    protected void imageLoadRoll(JSONObject jsonObject) {
        // Builds a string of absolute banner URLs. Each appImgUrl path is prefixed with the host
        // and appended after ';;;', so two entries give ;;;<host>/a;;;<host>/b, with a leading
        // separator. The string then replaces communityRoll.txt, the same file the type 1 reply
        // writes. A missing key throws and stops the loop, and nothing is saved then.
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("rollPicList");
            StringBuilder fileString = new StringBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject imgeInfoJson = jsonArray.getJSONObject(i);
                // 获取图片地址
                String imgUrl = "http://app-host.example"
                        + imgeInfoJson.getString("appImgUrl");
                // 加载图片
                imageLoader.loadImage(imgUrl, options, null);
                // 保存图片地址
                fileString.append(";;;" + imgUrl);
            }
            // 保存图片地址字符串
            saveRollImage(fileString.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /** 保存滚动图片字符串数据 */
    private void saveRollImage(String info){
        // A FileWriter without an append flag truncates the file, so each call replaces the
        // previous content. The aloe directory must already exist; otherwise the IOException is
        // only printed.
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            fw = new FileWriter("/data/data/com.zalsarix.yqapp/aloe/communityRoll.txt");
            bw = new BufferedWriter(fw);
            bw.write(info);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The BufferedWriter is closed first, so its buffered text is flushed into fw
                // while fw is still open.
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
            // Expects the shape {itemsList:{list:[...]}}. Each item's img path is prefixed with
            // the host and passed to loadImage with no listener, so the loaded image is not used
            // here. A missing key throws and ends the loop early.
            JSONArray jsonArray = jsonObject.getJSONObject("itemsList")
                    .getJSONArray("list");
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
