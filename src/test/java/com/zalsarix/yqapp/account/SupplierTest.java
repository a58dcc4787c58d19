/*
 * Tests the supplier application flow from the personal centre against the test backend: the popup
 * with its personal and company choices, the form's checks in order, SMS codes read from the
 * backend log, photo upload, and what the backend stores. The personal test runs as one sequence:
 * it submits, then reopens the form to update the application, then has the operator pass it and
 * checks the form is locked. Helpers open the form through the popup, request a fresh code and
 * submit while expecting a given toast. Each test creates its own account and waits for the centre
 * to load that account's data before it starts.
 */
package com.zalsarix.yqapp.account;

import static com.zalsarix.yqapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterApplySupplierActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupplierTest {

    @Test
    public void personalApplicationIsCheckedSubmittedUpdatedAndLockedOncePassed() throws Exception {
        TestSupport.backendUp();
        PersonalAccount user = new PersonalAccount();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The centre's entry is used only after the user's name is filled in, so the form opens
        // with the account loaded.
        waitUntil("the user's data", () -> ((TextView) centre.findViewById(R.id.tv_personal_name)).length() > 0);
        Activity form = open(centre, R.id.btn_personal_center_supplier_personal);
        // The personal form labels its first field as the person's name and hides the organisation
        // code row, unlike the company form.
        assertEquals("姓名：", text(form, R.id.tv_personal_center_apply_supplier_name));
        assertEquals(View.GONE, form.findViewById(R.id.rl_personal_center_apply_supplier_org_code).getVisibility());

        set(form, R.id.et_personal_center_apply_supplier_name, "张三");
        set(form, R.id.et_personal_center_apply_supplier_IDCard, "110105194912310021");
        set(form, R.id.et_personal_center_apply_supplier_phone, user.userName);
        // An empty code is refused before any other field is checked.
        submitsWith(form, "", "验证码不能为空");
        String code = sendCode(form, user.userName);
        // The backend log line for the verify call; the first group captures its leading token, so
        // a changed value means a new call.
        String verified = "(\\S+) POST https://supplier-portal.example/yswApp/customer/verify.json";
        String before = TestSupport.fromBackendLog(verified);
        submitsWith(form, code + "1", "验证码错误");
        // A new log entry shows the wrong code was sent to the backend and refused there, not by a
        // check in the app.
        assertNotEquals(before, TestSupport.fromBackendLog(verified));
        submitsWith(form, code, "姓名或照片不能为空");
        form.findViewById(R.id.iv_personal_center_apply_supplier_img).performClick();
        PersonalAccount.pickPicture(form);
        TestSupport.toast("上传成功");
        // With the code and photo accepted, the ID number is checked next; this number is refused
        // and the one set below passes.
        submitsWith(form, code, "身份证号不正确");
        set(form, R.id.et_personal_center_apply_supplier_IDCard, "11010519491231002X");
        submitsWith(form, code, "申请已提交，请等待审核");
        // A successful submission closes the form.
        assertTrue(form.isFinishing());
        // Reads what the backend stored for this user, using the account's token.
        JSONObject held = new JSONObject(TestSupport.post("provider/queryPerson.json", user.token, ""));
        assertEquals("张三", held.getString("realName"));
        assertEquals("11010519491231002X", held.getString("idcardNum"));
        assertTrue(held.getString("idcardImg").startsWith("/media/upload/"));
        String shown = "GET (https)://supplier-portal.example" + held.getString("idcardImg");
        // The app must then fetch the uploaded photo, which shows up as a GET of that path in the
        // backend log.
        waitUntil("the ID photo shown", () -> TestSupport.fromBackendLog(shown) != null);

        // again: the form comes filled in, the company choice is closed, and it updates
        form = open(centre, R.id.btn_personal_center_supplier_personal);
        // Once an application exists, the company choice in the popup no longer responds to
        // clicks.
        assertFalse(popup().findViewById(R.id.btn_personal_center_supplier_company).isClickable());
        // The lambda below can only capture an effectively final variable, and form is reassigned,
        // so it is copied here.
        Activity again = form;
        waitUntil("the earlier application", () -> text(again, R.id.et_personal_center_apply_supplier_name).equals("张三"));
        assertEquals(user.userName, text(form, R.id.et_personal_center_apply_supplier_phone));
        assertEquals("修改申请", text(form, R.id.btn_personal_center_apply_supplier_finish));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        set(form, R.id.et_personal_center_apply_supplier_name, "张三丰");
        // An update needs a fresh code, so a new one is requested rather than reusing the first.
        submitsWith(form, sendCode(form, user.userName), "修改已提交，请等待审核");
        assertEquals("张三丰", new JSONObject(TestSupport.post("provider/queryPerson.json", user.token, ""))
                .getString("realName"));

        // passed by the operator: the form is locked
        TestSupport.post("operator/passSupplier.json", null, "{'userName':'" + user.userName + "'}");
        form = open(centre, R.id.btn_personal_center_supplier_personal);
        Activity passed = form;
        // The finish button's text reaches the passed state only after the form has loaded the
        // application, so the test waits for it.
        waitUntil("the passed application", () -> text(passed, R.id.btn_personal_center_apply_supplier_finish).equals("审核通过"));
        assertFalse(form.findViewById(R.id.btn_personal_center_apply_supplier_finish).isClickable());
        assertFalse(form.findViewById(R.id.et_personal_center_apply_supplier_name).isFocusable());
        assertFalse(form.findViewById(R.id.iv_personal_center_apply_supplier_img).isClickable());
    }

    @Test
    public void companyApplicationNeedsTheOrganisationCode() throws Exception {
        // A separate account, so the personal test's application does not close the company
        // choice.
        TestSupport.backendUp();
        PersonalAccount user = new PersonalAccount();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitUntil("the user's data", () -> ((TextView) centre.findViewById(R.id.tv_personal_name)).length() > 0);
        // the choice closed by back leaves the entry usable and the screen undimmed
        choice(centre).dismiss();
        // After a dismissal by back, the entry must respond to clicks again and the window's alpha
        // must return to 1.0.
        assertTrue(centre.findViewById(5).isClickable());
        assertEquals(1.0f, centre.getWindow().getAttributes().alpha, 0f);
        Activity form = open(centre, R.id.btn_personal_center_supplier_company);
        // The company form labels the first field as the legal person.
        assertEquals("企业法人：", text(form, R.id.tv_personal_center_apply_supplier_name));
        set(form, R.id.et_personal_center_apply_supplier_name, "李四");
        set(form, R.id.et_personal_center_apply_supplier_phone, user.userName);
        String code = sendCode(form, user.userName);
        // In the company form the organisation code is checked before the name and photo.
        submitsWith(form, code, "组织机构代码不能为空");
        set(form, R.id.et_personal_center_apply_supplier_org_code, "MA1234567");
        submitsWith(form, code, "公司法人或公司名称或照片不能为空");
        set(form, R.id.et_personal_center_apply_supplier_IDCard, "声音文化有限公司");
        form.findViewById(R.id.iv_personal_center_apply_supplier_img).performClick();
        PersonalAccount.pickPicture(form);
        TestSupport.toast("上传成功");
        submitsWith(form, code, "申请已提交，请等待审核");
        // The stored record maps the first field to legalPerson, the ID-card field to realName and
        // the code to organizationCode.
        JSONObject held = new JSONObject(TestSupport.post("provider/queryEnterprise.json", user.token, ""));
        assertEquals("李四", held.getString("legalPerson"));
        assertEquals("声音文化有限公司", held.getString("realName"));
        assertEquals("MA1234567", held.getString("organizationCode"));
    }

    /** The centre's supplier entry, and the popup of its two choices. */
    private static PopupWindow choice(PersonalCenterActivity centre) {
        // Waits because the popup appears only after the click is handled, and an older popup may
        // still be the latest one.
        centre.findViewById(5).performClick();
        waitUntil("the choice", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The centre's supplier entry, then one of the two choices in its popup. */
    private static Activity open(PersonalCenterActivity centre, int choice) {
        // Clicks the chosen button in the popup, then builds the form from the intent the centre
        // started.
        choice(centre).getContentView().findViewById(choice).performClick();
        return Robolectric.buildActivity(PersonalCenterApplySupplierActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
    }

    private static String sendCode(Activity form, String phone) {
        // The last code already in the log for this phone is remembered, so a new one can be told
        // apart from an earlier request.
        String before = TestSupport.fromBackendLog("SMS code for " + phone + ": (\\d+)");
        form.findViewById(R.id.btn_personal_center_apply_supplier_verify).performClick();
        // The button starts its countdown at 60 as soon as it is clicked, before the code arrives.
        assertEquals("60", text(form, R.id.btn_personal_center_apply_supplier_verify));
        waitUntil("the SMS code", () -> {
            String code = TestSupport.fromBackendLog("SMS code for " + phone + ": (\\d+)");
            return code != null && !code.equals(before);
        });
        // Returns the newest code logged for this phone, which the wait above has shown to differ
        // from the earlier one.
        return TestSupport.fromBackendLog("SMS code for " + phone + ": (\\d+)");
    }

    /**
     * Sets the code field each time, then clicks finish and expects the given toast text.
     */
    private static void submitsWith(Activity form, String code, String told) {
        set(form, R.id.et_personal_center_apply_supplier_verify, code);
        // Clearing toasts first keeps an earlier identical toast from passing the check.
        ShadowToast.reset();
        ((Button) form.findViewById(R.id.btn_personal_center_apply_supplier_finish)).performClick();
        TestSupport.toast(told);
    }

    /**
     * The content of the newest popup, which is the supplier choice opened last.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void set(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView's text, including EditText fields and buttons.
     */
    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }
}
