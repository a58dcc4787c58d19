/*
 * Drives the love-listen tab of MainActivity under Robolectric against a running backend, checking
 * the tab's counts and what each LoveListenActivity or MyDownloadActivity list shows and opens.
 * Each test seeds its state first, either as server subscriptions and purchases posted for a
 * logged-in account or as files written through LoveListenSupport, and only then calls openTab.
 * From there, follow turns each intent the previous screen started into a set-up activity, and
 * rows are read from the pull-to-refresh list. Where a tap leads is checked through the static
 * Constant fields and the shared preferences the screens fill before starting their detail
 * screens.
 */
package com.zalsarix.yqapp.lovelisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.service.DownloadService;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.utils.Utils;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The love-listen tab: its counts, the subscription, purchase and history lists, and my downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoveListenSupport.ShadowSentIntentCopy.class)
public class LoveListenTest {

    /**
     * A '#'-separated download record closed by '@', so concatenating two records gives two
     * downloads. The download test shows rows in file order: row 0, this record, opens column c07
     * at itemPeriod 3, and row 1 shows C05_01's name, duration and date.
     */
    private static final String C07_03 = "c07-03#/media/img/c07.png#财经一周#00:00:03#c07#3#2016-05-03#/sdcard/ysdt/mp3/c07-03.wav@";
    private static final String C05_01 = "c05-01#/media/img/c05.png#小狐狸的月亮#00:00:03#c05#1#2016-05-04#/sdcard/ysdt/mp3/c05-01.wav@";

    /**
     * Set by openTab. Its tab buttons start the list screens, and follow reads the intents it
     * started.
     */
    private MainActivity main;

    @Before
    public void start() {
        // Runs before every test, so each one starts with the backend answering.
        TestSupport.backendUp();
    }

    /**
     * Seeding always happens before this call in every test that opens the tab.
     */
    private void openTab() {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // tab button can be clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_lovelisten).performClick();
        // The tab's views are not there straight after the click, so this polls until
        // tv_subscribe1 can be found.
        TestSupport.waitUntil("the love-listen tab", () -> main.findViewById(R.id.tv_subscribe1) != null);
    }

    /**
     * Pass 0 for click when the caller has already started the screen, for example through
     * performItemClick. getNextStartedActivity removes the intent it returns, so each started
     * screen can be followed only once. If nothing was started, next is null and the following
     * line throws instead of failing an assertion. The new activity is built with that same
     * intent, so it sees the extras the previous screen put in.
     */
    private <T extends Activity> T follow(Activity from, int click, Class<T> screen) {
        if (click != 0) {
            from.findViewById(click).performClick();
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Every LoveListenActivity list uses this id. Its adapter is wrapped in a
     * HeaderViewListAdapter with a header at child 0, so the first data row is child 1.
     */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list_subscribe)).getRefreshableView();
    }

    /**
     * Takes a row View. The Activity overload below exists because Activity and View share no
     * findViewById type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Server-side lists: a new account subscribes to one column and buys one episode and one book,
     * so the counts are 1, 2 and 2.
     */
    @Test
    public void countsAndTheServersListsOpenTheirColumnOrBook() throws Exception {
        // A fresh phone number, so the counts reflect only what this test posts.
        String token = TestSupport.logIn(TestSupport.newPhone());
        TestSupport.post("column/subscribeColumn.json", token, "{'columnId':'c05'}");
        // goodsType '1' is the episode c05-02, listed on the default column tab. goodsType '2' is
        // book n03, listed under rb_sound.
        for (String goods : new String[]{"'goodsId':'c05-02','goodsType':'1'", "'goodsId':'n03','goodsType':'2'"}) {
            TestSupport.post("customer/purchase.json", token,
                    "{" + goods + ",'price':'1','consumeType':'1','integrateNum':'0'}");
        }
        // Downloads come from the local file, not the server. Two '@'-closed records give 我的下载(2).
        LoveListenSupport.write(LoveListenSupport.aloe("download.txt"), C07_03 + C05_01);
        openTab();
        // Only the subscription count is polled; the purchase and download counts are expected to
        // be set by the same time.
        TestSupport.waitUntil("the counts", () -> text(main, R.id.tv_subscribe1).equals("我的订阅(1)"));
        assertEquals("我的购买(2)", text(main, R.id.tv_buy1));
        assertEquals("我的下载(2)", text(main, R.id.tv_download1));

        Activity subscriptions = follow(main, R.id.tv_subscribe1, LoveListenActivity.class);
        ListView rows = list(subscriptions);
        TestSupport.waitForRow(rows, R.id.title_subscribe);
        assertEquals("睡前故事会", text(rows.getChildAt(1), R.id.title_subscribe));
        // Position 1 counts the header, so this taps the first subscription. The screen sets
        // Constant.columnId and itemPeriod before it starts ShowDetailActivity.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        follow(subscriptions, 0, ShowDetailActivity.class);
        assertEquals("c05", Constant.columnId);
        assertEquals(6, Constant.itemPeriod);

        Activity purchases = follow(main, R.id.tv_buy1, LoveListenActivity.class);
        ListView bought = list(purchases);
        TestSupport.waitForRow(bought, R.id.title_buy);
        assertEquals("会说话的树", text(bought.getChildAt(1), R.id.title_buy));
        // The bought episode opens its column's detail screen with playingId set to the episode
        // and itemPeriod 2.
        bought.performItemClick(bought.getChildAt(1), 1, 0);
        follow(purchases, 0, ShowDetailActivity.class);
        assertEquals("c05-02", Constant.playingId);
        assertEquals(2, Constant.itemPeriod);
        // the books tab tapped again before its answer: two answers, the book listed once
        for (int tab : new int[]{R.id.rb_sound, R.id.rb_coulumn, R.id.rb_sound}) {
            purchases.findViewById(tab).performClick();
        }
        // Unwrapped so the observer sees the data adapter's own notifications rather than the
        // header wrapper's.
        ListAdapter books = ((HeaderViewListAdapter) bought.getAdapter()).getWrappedAdapter();
        int[] answers = {0};
        // Registered after the clicks, so the test relies on both book answers arriving on later
        // looper turns.
        books.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        // Two onChanged calls means both book answers arrived. A count of 1 afterwards shows the
        // second answer replaced the list instead of appending to it.
        TestSupport.waitUntil("both answers", () -> answers[0] == 2);
        assertEquals(1, books.getCount());
        // Row views can lag behind the adapter, so the title is polled rather than read at once.
        TestSupport.waitUntil("the bought book", () -> text(bought.getChildAt(1), R.id.title_buy).equals("散文选读"));
        assertEquals("共6章", text(bought.getChildAt(1), R.id.playnum_buy));
        bought.performItemClick(bought.getChildAt(1), 1, 0);
        // Books start SoundNovalDetailActivity. Only its target is checked, and the book's id is
        // read from the soundNovalInfo preferences, which are filled before the start.
        Intent book = shadowOf(purchases).getNextStartedActivity();
        assertEquals(SoundNovalDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("n03", Utils.getSharedString(purchases, "soundNovalInfo", "id"));
        // the columns, then the books again, already loaded
        purchases.findViewById(R.id.rb_coulumn).performClick();
        // Switching tabs rebinds the rows, so the text is polled until the column purchase shows
        // again.
        TestSupport.waitUntil("the bought column", () -> text(bought.getChildAt(1), R.id.title_buy).equals("会说话的树"));
        purchases.findViewById(R.id.rb_sound).performClick();
        TestSupport.waitUntil("the bought book again", () -> text(bought.getChildAt(1), R.id.title_buy).equals("散文选读"));
    }

    /**
     * Uses a fixed account instead of a fresh one, so the three books listed come from what the
     * backend already holds.
     */
    @Test
    public void theBooksSubscribedByTheAccountHeldFromTheStartAreListed() {
        TestSupport.logIn("15900000001");
        openTab();
        Activity subscriptions = follow(main, R.id.tv_subscribe1, LoveListenActivity.class);
        ListView rows = list(subscriptions);
        subscriptions.findViewById(R.id.rb_sound).performClick();
        // Waits on the adapter count first, then on a laid-out row, because the count can change
        // before child views exist.
        TestSupport.waitUntil("the books", () -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 3);
        TestSupport.waitForRow(rows, R.id.title_subscribe);
        assertEquals("北站夜车", text(rows.getChildAt(1), R.id.title_subscribe));
    }

    /**
     * History lives in two local JSON files keyed by item id, one for column episodes and one for
     * books, each value a '#'-separated record.
     */
    @Test
    public void historyShowsWhatWasPlayedAndClears() throws Exception {
        LoveListenSupport.write(LoveListenSupport.aloe("listen_history.txt"),
                "{\"c07-02\":\"#http://listen.example/media/img/c07.png#国际新闻速递#2016-05-01#00:01#c07#2\"}");
        LoveListenSupport.write(LoveListenSupport.aloe("listen_history_sound.txt"),
                "{\"n03\":\"#精选现代散文，细细品味。#Article #2#林静#散文选读#悦读会#/media/img/n03.png#多位作家#共6章收听至1章00:02#2016-05-02\"}");
        openTab();
        Activity history = follow(main, R.id.tv_history1, LoveListenActivity.class);
        ListView rows = list(history);
        TestSupport.waitForRow(rows, R.id.title_history);
        // The row reorders the stored record: the title, then the listened position prefixed with
        // 收听到, then the record's date field.
        assertEquals("[国际新闻速递, 收听到00:01, 2016-05-01]", TestSupport.visibleTexts(rows.getChildAt(1)).toString());
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        follow(history, 0, ShowDetailActivity.class);
        // playingId comes from the JSON key and columnId from the record's column field.
        assertEquals("c07-02", Constant.playingId);
        assertEquals("c07", Constant.columnId);

        history.findViewById(R.id.rb_sound).performClick();
        TestSupport.waitUntil("the books heard", () -> text(rows.getChildAt(1), R.id.title_history).equals("散文选读"));
        // The book row's description is the stored progress field shown as it stands.
        assertEquals("共6章收听至1章00:02", text(rows.getChildAt(1), R.id.description_history));
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertEquals(SoundNovalDetailActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertEquals("散文选读", Utils.getSharedString(history, "soundNovalInfo", "name"));

        // A single tap on tv_listory_sub empties both history files, including the column file,
        // even though the book tab is showing.
        history.findViewById(R.id.tv_listory_sub).performClick();
        TestSupport.waitUntil("an empty list", () -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 0);
        assertEquals("{}", LoveListenSupport.read(LoveListenSupport.aloe("listen_history.txt")));
        assertEquals("{}", LoveListenSupport.read(LoveListenSupport.aloe("listen_history_sound.txt")));
    }

    @Test
    public void myDownloadsListsWhatIsDownloadedAndWhatIsDownloading() throws Exception {
        // Cleared before any download is requested in this test.
        Constant.isOnlyWifi = false;
        // Bound before the tab opens. The downloading list read later belongs to this service's
        // work.
        LoveListenSupport.bindService(DownloadService.class);
        LoveListenSupport.write(LoveListenSupport.aloe("download.txt"), C07_03 + C05_01);
        openTab();
        // the love-listen screen under the download title: an empty list
        Activity empty = Robolectric.buildActivity(LoveListenActivity.class, new Intent().putExtra("title", "我的下载"))
                .setup().get();
        // Under the download title, LoveListenActivity shows no rows. The tab's download button
        // starts MyDownloadActivity instead.
        assertEquals(0, ((HeaderViewListAdapter) list(empty).getAdapter()).getWrappedAdapter().getCount());
        Activity downloads = follow(main, R.id.tv_download1, MyDownloadActivity.class);
        ListView done = (ListView) downloads.findViewById(R.id.downloaded_coulumn);
        // This ListView has no header, so the two records are children 0 and 1, unlike lists read
        // through list().
        TestSupport.waitUntil("the downloaded items", () -> done.getChildCount() == 2);
        assertEquals("[小狐狸的月亮, 00:00:03, 2016-05-04]", TestSupport.visibleTexts(done.getChildAt(1)).toString());
        done.performItemClick(done.getChildAt(0), 0, 0);
        ShowDetailActivity column = follow(downloads, 0, ShowDetailActivity.class);
        assertEquals("c07", Constant.columnId);
        assertEquals(3, Constant.itemPeriod);

        // Removes any c07-01 audio file left from an earlier run before the download is requested.
        new File("/sdcard/ysdt/mp3/c07-01.wav").delete();
        ListView episodes = ((PullToRefreshListView) column.findViewById(R.id.pull_refresh_list_show_detail)).getRefreshableView();
        TestSupport.waitForRow(episodes, R.id.download_ib);
        episodes.getChildAt(1).findViewById(R.id.download_ib).performClick();
        // Switches MyDownloadActivity to its downloading tab while the column screen's download is
        // running.
        downloads.findViewById(R.id.mydownloading).performClick();
        ListView downloading = (ListView) downloads.findViewById(R.id.downloading);
        assertEquals(View.VISIBLE, downloading.getVisibility());
        ListAdapter rows = downloading.getAdapter();
        LoveListenSupport.stepUntil("a download in progress", () -> rows.getCount() == 1);
        List<String> texts = TestSupport.visibleTexts(rows.getView(0, null, downloading));
        assertEquals("专栏节目 1", texts.get(0));
        // The pattern accepts one or two digits, so 0% through 99% pass and 100% does not.
        assertTrue(texts.get(1).matches("\\d{1,2}%"));
        // A finished download leaves the downloading list, taking its count back to 0.
        TestSupport.waitUntil("the end of the download", () -> rows.getCount() == 0);
    }
}
