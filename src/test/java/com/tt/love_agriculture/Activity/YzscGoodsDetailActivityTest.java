package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

// The goods page (the server stand-in's web page) and the calls its buttons make through the "yxan" bridge.
@RunWith(RobolectricTestRunner.class)
public class YzscGoodsDetailActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    // The goods row opens the goods' page, which shows the goods and offers the bridge's buttons, and, when
    // asked, its reviews page; collecting and uncollecting are stored on the server; contacting the seller dials.
    @Test
    public void goodsPageShowsReviewsAndIsCollected() throws Exception {
        String token = TestSupport.login("13990000051").getString("token");
        YzscGoodsDetailActivity page = open("五常大米");
        WebView web = page.findViewById(R.id.webview);
        String h5 = page.getString(R.string.h5_url);
        assertEquals(h5 + "goodsDetail.html?id=71&token=" + token, shadowOf(web).getLastLoadedUrl());
        String html = fetch(shadowOf(web).getLastLoadedUrl());
        for (String shown : new String[]{"五常大米", "¥59.9", "沈阳农特产连锁", "yxan.OnCollectGoods(", "yxan.OnContactHim()",
                "yxan.OnAddShopCart(", "yxan.OnPurchase(", "yxan.OnAllEvaluate()", "function collectResult("}) {
            assertTrue(shown, html.contains(shown));
        }
        WebActivity.GoodsJsInterface bridge = bridge(page);

        bridge.OnAllEvaluate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("商品评价", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(h5 + "allPinglun.html?id=71&token=" + token, shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("米很香，包装也好。"));

        bridge.OnCollectGoods(true);
        TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray favs = TestSupport.call("fav/list", "POST", "", token).getJSONObject("page").getJSONArray("list");
        assertEquals(1, favs.length());
        assertEquals("71", favs.getJSONObject(0).getString("host"));
        bridge.OnCollectGoods(false);
        TestSupport.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, TestSupport.call("fav/list", "POST", "", token).getJSONObject("page").getJSONArray("list").length());

        bridge.OnContactHim();
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }

    // The page's «加入购物车» without login opens the login page; once logged in the goods are stored in the cart.
    @Test
    public void addToCartAsksForLoginThenStoresTheGoods() throws Exception {
        YzscGoodsDetailActivity page = open("五常大米");
        WebActivity.GoodsJsInterface bridge = bridge(page);
        bridge.OnAddShopCart("大米", "5kg/袋", "", "", "", "", "2");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        String token = TestSupport.login("13990000052").getString("token");
        bridge.OnAddShopCart("大米", "5kg/袋", "", "", "", "", "2");
        TestSupport.waitFor(() -> "添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray cart = TestSupport.call("shoppingtrolley/list", "POST", "", token).getJSONArray("data");
        assertEquals(1, cart.length());
        assertEquals("71", cart.getJSONObject(0).getString("goodsid"));
        assertEquals("2", cart.getJSONObject(0).getString("goodsnum"));
    }

    /** Opens the goods page from its row in the mall home's hot sale list. */
    static YzscGoodsDetailActivity open(String name) throws Exception {
        YzscHomeActivity home = Robolectric.buildActivity(YzscHomeActivity.class, new Intent()).setup().get();
        final LinearLayout hot = home.findViewById(R.id.goods_ll);
        TestSupport.waitFor(() -> hot.getChildCount() > 0);
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (name.equals(((TextView) hot.getChildAt(i).findViewById(R.id.goods_title_tv)).getText().toString())) {
                hot.getChildAt(i).performClick();
            }
        }
        return Robolectric.buildActivity(YzscGoodsDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The page's "yxan" object, whose methods the page's buttons call. */
    static WebActivity.GoodsJsInterface bridge(WebActivity page) {
        WebView web = page.findViewById(R.id.webview);
        return (WebActivity.GoodsJsInterface) shadowOf(web).getJavascriptInterface("yxan");
    }

    /** The page a web view loading the URL shows, as the server stand-in serves it. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
