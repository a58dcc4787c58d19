/*
 * Shows the signed-in user's consume records as a paged list: each page is requested by POST with
 * the stored token, and the reply's "consumeRecordList" object is parsed with Gson into
 * recordInfo. initViewItem inflates one row per record and appends it to listItemView, which
 * MyAdapter hands straight to the list, so pages pile up in load order. The first page is fetched
 * in onCreate, and each pull from the bottom of the list asks for the page after
 * recordInfo.pageNum until totalPage is reached. Every path through a request ends the
 * pull-to-refresh spinner.
 */
package com.zalsarix.yqapp.activity.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.PersonalCenterConsumeRecordInfo;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心---消费记录页面
 */
public class PersonalCenterConsumeRecordActivity extends Activity {
    /**
     * Last page parsed from the server; it stays null until the first reply parses, and its
     * pageNum and totalPage choose the next request.
     */
    private PersonalCenterConsumeRecordInfo recordInfo;
    /**
     * Rows for every record loaded so far, across all pages. It is only appended to, never
     * cleared, so a repeated page would show its rows twice.
     */
    private List<View> listItemView = new ArrayList<View>();
    private DisplayImageOptions options = MyApplication.options;
    private ImageLoaderConfiguration config = MyApplication.config;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private PullToRefreshListView listView;
    private MyAdapter adapter;
    /**
     * Stays true until the first parsed page attaches the adapter, so setAdapter runs only once.
     */
    private boolean flag = true;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_consume_record);
        context = this;
        // Must come before the first request, because the reply callbacks use listView and adapter
        // and the rows need the image loader set up.
        initView();
        getDataFromServer(1);
        setPullToRefresh();
    }

    private void setPullToRefresh() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 第一页还没到或没取到：请求第一页
                if (recordInfo == null) {
                    getDataFromServer(1);
                    return;
                }
                // For example, pageNum 2 with totalPage 3 requests page 3; with pageNum 3 it falls
                // to the last-page toast instead.
                int totalPage = recordInfo.totalPage;
                int pageNum = recordInfo.pageNum;
                if ((pageNum + 1) <= totalPage) {
                    getDataFromServer(pageNum + 1);
                } else {
                    // The refresh end is posted with zero delay, so it runs after this onRefresh
                    // callback has returned rather than inside it.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        }
                    }, 0);
                }
            }
        });
        // Only a pull at the bottom of the list starts a load, which suits pages being appended at
        // the end.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Sends one POST for the given page number. The result arrives later on the callback, either
     * through initViewItem or with a toast, and both routes end the refresh.
     */
    private void getDataFromServer(int pageNum) {
        String token = getSharedPreferences("mPref",
                Context.MODE_PRIVATE).getString("token", null);
        String url = "https://app.example/yswApp/customer/consumeRecord.json";
        HttpUtils utils = new HttpUtils(500000);
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("token", token);
        // The request body is a small JSON object that carries the page number as a string.
        String json = "{'pageNum':'" + pageNum + "'}";
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestParams.setBodyEntity(entity);
        utils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only the "consumeRecordList" object is passed on. A reply without it throws
                    // JSONException and is caught below.
                    JSONObject jsonData = jsonObject.getJSONObject("consumeRecordList");
                    initViewItem(jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Without this the bottom refresh indicator would keep spinning after a reply
                    // that does not parse.
                    listView.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                listView.onRefreshComplete();
            }
        });
    }

    protected void initViewItem(String result) {
        Gson gson = new Gson();
        // Replaces the previous page's info, so later paging counts from the page that was just
        // loaded.
        recordInfo = gson.fromJson(result, PersonalCenterConsumeRecordInfo.class);
        ArrayList<PersonalCenterConsumeRecordInfo.ConsumeRecord> list = recordInfo.list;
        for (PersonalCenterConsumeRecordInfo.ConsumeRecord consumeRecord : list) {
            // Each record gets a freshly inflated row, so no old state such as reward visibility
            // carries over between rows.
            View view = View.inflate(this, R.layout.personal_center_consume_record_item, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_personal_center_consume_record_title);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_personal_center_consume_record_time);
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_personal_center_consume_record_price);
            ImageView ivReward = (ImageView) view.findViewById(R.id.iv_personal_center_consume_record_reward);
            ImageView ivImg = (ImageView) view.findViewById(R.id.iv_personal_center_consume_record);
            imageLoader.displayImage("http://app.example" + consumeRecord.img, ivImg, options);
            tvName.setText(consumeRecord.name);
            String time = consumeRecord.consumeTime;
            // Cuts everything from the last dot onward, so "a.b.0" shows as "a.b". The value must
            // contain a dot: with none, lastIndexOf returns -1 and substring throws.
            time = time.substring(0, time.lastIndexOf("."));
            tvTime.setText(time);
            tvPrice.setText("-" + consumeRecord.price + "云币");
            // Only consumeType "2" makes the reward icon visible. Other rows keep whatever
            // visibility the layout gives it.
            if (consumeRecord.consumeType.equals("2")) {
                ivReward.setVisibility(View.VISIBLE);
            }
            listItemView.add(view);
        }
        if (flag) {
            listView.setAdapter(adapter);
            flag = false;
        }
        // Called on every load, including the first, so rows added by a later page show up in the
        // list that is already attached.
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    private void initView() {
        Utils utils = new Utils();
        utils.createActionBar(this, "消费记录");
        imageLoader.init(config);
        listView = (PullToRefreshListView) findViewById(R.id.lv_my_consume_record_listview);
        adapter = new MyAdapter();
    }

    /**
     * Serves the prebuilt rows from listItemView: the count is its size and getView returns the
     * stored row, ignoring convertView.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listItemView.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return listItemView.get(position);
        }
    }

}
