package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.bean.GoodsBean;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The goods page (an H5 page) and the calls its script makes through the "yxan" bridge.
@RunWith(RobolectricTestRunner.class)
public class YzscGoodsDetailActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    // J43: the page loads the goods' H5 page and, when asked, its reviews page; collecting and uncollecting
    // are stored on the server; contacting the seller dials.
    @Test
    public void goodsPageShowsReviewsAndIsCollected() throws Exception {
        String token = TestSupport.login("13990000051").getString("token");
        YzscGoodsDetailActivity page = open("71", "59.9", token);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://www.mall.example/LovepeasantsH5/webroot/goodsDetail.html?id=71&token=" + token,
                shadowOf(web).getLastLoadedUrl());
        WebActivity.GoodsJsInterface bridge = bridge(page);

        bridge.OnAllEvaluate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("商品评价", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("http://www.agri-shop.example/LovepeasantsH5/webroot/allPinglun.html?id=71&token=" + token,
                shadowOf(web).getLastLoadedUrl());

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

    // J44: adding to the cart without login opens the login page; once logged in the goods are stored in the cart.
    @Test
    public void addToCartAsksForLoginThenStoresTheGoods() throws Exception {
        YzscGoodsDetailActivity page = open("71", "59.9", "");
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

    // Buying at once opens the order confirmation with the goods, the number and the price.
    @Test
    public void buyOpensOrderConfirmation() throws Exception {
        String token = TestSupport.login("13990000053").getString("token");
        YzscGoodsDetailActivity page = open("73", "49", token);
        bridge(page).OnPurchase("水果", "3斤/箱", "", "", "", "", "3");
        Intent confirm = shadowOf(page).getNextStartedActivity();
        assertEquals(YzscConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("73", MainConstant.goodsOrderBean.goods.get(0).goodsid);
        assertEquals("3", MainConstant.goodsOrderBean.goods.get(0).goodsnum);
        assertEquals("147.0", MainConstant.goodsOrderBean.payprice);
    }

    /** Opens the goods page as the mall's goods list does. */
    private static YzscGoodsDetailActivity open(String id, String price, String token) {
        GoodsBean bean = new GoodsBean();
        bean.id = id;
        bean.currentprice = price;
        bean.goodsDetailUrl = "https://www.mall.example/LovepeasantsH5/webroot/goodsDetail.html?id=" + id + "&token=" + token;
        Intent intent = new Intent();
        intent.putExtra("GoodsDetail", bean);
        intent.putExtra("num", 0);
        return Robolectric.buildActivity(YzscGoodsDetailActivity.class, intent).setup().get();
    }

    private static WebActivity.GoodsJsInterface bridge(YzscGoodsDetailActivity page) {
        WebView web = page.findViewById(R.id.webview);
        return (WebActivity.GoodsJsInterface) shadowOf(web).getJavascriptInterface("yxan");
    }
}
