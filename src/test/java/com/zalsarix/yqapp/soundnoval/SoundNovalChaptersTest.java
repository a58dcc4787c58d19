/*
 * Tests the chapter page of a sound-novel detail screen with Robolectric against the test backend.
 * Each test reaches the book 北站夜车 through Novels.openBook, and the private helpers find chapter
 * rows, open the range picker and read the download record. The play and download tests call
 * Novels.startMain first, so the music and download services are bound. The paging test only sets
 * MainActivity.playFragment. Several checks read static app state back after the activities are
 * destroyed: MainActivity.soundMap, MainActivity.map, MusicService.audioUrl and the Constant
 * flags.
 */
package com.zalsarix.yqapp.soundnoval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.lovelisten.MyDownloadActivity;
import com.zalsarix.yqapp.service.MusicService;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A book's chapters (北站夜车, 11 chapters): pages, the range picker, playing, resuming, downloading. */
@RunWith(RobolectricTestRunner.class)
public class SoundNovalChaptersTest {

    @Test
    public void chaptersComeByPagesAndTheRangePickerJumpsToItsPage() {
        // This test skips Novels.startMain and builds no main screen, so the static fragment is
        // set directly before the detail opens.
        MainActivity.playFragment = new PlayFragment();
        SoundNovalDetailActivity detail = chapters(Novels.openBook("北站夜车"));
        BaseAdapter rows = Novels.rows(detail.findViewById(R.id.sound_noval_detail_third_listView));
        // The first load gives 11 rows. One pull raises the count to 12, and the next pull finds
        // nothing left and shows the toast checked below.
        assertEquals(11, rows.getCount());
        Novels.pullUp(detail.findViewById(R.id.sound_noval_detail_third_listView));
        TestSupport.waitUntil("page two", () -> rows.getCount() == 12);
        Novels.pullUp(detail.findViewById(R.id.sound_noval_detail_third_listView));
        assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());

        ViewGroup ranges = openRanges(detail);
        // The picker's entries are its children in order. Picking index 1 loads the last range,
        // whose one chapter leaves two rows in the adapter. Index 0 reloads the first range,
        // giving 11 rows again.
        assertEquals("[第  1  -  10  章, 第  11  -  11  章]", TestSupport.visibleTexts(ranges).toString());
        ranges.getChildAt(1).performClick();
        TestSupport.waitUntil("the last range", () -> rows.getCount() == 2);
        assertEquals("第11章", detail.list.get(0).name);
        openRanges(detail).getChildAt(0).performClick();
        TestSupport.waitUntil("the first range", () -> rows.getCount() == 11);
        assertEquals("第1章", detail.list.get(0).name);
    }

    @Test
    public void aChapterPlaysMovesOnAndIsWhereTheBookResumes() {
        Novels.startMain();
        ActivityController<SoundNovalDetailActivity> visit = Novels.openBook("北站夜车");
        SoundNovalDetailActivity detail = chapters(visit);
        View third = chapterRow(detail, "第3章");
        third.findViewById(R.id.ll_sound_noval_detail_third_item2).performClick();
        // Idling lets the posted click and the player's start run before the title colour and the
        // URL are read.
        Novels.idle();
        TextView title = third.findViewById(R.id.tv_sound_noval_detail_third_item_title);
        assertEquals(detail.getResources().getColor(R.color.green), title.getCurrentTextColor());
        assertEquals("http://audio-server.example/media/audio/n17-03.wav", MusicService.audioUrl);
        // Playing moves the pager to page 1, the player page, and puts the chapter's name in its
        // description.
        assertEquals(1, detail.vpSoundNovalDetail.getCurrentItem());
        assertEquals("第3章", ((TextView) detail.findViewById(R.id.tv_desc_play)).getText().toString());
        detail.findViewById(R.id.play_cancel).performClick();
        assertTrue(detail.isFinishing());
        // Destroying the visit writes the heard record that the next lines check.
        visit.pause().stop().destroy();

        // what was played is kept as a book heard; a column, or the book, opened and closed without playing changes nothing
        String heard = MainActivity.soundMap.get("n17");
        // The record itself is the assertion message, so a failure shows what was kept.
        assertTrue(heard, heard.contains("章收听至3章"));
        // The map is copied before the column opens, so the equality after it proves the column
        // visit left the map unchanged.
        Map<String, String> columnsHeard = new HashMap<String, String>(MainActivity.map);
        // These statics choose the column and period that the show detail screen loads.
        Constant.columnId = "c03";
        Constant.itemPeriod = 1;
        ActivityController<ShowDetailActivity> column = Robolectric.buildActivity(ShowDetailActivity.class).setup();
        ListView episodes = ((PullToRefreshListView) column.get().findViewById(R.id.pull_refresh_list_show_detail)).getRefreshableView();
        // Waiting for an episode row with a download button means the column finished loading
        // before it is closed.
        TestSupport.waitForRow(episodes, R.id.download_ib);
        column.pause().stop().destroy();
        assertEquals(columnsHeard, MainActivity.map);
        Novels.openBook("北站夜车").pause().stop().destroy();
        assertEquals(heard, MainActivity.soundMap.get("n17"));

        // the book again: a range brings the player back to the last played chapter
        visit = Novels.openBook("北站夜车");
        detail = chapters(visit);
        TextView playing = detail.findViewById(R.id.tv_desc_play);
        openRanges(detail).getChildAt(0).performClick();
        // Picking the first range brings the player's description back to 第3章, the chapter kept
        // from the earlier visit.
        TestSupport.waitUntil("the last played chapter", () -> "第3章".equals(playing.getText().toString()));

        // The next and previous buttons are on the player page, so the pager is moved there first.
        detail.vpSoundNovalDetail.setCurrentItem(1);
        detail.findViewById(R.id.next_play).performClick();
        Novels.idle();
        assertEquals("第4章", playing.getText().toString());
        assertTrue(MusicService.audioUrl.endsWith("/media/audio/n17-04.wav"));
        detail.findViewById(R.id.previous_play).performClick();
        Novels.idle();
        assertEquals("第3章", playing.getText().toString());
        assertTrue(MusicService.audioUrl.endsWith("/media/audio/n17-03.wav"));

        // a chapter of the last range is kept under its own number
        openRanges(detail).getChildAt(1).performClick();
        // Once the last range loads, the player shows its only chapter, 第11章.
        TestSupport.waitUntil("the last range", () -> "第11章".equals(playing.getText().toString()));
        chapterRow(detail, "第11章").findViewById(R.id.ll_sound_noval_detail_third_item2).performClick();
        Novels.idle();
        visit.pause().stop().destroy();
        // The record now names chapter 11 by its own number, not by its place inside the range.
        assertTrue(MainActivity.soundMap.get("n17"), MainActivity.soundMap.get("n17").contains("章收听至11章"));
    }

    @Test
    public void aChapterDownloadsWithItsProgressShown() {
        Novels.startMain();
        SoundNovalDetailActivity detail = chapters(Novels.openBook("北站夜车"));
        // The files and the record are deleted first, so the waits below pass only on what this
        // test downloads.
        File first = new File("/sdcard/ysdt/mp3/n17-01.wav");
        File second = new File("/sdcard/ysdt/mp3/n17-02.wav");
        File seventh = new File("/sdcard/ysdt/mp3/n17-07.wav");
        File record = new File("/data/data/com.zalsarix.yqapp/aloe/download_sound.txt");
        first.delete();
        second.delete();
        seventh.delete();
        record.delete();

        // With only-Wi-Fi set, the click is refused with a toast. The flag is cleared again before
        // the real download.
        Constant.isOnlyWifi = true;
        chapterRow(detail, "第2章").findViewById(R.id.btn_sound_noval_detail_third_item_download).performClick();
        assertEquals("仅wifi下下载", ShadowToast.getTextOfLatestToast());
        Constant.isOnlyWifi = false;

        chapterRow(detail, "第2章").findViewById(R.id.btn_sound_noval_detail_third_item_download).performClick();
        assertEquals("正在开始下载", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil("the download", () -> second.length() > 0);
        // The row is looked up again on each poll, because the list may have rebuilt it.
        TestSupport.waitUntil("its progress", () -> "100%".equals(progress(chapterRow(detail, "第2章"))));

        // a row that leaves the screen while it downloads
        View row = chapterRow(detail, "第7章");
        row.findViewById(R.id.btn_sound_noval_detail_third_item_download).performClick();
        // Scrolling to the top takes chapter 7's row off screen while its download runs. The
        // record gaining 第7章 shows the download finished anyway.
        Novels.scrollToTop(detail.findViewById(R.id.sound_noval_detail_third_listView));
        TestSupport.waitUntil("the download's record", () -> soundRecord().contains("第7章"));
        Novels.idle();
        // The row now showing 第1章 has an empty progress text, so chapter 7's progress did not
        // carry over to a reused row.
        assertEquals("", progress(chapterRow(detail, "第1章")));

        // 我的下载 → 声音: the book, with its two chapters
        assertEquals("[北站夜车, 2章]", downloadedBook().toString());

        // the book a second time: its record gains what is downloaded then, each chapter once
        SoundNovalDetailActivity again = chapters(Novels.openBook("北站夜车"));
        // Chapter 2 is clicked again and chapter 1 is new. The count rises only by one, to 3, so
        // chapter 2 is not counted twice.
        chapterRow(again, "第2章").findViewById(R.id.btn_sound_noval_detail_third_item_download).performClick();
        chapterRow(again, "第1章").findViewById(R.id.btn_sound_noval_detail_third_item_download).performClick();
        TestSupport.waitUntil("the record", () -> soundRecord().contains("第1章"));
        Novels.idle();
        assertEquals("[北站夜车, 3章]", downloadedBook().toString());
    }

    /** 我的下载 → 声音: the title and chapter count of its one book. */
    private static List<String> downloadedBook() {
        Activity downloads = Robolectric.buildActivity(MyDownloadActivity.class,
                new Intent().putExtra("coulumns", new String[0])).setup().get();
        // Switching to the 声音 tab must show the downloaded-sound list with exactly one book. The
        // first two visible texts of its row are the title and the chapter count.
        downloads.findViewById(R.id.mydownload_sound).performClick();
        ListView sounds = downloads.findViewById(R.id.downloaded_sound);
        assertEquals(View.VISIBLE, sounds.getVisibility());
        assertEquals(1, sounds.getAdapter().getCount());
        return TestSupport.visibleTexts(sounds.getAdapter().getView(0, null, sounds)).subList(0, 2);
    }

    /** Swipes the book's detail to its chapter list. */
    private static SoundNovalDetailActivity chapters(ActivityController<SoundNovalDetailActivity> visit) {
        SoundNovalDetailActivity detail = visit.get();
        // Page 2 of the pager is the chapter list. Idling lets that page build before rows are
        // searched.
        detail.vpSoundNovalDetail.setCurrentItem(2);
        Novels.idle();
        return detail;
    }

    /**
     * Scrolls to the top, opens the picker and checks that it is visible. Callers click its
     * children by index, with the first range at 0.
     */
    private static ViewGroup openRanges(SoundNovalDetailActivity detail) {
        Novels.scrollToTop(detail.findViewById(R.id.sound_noval_detail_third_listView));
        detail.findViewById(R.id.go_text).performClick();
        ViewGroup ranges = detail.findViewById(R.id.go_sound);
        assertEquals(View.VISIBLE, ranges.getVisibility());
        return ranges;
    }

    /** The chapter's row on screen, scrolled to as a finger does. */
    private static View chapterRow(SoundNovalDetailActivity detail, String name) {
        PullToRefreshListView view = detail.findViewById(R.id.sound_noval_detail_third_listView);
        ListView list = view.getRefreshableView();
        Novels.scrollToTop(view);
        // The loop runs up to 50 rounds. Each round looks through the rows on screen for one that
        // shows the name and ends inside the list's height; otherwise it scrolls down a quarter of
        // the height. Rows cut off at the bottom are passed over, so clicks land on a fully
        // laid-out row.
        for (int tries = 0; tries < 50; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (TestSupport.visibleTexts(row).contains(name) && row.getBottom() <= list.getHeight()) {
                    return row;
                }
            }
            list.scrollListBy(list.getHeight() / 4);
        }
        throw new AssertionError(name + " is not among the chapters");
    }

    /**
     * Any failure to read, such as the file not yet existing, returns "", so a wait keeps polling
     * instead of failing.
     */
    private static String soundRecord() {
        try {
            return Utils.readFile("download_sound.txt");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns "" when the row shows no download, and "100%" once a download is complete.
     */
    private static String progress(View row) {
        return ((TextView) row.findViewById(R.id.tv_sound_noval_detail_third_item_download_progress)).getText().toString();
    }
}
