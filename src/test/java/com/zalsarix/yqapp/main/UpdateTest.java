/*
 * Tests of the update check the main screen runs when it starts. The backend's update record at
 * UPDATE is compared with this build's versionCode, and a newer record brings up a dialog: its
 * negative button only closes it, and its positive button starts a download whose progress appears
 * as a notification. The helper dialog() waits for an AlertDialog that differs from the one passed
 * in, which lets a test tell a second start's dialog from the first. The last test shows that the
 * dialog is kept in a fragment tagged "updateDialog", so it survives leaving the screen and a
 * recreate.
 */
package com.zalsarix.yqapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.CheckUpdate;
import com.zalsarix.yqapp.activity.MainActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Used both to read the record through MainSupport.backend and to find the check's POST in the
     * backend log.
     */
    private static final String UPDATE = "https://www.app-vendor.example/yswApp/download/update.txt";

    /** The backend's record is newer than this build: the dialog, "later" closes it, "update now" downloads. */
    @Test
    public void newerVersion() throws Exception {
        TestSupport.backendUp();
        JSONObject update = MainSupport.backend(UPDATE, "");
        Application app = RuntimeEnvironment.getApplication();
        // Precondition: the record has to be newer than the installed build, or no dialog would be
        // expected.
        assertTrue(update.getInt("version_code")
                > app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The download is written under external storage (see the file check at the end), so that
        // storage is reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainSupport.main(null);
        AlertDialog later = dialog(null);
        assertEquals("检测到版本更新", shadowOf(later).getTitle().toString());
        assertEquals(update.getString("version_desc"), shadowOf(later).getMessage().toString());
        assertEquals("以后再说", later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(later.isShowing());

        // A second start makes a new check; passing the dismissed dialog makes the wait ignore it.
        MainSupport.main(null);
        AlertDialog now = dialog(later);
        assertEquals("立即更新", now.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        now.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Main-looper tasks run one at a time until the first notification is posted, so the
        // progress notification can be read before later tasks remove it.
        while (shadowOf(nm).getAllNotifications().isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("更新通知", progress.tickerText.toString());
        // Drains the remaining tasks, which close the dialog and end the download.
        ShadowLooper.idleMainLooper();
        assertFalse(now.isShowing());
        // the package is not one signed like this app: the code deletes it and says the download failed
        TestSupport.toast("下载失败");
        // The progress notification is removed once the failure is shown.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // A GET for version_path in the backend log shows that the package was actually requested.
        assertTrue(TestSupport.fromBackendLog("GET (" + update.getString("version_path") + ")") != null);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ysdt/Update/"
                + update.getString("version_name")).exists());
    }

    /** This build already has the backend's version: nothing is shown. */
    @Test
    public void sameVersion() throws Exception {
        TestSupport.backendUp();
        JSONObject update = MainSupport.backend(UPDATE, "");
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionCode is set equal to the record's, so the check finds nothing
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode =
                update.getInt("version_code");
        // Read before the screen starts and passed to waitForRequest with the same pattern, so the
        // wait concerns the check this screen makes.
        String asked = TestSupport.fromBackendLog("(\\S+) POST " + UPDATE);
        MainSupport.main(null);
        TestSupport.waitForRequest("the check", "(\\S+) POST " + UPDATE, asked);
        // Gives the answer time to arrive; even then no alert dialog may exist.
        TestSupport.letAnswersCome(3000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The answer comes after the screen is left: the dialog shows on return, and it outlives a rotation. */
    @Test
    public void leftAndRotated() throws Exception {
        TestSupport.backendUp();
        JSONObject update = MainSupport.backend(UPDATE, "");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog from setup()'s own check is dismissed first, so the one awaited later comes
        // from the manual check.
        dialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The state is saved before the stop, so the answer below arrives at a screen that is
        // paused, saved and stopped.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // a check like the one the screen makes at its start, answered after the screen is left
        new CheckUpdate(screen.get()).checkVersion();
        // The dialog fragment is added under its tag while the screen is still stopped.
        TestSupport.waitUntil("the dialog taken in",
                () -> screen.get().getFragmentManager().findFragmentByTag("updateDialog") != null);
        screen.restart().resume();
        assertTrue(dialog(null).isShowing());
        // After the rebuild the fragment manager restores the DialogFragment under the same tag,
        // and its dialog shows the same description again.
        screen.recreate();
        DialogFragment restored = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("updateDialog");
        assertTrue(restored.getDialog().isShowing());
        assertEquals(update.getString("version_desc"),
                shadowOf((AlertDialog) restored.getDialog()).getMessage().toString());
    }

    /**
     * Waits until an alert dialog exists and is not before; a null before accepts any dialog.
     */
    private static AlertDialog dialog(AlertDialog before) {
        TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
