/*
 * Shows a paged list of posts from the apparticle/listmejoin endpoint and opens a detail screen
 * when a row is tapped. onViewCreated wires the list and adapter, requests page 1 and registers a
 * receiver for the "RUSHSRUSH" broadcast. Scrolling to the end calls loadMore, which advances page
 * and requests that page. Each reply is posted to the main thread, where its rows are appended to
 * the shared lists and handed to the adapter. The receiver clears lists, resets page to 1 and
 * bumps generation, so replies to requests started before the reset are dropped instead of mixing
 * old pages into the new list.
 */
package com.tt.love_agriculture.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tt.love_agriculture.Activity.ZxCommentActivity;
import com.tt.love_agriculture.Adapter.ZxzxsAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LoadMoreListView;
import com.tt.love_agriculture.bean.ParticipateBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ParticipateFragment extends Fragment {
    private LoadMoreListView listView;
    private ZxzxsAdapter adapter;
    /**
     * Handler on the main looper. OkHttp callbacks run on a background thread, so every change to
     * the rows, page and views is posted here.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    /**
     * All rows loaded so far, across pages. The adapter is given this same list after each append.
     */
    private List<ParticipateBean.PageBean.ListBean> lists=new ArrayList<>();
    /**
     * Page number of the latest request. It starts at 1 and the receiver resets it to 1.
     */
    private int page=1;
    private RushReceiver  receiver;
    /**
     * Incremented on each refresh broadcast. A request captures it, and a reply whose captured
     * value differs is ignored.
     */
    private int generation;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_participate,container,false);
    }
    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        listView=(LoadMoreListView)view.findViewById(R.id.lv_frag_participate);
        adapter=new ZxzxsAdapter(getContext());
        listView.setAdapter(adapter);
        okhttp(1);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
        // onViewCreated can run again when the view is recreated while the fragment lives, so any
        // earlier receiver is unregistered before a new one replaces it.
        if(receiver!=null){
            getContext().unregisterReceiver(receiver);
        }
        receiver=new RushReceiver();
        IntentFilter filter=new IntentFilter("RUSHSRUSH");
        getContext().registerReceiver(receiver,filter);
    }
    private void loadMore(){
        // The page is bumped before the request; a failed request steps it back, so the next
        // load-more asks for the same page again.
        page++;
        okhttp(page);
    }
    private void okhttp(int i) {
        // The token from the usrInfo preferences goes out as a header and defaults to an empty
        // string when nothing is stored.
        SharedPreferences sPreferences = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String idStr = sPreferences.getString("id", "");
        String tokenStr = sPreferences.getString("token", "");
        String url2 = getString(R.string.http_url_required) + "apparticle/listmejoin";
        String pages=i+"";
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        FormBody formBody = new FormBody.Builder()
                .add("page",pages)
                .build();
        Request request = new Request.Builder()
                .url(url2.toString())
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        // Snapshot of generation for this request, compared on the main thread once the reply
        // arrives.
        final int gen=generation;
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Steps page back only if three things hold: no refresh happened, this was
                        // not page 1, and no later load-more has moved page on since. For example,
                        // a failed page 3 request with page still at 3 leaves page at 2.
                        if(gen==generation&&i>1&&i==page){
                            page--;
                        }
                        listView.setLoadCompleted();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed off the main thread; malformed JSON is swallowed and
                // leaves bean null.
                String data = response.body().string();
                Gson gson=new Gson();
                ParticipateBean parsed=null;
                try{
                    parsed=gson.fromJson(data,ParticipateBean.class);
                }catch(JsonParseException e){
                }
                final ParticipateBean bean=parsed;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(gen!=generation){
                            return;
                        }
                        // A reply without a page object adds nothing. Otherwise its rows are
                        // appended in order after those already loaded.
                        if(bean!=null&&bean.getPage()!=null){
                            for (int i = 0; i <bean.getPage().getList().size() ; i++) {
                                lists.add(bean.getPage().getList().get(i));
                            }
                            adapter.setListBeans(lists);
                            listView.setLoadCompleted();
                        }
                    }
                });
            }
        });

        // Reads the tapped row from the adapter's list by position and copies its fields into
        // extras for ZxCommentActivity. The like and favourite counts are turned into strings.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getContext(), ZxCommentActivity.class);
                intent.putExtra("name",adapter.getListBeans().get(position).getUe().getUsername());
                intent.putExtra("time",adapter.getListBeans().get(position).getCreatetime());
                intent.putExtra("likecnt",adapter.getListBeans().get(position).getLikecnt()+"");
                intent.putExtra("likeflag",adapter.getListBeans().get(position).getLikeflag());
                intent.putExtra("favcnt",adapter.getListBeans().get(position).getFavcnt()+"");
                intent.putExtra("favflag",adapter.getListBeans().get(position).getFavflag());
                intent.putExtra("content",adapter.getListBeans().get(position).getContent());
                intent.putExtra("headpic",adapter.getListBeans().get(position).getUe().getHeadpic());
                intent.putExtra("photo",adapter.getListBeans().get(position).getAttachment());
                intent.putExtra("host",adapter.getListBeans().get(position).getId());
                intent.putExtra("commentcnt",adapter.getListBeans().get(position).getCommentcnt());
                startActivity(intent);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and its reset of lists,
     * page and generation cannot interleave with the posted reply handlers.
     */
    class RushReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            generation++;
            lists.clear();
            page=1;
            okhttp(1);
        }
    }
}
