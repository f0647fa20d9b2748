/*
 * Shows one store's goods as a paged, swipe-to-load list and links to goods editing and store
 * details. The store id arrives as the "storeid" extra and is sent with every list request and
 * passed on to the edit screen. Every onResume posts a request for page 1, and
 * the callback either replaces or extends dataList and rebuilds the adapter. Load-more raises
 * currentPage before requesting. Refresh resets the page counter and reloads. A tap on an item opens that
 * item for update, and the upload button opens an empty editor.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.NsptShopGoodsAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.ShopGoodsEntity;
import com.tt.love_agriculture.bean.ShopGoodsPageEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.List;

/**
 * 店铺商品列表
 */

public class ShopGoodsListActivity extends BaseActivity implements View.OnClickListener{

    ListView goodsLv;
    /**
     * Holds the goods shown, in list order; it is null until the first successful response, and
     * item clicks index into it by position.
     */
    List<ShopGoodsEntity> dataList;
    private ImageView returnIv;
    private Button uploadGoodsBtn;
    private ListView typeLV;
    private View typeView;
    private PopupWindow typePW;
    private TextView detailsTv;
    /**
     * Store whose goods are listed; read from the launching intent and forwarded unchanged to each
     * request and to the edit screen.
     */
    private String storeId;

    private String searchkey = "";
    private NsptShopGoodsAdapter mGoodsAdapter;
    private String currentSelectType;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * One-based page index sent as "page"; it grows by one per load-more and returns to 1 on
     * refresh.
     */
    private int currentPage = 1;
    /**
     * Page size sent as "limit"; it is also used to decide whether more pages may exist.
     */
    private final int PAGE_NUM = 10;
    private int currentType = 0;

    @Nullable
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_goods_list);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        storeId=this.getIntent().getStringExtra("storeid");
        goodsLv= (ListView)findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
        returnIv=(ImageView)findViewById(R.id.backBtn);
        uploadGoodsBtn= (Button)findViewById(R.id.upload_goods_btn);
        detailsTv=(TextView)findViewById(R.id.details_shop_tv);
    }

    private void initData() {
        currentType = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate reloads the list each time the user comes back,
        // for example after saving in the edit screen.
        currentPage = 1;
        requestDefaultGoodsList();
    }

    private void initEvent() {
        goodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click before any data has arrived does nothing, because the list is still
                // null.
                if(dataList!=null){
                    Intent intent=new Intent();
                    intent.setClass(ShopGoodsListActivity.this, GoodsEditActivity.class);
                    intent.putExtra("type","update");
                    // The entity travels as an Intent extra, so ShopGoodsEntity has to be a
                    // Serializable or Parcelable type.
                    intent.putExtra("nspt_goods",dataList.get(position));
                    intent.putExtra("storeid",storeId);
                    startActivity(intent);
                }
            }
        });
        detailsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ShopGoodsListActivity.this,ShopDetailsActivity.class));
            }
        });
        returnIv.setOnClickListener(this);
        uploadGoodsBtn.setOnClickListener(this);
        // Pull-to-refresh sets the page back to 1 and requests it again.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                requestDefaultGoodsList();
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Fewer than currentPage * PAGE_NUM items means the last page was short and no
                // further page is expected. For example, 7 items stop here, but 10 items go on to page 2.
                if (dataList == null || dataList.size() < currentPage * PAGE_NUM) {
                    swipeToLoadLayout.setLoadingMore(false);
                    return;
                }
                // The page counter is raised before the request, so the response handler treats
                // the result as the next page.
                currentPage++;
                requestDefaultGoodsList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.upload_goods_btn:
                Intent intent=new Intent();
                intent.setClass(this, GoodsEditActivity.class);
                intent.putExtra("type","new");
                intent.putExtra("storeid",storeId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts page, store id, limit and sort parameters to the goods/list endpoint with a progress
     * dialog shown; the result comes back through the callback on the main thread.
     */
    private void requestDefaultGoodsList() {
        showProgressDialog();
        String httpUrl = "page=" + currentPage +
                "&limit=" + PAGE_NUM +
                "&sidx= " + "currentprice" +
                "&order=" + 0;
        HashMap<String,String> params = new HashMap<>();
        params.put("page", String.valueOf(currentPage));
        params.put("storeid", storeId);
        params.put("limit", String.valueOf(PAGE_NUM));
        params.put("sidx", "currentprice");
        params.put("order", "0");
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "goods/list",this, params, new OkHttpClientManager.ResultCallback<ShopGoodsPageEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(ShopGoodsListActivity.this, "获取商品列表失败");
                if (currentPage > 1) {
                    currentPage--;
                }
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(ShopGoodsPageEntity response) {
                dismissPgDialog();
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // Only code 200 updates the list; any other code shows the server's msg as a toast
                // and leaves the current list as it is.
                switch (response.code) {
                    case 200:
                        if (response.page.list != null) {
                            // Appends when the response is for a page after the first.
                            // For example, 10 items followed by a page-2 response of 4 items gives
                            // 14. A page-1 response or a null list is replaced outright.
                            if (dataList != null && currentPage > 1) {
                                dataList.addAll(response.page.list);
                            } else {
                                dataList = response.page.list;
                            }
                            // A new adapter is built and attached on every successful response
                            // instead of notifying the old one.
                            mGoodsAdapter = new NsptShopGoodsAdapter(ShopGoodsListActivity.this, dataList);
                            goodsLv.setAdapter(mGoodsAdapter);
                        }
                        break;
                    default:
                        ToastUtil.showToast(ShopGoodsListActivity.this, response.msg);
                        break;
                }
            }
        });
    }
}
