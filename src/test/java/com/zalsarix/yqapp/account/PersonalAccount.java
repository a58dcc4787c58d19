package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.zalsarix.yqapp.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** A new account on the backend stand-in, logged in there, its token kept where the app keeps it. */
final class PersonalAccount {
    final String userName = "139" + String.format("%08d", System.nanoTime() % 100000000L);
    final String token;

    PersonalAccount() {
        post("customer/register.json", null, "{'userName':'" + userName + "','password':'pw123456'}");
        try {
            token = new JSONObject(post("customer/userLogin.json", null,
                    "{'userName':'" + userName + "','password':'pw123456'}")).getString("token");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE).edit()
                .putString("token", token).commit();
    }

    /** The user's profile as the server holds it. */
    JSONObject info() throws JSONException {
        return new JSONObject(post("customer/queryUserInfo.json", token, "")).getJSONObject("customer");
    }

    /** In the picture popup a screen shows: from the album, a picture picked and cropped. */
    static void pickPicture(Activity screen) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_personal_center_info_popup_local).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    static String post(String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://radio.example/yswApp/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(reply);
            }
            return reply.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
