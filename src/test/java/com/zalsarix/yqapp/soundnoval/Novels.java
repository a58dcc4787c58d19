package com.zalsarix.yqapp.soundnoval;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalTypeActivity;
import com.zalsarix.yqapp.service.DownloadService;
import com.zalsarix.yqapp.service.MusicService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The way into the sound-novel screens that the tests of this area share. */
final class Novels {
    static final String NOVEL_TYPE = "13e7493fbbdb4c8e8175a99c64df1854";

    private Novels() {
    }

    /** The main screen with its music and download services bound; every audio URL plays 3 s. */
    static void startMain() {
        TestSupport.backendUp();
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
                new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
        Constant.mi = null;
        Constant.di = null;
        Constant.isOnlyWifi = false;
        MusicService.audioUrl = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil("the services", () -> Constant.mi != null && Constant.di != null);
    }

    /** Sound-novel home → "更多" → 小说: the category's screen. */
    static Activity novelCategory() {
        TestSupport.backendUp();
        SoundNovalActivity home = Robolectric.buildActivity(SoundNovalActivity.class).setup().get();
        home.findViewById(R.id.sound_noval_type_more).performClick();
        home.findViewById(R.id.sound_noval_type_novel).performClick();
        return Robolectric.buildActivity(SoundNovalTypeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The 小说 category → the book's row → its detail, chapters loaded. */
    static ActivityController<SoundNovalDetailActivity> openBook(String name) {
        Activity category = novelCategory();
        BaseAdapter rows = rows(category.findViewById(R.id.lv_sound_noval_science));
        TestSupport.waitUntil("the category's books", () -> rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            if (TestSupport.visibleTexts(row).contains(name)) {
                row.findViewById(R.id.rl_sound_noval_my_view).performClick();
            }
        }
        ActivityController<SoundNovalDetailActivity> detail = Robolectric.buildActivity(
                SoundNovalDetailActivity.class, shadowOf(category).getNextStartedActivity()).setup();
        TestSupport.waitUntil("the chapters", () -> !detail.get().list.isEmpty());
        return detail;
    }

    /** The screen's own adapter behind a pull-to-refresh list's header and footer rows. */
    static BaseAdapter rows(View pullToRefreshList) {
        ListView list = ((PullToRefreshListView) pullToRefreshList).getRefreshableView();
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Pulls a pull-to-refresh list up from its end and lets what the pull started run. */
    static void pullUp(View pullToRefreshList) {
        TestSupport.pullUp((PullToRefreshListView) pullToRefreshList);
        idle();
    }

    /** Scrolls a pull-to-refresh list back to its first row as a finger does. */
    static void scrollToTop(View pullToRefreshList) {
        ListView list = ((PullToRefreshListView) pullToRefreshList).getRefreshableView();
        for (int i = 0; i < 100 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
    }

    /** Lets the main looper's clock run a little (animations, posted clicks, the player's ticks). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
