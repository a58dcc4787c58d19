/*
 * Tests the community tab, fragment index 3 of MainActivity, on a fixed 360×800 dp screen. It
 * compares what is shown with answers fetched directly through MainSupport.backend: the carousel's
 * page count, the rows of the first and second list pages, a row's audio and the column it opens.
 * The second test removes the cached community list from the mPref preferences before opening the
 * tab, then checks the list opens empty and a pull-up still ends its refresh.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.service.MusicService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Endpoint that page() asks for one page of the community list.
     */
    private static final String LIST = "http://audio-app.example/yswApp/item/community.json";

    /** 社区: carousel, the list and its next page, a row plays, a row opens its column at its own period. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void community() throws Exception {
        MainSupport.start();
        MainActivity main = MainSupport.main(null);
        main.findViewById(R.id.btn_community).performClick();
        // Runs pending main-thread work, so the fragment's view exists before it is read.
        ShadowLooper.idleMainLooper();
        View community = main.fragments.get(3).getView();
        assertEquals(MainSupport.backend("http://api.example/yswApp/index/rollImg.json", "{'module':'1'}")
                .getJSONArray("rollPicList").length(),
                ((ViewPager) community.findViewById(R.id.viewpager)).getAdapter().getCount());

        JSONArray first = page(1), second = page(2);
        PullToRefreshListView ptr = (PullToRefreshListView) community.findViewById(R.id.lv_listView);
        ListView list = ptr.getRefreshableView();
        // The first page shows without a pull.
        assertEquals(first.length(), rows(list));
        // A pull-up appends page 2 instead of replacing page 1.
        MainSupport.pullUp(ptr);
        TestSupport.waitUntil("the next page", () -> rows(list) == first.length() + second.length());

        list.setSelection(0);
        // Gives the list 100 ms of main-looper time to lay out after the selection.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // With 1 header and first visible position 0, this picks child 1, the first data row.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        JSONObject item = first.getJSONObject(0);
        assertEquals(item.getString("name"), TestSupport.visibleTexts(row).get(0));
        row.findViewById(R.id.community_play_and_stop).performClick();
        // The item's audioUrl is a path, so the host is prefixed to match MusicService.audioUrl.
        String audio = "http://audio-app.example" + item.getString("audioUrl");
        TestSupport.waitUntil("the row playing", () -> audio.equals(MusicService.audioUrl));

        // Tapping the row body opens the column at the item's own period, with playingId set to
        // the item.
        row.findViewById(R.id.rl_conmmunity).performClick();
        MainSupport.started(ShowDetailActivity.class);
        assertEquals(item.getString("columnId"), Constant.columnId);
        assertEquals(item.getString("id"), Constant.playingId);
        assertEquals(item.getInt("itemPeriod"), Constant.itemPeriod);
    }

    /** 社区 before any list is cached (the splash's fetch not saved yet): it opens empty and a pull ends its refresh. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void communityWithoutCachedList() {
        MainSupport.start();
        MainActivity main = MainSupport.main(null);
        // commit() writes synchronously, so the cached list is gone before the tab is opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE).edit()
                .remove("communityListInfo").commit();
        main.findViewById(R.id.btn_community).performClick();
        ShadowLooper.idleMainLooper();
        PullToRefreshListView ptr = (PullToRefreshListView) main.fragments.get(3).getView().findViewById(R.id.lv_listView);
        assertEquals(0, rows(ptr.getRefreshableView()));
        MainSupport.pullUp(ptr);
        // The refresh must end even though the list started with no cached data.
        TestSupport.waitUntil("the refresh to end", () -> !ptr.isRefreshing());
    }

    /**
     * Example: 12 adapter entries with 1 header and 1 footer give 10 data rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static JSONArray page(int n) throws Exception {
        // Each page is asked for with order '1' and that page's pageNum.
        return MainSupport.backend(LIST, "{'order':'1','pageNum':'" + n + "'}").getJSONObject("itemsList").getJSONArray("list");
    }
}
