package com.tt.love_agriculture.yxanv2.yinpin;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J17: sharing a course to WeChat goes as far as the app can with no WeChat app: the share is recorded on the server.
@RunWith(RobolectricTestRunner.class)
public class NyjtYinpinDetailsActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void shareCourseWithoutWeChatApp() throws Exception {
        String token = TestSupport.login("13940000017").getString("token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NyjtYinpinDetailsActivity.class)
                .putExtra("YinpPinDetail", "https://www.app.example/LovepeasantsH5/webroot/yinpinDetail.html?id=106&token=" + token)
                .putExtra("id", "106");
        NyjtYinpinDetailsActivity activity = Robolectric.buildActivity(NyjtYinpinDetailsActivity.class, intent).setup().get();
        ListView page = activity.findViewById(R.id.listView);
        View header = ((HeaderViewListAdapter) page.getAdapter()).getView(0, null, page);
        final TextView shares = header.findViewById(R.id.share);
        TestSupport.waitFor(() -> "0".equals(shares.getText().toString()));

        header.findViewById(R.id.fenxiang_linear).performClick();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.sharePYImage).performClick();
        TestSupport.waitFor(() -> "1".equals(shares.getText().toString()));
        assertEquals(1, TestSupport.call("avcourse/info/106", "GET", null, token)
                .getJSONArray("data").getJSONObject(0).getInt("sharecnt"));
    }
}
