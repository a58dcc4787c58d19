/*
 * Signs in with QQ, Weibo and WeChat in turn from one login form. Each sign-in must keep a new
 * token and open the personal centre, which shows a name of that kind. The WeChat leg builds
 * WXEntryActivity from the intent the click started, with a sign-in code that wechatCode picks so
 * the account is female. It then reads the gender back through queryUserInfo.
 */
package com.zalsarix.yqapp.account;

import static org.junit.Assert.assertEquals;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QQ, Weibo and WeChat sign-in from the 我 tab, through the SDK stand-ins and the app's listeners to thirdPartyLogin. */
@RunWith(RobolectricTestRunner.class)
public class LoginThirdPartyTest {

    @Test
    public void qqWeiboAndWechatLoginKeepTheTokenAndOpenThePersonalCentre() throws Exception {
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
        // A different token shows that the Weibo sign-in replaced the QQ session rather than
        // reusing it.
        assertNotEquals(qqToken, weiboToken);
        // If no uid is stored, the empty default leaves just the 微博用户 prefix to match.
        String uid = main.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).getString("uid", "");
        LoginScreen.centreShows(centre, "微博用户" + uid);

        // WeChat answers by starting the app's WXEntryActivity
        form.findViewById(R.id.login_weixin).performClick();
        // Read off the application's started activities, not main's; WXEntryActivity is then built
        // with this intent as WeChat's answer.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The code goes under the SDK's extra for a sign-in response, where WeChat's own answer
        // would carry it.
        answer.putExtra("_wxapi_sendauth_resp_token", wechatCode(2)); // a woman's WeChat account
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        centre = LoginScreen.started(entry, PersonalCenterActivity.class);
        assertNotEquals(weiboToken, LoginScreen.token());
        LoginScreen.centreShows(centre, "微信用户");
        // WeChat's sex 2 must be stored as gender "0", so the app maps the value rather than
        // copying it.
        assertEquals("0", new JSONObject(TestSupport.post("customer/queryUserInfo.json", LoginScreen.token(), ""))
                .getJSONObject("customer").getString("gender")); // 女
    }

    /** A sign-in code for which WeChat answers a user of that sex (1 male, 2 female, 0 unknown). */
    private static String wechatCode(int sex) throws Exception {
        // Tries new codes until one yields a user of the wanted sex. nanoTime plus the counter
        // keeps each code distinct, and the loop ends only on a return or on an exception from a
        // request.
        for (int i = 0; ; i++) {
            String code = "code" + System.nanoTime() + "-" + i;
            JSONObject token = new JSONObject(wechat("/sns/oauth2/access_token?code=" + code));
            // Passes the access token and openid from the code exchange, which the user-info call
            // needs together.
            JSONObject user = new JSONObject(wechat("/sns/userinfo?access_token=" + token.getString("access_token")
                    + "&openid=" + token.getString("openid")));
            if (user.getInt("sex") == sex) {
                return code;
            }
        }
    }

    /**
     * A POST with no body to the WeChat API host. An HTTP error status makes getInputStream throw,
     * and the exception reaches the test as a failure.
     */
    private static String wechat(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.weixin.qq.com" + path).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
