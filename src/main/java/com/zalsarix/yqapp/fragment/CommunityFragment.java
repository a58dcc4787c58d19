/*
 * Shows a community screen: a rolling picture strip fed from a local file, a pull-up list of audio
 * items fed from a cached server reply, and a popup under a button. onCreate builds the picture
 * entries and restores cached rows into listViewInfo before any view exists; onCreateView then
 * wires the list, the pull listener and the popup button to that state. Pulling up reads the
 * current page from the reply cached under the SharedPreferences key communityListInfo, posts a
 * request for the next page, appends the returned rows and makes that reply the new cache. Row
 * buttons hand playback to PlayFragment's handler, and row clicks pass the selection through
 * static Constant fields before opening the detail screen.
 */
package com.zalsarix.yqapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.adapter.RollPictureAdapter;
import com.zalsarix.yqapp.bean.CommunityListInfo;
import com.zalsarix.yqapp.bean.json.RollPictureJson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the touch listener of its own root view; see onTouch below.
 */
@SuppressLint("InflateParams")
public class CommunityFragment extends Fragment implements View.OnTouchListener {
    /**
     * The popup currently shown from the iv_point button, or null once a touch on it has dismissed
     * it.
     */
    private PopupWindow popupWindow;
    private ImageButton imageView;
    private RollPictureAdapter rollPictureAdapter;
    /**
     * Rolling picture entries, each a {image URL, id, link} triple, or a one-element placeholder
     * when no picture data could be read; filled in initdata before rollPictureAdapter is built
     * around it.
     */
    private ArrayList<String[]> list = new ArrayList<>();

    private RollPictureJson rollPictureJson;

    private PullToRefreshListView lvList;
    /**
     * Rows backing MyListViewAdapter, restored from the cached reply in onCreate and afterwards
     * only appended to by page loads; nothing here ever clears it.
     */
    private List<CommunityListInfo> listViewInfo = new ArrayList<>();
    private MyListViewAdapter adapter = new MyListViewAdapter();
    /**
     * Holder of the row most recently bound in getView; it is reassigned on every bind, so it only
     * means something inside that call.
     */
    private ViewHolder viewHolder = null;

    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageLoaderConfiguration configuration = MyApplication.config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is set up with the application-wide configuration here, before any row
        // calls displayImage.
        imageLoader.init(configuration);

        // initdata must run before the adapter is constructed, because RollPictureAdapter receives
        // list on the next line and initdata is what fills it.
        initdata();

        rollPictureAdapter = new RollPictureAdapter(getContext(),list);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, which is why the class suppresses InflateParams.
        View view = inflater.inflate(R.layout.fragment_community, null);
        view.setOnTouchListener(this);
        imageView  = (ImageButton) view.findViewById(R.id.iv_point);
        // lvList and imageView must be assigned before setPullToRefresh and setOnClickListener,
        // which dereference them.
        lvList = (PullToRefreshListView) view.findViewById(R.id.lv_listView);
        setPullToRefresh();
        setOnClickListener();
        // rollPictureAdapter already exists from onCreate, so a recreated view reuses the same
        // adapter and the same list.
        rollPictureAdapter.initView(view);
        rollPictureAdapter.initdata();
        lvList.setAdapter(adapter);

        return view;
    }

    /**
     * 下拉刷新设置
     */
    private void setPullToRefresh() {
        // A pull from the end of the list loads the next page; the current page number comes from
        // the cached reply, not from a counter in this class.
        lvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Current date and time in abbreviated form, shown as the loading layout's
                // last-updated text.
                String label = DateUtils.formatDateTime(getContext(),System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME |DateUtils.FORMAT_SHOW_DATE |	DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // With nothing cached the default "{}" has no itemsList, so getJSONObject throws
                // and the catch below just ends the refresh; no request is made until some reply
                // has been cached.
                String communityListJson = getContext().getSharedPreferences("mPref", Context.MODE_PRIVATE).getString("communityListInfo","{}");
                try {
                    JSONObject jsonObject = new JSONObject(communityListJson);
                    JSONObject itemsList = jsonObject.getJSONObject("itemsList");
                    //当前页
                    int pageNum = itemsList.getInt("pageNum");
                    //总页数
                    int totalPage = itemsList.getInt("totalPage");
                    // Example: cached pageNum 2 and totalPage 3 gives 3 <= 3, so page 3 is
                    // requested; cached pageNum 3 and totalPage 3 gives 4 > 3, so only the toast
                    // is shown.
                    if (pageNum+1 <= totalPage) {
                        GetDataTask(pageNum);
                    }else{
                        // Posting with zero delay runs the toast and the refresh completion as a
                        // separate step on the list's message queue rather than inside onRefresh.
                        lvList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "已经是最后一页了", Toast.LENGTH_SHORT).show();

                                // 通知配置器，数据改变，应该刷新
                                adapter.notifyDataSetChanged();
                                // 执行刷新完成操作
                                lvList.onRefreshComplete();
                            }
                        },0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Ends the spinner so a malformed cache does not leave the list stuck in the
                    // refreshing state.
                    lvList.onRefreshComplete();
                }
            }
        });
        // 设置滑动到底部加载更多
        lvList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * 异步Task获取下一页面
     * @param pageNum
     */
    private void GetDataTask(int pageNum) {
        //请求下一页
        int nextPageNum = pageNum + 1;

        final String listUrl = "http://audio-app.example/yswApp/item/community.json";
        // The body is a single-quoted JSON-like string built by concatenation; for pageNum 2 it
        // carries 'pageNum':'3'.
        String listParams = "{'order':'1','pageNum':'"+nextPageNum+"'}";
        HttpUtils listUitils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        try {
            // If the entity cannot be built the exception is only printed and the request is still
            // sent without this body.
            requestParams.setBodyEntity(new StringEntity(listParams));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 获取网络数据，将其保存到mPref中
        listUitils.send(HttpRequest.HttpMethod.POST, listUrl, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On any network failure the rows and the cache stay as they were, so the next
                // pull retries the same page.
                lvList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                        lvList.onRefreshComplete();
                    }
                },0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = null;
                try {
                    // The reply must have an itemsList object holding a list array; any missing
                    // key throws JSONException, which the catch handles by only ending the
                    // refresh.
                    jsonObject = new JSONObject(responseInfo.result);
                    JSONObject itemsList = jsonObject.getJSONObject("itemsList");
                    JSONArray listInfo = itemsList.getJSONArray("list");
                    for (int i = 0; i < listInfo.length(); i++) {
                        JSONObject jsonContext = listInfo.getJSONObject(i);
                        // The img value is joined onto the server host prefix, so it is expected
                        // to be a path beginning with a slash.
                        String communityImageUrl = "http://audio-app.example"+jsonContext.getString("img");
                        String communityCartNum = jsonContext.getString("buyNum");
                        String communityEarNum = jsonContext.getString("playNum");
                        String communityCommentNum = jsonContext.getString("commentNum");
                        String communityAudioUrl = jsonContext.getString("audioUrl");
                        String communityCreateTime = jsonContext.getString("createTime");
                        String communityType = jsonContext.getString("columnName");
                        String communityTitle = jsonContext.getString("name");
                        String communityColumnId = jsonContext.getString("columnId");
                        // The row's period, parsed in the row click.
                        String communityPlayNum = jsonContext.getString("itemPeriod");
                        String id = jsonContext.getString("id");
                        CommunityListInfo communityListInfo = new CommunityListInfo(communityImageUrl,communityCartNum,communityEarNum,communityCommentNum,communityAudioUrl,communityCreateTime,communityType,communityTitle,communityColumnId,communityPlayNum,id);
                        // Rows are appended one at a time, so if a later item throws, the earlier
                        // items of this page stay in the list even though the cache is not
                        // replaced.
                        listViewInfo.add(communityListInfo);
                    }
                    //保存数据：只保存读得出列表的回复，下次上拉从它的页码接着请求
                    getContext().getSharedPreferences("mPref",Context.MODE_PRIVATE).edit().putString("communityListInfo",responseInfo.result).commit();
                    // 通知配置器，数据改变，应该刷新
                    adapter.notifyDataSetChanged();
                    // 执行刷新完成操作
                    lvList.onRefreshComplete();
                }catch (JSONException e) {
                    // The cache is left untouched here, so the next pull requests the same page
                    // again.
                    e.printStackTrace();
                    lvList.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Runs once from onCreate and fills both data sources: picture entries from a file in the
     * app's data directory, and list rows from the cached community reply.
     */
    private void initdata() {
        /**
         * 轮播图片
         */
        FileReader fileReader;
        try {
            // Each line is parsed as a whole RollPictureJson, and each parse replaces the previous
            // one, so only the last line in the file takes effect.
            fileReader = new FileReader("/data/data/com.zalsarix.yqapp/aloe/rollpicture.txt");
            BufferedReader br = new BufferedReader(fileReader);
            String string;
            while (true) {
                if ((string = br.readLine()) == null) {
                    break;
                } else {
                    rollPictureJson = new Gson().fromJson(string, RollPictureJson.class);
                }
            }
            br.close();
            fileReader.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }

        // rollPictureJson stays null when the file is missing or unreadable, since both exceptions
        // above are swallowed, and that selects the placeholder branch.
        if(rollPictureJson!=null){
            for (RollPictureJson.PictureList pictureList : rollPictureJson.rollPicList) {
                list.add(new String[]{"http://audio-app.example"+pictureList.appImgUrl,pictureList.id,pictureList.imgLink});
            }
        }else{
            // Four identical one-element placeholder entries keep the picture strip populated when
            // no picture data was read.
            list.add(new String[]{"drawable://2130837531"});
            list.add(new String[]{"drawable://2130837531"});
            list.add(new String[]{"drawable://2130837531"});
            list.add(new String[]{"drawable://2130837531"});
        }

        //社区列表
        String communityListJson = getContext().getSharedPreferences("mPref",Context.MODE_PRIVATE).getString("communityListInfo","{}");
        try {
            // Same parsing as the page load in GetDataTask; with the default "{}" it throws at
            // itemsList, and listViewInfo starts empty.
            JSONObject jsonObject = new JSONObject(communityListJson);
            JSONObject itemsList = jsonObject.getJSONObject("itemsList");
            JSONArray listInfo = itemsList.getJSONArray("list");
            for (int i = 0; i < listInfo.length(); i++) {
                JSONObject jsonContext = listInfo.getJSONObject(i);
                String communityImageUrl = "http://audio-app.example"+jsonContext.getString("img");
                String communityCartNum = jsonContext.getString("buyNum");
                String communityEarNum = jsonContext.getString("playNum");
                String communityCommentNum = jsonContext.getString("commentNum");
                String communityAudioUrl = jsonContext.getString("audioUrl");
                String communityCreateTime = jsonContext.getString("createTime");
                String communityType = jsonContext.getString("columnName");
                String communityTitle = jsonContext.getString("name");
                String communityColumnId = jsonContext.getString("columnId");
                String communityPlayNum = jsonContext.getString("itemPeriod");
                String id = jsonContext.getString("id");
                CommunityListInfo communityListInfo = new CommunityListInfo(communityImageUrl,communityCartNum,communityEarNum,communityCommentNum,communityAudioUrl,communityCreateTime,communityType,communityTitle,communityColumnId,communityPlayNum,id);
                listViewInfo.add(communityListInfo);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup below the iv_point button; a touch on the popup's content closes it again.
     */
    private void setOnClickListener() {
        imageView.setOnClickListener(new View.OnClickListener() {

            @SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
            @Override
            public void onClick(View v) {
                //加载view
                View popview = getLayoutInflater(getArguments()).inflate(R.layout.popupwindow, null, false);
                //加载popupwindow
                popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // The popup was created focusable with wrap-content size, so it takes input while
                // shown and sits directly below the button.
                popupWindow.showAsDropDown(imageView);
                popview.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The null and isShowing checks make repeated touches after dismissal
                        // harmless, because popupWindow is nulled on the first one.
                        if (popupWindow!=null&&popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow =null;
                        }
                        // Returning false leaves the touch unconsumed, so it still reaches the
                        // popup's own views.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Reads the first line of communityRoll.txt and splits it on ";;;"; returns null when the file
     * is missing, unreadable or empty.
     */
    private String[] readRollImage(){
        FileReader fr = null;
        BufferedReader br = null;
        String[] str = null;
        try {
            fr =
                    new FileReader("/data/data/com.zalsarix.yqapp/aloe/communityRoll.txt");
            br = new BufferedReader(fr);
            String line = br.readLine();
            if (line != null) {
                // Example: the line "a;;;b;;;c" gives {"a", "b", "c"}.
                str = line.split(";;;");
            }
            return str;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally{
            try {
                // Both readers are closed only when the FileReader was opened; br is created right
                // after fr, so the two are normally opened together.
                if (fr != null) {
                    fr.close();
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch that reaches the root keeps it from falling through to views
        // behind the fragment.
        return true;
    }

    /**
     * Binds listViewInfo rows to list item views; the row count follows listViewInfo, so
     * notifyDataSetChanged after an append shows the new rows.
     */
    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listViewInfo.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and cached in the tag; recycled rows skip
            // the findViewById calls.
            if(convertView==null){
                convertView = View.inflate(getContext(),R.layout.fragment_community_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.communityTitle=(TextView)convertView.findViewById(R.id.tv_community_title);
                viewHolder.communityType=(TextView)convertView.findViewById(R.id.tv_community_type);
                viewHolder.communityCreateTime=(TextView)convertView.findViewById(R.id.tv_community_time);
                viewHolder.communityCartNum=(TextView)convertView.findViewById(R.id.tv_community_cart_num);
                viewHolder.communityEarNum=(TextView)convertView.findViewById(R.id.tv_community_ear_num);
                viewHolder.communityCommentNum=(TextView)convertView.findViewById(R.id.tv_community_communication_num);
                viewHolder.communityThum=(ImageView)convertView.findViewById(R.id.iv_community_thum);
                viewHolder.communityPlayAndStop=(ImageButton)convertView.findViewById(R.id.community_play_and_stop);
                viewHolder.rlCommunity=(RelativeLayout)convertView.findViewById(R.id.rl_conmmunity);
                convertView.setTag(viewHolder);
            }else{
                viewHolder =(ViewHolder) convertView.getTag();
            }
            viewHolder.communityTitle.setText(listViewInfo.get(position).getCommunityTitle());
            viewHolder.communityType.setText(listViewInfo.get(position).getCommunityType());
            String time = listViewInfo.get(position).getCommunityCreateTime();
            // Everything from the last dot on is cut, so "10:05:00.0" becomes "10:05:00"; the
            // createTime value must contain a dot, or lastIndexOf returns -1 and substring throws.
            time=time.substring(0,time.lastIndexOf("."));
            viewHolder.communityCreateTime.setText(time);
            viewHolder.communityCartNum.setText(listViewInfo.get(position).getCommunityCartNum());
            viewHolder.communityEarNum.setText(listViewInfo.get(position).getCommunityEarNum());
            viewHolder.communityCommentNum.setText(listViewInfo.get(position).getCommunityCommentNum());

            // The loader fetches asynchronously by URL, so a recycled row gets the image of its
            // new position.
            imageLoader.displayImage(listViewInfo.get(position).getCommunityImageUrl(),viewHolder.communityThum);
            // Listeners are replaced on every bind, so each one captures the position the view
            // currently shows.
            viewHolder.communityPlayAndStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.showLinear = 1;
                    // the clicked button of this row, not the last bound holder's
                    Constant.changePlayImage((ImageButton) v);
                    // The message carries code 1 and the full audio URL, made by joining the host
                    // prefix to the row's audioUrl; PlayFragment's static handler must already
                    // exist when the button is pressed.
                    Message msg = PlayFragment.handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = "http://audio-app.example"+listViewInfo.get(position).getCommunityAudioUrl();
                    PlayFragment.handler.sendMessage(msg);
                }
            });

            viewHolder.rlCommunity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The period must be a decimal integer string, or parseInt throws
                    // NumberFormatException on click.
                    int itemPeriod = Integer.parseInt(listViewInfo.get(position).getPlayNum());
                    // The intent carries no extras; this row's column id, item id and period reach
                    // the next screen only through the static Constant fields set here.
                    Constant.columnId = listViewInfo.get(position).getColumnIdid();
                    Constant.playingId = listViewInfo.get(position).id;
                    Constant.itemPeriod = itemPeriod;

                    Intent intent = new Intent(getContext(),ShowDetailActivity.class);
                    getContext().startActivity(intent);
                }
            });
            return convertView;
        }

    }

    private static class ViewHolder {

        public TextView communityTitle;
        public TextView communityType;
        public TextView communityCartNum;
        public TextView communityEarNum;
        public TextView communityCommentNum;
        public TextView communityCreateTime;
        public ImageView communityThum;
        public ImageButton communityPlayAndStop;
        public RelativeLayout rlCommunity;

    }
}
