package com.zalsarix.yqapp.lovelisten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the love-listen, download and share tests share: the download service, the network, the app's files. */
final class LoveListenSupport {
    private LoveListenSupport() {
    }

    /** Makes MainActivity's bindService reach a real service of that class, as Android would. */
    static void bindService(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), Robolectric.buildService(service).create().get().onBind(null));
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper one task at a time until the condition holds, to catch a passing state. */
    static void stepUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                sleep();
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A file of the app's own folder (download.txt, the histories). */
    static Path aloe(String name) {
        return Paths.get("/data/data/com.zalsarix.yqapp/aloe", name);
    }

    /** The last record of download.txt (records end in "@"), or "" when there is none. */
    static String lastDownloadRecord() {
        try {
            String[] records = read(aloe("download.txt")).split("@");
            return records[records.length - 1];
        } catch (IOException e) {
            return "";
        }
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Android copies a broadcast's intent when it is sent; the host delivers it later, so it copies it here. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowSentIntentCopy extends ShadowContextImpl {
        @Override
        @Implementation
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(new Intent(intent));
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
