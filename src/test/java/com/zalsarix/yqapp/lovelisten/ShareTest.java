/*
 * Checks that every share-menu entry hands the right content to QQ, QZone, WeChat chat, WeChat
 * moments and Weibo. For a column, that content is its name, description, link and picture; for
 * the player, it is the playing episode's name and audio. openColumn wraps MyApplication.api in a
 * proxy that records each WeChat sendReq, binds MusicService, sets up MainActivity, and opens
 * ShowDetailActivity for column c07 at period 3, keeping its loaded title in name. Two Robolectric
 * shadows record in static fields what shareToQQ and Weibo's sendRequest were given, then call the
 * real methods so each share completes and reports success. The SDK packages are instrumented so
 * those classes can be shadowed at all.
 */
package com.zalsarix.yqapp.lovelisten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.zalsarix.sina.SinaShareActivity;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.MyApplication;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.service.MusicService;
import com.zalsarix.yqapp.wxapi.WXEntryActivity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** The share menu: each service's stand-in gets the title, text, link and picture of a column or of the playing episode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShareTest.ShadowTencent.class, ShareTest.ShadowWeiboShareSDK.class},
        instrumentedPackages = {"com.tencent.tauth", "com.sina.weibo.sdk.api.share"})
public class ShareTest {

    // Share link expected for column c07. Weibo is expected to get a different address.
    private static final String LINK = "http://app.example/share/columnShare/c07.html";
    private static final String PICTURE = "http://audio-host.example/media/img/c07.png";

    private Application app;
    // A concurrent list, because the proxy adds requests while the test polls its size. It is a
    // fresh instance for each test.
    private final List<Object> wechat = new CopyOnWriteArrayList<Object>();
    private ShowDetailActivity detail;
    private String name;

    @Before
    public void openColumn() {
        TestSupport.backendUp();
        app = RuntimeEnvironment.getApplication();
        // Kept so the proxy can pass every call through to the real api.
        IWXAPI api = MyApplication.api;
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    Object result = method.invoke(api, args); // the answer is started before the request is counted
                    // Only sendReq is recorded; every other method just goes through.
                    if (method.getName().equals("sendReq")) {
                        wechat.add(args[0]);
                    }
                    return result;
                });
        // MainActivity is set up here so the player test can reach MainActivity.playFragment from
        // a running activity.
        LoveListenSupport.bindService(MusicService.class);
        Robolectric.buildActivity(MainActivity.class).setup();
        // ShowDetailActivity is built without an intent, so it reads its column and period from
        // these static fields.
        Constant.columnId = "c07";
        Constant.itemPeriod = 3;
        detail = Robolectric.buildActivity(ShowDetailActivity.class).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.textview_title);
        // An empty title means the column has not loaded yet. The loaded title becomes the
        // expected share title.
        TestSupport.waitUntil("the column", () -> title.getText().length() > 0);
        name = title.getText().toString();
    }

    @Test
    public void columnShareReachesEachService() {
        // Expected column description, used as QQ's summary and as the description in the WeChat
        // and Weibo shares.
        String text = "一天要闻，晚间回顾。";
        View share = detail.findViewById(R.id.ib_share_show);
        menu(share).findViewById(R.id.share_qq).performClick();
        // The success toast shows QQ's callback ran, and by then shared holds the params passed to
        // shareToQQ.
        TestSupport.toast("分享成功");
        assertEquals(name, ShadowTencent.shared.getString("title"));
        assertEquals(text, ShadowTencent.shared.getString("summary"));
        assertEquals(LINK, ShadowTencent.shared.getString("targetUrl"));
        assertEquals(PICTURE, ShadowTencent.shared.getString("imageUrl"));

        // Reset so the previous 分享成功 cannot satisfy the next toast check.
        ShadowToast.reset();
        menu(share).findViewById(R.id.share_qzone).performClick();
        TestSupport.toast("分享成功");
        assertEquals(name, ShadowTencent.shared.getString("title"));
        // QZone takes a list of image addresses, not one string, so only its first entry is
        // compared.
        assertEquals(PICTURE, ShadowTencent.shared.getStringArrayList("imageUrl").get(0));

        // Scene 0 is WeChat chat and scene 1 is moments, and req.scene must match the loop index.
        // Requests accumulate, so after the first click the list holds 1 and after the second it
        // holds 2, which is why sent is scene + 1.
        for (int scene = 0; scene <= 1; scene++) {
            menu(share).findViewById(scene == 0 ? R.id.share_wechat : R.id.share_moments).performClick();
            int sent = scene + 1;
            TestSupport.waitUntil("the WeChat request", () -> wechat.size() == sent);
            SendMessageToWX.Req req = (SendMessageToWX.Req) wechat.get(scene);
            assertEquals(scene, req.scene);
            assertEquals(name, req.message.title);
            assertEquals(text, req.message.description);
            assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // A non-null thumbData means the picture was downloaded into the message.
            assertNotNull("the picture was fetched", req.message.thumbData);
            // Because the proxy starts the answer before counting the request, the WXEntryActivity
            // intent already exists once the size matches. Building that activity finishes it at
            // once.
            Intent answer = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        }

        menu(share).findViewById(R.id.share_weibo).performClick();
        Intent start = weiboScreen();
        assertEquals(SinaShareActivity.class.getName(), start.getComponent().getClassName());
        // Setting up SinaShareActivity sends the request through the proxied Weibo API, which
        // stores it in ShadowWeiboShareSDK.sent.
        ActivityController<SinaShareActivity> sina = Robolectric.buildActivity(SinaShareActivity.class, start).setup();
        MusicObject shared = ShadowWeiboShareSDK.sent.multiMessage.mediaObject;
        assertEquals(name, shared.title);
        assertEquals(text, shared.description);
        assertEquals("http://radio.example/yswpc/columnShare/c07.html", shared.actionUrl);
        ShadowToast.reset();
        // Hands the SDK's answer back through newIntent, which toasts success and finishes the
        // screen.
        sina.newIntent(shadowOf(sina.get()).getNextStartedActivity());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sina.get().isFinishing());
    }

    @Test
    public void thePlayerSharesTheEpisodeItPlays() {
        // Every source gets a 3000 ms duration and no preparation delay, so any episode can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Constant.isOnlyWifi = false;
        ListView rows = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list_show_detail)).getRefreshableView();
        // More than two children means child 2 exists. Clicking it plays the c07-02 audio, as the
        // next wait checks.
        TestSupport.waitUntil("the episodes", () -> rows.getChildCount() > 2);
        rows.getChildAt(2).performClick();
        String audio = "http://audio-host.example/media/audio/c07-02.wav";
        TestSupport.waitUntil("the episode playing", () -> audio.equals(MusicService.audioUrl));
        // The player's share button, which shares the playing episode instead of the column.
        View share = MainActivity.playFragment.getView().findViewById(R.id.play_share);

        menu(share).findViewById(R.id.share_qq).performClick();
        TestSupport.toast("分享成功");
        // Episode shares put the episode name in the summary and add its audio address.
        assertEquals("国际新闻速递", ShadowTencent.shared.getString("summary"));
        assertEquals(audio, ShadowTencent.shared.getString("audio_url"));

        menu(share).findViewById(R.id.share_moments).performClick();
        // A count of 1 is enough because wechat is a new list in every test.
        TestSupport.waitUntil("the WeChat request", () -> wechat.size() == 1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) wechat.get(0);
        // The title is still the column's name, while the media object carries the episode's music
        // address.
        assertEquals(name, req.message.title);
        assertEquals(audio, ((WXMusicObject) req.message.mediaObject).musicUrl);

        menu(share).findViewById(R.id.share_weibo).performClick();
        Robolectric.buildActivity(SinaShareActivity.class, weiboScreen()).setup();
        assertEquals("国际新闻速递", ShadowWeiboShareSDK.sent.multiMessage.mediaObject.description);
        assertEquals(audio, ShadowWeiboShareSDK.sent.multiMessage.mediaObject.actionUrl);
    }

    /** Waits until the newest screen started is the Weibo one (the menu starts it on a worker thread), and takes it. */
    private Intent weiboScreen() {
        // Peeks without removing the intent, so the poll can repeat until the Weibo screen is next
        // in the queue.
        TestSupport.waitUntil("the Weibo screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SinaShareActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(app).getNextStartedActivity();
    }

    // Each click opens a new popup, so the latest popup window's content is the menu just shown.
    private View menu(View share) {
        share.performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Keeps what the app hands to QQ, then lets the stand-in answer. */
    @Implements(Tencent.class)
    public static class ShadowTencent {
        /**
         * Static because Robolectric makes a shadow per Tencent object while the test reads one
         * place. It keeps the last params shared.
         */
        static Bundle shared;
        @RealObject
        private Tencent real;

        @Implementation
        protected void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
            shared = params;
            // The @Direct reflector runs the real shareToQQ, skipping this shadow, so there is no
            // recursion and the real callback still fires.
            reflector(TencentReflector.class, real).shareToQQ(activity, params, listener);
        }
    }

    @ForType(Tencent.class)
    interface TencentReflector {
        @Direct
        void shareToQQ(Activity activity, Bundle params, IUiListener listener);
    }

    /** Keeps the request the app sends to Weibo, then lets the stand-in answer. */
    @Implements(WeiboShareSDK.class)
    public static class ShadowWeiboShareSDK {
        /**
         * The last request passed to sendRequest, read after SinaShareActivity sets up.
         */
        static SendMultiMessageToWeiboRequest sent;

        @Implementation
        protected static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
            // @Static @Direct calls the real factory, and its API object is then wrapped.
            IWeiboShareAPI api = reflector(WeiboReflector.class).createWeiboAPI(context, appKey);
            return (IWeiboShareAPI) Proxy.newProxyInstance(IWeiboShareAPI.class.getClassLoader(),
                    new Class<?>[]{IWeiboShareAPI.class}, (proxy, method, args) -> {
                        if (method.getName().equals("sendRequest")) {
                            // The request is the second argument of sendRequest.
                            sent = (SendMultiMessageToWeiboRequest) args[1];
                        }
                        // Every call, sendRequest included, still reaches the real API, so the
                        // share flow goes on to its answer.
                        return method.invoke(api, args);
                    });
        }
    }

    @ForType(WeiboShareSDK.class)
    interface WeiboReflector {
        @Static
        @Direct
        IWeiboShareAPI createWeiboAPI(Context context, String appKey);
    }
}
