/*
 * Loads the user's favorites with favtype "0" and shows them in a GridView; a tapped cell opens
 * YzscGoodsDetailActivity. Unlike the list screens, it uses okhttp3 directly: one POST with the
 * token in a header, parsed with Gson inside the background callback. Entries without hostDetail
 * are filtered out, and the rest are handed to the adapter on the main thread through mHandler.
 * The detail URL is built from hostDetail's id, not from the entry's own fields.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tt.love_agriculture.Adapter.FavoriteYXSPAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.CollectionShopBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FavoriteYXSPActivity extends AppCompatActivity implements View.OnClickListener{
    private RelativeLayout backBtn;
    private TextView titleTv;
    private Activity mContxt;
    /**
     * Bound to the main looper so work from okhttp3's background callbacks can update the UI.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private FavoriteYXSPAdapter yxspAdapter;
    private GridView yxspGridview;
    private Dialog dialog;
    /**
     * Only favorites that have a hostDetail are stored here.
     */
    private List<CollectionShopBean.PageBean.ListBean> listBeans = new ArrayList<>();
    /**
     * Starts as an empty ListBean and is replaced by the tapped entry on every click.
     */
    private CollectionShopBean.PageBean.ListBean bean = new CollectionShopBean.PageBean.ListBean();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_yxsp);
        mContxt = this;
        initView();
        titleTv.setText(R.string.string_yxsp);
    }

    private void initView(){
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        yxspGridview = (GridView) findViewById(R.id.yxsp_gridview);
        yxspAdapter = new FavoriteYXSPAdapter(mContxt);

        // The token is read once here and sent as the "token" request header; it is empty when not
        // stored.
        SharedPreferences usrInfo = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String token = usrInfo.getString("token", "");
        // A new client is built for this single request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        FormBody body1 = new FormBody.Builder()
                .add("favtype", "0")
                .add("limit", "60")
                .build();
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString()+ "fav/list")
                .addHeader("token", token)
                .post(body1)
                .build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // okhttp3 calls onFailure off the main thread, so the toast is posted
                        // through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContxt, "获取收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read and parsed on okhttp3's background thread. The reply's
                        // status code is not checked; whatever body arrives is parsed.
                        final String data = response.body().string();
                        final Gson gson = new Gson();
                        final CollectionShopBean bean = gson.fromJson(data, CollectionShopBean.class);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Every level is checked because the parsed object, its page, or
                                // its list may each be absent.
                                if(bean != null && bean.getPage() != null && bean.getPage().getList()!=null) {
                                    for(int i = 0; i < bean.getPage().getList().size(); i++){
                                         // Entries without hostDetail are skipped because the tap
                                         // handler reads getHostDetail().getId(). For example, 5
                                         // entries with 2 missing hostDetail show 3 cells.
                                         if(bean.getPage().getList().get(i).getHostDetail()!=null){
                                             listBeans.add(bean.getPage().getList().get(i));
                                         }
                                    }
                                    // The list is handed over once, after the whole loop.
                                    yxspAdapter.setListBeans(listBeans);
                                }

                            }

                        });

                    }
                });

        // The grid is bound before the reply arrives and fills when setListBeans runs.
        yxspGridview.setAdapter(yxspAdapter);
        yxspGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                SharedPreferences shared = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                String token = shared.getString("token", "");
                bean = yxspAdapter.getListBeans().get(position);
                // For example, a hostDetail id of 5 gives h5_url + "goodsDetail.html?id=5&token="
                // + token; the token is read again at tap time.
                String url = getString(R.string.h5_url) + "goodsDetail.html?id="+yxspAdapter.getListBeans().get(position).getHostDetail().getId()+"&token="+token;
                bean.goodsDetailUrl = url;

                // The tapped entry, with its URL attached, is sent under "GoodsDetail", and "num"
                // is set to 1.
                intent.putExtra("GoodsDetail", bean);

                intent.putExtra("num", 1);
                intent.setClass(FavoriteYXSPActivity.this,YzscGoodsDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered here; it closes the screen.
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
