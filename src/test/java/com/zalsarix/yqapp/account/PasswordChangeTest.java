/*
 * Drives the password change screen end to end against the backend. An account is registered and
 * logged in through the main screen's form, and the centre's view with id 2 opens the safety
 * screen. The change helper fills the three password fields and presses OK, so each call uses only
 * what the test passes in. Three refusals are checked by their toasts with the captcha field still
 * empty. Then the captcha is read from the backend log, a matching pair is accepted, and the same
 * login form accepts the new password.
 */
package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterSafetyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    /**
     * Set once the safety screen is built; change reads it through findViewById, so it must not
     * run before that.
     */
    private PersonalCenterSafetyActivity safety;

    private void change(String old, String password, String again) {
        ((EditText) safety.findViewById(R.id.et_change_password_old_password)).setText(old);
        ((EditText) safety.findViewById(R.id.et_change_password_new_password)).setText(password);
        ((EditText) safety.findViewById(R.id.et_change_password_old_password_again)).setText(again);
        // Pressing OK in the same call means each toast checked afterwards belongs to these three
        // values.
        safety.findViewById(R.id.btn_change_password_ok).performClick();
    }

    @Test
    public void changePasswordWithItsCaptchaThenTheNewPasswordLogsIn() {
        TestSupport.backendUp();
        String phone = TestSupport.newPhone();
        LoginScreen.register(phone, "oldpass1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = LoginScreen.open(main);
        LoginScreen.login(form, phone, "oldpass1");
        PersonalCenterActivity centre = LoginScreen.centreShows(
                LoginScreen.started(main, PersonalCenterActivity.class), "用户" + phone.substring(7));
        // The view with id 2 opens PersonalCenterSafetyActivity, which PersonalCenterTest's entry
        // table also checks.
        centre.findViewById(2).performClick();
        safety = Robolectric.buildActivity(PersonalCenterSafetyActivity.class,
                LoginScreen.started(centre, PersonalCenterSafetyActivity.class)).setup().get();
        ImageView captcha = (ImageView) safety.findViewById(R.id.iv_change_password_verification);
        // The captcha image appears only some time after the screen is set up, so the form is
        // filled after it shows.
        TestSupport.waitUntil("the captcha", () -> captcha.getDrawable() != null);

        change("oldpass1", "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        change("oldpass1", "oldpass1", "oldpass1");
        assertEquals("新旧密码不能相同", ShadowToast.getTextOfLatestToast());
        change("oldpass1", "newpass1", "newpass2");
        assertEquals("两次新密码不相同", ShadowToast.getTextOfLatestToast());
        ((EditText) safety.findViewById(R.id.et_change_password_verification))
                .setText(TestSupport.fromBackendLog("captcha for " + phone + ": (\\w+)"));
        // Only this attempt carries the captcha, taken from the line the backend logged for this
        // phone.
        change("oldpass1", "newpass1", "newpass1");
        TestSupport.toast("密码修改成功");

        // The login form built at the start is reused; landing on the personal centre shows the
        // new password was taken.
        LoginScreen.login(form, phone, "newpass1");
        LoginScreen.started(main, PersonalCenterActivity.class);
    }
}
