// Stand-in for the Tencent QQ SDK's UserInfo: answers the profile of the one local account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("ret", 0);
        values.put("gender", "男");
        values.put("nickname", "QQ用户");
        values.put("figureurl_qq_1", "http://q.qlogo.cn/qqapp/" + token.getAppId() + "/" + token.getOpenId() + "/40");
        final JSONObject response = new JSONObject(values);
        // Posts a fixed profile using only the token's ids, whereas the SDK fetches the real one
        // over the network.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}
