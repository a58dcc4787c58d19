/*
 * Shows one column's episode list and lets the user page through it, subscribe or unsubscribe,
 * share, play an episode and start downloads. Every server call goes through getServerData, which
 * POSTs a JSON-like body and hands the reply to a new CallBack tagged with a RequestType. Page
 * replies are merged into actualListContent, which is shared by the adapter, the click handler and
 * the play page (through Utils.setPlayFragmentData). The first page request is sent in onCreate,
 * but its reply writes to views that are only created in onCreateView. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy updates the download progress of visible
 * rows.
 */
package com.zalsarix.yqapp.activity.show;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.bean.json.ShowDetailJson;
import com.zalsarix.yqapp.customview.CircleImageView;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;

public class ShowDetailFragment extends Fragment {
    private HttpUtils utils = new HttpUtils();
    /**
     * Episodes in display order, built from every page received so far. List positions here are
     * the positions used by the adapter, the play message and the download calls.
     */
    private ArrayList<ShowDetailJson.ItemsList.ListContent> actualListContent;
    private Gson gson = new Gson();
    private ListView actualListView;
    private PullToRefreshListView showDetailListView;
    /**
     * Direction of the most recent page request: true appends the page at the end, false puts it
     * at the start. Each CallBack copies it when it is created, so a later change does not affect
     * replies still in flight.
     */
    private boolean isToUp = true;
    /**
     * Lowest and highest page requested so far. Both start at the page that holds
     * Constant.itemPeriod and move outward one page per request.
     */
    private int prePageNum, nextPageNum;

    /**
     * Filled from columnInfo of a page reply and used by share and by the play-page data. They
     * stay empty until the first such reply arrives.
     */
    private String name = "", description = "", imageUrl = "";
    private RelativeLayout showDetailList;
    /**
     * Parity flag: odd means subscribed, even means not. Each page reply resets it to 1 or 0, and
     * each successful toggle reply increments it.
     */
    private int subscribe = 0;
    private ImageButton ibSubscribe;
    private TextView textDetail;
    private MyListViewAdapter myListViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actualListContent = new ArrayList<ShowDetailJson.ItemsList.ListContent>();
        // Ceiling of itemPeriod / 10, which treats each page as holding ten items. Example:
        // itemPeriod 23 gives 2 + 1 = 3; itemPeriod 20 gives 2.
        int itemPeriodPageNum;
        if (Constant.itemPeriod % 10 == 0) {
            itemPeriodPageNum = Constant.itemPeriod / 10;
        } else {
            itemPeriodPageNum = Constant.itemPeriod / 10 + 1;
        }
        // Both counters start equal, so the first pull-down asks for the page before this one and
        // the first end-of-list asks for the page after it.
        prePageNum = nextPageNum = itemPeriodPageNum;
        // isToUp is still true here, so this first page is appended to the empty list.
        getServerData("https://audio-host.example/yswApp/column/columnPage.json",
                "{'columnId':'" + Constant.columnId + "','pageNum':'"
                        + itemPeriodPageNum + "'}",
                RequestType.SHOW_DATA_TYPE);

        // Registered on the host activity and removed in onDestroy, so the receiver lives as long
        // as this fragment.
        receiver = new ShowDetailReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tingys.ysdt.service.DownloadShow");
        this.getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        showDetailList = (RelativeLayout) View.inflate(getContext(),
                R.layout.show_detail_list, null);
        ibSubscribe = (ImageButton) showDetailList
                .findViewById(R.id.ib_subscribe_show);
        // The three header buttons carry no tag, which sends them to the id switch in
        // onClickListener.
        ibSubscribe.setOnClickListener(onClickListener);
        showDetailList.findViewById(R.id.ib_share_show)
                .setOnClickListener(onClickListener);
        showDetailList.findViewById(R.id.show_detail_cancel)
                .setOnClickListener(onClickListener);
        initView();
        return showDetailList;
    }

    private void initView() {

        RadioGroup showDetailRadioGroup = (RadioGroup) showDetailList
                .findViewById(R.id.show_detail_rg);

        textDetail = (TextView) showDetailList.findViewById(R.id.tv_detail_detail);
        // Switching tabs only shows or hides the detail text; INVISIBLE keeps its layout space, so
        // the list underneath does not move.
        showDetailRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.show_detail_list_rb:
                                textDetail.setVisibility(View.INVISIBLE);
                                break;
                            case R.id.show_detail_detail_rb:
                                textDetail.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });

        showDetailListView = (PullToRefreshListView) showDetailList
                .findViewById(R.id.pull_refresh_list_show_detail);
        // BOTH enables pulling from either end. The labels below are set only on the end (pull-up)
        // loading layout, because the proxy is requested with includeStart false and includeEnd
        // true.
        showDetailListView.setMode(PullToRefreshBase.Mode.BOTH);
        showDetailListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        showDetailListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载");
        showDetailListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载");
        showDetailListView.setOnRefreshListener(onRefreshListener);
        // 滑动到最后一个时，获取更多播客期数
        showDetailListView
                .setOnLastItemVisibleListener(onLastItemVisibleListener);

        // The inner ListView is the one that gets the adapter and the context menu. updateProgress
        // also reads its visible positions and children.
        actualListView = showDetailListView.getRefreshableView();
        this.registerForContextMenu(actualListView);
        myListViewAdapter = new MyListViewAdapter();
        actualListView.setAdapter(myListViewAdapter);
    }

    /**
     * Each pull-down asks for the page just before the lowest one loaded. Example: starting at
     * page 3, pulls ask for pages 2 and then 1; the next pull reaches 0 and sends no request.
     */
    PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // 刷新时的操作
            String label = DateUtils.formatDateTime(getContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Set before getServerData so that the CallBack created there captures prepend mode.
            isToUp = false;
            prePageNum = prePageNum - 1;
            if (prePageNum > 0) {
                getServerData("https://audio-host.example/yswApp/column/columnPage.json", "{'columnId':'"
                                + Constant.columnId + "','pageNum':'" + prePageNum + "'}",
                        RequestType.SHOW_DATA_TYPE);
            } else {
                // No request is sent, so no reply will end the refresh; the header is closed here
                // instead.
                showDetailListView.onRefreshComplete();
            }
        }
    };

    /**
     * Reaching the last row asks for the page after the highest one loaded. The counter advances
     * on every call, whether or not the previous reply has arrived.
     */
    PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            isToUp = true;
            nextPageNum = nextPageNum + 1;
            getServerData("https://audio-host.example/yswApp/column/columnPage.json", "{'columnId':'"
                            + Constant.columnId + "','pageNum':'" + nextPageNum + "'}",
                    RequestType.SHOW_DATA_TYPE);
        }
    };

    /**
     * One listener serves three kinds of view, told apart by tag. A null tag means a header
     * button, handled by id. A ViewHolder tag means a row, which plays that episode. An Integer
     * tag means a download button, which downloads that row's episode.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getTag() == null) {
                switch (v.getId()) {
                    case R.id.show_detail_cancel:
                        getActivity().finish();
                        break;
                    case R.id.ib_share_show:
                        ((ShowDetailActivity) getActivity()).share(v, name,
                                description, imageUrl, null);
                        break;
                    case R.id.ib_subscribe_show:
                        // Even parity sends the subscribe call and odd sends the unsubscribe call.
                        // The counter only changes when the reply reports success.
                        if (subscribe % 2 == 0) {
                            getServerData("https://audio-host.example/yswApp/column/subscribeColumn.json",
                                    "{'columnId':'" + Constant.columnId + "'}",
                                    RequestType.SUBSCRIBE_TYPE);
                        } else {
                            getServerData("https://audio-host.example/yswApp/column/unSubscribeColumn.json",
                                    "{'columnId':'" + Constant.columnId + "'}",
                                    RequestType.SUBSCRIBE_TYPE);
                        }

                        break;
                    default:
                        break;
                }
            } else if (v.getTag() instanceof ViewHolder) {
                // getView refreshes the holder's position on every bind, so a recycled row reports
                // the episode it currently shows.
                int position = ((ViewHolder) v.getTag()).position;
                MainActivity.isPlayedSoundNoval = false;
                Constant.showLinear = 1;
                // The message with what = 1 carries the full audio URL, made from the host prefix
                // plus the episode's relative audioUrl. After it is sent, the pager switches to
                // page 1.
                Message msg = PlayFragment.handler.obtainMessage();
                msg.what = 1;
                msg.obj = "http://audio-host.example"
                        + actualListContent.get(position).audioUrl;
                PlayFragment.handler.sendMessage(msg);
                ((ShowDetailActivity) getActivity()).changeViewPager(1);
                // Stored globally. A later onCreate computes its start page from itemPeriod, and
                // page replies use playingId to pick which position to pass to the play page.
                Constant.playingId = actualListContent.get(position).id;
                Constant.itemPeriod = actualListContent.get(position).itemPeriod;
                new Utils().setPlayFragmentData(name, position, actualListContent,
                        0, null);

            } else {
                // Downloads go ahead when the wifi-only setting is off, or when
                // NetworkStateJudgment returns 1; otherwise a toast is shown instead.
                if (!Constant.isOnlyWifi
                        || Utils.NetworkStateJudgment(MyApplication.context) == 1) {
                    // Six fields, each followed by '#', in the order id, imgUrl, name, duration,
                    // columnId, itemPeriod. For example, id 7 in column 3 with period 12 gives
                    // "7#img#name#dur#3#12#".
                    StringBuffer message = new StringBuffer();
                    message.append(actualListContent
                            .get((Integer) v.getTag()).id);
                    message.append("#");
                    message.append(actualListContent
                            .get((Integer) v.getTag()).imgUrl);
                    message.append("#");
                    message.append(actualListContent
                            .get((Integer) v.getTag()).name);
                    message.append("#");
                    message.append(actualListContent
                            .get((Integer) v.getTag()).duration);
                    message.append("#");
                    message.append(Constant.columnId);
                    message.append("#");
                    message.append(actualListContent
                            .get((Integer) v.getTag()).itemPeriod);
                    message.append("#");
                    Constant.di.downloadMusic(true, (Integer) v.getTag(),
                            actualListContent.get((Integer) v.getTag()).audioUrl,
                            message);
                } else {
                    Toast.makeText(getContext(), "仅wifi下下载", Toast.LENGTH_SHORT)
                            .show();
                }

            }

        }
    };

    /**
     * Builds and sends one POST request. The token header is added only when a non-empty token is
     * saved under "mPref". If the body cannot be encoded, the error is printed and the request is
     * still sent without a body.
     */
    private void getServerData(String url, String entityJson,
                               RequestType requestType) {
        RequestParams params = new RequestParams();
        String token = getActivity().getSharedPreferences("mPref",
                Context.MODE_PRIVATE).getString("token", "");
        if (!token.isEmpty()) {
            params.setHeader(
                    "token",
                    getActivity()
                            .getSharedPreferences("mPref", Context.MODE_PRIVATE)
                            .getString("token", ""));
        }

        try {
            StringEntity entity = new StringEntity(entityJson);
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        // A fresh CallBack per request: its toUp initializer reads isToUp at this moment, tying
        // the reply to the direction in effect when it was sent.
        utils.send(HttpRequest.HttpMethod.POST, url, params, new CallBack(requestType));
    }

    private enum RequestType {
        SUBSCRIBE_TYPE,
        SHOW_DATA_TYPE
    }

    /**
     * One instance per request, so replies are handled according to the type and page direction
     * they were sent with, whatever order they arrive in.
     */
    class CallBack extends RequestCallBack<String> {
        RequestType requestType;
        /**
         * Field initializers run when the CallBack is constructed, so this captures the outer
         * isToUp at send time.
         */
        boolean toUp = isToUp;

        public CallBack(RequestType type) {
            requestType = type;
        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {

            // Subscribe replies are read by position only: the character at index 19 must be "1".
            // A reply of 20 or more characters with any other character there changes nothing and
            // shows nothing.
            if (requestType == RequestType.SUBSCRIBE_TYPE) {
                // A reply too short to hold the flag at char 19 (an empty one included) is a failure.
                if (info.result.length() < 20) {
                    Toast.makeText(getContext(), "订阅失败",
                            Toast.LENGTH_SHORT).show();
                } else if (info.result.substring(19, 20).equals("1")) {
                    // The increment flips the parity. Even afterwards means the call just
                    // unsubscribed, so the unsubscribed icon is shown; odd means it subscribed.
                    subscribe++;
                    if (subscribe % 2 == 0) {
                        Toast.makeText(getContext(), "取消订阅",
                                Toast.LENGTH_SHORT).show();
                        ibSubscribe
                                .setImageResource(R.drawable.subscribe1);

                    } else {
                        Toast.makeText(getContext(), "订阅成功",
                                Toast.LENGTH_SHORT).show();
                        ibSubscribe.setImageResource(R.drawable.subscribe);
                    }

                }

            } else if (requestType == RequestType.SHOW_DATA_TYPE) {
                // Every page reply also carries isSubscribe, and the code below lets it override
                // any toggle made locally.
                final ShowDetailJson showDetailJson = gson.fromJson(
                        info.result, ShowDetailJson.class);
                // 0:未订阅 ,1:已订阅
                if (showDetailJson.isSubscribe == 1) {
                    subscribe = 1;
                    ibSubscribe.setImageResource(R.drawable.subscribe);
                } else {
                    subscribe = 0;
                    ibSubscribe
                            .setImageResource(R.drawable.subscribe1);
                }
                // 这里列表是倒序，全部反一下，因为加入到一个列表
                if (showDetailJson.itemsList != null) {
                    ArrayList<ShowDetailJson.ItemsList.ListContent> listContents = showDetailJson.itemsList.list;
                    // Both directions reverse the page: a next page goes to the end of the list, a
                    // previous page to its start.
                    if (toUp) {
                        // Append: the page is walked from its last item to its first, adding each
                        // to the end. Example: page [a, b, c] appends c, b, a.
                        int size = listContents.size();
                        for (int i = size; i > 0; i--) {
                            actualListContent.add(listContents.get(i - 1));
                        }
                    } else {
                        int size = listContents.size();
                        for (int i = size; i > 0; i--) {
                            // Prepend: item i-1 is inserted at index size-i. For [a, b, c]: c goes
                            // to 0, b to 1, a to 2, giving c, b, a before the existing items.
                            actualListContent.add(size - i, listContents.get(i - 1));
                        }

                    }
                }
                // 加载节目详细信息
                ShowDetailActivity activity = (ShowDetailActivity) getActivity();
                // getActivity() returns null once the fragment is detached, so a late reply skips
                // all view and header updates.
                if (showDetailJson.columnInfo != null && activity != null) {
                    // Kept in the field so the share button sends the same cover URL.
                    imageUrl = "http://audio-host.example"
                            + showDetailJson.columnInfo.imgUrl;
                    activity.imageLoader.displayImage(imageUrl,
                            (ImageView) showDetailList
                                    .findViewById(R.id.show_detail_iv),
                            activity.options);
                    name = showDetailJson.columnInfo.name;
                    description = showDetailJson.columnInfo.description;
                    ((ShowDetailActivity) getActivity()).imageLoader
                            .loadImage("http://audio-host.example"
                                            + showDetailJson.columnInfo.customer.photo,
                                    ((ShowDetailActivity) getActivity()).options,
                                    null);
                    // 加载标题
                    ((TextView) showDetailList
                            .findViewById(R.id.textview_title)).setText(name);
                    ((TextView) showDetailList.findViewById(R.id.tv_name))
                            .setText(showDetailJson.columnInfo.speaker);
                    ((TextView) showDetailList.findViewById(R.id.tv_detail))
                            .setText("  " + showDetailJson.columnInfo.playNum
                                    + "  共"
                                    + showDetailJson.columnInfo.itemNum + "个节目");
                    // The list is redrawn and the refresh indicator closed only inside this block.
                    // A reply without columnInfo, or one arriving after detach, does neither.
                    myListViewAdapter.notifyDataSetChanged();

                    showDetailListView.onRefreshComplete();

                    ((ShowDetailActivity) getActivity()).imageLoader
                            .displayImage("http://audio-host.example"
                                            + showDetailJson.columnInfo.customer.photo,
                                    (CircleImageView) showDetailList
                                            .findViewById(R.id.iv_icon),
                                    ((ShowDetailActivity) getActivity()).options);
                    // Reads the first entry of tags, so the reply must contain at least one tag.
                    textDetail.setText("\n音频来源:"
                            + showDetailJson.columnInfo.customer.nickName
                            + "\n\n"
                            + showDetailJson.columnInfo.tags.get(0).name
                            + "\n\n简介\n\n    " + description);
                }
                // 把节目列表交给播放页
                if (actualListContent != null && Constant.playingId != null) {
                    // Every row whose id matches the playing id is passed to the play page. If
                    // none matches, setPlayFragmentData is not called at all; without a playing
                    // id, position 0 is used.
                    for (int position = 0; position < actualListContent
                            .size(); position++) {
                        if (actualListContent.get(position).id.equals(Constant.playingId))
                        new Utils().setPlayFragmentData(name, position,
                                actualListContent, 0, null);
                    }
                } else {
                    new Utils().setPlayFragmentData(name, 0, actualListContent,
                            0, null);
                }

            }

        }
    }

    /**
     * Reads actualListContent directly, so any change to that list needs notifyDataSetChanged
     * before the ListView sees it. getItem returns null, and the item id is simply the position.
     */
    class MyListViewAdapter extends BaseAdapter {
        /**
         * Overwritten on every getView call; it only holds the row being bound.
         */
        private ViewHolder viewHolder;

        @Override
        public int getCount() {

            return actualListContent.size();
        }

        @Override
        public View getItem(int i) {

            return null;
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A new row gets a holder stored as its tag, and a recycled row reuses it. That tag is
            // also what routes row clicks to the play branch of onClickListener.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.show_detail_list_content, null);
                viewHolder.numberTv = (TextView) view
                        .findViewById(R.id.num_text);
                viewHolder.descriptionTv = (TextView) view
                        .findViewById(R.id.desc_text);
                viewHolder.timeTv = (TextView) view.findViewById(R.id.time_text);
                viewHolder.sizeTv = (TextView) view
                        .findViewById(R.id.file_size_text);
                viewHolder.downloadIb = (ImageButton) view
                        .findViewById(R.id.download_ib);
                viewHolder.downloadTv = (TextView) view
                        .findViewById(R.id.show_download);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // 复用的条目也要记录当前位置
            viewHolder.position = i;
            viewHolder.numberTv.setText(actualListContent.get(i).itemPeriod
                    + "、");
            viewHolder.descriptionTv.setText(actualListContent.get(i).name);
            // Takes the first eight characters of duration; a shorter string makes substring throw
            // StringIndexOutOfBoundsException.
            viewHolder.timeTv.setText("时长  "
                    + actualListContent.get(i).duration.substring(0, 8));
            // Bytes to megabytes with one decimal. Example: 5,242,880 / 1024 / 1024 = 5.0, shown
            // as "5.0M"; under 1 MB the pattern drops the leading zero, so 0.5 shows as ".5M".
            DecimalFormat df = new DecimalFormat("#.0");
            viewHolder.sizeTv.setText("文件大小"
                    + df.format(actualListContent.get(i).fileSize / 1024.0
                    / 1024.0) + "M");
            // An Integer tag on the button, unlike the ViewHolder tag on the row, sends its clicks
            // to the download branch.
            viewHolder.downloadIb.setTag(i);

            viewHolder.downloadIb.setOnClickListener(onClickListener);
            view.setOnClickListener(onClickListener);
            return view;
        }
    }

    // viewHolder可以缓存控件
    private static class ViewHolder {
        TextView numberTv; // 节目期数
        TextView descriptionTv; // 描述
        TextView timeTv; // 音频时长
        TextView sizeTv; // 文件大小
        ImageButton downloadIb; // 是否下载并解析
        /**
         * Shows the download percentage; updateProgress swaps it with downloadIb as the download
         * progresses.
         */
        TextView downloadTv;
        int position;
    }

    // 广播接受者，当Service里面的下载进度发生改变时，Service会发广播，在这里，收到广播就更新UI
    private class ShowDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default is true, so an intent without this extra is treated as a column
            // download.
            if (intent.getBooleanExtra("isDownloadCoulumn", true)) {
                // A missing position or progress defaults to 0, which targets the first row with
                // 0%.
                int position = intent.getIntExtra("position", 0);
                int progress = intent.getIntExtra("progress", 0);// 获取intent传过来的数据
                updateProgress(position, progress);
            }
        }
    }

    private ShowDetailReceiver receiver;

    /**
     * 更新进度
     *
     * @param curPosition 当前下载的那个对象所在的位置，不断刷新
     * @param progress    进度
     */
    private void updateProgress(int curPosition, int progress) {
        // 得到第一个可见的ListView的条目位置
        int firstVisiblePosition = actualListView.getFirstVisiblePosition();
        // 得到最后一个可见的的ListView的条目位置
        int lastVisiblePosition = actualListView
                .getLastVisiblePosition();

        // 判断当前要更新的条目是否可见: 应该在第一个可见条目下面； 并且应该在最后一个可见条目的上面
        if (curPosition >= firstVisiblePosition
                && curPosition <= lastVisiblePosition) {

            // 传入的索引是从0开始--listview条目是从1开始
            View view = actualListView.getChildAt(curPosition
                    - firstVisiblePosition + 1);
            // The computed child index can fall outside the ListView's attached children, in which
            // case getChildAt returns null.
            if (view == null) {
                return;
            }
            Object tag = view.getTag();
            // Only rows built by the adapter carry a ViewHolder tag; any other child, such as a
            // list header, is ignored.
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                // At 100 the percentage text is hidden and the button shows the finished icon.
                // Below 100 the button is hidden and the text shows the value, for example "42%".
                if (progress == 100) {
                    holder.downloadTv.setVisibility(View.GONE);
                    holder.downloadIb.setVisibility(View.VISIBLE);
                    holder.downloadIb.setImageResource(R.drawable.gou);
                } else {
                    holder.downloadTv.setVisibility(View.VISIBLE);
                    holder.downloadIb.setVisibility(View.GONE);
                    holder.downloadTv.setText(progress + "%");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate on the same activity, so the receiver stops before
        // the fragment's views are gone.
        this.getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
