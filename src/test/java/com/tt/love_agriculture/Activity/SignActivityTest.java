package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

// J12: daily sign-in. My page posts usersign/sign and on 200 opens SignActivity, which saves the 5 coins; a second sign-in that day is refused.
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void signInGivesFiveCoinsOnceADay() throws Exception {
        final String token = TestSupport.login("13910000012").getString("token");
        assertEquals(200, TestSupport.call("usersign/sign", "POST", "", token).getInt("code"));
        SignActivity activity = Robolectric.buildActivity(SignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignActivity.class)).setup().get();
        assertEquals("+ 5 金币", ((TextView) activity.findViewById(R.id.sign_gold_num)).getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return TestSupport.call("goldcoin/count", "POST", "", token).getInt("count") == 5;
            }
        });
        assertEquals(500, TestSupport.call("usersign/sign", "GET", null, token).getInt("code"));
        assertEquals(500, TestSupport.call("usersign/sign", "POST", "", token).getInt("code"));
    }
}
