/*
 * Edits a profile through the info screen and checks both what the backend stores and what a fresh
 * centre shows. The save button stays hidden until something changes; a picked and cropped avatar
 * alone makes it visible. Each field is set through its own control: the name is typed in place,
 * gender and the introduction use popups, the birth date a date picker, and the address a dialog
 * with two wheels. The main looper is idled after dialog buttons so their callbacks reach the
 * screen before it is read. popup returns the content of the latest popup window.
 */
package com.zalsarix.yqapp.account;

import static com.zalsarix.yqapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsarix.yqapp.R;
import com.zalsarix.yqapp.TestSupport;
import com.zalsarix.yqapp.activity.my.PersonalCenterActivity;
import com.zalsarix.yqapp.activity.my.PersonalCenterInfoActivity;

import cn.org.octopus.wheelview.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    @Test
    public void profileEditsAvatarAndFieldsSavesThemAndTheCentreShowsThem() throws Exception {
        TestSupport.backendUp();
        PersonalAccount user = new PersonalAccount();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        TextView centreName = centre.findViewById(R.id.tv_personal_name);
        waitUntil("the user's data", () -> centreName.getText().length() > 0);
        // The view with id 1 opens the info screen; the centre's data must have loaded first.
        centre.findViewById(1).performClick();
        Activity info = Robolectric.buildActivity(PersonalCenterInfoActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        View save = info.findViewById(R.id.btn_title_ok_personal_center_info);
        // Nothing has changed yet, so there is no save button.
        assertEquals(View.GONE, save.getVisibility());

        // a new avatar alone: picked, cropped, uploaded; it can be saved
        info.findViewById(R.id.btn_personal_center_info_change_head_img).performClick();
        // The info screen opens its picture popup first; pickPicture answers its pick and crop
        // requests with a red 200 by 200 bitmap.
        PersonalAccount.pickPicture(info);
        TestSupport.toast("上传成功");
        assertEquals(View.VISIBLE, save.getVisibility());

        // name, gender, birth date, introduction, address
        EditText name = info.findViewById(R.id.tv_personal_center_info_name);
        name.performClick();
        // The phone's digits from index 7 on make the name differ from one account to the next.
        name.setText("新名字" + user.userName.substring(7));
        info.findViewById(R.id.rl_personal_center_info_gender).performClick();
        popup().findViewById(R.id.personal_center_info_men).performClick();
        info.findViewById(R.id.rl_personal_center_info_bornDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May, and the server stores 1990-05-06.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.rl_personal_center_info_introduce).performClick();
        View intro = popup();
        ((EditText) intro.findViewById(R.id.et_popup_introduce_personal_center_info)).setText("爱听书");
        intro.findViewById(R.id.btn_popup_introduce_personal_center_info_ok).performClick();
        info.findViewById(R.id.rl_personal_center_info_address).performClick();
        AlertDialog where = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view holds the two wheels; positions 2 and 1 come out as 广东深圳, as checked
        // below.
        ViewGroup wheels = (ViewGroup) shadowOf(where).getView();
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(2);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(1);
        where.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广东深圳", ((TextView) info.findViewById(R.id.tv_personal_center_info_address)).getText().toString());

        save.performClick();
        waitUntil("the save", info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject held = user.info();
        assertEquals(name.getText().toString(), held.getString("nickName"));
        // Choosing the men option stores gender 1.
        assertEquals("1", held.getString("gender"));
        assertEquals("1990-05-06", held.getString("bornDate"));
        assertEquals("爱听书", held.getString("introduce"));
        assertEquals("广东深圳", held.getString("address"));
        // The uploaded avatar is kept under /media/upload/.
        assertTrue(held.getString("photo").startsWith("/media/upload/"));

        // Saving starts the centre again; building it from that intent shows whether it picks up
        // the new name.
        Intent back = shadowOf(info).getNextStartedActivity();
        PersonalCenterActivity shown = Robolectric.buildActivity(PersonalCenterActivity.class, back).setup().get();
        TextView shownName = shown.findViewById(R.id.tv_personal_name);
        waitUntil("the centre's data", () -> name.getText().toString().equals(shownName.getText().toString()));
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
