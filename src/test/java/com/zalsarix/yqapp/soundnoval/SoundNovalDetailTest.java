/*
 * Tests a book's detail screen: the info page's texts, the description toggle, the Weibo share,
 * playing from the detail, and comments against the live backend. A last test checks the chapter
 * page's download receiver across a recreate. Each test reaches its book through Novels.openBook.
 * row and write drive the comment list and its input popup, and downloadReceivers counts
 * registered receivers by class name.
 */
package com.zalsarix.yqapp.soundnoval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarix.sina.SinaShareActivity;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.soundnoval.SoundNovalDetailActivity;
import com.zalsarix.yqapp.fragment.PlayFragment;
import com.zalsarix.yqapp.service.MusicService;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A book's detail page: its info, the description, share, play, and its comments. */
@RunWith(RobolectricTestRunner.class)
public class SoundNovalDetailTest {

    @Test
    public void detailShowsTheBookSharesItAndPlaysItsFirstChapter() {
        Novels.startMain();
        SoundNovalDetailActivity detail = Novels.openBook("海岛来信").get();
        List<String> texts = TestSupport.visibleTexts(detail.findViewById(R.id.sound_noval_detail_first_title).getRootView());
        // Each expected text must appear among all visible texts under the screen's root view. The
        // failure message lists those texts.
        for (String shown : new String[] {"海岛来信", "Novel", "已完结", "作者：苏远", "演播：钱朗", "来源：小说台", "一封封来自海岛的信。"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        TextView description = detail.findViewById(R.id.tv_sound_noval_detail_first_des);
        View openOrClose = detail.findViewById(R.id.btn_sound_noval_detail_first_open_close);
        // The description starts at one line. The toggle sets its maximum to Integer.MAX_VALUE and
        // then back to 1.
        assertEquals(1, description.getMaxLines());
        openOrClose.performClick();
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        openOrClose.performClick();
        assertEquals(1, description.getMaxLines());

        detail.findViewById(R.id.btn_sound_noval_detail_first_share).performClick();
        // The share button opens a popup window. Its Weibo entry is found through the latest popup
        // the shadow application recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.share_weibo).performClick();
        // A one-element array lets the lambda keep the started intent for use after the wait ends.
        Intent[] share = new Intent[1];
        TestSupport.waitUntil("the Weibo share", () -> (share[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(SinaShareActivity.class.getName(), share[0].getComponent().getClassName());
        Bundle args = share[0].getBundleExtra("bundle");
        assertEquals("海岛来信", args.getString("title"));
        // The bundle carries the book's id, n16, as targetUrl and "2" as state.
        assertEquals("n16", args.getString("targetUrl"));
        assertEquals("2", args.getString("state"));

        detail.findViewById(R.id.sound_play).performClick();
        Novels.idle();
        assertEquals("http://audiobook.example/media/audio/n16-01.wav", MusicService.audioUrl);
        assertEquals(1, detail.vpSoundNovalDetail.getCurrentItem());
        assertEquals("海岛来信", ((TextView) detail.findViewById(R.id.tv_title_paly)).getText().toString());
        assertEquals("第1章", ((TextView) detail.findViewById(R.id.tv_desc_play)).getText().toString());
        // The end time 00:00:03 comes from the 3000 ms duration that Novels.startMain gives every
        // audio URL.
        assertEquals("00:00:03", ((TextView) detail.findViewById(R.id.time_end)).getText().toString());
    }

    @Test
    public void commentsAreWrittenRepliedPraisedAndTrampled() throws Exception {
        TestSupport.backendUp();
        String user = TestSupport.newPhone();
        String token = TestSupport.logIn(user);
        // a comment there already, so the count the page shows first is not the layout's 评论(0)
        TestSupport.post("comment/addReply.json", token, "{'objectId':'n18','content':'先有的一条 " + user + "','type':'2','parentId':''}");
        // This test builds no main screen through Novels.startMain, so the static fragment is set
        // before the detail opens.
        MainActivity.playFragment = new PlayFragment();
        SoundNovalDetailActivity detail = Novels.openBook("雪落长街").get();
        TextView count = detail.findViewById(R.id.tv_sound_noval_detail_comment_num);
        // The expected count is the backend's own totalRow for n18, so the check holds whatever
        // comments earlier runs left there.
        int before = new JSONObject(TestSupport.post("comment/showComment.json", null, "{'objectId':'n18','type':'2','pageNum':'1'}"))
                .getJSONObject("commentList").getInt("totalRow");
        TestSupport.waitUntil("the comment count", () -> count.getText().toString().equals("评论(" + before + ")"));
        ListView comments = detail.findViewById(R.id.sound_comment);

        write(detail.findViewById(R.id.tv_sound_noval_detail_write_comment), "第一条 " + user);
        // Each posted comment raises the shown count by exactly one.
        TestSupport.waitUntil("the first comment", () -> count.getText().toString().equals("评论(" + (before + 1) + ")"));
        write(detail.findViewById(R.id.tv_sound_noval_detail_write_comment), "第二条 " + user);
        TestSupport.waitUntil("the second comment", () -> count.getText().toString().equals("评论(" + (before + 2) + ")"));
        Novels.idle();
        String first = "第一条 " + user, second = "第二条 " + user, reply = "回复 " + user;
        // The author is shown as 用户 followed by the phone number from its eighth character on.
        assertTrue(TestSupport.visibleTexts(row(comments, second)).contains("用户" + user.substring(7)));
        // The reply goes through the same popup, opened from the row's reply button. That button
        // then shows a reply count of 1.
        write(row(comments, first).findViewById(R.id.reply_comment), reply);
        TestSupport.waitUntil("the reply", () -> TestSupport.visibleTexts(row(comments, first)).contains(reply));
        assertEquals("1", text(row(comments, first), R.id.reply_comment));
        row(comments, first).findViewById(R.id.favour_comment).performClick();
        TestSupport.waitUntil("the praise", () -> "1".equals(text(row(comments, first), R.id.favour_comment)));
        Novels.idle();
        // After the praise refreshes the row, the reply still appears only once.
        assertEquals(1, Collections.frequency(TestSupport.visibleTexts(row(comments, first)), reply));
        row(comments, second).findViewById(R.id.trample_comment).performClick();
        TestSupport.waitUntil("the trample", () -> "1".equals(text(row(comments, second), R.id.trample_comment)));
        // one vote a user on a comment
        row(comments, second).findViewById(R.id.favour_comment).performClick();
        TestSupport.toast("已经操作过");
        // The refused praise leaves the second comment's praise count at 0.
        assertEquals("0", text(row(comments, second), R.id.favour_comment));
    }

    /** The comment row showing the text, scrolled to as a finger does. */
    private static View row(ListView comments, String shown) {
        // First scrolls back to the top, at most 50 half-height steps. Then it searches up to 50
        // rounds, moving down a third of the list's height each round, and throws AssertionError
        // if the text never shows.
        for (int i = 0; i < 50 && comments.getFirstVisiblePosition() > 0; i++) {
            comments.scrollListBy(-comments.getHeight() / 2);
        }
        for (int tries = 0; tries < 50; tries++) {
            for (int i = 0; i < comments.getChildCount(); i++) {
                if (TestSupport.visibleTexts(comments.getChildAt(i)).contains(shown)) {
                    return comments.getChildAt(i);
                }
            }
            comments.scrollListBy(comments.getHeight() / 3);
        }
        throw new AssertionError(shown + " is not among the comments");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the comment box from the view, types the text and confirms. */
    private static void write(View from, String text) {
        from.performClick();
        // The input box is the content of the latest popup window, the one the click just opened.
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) box.findViewById(R.id.edit_popup)).setText(text);
        box.findViewById(R.id.ok_popup).performClick();
    }

    /** A turn of the screen builds the book's pages again; the chapters page left behind no longer hears downloads. */
    @Test
    public void aTurnOfTheScreenBuildsThePagesAgain() {
        Novels.startMain();
        ActivityController<SoundNovalDetailActivity> controller = Novels.openBook("海岛来信");
        // Moving to page 1 and idling leaves exactly one chapter-page receiver registered.
        controller.get().vpSoundNovalDetail.setCurrentItem(1);
        Novels.idle();
        assertEquals(1, downloadReceivers());
        controller.recreate();
        Novels.idle();
        assertEquals("海岛来信", ((TextView) controller.get().findViewById(R.id.sound_noval_detail_first_title)).getText().toString());
        // After the recreate the count is still one, so the old page's receiver is gone and only
        // the new one listens.
        assertEquals(1, downloadReceivers());
        controller.pause().stop().destroy();
        // Destroying the screen removes the last receiver.
        assertEquals(0, downloadReceivers());
    }

    /** The chapters pages listening for download progress. */
    private static long downloadReceivers() {
        // Receivers are matched by a class name that ends in FragmentThird$SoundReceiver.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getName().endsWith("FragmentThird$SoundReceiver")).count();
    }
}
