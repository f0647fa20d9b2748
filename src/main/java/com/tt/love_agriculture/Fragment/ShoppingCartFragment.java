/*
 * Shows the user's shopping cart, lets them select items and change quantities, and passes the
 * selection to the order confirmation screen. requestShoppingCartList loads the cart into
 * goodsList, and refreshList rebuilds one row view per item inside a LinearLayout rather than
 * through an adapter. Row checkboxes keep selectList and the select-all box in step, and each
 * selection or quantity change recomputes the total from selectList. Deleting an item calls the
 * server first and rebuilds the rows only after a success reply. Checkout turns selectList into an
 * order bean, stores it in MainConstant, then starts the confirmation activity.
 */
package com.tt.love_agriculture.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.YzscConfirmOrderActivity;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsBean;
import com.tt.love_agriculture.bean.GoodsOrder;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.ShopCartBean;
import com.tt.love_agriculture.bean.ShopCartDataBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.AmountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车
 */
public class ShoppingCartFragment extends BasicFragment implements View.OnClickListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private int currentPage = 1;
    /**
     * Declared for paging, though the cart is not paged: refresh reloads it whole and load-more
     * only stops its indicator.
     */
    private final int PAGE_NUM = 10;

    private LinearLayout shopContentLL;
    private CheckBox allCheckCb;
    private TextView totalPriceTv;
    private Button checkPriceBtn;

    /**
     * Cart items from the last successful load, null until then. Row positions index into this
     * list.
     */
    private List<ShopCartBean> goodsList;
    /**
     * Mirrors the select-all box after the user clicks it.
     */
    private boolean isAllCheck = false;
    /**
     * Items whose row box is checked; the shown total and the checkout order are both built from
     * it. It holds the same objects as goodsList, so quantity edits show up here too.
     */
    private List<ShopCartBean> selectList = new ArrayList<>();

    public ShoppingCartFragment() {
    }

    public static ShoppingCartFragment newInstance(String info) {
        Bundle args = new Bundle();
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view.
        View view = inflater.inflate(R.layout.fragment_shopping_cart, null);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        shopContentLL = (LinearLayout) view.findViewById(R.id.shop_content_ll);
        allCheckCb = (CheckBox) view.findViewById(R.id.all_check_cb);
        totalPriceTv = (TextView) view.findViewById(R.id.total_price_tv);
        checkPriceBtn = (Button) view.findViewById(R.id.check_btn);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
    }

    private void initData() {
        requestShoppingCartList();
    }

    private void initEvent() {
        allCheckCb.setOnClickListener(this);
        checkPriceBtn.setOnClickListener(this);

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the cart; the request's callbacks stop the indicator.
                requestShoppingCartList();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_check_cb:
                // Reads the checkbox, which has already toggled on click, so the flag follows the
                // box even after isAllCheck() changes it.
                isAllCheck = allCheckCb.isChecked();
                setAllCheckCb(isAllCheck);
                break;
            case R.id.check_btn:
                // Checkout needs at least one checked row; with none, only a toast is shown.
                if (selectList == null || selectList.size() == 0) {
                    ToastUtil.showToast(getActivity(), "您还未选择商品");
                } else {
                    // The order is kept in the static MainConstant.goodsOrderBean for the screen
                    // started next.
                    MainConstant.goodsOrderBean = generateOrderList(selectList);
                    ToastUtil.showToast(getActivity(), "结算");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), YzscConfirmOrderActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取购物车列表
     */
    private void requestShoppingCartList() {
        showProgressDialog();
        // The list request sends no parameters.
        HashMap<String, String> params = new HashMap<>();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "shoppingtrolley/list", getActivity(), params, new OkHttpClientManager.ResultCallback<ShopCartDataBean>() {

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(getActivity(), "购物车数据获取失败");
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(ShopCartDataBean response) {
                dismissPgDialog();
                swipeToLoadLayout.setRefreshing(false);

                // Only 200 and 204 are handled. Any other code only closes the dialog and stops
                // the refresh indicator, both done above.
                switch (response.code) {
                    case 200:
                        if (response != null && response.data != null) {
                            // Replaces the whole cart, then rebuilds every row from it.
                            goodsList = response.data;

                            refreshList();
                        } else {
                            ToastUtil.showToast(getActivity(), "购物车数据异常");
                        }
                        break;
                    case 204:
                        // A 204 reply brings up the login prompt from LittleUtil.
                        LittleUtil.showIsLoginDialog(getActivity());
                        break;
                }

            }
        });
    }

    private void refreshList() {
        // dataList and goodsList are the same list, so the removal below shrinks the list being
        // looped over.
        List<ShopCartBean> dataList = goodsList;
        shopContentLL.removeAllViews();
        // The rows are rebuilt unchecked, so the selection starts empty with them.
        selectList.clear();

        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).goods != null) {
                shopContentLL.addView(cartView(dataList.get(i), i));
            } else {
                // Items without goods are dropped from the cart. Stepping i back makes the item
                // that shifts into slot i the next one checked. For example, with A, B without
                // goods, then C: B is removed and C is built with pos 1.
                goodsList.remove(i);
                i--;
            }
        }
        // Syncs the header box with the fresh, unchecked rows. With no rows the loop finds nothing
        // unchecked, so the header box ends up checked.
        isAllCheck();
        caculateTotalPrice();
    }

    /**
     * Builds one row for cartBean. pos is the item's index in goodsList at build time, and the
     * row's listeners use it to look the item up.
     */
    private View cartView(final ShopCartBean cartBean, final int pos) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_shopping_cart, null);

        ImageView goodsIv = (ImageView) view.findViewById(R.id.goods_ic_iv);
        TextView goodsTitleTv = (TextView) view.findViewById(R.id.goods_title_tv);
        TextView priceTv = (TextView) view.findViewById(R.id.price_tv);
        AmountView goodsNum = (AmountView) view.findViewById(R.id.goods_num);
        final CheckBox checkCb = (CheckBox) view.findViewById(R.id.goods_check_cb);
        TextView slideDelTv = (TextView) view.findViewById(R.id.slide_delete);

        if (cartBean.goods != null) {
            GoodsBean goodBean = cartBean.goods;
            loadImage(goodBean.headpic, goodsIv);
            goodsTitleTv.setText(goodBean.name);
            priceTv.setText(String.format(getString(R.string.money_type_str), goodBean.currentprice));
            goodsNum.setGoods_storage(100);//库存100
            goodsNum.setAmount(cartBean.goodsnum);

            goodsNum.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View view, int amount) {
                    // The new amount is stored as a string, which caculateTotalPrice and
                    // generateOrderList later parse with Integer.parseInt.
                    cartBean.goodsnum = String.valueOf(amount);
                    // Writes the same object back into its slot, then recomputes the total, which
                    // changes only if this item is selected.
                    goodsList.set(pos, cartBean);
                    caculateTotalPrice();
                }
            });

        }

        slideDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal goes through the server; the row stays until a 200 reply.
                delGoods(cartBean);
            }
        });

        // Fires on every change, whether from a tap or from setAllCheckCb. CompoundButton does not
        // fire when a box is set to the state it already has, so an item is never added to
        // selectList twice.
        checkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Updates the header box through setChecked rather than a click, so onClick is not
                // re-entered.
                isAllCheck();
                ShopCartBean bean = goodsList.get(pos);
                if (isChecked) {
                    selectList.add(bean);
                } else {
                    selectList.remove(bean);
                }
                caculateTotalPrice();
            }
        });

        return view;
    }

    /**
     * 设置全选或不全选
     */
    private void setAllCheckCb(boolean isAll) {
        // Sets each row's box in turn. Each box's own change listener then updates selectList and
        // the total, so no list work is needed here.
        for (int i = 0; i < shopContentLL.getChildCount(); i++) {
            CheckBox cb = (CheckBox) shopContentLL.getChildAt(i).findViewById(R.id.goods_check_cb);
            cb.setChecked(isAll);
        }
    }

    /**
     * 判断当前是否是否全选
     */
    private boolean isAllCheck() {
        // ANDs every row box's state, then sets the header box to match. For an empty cart it
        // returns true.
        boolean isAllCheck = true;
        for (int i = 0; i < shopContentLL.getChildCount(); i++) {
            CheckBox cb = (CheckBox) shopContentLL.getChildAt(i).findViewById(R.id.goods_check_cb);
            isAllCheck &= cb.isChecked();
        }
        allCheckCb.setChecked(isAllCheck);
        return isAllCheck;
    }


    /**
     * Builds an order with one GoodsOrder per selected item, copying its id, goods, amount, unit
     * price and category. payprice is the sum of amount times unit price; for example, 2 at "3.5"
     * and 1 at "10" give "17.0".
     */
    private GoodsOrderBean generateOrderList(List<ShopCartBean> datalist) {
        float totalPrice = 0;
        GoodsOrderBean bean = new GoodsOrderBean();
        // Local list that shadows the goodsList field.
        List<GoodsOrder> goodsList = new ArrayList<>();

        for (int i = 0; i < datalist.size(); i++) {
            ShopCartBean cartBean = datalist.get(i);

            GoodsOrder order = new GoodsOrder();
            order.goodsid = cartBean.goodsid;
            order.goodsinfo = cartBean.goods;
            order.goodsnum = cartBean.goodsnum;
            order.goodsprice = cartBean.goods.currentprice;
            order.prodcategory = cartBean.prodcategory;

            // currentprice is parsed as a decimal string, and goodsnum must be an integer string
            // or parsing throws.
            float parseFloat = Float.parseFloat(cartBean.goods.currentprice);
            totalPrice += (Integer.parseInt(datalist.get(i).goodsnum) * parseFloat);
            goodsList.add(order);
        }
        bean.goods = goodsList;
        bean.payprice = totalPrice + "";
        return bean;
    }

    /**
     * 计算总价
     */
    private void caculateTotalPrice() {
        // Sums amount times unit price over the selected items only and shows the float through
        // the money_type_str format. For example, 17.0f is shown as "17.0", and an empty selection
        // shows "0.0".
        float totalSize = 0f;

        for (ShopCartBean bean : selectList) {
            totalSize += (Integer.parseInt(bean.goodsnum) * Float.parseFloat(bean.goods.currentprice));
        }
        totalPriceTv.setText(String.format(getString(R.string.money_type_str), String.valueOf(totalSize)));
    }

    /**
     * 删除购物车商品
     */
    private void delGoods(final ShopCartBean cartBean) {
        // Posts only the cart entry's id to the delete endpoint.
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", cartBean.id);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "shoppingtrolley/delete", getActivity(), params, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                // On a network failure the cart is left unchanged.
                ToastUtil.showToast(getActivity(), "删除失败");
            }

            @Override
            public void onResponse(ResponseBean response) {
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        // The local list changes only after a 200 reply; refreshList empties the
                        // selection with the rows.
                        goodsList.remove(cartBean);
                        refreshList();
                        break;
                    default:
                        // Any other code shows the server's own message.
                        ToastUtil.showToast(getActivity(), response.msg);
                        break;
                }
            }
        });
    }

}
