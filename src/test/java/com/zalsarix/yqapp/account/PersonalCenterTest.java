/*
 * Checks the personal centre screen against the backend. It shows the user's name, balance, points
 * and avatar. A sign-in adds five points both on screen and on the server, and a centre opened
 * later shows the day already signed. A table of view ids and screen classes checks where each
 * entry leads in one loop, and id 4 opens a share popup. Logging out empties the stored token, and
 * the server no longer answers for the old one. A second test plants a token the server does not
 * know and checks that no account shows and the info entry opens nothing.
 */
package com.zalsarix.yqapp.account;

import static com.zalsarix.yqapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterConsumeRecordActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterInfoActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterMessageInfoActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterPayCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterSafetyActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    @Test
    public void centreShowsTheUserSignsInOpensItsEntriesAndLogsOut() throws Exception {
        TestSupport.backendUp();
        PersonalAccount user = new PersonalAccount();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        TextView name = centre.findViewById(R.id.tv_personal_name);
        TextView points = centre.findViewById(R.id.personal_center_integral);
        ImageView avatar = centre.findViewById(R.id.iv_personal_head_img);
        // The name arrives from the server after setup, so the test waits for text before
        // comparing it with the server's nickName.
        waitUntil("the user's data", () -> name.getText().length() > 0);
        assertEquals(user.info().getString("nickName"), name.getText().toString());
        assertEquals("云币 10", ((TextView) centre.findViewById(R.id.person_center_coin)).getText().toString());
        assertEquals("积分 0", points.getText().toString());
        waitUntil("the avatar", () -> avatar.getDrawable() != null);

        centre.findViewById(R.id.personal_center_check).performClick();
        // After signing in, the checked marker replaces the check button.
        waitUntil("the sign-in", () -> centre.findViewById(R.id.personal_center_checked).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, centre.findViewById(R.id.personal_center_check).getVisibility());
        assertEquals("积分 5", points.getText().toString());
        assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
        // The server holds the five points too, as currentNum of the first entry in integral.
        assertEquals(5, new JSONObject(TestSupport.post("customer/queryUserInfo.json", user.token, ""))
                .getJSONArray("integral").getJSONObject(0).getInt("currentNum"));
        // A fresh centre for the same token shows the day as already signed.
        Activity again = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitUntil("signed in already", () -> again.findViewById(R.id.personal_center_checked).getVisibility() == View.VISIBLE);

        // Each row pairs a click target, a named id or a bare number, with the screen it must
        // start; getNextStartedActivity takes the intents one by one, so each pass reads only the
        // intent from its own click.
        Object[][] entries = {
            {R.id.personal_center_message, PersonalCenterMessageInfoActivity.class},
            {R.id.personal_center_setting, PersonalCenterSettingActivity.class},
            {1, PersonalCenterInfoActivity.class}, {2, PersonalCenterSafetyActivity.class},
            {3, PersonalCenterPayCenterActivity.class}, {6, PersonalCenterConsumeRecordActivity.class}};
        for (Object[] entry : entries) {
            centre.findViewById((Integer) entry[0]).performClick();
            Intent next = shadowOf(centre).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
        }
        // The view with id 4 opens a popup rather than a screen: the share panel with its WeChat
        // entry.
        centre.findViewById(4).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertNotNull(share.getContentView().findViewById(R.id.share_wechat));

        centre.findViewById(R.id.btn_personal_reLogin).performClick();
        waitUntil("the logout", centre::isFinishing);
        // Logout leaves an empty string under mPref/token; the key is still there.
        assertEquals("", centre.getSharedPreferences("mPref", Context.MODE_PRIVATE).getString("token", null));
        // The server's answer for the old token is now empty.
        assertEquals("", TestSupport.post("customer/queryUserInfo.json", user.token, ""));
    }

    /** A token the server no longer knows (logged out elsewhere): its empty answer shows no account, 基本资料 opens nothing. */
    @Test
    public void aTokenTheServerDoesNotKnowShowsNoAccount() {
        TestSupport.backendUp();
        // A fresh phone number makes the token unique, so no account made in this run can match
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE).edit()
                .putString("token", "gone" + TestSupport.newPhone()).commit();
        String info = "(\\S+) POST https://radio.example/yswApp/customer/queryUserInfo.json";
        // before holds the first captured field of the last queryUserInfo log line, so the wait
        // below can tell when the centre's own request has been logged.
        String before = TestSupport.fromBackendLog(info);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        TestSupport.waitForRequest("the user info asked", info, before);
        // Extra time for any answer to reach the screen, so an empty name is not checked too
        // early.
        TestSupport.letAnswersCome(2000);
        assertEquals("", ((TextView) centre.findViewById(R.id.tv_personal_name)).getText().toString());
        centre.findViewById(1).performClick();
        // With no account shown, the info entry starts nothing.
        assertNull(shadowOf(centre).getNextStartedActivity());
    }
}
