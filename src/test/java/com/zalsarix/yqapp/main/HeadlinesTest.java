/*
 * Opens the headlines screen from the main menu and checks it against the HeadlineInfo preference
 * the splash saved, not a fresh backend reply. It plays one headline and checks what playing
 * leaves in MusicService, Constant and MainActivity. It then opens and closes a sound-novel detail
 * screen without playing, to check that the static MainActivity.soundMap is unchanged while
 * MainActivity.map keeps the headline's id. Last, it taps another headline image and checks the
 * column, period and id that ShowDetailActivity gets through Constant.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.CloudSoundHeadlines;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.service.MusicService;
import com.zalsarix.yqapp.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HeadlinesTest {

    /** Eight headlines from the prefetched data; one plays, one opens its column at its own item. */
    @Test
    public void headlines() throws Exception {
        MainSupport.start();
        MainActivity main = MainSupport.main(null);
        main.findViewById(R.id.menu_headlines).performClick();
        // The menu click only records an intent; the activity is built from that intent so the
        // screen really runs.
        CloudSoundHeadlines screen = Robolectric.buildActivity(CloudSoundHeadlines.class,
                MainSupport.started(CloudSoundHeadlines.class)).setup().get();
        // Expected headlines are read from what the splash stored, so the screen is checked
        // against its own prefetched data.
        JSONArray heads = new JSONObject(MainSupport.pref("HeadlineInfo")).getJSONObject("headlineList").getJSONArray("list");
        assertEquals(8, heads.length());
        List<String> texts = TestSupport.visibleTexts(screen.getWindow().getDecorView());
        for (int i = 0; i < 8; i++) {
            // Each name must appear exactly once among visible texts, so a headline missing, or
            // shown in two places, fails.
            assertEquals(texts.toString(), 1, texts.stream().filter(heads.getJSONObject(i).getString("name")::equals).count());
        }

        // the second headline: the first small row of the second block
        View block = screen.findViewById(R.id.headline_second);
        JSONObject second = heads.getJSONObject(1);
        assertEquals(second.getString("name"),
                ((TextView) block.findViewById(R.id.tv_first_headline_title)).getText().toString());
        // Playing a headline sets MusicService.audioUrl, Constant.showLinear to 1 and
        // Constant.playingId, and leaves isPlayedSoundNoval false.
        block.findViewById(R.id.btn_first_headline_palyorstop).performClick();
        String audio = "http://app-vendor.example" + second.getString("audioUrl");
        TestSupport.waitUntil("the headline playing", () -> audio.equals(MusicService.audioUrl));
        assertEquals(1, Constant.showLinear);
        assertFalse(MainActivity.isPlayedSoundNoval);
        assertEquals(second.getString("id"), Constant.playingId);

        // a book opened and closed without playing: the headline is kept as an episode heard, no book is added
        Map<String, String> booksHeard = new HashMap<String, String>(MainActivity.soundMap);
        // The detail screen reads which book to show from the soundNovalInfo preference, so it is
        // written before the activity is built.
        Utils.putSharedFile(main, "soundNovalInfo", new String[] {"id", "n03", "name", "散文选读", "updateState", "2"});
        ActivityController<SoundNovalDetailActivity> book = Robolectric.buildActivity(SoundNovalDetailActivity.class).setup();
        // Waiting for the chapter list makes the close below run on a loaded screen.
        TestSupport.waitUntil("the chapters", () -> !book.get().list.isEmpty());
        book.pause().stop().destroy();
        // booksHeard is a copy taken before the book opened; equality shows closing without
        // playing added no book.
        assertEquals(booksHeard, MainActivity.soundMap);
        assertTrue(MainActivity.map.containsKey(second.getString("id")));

        // Cleared so the check below proves the tap set it.
        Constant.playingId = null;
        // Entry 6, the seventh headline, is expected behind the second image of the fifth block.
        JSONObject seventh = heads.getJSONObject(6);
        ((ViewGroup) screen.findViewById(R.id.headline_fifth)).findViewById(R.id.iv_headline_image2).performClick();
        MainSupport.started(ShowDetailActivity.class);
        assertEquals(seventh.getString("columnId"), Constant.columnId);
        assertEquals(seventh.getInt("itemPeriod"), Constant.itemPeriod);
        assertEquals(seventh.getString("id"), Constant.playingId);
    }
}
