/*
 * A single scenario through the player for column c02. Shows.main binds a MusicService and keeps
 * its ShadowMediaPlayer in Shows.player, and Shows.media registers 3-second clips for six episodes
 * under both hosts the player uses. Row taps and player buttons are then checked against the
 * player's state, MusicService.audioUrl and the title, description and time labels, while
 * main-looper time is advanced to move the clock. assertPlaying waits for both the next/previous
 * URL and the STARTED state, and tap() sends a down and an up at one x so that a seek bar can be
 * hit at a chosen point. The scenario ends by leaving the detail screen and reopening it from the
 * main play button.
 */
package com.zalsarix.yqapp.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.service.MusicService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Playing an episode: a row tap plays it on the player page; pause, continue, seek, next, previous; the play tab. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void rowPlaysOnThePlayerPageWhichControlsItAndThePlayTabReturnsToIt() {
        MainActivity main = Shows.main();
        // Media info has to be registered before a row is tapped, or the shadow player would not
        // know the clip's length.
        Shows.media("c02", 6);
        ActivityController<ShowDetailActivity> controller = Shows.open("c02", 6);
        ShowDetailActivity detail = controller.get();
        // Tapping the row of episode 2 plays c02-02 and moves the pager to the player page (item
        // 1).
        Shows.tapRow(detail, 2);
        View player = MainActivity.playFragment.getView();
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.show_detail)).getCurrentItem());
        assertEquals("经典老歌", Shows.text(player, R.id.tv_title_paly));
        assertEquals("甜蜜蜜", Shows.text(player, R.id.tv_desc_play));
        // The 3000 ms clip is shown as 00:00:03.
        assertEquals("00:00:03", Shows.text(player, R.id.time_end));
        TestSupport.waitUntil("the cover", () -> ((ImageView) player.findViewById(R.id.iv_show_play)).getDrawable() != null);
        TestSupport.waitUntil("c02-02 playing", () -> Shows.player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("http://audio-host.example/media/audio/c02-02.wav", MusicService.audioUrl);

        // One second of main-looper time moves the elapsed label to 00:00:01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:00:01", Shows.text(player, R.id.time_start));
        player.findViewById(R.id.playing).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, Shows.player.getState());
        // While paused, another second leaves the label at 00:00:01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:00:01", Shows.text(player, R.id.time_start));
        player.findViewById(R.id.next_play).performClick();
        assertPlaying(player, "童年", "c02-03");
        player.findViewById(R.id.playing).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, Shows.player.getState());
        player.findViewById(R.id.playing).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, Shows.player.getState());
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar_play);
        // The maximum equals the clip length in seconds (3000 ms gives 3).
        assertEquals(3, seekBar.getMax());
        // x lies two thirds of the way along the track inside the padding; with no padding and a
        // width of 300 it is 200, which on a maximum of 3 gives progress 2, that is 2000 ms.
        tap(seekBar, seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 2 / 3);
        ShadowLooper.idleMainLooper();
        assertEquals(2, Shows.player.getCurrentPositionRaw() / 1000);

        player.findViewById(R.id.previous_play).performClick();
        assertPlaying(player, "甜蜜蜜", "c02-02");
        // From c02-02 the first press goes to c02-01, and the second, made on the first episode,
        // toasts 第一首 and leaves c02-01 playing.
        player.findViewById(R.id.previous_play).performClick();
        player.findViewById(R.id.previous_play).performClick();
        assertEquals("第一首", ShadowToast.getTextOfLatestToast());
        assertPlaying(player, "月亮代表我的心", "c02-01");
        // Row 6 is the last registered episode, so next only toasts 最后一首, and previous then goes
        // to c02-05.
        Shows.tapRow(detail, 6);
        player.findViewById(R.id.next_play).performClick();
        assertEquals("最后一首", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.previous_play).performClick();
        assertPlaying(player, "橄榄树", "c02-05");

        // After the player is closed and the detail screen destroyed, the main play button starts
        // a new detail screen, which opens on the player page showing the last episode.
        player.findViewById(R.id.play_cancel).performClick();
        controller.pause().stop().destroy();
        main.findViewById(R.id.iv_play).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        ShowDetailActivity again = Shows.open(next).get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.show_detail)).getCurrentItem());
        assertEquals("橄榄树", Shows.text(MainActivity.playFragment.getView(), R.id.tv_desc_play));
    }

    private static void assertPlaying(View player, String name, String id) {
        // Next and previous fetch from a different host than the row taps; Shows.media registers
        // clips under both.
        String url = "http://listen.example/media/audio/" + id + ".wav";
        TestSupport.waitUntil(url, () -> url.equals(MusicService.audioUrl)
                && Shows.player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(name, Shows.text(player, R.id.tv_desc_play));
    }

    /**
     * Both events share down time t, lie on the view's vertical middle and are 50 ms apart, so the
     * view sees one short tap at x.
     */
    private static void tap(View view, int x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2, 0));
    }
}
