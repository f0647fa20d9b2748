/*
 * Signs in for the day and saves a gold-coin record of type 5 and amount 5, then opens the coin
 * history and checks that it holds one row showing +5 and the sign-in type label.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


// The gold-coin history lists the day's sign-in coins.
@RunWith(RobolectricTestRunner.class)
public class GoldDetailActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void listsTheCoinRecords() throws Exception {
        String token = TestSupport.login("13910000013").getString("token");
        // Both calls use the same token, and the history below is expected to show a single row
        // after them.
        TestSupport.call("usersign/sign", "POST", "", token);
        TestSupport.call("goldcoin/save", "POST", "typeid=5&amount=5", token);
        GoldDetailActivity activity = Robolectric.setupActivity(GoldDetailActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.gold_listview);
        // The adapter is waited for, since the count below is read from it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+5", ((TextView) row.findViewById(R.id.gold_amount_tv)).getText().toString());
        // The label comes from the gold_type_sign string resource, so it follows the app's
        // strings.
        assertEquals(activity.getString(R.string.gold_type_sign), ((TextView) row.findViewById(R.id.gold_type_tv)).getText().toString());
    }
}
