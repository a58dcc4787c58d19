/*
 * Runs a first start through the splash and a second that skips the guide. The first part checks
 * the splash background picked for the current hour, that the headline reply is saved in the mPref
 * preference and the recommended itemsList in recommend.txt, and that after six seconds the guide
 * opens, the splash finishes and the guider flag is set. The second part writes a listen history
 * file, starts again to reach MainActivity and checks the history is loaded into MainActivity.map,
 * then restores the file's earlier content.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.activity.GuiderActivity;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.SplashActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** First run: picture of the hour, home data saved, the guide; then the main screen with its services and history. */
    @Test
    public void splashGuideMain() throws Exception {
        SplashActivity splash = MainSupport.splash();
        // Hours 12 to 17 give the afternoon picture, 6 to 11 the morning one and any other hour
        // the evening one; hour 5 or 18 gives evening.
        int hour = LocalTime.now().getHour();
        int picture = hour >= 12 && hour < 18 ? R.drawable.splash_afternoon
                : hour >= 6 && hour < 12 ? R.drawable.splash_morning : R.drawable.splash_evening;
        assertEquals(picture, shadowOf(splash.findViewById(R.id.splash).getBackground()).getCreatedFromResId());
        JSONObject headlines = MainSupport.backend("http://api.example/yswApp/index/headline.json", "");
        // The saved preference must hold the same JSON as a fresh headline reply.
        assertEquals(headlines.toString(), new JSONObject(MainSupport.pref("HeadlineInfo")).toString());
        String recommend = new String(Files.readAllBytes(new File(MainSupport.ALOE, "recommend.txt").toPath()),
                StandardCharsets.UTF_8);
        assertEquals(MainSupport.backend("http://api.example/yswApp/index/hotItems.json", "{'pageNum':'1'}")
                .getJSONObject("itemsList").toString(), new JSONObject(recommend).toString());

        // Six seconds of main-looper time let the splash hand over to its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuiderActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE)
                .getBoolean("guider", false));

        // the next start skips the guide
        File history = new File(MainSupport.ALOE, "listen_history.txt");
        // The existing history is kept so the finally block can put it back; null means there was
        // none, and the file is deleted.
        byte[] saved = history.exists() ? Files.readAllBytes(history.toPath()) : null;
        // One entry, key c05 with value 3, read back below through MainActivity.map.
        Files.write(history.toPath(), "{\"c05\":\"3\"}".getBytes(StandardCharsets.UTF_8));
        try {
            splash = MainSupport.splash();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Intent home = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // MainActivity is built from the splash's own intent, as the app starts it.
            MainSupport.main(home);
            assertEquals("3", MainActivity.map.get("c05"));
        } finally {
            if (saved == null) {
                history.delete();
            } else {
                Files.write(history.toPath(), saved);
            }
        }
    }
}
