/*
 * Shows a paged goods list from the mall search endpoint and lets the user sort it, filter it by
 * category, search it, pull to refresh, load more pages and open a goods detail screen. The fields
 * currentPage, currentType, order, searchkey, currentSelectType and filterActive hold the query
 * state. The buttons, the popup, the refresh and load-more listeners and requestSearch change that
 * state and then call one of the two list requests, which build the query from it. filterActive
 * records which request ran last, so refresh and load-more repeat the same kind of query. Both
 * requests share a success path that flips the price order, merges pages into dataList and
 * rebuilds the adapter, and an error path that rolls back the page number.
 */
package com.tt.love_agriculture.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.YzscGoodsDetailActivity;
import com.tt.love_agriculture.Adapter.YzscGoodsAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.BzssBean;
import com.tt.love_agriculture.bean.GoodsBean;
import com.tt.love_agriculture.bean.GoodsListBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YzscGoodsListFragment extends BasicFragment implements View.OnClickListener {

    /*布局部分*/
    ListView goodsLv;
    LinearLayout contentLayout;
    private SwipeToLoadLayout swipeToLoadLayout;

    private TextView generalBtn, salesBtn, priceBtn, filterBtn;
    private ImageView priceIv;

    private String searchkey = "";
    private int currentPage = 1;
    /**
     * Page size sent as limit, and also the per-page item count that load-more uses to decide
     * whether another page may exist.
     */
    private final int PAGE_NUM = 10;
    /**
     * Sort key sent as sidx: 0 for the general button, 1 for sales and 2 for price.
     */
    private int currentType = 0;
    /**
     * Sort direction sent as order, 0 or 1; under the price sort it is flipped after each
     * successful first page, so it holds the direction for the next price tap rather than the one
     * on screen.
     */
    private int order = 0;

    /**
     * Filter categories; null until requestFilterClassList succeeds, and the filter popup refuses
     * to open while it is null.
     */
    private List<BzssBean.DataBean> classList;

    private PopupWindow typePW;
    private View typeView;
    private ListView typeLV;

    /**
     * Name of the chosen category, sent as prodcategory; it is set only from the popup.
     */
    private String currentSelectType;
    /**
     * True when the last request was the filter one; refresh and load-more read it to choose which
     * request to repeat.
     */
    private boolean filterActive = false;

    private YzscGoodsAdapter mGoodsAdapter;
    /**
     * Items shown in the list, in the same order as the ListView positions, so a clicked position
     * indexes it directly; null until the first successful page.
     */
    List<GoodsBean> dataList;

    /**
     * Creates the fragment with the given text stored under the "info" argument key.
     */
    public static YzscGoodsListFragment newInstance(String info) {
        Bundle args = new Bundle();
        YzscGoodsListFragment fragment = new YzscGoodsListFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yzsc_goods_list, null);

        // Views are bound first because initData sets priceIv and the request callbacks use
        // swipeToLoadLayout.
        initView(view);
        initData();
        initEvent();

        return view;
    }

    private void initView(View view) {
        /*布局部分*/
        goodsLv = (ListView) view.findViewById(R.id.swipe_target);
        generalBtn = (TextView) view.findViewById(R.id.general_btn);
        salesBtn = (TextView) view.findViewById(R.id.sales_btn);
        priceBtn = (TextView) view.findViewById(R.id.price_btn);
        filterBtn = (TextView) view.findViewById(R.id.filter_btn);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        priceIv = (ImageView) view.findViewById(R.id.price_ic_iv);
    }

    private void initData() {
        // Categories load alongside the first page; until their reply arrives the filter popup
        // shows a wait message instead of opening.
        requestFilterClassList();
        // Starts on the general sort with order 0, so the price arrow begins pointing up.
        currentType = 0;
        order = 0;
        if (order == 0) {
            priceIv.setBackgroundResource(R.mipmap.up);
        }else {
            priceIv.setBackgroundResource(R.mipmap.down);
        }
        requestDefaultGoodsList();
    }

    private void initEvent() {

        goodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataList!=null) {
                    // The login token is read from the "usrInfo" preferences on each click, with
                    // an empty string when none is stored, and is appended to the detail page URL
                    // after the goods id.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("usrInfo",
                            getActivity().MODE_PRIVATE);
                    String tokenStr = sharedPreferences.getString("token", "");

                    GoodsBean bean = dataList.get(position);
                    bean.goodsDetailUrl = getString(R.string.h5_url)+"goodsDetail.html?id="+bean.id+"&token="+tokenStr;
                    Intent intent = new Intent();
                    // The bean itself, now carrying the built URL, is passed to the detail screen,
                    // with num set to 0.
                    intent.putExtra("GoodsDetail",bean);
                    intent.putExtra("num",0);
                    intent.setClass(getActivity(), YzscGoodsDetailActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The three sort buttons and the filter button all share onClick below.
        generalBtn.setOnClickListener(this);
        salesBtn.setOnClickListener(this);
        priceBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page number and reloads the list; the request's callbacks stop
                // the indicator. Under the price sort order is turned back first, so the reload asks
                // for the direction shown (its reply turns order forward again; a failure leaves it).
                currentPage = 1;
                if (currentType == 2) {
                    order = 1 - order;
                }
                if (filterActive) {
                    requestFilterGoodsList();
                } else {
                    requestDefaultGoodsList();
                }
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // More pages are requested only when the list holds currentPage * PAGE_NUM items,
                // so every page so far was full; a shorter list is taken as the last page and the
                // loading indicator is stopped at once.
                if (dataList != null && dataList.size() >= currentPage * PAGE_NUM) {
                    // currentPage is advanced before the request and rolled back if it fails.
                    currentPage++;
                    if (filterActive) {
                        requestFilterGoodsList();
                    } else {
                        requestDefaultGoodsList();
                    }
                } else {
                    swipeToLoadLayout.setLoadingMore(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Every sort button runs the default search, which also leaves filter mode because
            // requestDefaultGoodsList clears filterActive; the filter button keeps showing the
            // last chosen category name.
            case R.id.general_btn:
                // General and sales hide the price arrow and reset order to 0, so a later price
                // tap starts by asking for order 0.
                priceIv.setVisibility(View.GONE);
                currentType = 0;
                order = 0;
                currentPage = 1;
                requestDefaultGoodsList();
                break;
            case R.id.sales_btn:
                priceIv.setVisibility(View.GONE);
                currentType = 1;
                order = 0;
                currentPage = 1;
                requestDefaultGoodsList();
                break;
            case R.id.price_btn:
                // Order is kept, so repeated price taps alternate: with order 0 the request sends
                // 0, the reply shows the up arrow and sets order to 1; the next tap sends 1, shows
                // the down arrow and sets order back to 0.
                currentType = 2;
                currentPage = 1;
                priceIv.setVisibility(View.VISIBLE);
                requestDefaultGoodsList();
                break;
            case R.id.filter_btn:
                // Toggles the category popup anchored under the filter button.
                popupWindow(filterBtn);
                break;
            default:
                break;
        }

    }

    private void requestDefaultGoodsList() {
        showProgressDialog();

        // Cleared so that later refresh and load-more repeat this default search. For price pages
        // after the first, order was already flipped by the first page's reply, so 1 - order
        // repeats that direction: page 1 sent 0 and set order to 1, page 2 sends 1 - 1 = 0.
        filterActive = false;
        // The query is built by plain concatenation; the search key is URL encoded so that
        // '&', '=' or spaces in it do not change the parameters sent.
        String json = "name=" + Uri.encode(searchkey) + "&page=" + currentPage + "&limit=" + PAGE_NUM + "&sidx=" + currentType + "&order=" + (currentType == 2 && currentPage > 1 ? 1 - order : order);
        Log.v("GoodsList", "json->" + json);
        // Both callback paths dismiss the progress dialog and stop the refresh and load-more
        // indicators.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "mall/goods/info/search?" + json,
                getActivity(),
                new OkHttpClientManager.ResultCallback<GoodsListBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "获取商品列表失败");
                        // Undoes the increment made by load-more so the same page is asked for
                        // again next time; page 1 is never lowered.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onResponse(GoodsListBean response) {
                        dismissPgDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // Any code other than 200 shows the server message and leaves the list and
                        // order unchanged.
                        switch (response.code) {
                            case 200:
                                // For the price sort, order flips only after a successful
                                // first-page response, so the next price tap requests the opposite direction;
                                // an error or non-200 code leaves order unchanged and the same
                                // direction is requested again.
                                if (currentType == 2 && currentPage == 1) {
                                    if (order == 0) {
                                        // The arrow shows the direction just requested (order 0
                                        // gives up), and order then holds the value the next
                                        // price tap will send; load-more pages send 1 - order.
                                        priceIv.setBackgroundResource(R.mipmap.up);
                                        order = 1;
                                    }else {
                                        priceIv.setBackgroundResource(R.mipmap.down);
                                        order = 0;
                                    }
                                }
                                // A null list leaves dataList and the adapter as they were.
                                if (response.page.list!=null) {
                                    // A first page replaces dataList; later pages loaded with
                                    // load-more are appended.
                                    if (dataList != null && currentPage > 1) {
                                        dataList.addAll(response.page.list);
                                    } else {
                                        dataList = response.page.list;
                                    }

                                    // The scroll position is read before setAdapter, which returns
                                    // the list to the top, and restored only for appended pages;
                                    // the first child's top offset keeps a partly scrolled row
                                    // where it was.
                                    int firstPos = goodsLv.getFirstVisiblePosition();
                                    View firstChild = goodsLv.getChildAt(0);
                                    int top = firstChild == null ? 0 : firstChild.getTop();
                                    mGoodsAdapter = new YzscGoodsAdapter(getContext(), dataList);
                                    goodsLv.setAdapter(mGoodsAdapter);
                                    if (currentPage > 1) {
                                        goodsLv.setSelectionFromTop(firstPos, top);
                                    }
                                }
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                });
    }

    private void requestFilterGoodsList() {
        showProgressDialog();

        filterActive = true;
        // Sends the chosen category name as prodcategory in place of the search key, so the search
        // text does not narrow filtered results; paging, sort and the order expression follow the
        // same rules as the default search.
        String json = "prodcategory=" + currentSelectType + "&page=" + currentPage + "&limit=" + PAGE_NUM + "&sidx=" + currentType + "&order=" + (currentType == 2 && currentPage > 1 ? 1 - order : order);
        Log.v("GoodsList", "json->" + json);
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "mall/goods/info/search?" + json,
                getActivity(),
                new OkHttpClientManager.ResultCallback<GoodsListBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "获取商品列表失败");
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onResponse(GoodsListBean response) {
                        dismissPgDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        switch (response.code) {
                            case 200:
                                // Same price-order flip as the default search: the arrow shows the
                                // direction just sent and order moves to the next one.
                                if (currentType == 2 && currentPage == 1) {
                                    if (order == 0) {
                                        priceIv.setBackgroundResource(R.mipmap.up);
                                        order = 1;
                                    }else {
                                        priceIv.setBackgroundResource(R.mipmap.down);
                                        order = 0;
                                    }
                                }
                                if (response.page.list!=null) {
                                    // Same merge rule as the default search: append later pages,
                                    // replace on the first page.
                                    if (dataList != null && currentPage > 1) {
                                        dataList.addAll(response.page.list);
                                    } else {
                                        dataList = response.page.list;
                                    }

                                    // Same scroll keeping as the default search, applied only when
                                    // a later page was appended.
                                    int firstPos = goodsLv.getFirstVisiblePosition();
                                    View firstChild = goodsLv.getChildAt(0);
                                    int top = firstChild == null ? 0 : firstChild.getTop();
                                    mGoodsAdapter = new YzscGoodsAdapter(getContext(), dataList);
                                    goodsLv.setAdapter(mGoodsAdapter);
                                    if (currentPage > 1) {
                                        goodsLv.setSelectionFromTop(firstPos, top);
                                    }
                                }
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                });
    }

    /**
     * A new search switches back to the general sort, keeps order as it is and starts from page one.
     */
    public void requestSearch(String key) {
        // The key is kept, so later sort taps, refreshes and load-more pages in default mode reuse
        // it.
        searchkey = key;
        currentPage = 1;
        currentType = 0;
        // Also leaves filter mode, since the default request clears filterActive.
        requestDefaultGoodsList();

    }

    private void popupWindow(TextView btn) {
        if (classList == null) {
            ToastUtil.showToast(getActivity(), "数据正在请求中，请稍后再试");
            return;
        }

        // A tap while the popup is open closes it; otherwise a new popup, list and adapter are
        // built each time from the current classList.
        if (typePW != null && typePW.isShowing()) {
            typePW.dismiss();
        } else { // pop未显示，初始化pop
            typeView = getLayoutInflater().inflate(R.layout.pop_menulist, null);
            typeLV = (ListView) typeView.findViewById(R.id.menulist);

            getResources().getStringArray(R.array.yzsc_goods_select);
            // Each category becomes one row whose text is its name, in classList order.
            final List<Map<String, String>> list = generateTypeList(classList);

            SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), list,
                    R.layout.pop_menuitem, new String[]{"item"},
                    new int[]{R.id.menuitem});
            typeLV.setAdapter(listAdapter);

            typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The picked row's name becomes the filter; currentType and order are kept, so
                    // the filter runs under the current sort.
                    currentSelectType = list.get(position).get("item");

                    if (typePW != null && typePW.isShowing()) {
                        typePW.dismiss();
                    }

                    filterBtn.setText(currentSelectType);
                    currentPage = 1;
                    requestFilterGoodsList();
                }
            });

            // Full width, and as tall as its rows.
            typePW = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置popWindow为透明的
            ColorDrawable cd = new ColorDrawable(0);
            typePW.setBackgroundDrawable(cd);
            typePW.update();

            typePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            //设置popwindow可点击
            typePW.setTouchable(true);
            // 设置touch外面可消失
            typePW.setOutsideTouchable(true);
            //设置能获取焦点
            typePW.setFocusable(true);

            // Shown below the filter button, shifted 10 pixels down.
            typePW.showAsDropDown(btn, 0, 10);

            // Touches outside the popup close it and are consumed; all other events go to the
            // popup as usual.
            typePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        typePW.dismiss(); // 隐藏窗口
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Builds one map per category keyed by "item", matching the SimpleAdapter mapping to menuitem;
     * an empty category list gives an empty popup.
     */
    private List<Map<String, String>> generateTypeList(List<BzssBean.DataBean> list) {
        List<Map<String, String>> typeList = new ArrayList<Map<String, String>>();

        for (int i = 0; i < list.size(); i++) {
            Map<String, String> typeMap = new HashMap<String, String>();
            typeMap.put("item", list.get(i).getName());

            typeList.add(typeMap);
        }

        return typeList;
    }

    /**
     * 请求商品分类列表
     **/
    private void requestFilterClassList() {
        // Fetches the categories once; on error nothing happens, so classList stays null and the
        // filter popup keeps showing the wait message.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "category/27",
                getActivity(),
                new OkHttpClientManager.ResultCallback<BzssBean>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(BzssBean response) {
                        // Whatever the reply holds replaces classList; a null data value keeps the
                        // popup from opening.
                        classList = response.getData();
                    }
                });
    }

}
