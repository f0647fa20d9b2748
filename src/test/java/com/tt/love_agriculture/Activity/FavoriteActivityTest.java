/*
 * Checks four kinds of favourite: a Q&A post, a supply-and-demand listing, store goods and mall
 * goods. Each test logs in its own user and collects an item through a button, the page's
 * JavaScript bridge or a direct fav/save call. It then waits until fav/list for that type shows
 * the host. Next it opens my favourites, follows the row to the list screen, and checks that the
 * row opens the right page with the right extras or URL. The store-goods test also un-collects and
 * re-collects from the detail page.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tt.love_agriculture.Model.SsgyModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.ZXZXFragment;
import com.tt.love_agriculture.bean.CollectionShopBean;
import com.tt.love_agriculture.bean.SCNSPTBean;
import com.tt.love_agriculture.bean.SCXCBSTBean;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Items collected where they are shown turn up in their list, opened from its row in my favourites;
// a row opens its item; an un-collected item leaves the list.
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /** The hosts of my favourites of one type, as the server stores them. */
    private static String hosts(String favtype, String token) throws Exception {
        // limit=60 asks for one page big enough for the few favourites each test makes.
        JSONArray list = TestSupport.call("fav/list", "POST", "favtype=" + favtype + "&limit=60", token)
                .getJSONObject("page").getJSONArray("list");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            // Hosts are joined with commas in server order: 61 then 62 give 61,62, and an empty
            // list gives an empty string.
            out.append(out.length() == 0 ? "" : ",").append(list.getJSONObject(i).getString("host"));
        }
        return out.toString();
    }

    /** Opens a favourites list from its row in my favourites and waits until it shows the given number of rows. */
    private static <T extends Activity> AdapterView<?> listOf(int row, Class<T> screen, int id, final int rows) throws Exception {
        // A fresh FavoriteActivity on each call, so repeated calls read the server list again.
        FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
        favorites.findViewById(row).performClick();
        Intent open = shadowOf(favorites).getNextStartedActivity();
        // Fails at once if the row opens a screen other than the expected one.
        assertEquals(screen.getName(), open.getComponent().getClassName());
        final AdapterView<?> list = (AdapterView<?>) Robolectric.buildActivity(screen, open).setup().get().findViewById(id);
        // Waits until the reply has arrived with exactly the given number of rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static Intent clickRow(AdapterView<?> list, int position) {
        // Taps the row at position; the started intent is read from the shadow of the activity
        // that hosts the list.
        list.performItemClick(null, position, 0);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void collectedPostShowsInItsListAndOpens() throws Exception {
        // One user posts and a second user collects.
        String poster = TestSupport.login("13912000001").getString("token");
        TestSupport.call("apparticle/save", "POST", "{\"content\":\"茄子落花\",\"typeid\":\"CS\"}", poster);
        final String me = TestSupport.login("13912000002").getString("token");

        // the post page opened from its row in the Q&A list; its collect button
        AppCompatActivity qa = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment is hosted in a plain AppCompatActivity and committed with commitNow, so its
        // view exists for the lookups that follow.
        ZXZXFragment fragment = ZXZXFragment.newInstance("");
        qa.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AdapterView<?> rows = (AdapterView<?>) fragment.getView().findViewById(R.id.zxzxLV);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() > 0);
        EditText search = (EditText) fragment.getView().findViewById(R.id.search_et);
        // Searching for the post's text narrows the list to that one row.
        search.setText("茄子落花");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Intent fromList = shadowOf(qa).getNextStartedActivity();
        // The host carried by the row is what the favourite must store.
        final String host = fromList.getStringExtra("host");
        Robolectric.buildActivity(ZxCommentActivity.class, fromList).setup().get().findViewById(R.id.scImage).performClick();
        // Collecting is done once the server's type 2 favourites are exactly this host.
        TestSupport.waitFor(() -> hosts("2", me).equals(host));

        AdapterView<?> list = listOf(R.id.zx_rl, FavoriteZXActivity.class, R.id.zx_listview, 1);
        Intent open = clickRow(list, 0);
        assertEquals(ZxCommentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(host, open.getStringExtra("host"));
        // favflag 1 marks the post as opened already collected; 2 would come back only if the
        // extra were absent.
        assertEquals(1, open.getIntExtra("favflag", 2));
        ZxCommentActivity post = Robolectric.buildActivity(ZxCommentActivity.class, open).setup().get();
        assertEquals("茄子落花", ((TextView) post.findViewById(R.id.contentTV)).getText().toString());
    }

    @Test
    public void collectedListingShowsInItsListAndOpens() throws Exception {
        final String token = TestSupport.login("13912000003").getString("token");
        TestSupport.call("bast/save", "POST", "{\"demandtype\":\"需求\",\"producttype\":\"蔬菜\",\"productname\":\"西红柿\","
                + "\"price\":\"3元/斤\",\"phonenumber\":\"13912000003\",\"address\":\"辽宁省,沈阳市,沈河区\",\"pic\":\"\"}", token);

        // the listing's page opened from its row in the supply-and-demand list; the page collects through the bridge
        XcbstActivity board = Robolectric.setupActivity(XcbstActivity.class);
        final AdapterView<?> rows = (AdapterView<?>) board.findViewById(R.id.xcbstLV);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertEquals("西红柿", ((SsgyModel) rows.getAdapter().getItem(0)).productname);
        Intent fromList = clickRow(rows, 0);
        // The listing's id is the host under which its favourite is stored.
        final String id = ((SsgyModel) fromList.getSerializableExtra("XcbstGoodsDetail")).id;
        XcbstGoodsDetailActivity page = Robolectric.buildActivity(XcbstGoodsDetailActivity.class, fromList).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        ((WebActivity.GoodsJsInterface) shadowOf(web).getJavascriptInterface("yxan")).OnCollectGoods(true);
        // The bridge call above is the one the page's script makes; the wait ends when type 7
        // holds exactly this id.
        TestSupport.waitFor(() -> hosts("7", token).equals(id));

        AdapterView<?> list = listOf(R.id.xcbst_rl, FavoriteXCBSTActivity.class, R.id.xcbst_listview, 1);
        Intent open = clickRow(list, 0);
        assertEquals(XcbstGoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("西红柿", ((SCXCBSTBean.DataBean) open.getSerializableExtra("XcbstGoodsDetail")).getProductname());
        XcbstGoodsDetailActivity opened = Robolectric.buildActivity(XcbstGoodsDetailActivity.class, open).setup().get();
        // The detail page loads goodsDetail3.html under the h5_url base, with the listing id and
        // the user's token appended.
        assertEquals(opened.getString(R.string.h5_url) + "goodsDetail3.html?id=" + id + "&token=" + token,
                shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void storeGoodsOpensFromItsListAndLeavesItWhenUncollected() throws Exception {
        final String token = TestSupport.login("13912000004").getString("token");
        // a store's goods are collected on its H5 goods page (outside the app)
        TestSupport.call("fav/save", "POST", "{\"host\":\"61\",\"favtype\":\"8\"}", token);
        // With this second save the user has two type 8 favourites, 61 and 62.
        TestSupport.call("fav/save", "POST", "{\"host\":\"62\",\"favtype\":\"8\"}", token);

        AdapterView<?> list = listOf(R.id.nspt_rl, FavoriteNSPTActivity.class, R.id.nspt_listview, 2);
        // The server may return the two in either order, so the row for 61 is found by its id.
        int row = "61".equals(((SCNSPTBean.GoodsBean) list.getAdapter().getItem(0)).getId()) ? 0 : 1;
        Intent open = clickRow(list, row);
        assertEquals(NsptGoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        final NsptGoodsDetailActivity goods = Robolectric.buildActivity(NsptGoodsDetailActivity.class, open).setup().get();
        assertEquals("生物有机肥", ((TextView) goods.findViewById(R.id.goods_name_tv)).getText().toString());
        final TextView collect = (TextView) goods.findViewById(R.id.collect_btn);

        // Clicking collect on an item already collected un-collects it; the text changing to 收藏
        // marks the end of the request.
        collect.performClick();
        TestSupport.waitFor(() -> collect.getText().toString().equals("收藏"));
        assertEquals("62", hosts("8", token));
        // A freshly opened list now shows only the other goods.
        list = listOf(R.id.nspt_rl, FavoriteNSPTActivity.class, R.id.nspt_listview, 1);
        assertEquals("苦参碱", ((SCNSPTBean.GoodsBean) list.getAdapter().getItem(0)).getGoodsname());

        // collected again from the same page
        collect.performClick();
        // Collecting again from the same page brings 61 back; either order of the two hosts is
        // accepted.
        TestSupport.waitFor(() -> collect.getText().toString().equals("取消收藏"));
        assertTrue(hosts("8", token).matches("61,62|62,61"));
    }


    @Test
    public void collectedMallGoodsShowInTheirListAndOpen() throws Exception {
        final String token = TestSupport.login("13912000005").getString("token");
        // the goods page opened from its row in the mall; the page collects through the bridge
        YzscGoodsDetailActivity page = YzscGoodsDetailActivityTest.open("五常大米");
        WebView web = (WebView) page.findViewById(R.id.webview);
        ((WebActivity.GoodsJsInterface) shadowOf(web).getJavascriptInterface("yxan")).OnCollectGoods(true);
        // Type 0 favourites must then hold exactly host 71.
        TestSupport.waitFor(() -> hosts("0", token).equals("71"));

        AdapterView<?> grid = listOf(R.id.yxsp_rl, FavoriteYXSPActivity.class, R.id.yxsp_gridview, 1);
        assertEquals("五常大米", ((CollectionShopBean.PageBean.ListBean) grid.getAdapter().getItem(0)).getHostDetail().getName());
        Intent open = clickRow(grid, 0);
        assertEquals(YzscGoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        YzscGoodsDetailActivity opened = Robolectric.buildActivity(YzscGoodsDetailActivity.class, open).setup().get();
        assertEquals(opened.getString(R.string.h5_url) + "goodsDetail.html?id=71&token=" + token,
                shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());

        // the page opened from favourites shows its reviews and puts the goods in the cart
        WebActivity.GoodsJsInterface bridge = YzscGoodsDetailActivityTest.bridge(opened);
        // OnAllEvaluate must load the reviews page for the same goods id and token.
        bridge.OnAllEvaluate();
        TestSupport.waitFor(() -> shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl()
                .equals(opened.getString(R.string.h5_url) + "allPinglun.html?id=71&token=" + token));
        // Adding to the cart through the bridge must show the success toast and create a cart
        // entry whose goodsid is 71.
        bridge.OnAddShopCart("大米", "5kg/袋", "", "", "", "", "1");
        TestSupport.waitFor(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("71", TestSupport.call("shoppingtrolley/list", "POST", "", token).getJSONArray("data")
                .getJSONObject(0).getString("goodsid"));
    }
}
