/*
 * Hosts a WebView page with a title bar, an optional right-side button and an optional JavaScript
 * bridge, all driven by public fields. initView reads title, rightIvRes, mGoodsListener and url in
 * that order, so each must be set before the base initView runs. The page calls back through the
 * "yxan" object, whose methods switch to the UI thread and forward to mGoodsListener. The app
 * answers with collectResult, which calls a JavaScript function in the page.
 */
package com.tt.love_agriculture.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.callback.GoodsOperateListener;

/**
 * 网页详情页。子类在 initView() 中先设置 url、title、allowGoBack、rightIvRes、mGoodsListener，
 * 再调用 super.initView() 显示页面。页面通过 JS 对象 "yxan" 调用 mGoodsListener。
 */
public class WebActivity extends BaseActivity {

    /**
     * 要加载的页面地址
     */
    public String url;
    /**
     * 标题栏文字
     */
    public String title = "";
    /**
     * 返回键先在网页内后退
     */
    public boolean allowGoBack;
    /**
     * 标题栏右侧按钮图标，0 不显示
     */
    public int rightIvRes;
    /**
     * 商品页的操作回调，为 null 时不注册 JS 对象
     */
    public GoodsOperateListener mGoodsListener;

    /**
     * Created in initView and null until then, which onBackPressed checks for.
     */
    protected WebView mWebView;
    private TextView titleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    public void initView() {
        ImageView backIv = (ImageView) findViewById(R.id.backBtn);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        // Runs after titleTv is found, since setPageTitle writes to it. Calling setPageTitle
        // before initView would find titleTv still null.
        setPageTitle(title);
        ImageView rightIv = (ImageView) findViewById(R.id.right_iv);
        // With 0, the row keeps its layout visibility and no click listener is attached.
        if (rightIvRes != 0) {
            rightIv.setImageResource(rightIvRes);
            // 图标与旁边的“分享”二字同在一行，整行一起显示
            ((View) rightIv.getParent()).setVisibility(View.VISIBLE);
            rightIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subclasses override rightBtnClick. The base version does nothing.
                    rightBtnClick();
                }
            });
        }

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be enabled for both the yxan bridge and the collectResult call to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 页面内的链接在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // Checked only here, so mGoodsListener must be set before initView for the page to see
        // yxan.
        if (mGoodsListener != null) {
            mWebView.addJavascriptInterface(new GoodsJsInterface(), "yxan");
        }
        loadWeb(url);
    }

    /**
     * 标题栏右侧按钮点击
     */
    public void rightBtnClick() {
    }

    public void setPageTitle(String pageTitle) {
        titleTv.setText(pageTitle);
    }

    public void loadWeb(String webUrl) {
        mWebView.loadUrl(webUrl);
    }

    /**
     * 收藏或取消收藏成功后提示，并通知页面
     */
    public void collectResult(boolean isCollect) {
        ToastUtil.showToast(this, isCollect ? "收藏成功" : "已取消收藏");
        // Calls the page's global collectResult with true or false, for example
        // javascript:collectResult(true). It needs mWebView, so it works only after initView.
        mWebView.loadUrl("javascript:collectResult(" + isCollect + ")");
    }

    @Override
    public void onBackPressed() {
        // Without allowGoBack, back closes the screen even when the page has history.
        if (allowGoBack && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 页面调用的 JS 对象，在主线程转给 mGoodsListener
     */
    public class GoodsJsInterface {

        @JavascriptInterface
        public void OnCollectGoods(final boolean addOrRemove) {
            // WebView calls JavascriptInterface methods on a background thread, so each one posts
            // to the UI thread before touching the listener.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoodsListener.OnCollectGoods(addOrRemove);
                }
            });
        }

        @JavascriptInterface
        public void OnContactHim() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoodsListener.OnContactHim();
                }
            });
        }

        @JavascriptInterface
        public void OnAddShopCart(final String id, final String name, final String price, final String count,
                                  final String spec, final String img, final String shopid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All seven values arrive from the page as strings and are passed on without
                    // parsing.
                    mGoodsListener.OnAddShopCart(id, name, price, count, spec, img, shopid);
                }
            });
        }

        @JavascriptInterface
        public void OnPurchase(final String id, final String name, final String price, final String count,
                               final String spec, final String img, final String shopid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoodsListener.OnPurchase(id, name, price, count, spec, img, shopid);
                }
            });
        }

        @JavascriptInterface
        public void OnAllEvaluate() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoodsListener.OnAllEvaluate();
                }
            });
        }
    }
}
