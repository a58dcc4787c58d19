/*
 * Robolectric tests of the main screen's bottom tabs, its play button and its back key. The helper
 * tab() clicks a tab, runs the main looper and then checks the action-bar title and which
 * fragments are hidden, so both tests use the same rule for switching. The first test presses play
 * before any audio is set and again after the headline has started some, then checks that the
 * first back press only warns and the second exits. The second test recreates the screen and
 * checks that the fragments restored by the manager are the same ones the tabs switch.
 * MusicService.audioUrl is static and outlives a test, so it is cleared before it is waited on.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** find, 爱听, 社区 switch fragment and title; play before and after a play; back once, back twice. */
    @Test
    @Config(shadows = TextToast.class)
    public void tabsPlayAndBack() {
        MainSupport.start();
        MainActivity main = MainSupport.main(null);
        // The last argument is an index into main.fragments: 爱听 shows fragment 1, 社区 fragment 3,
        // and the find tab fragment 0 with an empty title.
        tab(main, R.id.btn_lovelisten, "爱听", 1);
        tab(main, R.id.btn_community, "社区", 3);
        tab(main, R.id.btn_find, "", 0);

        // Nothing is playing yet, so the play button only toasts and starts no activity.
        main.findViewById(R.id.iv_play).performClick();
        assertEquals("没有播放音乐", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Cleared so that the wait below can pass only once the headline click sets a URL, and not
        // because of one left by an earlier test.
        MusicService.audioUrl = null;
        main.findViewById(R.id.top_line_play_button).performClick();
        TestSupport.waitUntil("the headline playing", () -> MusicService.audioUrl != null);
        // With audio set, the same button opens ShowDetailActivity on its second page (item 1),
        // and the shared play fragment is visible there.
        main.findViewById(R.id.iv_play).performClick();
        ShowDetailActivity detail = MainSupport.next(ShowDetailActivity.class);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.show_detail)).getCurrentItem());
        assertFalse(MainActivity.playFragment.isHidden());
        assertEquals(View.VISIBLE, MainActivity.playFragment.getView().getVisibility());

        // The first press only toasts, and the screen stays open.
        main.onBackPressed();
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the system shows the toast in a window of its own; a press while it shows exits
        main.getWindowManager().addView(ShadowToast.getLatestToast().getView(),
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST));
        // The second press, made while the toast's view is attached to a window, exits with status
        // 0, which TestSupport.exitOf reports as "exit 0".
        assertEquals("exit 0", TestSupport.exitOf(main::onBackPressed));
        // Leaving the screen unbinds two service connections.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    /** A rotation keeps the tab shown; the restored tabs are the ones the tabs switch, with no new set on top. */
    @Test
    public void rotation() {
        TestSupport.backendUp();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        tab(screen.get(), R.id.btn_lovelisten, "爱听", 1);
        // recreate() destroys the activity and builds a new one, so the next line fetches the new
        // instance from the controller.
        screen.recreate();
        MainActivity main = screen.get();
        tab(main, R.id.btn_find, "", 0);
        // In this support library getFragments() can hold null entries, so those are skipped.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                // After a rotation only fragment 0 may be visible; a duplicate set restored on top
                // would hold a visible fragment that is not the one in main.fragments, and this
                // check would fail.
                assertEquals(fragment.toString(), fragment != main.fragments.get(0), fragment.isHidden());
            }
        }
    }

    /** A text toast as Android makes it for this app (target 23): with a view of its own. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Builds the toast the usual shadow way, then gives it a TextView as its view, so the
            // test can attach that view to a window.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    /**
     * Clicks the button id, idles the main looper so the fragment switch is committed, checks the
     * title, then checks that among the added fragments only index shown is visible; index 2 is
     * never checked, and fragments that are not added are skipped.
     */
    private static void tab(MainActivity main, int id, String title, int shown) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(title, ((TextView) main.getActionBar().getCustomView().findViewById(R.id.text_title)).getText().toString());
        for (int i = 0; i < main.fragments.size(); i++) {
            if (i != 2 && main.fragments.get(i).isAdded()) {
                assertEquals("fragment " + i, i != shown, main.fragments.get(i).isHidden());
            }
        }
    }
}
