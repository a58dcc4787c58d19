/*
 * Covers the pay centre and the two record lists of the personal centre, run against the backend.
 * The first test reads the balance, checks the amount rules, checks that a payment attempt comes
 * back cancelled, and opens the pay records, which stay empty. Two tests page the pay and consume
 * records with pull-up gestures until the last-page toast shows. Two more open those lists with
 * the network off, check that the failure is reported and the pull ends, and then go on to a later
 * pull. failingFirstPage holds the shared offline part.
 */
package com.zalsarix.yqapp.account;

import static com.zalsarix.yqapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterConsumeRecordActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterPayCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterPayRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {

    @Test
    public void payCentreShowsTheBalanceChecksTheAmountAndPaysThroughAlipay() {
        TestSupport.backendUp();
        // The new account logs in and keeps its token where the app reads it, so the screens open
        // signed in.
        new PersonalAccount();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        TextView coins = centre.findViewById(R.id.person_center_coin);
        // A new account's balance shows as 云币 10, the same value PersonalCenterTest checks.
        waitUntil("the balance", () -> coins.getText().toString().equals("云币 10"));
        // The view with id 3 opens PersonalCenterPayCenterActivity.
        centre.findViewById(3).performClick();
        Activity pay = Robolectric.buildActivity(PersonalCenterPayCenterActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        assertEquals("10", ((TextView) pay.findViewById(R.id.tv_pay_center_money)).getText().toString());
        EditText amount = pay.findViewById(R.id.et_pay_center_money);
        View payButton = pay.findViewById(R.id.btn_pay_center_payment);

        // With the amount still empty, the click is refused before anything else happens.
        payButton.performClick();
        assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
        amount.setText("4");
        payButton.performClick();
        // 4 is below the smallest amount the screen accepts, 5.
        assertEquals("请输入大于等于5的整数", ShadowToast.getTextOfLatestToast());
        // The fifty shortcut writes 50 into the amount field, which passes both checks.
        pay.findViewById(R.id.tv_pay_center_fifty).performClick();
        assertEquals("50", amount.getText().toString());
        payButton.performClick();
        TestSupport.toast("支付取消");

        pay.findViewById(R.id.tv_pay_center_record).performClick();
        Intent records = shadowOf(pay).getNextStartedActivity();
        assertEquals(PersonalCenterPayRecordActivity.class.getName(), records.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(PersonalCenterPayRecordActivity.class, records).setup().get();
        PullToRefreshListView rows = list.findViewById(R.id.lv_pay_record_listview);
        waitUntil("the records", () -> rows.getRefreshableView().getAdapter() != null);
        // The list's count carries two rows besides the records, as page one's 10 + 2 elsewhere
        // shows, so 0 + 2 means the cancelled payment left no record.
        assertEquals(0 + 2, rows.getRefreshableView().getCount()); // no payment went through: no rows
    }

    @Test
    public void rechargeRecordsOfTheAccountHeldFromTheStartPageOnAPull() {
        TestSupport.backendUp();
        // An account the backend holds from the start, with twelve recharges: ten on page one and
        // two on page two.
        TestSupport.logIn("15900000001");
        Activity records = Robolectric.buildActivity(PersonalCenterPayRecordActivity.class).setup().get();
        PullToRefreshListView rows = records.findViewById(R.id.lv_pay_record_listview);
        ListView list = rows.getRefreshableView();
        waitUntil("page one", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
        // Position 1 is the first record, because the row at position 0 is one of the two extra
        // rows.
        assertEquals("[1、2016-04-12 20:00:00充值云币50;花费人民币50元]",
                TestSupport.visibleTexts(list.getAdapter().getView(1, null, list)).toString());
        TestSupport.pullUp(rows);
        waitUntil("page two", () -> list.getAdapter().getCount() == 12 + 2);
        TestSupport.pullUp(rows);
        // A third pull finds no further page and says it is the last one.
        TestSupport.toast("已经是最后一页了");
    }

    @Test
    public void consumeRecordsPageOnAPull() {
        TestSupport.backendUp();
        PersonalAccount user = new PersonalAccount();
        // Eleven purchases of goods c01-01 to c01-11, all at price 0; only the eleventh uses
        // consumeType 2.
        for (int i = 1; i <= 11; i++) {
            TestSupport.post("customer/purchase.json", user.token, "{'goodsId':'c01-" + String.format("%02d", i)
                    + "','price':'0','goodsType':'1','consumeType':'" + (i == 11 ? 2 : 1) + "','integrateNum':'0'}");
        }
        Activity records = Robolectric.buildActivity(PersonalCenterConsumeRecordActivity.class).setup().get();
        PullToRefreshListView rows = records.findViewById(R.id.lv_my_consume_record_listview);
        ListView list = rows.getRefreshableView();
        waitUntil("page one", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10 + 2);
        View newest = list.getAdapter().getView(1, null, list);
        // The newest purchase, c01-11, is listed first, under the backend's title for it.
        assertEquals("晨间音乐 第11期", ((TextView) newest.findViewById(R.id.tv_personal_center_consume_record_title)).getText().toString());
        assertEquals("-0云币", ((TextView) newest.findViewById(R.id.tv_personal_center_consume_record_price)).getText().toString());
        // The reward icon shows on that newest row, the only one bought with consumeType 2.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_personal_center_consume_record_reward).getVisibility());
        TestSupport.pullUp(rows);
        // Eleven purchases fill page one with ten and page two with one.
        waitUntil("page two", () -> list.getAdapter().getCount() == 11 + 2);
        TestSupport.pullUp(rows);
        TestSupport.toast("已经是最后一页了");
    }

    /** With no network the records say 加载失败 and a pull ends; with it back, a pull asks for page one again. */
    @Test
    public void payRecordsThatFailSaySoAndAPullAsksAgain() {
        TestSupport.backendUp();
        new PersonalAccount();
        // The list comes back from the offline block with its pull already ended; with the network
        // back, a pull fills the adapter.
        PullToRefreshListView rows = failingFirstPage(PersonalCenterPayRecordActivity.class, R.id.lv_pay_record_listview);
        TestSupport.pullUp(rows);
        waitUntil("page one", () -> rows.getRefreshableView().getAdapter() != null);
    }

    /** The same for the consume records; and a pull the server refuses (a token it no longer knows) ends too. */
    @Test
    public void consumeRecordsThatFailOrAreRefusedEndThePull() {
        TestSupport.backendUp();
        new PersonalAccount();
        PullToRefreshListView rows = failingFirstPage(PersonalCenterConsumeRecordActivity.class,
                R.id.lv_my_consume_record_listview);
        // Pattern for the consume-record request; its first captured field changes each time a new
        // request is logged.
        String refused = "(\\S+) POST https://app.example/yswApp/customer/consumeRecord.json";
        String before = TestSupport.fromBackendLog(refused);
        // Replacing the stored token under mPref/token, where the app keeps it, makes the next
        // page request one the server refuses.
        RuntimeEnvironment.getApplication().getSharedPreferences("mPref", 0).edit().putString("token", "gone").commit();
        TestSupport.pullUp(rows);
        // waitForRequest is given the earlier field, so it can tell when this pull's refused
        // request has been logged.
        TestSupport.waitForRequest("the refused page", refused, before);
        // Even a refused page must end the refreshing state.
        waitUntil("the pull ended", () -> !rows.isRefreshing());
    }

    /** Opens the records with no network: the first page fails, and so does a pull. */
    private static PullToRefreshListView failingFirstPage(Class<? extends Activity> screen, int list) {
        // A one-element array, because the lambda given to offline cannot assign a local variable
        // but can fill an array slot.
        PullToRefreshListView[] rows = new PullToRefreshListView[1];
        TestSupport.offline("https", () -> {
            rows[0] = Robolectric.buildActivity(screen).setup().get().findViewById(list);
            // The first page fails as the screen opens, giving the first toast.
            TestSupport.toast("加载失败");
            TestSupport.pullUp(rows[0]);
            // Two toasts in all: one for the first page and one for the pull.
            waitUntil("the pull failed", () -> ShadowToast.shownToastCount() == 2);
            // The refreshing state must end after a failure, or the list would stay stuck on its
            // spinner.
            waitUntil("the pull ended", () -> !rows[0].isRefreshing());
        });
        return rows[0];
    }
}
