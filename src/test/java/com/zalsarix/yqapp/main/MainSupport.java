package com.zalsarix.yqapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.SplashActivity;
import com.zalsarix.yqapp.service.DownloadService;
import com.zalsarix.yqapp.service.MusicService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the start, main-screen, find, show, customise, search and community tests share. */
public final class MainSupport {
    static final File ALOE = new File("/data/data/com.zalsarix.yqapp/aloe");
    static final String[] PREFETCHED = {"rollpicture.txt", "headline.txt", "recommend.txt", "soundNoval.txt",
            "new.txt", "youlike.txt", "communityRoll.txt", "soundNovalRoll.txt"};

    private MainSupport() {
    }

    /** A reply of the backend stand-in, asked as the app asks it (POST, the body as sent). */
    static JSONObject backend(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app at its splash and waits until the home data it fetches are saved. */
    public static SplashActivity splash() {
        TestSupport.backendUp();
        for (String name : PREFETCHED) {
            new File(ALOE, name).setLastModified(0);
        }
        // a second start in one test: what the first saved must not pass for what this one fetches
        RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE).edit()
                .remove("HeadlineInfo").remove("communityListInfo").remove("soundNovalListInfo").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitUntil("the home data", () -> {
            for (String name : PREFETCHED) {
                if (new File(ALOE, name).lastModified() == 0) {
                    return false;
                }
            }
            return pref("HeadlineInfo") != null && pref("communityListInfo") != null
                    && pref("soundNovalListInfo") != null;
        });
        return splash;
    }

    /** The whole start: the splash with its prefetch, its fade to the end; returns the screen it opens. */
    static Intent start() {
        SplashActivity splash = splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(splash).getNextStartedActivity();
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /** Starts MainActivity as the splash or guide does, its services bound as Android binds them. */
    static MainActivity main(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> s : Arrays.asList(MusicService.class, DownloadService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, s),
                    new ComponentName(app, s), Robolectric.buildService(s).create().get().onBind(null));
        }
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Constant.mi = null;
        Constant.di = null;
        Constant.isOnlyWifi = false;
        Constant.showLinear = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitUntil("the services", () -> Constant.mi != null && Constant.di != null);
        return main;
    }

    /** The intent of the next screen the app started; fails unless it is of that class. */
    static Intent started(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Builds the next screen the app started; fails unless it is of that class. */
    static <T extends Activity> T next(Class<T> expected) {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    /** Scrolls a list to its last row and lets go, as the user does: its last-row listener runs. */
    static void scrollToEnd(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
        AbsListView list = view.getRefreshableView();
        // the pull-to-refresh frames at the ends of a list take no selection
        list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A finger at the end of a list drags it up well past its footer and lets go. */
    static void pullUp(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
        scrollToEnd(view);
        float x = view.getWidth() / 2f, y = view.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
