package com.zalsarix.yqapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: waiting on the app's HTTP calls, the backend stand-in, its log, a screen's texts. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the backend's log holds a newer match of the request's pattern (group 1, the time) than the one
     * taken before the request was sent.
     */
    public static void waitForRequest(String what, String request, String before) {
        waitUntil(what, () -> !Objects.equals(before, fromBackendLog(request)));
    }

    /** Runs the main looper for that long: time for an answer to come and be handled, where the check is that it does nothing. */
    public static void letAnswersCome(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("answers", () -> System.currentTimeMillis() > end);
    }

    /** Runs the action with no network for the scheme's requests ("http" or "https"): a proxy on a closed port. */
    public static void offline(String scheme, Runnable action) {
        System.setProperty(scheme + ".proxyHost", "127.0.0.1");
        System.setProperty(scheme + ".proxyPort", "9");
        try {
            action.run();
        } finally {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    /** Waits until the latest toast reads the text. */
    public static void toast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the list shows a first row (after the pull-to-refresh header) of the kind with that view. */
    public static void waitForRow(ListView rows, int id) {
        waitUntil("a row", () -> rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(id) != null);
    }

    /**
     * Waits until the backend stand-in answers on port 80 (the build starts it beside the tests); the app's data folder,
     * which the splash makes at every start, is there whichever test runs first.
     */
    public static void backendUp() {
        new File("/data/data/com.zalsarix.yqapp/aloe").mkdirs();
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", 80)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("backend stand-in is not up on 127.0.0.1:80");
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new AssertionError(ie);
                }
            }
        }
    }

    /** Posts a body to the backend stand-in as the app does (with the token, if any); returns its reply. */
    public static String post(String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/yswApp/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** Registers the phone (password pw123456), logs it in, keeps its token as the app does; returns the token. */
    public static String logIn(String phone) {
        post("customer/register.json", null, "{'userName':'" + phone + "','password':'pw123456'}");
        try {
            String token = new JSONObject(post("customer/userLogin.json", null,
                    "{'userName':'" + phone + "','password':'pw123456'}")).getString("token");
            RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE).edit()
                    .putString("token", token).commit();
            return token;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The last match of group 1 of the pattern in the backend's log (SMS codes, captcha texts). */
    public static String fromBackendLog(String regex) {
        try {
            String log = new String(Files.readAllBytes(Paths.get("target", "backend.log")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile(regex).matcher(log);
            String last = null;
            while (m.find()) {
                last = m.group(1);
            }
            return last;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action with System.exit caught: "exit N" for the status it exits with, null if it does not exit. */
    public static String exitOf(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException) {
                    return t.getMessage();
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Pulls a pull-to-refresh list up from its end as a finger does: to the last row, a drag up, let go. */
    public static void pullUp(PullToRefreshAdapterViewBase<? extends AbsListView> view) {
        AbsListView list = view.getRefreshableView();
        for (int i = 0; i < 50 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        float x = view.getWidth() / 2f, y = view.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y - i * y / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
