/*
 * Drives the first tab of the main screen under Robolectric and checks each part of it against the
 * backend's own replies. MainSupport.start runs the splash and its prefetch, MainSupport.main
 * opens the main screen, and every expected value is fetched again with MainSupport.backend using
 * the URL and body the app sends. Each click is checked by MainSupport.started, which takes the
 * next started intent, so clicks and checks must stay paired and in order. What a click leaves in
 * Constant, MusicService or shared preferences is read back right after it.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.CloudSoundHeadlines;
import com.zalsarix.yqapp.activity.CustomActivity;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.service.MusicService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * Base of the index endpoints; each check appends the file the app asks for, so expected data
     * come from the same reply the tab was built from.
     */
    private static final String INDEX = "http://api.example/yswApp/index/";

    /** Carousel, menu, headline block, recommend, books, newest, 猜你喜欢 with 换一换. */
    @Test
    public void findTab() throws Exception {
        // The prefetch must finish before the main screen is built, since the tab fills from what
        // the splash saved.
        MainSupport.start();
        MainActivity main = MainSupport.main(null);
        // Fragment 0 is the find tab; every lookup below goes through its root view.
        View find = main.fragments.get(0).getView();
        // The carousel has one page per entry of rollPicList, asked with module 1 as the app asks.
        assertEquals(MainSupport.backend(INDEX + "rollImg.json", "{'module':'1'}").getJSONArray("rollPicList").length(),
                ((ViewPager) find.findViewById(R.id.viewpager)).getAdapter().getCount());

        // menu and screens are parallel arrays: a click on menu[i] must start screens[i], and no
        // other screen may start in between.
        int[] menu = {R.id.menu_headlines, R.id.menu_show, R.id.menu_sound_books, R.id.menu_custom};
        Class<?>[] screens = {CloudSoundHeadlines.class, ShowActivity.class, SoundNovalActivity.class,
                CustomActivity.class};
        for (int i = 0; i < menu.length; i++) {
            find.findViewById(menu[i]).performClick();
            // asSubclass gives the wildcard class the Activity type started() takes; it throws
            // ClassCastException for any entry that is not an Activity.
            MainSupport.started(screens[i].asSubclass(Activity.class));
        }

        JSONArray heads = MainSupport.backend(INDEX + "headline.json", "").getJSONObject("headlineList").getJSONArray("list");
        assertShows(find, R.id.top_line_name, heads.getJSONObject(0).getString("name"));
        // Tapping the headline image opens the show detail and leaves the first headline's column,
        // id and period in Constant for that screen.
        find.findViewById(R.id.top_line_imageview).performClick();
        MainSupport.started(ShowDetailActivity.class);
        assertEquals(heads.getJSONObject(0).getString("columnId"), Constant.columnId);
        assertEquals(heads.getJSONObject(0).getString("id"), Constant.playingId);
        assertEquals(heads.getJSONObject(0).getInt("itemPeriod"), Constant.itemPeriod);
        // Cleared first, so the wait below can pass only once this click sets the URL again.
        MusicService.audioUrl = null;
        find.findViewById(R.id.top_line_play_button).performClick();
        // The reply's audioUrl is relative; the app plays it prefixed with the media host.
        String audio = "http://media-host.example" + heads.getJSONObject(0).getString("audioUrl");
        TestSupport.waitUntil("the headline playing", () -> audio.equals(MusicService.audioUrl));

        JSONArray recommend = MainSupport.backend(INDEX + "hotItems.json", "{'pageNum':'1'}")
                .getJSONObject("itemsList").getJSONArray("list");
        JSONArray newest = MainSupport.backend(INDEX + "newArrival.json", "").getJSONArray("itemsList");
        // The third child of each row is expected to show entry 5 of its list.
        assertShows(((ViewGroup) find.findViewById(R.id.recommendll2_find)).getChildAt(2), R.id.myview_disc,
                recommend.getJSONObject(5).getString("name"));
        assertShows(((ViewGroup) find.findViewById(R.id.newll2_find)).getChildAt(2), R.id.myview_disc,
                newest.getJSONObject(5).getString("name"));

        // each sound-novel card opens its own book
        JSONArray books = MainSupport.backend(INDEX + "discover.json", "").getJSONArray("soundNovalList");
        int[] cards = {R.id.soundll1_find, R.id.soundll2_find, R.id.soundll3_find};
        // Card i must match entry i of soundNovalList; the book's id reaches the detail screen
        // through the soundNovalInfo preference, while the intent carries only enterSoundNoval 1.
        for (int i = 0; i < 3; i++) {
            find.findViewById(cards[i]).performClick();
            Intent book = MainSupport.started(SoundNovalDetailActivity.class);
            assertEquals("1", book.getStringExtra("enterSoundNoval"));
            assertEquals(books.getJSONObject(i).getString("id"), RuntimeEnvironment.getApplication()
                    .getSharedPreferences("soundNovalInfo", 0).getString("id", null));
        }

        // 猜你喜欢: two at a time, "换一换" shows the next two
        JSONArray like = MainSupport.backend(INDEX + "guessYouLike.json",
                "{'pageNum':'1','pageSize':'20'}").getJSONObject("guessYouLike").getJSONArray("list");
        ViewGroup likeRow = (ViewGroup) find.findViewById(R.id.youlikell_find);
        // Page p shows entries 2p and 2p+1, so page 2 shows entries 4 and 5 and the list needs at
        // least six; the click at the end of each pass moves to the next pair.
        for (int page = 0; page < 3; page++) {
            for (int i = 0; i < 2; i++) {
                assertShows(likeRow.getChildAt(i), R.id.myview_disc,
                        like.getJSONObject(2 * page + i).getString("name"));
            }
            find.findViewById(R.id.change_title_find).performClick();
        }
    }

    /**
     * On failure the message lists every visible text under the view, so a mismatch shows what was
     * on screen; a non-TextView id throws ClassCastException instead.
     */
    private static void assertShows(View view, int id, String text) {
        assertTrue(text + " in " + TestSupport.visibleTexts(view),
                ((android.widget.TextView) view.findViewById(id)).getText().toString().equals(text));
    }
}
