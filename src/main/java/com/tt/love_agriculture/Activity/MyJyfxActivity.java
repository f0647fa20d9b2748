/*
 * Shows the signed-in user's articles, loaded one page at a time from the server and appended to a
 * shared list that the adapter displays. Page 1 loads on create, and each load-more event from the
 * list asks for the next page. A failed request rolls the page counter back so the same page is
 * asked for again. A broadcast with the action "JYFXSAVEYES" clears the list and reloads from page
 * 1. Tapping a row opens ExShareDetailsActivity with that row's fields.
 */
package com.tt.love_agriculture.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tt.love_agriculture.Adapter.MyJyfxAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LoadMoreListView;
import com.tt.love_agriculture.bean.MyJyfxBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyJyfxActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout backBtn;
    private TextView titleTv;
    private LoadMoreListView myJyfxListview;

    private MyJyfxAdapter adapter;

    private JyfxRushReceiver rushReceiver;

    /**
     * Bound to the main looper because OkHttp runs its callbacks on background threads, while
     * views and listBeans must only be touched on the UI thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * Holds every page loaded so far, and the same instance is handed to the adapter after each
     * page; only the receiver clears it.
     */
    private List<MyJyfxBean.PageBean.ListBean> listBeans=new ArrayList<>();
    /**
     * The last page asked for: it starts at 1, loadMore raises it, and a failure of that same page
     * lowers it again.
     */
    private int page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jyfx);
        initView();
        initData();

    }

    private void initView() {
        backBtn=(RelativeLayout)this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv=(TextView)this.findViewById(R.id.title_tv);
        myJyfxListview=(LoadMoreListView)this.findViewById(R.id.my_jyfx_listview);

        myJyfxListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's list, and the extras copy that row's fields;
                // both "host" and "id" carry the article id.
                Intent intent=new Intent(MyJyfxActivity.this,ExShareDetailsActivity.class);
                intent.putExtra("head",adapter.getListBeans().get(i).getUe().getHeadpic());
                intent.putExtra("name",adapter.getListBeans().get(i).getUe().getUsername());
                intent.putExtra("time",adapter.getListBeans().get(i).getCreatetime());
                intent.putExtra("context",adapter.getListBeans().get(i).getContent());
                intent.putExtra("likecnt",adapter.getListBeans().get(i).getLikecnt());
                intent.putExtra("likeflag",adapter.getListBeans().get(i).getLikeflag());
                intent.putExtra("photo",adapter.getListBeans().get(i).getAttachment());
                intent.putExtra("host",adapter.getListBeans().get(i).getId());
                intent.putExtra("id",adapter.getListBeans().get(i).getId());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        titleTv.setText(R.string.string_my_jyfx);
        adapter=new MyJyfxAdapter(this);
        myJyfxListview.setAdapter(adapter);

        // The list calls this when the user scrolls to its end.
        myJyfxListview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });

        Okhttp(1);

        // Registered here and unregistered in onDestroy, so it lives as long as the activity.
        rushReceiver=new JyfxRushReceiver();
        IntentFilter filter=new IntentFilter("JYFXSAVEYES");
        registerReceiver(rushReceiver,filter);

    }

    private void loadMore(){

        // The counter is raised before the request is sent, so the failure path has to restore it.
        page++;
        Okhttp(page);
    }

    /**
     * The parameter page shadows the field: inside the callbacks, page is the page requested and
     * MyJyfxActivity.this.page is the current counter. User id and token come from the "usrInfo"
     * preferences and become empty strings when absent.
     */
    private void Okhttp(final int page){
        SharedPreferences sPreferences=getSharedPreferences("usrInfo",Context.MODE_PRIVATE);
        String tokenStr=sPreferences.getString("token","");
        String id=sPreferences.getString("id","");
        String pages=""+page;
        // A new client is built for every request.
        OkHttpClient okHttpClient=new OkHttpClient.Builder().build();
        FormBody body=new FormBody.Builder()
                .add("typeid","ES")
                .add("userid",id)
                .add("page",pages)
                .build();
        Request request=new Request.Builder()
                .url(getString(R.string.http_url_required).toString()+"apparticle/list")
                .addHeader("token",tokenStr)
                .post(body)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the counter is 3 and the request for page 3 fails, so the
                        // counter drops to 2 and the next load-more asks for page 3 again. Page 1
                        // is never rolled back, and nothing is rolled back if a newer request has
                        // already moved the counter.
                        if(page>1 && MyJyfxActivity.this.page==page){
                            MyJyfxActivity.this.page--;
                        }
                        // Resets the list's loading state so that another load-more can fire.
                        myJyfxListview.setLoadCompleted();
                        Toast.makeText(MyJyfxActivity.this,"请检查网络连接...",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body and goes through onFailure, which posts the
                // rollback and toast to the main thread.
                if(!response.isSuccessful()){
                    response.close();
                    onFailure(call,new IOException("HTTP "+response.code()));
                    return;
                }
                // The body is read on the callback thread, before anything is posted.
                String data=response.body().string();
                Gson gson=new Gson();
                final MyJyfxBean bean;
                try{
                    bean=gson.fromJson(data,MyJyfxBean.class);
                }catch (JsonSyntaxException e){
                    // Malformed JSON is handled like a network error.
                    onFailure(call,new IOException(e));
                    return;
                }
                // Gson returns null for an empty body, which is also treated as a failure.
                if(bean==null){
                    onFailure(call,new IOException("Empty response"));
                    return;
                }

                // Appending and updating the adapter are posted so they run on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the response has no page object, nothing is appended.
                        if(bean.getPage()!=null){
                            for(int i=0;i<bean.getPage().getList().size();i++){
                                listBeans.add(bean.getPage().getList().get(i));
                            }
                            adapter.setListBeans(listBeans);
                            myJyfxListview.setLoadCompleted();
                        }

                    }
                });
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(rushReceiver);
    }

    class JyfxRushReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the list and resetting the counter before requesting page 1 makes the
            // reload start from an empty list.
            listBeans.clear();
            page=1;
            adapter.notifyDataSetChanged();
            Okhttp(1);
        }
    }
}
