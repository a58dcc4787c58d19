/*
 * Drives the player's actions for column c03 against the backend as a newly registered, logged-in
 * phone. After each tap the test waits for the icon, toast or label the answer brings, and where
 * it can it also asks the backend directly through TestSupport.post with the same token to confirm
 * what was stored. The helpers share one pattern: popup() fills the latest popup window, row()
 * scrolls a comment row into view, reward() opens the reward dialog, checks its buttons and
 * submits an amount, and commentCount() parses the comment label. The second test checks that an
 * open reward dialog is rebuilt after the screen turns.
 */
package com.zalsarix.yqapp.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.MainActivity;
import com.zalsarix.yqapp.activity.show.ShowDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The player's actions on the playing episode: like, report, reward, comments with reply and praise/trample. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActionsTest {

    @Test
    public void likeReportRewardAndCommentsShowTheServersAnswers() {
        Shows.main();
        // The token lets the direct posts below see what this user's taps did on the server.
        String token = TestSupport.logIn(TestSupport.newPhone());
        Shows.media("c03", 5);
        ActivityController<ShowDetailActivity> controller = Shows.open("c03", 1);
        ShowDetailActivity detail = controller.get();
        Shows.tapRow(detail, 1);
        View player = MainActivity.playFragment.getView();
        ImageView like = (ImageView) player.findViewById(R.id.play_like);
        // The row tap sends several requests at once; waiting for their answers keeps a late
        // answer from resetting the heart after the like.
        Shows.settle();
        like.performClick();
        waitForIcon(like, R.drawable.like2);
        assertTrue(TestSupport.fromBackendLog("POST (https)://listen.example/yswApp/item/favour.json") != null);
        // The server now reports c03-01 as liked (code 1); c03-02, liked and then unliked, reports
        // code 0 further down.
        assertEquals("{\"message\":{\"code\":1}}", TestSupport.post("item/itemsParticulars.json", token, "{'itemId':'c03-01'}"));
        // The drawable object is kept so that the wait below can tell when a new one is set.
        Drawable liked = like.getDrawable();
        Shows.tapRow(detail, 1); // its row again: the heart shows what the server holds
        Shows.settle();
        TestSupport.waitUntil("the server's heart", () -> like.getDrawable() != liked);
        assertEquals(R.drawable.like2, shadowOf(like.getDrawable()).getCreatedFromResId());
        Shows.tapRow(detail, 2);
        // A different episode first shows an empty heart.
        waitForIcon(like, R.drawable.like);
        Shows.settle();
        like.performClick();
        waitForIcon(like, R.drawable.like2);
        like.performClick();
        waitForIcon(like, R.drawable.like);
        assertEquals("{\"message\":{\"code\":0}}", TestSupport.post("item/itemsParticulars.json", token, "{'itemId':'c03-02'}"));

        player.findViewById(R.id.play_report).performClick();
        // Typed into the report popup's field; saving it closes the popup.
        PopupWindow report = popup(R.id.play_popup_edit, "声音断断续续");
        report.getContentView().findViewById(R.id.play_popup_save).performClick();
        TestSupport.toast("举报成功");
        assertFalse(report.isShowing());

        reward(player, "3");
        TestSupport.toast("打赏成功");
        // The reward appears in the user's consume records with price 3.
        assertTrue(TestSupport.post("customer/consumeRecord.json", token, "{'pageNum':'1'}")
                .contains("\"name\":\"番茄炒蛋\",\"consumeType\":\"2\",\"price\":\"3\""));
        reward(player, "50"); // 7 coins left
        TestSupport.toast("打赏失败");

        ListView comments = (ListView) player.findViewById(R.id.sound_comment);
        int before = commentCount(player);
        // The nanoTime suffix makes the text unique, so rows left by earlier runs cannot match it.
        String text = "评论" + System.nanoTime();
        // Each comment has to raise the count by exactly one before the next is written; with
        // before 4 the waits are for 5 and then 6.
        for (int i = 1; i <= 2; i++) {
            int count = before + i;
            player.findViewById(R.id.tv_play_write_comment).performClick();
            popup(R.id.edit_popup, text + i).getContentView().findViewById(R.id.ok_popup).performClick();
            TestSupport.waitUntil("评论(" + count + ")", () -> commentCount(player) == count);
        }
        // The newest comment is at the top of the list.
        assertTrue(TestSupport.visibleTexts(row(comments, 0)).contains(text + 2));
        row(comments, 0).findViewById(R.id.reply_comment).performClick();
        popup(R.id.edit_popup, "回复第二条").getContentView().findViewById(R.id.ok_popup).performClick();
        TestSupport.waitUntil("the reply", () -> TestSupport.visibleTexts(row(comments, 0)).contains("回复第二条"));
        // The reply button's label is the reply count, now 1.
        assertEquals("1", Shows.text(row(comments, 0), R.id.reply_comment));
        row(comments, 0).findViewById(R.id.favour_comment).performClick();
        TestSupport.waitUntil("the praise", () -> Shows.text(row(comments, 0), R.id.favour_comment).equals("1"));
        // Row 1 is trampled, after which praising the same row is refused with 已经操作过 and its
        // praise count stays 0.
        row(comments, 1).findViewById(R.id.trample_comment).performClick();
        TestSupport.waitUntil("the trample", () -> Shows.text(row(comments, 1), R.id.trample_comment).equals("1"));
        row(comments, 1).findViewById(R.id.favour_comment).performClick();
        TestSupport.toast("已经操作过");
        assertEquals("0", Shows.text(row(comments, 1), R.id.favour_comment));

        player.findViewById(R.id.next_play).performClick();
        // The count shown for the next episode has to match the totalRow the server gives for
        // c03-03.
        String next = TestSupport.post("comment/showComment.json", token, "{'objectId':'c03-03','type':'1','pageNum':'1'}");
        TestSupport.waitUntil("the next one's comments", () -> next.contains("\"totalRow\":\"" + commentCount(player) + "\""));

        // A copy is kept so the check below can tell whether closing the player and destroying the
        // screen changed soundMap.
        Map<String, String> booksHeard = new HashMap<String, String>(MainActivity.soundMap);
        player.findViewById(R.id.play_cancel).performClick();
        controller.pause().stop().destroy();
        assertEquals(booksHeard, MainActivity.soundMap);
        // The entry for the last episode played begins with the column's cover image and the title
        // 鱼香肉丝, each closed by a '#'.
        assertTrue(MainActivity.map.get("c03-03").startsWith("#http://listen.example/media/img/c03.png#鱼香肉丝#"));
    }

    /** The 打赏 dialog open when the screen turns is built again, and its 确定 still rewards. */
    @Test
    public void rewardDialogOutlivesATurnOfTheScreen() {
        Shows.main();
        TestSupport.logIn(TestSupport.newPhone());
        Shows.media("c03", 5);
        ActivityController<ShowDetailActivity> controller = Shows.open("c03", 1);
        Shows.tapRow(controller.get(), 1);
        MainActivity.playFragment.getView().findViewById(R.id.play_reward).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog shown before the turn is kept to compare with the one shown afterwards.
        Dialog shown = ShadowDialog.getLatestDialog();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Dialog turned = ShadowDialog.getLatestDialog();
        // The turn builds a new Dialog instance, which is still showing and whose confirm button
        // still rewards.
        assertNotSame(shown, turned);
        assertTrue(turned.isShowing());
        ((EditText) turned.findViewById(R.id.et_reward)).setText("3");
        turned.findViewById(R.id.reward_yes).performClick();
        TestSupport.toast("打赏成功");
    }

    /** 打赏 with the amount typed, then 确定; each button is as wide as its word asks. */
    private static void reward(View player, String amount) {
        player.findViewById(R.id.play_reward).performClick();
        ShadowLooper.idleMainLooper();
        Dialog reward = ShadowDialog.getLatestDialog();
        // Each button's laid-out width has to be at least the width it measures to with no limit,
        // so its word is not cut off.
        for (int button : new int[] {R.id.reward_yes, R.id.reward_no}) {
            View shown = reward.findViewById(button);
            int width = shown.getWidth();
            shown.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(width + " < " + shown.getMeasuredWidth(), width >= shown.getMeasuredWidth());
        }
        ((EditText) reward.findViewById(R.id.et_reward)).setText(amount);
        reward.findViewById(R.id.reward_yes).performClick();
    }

    private static int commentCount(View player) {
        String count = Shows.text(player, R.id.tv_play_comment_num);
        // The label reads like 评论(12): it skips the three characters before the number and drops
        // the closing bracket, which gives 12.
        return Integer.parseInt(count.substring(3, count.length() - 1));
    }

    /**
     * The heart is identified by the resource its drawable was created from.
     */
    private static void waitForIcon(ImageView view, int drawable) {
        TestSupport.waitUntil("icon " + drawable, () -> shadowOf(view.getDrawable()).getCreatedFromResId() == drawable);
    }

    /** The popup just shown, with the text typed into its field. */
    private static PopupWindow popup(int field, String text) {
        // The popup window most recently shown by the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(field)).setText(text);
        return popup;
    }

    /** The comment row at index, scrolled into view below the player. */
    private static View row(ListView comments, int index) {
        // Header views come before the data rows, so the data index is shifted by their count;
        // after the scroll settles, the child index is the position less the first visible
        // position.
        int position = comments.getHeaderViewsCount() + index;
        comments.setSelection(position);
        ShadowLooper.idleMainLooper();
        return comments.getChildAt(position - comments.getFirstVisiblePosition());
    }
}
