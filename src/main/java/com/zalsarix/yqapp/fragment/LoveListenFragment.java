/*
 * Shows the listening hub screen with four entries (subscriptions, purchases, downloads, history)
 * and fills in their counts. On creation it posts to the server, adding the saved login token as a
 * header when there is one, and the callback writes the subscription and purchase counts into two
 * labels. Each time the fragment resumes it rereads the local download record to count downloaded
 * columns. It keeps that array so a tap on the download entry can hand it to the download screen,
 * while the other entries open one shared activity told apart only by the title passed along.
 */
package com.zalsarix.yqapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.lovelisten.LoveListenActivity;
import com.zalsarix.yqapp.lovelisten.MyDownloadActivity;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveListenFragment extends Fragment implements View.OnTouchListener {
    private TextView tvSubscribeDesc, tvBuyDesc, tvDownloadDesc, tvHistoryDesc;
    /**
     * Rebuilt on every onResume, with one string per downloaded column; the download screen later
     * splits each entry on "#". It becomes an empty array when the record can't be read or parsed.
     */
    private String[] coulumns;// 用来存放下载的专栏的数组
    private HttpUtils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new HttpUtils();
        String url = "https://audio-api.example/yswApp/lovelisten/purchaseAndSubscribe.json";
        // Empty, so getServerData attaches no body and the POST carries only the optional token
        // header.
        String data = "";
        getServerData(url, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lovelisten, null);
        view.setOnTouchListener(this);
        tvSubscribeDesc = (TextView) view.findViewById(R.id.tv_subscribe1);// 设置订阅
        tvBuyDesc = (TextView) view.findViewById(R.id.tv_buy1);// 设置购买
        tvDownloadDesc = (TextView) view.findViewById(R.id.tv_download1);// 设置下载
        tvHistoryDesc = (TextView) view.findViewById(R.id.tv_history1);// 设置历史

        tvSubscribeDesc.setOnClickListener(onClickListener);
        tvBuyDesc.setOnClickListener(onClickListener);
        tvDownloadDesc.setOnClickListener(onClickListener);
        tvHistoryDesc.setOnClickListener(onClickListener);

        return view;
    }


    /**
     * 通过网络请求获得数据
     *
     * @param url     请求网络的地址
     * @param content 需要传送给服务器的字符串
     */
    private void getServerData(String url, String content) {

        RequestParams params = new RequestParams();
        // Read from the "mPref" preferences, where MyFragment stores it after a successful login;
        // when it is empty the header is left out.
        String token = Utils.getSharedString(getContext(), "mPref", "token");
        try {
            // Only the StringEntity constructor can throw UnsupportedEncodingException; such a
            // failure is just logged and the request is still sent.
            if (!TextUtils.isEmpty(content)) {
                params.setBodyEntity(new StringEntity(content));
            }
            if (!TextUtils.isEmpty(token)) {
                params.addHeader("token", token);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // HttpMethod中的参数GET或者POST为请求方式
        utils.send(HttpRequest.HttpMethod.POST, url, params, callBack);

    }


    /**
     * 设置点击事件,通过点击不同的控件跳转不同的activity,同时设置标题   tv_download1
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Only the download entry carries the column array; coulumns has already been set by
            // onResume, which runs before any click can arrive.
            if (v.getId() == R.id.tv_download1) {
                intent.setClass(getContext(), MyDownloadActivity.class);
                intent.putExtra("coulumns", coulumns);
            } else {
                intent.setClass(getContext(), LoveListenActivity.class);
                //设置不同的标题
                if (v.getId() == R.id.tv_subscribe1) {
                    intent.putExtra("title", "我的订阅");
                } else if (v.getId() == R.id.tv_buy1) {
                    intent.putExtra("title", "我的购买");
                } else if (v.getId() == R.id.tv_history1) {
                    intent.putExtra("title", "历史记录");
                }
            }
            startActivity(intent);
        }
    };

    /**
     * 网络请求的回调方法
     */
    private RequestCallBack<String> callBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException error, String msg) {
            //网络请求失败的回调方法
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            try {
                // Expects fields "subscribeNum" and "purchasNum". If parsing fails or either field
                // is missing, the JSONException is logged and both labels keep their layout text.
                // For {"subscribeNum":3,"purchasNum":1} the labels read 我的订阅(3) and 我的购买(1).
                JSONObject json = new JSONObject(info.result);
                String subscribeNum = json.getString("subscribeNum");
                String purchasNum = json.getString("purchasNum");
                tvSubscribeDesc.setText("我的订阅(" + subscribeNum + ")");
                tvBuyDesc.setText("我的购买(" + purchasNum + ")");
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
    };


    // 拦截触摸事件，避免点击到背后的内容
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


    // 从下载记录文件中读取下载的专栏，并显示数量
    @Override
    public void onResume() {
        try {
            String coulumnFile = Utils.readFile("download.txt");
            // Drops the final character (the trailing separator this format expects) and then
            // splits on "@": "a#1@b#2@" gives ["a#1","b#2"], a count of 2. An empty file makes
            // substring(0, -1) throw, so the catch leaves zero columns.
            coulumns = coulumnFile.substring(0, coulumnFile.length() - 1).split("@");
        } catch (Exception e) {
            coulumns = new String[0];
            e.printStackTrace();
        }
        // Runs on every resume, so the count is refreshed after returning from another screen; the
        // label is already bound because onCreateView runs before onResume.
        tvDownloadDesc.setText("我的下载(" + coulumns.length + ")");
        super.onResume();
    }
}
