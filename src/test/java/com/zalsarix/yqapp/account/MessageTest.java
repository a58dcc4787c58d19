/*
 * Tests the two tabs of PersonalCenterMessageInfoActivity against the backend: replies to the
 * user's comment, and system messages, each in a pull-to-refresh list paged ten rows at a time.
 * The first test posts eleven replies so the first tab needs a second page, then pulls both lists
 * to their end. The second test recreates the screen and checks that the tabs are not doubled. The
 * third test cuts https, checks that failures are reported, and checks that a later pull loads
 * page one.
 */
package com.zalsarix.yqapp.account;

import static com.zalsarix.yqapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.my.PersonalCenterMessageInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void repliesToMyCommentsAndSystemMessagesShowInTheirTabsAndPage() throws Exception {
        TestSupport.backendUp();
        // Two accounts: the rows must show replier's nickname against me's comment.
        PersonalAccount replier = new PersonalAccount();
        PersonalAccount me = new PersonalAccount();
        String mine = "我的评论" + me.userName;
        // An empty parentId makes this a top-level comment on object c02-01.
        TestSupport.post("comment/addReply.json", me.token,
                "{'objectId':'c02-01','content':'" + mine + "','type':'1','parentId':''}");
        JSONObject comment = new JSONObject(TestSupport.post("comment/showComment.json", null,
                "{'objectId':'c02-01','type':'1','pageNum':'1'}")).getJSONObject("commentList").getJSONArray("list")
                .getJSONObject(0);
        // Guards that index 0 of page one is this comment, so its id can be the parent of the
        // replies.
        assertEquals(mine, comment.getString("content"));
        // Eleven replies, one more than a page of ten, so a second page holds a single row.
        for (int i = 1; i <= 11; i++) {
            TestSupport.post("comment/addReply.json", replier.token, "{'objectId':'c02-01','content':'回复" + i
                    + "','type':'1','parentId':'" + comment.getString("id") + "'}");
        }

        Activity messages = Robolectric.buildActivity(PersonalCenterMessageInfoActivity.class).setup().get();
        PullToRefreshListView myRows = messages.findViewById(R.id.lv_my_message_listview);
        ListView myList = myRows.getRefreshableView();
        // The ListView counts two entries beside the rows, the first being the pull-to-refresh
        // header. Ten rows therefore give 12, and the first row sits at index 1.
        waitUntil("my messages", () -> myList.getAdapter() != null && myList.getCount() == 10 + 2);
        // Newest first: row one holds reply 11, the replied-to comment, and the replier's
        // nickname.
        View newest = myList.getAdapter().getView(1, null, myList);
        assertEquals("回复11", text(newest, R.id.tv_item_my_message_reply1));
        assertEquals(mine, text(newest, R.id.tv_item_my_message_reply2));
        assertEquals(replier.info().getString("nickName"), text(newest, R.id.tv_item_my_message_name1));
        TestSupport.pullUp(myRows);
        // Page two adds the last reply: eleven rows give 13, and index 11 holds 回复1, the oldest.
        waitUntil("my messages, page two", () -> myList.getCount() == 11 + 2);
        assertEquals("回复1", text(myList.getAdapter().getView(11, null, myList), R.id.tv_item_my_message_reply1));

        messages.findViewById(R.id.btn_system_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView systemRows = messages.findViewById(R.id.lv_system_message_listview);
        assertTrue(systemRows.isShown());
        assertTrue(!myRows.isShown());
        ListView systemList = systemRows.getRefreshableView();
        waitUntil("system messages", () -> systemList.getAdapter() != null && systemList.getCount() == 10 + 2);
        assertEquals("【版本】：新版本已发布，请及时更新。",
                text(systemList.getAdapter().getView(1, null, systemList), R.id.tv_system_message));
        TestSupport.pullUp(systemRows);
        // Page two of the system messages adds two rows: twelve rows give 14.
        waitUntil("system messages, page two", () -> systemList.getCount() == 12 + 2);
        TestSupport.pullUp(systemRows);
        // A third pull finds no further page and gets the last-page toast.
        TestSupport.toast("已经是最后一页了");
    }

    @Test
    public void aTurnOfTheScreenKeepsOnePairOfTabs() {
        TestSupport.backendUp();
        // An account must exist before the screen starts; the object itself is not used.
        new PersonalAccount();
        ActivityController<PersonalCenterMessageInfoActivity> controller =
                Robolectric.buildActivity(PersonalCenterMessageInfoActivity.class).setup();
        controller.recreate();
        Activity turned = controller.get();
        // Exactly two fragments after recreate: the restored tabs are not added again beside new
        // ones.
        assertEquals(2, turned.getFragmentManager().getFragments().size());
        turned.findViewById(R.id.btn_system_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(turned.findViewById(R.id.lv_system_message_listview).isShown());
        assertTrue(!turned.findViewById(R.id.lv_my_message_listview).isShown());
        ListView systemList = ((PullToRefreshListView) turned.findViewById(R.id.lv_system_message_listview))
                .getRefreshableView();
        // More than 2 entries means at least one row has loaded on the recreated screen.
        waitUntil("the system messages", () -> systemList.getAdapter() != null && systemList.getCount() > 2);
    }

    /** With no network both first pages say 加载失败 and a pull ends; with it back, a pull asks for page one again. */
    @Test
    public void pagesThatFailSaySoAndAPullAsksForThemAgain() {
        TestSupport.backendUp();
        new PersonalAccount();
        // An array cell lets the lambda run under offline hand the activity out.
        Activity[] messages = new Activity[1];
        TestSupport.offline("https", () -> {
            messages[0] = Robolectric.buildActivity(PersonalCenterMessageInfoActivity.class).setup().get();
            // One failure toast per tab, since both first pages are requested as the screen
            // starts.
            waitUntil("both pages failed", () -> ShadowToast.shownToastCount() == 2);
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
            PullToRefreshListView pulled = messages[0].findViewById(R.id.lv_my_message_listview);
            TestSupport.pullUp(pulled);
            waitUntil("the pull failed", () -> ShadowToast.shownToastCount() == 3);
            // The failed pull must also end the refreshing state, not only show a toast.
            waitUntil("the pull ended", () -> !pulled.isRefreshing());
        });
        // Outside offline the proxy settings are cleared, so this pull reaches the backend and
        // asks for page one again.
        PullToRefreshListView myRows = messages[0].findViewById(R.id.lv_my_message_listview);
        TestSupport.pullUp(myRows);
        ListView myList = myRows.getRefreshableView();
        waitUntil("my messages", () -> myList.getAdapter() != null);
        messages[0].findViewById(R.id.btn_system_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView systemRows = messages[0].findViewById(R.id.lv_system_message_listview);
        TestSupport.pullUp(systemRows);
        ListView systemList = systemRows.getRefreshableView();
        // The system tab's page one also loads on a pull after its failed first try: ten rows give
        // 12.
        waitUntil("system messages", () -> systemList.getAdapter() != null && systemList.getCount() == 10 + 2);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
