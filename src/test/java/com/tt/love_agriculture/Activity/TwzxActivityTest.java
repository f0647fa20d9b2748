/*
 * Covers the news list, opening one article in its WebView and that article's share sheet.
 * openArticle starts the server, waits for the list to load, clicks the row with a matching title
 * and builds the detail screen from the captured intent. The first test checks the article's URL
 * and the HTML served there. The second taps the share-to-friend icon and looks in the WeChat SDK
 * log for the refused send.
 */
package com.tt.love_agriculture.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tt.love_agriculture.Model.TwzxModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The news list from the server, an article opened from it, and sharing the article with no WeChat app.
@RunWith(RobolectricTestRunner.class)
public class TwzxActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    /** Opens the news list as the home grid's news cell does and taps the article with that title. */
    private static TwzxDetailActivity openArticle(String title) throws Exception {
        // The list loads its rows from this server.
        TestSupport.server();
        TwzxActivity list = Robolectric.buildActivity(TwzxActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.twzxLV);
        // Both article titles used in the tests must be loaded, so the wait is for at least 2
        // rows.
        TestSupport.waitFor(() -> rows.getCount() >= 2);
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares each row's model title. The matching row gets a freshly built row view, so
            // the click carries a real view.
            if (title.equals(((TwzxModel) rows.getItemAtPosition(i)).getTitle())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // The article screen is built from the intent the list click started, carrying its extras.
        Intent article = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(TwzxDetailActivity.class, article).setup().get();
    }

    @Test
    public void listOpensTheArticle() throws Exception {
        TwzxDetailActivity article = openArticle("玉米播种技术");
        // The detail screen's header reads 热点资讯 whichever article was opened.
        assertEquals("热点资讯", ((TextView) article.findViewById(R.id.title_tv)).getText().toString());
        String url = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page URL is the h5_url resource followed by newsDetail.html with the article's id.
        assertEquals(article.getString(R.string.h5_url) + "newsDetail.html?id=92", url);
        // Fetches the page from the server to prove it serves the article's title and body text.
        String html = YzscGoodsDetailActivityTest.fetch(url);
        assertTrue(html.contains("玉米播种技术") && html.contains("播深3到5厘米"));
    }

    @Test
    public void sharingGoesToWeChatWhichIsNotInstalled() throws Exception {
        TwzxDetailActivity article = openArticle("春季果树管理要点");
        // right_iv opens the share sheet as a PopupWindow, which is read from the application
        // shadow.
        article.findViewById(R.id.right_iv).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View friend = sheet.getContentView().findViewById(R.id.sharePYImage);
        // The icon's sibling at index 1 carries its label, which confirms that the right icon was
        // found.
        assertEquals("分享到微信好友", ((TextView) ((ViewGroup) friend.getParent()).getChildAt(1)).getText().toString());
        friend.performClick();
        // Tapping a share target dismisses the sheet before the send is attempted.
        assertFalse(sheet.isShowing());
        boolean refused = false;
        // The SDK logs under this tag, and any message beginning with "sendReq failed" counts as
        // the refusal.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            refused |= item.msg.startsWith("sendReq failed");
        }
        assertTrue(refused);
    }
}
