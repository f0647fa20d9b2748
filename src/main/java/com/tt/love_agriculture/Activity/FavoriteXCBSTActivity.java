/*
 * Lists the user's favorites of category favtype "7" and opens XcbstGoodsDetailActivity for a
 * tapped row. One fav/list post returns the favorites, and each one triggers a bast/info/<host>
 * lookup. The first data entry of each successful lookup is appended to beans and pushed to the
 * adapter. Row taps attach a goodsDetail3.html URL, built from the row id and the saved token, to
 * the bean before starting the detail screen.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.XCBSTAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.CollectionShopBean;
import com.tt.love_agriculture.bean.SCXCBSTBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteXCBSTActivity extends AppCompatActivity implements View.OnClickListener{
    private ListView xcbstListview;
    private XCBSTAdapter adapter;
    private RelativeLayout backBtn;
    private TextView titleTv;
    private Activity mContxt;
    /**
     * Holds the rows gathered from all lookups so far; the adapter is given this same list each
     * time.
     */
    private List<SCXCBSTBean.DataBean> beans = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_xcbst);
        // Assigned before initView, which passes it to the adapter and uses it for the error
        // toast.
        mContxt = this;
        initView();
        // Must come after initView, which is where titleTv is looked up.
        titleTv.setText(R.string.string_xcbst);

    }
    private void initView(){
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        xcbstListview = (ListView) findViewById(R.id.xcbst_listview);
        adapter =new XCBSTAdapter(mContxt);
        Map<String , String> map = new HashMap<>();
        map.put("favtype" , "7");
        map.put("limit" , "60");
        // Posts favtype "7" and limit "60" to fav/list under the http_url_required base URL.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()+"fav/list", FavoriteXCBSTActivity.this,
                map, new OkHttpClientManager.ResultCallback<CollectionShopBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mContxt, "获取收藏失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(CollectionShopBean response) {
                        // A reply missing its page or list leaves the screen empty with no
                        // message.
                        if (response.getPage() == null || response.getPage().getList() == null) {
                            return;
                        }
                        // Each favorite's host value becomes the path segment of its own bast/info
                        // request. Replies are handled one by one, so row order follows reply
                        // order.
                        for(int i = 0 ; i< response.getPage().getList().size() ; i++){
                            OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "bast/info/" + response.getPage().getList().get(i).getHost(),
                                    FavoriteXCBSTActivity.this, new OkHttpClientManager.ResultCallback<SCXCBSTBean>() {
                                        // A failed lookup is dropped without notice, so that
                                        // favorite has no row.
                                        @Override
                                        public void onError(Request request, Exception e) {

                                        }

                                        @Override
                                        public void onResponse(SCXCBSTBean response) {

                                            // Only a 200 code with at least one data entry adds a
                                            // row, and only entry 0 is used.
                                            if (response.getCode() == 200) {
                                                if(response.getData().size()!=0) {
                                                    beans.add(response.getData().get(0));
                                                    adapter.setBeans(beans);
                                                }

                                            }

                                        }
                                    });
                        }

                    }
                });

        // The adapter is attached before any lookup finishes; rows come in later through setBeans.
        xcbstListview.setAdapter(adapter);

        xcbstListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The token is read fresh on each tap; it falls back to an empty string if not
                // stored.
                SharedPreferences shared = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                String token = shared.getString("token", "");
                SCXCBSTBean.DataBean bean = adapter.getBeans().get(position);
                Intent intent = new Intent();

                // The id is taken from the tapped row. For example, id 7 gives h5_url +
                // "goodsDetail3.html?id=7&token=" + token, and this URL is stored on the bean
                // itself.
                bean.goodsDetailUrl = getString(R.string.h5_url) + "goodsDetail3.html?id="+adapter.getBeans().get(position).getId()+"&token="+token;
                // The detail screen receives the bean under "XcbstGoodsDetail" and the value 1
                // under "num".
                intent.putExtra("XcbstGoodsDetail", bean);
                intent.putExtra("num", 1);
                intent.setClass(FavoriteXCBSTActivity.this, XcbstGoodsDetailActivity.class);
                startActivity(intent);

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the back button calls this; it finishes the activity.
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }


}
