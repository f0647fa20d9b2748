/*
 * Shows the user's favorites of one category (favtype "8") as a list of goods, and opens a detail
 * screen when an item is tapped. initView posts to fav/list, then sends a separate
 * goods/info/<host> request for each returned favorite. The first goods entry of each successful
 * reply is appended to the shared beans list, and that list is handed back to the adapter each
 * time. The adapter is attached right after the first request starts, so rows appear as replies
 * arrive. A tap builds a detail URL from the row's id and the stored token, then passes the bean
 * to NsptGoodsDetailActivity.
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
import com.tt.love_agriculture.Adapter.NSPTAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.CollectionShopBean;
import com.tt.love_agriculture.bean.SCNSPTBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteNSPTActivity extends AppCompatActivity implements View.OnClickListener{
    private ListView nsptListview;
    private RelativeLayout backBtn;
    private TextView titleTv;
    private Activity mContxt;
    private NSPTAdapter nsptAdapter;
    /**
     * Collects the goods from every detail reply for the life of this activity; the adapter is
     * given this same list object each time.
     */
    private List<SCNSPTBean.GoodsBean> beans = new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_nspt);
        // mContxt must be set before initView, because the adapter constructor and the error toast
        // both use it.
        mContxt = this;
        initView();
        // This runs after initView because titleTv is only assigned there; swapping the two calls
        // would throw a NullPointerException.
        titleTv.setText(R.string.string_nspt);
    }

    private void initView(){
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        nsptListview = (ListView) findViewById(R.id.nspt_listview);
        nsptAdapter = new NSPTAdapter(mContxt);
        Map<String ,String> map = new HashMap<>();
        map.put("favtype" , "8");
        map.put("limit","60");
        // The base URL comes from the http_url_required string resource. Each entry in the
        // returned page list carries a host value that names the goods to look up.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()+"fav/list",FavoriteNSPTActivity.this,
                map, new OkHttpClientManager.ResultCallback<CollectionShopBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mContxt, "获取收藏失败", Toast.LENGTH_SHORT).show();


                    }

                    @Override
                    public void onResponse(CollectionShopBean response) {
                           // A reply with no page or no list ends here with an empty list and no
                           // toast, unlike the onError path.
                           if (response.getPage() == null || response.getPage().getList() == null) {
                               return;
                           }
                           // Sends one detail request per favorite. With 3 favorites, 3 goods/info
                           // calls go out and up to 3 rows appear, in the order their replies
                           // arrive.
                           for(int i = 0 ; i< response.getPage().getList().size() ; i++){
                               OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "goods/info/" + response.getPage().getList().get(i).getHost(),
                                       FavoriteNSPTActivity.this, new OkHttpClientManager.ResultCallback<SCNSPTBean>() {
                                           // A failed detail lookup is ignored, so that favorite
                                           // simply gets no row.
                                           @Override
                                           public void onError(Request request, Exception e) {

                                           }

                                           @Override
                                           public void onResponse(SCNSPTBean response) {
                                               // A row is added only when the code is 200 and the
                                               // goods list is non-empty, and only the first goods
                                               // entry is used.
                                               if (response.getCode() == 200) {
                                                   if(response.getGoods().size()!=0) {
                                                       beans.add(response.getGoods().get(0));
                                                       // The whole list is passed again after each add so
                                                       // the adapter holds every row collected so far.
                                                       nsptAdapter.setBeans(beans);
                                                   }
                                               }

                                           }
                                       });
                           }
                    }
                });
        // The adapter is set while the requests are still pending; it stays empty until a callback
        // calls setBeans.
        nsptListview.setAdapter(nsptAdapter);
        nsptListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The token is read at tap time from the "usrInfo" preferences, and is an empty
                // string when none is stored.
                SharedPreferences shared = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                String token = shared.getString("token", "");
                // position indexes the adapter's own list, which is the list the ListView
                // displays.
                SCNSPTBean.GoodsBean bean = nsptAdapter.getBeans().get(position);
                // The URL is written onto the bean before it is sent. For example, id 12 gives
                // h5_url + "goodsDetail2.html?id=12&token=" + token.
                bean.goodsDetailUrl = getString(R.string.h5_url) + "goodsDetail2.html?id=" + nsptAdapter.getBeans().get(position).getId() + "&token=" + token;
                Intent intent = new Intent();
                intent.putExtra("num", 1);
                intent.putExtra("NsptGoodsDetail", bean);
                intent.setClass(FavoriteNSPTActivity.this,NsptGoodsDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener, and it closes the screen.
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
