/*
 * Fills in and submits the expert application, then logs in again to see the approval reach the
 * stored user info. Each photo upload writes its id into a public static field of Constants. The
 * upload helper polls that field, and the assertions read it back to match the server record.
 * Submitting is refused first for a missing head photo and then for a missing area, and only the
 * third submit finishes the form. Clearing the usrInfo preferences before the second login makes
 * the expected realname come only from that login.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.common.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Apply to become an expert with fields, area and four photos (a missing photo or area is refused);
// once approved, logging in stores the expert's name, which turns the "My" menu into the expert menu.
@RunWith(RobolectricTestRunner.class)
public class SqzjActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Each slot opens the picker and is answered with one file. The field name is read by
     * reflection, and get(null) works because the fields are static; an empty string means the
     * upload has not answered yet.
     */
    private static void upload(SqzjActivity form, int slot, String file, final String field) throws Exception {
        form.findViewById(slot).performClick();
        StoreSteps.pickPicture(form, file);
        TestSupport.waitFor(() -> !"".equals(Constants.class.getField(field).get(null)));
    }

    private static void type(SqzjActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void applyThenLogInAsExpert() throws Exception {
        // The uploaded pictures' ids live in static fields: start as a newly opened app does.
        Constants.zjpic_uuid = "";
        // Each upload helper call waits for its field to become non-empty, so a value left over
        // from an earlier run would let the wait pass early.
        Constants.idcard_front_pic_uuid = "";
        Constants.idcard_back_pic_uuid = "";
        Constants.idcard_qualification_pic_uuid = "";
        // The login result's data.id is later matched against the application's createuser.
        JSONObject login = TestSupport.login("13911000027");
        final SqzjActivity form = Robolectric.setupActivity(SqzjActivity.class);

        form.findViewById(R.id.submit_rl).performClick();
        // With nothing filled in, the head photo is the first thing the form refuses.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        upload(form, R.id.head_img_rl, "head.png", "zjpic_uuid");
        upload(form, R.id.rx_ll, "front.png", "idcard_front_pic_uuid");
        upload(form, R.id.gh_ll, "back.png", "idcard_back_pic_uuid");
        upload(form, R.id.qualification_img, "certificate.png", "idcard_qualification_pic_uuid");
        type(form, R.id.real_name_et, "赵农艺");
        type(form, R.id.phone_et, "13911000027");
        type(form, R.id.detail_address_et, "青年大街1号");
        type(form, R.id.personal_profile_et, "水稻栽培");
        type(form, R.id.work_unit_et, "沈阳农技站");
        type(form, R.id.work_time_et, "10年");
        type(form, R.id.technical_et, "农艺师");
        type(form, R.id.idcard_et, "210102198001010011");
        form.findViewById(R.id.professional_field_rl).performClick();
        // Each popup-backed field is opened by its row and then answered by its visible text.
        XcbstPicks.fromPopup("植物保护");
        form.findViewById(R.id.variety_good_rl).performClick();
        XcbstPicks.fromPopup("小麦");
        form.findViewById(R.id.sex_rl).performClick();
        XcbstPicks.fromPopup("男");
        // the area is checked after the 请稍候 dialog opens: the refusal closes it
        form.findViewById(R.id.submit_rl).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        // The progress dialog is shown before the area check, and the refusal has to dismiss it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.address_rl).performClick();
        XcbstPicks.fromAreaMenu(form, "辽宁省", "沈阳市", "和平区");

        form.findViewById(R.id.submit_rl).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("专家申请成功，待审核", ShadowToast.getTextOfLatestToast());
        // Queries experts by real name without a token, and expects exactly one matching record.
        JSONArray found = TestSupport.call("expert/list", "POST", "realname=赵农艺", null)
                .getJSONObject("page").getJSONArray("list");
        assertEquals(1, found.length());
        JSONObject expert = found.getJSONObject(0);
        // The application is tied to the user who was logged in when it was submitted.
        assertEquals(login.getJSONObject("data").getString("id"), expert.getString("createuser"));
        assertEquals("辽宁省,沈阳市,和平区", expert.getString("location"));
        assertEquals("植物保护", expert.getString("professionalfield"));
        assertEquals("小麦", expert.getString("goodat"));
        // The ID card value stores the front and back upload ids joined by a comma, front first.
        assertEquals(Constants.idcard_front_pic_uuid + "," + Constants.idcard_back_pic_uuid, expert.getString("idcard"));
        assertFalse(expert.getString("certificate").isEmpty());

        // The stand-in approves at once; a new login reads the expert's name into usrInfo.realname.
        SharedPreferences usrInfo = form.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // Clearing and committing at once removes the first login's values, so realname can only
        // come from the new login.
        usrInfo.edit().clear().commit();
        final LoginActivity loginPage = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) loginPage.findViewById(R.id.phoneET)).setText("13911000027");
        ((EditText) loginPage.findViewById(R.id.passWordET)).setText("123456");
        loginPage.findViewById(R.id.loginBtn).performClick();
        TestSupport.waitFor(loginPage::isFinishing);
        // The expert menu depends on a non-empty realname in usrInfo.
        assertEquals("赵农艺", usrInfo.getString("realname", ""));
    }
}
