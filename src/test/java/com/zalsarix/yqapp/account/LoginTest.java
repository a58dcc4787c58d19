/*
 * Drives the login form behind MainActivity's 我 tab against the running backend. The first test
 * goes from empty fields through a wrong password to the right one, and checks that a token is
 * kept only on success and that a later tap goes straight to the personal centre. The second test
 * checks that answers which come while the screen is stopped, while the network is cut, or after
 * the screen is destroyed are handled without a failure.
 */
package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOnTheMyTabKeepsTheTokenAndOpensThePersonalCentre() {
        TestSupport.backendUp();
        // A fresh phone number, so the account registered next cannot clash with another test's
        // account.
        String phone = TestSupport.newPhone();
        LoginScreen.register(phone, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = LoginScreen.open(main);

        form.findViewById(R.id.login).performClick();
        // Read at once, with no wait: the empty-field check answers before any request is made.
        assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
        LoginScreen.login(form, phone, "wrong");
        TestSupport.toast("用户名或密码错误");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", LoginScreen.token());

        LoginScreen.login(form, phone, "secret1");
        Intent centre = LoginScreen.started(main, PersonalCenterActivity.class);
        String token = LoginScreen.token();
        assertTrue(token.length() > 0);
        // The shown name is 用户 plus the phone's last four digits. newPhone makes 11 digits, so for
        // 13012345678, substring(7) is "5678".
        LoginScreen.centreShows(centre, "用户" + phone.substring(7));

        // with a valid token the 我 tab opens the personal centre straight away
        main.findViewById(R.id.btn_my).performClick();
        LoginScreen.started(main, PersonalCenterActivity.class);
        assertEquals(token, LoginScreen.token());
    }

    /** The 我 tab's answer after the screen is left; a login with no network; a login answered after the screen is gone. */
    @Test
    public void answersThatFailOrComeAfterTheScreenIsLeft() {
        TestSupport.backendUp();
        String phone = TestSupport.newPhone();
        LoginScreen.register(phone, "secret1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.btn_my).performClick();
        // Stopped with its state saved right after the tap, so the tab's answer comes while the
        // screen is not resumed.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // Waits until fragment 4, the one the label names as the login form, has been added even
        // though the screen is stopped.
        TestSupport.waitUntil("the login form taken in", () -> screen.get().fragments.get(4).isAdded());
        screen.restart().resume();
        View form = LoginScreen.open(screen.get());

        // With https sent to a closed port, the login request fails and the form must report it
        // with a toast.
        TestSupport.offline("https", () -> {
            LoginScreen.login(form, phone, "secret1");
            TestSupport.toast("登录失败");
        });

        // Group 1 is the first field of the backend's log line for this request, its time. A
        // different last match after the tap shows that a new request was logged.
        String login = "(\\S+) POST https://audio-api.example/yswApp/customer/userLogin.json";
        String before = TestSupport.fromBackendLog(login);
        LoginScreen.login(form, phone, "secret1");
        // Destroyed right after the tap, so the login answer arrives for a screen that is gone.
        screen.pause().stop().destroy();
        TestSupport.waitForRequest("the login asked", login, before);
        // the 我 tab's own question, answered after its screen is gone
        String info = "(\\S+) POST https://api.example/yswApp/customer/queryUserInfo.json";
        String asked = TestSupport.fromBackendLog(info);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().findViewById(R.id.btn_my).performClick();
        left.pause().stop().destroy();
        TestSupport.waitForRequest("the user info asked", info, asked);
        // Two seconds of looper time for the late answers to be handled; the test passes if
        // nothing throws.
        TestSupport.letAnswersCome(2000);
    }
}
