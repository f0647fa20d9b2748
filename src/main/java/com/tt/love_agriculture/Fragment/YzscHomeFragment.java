/*
 * Shows a product home screen with an auto-playing banner fed by one request and a paged list of
 * product rows fed by a second request. Creation runs getAllList, and only its successful reply
 * fills the banner and starts the first list page through requestGoodsList. Pull-to-refresh and
 * load-more call requestGoodsList directly. goodsList and currentPage are the shared paging state:
 * refresh resets them, each accepted page advances them, and each accepted page rebuilds every row
 * from goodsList. Tapping a banner slide or a row opens the detail screen through toGooddDetail.
 */
package com.tt.love_agriculture.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.wanglu1209.bannerlibrary.Banner;
import com.github.wanglu1209.bannerlibrary.BannerPagerAdapter;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.YzscGoodsDetailActivity;
import com.tt.love_agriculture.BannerAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsBean;
import com.tt.love_agriculture.bean.GoodsDataBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

public class YzscHomeFragment extends BasicFragment {

    private LinearLayout contentLayout;
    Banner banner;
    BannerAdapter ad;
    private Dialog dialog;
    private Activity mContext;

    /**
     * Holds every loaded product in page order; on the first accepted page this reference is
     * replaced by the reply's own list rather than filled.
     */
    private List<GoodsBean> goodsList = new ArrayList<GoodsBean>();

    // 当前列表数据的页数(从1开始)
    private int currentPage = 1;

    /**
     * Page size, sent as the limit query parameter.
     */
    private final int PAGE_NUM = 10;

    public static YzscHomeFragment newInstance(String info) {
        Bundle args = new Bundle();
        YzscHomeFragment fragment = new YzscHomeFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        View rootView = inflater.inflate(R.layout.fragment_yzsc_home, null);
        mContext = getActivity();
        // initView must run before initEvent, because initEvent registers listeners on
        // swipeToLoadLayout, which initView assigns.
        initView(rootView);
        initData();
        initEvent();
        // Starts the banner request and then installs mListener; no row exists yet, since rows are
        // only built from a later reply.
        initGoodList();
        Log.e("hjy", "1");
        return rootView;
    }

    private void initData() {
    }

    private void initView(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.goods_ll);
        ad = new BannerAdapter(getActivity());
        banner = (Banner) view.findViewById(R.id.goods_banner);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
    }

    private SwipeToLoadLayout swipeToLoadLayout;

    private void initEvent() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from the first page with an empty list, so the next
                // reply replaces goodsList instead of appending to it.
                currentPage = 1;
                goodsList.clear();
                requestGoodsList();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more reuses currentPage as already advanced by the last accepted reply, so
                // it asks for the next page.
                requestGoodsList();
            }
        });
    }

    // 接口对象
    interface OnItemListener {
        void onItemClick(GoodsBean bean, int pos);
    }

    /**
     * Row click target; goodView checks it for null before calling it.
     */
    private OnItemListener mListener;

    // 给商品主要信息设置点击事件监听器
    private void initGoodList() {
        getAllList();
        mListener = new OnItemListener() {
            @Override
            public void onItemClick(GoodsBean bean, int pos) {
                toGooddDetail(bean);
            }
        };
    }

    /* 加载热销信息 */
    private void regreshHotSales(List<GoodsBean> dataList) {
        if (dataList == null) {
            return;
        }

        // Rows are rebuilt from the full list on every call, not appended, so the container
        // mirrors dataList.
        contentLayout.removeAllViews();

        for (int i = 0; i < dataList.size(); i++) {
            GoodsBean be = dataList.get(i);
            contentLayout.addView(goodView(be, i));
        }
    }

    /* 加载Banner信息 */
    private void regreshBanner(final List<GoodsBean> dataList) {
        if (dataList == null || dataList.size() == 0) {
            Log.e("hjy", "====================zoule");
            return;
        }
        Log.e("hjy", new Gson().toJson(dataList));
        ad.setData(dataList);
        // The click handler indexes into the list handed to this call, and the adapter holds that
        // same list, so slide positions match list positions.
        banner.setDotGravity(1).setDot(R.drawable.no_selected_dot, R.drawable.selected_dot)
                .setAdapter(ad).setOnItemClickListener(new BannerPagerAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                toGooddDetail(dataList.get(position));
            }
        }).startAutoPlay();
    }

    private View goodView(final GoodsBean bean, final int pos) {
        // Rows are inflated without a parent, so their size comes from these explicit parameters:
        // full width and the fixed item height dimension.
        int height = getResources().getDimensionPixelSize(R.dimen.goods_item_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_goods, null);

        ImageView bgIv = (ImageView) view.findViewById(R.id.goods_bg_iv);
        TextView goodsTitleTv = (TextView) view.findViewById(R.id.goods_title_tv);
        TextView currPriceTv = (TextView) view.findViewById(R.id.curr_price_tv);
        TextView originPriceTv = (TextView) view.findViewById(R.id.origin_price_tv);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    mListener.onItemClick(bean, pos);
                }
            }
        });

        // Adds the strike-through flag while keeping the paint's other flags, so the original
        // price appears crossed out.
        originPriceTv.getPaint().setFlags(originPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // With no picture name, the image view keeps whatever the layout gives it.
        if (bean.headpic != null && !TextUtils.isEmpty(bean.headpic)) {
            loadImage(bean.headpic, bgIv);
        }

        goodsTitleTv.setText(bean.name);
        currPriceTv.setText(String.format(
                getString(R.string.money_type_str), bean.currentprice));
        originPriceTv.setText(String.format(
                getString(R.string.money_type_str), bean.originalprice));
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Fetches the banner products. Code 200 fills the banner and chains the first product-list
     * request; any other code only shows the server message.
     */
    private void getAllList() {
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "mall/goods/info/{0}/ad",
                mContext,
                new OkHttpClientManager.ResultCallback<GoodsDataBean>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        // A reply can arrive after the fragment is detached; with no activity
                        // there is nothing to update, so the callback stops.
                        if (getActivity() == null) {
                            return;
                        }
                        e.printStackTrace();
                        ToastUtil.showToast(getActivity(), "获取广告失败");
                    }

                    @Override
                    public void onResponse(GoodsDataBean response) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissPgDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        switch (response.code) {
                            case 200:
                                regreshBanner(response.getMallGoods());
                                requestGoodsList();
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Requests page currentPage of the hot-sale list with PAGE_NUM items, shows the progress
     * dialog until a reply or error, and merges accepted pages into goodsList. Example with
     * totalCount 23: pages 1, 2 and 3 bring 10, 10 and 3 items, and currentPage ends at 4. The
     * next load-more finds 23 >= 23 and only shows the all-loaded toast.
     */
    private void requestGoodsList() {
        Log.e("hjy", "erci");
        showProgressDialog();
        String jsonStr = "?page=" + currentPage + "&limit=" + PAGE_NUM;
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "mall/goods/info/{0}/hotsale" + jsonStr,
                mContext,
                new OkHttpClientManager.ResultCallback<GoodsDataBean>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        if (getActivity() == null) {
                            return;
                        }
                        e.printStackTrace();
                        // Both swipe indicators are stopped because this method serves refresh and
                        // load-more alike.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "获取热销商品失败");
                    }

                    @Override
                    public void onResponse(GoodsDataBean response) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissPgDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        switch (response.code) {
                            case 200:
                                // Stops without changing currentPage or the rows once the list
                                // already holds the server's total.
                                if (goodsList.size() >= response.data.totalCount) {
                                    ToastUtil.showToast(getActivity(), "商品已全部加载");
                                    return;
                                }

                                // An empty later page also ends paging; an empty first page falls
                                // through.
                                if (currentPage > 1 && (response.data.list == null || response.data.list.size() == 0)) {
                                    ToastUtil.showToast(getActivity(), "商品已全部加载");
                                    return;
                                }

                                // Advanced only for an accepted page, so a rejected reply lets the
                                // next load-more ask for the same page again.
                                currentPage++;
                                if (goodsList.size() == 0) {
                                    // A null list on the first page keeps the existing empty list.
                                    goodsList = response.data.list != null ? response.data.list : goodsList;
                                } else {
                                    goodsList.addAll(response.data.list);
                                }

                                // Redraws every row from the merged list.
                                regreshHotSales(goodsList);
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                }
        );
    }

    /**
     * 跳转商品详情
     */
    private void toGooddDetail(GoodsBean bean) {
        Intent intent = new Intent();
        // The saved token, or an empty string when none is stored, is appended to the detail page
        // address.
        String tokenStr = getActivity().getSharedPreferences("usrInfo", Activity.MODE_PRIVATE).getString("token", "");
        // Writes the address into the bean itself before it is passed along, so the same bean held
        // in goodsList or the banner list also keeps it.
        bean.goodsDetailUrl = getString(R.string.h5_url) + "goodsDetail.html?id=" + bean.id + "&token=" + tokenStr;
        Log.e("aaa", bean.id);

        intent.putExtra("GoodsDetail", bean);
        intent.putExtra("num", 0);
        intent.setClass(getActivity(), YzscGoodsDetailActivity.class);
        startActivity(intent);
    }

}
