// Stand-in for the Tencent QQ SDK's Tencent: answers login and shares as the QQ app would for one local account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("ret", 0);
        // Answers at once without QQ: the same openid for an app id on every call, and a new
        // access token each time.
        values.put("openid", UUID.nameUUIDFromBytes((qqToken.getAppId() + "/local").getBytes())
                .toString().replace("-", "").toUpperCase());
        values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        values.put("expires_in", "7776000");
        answer(listener, new JSONObject(values));
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        // The expiry is ignored here.
        qqToken.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    // The stand-in answers at once and starts no QQ activity, so no result comes back here.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("ret", 0);
        answer(listener, new JSONObject(values));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        // Like shareToQQ, ignores params and reports success without reaching Qzone.
        shareToQQ(activity, params, listener);
    }

    private static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}
