/*
 * Checks the show screen and a category screen against backend replies. The first test opens the
 * show screen from the find tab once the category cache has been rewritten, compares carousel
 * pages, the category table and the recommended list, and scrolls to the list's end for the second
 * page; it then opens the first category and pulls its grid up for page two. The second test
 * builds a category screen directly, builds a second one for the same category and checks that a
 * pull-down on the first still ends, then pulls up offline to see the failure toast and once more
 * online to get the page.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.show.ShowActivity;
import com.zalsarix.yqapp.activity.show.ShowTypeActivity;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

    /** 节目秀: carousel, categories, the recommended list growing at its end; a category's grid and its next page. */
    @Test
    public void showsAndCategory() throws Exception {
        MainSupport.start();
        File types = new File(MainSupport.ALOE, "show_type.txt");
        // Its time is zeroed so the wait below can see the main screen rewrite the category cache.
        types.setLastModified(0);
        View find = MainSupport.main(null).fragments.get(0).getView();
        TestSupport.waitUntil("the show types", () -> types.lastModified() > 0);
        find.findViewById(R.id.menu_show).performClick();
        // Builds the show screen from the intent the menu click started.
        ShowActivity show = MainSupport.next(ShowActivity.class);

        assertEquals(MainSupport.backend("http://api.example/yswApp/index/rollImg.json", "{'module':'1'}")
                .getJSONArray("rollPicList").length(),
                ((ViewPager) show.findViewById(R.id.viewpager)).getAdapter().getCount());
        JSONArray typeList = MainSupport.backend("http://media-host.example/yswApp/type/itmeType.json", "")
                .getJSONArray("typesList");
        TableLayout menu = (TableLayout) show.findViewById(R.id.show_menu_table);
        List<String> menuTexts = TestSupport.visibleTexts(menu);
        // One visible text per category, in reply order.
        assertEquals(typeList.length(), menuTexts.size());
        assertEquals(typeList.getJSONObject(0).getString("name"), menuTexts.get(0));

        PullToRefreshListView ptr = (PullToRefreshListView) show.findViewById(R.id.pull_refresh_list_show);
        ListView list = ptr.getRefreshableView();
        // Row count before paging, headers and footers included, so the wait below compares only
        // the added rows.
        int rows = list.getCount();
        // Each list row holds three shows: 30 shows on page 1 give 10 rows, and integer division
        // drops a partial row.
        assertEquals(hot(1).length() / 3, list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount());
        JSONArray page2 = hot(2);
        MainSupport.scrollToEnd(ptr);
        // page2.length() / 3 rows are appended, by the same three-per-row rule.
        TestSupport.waitUntil("the next page of shows", () -> list.getCount() == rows + page2.length() / 3);

        // a category
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        // The first cell of the first table row is category 0; its id and name travel as intent
        // extras.
        Intent open = MainSupport.started(ShowTypeActivity.class);
        String typeId = typeList.getJSONObject(0).getString("id");
        assertEquals(typeId, open.getStringExtra("typeId"));
        assertEquals(typeList.getJSONObject(0).getString("name"), open.getStringExtra("name"));
        ShowTypeActivity category = Robolectric.buildActivity(ShowTypeActivity.class, open).setup().get();
        PullToRefreshGridView grid = (PullToRefreshGridView) category.findViewById(R.id.show_type_grid);
        GridView cells = grid.getRefreshableView();
        // Both pages are fetched up front so the grid's counts can be checked exactly.
        JSONArray first = typeItems(typeId, 1), second = typeItems(typeId, 2);
        TestSupport.waitUntil("the category's items", () -> cells.getCount() == first.length());
        // pullUp drags from the grid's end; the grid then loads page 2 and appends its items.
        MainSupport.pullUp(grid);
        TestSupport.waitUntil("its next page", () -> cells.getCount() == first.length() + second.length());
    }

    /** Each category screen ends its own pull-down; a next page that fails says so and the next pull asks for it again. */
    @Test
    public void categoryPullsEndOnTheirOwnScreenAndAFailedPageIsAskedAgain() throws Exception {
        TestSupport.backendUp();
        String typeId = MainSupport.backend("http://media-host.example/yswApp/type/itmeType.json", "")
                .getJSONArray("typesList").getJSONObject(0).getString("id");
        // Only typeId is put; this screen gets no name extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowTypeActivity.class).putExtra("typeId", typeId);
        ShowTypeActivity category = Robolectric.buildActivity(ShowTypeActivity.class, open).setup().get();
        PullToRefreshGridView grid = (PullToRefreshGridView) category.findViewById(R.id.show_type_grid);
        GridView cells = grid.getRefreshableView();
        JSONArray first = typeItems(typeId, 1), second = typeItems(typeId, 2);
        TestSupport.waitUntil("the category's items", () -> cells.getCount() == first.length());

        // A second screen for the same category is built and left open; the pull below acts on the
        // first, whose refresh must still end.
        Robolectric.buildActivity(ShowTypeActivity.class, open).setup();
        pullDown(grid);
        // The pull must really start a refresh, or the wait below would pass at once.
        assertTrue(grid.isRefreshing());
        TestSupport.waitUntil("the first screen's pull-down ended", () -> !grid.isRefreshing());

        // HTTP is off only inside the lambda: the pull there must show 加载失败 and end its refresh.
        TestSupport.offline("http", () -> {
            MainSupport.pullUp(grid);
            TestSupport.toast("加载失败");
            TestSupport.waitUntil("the pull ended", () -> !grid.isRefreshing());
        });
        MainSupport.pullUp(grid);
        // The count must be exactly pages one and two, so the failed page was neither appended nor
        // skipped.
        TestSupport.waitUntil("its next page", () -> cells.getCount() == first.length() + second.length());
    }

    /** A finger pulls the view down from its top and lets go. */
    private static void pullDown(View view) {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        // Twenty steps of 30 pixels from y 1 drag the finger 600 pixels down before it lets go at
        // y 601.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, 1 + i * 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x, 601, 0));
    }

    /**
     * Page of the recommended list, asked as the app asks with pageNum alone.
     */
    private static JSONArray hot(int page) throws Exception {
        return MainSupport.backend("http://media-server.example/yswApp/index/hotItems.json", "{'pageNum':'" + page + "'}")
                .getJSONObject("itemsList").optJSONArray("list");
    }

    /**
     * Page of one category's items, asked with pageNum and typeId.
     */
    private static JSONArray typeItems(String typeId, int page) throws Exception {
        return MainSupport.backend("http://media-app.example/yswApp/item/typeItems.json",
                "{'pageNum':'" + page + "','typeId':'" + typeId + "'}").getJSONObject("itemsList").getJSONArray("list");
    }
}
