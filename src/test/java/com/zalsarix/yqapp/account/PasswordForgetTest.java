/*
 * Follows the forgotten-password path from the login form: the forget screen, then step one, which
 * sends an SMS code to a registered phone, then step two, which takes a captcha and the new
 * password twice. Codes and captchas are read back from the backend log with regular expressions
 * that count earlier matches, so a fresh code can be told from an old one. The main looper is
 * advanced by hand to read the get-code countdown second by second, including on a second step-one
 * screen opened within the minute. At the end the old password is refused and the new one logs in.
 */
package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.FindPasswordStep1Activity;
import com.zalsarix.yqapp.activity.my.FindPasswordStep2Activity;
import com.zalsarix.yqapp.activity.my.ForgetPasswordActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordForgetTest {

    @Test
    public void forgottenPasswordByPhoneThenTheNewPasswordLogsIn() {
        TestSupport.backendUp();
        String phone = TestSupport.newPhone();
        LoginScreen.register(phone, "oldpass1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = LoginScreen.open(main);
        form.findViewById(R.id.tv_forget).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                LoginScreen.started(main, ForgetPasswordActivity.class)).setup().get();
        forget.findViewById(R.id.rl_forget_by_phone_back).performClick();
        FindPasswordStep1Activity step1 = Robolectric.buildActivity(FindPasswordStep1Activity.class,
                LoginScreen.started(forget, FindPasswordStep1Activity.class)).setup().get();

        TextView number = (TextView) step1.findViewById(R.id.et_find_password_step1_number);
        assertEquals("请输入手机号", number.getHint().toString());
        TextView getCode = (TextView) step1.findViewById(R.id.btn_find_password_step1_get_verification);
        // A fresh number that was never registered, so sending a code is refused with the
        // not-registered toast.
        number.setText(TestSupport.newPhone());
        getCode.performClick();
        TestSupport.toast("该用户还未注册，请先注册!");
        number.setText(phone);
        getCode.performClick();
        // The code is logged only after the request has gone through, so the test waits for it
        // instead of reading the log at once.
        TestSupport.waitUntil("the SMS code", () -> TestSupport.fromBackendLog("SMS code for " + phone + ": (\\d+)") != null);
        // A second click before any second has passed must not start a second countdown on the
        // same button.
        getCode.performClick(); // a second code within the first second: still one countdown
        // (?s) lets .* cross log lines; the pattern matches only once two codes for this phone are
        // logged, and captures the later one.
        String twice = "(?s)SMS code for " + phone + ": \\d+.*SMS code for " + phone + ": (\\d+)";
        TestSupport.waitUntil("a second code", () -> TestSupport.fromBackendLog(twice) != null);
        // Two sends still show a single countdown starting at 60, and one idled second takes it to
        // exactly 59.
        assertEquals("60", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", getCode.getText().toString());

        // back within the minute, and the same way again: a screen that counts afresh
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Leaving step one four seconds into the countdown; the step-one screen built next must
        // not carry that countdown over.
        step1.onBackPressed();
        forget.findViewById(R.id.rl_forget_by_phone_back).performClick();
        step1 = Robolectric.buildActivity(FindPasswordStep1Activity.class,
                LoginScreen.started(forget, FindPasswordStep1Activity.class)).setup().get();
        TextView getCodeAgain = (TextView) step1.findViewById(R.id.btn_find_password_step1_get_verification);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two more idled seconds the new button still shows its plain label, so no count
        // runs until it is clicked.
        assertEquals("获取验证码", getCodeAgain.getText().toString());
        ((TextView) step1.findViewById(R.id.et_find_password_step1_number)).setText(phone);
        getCodeAgain.performClick();
        // {2} skips the two earlier codes, so this matches only once a third code is logged.
        String thrice = "(?s)(?:SMS code for " + phone + ": \\d+.*){2}SMS code for " + phone + ": (\\d+)";
        TestSupport.waitUntil("a third code", () -> TestSupport.fromBackendLog(thrice) != null);
        // The countdown starts afresh at 60 on the new screen.
        TestSupport.waitUntil("60", () -> "60".equals(getCodeAgain.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", getCodeAgain.getText().toString());
        ((TextView) step1.findViewById(R.id.et_find_password_step1_verification))
                .setText(TestSupport.fromBackendLog("SMS code for " + phone + ": (\\d+)"));
        // Continuing starts step two, which LoginScreen.started checks as the next screen from
        // step one.
        step1.findViewById(R.id.btn_find_password_continue).performClick();
        FindPasswordStep2Activity step2 = Robolectric.buildActivity(FindPasswordStep2Activity.class,
                LoginScreen.started(step1, FindPasswordStep2Activity.class)).setup().get();

        // step two: the captcha, and the new password twice
        ImageView captcha = (ImageView) step2.findViewById(R.id.iv_find_password_step2_verification);
        TestSupport.waitUntil("the captcha", () -> captcha.getDrawable() != null);
        // The captcha request carries the phone as userName, as the logged GET line shows.
        assertTrue(TestSupport.fromBackendLog("GET (https)://api.example/yswApp/code.jpg\\?userName=" + phone) != null);
        EditText password = (EditText) step2.findViewById(R.id.et_find_password_step2_new_password);
        EditText again = (EditText) step2.findViewById(R.id.et_find_password_step2_new_password_again);
        ((EditText) step2.findViewById(R.id.et_find_password_step2_verification))
                .setText(TestSupport.fromBackendLog("captcha for " + phone + ": (\\w+)"));
        password.setText("newpass1");
        again.setText("newpass2");
        step2.findViewById(R.id.btn_find_password_step2_save).performClick();
        // Unequal passwords are refused right away: the latest toast is read with no wait.
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
        again.setText("newpass1");
        String saved = "(\\S+) POST https://api.example/yswApp/customer/findPwd.json";
        // before holds the first captured field of a findPwd log line, or null if none is logged
        // yet; a different value after the save shows a new request reached the backend.
        String before = TestSupport.fromBackendLog(saved);
        step2.findViewById(R.id.btn_find_password_step2_save).performClick();
        TestSupport.toast("密码重置成功");
        assertNotEquals(before, TestSupport.fromBackendLog(saved));
        // A successful reset closes step two.
        assertTrue(step2.isFinishing());

        // The form from the start now refuses the old password and accepts the new one.
        LoginScreen.login(form, phone, "oldpass1");
        TestSupport.toast("用户名或密码错误");
        LoginScreen.login(form, phone, "newpass1");
        LoginScreen.started(main, PersonalCenterActivity.class);
    }
}
