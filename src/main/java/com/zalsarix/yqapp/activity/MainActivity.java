/*
 * Hosts the app's five bottom tabs and wires up the shared playback and download services.
 * onCreate starts and binds both services, builds the tab fragments (reusing any restored by tag),
 * shows tab 0 on first creation, and loads two listening histories from JSON files into static
 * maps. Each tab click goes through onClickListener. Tabs 0, 1 and 3 swap fragments through
 * showFragment. Tab 2 opens a detail screen instead of a fragment. Tab 4 first asks the server
 * about the stored token and then shows its fragment or the personal center. The tag strings "0"
 * to "4" tie added fragments to list positions across re-creation.
 */
package com.zalsarix.yqapp.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.tauth.Tencent;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.fragment.CommunityFragment;
import com.zalsarix.yqapp.fragment.FindFragment;
import com.zalsarix.yqapp.fragment.LoveListenFragment;
import com.zalsarix.yqapp.fragment.MyFragment;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.myinterface.DownloadInterface;
import com.zalsarix.yqapp.myinterface.MusicInterface;
import com.zalsarix.yqapp.service.DownloadService;
import com.zalsarix.yqapp.service.MusicService;
import com.zalsarix.yqapp.utils.Utils;
import com.zalsarix.yqapp.wxapi.BaseUiListener;
import com.zalsarix.yqapp.wxapi.ThirdWeibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */
public class MainActivity extends FragmentActivity {

    private ActionBar actionBar;
    private LinearLayout linearLayout;
    /**
     * Results of bindService, kept so onBackPressed only unbinds the connections that were
     * actually made.
     */
    private boolean isBoundPlay;
    private boolean isBoundDownload;
    /**
     * Tab fragments in bottom-bar order; an index here is the same as the child index in
     * linearLayout and the fragment's tag string.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Static, so other code can reach it without this activity; a fresh instance is assigned each
     * time initFragment runs.
     */
    public static PlayFragment playFragment;
    /**
     * 记录听书的播放记录
     */
    public static HashMap<String, String> map;
    /**
     * Made once and reused; onBackPressed checks whether its view is on screen to tell a first
     * back press from a second.
     */
    private Toast toast;
    /**
     * 有声小说是否播放过
     */
    public static boolean isPlayedSoundNoval = false;
    /**
     * 记录有声小说的播放记录
     */
    public static HashMap<String, String> soundMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialized with the application context rather than the activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        // 创建导航条
        createActionBar("");
        // 初始化Fragment
        initFragment(savedInstanceState);
        // 实例化Toast
        toast = Toast.makeText(MainActivity.this, "再点一次退出", Toast.LENGTH_SHORT);
        // 绑定音乐播放服务
        Intent intent = new Intent(this, MusicService.class);
        // Started as well as bound, so the service keeps running after unbindService. The binder
        // reaches Constant.mi only when serviceConnection is called back, which happens after
        // onCreate returns.
        startService(intent);
        isBoundPlay = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        Intent downloadIntent = new Intent(this, DownloadService.class);
        startService(downloadIntent);
        // Same pattern for downloads; the binder goes to Constant.di through downloadConnection.
        isBoundDownload = bindService(downloadIntent, downloadConnection, BIND_AUTO_CREATE);
        // 检查是否有更新 (on the first creation: a re-created screen gets its update dialog back restored)
        if (savedInstanceState == null) {
            checkUpdate();
        }
        // Both maps are static, so each creation reloads them from file and replaces whatever they
        // held before.
        initMap();
        initSoundMap();
    }

    /**
     * 从文件中读取播放历史记录
     */
    private void initMap() {
        HashMap<String, String> hm;
        // Any exception from reading or parsing falls back to an empty map, so this method never
        // leaves map unset.
        try {
            String content = Utils.readFile("listen_history.txt");
            hm = getHashMap(content);
        } catch (Exception e) {
            hm = new HashMap<String, String>();
            e.printStackTrace();
        }
        map = hm;
    }

    /**
     * 从文件中读取播放历史记录
     */
    private void initSoundMap() {
        HashMap<String, String> hm;
        // Same fallback as initMap, applied to the sound novel history file.
        try {
            String content = Utils.readFile("listen_history_sound.txt");
            hm = getHashMap(content);
        } catch (Exception e) {
            hm = new HashMap<String, String>();
            e.printStackTrace();
        }
        soundMap = hm;
    }

    /**
     * Turns a flat JSON object into a map from each key to its value as a string; for example,
     * {"a":"3"} gives a → "3". Invalid JSON throws JSONException, which both callers turn into an
     * empty map.
     */
    private HashMap<String, String> getHashMap(String content) throws JSONException {
        HashMap<String, String> hm = new HashMap<String, String>();
        JSONObject json = new JSONObject(content);
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            hm.put(key, json.getString(key));
        }
        return hm;
    }

    /**
     * Replaces the custom action bar view on every call, so styles and listeners from the previous
     * view are dropped and set again here. An empty title gives the logo look, with a search image
     * that opens SearchActivity. Any other title appears as plain text on white, with the search
     * image hidden.
     */
    private void createActionBar(String title) {
        actionBar = getActionBar();
        // Enable the custom option
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.show_actionbar);
        if (title.equals("")) {
            ((TextView) actionBar.getCustomView().findViewById(R.id.text_title))
                    .setBackgroundResource(R.drawable.logo_1);
            ((TextView) actionBar.getCustomView().findViewById(R.id.text_title)).setText("");
            ((ImageView) actionBar.getCustomView().findViewById(R.id.img)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, SearchActivity.class));
                }
            });
        } else {
            ((TextView) actionBar.getCustomView().findViewById(R.id.text_title))
                    .setBackgroundColor(Color.WHITE);
            ((TextView) actionBar.getCustomView().findViewById(R.id.text_title))
                    .setText(title);
            ((ImageView) actionBar.getCustomView().findViewById(R.id.img))
                    .setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragment(Bundle savedInstanceState) {
        // A fresh set of tab fragments is made every time. Positions 0 to 4 hold FindFragment,
        // LoveListenFragment, the player, CommunityFragment and MyFragment.
        playFragment = new PlayFragment();
        fragments.add(new FindFragment());
        fragments.add(new LoveListenFragment());
        fragments.add(playFragment);
        fragments.add(new CommunityFragment());
        fragments.add(new MyFragment());
        // On re-creation the tabs that were added come back restored, each tagged with its index; they take
        // the place of the new ones.
        for (int i = 0; i < fragments.size(); i++) {
            // Tags are the index as a string, the same as the tags used when fragments are added,
            // so a match here belongs to the same tab.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("" + i);
            if (restored != null) {
                fragments.set(i, restored);
            }
        }
        linearLayout = (LinearLayout) findViewById(R.id.main_ll);
        // Only fragment 0 is added here, on the first creation. The other tabs are added on their first click.
        if (savedInstanceState == null) {
            initFirst();
        }
        // Every child of the bottom bar shares one listener, which finds the clicked tab by
        // comparing view ids.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).setOnClickListener(onClickListener);
        }
    }

    /**
     * 首次进入程序时显示查找页
     */
    private void initFirst() {
        // 开启一个Fragment事务
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Tag "0" lets initFragment find this fragment again after re-creation.
        fragmentTransaction.add(R.id.tab_content, fragments.get(0), "0");
        fragmentTransaction.commit();
    }

    /**
     * Index of the last clicked tab. It is set on every click, whatever branch runs, and the next
     * fragment switch calls onPause on fragments.get(current).
     */
    int current = 0;
    /**
     * 对所有的TextView添加点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Indexed by tab position. titles[0] is empty, so the find tab gets the logo action bar.
        // Entry 2 is never read, because tab 2 does not rebuild the bar.
        String[] titles = {"", "爱听", "播放", "社区", "登录"};
        int[] pic = {R.drawable.find,
                R.drawable.love_listen,
                R.drawable.play,
                R.drawable.community,
                R.drawable.my};
        // Selected-state icons. The bar must have at most five children, because these arrays hold
        // five entries. Each child other than index 2 is cast to TextView.
        int[] pic1 = {R.drawable.find1,
                R.drawable.love_listen1,
                R.drawable.play,
                R.drawable.community1,
                R.drawable.my1};

        @Override
        public void onClick(View v) {
            // First every tab icon except the player's is reset to its normal image; the branches
            // below then give only the clicked tab its selected image.
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (i != 2) {
                    Drawable drawable = getResources().getDrawable(pic[i]);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    ((TextView) linearLayout.getChildAt(i)).setCompoundDrawables(null, drawable, null, null);
                }
            }
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (linearLayout.getChildAt(i).getId() == v.getId()) {
                    if (i == 2) {
                        // When Constant.showLinear is 0, a toast reports that no music was played.
                        // Otherwise the detail screen opened depends on isPlayedSoundNoval.
                        if (Constant.showLinear == 0) {
                            Toast.makeText(MainActivity.this, "没有播放音乐", Toast.LENGTH_SHORT).show();
                        } else {
                            if (isPlayedSoundNoval) {
                                Intent intent = new Intent(MainActivity.this, SoundNovalDetailActivity.class);
                                intent.putExtra("enterSoundNoval", "0");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, ShowDetailActivity.class);
                                intent.putExtra("item", 1);//1是播放界面进入
                                startActivity(intent);
                            }
                        }
                    } else if (i == 4) {//点击"我"
                        // The "my" tab is highlighted at once, but its fragment is shown only
                        // after the server answers in getDataFromServer.
                        Drawable drawable = getResources().getDrawable(pic1[i]);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        ((TextView) linearLayout.getChildAt(i)).setCompoundDrawables(null, drawable, null, null);
                        //请求服务器查询用户信息
                        SharedPreferences sp = getSharedPreferences("mPref", MODE_PRIVATE);
                        // The token is null if none was stored, and it is sent as is.
                        String token = sp.getString("token", null);
                        getDataFromServer(token);
                    } else {
                        Drawable drawable = getResources().getDrawable(pic1[i]);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        ((TextView) linearLayout.getChildAt(i)).setCompoundDrawables(null, drawable, null, null);
                        //创建导航条
                        createActionBar(titles[i]);
                        // 开启一个Fragment事务
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        Fragment fragment = fragments.get(i);
                        // Lifecycle callbacks are called directly to tell the old tab it is hidden
                        // and an already added tab that it is visible again.
                        fragments.get(current).onPause();
                        if (fragment.isAdded()) {
                            fragment.onResume();
                        } else {
                            // First visit to this tab: it is added with its index as tag so
                            // initFragment can find it after re-creation.
                            fragmentTransaction.add(R.id.tab_content, fragment, "" + i);
                        }
                        showFragment(i);
                        fragmentTransaction.commit();
                    }
                    current = i;
                }
            }
        }

    };

    /**
     * 向服务器查询用户信息
     *
     * @param token 服务器的token
     */
    private void getDataFromServer(String token) {
        // 5000 is the timeout for this request, in milliseconds.
        HttpUtils http = new HttpUtils(5000);
        String url = "https://api.example/yswApp/customer/queryUserInfo.json";
        RequestParams params = new RequestParams();
        params.addHeader("token", token);
        // There are three outcomes. A failed request shows tab 4 titled 登录. A non-empty body opens
        // PersonalCenterActivity. An empty body shows tab 4 titled 我的.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {//未成功登录
                // The screen may be gone (left) before the answer: no fragment transaction then.
                if (isDestroyed()) {
                    return;
                }
                // 开启一个Fragment事务
                createActionBar("登录");
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = fragments.get(4);
                fragments.get(current).onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    fragmentTransaction.add(R.id.tab_content, fragment, "4");
                }
                showFragment(4);
                // commitAllowingStateLoss is used because the answer can arrive after the activity
                // has saved its state, when commit would throw.
                fragmentTransaction.commitAllowingStateLoss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isDestroyed()) {
                    return;
                }
                // Constant.isEmpty alone decides success: any non-empty body counts as logged in,
                // and the body is not parsed.
                if (!Constant.isEmpty(responseInfo.result)) {//登录成功
                    startActivity(new Intent(getApplicationContext(), PersonalCenterActivity.class));
                } else {
                    createActionBar("我的");
                    // 开启一个Fragment事务
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = fragments.get(4);
                    fragments.get(current).onPause();
                    if (fragment.isAdded()) {
                        fragment.onResume();
                    } else {
                        fragmentTransaction.add(R.id.tab_content, fragment, "4");
                    }
                    showFragment(4);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * 切换显示隐藏
     *
     * @param index 要显示的Fragment的索引
     */
    private void showFragment(int index) {
        Fragment fragment;
        // For index 1, fragment 1 is shown and 0, 3 and 4 are hidden; fragment 2 is left as it is,
        // whatever the index.
        for (int i = 0; i < fragments.size(); i++) {
            fragment = fragments.get(i);
            // Each fragment gets its own transaction; the player (2) is shown by the detail screens, not here.
            // The user-info answer may come after the state is saved, so the loss of these is allowed.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (index == i) {
                fragmentTransaction.show(fragment);
            } else if (i != 2) {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // Called only from onCreate, on first creation.
        CheckUpdate checkUpdate = new CheckUpdate(this);
        checkUpdate.checkVersion();
    }

    @Override
    public void onBackPressed() {
        // The toast's view has a parent only while it is on screen. A press while it is hidden
        // shows it; a press during its short display unbinds both services and ends the process.
        if (toast.getView().getParent() == null) {
            toast.show();
        } else {
            if (isBoundPlay) {
                unbindService(serviceConnection);
            }
            if (isBoundDownload) {
                unbindService(downloadConnection);
            }
            // Ends the whole process instead of just finishing this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two request codes go to the Tencent SDK's result handler; every result, these
        // included, is also passed to ThirdWeibo.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener(MainActivity.this, null, null));
        }
        ThirdWeibo.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取音乐播放服务的接口
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast directly, so MusicService must return an object that implements
            // MusicInterface; nothing is cleared on disconnect.
            Constant.mi = (MusicInterface) service;
        }
    };
    /**
     * 获取下载服务的接口
     */
    ServiceConnection downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Likewise, the download binder must implement DownloadInterface, and Constant.di
            // keeps it after a disconnect.
            Constant.di = (DownloadInterface) service;
        }
    };

}
