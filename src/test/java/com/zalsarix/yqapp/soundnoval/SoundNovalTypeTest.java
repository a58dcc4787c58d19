package com.zalsarix.yqapp.soundnoval;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A category's books: result count, pages, the 最热 / 连载中 / 已完结 filters, a row opening its own book. */
@RunWith(RobolectricTestRunner.class)
public class SoundNovalTypeTest {

    @Test
    public void categoryPagesFiltersAndOpensTheRowsOwnBook() {
        Activity category = Novels.novelCategory();
        TextView results = category.findViewById(R.id.sound_noval_result_num);
        BaseAdapter rows = Novels.rows(category.findViewById(R.id.lv_sound_noval_science));
        TestSupport.waitUntil("the category's books", () -> rows.getCount() > 0);
        assertEquals("7个结果", results.getText().toString());
        assertEquals(6, rows.getCount());
        Novels.pullUp(category.findViewById(R.id.lv_sound_noval_science));
        TestSupport.waitUntil("page two", () -> rows.getCount() == 7);
        Novels.pullUp(category.findViewById(R.id.lv_sound_noval_science));
        TestSupport.toast("已经是最后一页了");

        // a row of page one still opens its own book once page two has come
        View row = rows.getView(1, null, null);
        String title = ((TextView) row.findViewById(R.id.tv_sound_noval_title)).getText().toString();
        row.findViewById(R.id.rl_sound_noval_my_view).performClick();
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals(SoundNovalDetailActivity.class.getName(), detail.getComponent().getClassName());
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("soundNovalInfo", 0);
        assertEquals("江湖夜雨", title);
        assertEquals(title, info.getString("name", null));
        assertEquals("n09", info.getString("id", null));
        assertEquals(22, info.getInt("chapterNum", 0));

        // each filter reloads from page one
        Novels.scrollToTop(category.findViewById(R.id.lv_sound_noval_science));
        category.findViewById(R.id.sound_noval_loading).performClick();
        TestSupport.waitUntil("the serialising books", () -> "4个结果".equals(results.getText().toString()));
        assertEquals(4, rows.getCount());
        assertEquals(Color.GREEN, ((TextView) category.findViewById(R.id.sound_noval_loading)).getCurrentTextColor());
        category.findViewById(R.id.sound_noval_finish).performClick();
        TestSupport.waitUntil("the finished books", () -> "3个结果".equals(results.getText().toString()));
        assertEquals(3, rows.getCount());
        category.findViewById(R.id.sound_noval_hot).performClick();
        TestSupport.waitUntil("all books again", () -> "7个结果".equals(results.getText().toString()));
        assertEquals(6, rows.getCount());
    }

    /** With no network a page says 加载失败; a pull then asks for page one, and a filter empties the rows at once. */
    @Test
    public void aFailedPageIsAskedForAgainAndAFilterEmptiesTheRows() {
        Activity[] opened = new Activity[1];
        TestSupport.offline("http", () -> {
            opened[0] = Novels.novelCategory();
            TestSupport.toast("加载失败");
        });
        Activity category = opened[0];
        PullToRefreshListView list = category.findViewById(R.id.lv_sound_noval_science);
        BaseAdapter rows = Novels.rows(list);
        Novels.pullUp(list);
        TestSupport.waitUntil("page one", () -> rows.getCount() == 6);

        Novels.scrollToTop(list);
        TestSupport.offline("http", () -> {
            ShadowToast.reset();
            category.findViewById(R.id.sound_noval_finish).performClick();
            TestSupport.toast("加载失败");
        });
        // a finger scrolls the list while the filter's page is on its way
        ListView shown = list.getRefreshableView();
        shown.scrollListBy(shown.getHeight() / 2);
        assertEquals(0, rows.getCount());
    }
}
