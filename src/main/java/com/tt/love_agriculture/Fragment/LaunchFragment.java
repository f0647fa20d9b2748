/*
 * Shows a paged list of articles of type "CS" from the apparticle/list endpoint, appending each
 * page as the list is scrolled to its end. A broadcast with action "RUSHSRUSH" clears the list and
 * reloads from page 1. page holds the last page requested and generation counts these resets. Each
 * request captures generation so that replies from before a reset are ignored. Network callbacks
 * run off the main thread and post their work to mHandler, so lists, page and the adapter are
 * changed on the main thread.
 */
package com.tt.love_agriculture.Fragment;

import android.app.Activity;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tt.love_agriculture.Activity.ZxCommentActivity;
import com.tt.love_agriculture.Adapter.LaunchAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LoadMoreListView;
import com.tt.love_agriculture.bean.ZxzxBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LaunchFragment extends Fragment {
    private LoadMoreListView listView;
    private LaunchAdapter adapter;
    private Activity context;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds every page loaded so far, in arrival order; the adapter is given this whole list after
     * each page.
     */
    private List<ZxzxBean.PageBean.ListBean> lists = new ArrayList<>();
    private int page = 1;
    private RushReceiver receiver;
    /**
     * Incremented by each refresh broadcast; a reply whose captured value differs comes from
     * before the refresh.
     */
    private int generation;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lv_frag_launch, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (LoadMoreListView) view.findViewById(R.id.lv_frag_launch);


        context = getActivity();
        adapter = new LaunchAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
        okhttp(1);

        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new RushReceiver();
        IntentFilter filter = new IntentFilter("RUSHSRUSH");
        // Registered on the view and unregistered in onDestroy; a recreated view first drops the
        // earlier receiver.
        getContext().registerReceiver(receiver,filter);

    }
    private void loadMore( ) {

        // The page goes up before the request; a failed request steps it back.
        page ++;
        Log.e("pagetag",page+"");
        okhttp(page);
    }

    private void okhttp(int page){
        // User id and token come from the "usrInfo" preferences; if they are absent, empty strings
        // are sent.
        SharedPreferences sPreferences = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String idStr = sPreferences.getString("id", "");
        String tokenStr = sPreferences.getString("token", "");
        String pages=page+"";

        //请求
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        FormBody body = new FormBody.Builder().
                add("userid", idStr).
                add("typeid", "CS").
                add("page", pages).
                build();
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString()+"apparticle/list")
                .addHeader("token", tokenStr)
                .post(body)
                .build();
        // Snapshot of generation for this request, compared in both callbacks.
        final int gen = generation;
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here page alone is the requested page and LaunchFragment.this.page is
                        // the field. The field steps back only if the request was above page 1, no
                        // refresh has happened since, and no later load-more has moved the field
                        // on. For example, a failed request for page 4 while the field is 4 sets
                        // it to 3, so the next scroll asks for page 4 again.
                        if (gen == generation && page > 1 && page == LaunchFragment.this.page) {
                            LaunchFragment.this.page--;
                        }
                        // Runs even for a stale generation, so the footer always stops loading
                        // after a failure.
                        listView.setLoadCompleted();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that does not match ZxzxBean is dropped.
                final String data = response.body().string();
                final Gson gson = new Gson();
                ZxzxBean parsed = null;
                try {
                    parsed = gson.fromJson(data, ZxzxBean.class);
                } catch (JsonParseException e) {
                }
                final ZxzxBean bean = parsed;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        // Each item of the page is appended to lists, so page 2 lands after page
                        // 1.
                        if (bean != null && bean.getPage() != null) {
                            for(int i=0;i<bean.getPage().getList().size();i++){
                                lists.add(bean.getPage().getList().get(i));
                            }
                            adapter.setListBeans(lists);
                            listView.setLoadCompleted();

                        }
                    }
                });
            }
        });
        // Reassigned on every request; each assignment replaces the previous one with the same
        // behavior.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getContext(),ZxCommentActivity.class);//跳转到评论详情页
                // Rows are looked up by position in the adapter's list. The counts are sent as
                // strings, and the flags, content, attachment, id and comment count are sent as
                // their getters return them.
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

    class RushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // generation goes up first so any reply still in flight is discarded; then the list,
            // page and view are reset and page 1 is requested.
            generation++;
            lists.clear();
            page=1;
            adapter.notifyDataSetChanged();
            okhttp(1);
        }
    }

}
