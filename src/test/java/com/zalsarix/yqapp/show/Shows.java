package com.zalsarix.yqapp.show;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.Constant.Constant;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;
import com.zalsarix.yqapp.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the column and player tests share: the main screen with its music service, a column's screen. */
final class Shows {
    /** The music service's player. */
    static ShadowMediaPlayer player;

    private Shows() {
    }

    /** The main screen, bound to a running MusicService. */
    static MainActivity main() {
        TestSupport.backendUp();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicService.class),
                new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        Constant.mi = null;
        Constant.isOnlyWifi = false;
        Constant.showLinear = 0;
        Constant.playingId = null;
        MusicService.audioUrl = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil("the music service", () -> Constant.mi != null);
        return main;
    }

    /**
     * Registers the server's audio of a column's first episodes (3 s each) as the player gets it: from the column's
     * rows on audio-host.example, from the player's next and previous on listen.example.
     */
    static void media(String columnId, int episodes) {
        for (int i = 1; i <= episodes; i++) {
            for (String host : new String[] {"audio-host.example", "listen.example"}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format("http://%s/media/audio/%s-%02d.wav",
                        host, columnId, i)), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
        }
    }

    /** Opens a column as its callers do (Constant.columnId, itemPeriod) and waits for its episodes. */
    static ActivityController<ShowDetailActivity> open(String columnId, int period) {
        Constant.columnId = columnId;
        Constant.itemPeriod = period;
        return open(new Intent(RuntimeEnvironment.getApplication(), ShowDetailActivity.class));
    }

    static ActivityController<ShowDetailActivity> open(Intent intent) {
        ActivityController<ShowDetailActivity> detail = Robolectric.buildActivity(ShowDetailActivity.class, intent).setup();
        TestSupport.waitUntil("the episodes", () -> periods(detail.get()).size() > 0);
        return detail;
    }

    static ListView list(ShowDetailActivity detail) {
        return ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list_show_detail)).getRefreshableView();
    }

    /** The episode numbers of the rows, top to bottom ("11、" gives 11). */
    static List<Integer> periods(ShowDetailActivity detail) {
        ListView list = list(detail);
        ListAdapter adapter = list.getAdapter();
        List<Integer> periods = new ArrayList<Integer>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            String n = ((TextView) adapter.getView(i, null, list).findViewById(R.id.num_text)).getText().toString();
            periods.add(Integer.valueOf(n.substring(0, n.length() - 1)));
        }
        return periods;
    }

    /** Taps the row of an episode (scrolling it into view first). */
    static void tapRow(ShowDetailActivity detail, int period) {
        ListView list = list(detail);
        int position = list.getHeaderViewsCount() + periods(detail).indexOf(period);
        list.setSelection(position);
        TestSupport.waitUntil("the row of " + period, () -> list.getFirstVisiblePosition() <= position
                && position <= list.getLastVisiblePosition());
        list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
    }

    /** Lets a second pass with the main looper running, for the replies of the requests a tap sent together. */
    static void settle() {
        TestSupport.letAnswersCome(1000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
