package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the account tests share: the 我 tab's login form, started screens, the token, accounts on the server. */
final class LoginScreen {
    private LoginScreen() {
    }

    /** Starts the main screen and taps 我; with no valid token the login form shows. Returns its view. */
    static View open(MainActivity main) {
        main.findViewById(R.id.btn_my).performClick();
        TestSupport.waitUntil("the login form", () -> {
            View form = main.findViewById(R.id.login);
            return form != null && form.isShown();
        });
        return main.findViewById(R.id.login).getRootView();
    }

    static void login(View form, String user, String password) {
        ((EditText) form.findViewById(R.id.et_pass)).setText(user);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(R.id.login).performClick();
    }

    /** Waits for the next screen the activity starts and checks which it is. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        TestSupport.waitUntil(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mPref", Context.MODE_PRIVATE)
                .getString("token", "");
    }

    /** Opens the personal centre as started; waits until it shows the account's name (read with the kept token). */
    static PersonalCenterActivity centreShows(Intent intent, String name) {
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        TextView tvName = (TextView) centre.findViewById(R.id.tv_personal_name);
        TestSupport.waitUntil("the personal centre's name " + name, () -> tvName.getText().toString().startsWith(name));
        return centre;
    }

    /** An account a test needs before its screen starts. */
    static void register(String phone, String password) {
        TestSupport.post("customer/register.json", null,
                "{'userName':'" + phone + "','password':'" + password + "','inviteCode':''}");
    }
}
