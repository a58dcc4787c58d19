/*
 * Shows downloads in three lists: downloaded columns, downloaded sounds and items still
 * downloading, with a radio group choosing which one is visible. Only the column list is filled
 * here, from the string array the launching intent carries under "coulumns". Each entry is split
 * on "#" into the fields handed to CoulumnAdapter and its click listener. The other two adapters
 * are built from the activity alone. The shared image loader is initialised from the application's
 * configuration before the column adapter receives it along with the display options.
 */
package com.zalsarix.yqapp.lovelisten;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.lovelisten.downloadadapter.CoulumnAdapter;
import com.zalsarix.yqapp.lovelisten.downloadadapter.DownloadingAdapter;
import com.zalsarix.yqapp.lovelisten.downloadadapter.MyOnItemClickListener;
import com.zalsarix.yqapp.lovelisten.downloadadapter.SoundAdapter;
import com.zalsarix.yqapp.utils.Utils;

import java.util.LinkedList;

/**
 * 下载界面：里面有三个列表的展示，分别是已经下载的专栏、已经下载的声音和正在下载的内容
 */

public class MyDownloadActivity extends Activity {

    /**
     * Static settings shared through MyApplication, read when the activity is constructed.
     */
    private DisplayImageOptions options = MyApplication.options;
    private ImageLoaderConfiguration config = MyApplication.config;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LinkedList<String[]> downloadingData;
    private LinkedList<String[]> coulumnData;
    private LinkedList<String[]> soundData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydownload);

        new Utils().createActionBar(this,
                "我的下载"); //把本类的title设置成“我的下载”
        initView();
    }

    private void initView() {
        // Must run before the column adapter is built, since that adapter is handed this loader.
        imageLoader.init(config);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        ListView downloadedCoulumn = (ListView) findViewById(R.id.downloaded_coulumn); // 下载专栏
        ListView downloadedSound = (ListView) findViewById(R.id.downloaded_sound); // 下载声音
        ListView downloading = (ListView) findViewById(R.id.downloading); // 正在下载
        // Must come before the CoulumnAdapter constructor, which would otherwise receive a null
        // coulumnData.
        initAdapter();//初始化适配器数据
        CoulumnAdapter coulumnAdapter = new CoulumnAdapter(this, coulumnData, imageLoader, options);
        SoundAdapter soundAdapter = new SoundAdapter(this);
        DownloadingAdapter downloadingAdapter = new DownloadingAdapter(this);
        downloadedCoulumn.setAdapter(coulumnAdapter);
        downloadedSound.setAdapter(soundAdapter);
        downloading.setAdapter(downloadingAdapter);

        // Both lists use the same listener class, told apart by the 0 or 1 passed with their data.
        downloadedCoulumn.setOnItemClickListener(new MyOnItemClickListener(this, 0, coulumnData)); //设置点击事件
        downloadedSound.setOnItemClickListener(new MyOnItemClickListener(this, 1, soundData));

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case shows one list and hides the other two with INVISIBLE, which keeps
                // their layout space; an unknown id changes nothing.
                switch (checkedId) {
                    case R.id.mydownload_item:
                        downloadedCoulumn.setVisibility(View.VISIBLE);
                        downloadedSound.setVisibility(View.INVISIBLE);
                        downloading.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.mydownload_sound:
                        downloadedSound.setVisibility(View.VISIBLE);
                        downloadedCoulumn.setVisibility(View.INVISIBLE);
                        downloading.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.mydownloading:
                        downloading.setVisibility(View.VISIBLE);
                        downloadedCoulumn.setVisibility(View.INVISIBLE);
                        downloadedSound.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 从爱听那边传来的Intent中取得下载的专栏信息
     */
    private void initAdapter() {
        coulumnData = new LinkedList<String[]>();//专栏的listView数据
        // The intent must carry this array; LoveListenFragment always sends it, empty when no
        // download record could be read, and that leaves the list empty.
        String[] coulumns = getIntent().getStringArrayExtra("coulumns");
        for (String column : coulumns) {
            // For "a#b#c" the row data is ["a","b","c"]; an entry with no "#" becomes a
            // one-element array.
            coulumnData.add(column.split("#"));      //每一个下载专栏的信息用#拆分
        }

    }

}
