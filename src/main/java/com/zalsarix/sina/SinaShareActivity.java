/*
 * Shares a music-type message to Weibo from an Activity started with a "bundle" extra that holds
 * audioUrl, title, imageUrl, targetUrl, summary and state. onCreate registers the app and sends
 * the share at once, and when it is recreated with saved state it also reads the Weibo reply from
 * its intent; onNewIntent reads the reply when Weibo returns to an existing instance. Replies land
 * in onResponse, which toasts the outcome and closes the Activity. When the SDK authorizes,
 * MyWeiboAuthListener stores the new token so that later shares reuse it through
 * AccessTokenKeeper.
 */
package com.zalsarix.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.wxapi.AccessTokenKeeper;

/**
 * 新浪微博分享功能
 */
public class SinaShareActivity extends Activity implements IWeiboHandler.Response{
    private IWeiboShareAPI  mWeiboShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();      // 将应用注册到微博客户端
        // The intent is checked for a reply only on recreation; a first launch goes straight to
        // building and sending the share.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);//当前应用唤起微博分享后，返回当前应用
        }
        // All six values come from one Bundle under the key "bundle"; state chooses the link built
        // in getMusicObj.
        Bundle args = getIntent().getBundleExtra("bundle");
        String audioUrl = args.getString("audioUrl"); // 音频Url
        String title = args.getString("title"); // 标题
        String imageUrl = args.getString("imageUrl"); // 图片Url
        String targetUrl = args.getString("targetUrl"); // 点击分享链接的ID值
        String summary = args.getString("summary"); // 摘要
        String state = args.getString("state"); // 1代表音频 2小说 3栏目 4邀请
        sendMultiMessage(audioUrl,title,imageUrl,targetUrl,summary,state);
    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    /**
     * 接收微博客户端返回的分享结果。
     * 
     * @param baseResp 微博响应数据对象
     */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only the OK, cancel and fail codes are handled; any other code shows nothing and leaves
		// the Activity open.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			finish();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			Log.i("aloe", "error:" + baseResp.errMsg);
			finish();
			break;
		}
	}
    
    private void sendMultiMessage(String audioUrl, String title, String imageUrl,String targetUrl, String summary, String state) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject= getMusicObj(audioUrl,title,imageUrl,targetUrl,summary,state);
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Uses the token saved by MyWeiboAuthListener when there is one; with none, an empty
        // string is passed along with authInfo and the listener.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
        	token = accessToken.getToken();
		}
        // The listener receives authorization results, while the share result arrives separately
        // in onResponse through handleWeiboResponse.
        mWeiboShareAPI.sendRequest(SinaShareActivity.this, request, authInfo, token, new MyWeiboAuthListener());

    }
    
    /**
     * An inner class, so that onComplete can reach the Activity's application context to save the
     * token; cancel is ignored.
     */
    class MyWeiboAuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
        	// 从 Bundle 中解析 Token
            final Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);         
            //保存 Token 到 SharedPreferences
            AccessTokenKeeper.writeAccessToken(SinaShareActivity.this.getApplicationContext(), newToken);	
        	Log.i("aloe", "token saved");
        }

		@Override
		public void onWeiboException(WeiboException e) {
			Log.i("aloe", "error:" + e.getMessage());
		}

		@Override
		public void onCancel() {
			
		}
    }

  


    /**
     * 创建多媒体（音乐）消息用于分享
     * audioUrl, title, imageUrl,targetUrl, summary, state
     * @return
     */
    private MusicObject getMusicObj(String audioUrl, String title, String imageUrl,String targetUrl, String summary, String state) {
        // 创建媒体消息
    	MusicObject musicObject = new MusicObject();
    	musicObject.identify = Utility.generateGUID();
    	musicObject.title = title;
    	musicObject.description = summary;
    	// 设置 Bitmap 类型的图片到音乐对象里
    	Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
    	musicObject.setThumbImage(bitmap);
    	// state must be non-null. "1" links straight to the audio, "2" and "3" link to a page
    	// named after targetUrl, and any other value, including "4", gets the invite link; for
    	// example, state "3" with targetUrl "42" yields the column page 42.html.
    	if (state.equals("1")) {
    		musicObject.actionUrl = audioUrl;
		}else if (state.equals("2")) {
			musicObject.actionUrl = "http://radio.example/yswpc/soundNovalShare/"+targetUrl+".html";
		} else if (state.equals("3")) {
			musicObject.actionUrl = "http://radio.example/yswpc/columnShare/"+targetUrl+".html";
		}else {
			musicObject.actionUrl = "http://radio.example/yswApp/customer/invitetoShare.json?customerId="+targetUrl;
		}
    	musicObject.duration = 2;
    	musicObject.defaultText = "Music 云声电台";
    	return musicObject;
    }
}
