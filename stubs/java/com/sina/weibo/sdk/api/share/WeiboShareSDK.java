// Stand-in for the Sina Weibo SDK's WeiboShareSDK: its share API answers as the Weibo app would,
// by starting the calling activity again (single top) with ERR_OK, for handleWeiboResponse to read.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    private static final String ERR_CODE = "_weibo_resp_errcode";
    private static final String TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                // Only the code and transaction are read back, so errMsg stays null here; the real
                // SDK also fills it from the answer.
                response.errCode = intent.getIntExtra(ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
                response.transaction = intent.getStringExtra(TRANSACTION);
                handler.onResponse(response);
                return true;
            }

            // Ignores the message, auth info, token and listener, and reaches no Weibo app; the
            // real SDK hands the message to Weibo to share.
            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener authListener) {
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(ERR_CODE, WBConstants.ErrorCode.ERR_OK);
                intent.putExtra(TRANSACTION, request.transaction);
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
