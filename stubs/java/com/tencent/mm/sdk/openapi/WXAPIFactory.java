// Stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI answers each request as the WeChat app would,
// by starting the app's wxapi.WXEntryActivity with the answer (a sign-in gets ERR_OK and a fresh code).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final String AUTH_STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Skips argument checks and never reaches WeChat: each request returns straight to
                // the app as a success, and a sign-in gets a random code.
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(TRANSACTION, req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra(AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
                    intent.putExtra(AUTH_STATE, ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                // No signature check is made, and the answer's type depends only on a sign-in code
                // being present.
                if (intent.hasExtra(AUTH_CODE)) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(AUTH_CODE);
                    auth.state = intent.getStringExtra(AUTH_STATE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
