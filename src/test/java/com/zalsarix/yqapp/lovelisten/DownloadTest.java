/*
 * Tests episode and chapter downloads: from a row of a column's episode list, from the player
 * screen and from a sound-novel chapter list. Each test starts the backend, binds the download
 * service and builds MainActivity before any screen is opened. Checks cover row progress, the file
 * saved under /sdcard/ysdt/mp3, the record appended to download.txt and the wifi-only setting.
 * Static fields on Constant select the column and the wifi rule before each screen is built.
 */
package com.zalsarix.yqapp.lovelisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.service.DownloadService;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Downloading an episode from the column detail and from the player, and a chapter (DownloadService). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoveListenSupport.ShadowSentIntentCopy.class)
public class DownloadTest {

    /**
     * Set by openColumn; the detail screen and its list of episode rows.
     */
    private ShowDetailActivity detail;
    private ListView rows;

    /**
     * The service is bound and MainActivity is built before any screen, so later screens can use
     * what these set up.
     */
    @Before
    public void start() {
        TestSupport.backendUp();
        LoveListenSupport.bindService(DownloadService.class);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The fields are set before the screen is built, so it loads column c07; the wait ensures row
     * index 3 exists.
     */
    private void openColumn() {
        Constant.columnId = "c07";
        Constant.itemPeriod = 3;
        detail = Robolectric.buildActivity(ShowDetailActivity.class).setup().get();
        rows = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list_show_detail)).getRefreshableView();
        TestSupport.waitUntil("the episodes", () -> rows.getChildCount() > 3);
    }

    @Test
    public void rowDownloadShowsProgressSavesTheFileAndRecordsIt() throws Exception {
        openColumn();
        Constant.isOnlyWifi = false;
        // Deleted first, so the length check measures this download and not a file left by an
        // earlier test.
        File file = new File("/sdcard/ysdt/mp3/c07-03.wav");
        file.delete();
        View row = rows.getChildAt(3);
        // Row index 3 is episode 3.
        assertEquals("3、", ((TextView) row.findViewById(R.id.num_text)).getText().toString());
        row.findViewById(R.id.download_ib).performClick();
        TextView percent = (TextView) row.findViewById(R.id.show_download);
        // The percentage is shown only while downloading, so the looper is stepped one task at a
        // time to catch it before the download ends.
        LoveListenSupport.stepUntil("a part downloaded", () -> percent.getVisibility() == View.VISIBLE);
        // One or two digits, so the value caught is between 0% and 99%, not the final state.
        assertTrue(percent.getText().toString().matches("\\d{1,2}%"));

        ImageButton button = (ImageButton) row.findViewById(R.id.download_ib);
        TestSupport.waitUntil("the end of the download", () -> button.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.gou, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, percent.getVisibility());
        // The saved file must have the same length as the bytes the server returns for that URL.
        assertEquals(LoveListenSupport.get("http://app.example/media/audio/c07-03.wav").length, file.length());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The record is one '#'-separated line built from the episode's fields, the download date
        // and the saved path.
        assertEquals("c07-03#/media/img/c07.png#财经一周#00:00:03#c07#3#" + today + "#/sdcard/ysdt/mp3/c07-03.wav",
                LoveListenSupport.lastDownloadRecord());
    }

    @Test
    public void aDownloadTheServerRefusesEndsItsRowsProgress() {
        openColumn();
        Constant.isOnlyWifi = false;
        TextView percent = (TextView) rows.getChildAt(3).findViewById(R.id.show_download);
        // a file the server does not have: it answers 404
        Constant.di.downloadMusic(true, 2, "/media/audio/c07-03.m4a", new StringBuffer());
        TestSupport.waitUntil("the row's progress", () -> percent.getVisibility() == View.VISIBLE);
        // The refused download leaves the row showing 0%.
        assertEquals("0%", percent.getText().toString());
    }

    @Test
    public void wifiOnlyHoldsDownloadsBackAndThePlayerDownloadsWhatItShows() throws Exception {
        openColumn();
        Constant.isOnlyWifi = true;
        // A mobile network with wifi-only on must hold back both row and player downloads.
        LoveListenSupport.network(ConnectivityManager.TYPE_MOBILE);
        File file = new File("/sdcard/ysdt/mp3/c07-02.wav");
        file.delete();
        rows.getChildAt(2).findViewById(R.id.download_ib).performClick();
        assertEquals("仅wifi下下载", ShadowToast.getTextOfLatestToast());
        // Playing is still allowed, with its own wifi-only toast, and opens the player on episode
        // 2.
        rows.getChildAt(2).performClick();
        TestSupport.toast("仅wifi下播放");
        View player = MainActivity.playFragment.getView();
        assertEquals("国际新闻速递", ((TextView) player.findViewById(R.id.tv_desc_play)).getText().toString());
        // Cleared so the next toast checked comes from the player's download button.
        ShadowToast.reset();
        player.findViewById(R.id.play_download).performClick();
        assertEquals("仅wifi下下载", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());

        // Switching to wifi lets the same button start the download.
        LoveListenSupport.network(ConnectivityManager.TYPE_WIFI);
        player.findViewById(R.id.play_download).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Waits for the record, which is written only when the download finishes.
        TestSupport.waitUntil("the download record", () -> LoveListenSupport.lastDownloadRecord().endsWith("c07-02.wav"));
        assertTrue(LoveListenSupport.lastDownloadRecord().startsWith("c07-02#/media/img/c07.png#国际新闻速递#"));
        assertEquals(LoveListenSupport.get("http://app.example/media/audio/c07-02.wav").length, file.length());
    }

    @Test
    public void aChapterDownloadedBeforeShowsDoneInItsRow() throws Exception {
        Constant.isOnlyWifi = false;
        // The chapter's file is placed on disk before the screen opens, with the same bytes the
        // server returns.
        Files.write(Paths.get("/sdcard/ysdt/mp3/n03-02.wav"), LoveListenSupport.get("http://app.example/media/audio/n03-02.wav"));
        // The book's info is stored before the screen is built, so it loads book n03.
        Utils.putSharedFile(RuntimeEnvironment.getApplication(), "soundNovalInfo", new String[]{"id", "n03", "name", "散文选读",
                "author", "多位作家", "speaker", "林静", "typeName", "Article ", "updateState", "2", "description", "精选现代散文，细细品味。",
                "img", "/media/img/n03.png"});
        SoundNovalDetailActivity book = Robolectric.buildActivity(SoundNovalDetailActivity.class).setup().get();
        TestSupport.waitUntil("the chapters", () -> book.list.size() == 6);
        // Page index 2 of the view pager holds the chapter list.
        book.vpSoundNovalDetail.setCurrentItem(2);
        ListView chapters = ((PullToRefreshListView) book.findViewById(R.id.sound_noval_detail_third_listView)).getRefreshableView();
        TestSupport.waitUntil("the chapter rows", () -> chapters.getChildCount() > 2);
        View second = chapters.getChildAt(2);
        // Row index 2 is chapter 2; its second visible text is the chapter title.
        assertEquals("第2章", TestSupport.visibleTexts(second).get(1));
        second.findViewById(R.id.btn_sound_noval_detail_third_item_download).performClick();
        TextView progress = (TextView) second.findViewById(R.id.tv_sound_noval_detail_third_item_download_progress);
        // For a chapter already on disk, the row's progress must reach 100%.
        TestSupport.waitUntil("the row's progress", () -> progress.getText().toString().equals("100%"));
    }
}
