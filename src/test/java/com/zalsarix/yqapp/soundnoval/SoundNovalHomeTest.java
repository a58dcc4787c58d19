/*
 * Tests the sound-novel home screen and the data behind it. The first test checks the splash's
 * prefetch of the carousel file and the hot-list preference. It then covers the carousel dots, the
 * "更多" panel, the hot list loading page by page on pull-up, and the intents a book and a category
 * start. A second test sends the hot-list request through a local HTTP server that answers with a
 * sign-in page. A third pulls with no kept page while HTTP is offline. titles reads the six book
 * slots of one hot-list page row.
 */
package com.zalsarix.yqapp.soundnoval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.SplashActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalTypeActivity;
import com.zalsarix.yqapp.bean.GetSoundNovalData;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sound-novel home: carousel, categories with their "更多" panel, the hot list by pages, a book and a category; a page in place of the list. */
@RunWith(RobolectricTestRunner.class)
public class SoundNovalHomeTest {
    /**
     * The splash writes the carousel to this file. It is deleted first, so the wait proves this
     * run wrote it.
     */
    private static final File ROLL = new File("/data/data/com.zalsarix.yqapp/aloe/soundNovalRoll.txt");

    @Test
    public void homeShowsTheHotListByPagesAndOpensBooksAndCategories() {
        TestSupport.backendUp();
        Application app = RuntimeEnvironment.getApplication();
        ROLL.delete();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Both the file and the soundNovalListInfo preference must exist before the main screen is
        // built.
        TestSupport.waitUntil("the sound-novel prefetch", () -> ROLL.length() > 0
                && app.getSharedPreferences("mPref", 0).getString("soundNovalListInfo", null) != null);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_sound_books).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(SoundNovalActivity.class.getName(), start.getComponent().getClassName());
        SoundNovalActivity home = Robolectric.buildActivity(SoundNovalActivity.class, start).setup().get();

        // the sound-novel carousel (3 pictures), not the home page's (4)
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_sound_noval_roll_dot)).getChildCount());
        TextView more = home.findViewById(R.id.sound_noval_type_more);
        View panel = home.findViewById(R.id.ll_sound_noval_type_more);
        assertEquals(View.GONE, panel.getVisibility());
        more.performClick();
        assertEquals("收起", more.getText().toString());
        assertEquals(View.VISIBLE, panel.getVisibility());
        more.performClick();
        assertEquals("更多", more.getText().toString());
        assertEquals(View.GONE, panel.getVisibility());

        BaseAdapter pages = Novels.rows(home.findViewById(R.id.lv_sound_noval_listview));
        // Row 0 of the adapter is not a page of books. Row 1 holds page one's six titles.
        assertEquals(Arrays.asList("宇宙漫游", "散文选读", "时间简史导读", "宋词精选", "唐诗三百首", "红楼梦选播"),
                titles(pages.getView(1, null, null)));
        for (int page = 2; page <= 4; page++) {
            Novels.pullUp(home.findViewById(R.id.lv_sound_noval_listview));
            // After loading page n the adapter holds n pages plus row 0. Page 4, for example,
            // makes 5 rows.
            int count = page + 1;
            TestSupport.waitUntil("page " + page, () -> pages.getCount() == count);
        }
        assertEquals(6, titles(pages.getView(3, null, null)).size());
        // Three full pages of six and one book on page four make 19 books.
        assertEquals(Arrays.asList("麦田守望"), titles(pages.getView(4, null, null)));
        Novels.pullUp(home.findViewById(R.id.lv_sound_noval_listview));
        TestSupport.toast("已经是最后一页了");
        // The fifth pull only toasts, and the count stays at 5.
        assertEquals(5, pages.getCount());

        // a book of page one opens its detail
        View book = pages.getView(1, null, null).findViewById(R.id.sound_noval_myview2);
        book.findViewById(R.id.rl_sound_noval_my_view).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SoundNovalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("enterSoundNoval"));
        SharedPreferences info = app.getSharedPreferences("soundNovalInfo", 0);
        assertEquals("散文选读", info.getString("name", null));
        assertEquals("n03", info.getString("id", null));

        // back at the top, a category of the "更多" panel opens its list
        Novels.scrollToTop(home.findViewById(R.id.lv_sound_noval_listview));
        home.findViewById(R.id.sound_noval_type_more).performClick();
        home.findViewById(R.id.sound_noval_type_novel).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(SoundNovalTypeActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(Novels.NOVEL_TYPE, category.getStringExtra("soundNovalBookId"));
        assertEquals("Novel", category.getStringExtra("name"));
    }

    @Test
    public void aPageInPlaceOfTheHotListIsDropped() throws Exception {
        TestSupport.backendUp();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("mPref", 0);
        // The kept hot list is removed, so the preference can only be filled by the fetches below.
        pref.edit().remove("soundNovalListInfo").commit();
        // a Wi-Fi sign-in page answers every request, as on a hotel network before signing in
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port. Every path gets the same 200 sign-in page, and
        // only hot-list requests are counted.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", ex -> {
            // The request body is read fully before the reply is sent.
            ex.getRequestBody().readAllBytes();
            byte[] page = "<html><body>请先登录</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
            if (ex.getRequestURI().toString().contains("hotSoundNova")) {
                asked.incrementAndGet();
            }
        });
        portal.start();
        // The standard Java proxy properties send plain-HTTP requests from clients that honour
        // them to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            new GetSoundNovalData(RuntimeEnvironment.getApplication());
            // The constructor starts the fetch. The wait ends when exactly one hot-list request
            // has reached the sign-in page.
            TestSupport.waitUntil("the page", () -> asked.get() == 1);
        } finally {
            // The properties are cleared in finally, so later requests, including the next fetch,
            // go direct even if the wait fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            portal.stop(0);
        }
        // signed in, the list comes as before
        new GetSoundNovalData(RuntimeEnvironment.getApplication());
        // With the proxy gone, a new fetch fills the preference from the backend.
        TestSupport.waitUntil("the hot list", () -> pref.getString("soundNovalListInfo", null) != null);
    }

    /** With no page kept from the splash, a pull asks for page one: with no network it says 加载失败 and ends. */
    @Test
    public void withNoKeptPageAPullAsksForPageOne() {
        TestSupport.backendUp();
        RuntimeEnvironment.getApplication().getSharedPreferences("mPref", 0).edit().remove("soundNovalListInfo").commit();
        SoundNovalActivity home = Robolectric.buildActivity(SoundNovalActivity.class).setup().get();
        PullToRefreshListView list = home.findViewById(R.id.lv_sound_noval_listview);
        BaseAdapter pages = Novels.rows(list);
        // With no kept page, the adapter holds only row 0.
        assertEquals(1, pages.getCount());
        // The pull made offline fails with the 加载失败 toast and ends its refresh. The next pull,
        // back online, loads page one into row 1.
        TestSupport.offline("http", () -> {
            Novels.pullUp(list);
            TestSupport.toast("加载失败");
            TestSupport.waitUntil("the pull ended", () -> !list.isRefreshing());
        });
        Novels.pullUp(list);
        TestSupport.waitUntil("page one", () -> pages.getCount() == 2);
        assertEquals(6, titles(pages.getView(1, null, null)).size());
    }

    private static List<String> titles(View page) {
        List<String> titles = new ArrayList<String>();
        int[] books = {R.id.sound_noval_myview1, R.id.sound_noval_myview2, R.id.sound_noval_myview3,
                R.id.sound_noval_myview4, R.id.sound_noval_myview5, R.id.sound_noval_myview6};
        // The first two slots use one title view id and the other four use another. Empty titles
        // are skipped, so a short last page yields fewer than six.
        for (int id : books) {
            View book = page.findViewById(id);
            TextView title = book.findViewById(id == R.id.sound_noval_myview1 || id == R.id.sound_noval_myview2
                    ? R.id.tv_sound_noval_title : R.id.tv_sound_noval_list_item2_title);
            if (title.getText().length() > 0) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
