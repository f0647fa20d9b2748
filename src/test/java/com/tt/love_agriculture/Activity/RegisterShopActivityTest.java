/*
 * Tests the store registration form. One test opens each of the four picture slots in turn, picks
 * a file through StoreSteps and waits for that upload's id to appear in Constants, then fills the
 * text fields, submits and checks what store/info returns. The other test submits with no pictures
 * and checks that nothing is saved. The four picture ids are static fields in Constants shared
 * across tests, so freshApp clears them before each test. waitForUpload polls a field by name
 * through reflection.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.common.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


// Register a store with its logo, ID photos and licence; a missing photo is refused.
@RunWith(RobolectricTestRunner.class)
public class RegisterShopActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Resetting to "" matters because waitForUpload counts any other value as a finished upload,
     * so an id left over from an earlier test would end the wait at once.
     */
    @Before
    public void freshApp() {
        // The uploaded pictures' ids live in static fields: start as a newly opened app does.
        Constants.idcard_logo_pic_uuid = "";
        Constants.idcard_front_pic_uuid = "";
        Constants.idcard_back_pic_uuid = "";
        Constants.idcard_yyzz_pic_uuid = "";
    }

    /**
     * Reads the public static field named slot through reflection on every poll until its value is
     * no longer the empty string. A misspelt slot makes getField throw instead of returning a
     * value.
     */
    private static void waitForUpload(final String slot) throws Exception {
        TestSupport.waitFor(() -> !"".equals(Constants.class.getField(slot).get(null)));
    }

    @Test
    public void registerAStoreWithItsPhotos() throws Exception {
        String token = TestSupport.login("13950000002").getString("token");
        final RegisterShopActivity activity = Robolectric.setupActivity(RegisterShopActivity.class);
        // Each slot is opened by clicking its row before the picture is chosen, and the next slot
        // is opened only after this upload's id has landed, so the four uploads run one at a time.
        activity.findViewById(R.id.logo_rl).performClick();
        StoreSteps.pickPicture(activity, "logo.png");
        waitForUpload("idcard_logo_pic_uuid");
        activity.findViewById(R.id.rx_ll).performClick();
        StoreSteps.pickPicture(activity, "front.png");
        waitForUpload("idcard_front_pic_uuid");
        activity.findViewById(R.id.gh_ll).performClick();
        StoreSteps.pickPicture(activity, "back.png");
        waitForUpload("idcard_back_pic_uuid");
        activity.findViewById(R.id.yyzz_img).performClick();
        StoreSteps.pickPicture(activity, "licence.png");
        waitForUpload("idcard_yyzz_pic_uuid");

        activity.findViewById(R.id.shop_type_rl).performClick();
        // Choosing R.id.cj_ll in the type picker is expected to save the store type as "FA"; the
        // store/info check below asserts this.
        StoreSteps.pickType(activity, R.id.cj_ll);

        ((EditText) activity.findViewById(R.id.shopname_et)).setText("测试农资店");
        ((EditText) activity.findViewById(R.id.real_name_et)).setText("赵测试");
        ((EditText) activity.findViewById(R.id.phone_et)).setText("13950000002");
        ((EditText) activity.findViewById(R.id.shop_profile_et)).setText("化肥农药");
        activity.findViewById(R.id.register_rl).performClick();
        // The submit is asynchronous, so the test waits for the screen to finish and then checks
        // the toast that asks the user to await review.
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("店铺注册成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // store/info is read with the owner's token. The logo and licence must equal their upload
        // ids, and idcard must hold the front and back ids joined by a comma, front first.
        JSONObject store = TestSupport.call("store/info", "GET", null, token).getJSONObject("store");
        assertEquals("测试农资店", store.getString("storename"));
        assertEquals("FA", store.getString("storetype"));
        assertEquals(Constants.idcard_logo_pic_uuid, store.getString("logo"));
        assertEquals(Constants.idcard_front_pic_uuid + "," + Constants.idcard_back_pic_uuid, store.getString("idcard"));
        assertEquals(Constants.idcard_yyzz_pic_uuid, store.getString("businesslicence"));
    }

    @Test
    public void aMissingPhotoIsRefused() throws Exception {
        String token = TestSupport.login("13950000003").getString("token");
        RegisterShopActivity activity = Robolectric.setupActivity(RegisterShopActivity.class);
        ((EditText) activity.findViewById(R.id.shopname_et)).setText("没有照片的店");
        // With no picture chosen, the submit stops at the logo tip and the screen stays open. The
        // server then reports a null store for this user, showing nothing was sent.
        activity.findViewById(R.id.register_rl).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_upload_logo), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(TestSupport.call("store/info", "GET", null, token).isNull("store"));
    }
}
