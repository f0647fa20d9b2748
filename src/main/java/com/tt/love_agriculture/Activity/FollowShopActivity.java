/*
 * Shows the stores the user follows in a list that can be pulled to refresh or to load more, and
 * opens a store's detail page when a row is tapped. Loading takes two requests in a row.
 * initNetwork posts to focus/list for one page of followed entries and collects each entry's host
 * id. initInfo then asks store/info for all collected ids in one comma-separated path segment. The
 * three lists are shared state between those callbacks and the adapter, and refresh swaps them for
 * new empty lists.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.FollowShopAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.DpInfoBean;
import com.tt.love_agriculture.bean.GzzjBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.refreshlayout.SmartRefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class FollowShopActivity extends AppCompatActivity implements View.OnClickListener,OnRefreshListener,OnLoadmoreListener {

    private ListView shopListview;
    private Activity mContxt;
    private RelativeLayout backBtn;
    private TextView titleTv;
    private FollowShopAdapter followShopAdapter;
    private Dialog dialog;
    /**
     * Built in initOkHttpClient, but the requests below go through OkHttpClientManager's static
     * methods instead.
     */
    private OkHttpClient mOkHttpClient;
    private int page = 1;
    private SmartRefreshLayout smartRefreshLayout;
    private boolean ref = true;
    /**
     * Followed entries from focus/list, appended on every page response.
     */
    private List<GzzjBean.PageBean.ListBean> list=new ArrayList<>();
    /**
     * Host ids of the latest page's entries, in the same order; initInfo joins all of them.
     */
    private List<String> mList=new ArrayList<>();
    /**
     * Store details from store/info, the list the adapter shows.
     */
    private List<DpInfoBean.DataBean> eList=new ArrayList<>();
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_expert);
        initOkHttpClient();
        mContxt=this;
        // Must run before the title is set, because titleTv is only assigned inside initView;
        // initView also starts the first network load.
        initView();

        titleTv.setText(R.string.string_shop);
    }

    private void initOkHttpClient() {
        // Responses are cached in the app's external cache directory, with a 10 MB limit set by
        // cacheSize.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
       titleTv=(TextView)findViewById(R.id.title_tv);
        shopListview=(ListView)findViewById(R.id.zj_listview);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.base_refresh);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
        // The adapter gets the current eList and list objects; after a refresh replaces those
        // fields, it keeps the old objects until initInfo's response passes the new eList through
        // setData.
        followShopAdapter=new FollowShopAdapter(mContxt,eList,list);
        shopListview.setAdapter(followShopAdapter);
        shopListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(FollowShopActivity.this,NsptDPActivity.class);
                // Row position i indexes the adapter's data, so every extra comes from the same
                // store record.
                intent.putExtra("logo",followShopAdapter.getData().get(i).getLogo());
                intent.putExtra("name",followShopAdapter.getData().get(i).getRealname());
                intent.putExtra("desc",followShopAdapter.getData().get(i).getStoredesc());
                intent.putExtra("id",followShopAdapter.getData().get(i).getId());
                intent.putExtra("phone",followShopAdapter.getData().get(i).getPhonenumber());
                // The address extra is location and detaillocation joined with no separator.
                intent.putExtra("address",followShopAdapter.getData().get(i).getLocation()+followShopAdapter.getData().get(i).getDetaillocation());
                intent.putExtra("licence",followShopAdapter.getData().get(i).getBusinesslicence());
                intent.putExtra("types",followShopAdapter.getData().get(i).getFocusflag());
                startActivity(intent);
            }
        });
        initNetwork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
    private void initNetwork() {
        Map<String, String> map = new HashMap<>();
        map.put("hosttype", "8");
        // page starts at 1 and is reset to 1 by onRefresh; the load-more path sends whatever value
        // it currently holds.
        map.put("page", page+"");
        map.put("limit", "20");
        final String URL_LINK =getString(R.string.http_url_required).toString()+  "focus/list";
        OkHttpClientManager.postAsyn(URL_LINK, this, map, new OkHttpClientManager.ResultCallback<GzzjBean>() {

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(FollowShopActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(GzzjBean response) {
                if (response.getPage() == null || response.getPage().getList() == null) {
                    return;
                }
                list.addAll(response.getPage().getList());
                System.out.println("##１#####################"+response.getPage().getList().size());
                mList.clear();
                for (int i = 0; i <response.getPage().getList().size() ; i++) {
                    mList.add(response.getPage().getList().get(i).getHost());
                }
                // The store lookup only runs when this page returned at least one entry, so
                // initInfo never sees an empty mList from this path.
                if(response.getPage().getList()!=null&&response.getPage().getList().size()>0){
                    System.out.println("##２#####################"+response.getPage().getList().size());
                    initInfo();
                }

            }
        });
    }

    private void initInfo() {
        String hostid="";
        // Builds a comma-separated id string, e.g. mList [a, b, c] gives "a," then "a,b," then
        // "a,b,c"; a single id [a] gives just "a".
        for (int i = 0; i <mList.size() ; i++) {
            if(mList.size()==1){
                hostid=mList.get(0);
            }else if(i==0){
                hostid=mList.get(i)+",";
            }else if(i==mList.size()-1){
                hostid=hostid+mList.get(i);
            }else{
                hostid=hostid+mList.get(i)+",";
            }
        }
        final String URL_LINK =getString(R.string.http_url_required).toString()+  "store/info/"+hostid;
        OkHttpClientManager.getAsyn(URL_LINK, this, new OkHttpClientManager.ResultCallback<DpInfoBean>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DpInfoBean response) {
                if(response.getData()!=null){
                    System.out.println("############"+response);
                    // Results are appended to eList, then the whole list is handed to the adapter
                    // to redraw.
                    eList.addAll(response.getData());
                    followShopAdapter.setData(eList);
                }

            }
        });

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        ref=true;
        // After a one-second delay, all three lists are replaced with new empty ones and page goes
        // back to 1 before the reload. finishRefresh is called right after the request starts, so
        // the spinner stops before the data arrives.
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                list=new ArrayList<>();
                mList=new ArrayList<>();
                eList=new ArrayList<>();
                page = 1;
                initNetwork();
                smartRefreshLayout.finishRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        ref=false;
        // After a one-second delay, the load-more path requests the next page and finishes the
        // load-more animation at once, without waiting for the response.
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                initNetwork();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }
}
