package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** A new account on the backend stand-in, logged in there, its token kept where the app keeps it. */
final class PersonalAccount {
    final String userName = TestSupport.newPhone();
    final String token = TestSupport.logIn(userName);

    /** The user's profile as the server holds it. */
    JSONObject info() throws JSONException {
        return new JSONObject(TestSupport.post("customer/queryUserInfo.json", token, "")).getJSONObject("customer");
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
}
