/*
 * Runs registration in its three steps from the login form. Step one checks the phone number and
 * sends a code, step two checks that code behind a 60-second resend countdown, and step three sets
 * the password. A phone registered first is used to check that a taken number is refused. Step two
 * is built twice from the same intent to check that the countdown still moves one second at a
 * time, and the main looper is advanced by hand to read the button. The new account then logs in
 * through the same form.
 */
package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalRegistrationRule;
import com.zalsarix.yqapp.activity.my.PersonalRegistrationStep1Activity;
import com.zalsarix.yqapp.activity.my.PersonalRegistrationStep2Activity;
import com.zalsarix.yqapp.activity.my.PersonalRegistrationStep3Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registrationInThreeStepsThenTheNewAccountLogsIn() {
        TestSupport.backendUp();
        String taken = TestSupport.newPhone();
        LoginScreen.register(taken, "secret1");
        String phone = TestSupport.newPhone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = LoginScreen.open(main);
        form.findViewById(R.id.tv_registration).performClick();
        PersonalRegistrationStep1Activity step1 = Robolectric.buildActivity(PersonalRegistrationStep1Activity.class,
                LoginScreen.started(main, PersonalRegistrationStep1Activity.class)).setup().get();

        step1.findViewById(R.id.tv_registration_step1_rule).performClick();
        PersonalRegistrationRule rule = Robolectric.buildActivity(PersonalRegistrationRule.class,
                LoginScreen.started(step1, PersonalRegistrationRule.class)).setup().get();
        // The rule screen shows the R.string.rule text unchanged.
        assertEquals(step1.getString(R.string.rule),
                ((TextView) rule.findViewById(R.id.tv_personal_registration_rule_content)).getText().toString());

        EditText etPhone = (EditText) step1.findViewById(R.id.et_registration_step1_phone);
        // Seven digits are refused with the latest toast read at once.
        etPhone.setText("1234567");
        step1.findViewById(R.id.btn_registration_step1).performClick();
        assertEquals("手机号输入有误！", ShadowToast.getTextOfLatestToast());
        etPhone.setText(taken);
        step1.findViewById(R.id.btn_registration_step1).performClick();
        TestSupport.toast("该手机号已注册");
        etPhone.setText(phone);
        step1.findViewById(R.id.btn_registration_step1).performClick();
        // An accepted number starts step two, and a code for it is already in the backend log.
        Intent toStep2 = LoginScreen.started(step1, PersonalRegistrationStep2Activity.class);
        assertTrue(TestSupport.fromBackendLog("SMS code for " + phone + ": (\\d+)") != null);

        // step two, opened a second time within the minute: one countdown, a second a step
        Robolectric.buildActivity(PersonalRegistrationStep2Activity.class, toStep2).setup();
        PersonalRegistrationStep2Activity step2 = Robolectric.buildActivity(PersonalRegistrationStep2Activity.class,
                toStep2).setup().get();
        Button resend = (Button) step2.findViewById(R.id.btn_registration_step2_verification);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One idled second shows 59 seconds left, so only one second was counted.
        assertEquals("59秒后重新获取", resend.getText().toString());

        // a wrong code is refused; after the countdown "重新获取" sends a new code
        EditText etCode = (EditText) step2.findViewById(R.id.et_registration_step2_phone);
        etCode.setText("x");
        step2.findViewById(R.id.btn_registration_step2_next).performClick();
        TestSupport.toast("验证码错误");
        // 62 seconds passes the whole countdown, so the button offers a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("重新获取", resend.getText().toString());
        resend.performClick();
        // The resend button stays disabled while the new countdown runs.
        assertFalse(resend.isEnabled());
        // Matches only once a second code for this phone is logged, and captures that second code.
        String twice = "(?s)SMS code for " + phone + ": \\d+.*SMS code for " + phone + ": (\\d+)";
        TestSupport.waitUntil("a second code", () -> TestSupport.fromBackendLog(twice) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", resend.getText().toString());
        // The second code, the one just sent, is entered and accepted.
        etCode.setText(TestSupport.fromBackendLog(twice));
        step2.findViewById(R.id.btn_registration_step2_next).performClick();
        Intent toStep3 = LoginScreen.started(step2, PersonalRegistrationStep3Activity.class);

        PersonalRegistrationStep3Activity step3 = Robolectric.buildActivity(PersonalRegistrationStep3Activity.class,
                toStep3).setup().get();
        ((EditText) step3.findViewById(R.id.et_registration_step3_password)).setText("newpass1");
        ((EditText) step3.findViewById(R.id.et_registration_step3_invite)).setText("");
        String registered = "(\\S+) POST https://media-server.example/yswApp/customer/register.json";
        // before holds the first captured field of the last register log line; a different value
        // after the click shows a register request was logged.
        String before = TestSupport.fromBackendLog(registered);
        step3.findViewById(R.id.btn_registration_step3_registration).performClick();
        TestSupport.toast("注册成功");
        assertNotEquals(before, TestSupport.fromBackendLog(registered));

        // The form from the start logs the new account in and reaches the personal centre.
        LoginScreen.login(form, phone, "newpass1");
        LoginScreen.started(main, PersonalCenterActivity.class);
    }
}
