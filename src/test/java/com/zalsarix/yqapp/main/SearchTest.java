/*
 * Drives the search screen end to end: hot words load from hotWordList, and typed or tapped
 * searches fill one pull-to-refresh list with items, columns or books. found() fetches the
 * expected list for the same word and page, and waitRows() polls until the list holds that many
 * result rows. Each result tap is checked by the started intent plus what the app left in Constant
 * or shared preferences. History is checked after the searches, after one row is deleted, after
 * the screen is destroyed and rebuilt, and after clearing all.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.SearchActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Base of the search endpoints; found() appends the kind of search.
     */
    private static final String SEARCH = "http://app-host.example/yswApp/search/";

    /** Hot words; items, columns and books by word with paging; results open; taps on hot words and history. */
    @Test
    public void search() throws Exception {
        // The search screen is reached through the image in the action bar's custom view, then
        // built from the intent that click recorded.
        MainSupport.main(null).getActionBar().getCustomView().findViewById(R.id.img).performClick();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                MainSupport.started(SearchActivity.class)).setup();
        SearchActivity search = controller.get();
        JSONArray hot = MainSupport.backend(SEARCH + "hotWordList.json", "").getJSONObject("listHotWor").getJSONArray("list");
        ViewGroup words = (ViewGroup) search.findViewById(R.id.wrap_search);
        // One child per hot word; they load asynchronously, so the count is polled.
        TestSupport.waitUntil("the hot words", () -> words.getChildCount() == hot.length());
        assertEquals(hot.getJSONObject(0).getString("hotWord"), TestSupport.visibleTexts(words).get(0));

        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        PullToRefreshListView ptr = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list_search);
        ListView results = ptr.getRefreshableView();
        String word = hot.getJSONObject(0).getString("hotWord");
        // Page 2 is fetched up front so the scroll below can be checked to append exactly its
        // rows.
        JSONArray items = found("searchItem", word, 1), more = found("searchItem", word, 2);
        edit.setText(word);
        // The IME search action runs an item search, as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(results, items.length());
        // Reaching the last row asks for the next page, which is appended to the first.
        MainSupport.scrollToEnd(ptr);
        waitRows(results, items.length() + more.length());
        // The list's first position is a header, so position 1 + 2 is items[2].
        results.performItemClick(null, 1 + 2, 0);
        MainSupport.started(ShowDetailActivity.class);
        assertEquals(items.getJSONObject(2).getString("columnId"), Constant.columnId);
        assertEquals(items.getJSONObject(2).getInt("itemPeriod"), Constant.itemPeriod);

        edit.setText("晨间");
        JSONArray columns = found("searchColumns", "晨间", 1);
        // Tapping the columns label searches columns for the text now in the box.
        search.findViewById(R.id.text_coulumn_search).performClick();
        // a new search tells the list at once that the old results are gone (a layout would throw otherwise)
        assertEquals(results.getAdapter().getCount(), results.getCount());
        // Only the column results are expected: the item rows were replaced, not kept.
        waitRows(results, columns.length());
        results.performItemClick(null, 1, 0);
        MainSupport.started(ShowDetailActivity.class);
        assertEquals(columns.getJSONObject(0).getString("id"), Constant.columnId);
        // A column opened from the results starts at period 1.
        assertEquals(1, Constant.itemPeriod);

        // a hot word searches items from their first page, whatever was searched before
        words.getChildAt(0).performClick();
        // Same check as after the columns search: the old rows are dropped at once.
        assertEquals(results.getAdapter().getCount(), results.getCount());
        // A hot word restarts at page 1 of items, and scrolling again gives page 2.
        waitRows(results, items.length());
        MainSupport.scrollToEnd(ptr);
        waitRows(results, items.length() + more.length());

        edit.setText("童话");
        JSONArray books = found("searchSoundNoval", "童话", 1);
        search.findViewById(R.id.text_sound_search).performClick();
        waitRows(results, books.length());
        // Position 1 + 1 is books[1], again past the header.
        results.performItemClick(null, 1 + 1, 0);
        // A book opens with enterSoundNoval 1, and the chosen book's id is written to the
        // soundNovalInfo preference.
        assertEquals("1", MainSupport.started(SoundNovalDetailActivity.class).getStringExtra("enterSoundNoval"));
        assertEquals(books.getJSONObject(1).getString("id"), RuntimeEnvironment.getApplication()
                .getSharedPreferences("soundNovalInfo", 0).getString("id", null));

        // history: a row searches items again; rows delete one by one or all; it is kept for the next visit
        ListView history = (ListView) search.findViewById(R.id.history_search);
        // Position 1 is the 晨间 row, so items for 晨間 page 1 are expected.
        history.performItemClick(null, 1, 0);
        waitRows(results, found("searchItem", "晨间", 1).length());
        // Though words were searched more than once, history holds each word once, in the order
        // first searched.
        search.findViewById(R.id.text_search).performClick();
        // Idling the main looper lets the adapter's change reach the list's children, which
        // historyTexts reads.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(word, "晨间", "童话"), historyTexts(history));
        // Deleting row 1 removes 晨间 and keeps the other two in order.
        history.getChildAt(1).findViewById(R.id.delete_history_search).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(word, "童话"), historyTexts(history));
        // The screen is destroyed and a new one built, so the history must outlive the activity.
        controller.pause().stop().destroy();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history2 = (ListView) again.findViewById(R.id.history_search);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(word, "童话"), historyTexts(history2));
        again.findViewById(R.id.clearall_search).performClick();
        // Clearing all empties the list at once, with no idling.
        assertEquals(0, history2.getCount());
    }

    /**
     * Reads only laid-out children, so rows off screen are not counted.
     */
    private static List<String> historyTexts(ListView history) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < history.getChildCount(); i++) {
            texts.add(((TextView) history.getChildAt(i).findViewById(R.id.tv_show_history_search)).getText().toString());
        }
        return texts;
    }

    /**
     * Counts result rows only: the pull-to-refresh header and footer views are subtracted from the
     * adapter count.
     */
    private static void waitRows(ListView list, int rows) {
        TestSupport.waitUntil(rows + " results", () -> list.getAdapter().getCount()
                - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
    }

    /**
     * The reply key depends on the kind: searchItem gives itemsList, searchColumns gives
     * coulmnsList, anything else soundNovalList.
     */
    private static JSONArray found(String what, String word, int page) throws Exception {
        JSONArray list = MainSupport.backend(SEARCH + what + ".json", "{'hotWord':'" + word + "','pageNum':'" + page + "'}")
                .getJSONObject(what.equals("searchItem") ? "itemsList" : what.equals("searchColumns") ? "coulmnsList"
                        : "soundNovalList").getJSONArray("list");
        // An empty reply would let the row checks pass on nothing, so it fails here.
        assertTrue(what + " " + word, list.length() > 0);
        return list;
    }
}
