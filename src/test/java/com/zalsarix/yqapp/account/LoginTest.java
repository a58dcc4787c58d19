package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginOnTheMyTabKeepsTheTokenAndOpensThePersonalCentre() {
        TestSupport.backendUp();
        String phone = TestSupport.newPhone();
        LoginScreen.register(phone, "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = LoginScreen.open(main);

        form.findViewById(R.id.login).performClick();
        assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
        LoginScreen.login(form, phone, "wrong");
        TestSupport.toast("用户名或密码错误");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", LoginScreen.token());

        LoginScreen.login(form, phone, "secret1");
        Intent centre = LoginScreen.started(main, PersonalCenterActivity.class);
        String token = LoginScreen.token();
        assertTrue(token.length() > 0);
        LoginScreen.centreShows(centre, "用户" + phone.substring(7));

        // with a valid token the 我 tab opens the personal centre straight away
        main.findViewById(R.id.btn_my).performClick();
        LoginScreen.started(main, PersonalCenterActivity.class);
        assertEquals(token, LoginScreen.token());
    }
}
