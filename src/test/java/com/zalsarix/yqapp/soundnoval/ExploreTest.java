package com.zalsarix.yqapp.soundnoval;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalActivity;
import com.zalsarix.yqapp.bean.GetSoundNovalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void home() {
        TestSupport.backendUp();
        new GetSoundNovalData(RuntimeEnvironment.getApplication());
        TestSupport.waitUntil("prefetch", () -> RuntimeEnvironment.getApplication().getSharedPreferences("mPref", 0).getString("soundNovalListInfo", null) != null);
        Activity a = Robolectric.buildActivity(SoundNovalActivity.class).setup().get();
        PullToRefreshListView p = a.findViewById(R.id.lv_sound_noval_listview);
        ListView l = p.getRefreshableView();
        TestSupport.waitUntil("x", () -> true);
        dump(l);
        pull(p);
        TestSupport.waitUntil("page2", () -> l.getAdapter().getCount() > 4);
        dump(l);
        pull(p);
        TestSupport.waitUntil("page3", () -> l.getAdapter().getCount() > 5);
        dump(l);
        pull(p);
        TestSupport.waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }

    static void pull(PullToRefreshListView p) {
        ListView l = p.getRefreshableView();
        for (int i = 0; i < 50 && l.getLastVisiblePosition() < l.getCount() - 1; i++) {
            l.scrollListBy(200);
        }
        System.out.println("after first " + l.getFirstVisiblePosition() + " last " + l.getLastVisiblePosition());
        float x = p.getWidth() / 2f, y = p.getHeight() - 1;
        long t = android.os.SystemClock.uptimeMillis();
        p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE, x, y - i * y / 20, 0));
        }
        p.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 21, android.view.MotionEvent.ACTION_UP, x, 0, 0));
    }

    static void dump(ListView l) {
        System.out.println("count " + l.getAdapter().getCount() + " children " + l.getChildCount());
        for (int i = 0; i < l.getChildCount(); i++) System.out.println(i + " " + TestSupport.visibleTexts(l.getChildAt(i)));
    }
}
