package com.zalsarix.yqapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalsarix.yqapp.main.MainSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the app at its launcher activity as Android would, lets the splash end, and
 * prints each screen it lands on (the first-run guide, then the main screen) with its title and visible texts.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Activity screen = MainSupport.splash(); // the main screen shows what the splash fetches
        show(screen);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(screen);
            if (screen.findViewById(R.id.start) != null) {
                // the guide: its last page's button leads on
                screen.findViewById(R.id.start).performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        if (screen.getActionBar() != null && screen.getActionBar().getCustomView() != null) {
            System.out.println("   action bar: " + TestSupport.visibleTexts(screen.getActionBar().getCustomView()));
        }
        System.out.println("   " + TestSupport.visibleTexts(screen.getWindow().getDecorView()));
    }
}
