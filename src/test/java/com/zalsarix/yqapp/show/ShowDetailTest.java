/*
 * Tests of a column's detail screen for c01, which has 25 episodes in pages of ten. Opening at
 * period 15 lists episodes 11 to 20; dragging upward at the end loads 21 to 25, and pulling down
 * at the top loads 1 to 10, with each page expected at its own end of the list. release() builds a
 * touch drag in 10-pixel steps with 16 ms of main-looper time between moves, and drag() adds two
 * seconds after the lift for animations and answers. The first test also checks the about tab,
 * subscribing before and after login, and that the main play button reopens the episode last
 * played. The second test asks for both pages before either answer has come.
 */
package com.zalsarix.yqapp.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Column detail: info, episodes paged both ways, the detail tab, subscribe and unsubscribe, back (to the page played). */
@RunWith(RobolectricTestRunner.class)
public class ShowDetailTest {

    @Test
    public void columnOpensAtItsPeriodPagesBothWaysAndSubscribes() {
        MainActivity main = Shows.main();
        ActivityController<ShowDetailActivity> controller = Shows.open("c01", 15);
        ShowDetailActivity detail = controller.get();
        View page = detail.findViewById(R.id.pull_refresh_list_show_detail).getRootView();
        TestSupport.waitUntil("the cover", () -> ((ImageView) page.findViewById(R.id.show_detail_iv)).getDrawable() != null);
        assertEquals("晨间音乐", Shows.text(page, R.id.textview_title));
        assertEquals("林晓", Shows.text(page, R.id.tv_name));
        assertTrue(Shows.text(page, R.id.tv_detail).endsWith("共25个节目"));
        // The page opened holds the ten episodes around period 15, that is 11 to 20.
        assertEquals(range(11, 20), Shows.periods(detail));

        ListView list = Shows.list(detail);
        PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list_show_detail);
        // Drags upward from y 200 to y 20 toward the end of the list, up to ten times, and stops
        // as soon as more than ten rows are listed.
        for (int k = 0; k < 10 && Shows.periods(detail).size() == 10; k++) {
            drag(pull, 200, 20);
        }
        TestSupport.waitUntil("the next page", () -> Shows.periods(detail).size() == 15);
        assertEquals(range(11, 25), Shows.periods(detail));

        // Back to the top, with a second of looper time for the scroll to settle before the pull.
        list.setSelection(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A downward drag from 10 to 230 pulls at the top and loads the previous page.
        drag(pull, 10, 230);
        TestSupport.waitUntil("the previous page", () -> Shows.periods(detail).size() == 25);
        assertEquals(range(1, 25), Shows.periods(detail));

        detail.findViewById(R.id.show_detail_detail_rb).performClick();
        View about = detail.findViewById(R.id.tv_detail_detail);
        assertEquals(View.VISIBLE, about.getVisibility());
        assertTrue(Shows.text(about, R.id.tv_detail_detail).contains("音频来源:晨光电台"));

        ImageButton subscribe = (ImageButton) detail.findViewById(R.id.ib_subscribe_show);
        // While logged out, subscribing fails and the icon stays subscribe1.
        subscribe.performClick();
        TestSupport.toast("订阅失败");
        assertEquals(R.drawable.subscribe1, shadowOf(subscribe.getDrawable()).getCreatedFromResId());
        // After logging in, subscribing succeeds, the icon changes and the server's column page
        // shows isSubscribe 1; a second tap cancels and sets it back to 0.
        String token = TestSupport.logIn(TestSupport.newPhone());
        subscribe.performClick();
        TestSupport.toast("订阅成功");
        assertTrue(TestSupport.fromBackendLog("POST (https)://audio-host.example/yswApp/column/subscribeColumn.json") != null);
        assertEquals(R.drawable.subscribe, shadowOf(subscribe.getDrawable()).getCreatedFromResId());
        assertTrue(TestSupport.post("column/columnPage.json", token, "{'columnId':'c01'}").contains("\"isSubscribe\":1"));
        subscribe.performClick();
        TestSupport.toast("取消订阅");
        assertEquals(R.drawable.subscribe1, shadowOf(subscribe.getDrawable()).getCreatedFromResId());
        assertTrue(TestSupport.post("column/columnPage.json", token, "{'columnId':'c01'}").contains("\"isSubscribe\":0"));

        // Plays episode 5, leaves the screen, and reopens it from the main play button; the player
        // there still shows episode 5.
        Shows.media("c01", 5);
        Shows.tapRow(detail, 5);
        detail.findViewById(R.id.show_detail_cancel).performClick();
        assertTrue(detail.isFinishing());
        controller.pause().stop().destroy();
        main.findViewById(R.id.iv_play).performClick();
        Shows.open(shadowOf(main).getNextStartedActivity());
        assertEquals("晨间音乐 第5期", Shows.text(MainActivity.playFragment.getView(), R.id.tv_desc_play));
    }

    /** The previous page pulled for and the next page reached before either comes: each lands at its own end. */
    @Test
    public void pagesAskedBothWaysAtOnceLandAtTheirEnds() {
        Shows.main();
        ShowDetailActivity detail = Shows.open("c01", 15).get();
        PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list_show_detail);
        ListView list = Shows.list(detail);
        // Only the pull is released and no looper time is given, so its request is still pending
        // when the end of the list is reported.
        release(pull, 10, 230);
        // Calls the list's scroll callbacks directly, with every row visible and then an idle
        // state, to ask for the next page as well.
        pull.onScroll(list, 0, list.getCount(), list.getCount());
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.waitUntil("both pages", () -> Shows.periods(detail).size() == 25);
        // Both answers are placed at their own ends, so the list reads 1 to 25 in order.
        assertEquals(range(1, 25), Shows.periods(detail));
    }

    /** A finger drags from y from to y to and lets go. */
    private static void drag(View view, int from, int to) {
        release(view, from, to);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The drag, up to the moment the finger is lifted. */
    private static void release(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // y moves in steps of 10 toward to and includes to itself: from 200 to 20 that gives 18
        // moves (190 down to 20), and from 10 to 230 it gives 22.
        int step = from < to ? 10 : -10;
        for (int y = from + step; y != to + step; y += step) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, to, 0));
    }

    /**
     * Both ends are included; from greater than to gives an empty list.
     */
    private static List<Integer> range(int from, int to) {
        List<Integer> r = new ArrayList<Integer>();
        for (int i = from; i <= to; i++) {
            r.add(i);
        }
        return r;
    }
}
