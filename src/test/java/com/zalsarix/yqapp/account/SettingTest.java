/*
 * Tests the settings screen and the sleep timer under Robolectric by clicking their views and
 * checking shared static fields, stored preferences, toasts, dialogs and the intents each screen
 * starts. The timer tests move the paused main looper's clock with pass, so the countdowns posted
 * by the screen fire without real waiting. The second test runs as one sequence: each part relies
 * on the toggle state and the dialog left by the part before it. The third test checks that a
 * countdown keeps running after its screen is destroyed.
 */
package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.ExitActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterSettingActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterSettingTimeCloseActivity;
import com.zalsarix.yqapp.activity.my.PersonalRegistrationRule;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsToggleWifiAndPushClearTheCacheAndShowHelpAndAbout() throws Exception {
        // Fixes the starting values, because each click flips whatever the shared fields currently
        // hold, so the expected toasts depend on these values.
        Constant.isOnlyWifi = false;
        Constant.isPush = true;
        Activity settings = Robolectric.buildActivity(PersonalCenterSettingActivity.class).setup().get();

        settings.findViewById(R.id.tbtn_setting_wifi).performClick();
        assertTrue(Constant.isOnlyWifi);
        // The choice is also written to the "mPref" preferences under "WIFI", not only to the
        // static field.
        assertTrue(settings.getSharedPreferences("mPref", Context.MODE_PRIVATE).getBoolean("WIFI", false));
        assertEquals("wifi环境已打开", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.tbtn_setting_wifi).performClick();
        assertFalse(Constant.isOnlyWifi);
        assertEquals("wifi环境已关闭", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.tbtn_setting_push_message).performClick();
        assertFalse(Constant.isPush);
        assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.tbtn_setting_push_message).performClick();
        assertTrue(Constant.isPush);

        // A file is placed in the cache dir first, so the check that clearing worked has something
        // real to look for.
        File cached = new File(settings.getCacheDir(), "img.cache");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.rl_setting_clean).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks, so work posted by the dialog's positive button
        // finishes before the file and the toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

        // Each pair is a row id and the string resource its page must show; help and about open
        // the same text screen with different content.
        int[][] pages = {{R.id.rl_setting_help, R.string.help}, {R.id.rl_setting_about, R.string.about}};
        for (int[] page : pages) {
            settings.findViewById(page[0]).performClick();
            // Robolectric only records the intent, so the started screen is built by hand from it
            // to read the text it shows.
            Activity text = Robolectric.buildActivity(PersonalRegistrationRule.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            assertEquals(settings.getString(page[1]),
                    ((TextView) text.findViewById(R.id.tv_personal_registration_rule_content)).getText().toString());
        }
        settings.findViewById(R.id.rl_setting_time).performClick();
        assertEquals(PersonalCenterSettingTimeCloseActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sleepTimerEndsTheAppAtTheTimeChosenLastUnlessKeptOrOff() {
        // The sequence below depends on order: the toggle state and the latest dialog carry over
        // from one part to the next.
        Activity timer = Robolectric.buildActivity(PersonalCenterSettingTimeCloseActivity.class).setup().get();
        View toggle = timer.findViewById(R.id.tbtn__personal_center_setting_time_close);
        // The first click switches the timer on, so the time rows can be chosen.
        toggle.performClick();

        // ten minutes, then "再听一会" keeps the app and turns the timer off
        timer.findViewById(R.id.rl_personal_center_setting_time_close_ten).performClick();
        assertEquals(View.VISIBLE, timer.findViewById(R.id.ten_tick).getVisibility());
        pass(Duration.ofMinutes(10));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("您确定要退出？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Ten seconds is more than the five-second wait for an unanswered question, so the check
        // below shows that answering also cancels that exit.
        pass(Duration.ofSeconds(10));
        assertNull(shadowOf(timer).getNextStartedActivity());
        // The tick going away shows the timer was switched off, not just delayed.
        assertEquals(View.GONE, timer.findViewById(R.id.ten_tick).getVisibility());

        // off cancels the countdown
        toggle.performClick();
        timer.findViewById(R.id.rl_personal_center_setting_time_close_ten).performClick();
        // Switches the timer off after a time has been chosen, which must drop the pending
        // ten-minute countdown.
        toggle.performClick();
        pass(Duration.ofMinutes(11));
        // Comparing by identity shows that no new question appeared after eleven minutes.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == ask);

        // a second choice replaces the first; "狠心退出" ends the app once, as two backs on the main screen do
        toggle.performClick();
        timer.findViewById(R.id.rl_personal_center_setting_time_close_ten).performClick();
        timer.findViewById(R.id.rl_personal_center_setting_time_close_twenty).performClick();
        // At nineteen minutes the replaced ten-minute choice would already have fired, so still
        // seeing the old dialog proves it was dropped.
        pass(Duration.ofMinutes(19));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == ask);
        pass(Duration.ofMinutes(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent exit = shadowOf(timer).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // Masks the flags so the check holds whatever other flags are set on the exit intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Six seconds passes the unanswered-question deadline; no second start shows that
        // answering cancelled it.
        pass(Duration.ofSeconds(6));
        assertNull(shadowOf(timer).getNextStartedActivity());
        // Building ExitActivity from the captured intent must end the process with status 0.
        assertEquals("exit 0", TestSupport.exitOf(() -> Robolectric.buildActivity(ExitActivity.class, exit).create()));

        // unanswered, the question ends the app after five seconds
        timer.findViewById(R.id.rl_personal_center_setting_time_close_ten).performClick();
        pass(Duration.ofMinutes(10));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        pass(Duration.ofSeconds(6));
        assertEquals(ExitActivity.class.getName(), shadowOf(timer).getNextStartedActivity().getComponent().getClassName());
    }

    /** Left with a timer set, the countdown goes on: a screen opened later replaces it, and with no screen it ends the app unasked. */
    @Test
    public void sleepTimerOutlivesItsScreen() {
        // The controller is kept so the activity can be driven through pause, stop and destroy.
        ActivityController<PersonalCenterSettingTimeCloseActivity> first =
                Robolectric.buildActivity(PersonalCenterSettingTimeCloseActivity.class).setup();
        first.get().findViewById(R.id.tbtn__personal_center_setting_time_close).performClick();
        first.get().findViewById(R.id.rl_personal_center_setting_time_close_ten).performClick();
        first.get().onBackPressed();
        first.pause().stop().destroy();

        // opened again, twenty minutes replace the ten left running
        ActivityController<PersonalCenterSettingTimeCloseActivity> second =
                Robolectric.buildActivity(PersonalCenterSettingTimeCloseActivity.class).setup();
        second.get().findViewById(R.id.tbtn__personal_center_setting_time_close).performClick();
        second.get().findViewById(R.id.rl_personal_center_setting_time_close_twenty).performClick();
        pass(Duration.ofMinutes(19));
        // No dialog at all yet: the ten minutes left running by the destroyed screen would have
        // fired before nineteen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        pass(Duration.ofMinutes(1));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // ten minutes, then back: when they end there is no screen to ask in, and the app ends
        second.get().findViewById(R.id.tbtn__personal_center_setting_time_close).performClick();
        second.get().findViewById(R.id.rl_personal_center_setting_time_close_ten).performClick();
        second.get().onBackPressed();
        second.pause().stop().destroy();
        pass(Duration.ofMinutes(10));
        // The same dialog object as before shows that no question was asked; the exit screen is
        // started directly instead.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ExitActivity.class.getName(),
                shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Moves the paused main looper's clock forward by the given time and runs every task that
     * falls due, so delayed posts behave as if that much time had passed.
     */
    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
