package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QQ, Weibo and WeChat sign-in from the 我 tab, through the SDK stand-ins and the app's listeners to thirdPartyLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginThirdPartyTest {

    @Test
    public void qqWeiboAndWechatLoginKeepTheTokenAndOpenThePersonalCentre() {
        TestSupport.backendUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View form = LoginScreen.open(main);

        form.findViewById(R.id.login_QQ).performClick();
        Intent centre = LoginScreen.started(main, PersonalCenterActivity.class);
        String qqToken = LoginScreen.token();
        assertTrue(qqToken.length() > 0);
        LoginScreen.centreShows(centre, "QQ用户");

        form.findViewById(R.id.login_sina).performClick();
        centre = LoginScreen.started(main, PersonalCenterActivity.class);
        String weiboToken = LoginScreen.token();
        assertNotEquals(qqToken, weiboToken);
        String uid = main.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).getString("uid", "");
        LoginScreen.centreShows(centre, "微博用户" + uid);

        // WeChat answers by starting the app's WXEntryActivity
        form.findViewById(R.id.login_weixin).performClick();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        centre = LoginScreen.started(entry, PersonalCenterActivity.class);
        assertNotEquals(weiboToken, LoginScreen.token());
        LoginScreen.centreShows(centre, "微信用户");
    }
}
