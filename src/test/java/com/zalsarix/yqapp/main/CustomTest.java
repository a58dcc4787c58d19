/*
 * Tests CustomActivity, opened from MainActivity's menu_custom. It checks that a category's grid
 * loads page by page against the items fetched directly through MainSupport.backend, and that
 * tapping an item opens its column. It then runs the category editor: it adds 美食, removes 音乐, hits
 * the one-category minimum, and checks that closing the editor saves the choice to the love_listen
 * preferences. It finishes with the book tab, where an older food answer must not leak in and a
 * pull past the last page must leave the grid as it was. A newly built CustomActivity then opens
 * on the first saved category.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.CustomActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {
    /**
     * typeId values sent to the backend. The grid is compared first with MUSIC's pages, then with
     * FOOD's, and on the book tab with SCIENCE's.
     */
    private static final String MUSIC = "88806e54394d4e7b8bb23dc5609b1954", FOOD = "7100f6bb165a4734b0193ccdc21b7677",
            SCIENCE = "0f02419f91d142ce8af66bc2cf6710dd";

    /** 自定义: a category tab's grid and its next page, an item opening, the editor saving, book categories. */
    @Test
    public void customise() throws Exception {
        MainSupport.start();
        MainSupport.main(null).findViewById(R.id.menu_custom).performClick();
        CustomActivity custom = MainSupport.next(CustomActivity.class);
        // The category strip starts with 音乐 as its only entry.
        assertEquals(Arrays.asList("音乐"), TestSupport.visibleTexts(custom.findViewById(R.id.custom_show_lll)));
        PullToRefreshGridView ptr = (PullToRefreshGridView) custom.findViewById(R.id.custom_show_grid);
        GridView grid = ptr.getRefreshableView();
        JSONArray first = columnItems(MUSIC, 1), second = columnItems(MUSIC, 2);
        TestSupport.waitUntil("the music items", () -> grid.getCount() == first.length());
        MainSupport.pullUp(ptr);
        TestSupport.waitUntil("their next page", () -> grid.getCount() == first.length() + second.length());
        // A GridView has no header, so position 1 is index 1 of the first page.
        grid.performItemClick(null, 1, 0);
        MainSupport.started(ShowDetailActivity.class);
        assertEquals(first.getJSONObject(1).getString("columnId"), Constant.columnId);
        assertEquals(first.getJSONObject(1).getInt("itemPeriod"), Constant.itemPeriod);

        // the editor: add 美食, remove 音乐, never below one; closing it saves and shows the first
        View editor = custom.findViewById(R.id.custom_detail_ll);
        custom.findViewById(R.id.custom_show_detail).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        GridView added = (GridView) custom.findViewById(R.id.custom_detail_gv_add);
        GridView others = (GridView) custom.findViewById(R.id.custom_detail_gv_del);
        // Adds the first other category, 美食. The added grid then holds 音乐 and 美食.
        others.performItemClick(null, 0, 0);
        // Removes index 0, 音乐. The second tap would remove 美食, the last one left, so it is refused
        // with the toast.
        added.performItemClick(null, 0, 0);
        added.performItemClick(null, 0, 0);
        assertEquals("至少添加一个分类", ShadowToast.getTextOfLatestToast());
        // Closing the editor saves both lists and shows the first added category.
        custom.findViewById(R.id.custom_show_detail).performClick();
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals("[美食]", saved("coulumnAdd"));
        // The removed 音乐 is appended at the end of the other categories.
        assertTrue(saved("coulumnDel").endsWith(", 音乐]"));
        assertEquals(Arrays.asList("美食"), TestSupport.visibleTexts(custom.findViewById(R.id.custom_show_lll)));
        String food = columnItems(FOOD, 1).getJSONObject(0).getString("name");
        TestSupport.waitUntil("the food items", () -> TestSupport.visibleTexts(grid).contains(food));

        // book categories: a book opens as itself; a food page asked before the switch is not read as books,
        // and the grid keeps nothing of the columns while the books load
        MainSupport.pullUp(ptr);
        custom.findViewById(R.id.rb_sound_custom).performClick();
        // The column items are cleared as soon as the book tab is tapped, before any book answer
        // comes back.
        assertEquals(0, grid.getCount());
        assertEquals(Arrays.asList("Science books"), TestSupport.visibleTexts(custom.findViewById(R.id.custom_show_lll)));
        JSONArray books = MainSupport.backend("http://audio.example/yswApp/SoundNoval/hotSoundNova.json",
                "{'pageNum':'1','typeId':'" + SCIENCE + "','updateState':''}").getJSONObject("soundNovalList").getJSONArray("list");
        TestSupport.waitUntil("the science books", () -> grid.getCount() == books.length());
        // a pull past their last page gets an empty page: the pull ends, the books stay
        MainSupport.pullUp(ptr);
        // The pull is still refreshing right after the call, so the empty answer is what ends it.
        assertTrue(ptr.isRefreshing());
        TestSupport.waitUntil("the pull's end", () -> !ptr.isRefreshing());
        assertEquals(books.length(), grid.getCount());
        grid.performItemClick(null, 1, 0);
        // Book items start SoundNovalDetailActivity with enterSoundNoval set to "1" and store the
        // book in the soundNovalInfo preferences.
        assertEquals("1", MainSupport.started(SoundNovalDetailActivity.class).getStringExtra("enterSoundNoval"));
        assertEquals(books.getJSONObject(1).getString("id"), book("id"));
        assertEquals(books.getJSONObject(1).getString("name"), book("name"));

        // the next visit opens on the first saved category
        CustomActivity again = Robolectric.buildActivity(CustomActivity.class).setup().get();
        GridView grid2 = ((PullToRefreshGridView) again.findViewById(R.id.custom_show_grid)).getRefreshableView();
        TestSupport.waitUntil("the food items again", () -> TestSupport.visibleTexts(grid2).contains(food));
    }

    /**
     * Returns null when the key was never saved.
     */
    private static String saved(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("love_listen", 0).getString(key, null);
    }

    private static String book(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("soundNovalInfo", 0).getString(key, null);
    }

    private static JSONArray columnItems(String typeId, int page) throws Exception {
        // The backend wraps each page in itemsList.list.
        return MainSupport.backend("http://audio.example/yswApp/item/typeItems.json",
                "{'pageNum':'" + page + "','typeId':'" + typeId + "'}").getJSONObject("itemsList").getJSONArray("list");
    }
}
