// Stand-in for xUtils 2 BitmapUtils: loads an image off the main thread and shows it in an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    /**
     * Unlike xUtils, nothing is cached here, and an earlier load into the same view is not
     * cancelled.
     */
    public void display(final ImageView container, final String uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(uri).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                main.post(() -> container.setImageBitmap(bitmap));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
