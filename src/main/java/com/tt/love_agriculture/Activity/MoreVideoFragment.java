/*
 * Loads a paged list of videos for one category from the server and shows them in a list with
 * pull-to-refresh and load-more. The category comes from the "state" argument set by newInstance
 * and is sent with every request. initNetwork posts the request and, on reply, turns each entry in
 * "data" into a bean, appends it to beanList and hands that same list to the adapter. Refresh
 * clears beanList and resets page to 1, while load-more reuses the current page. requestSeq makes
 * any reply except the one to the most recent request be ignored.
 */
package com.tt.love_agriculture.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MoreVideoAdapter;
import com.tt.love_agriculture.BaseFragment;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.SpTuiJianBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.refreshlayout.SmartRefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;
import com.tt.love_agriculture.yxanv2.shipin.ShipinDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreVideoFragment extends BaseFragment implements OnRefreshListener, OnLoadmoreListener {

    private ListView listView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Built in onViewCreated over beanList, so the adapter and this fragment work on the same list
     * instance.
     */
    MoreVideoAdapter moreVideoAdapter;

    /**
     * Next page to ask for; it starts at 1 and advances only after a reply that has at least one
     * entry.
     */
    private int page = 1;
    /**
     * Counts started requests so that only the response to the latest one is applied.
     */
    private int requestSeq = 0;
    /**
     * Category sent as "category"; set from the "state" argument in onViewCreated before the first
     * request.
     */
    private String name = "";

    private List<SpTuiJianBean> beanList = new ArrayList<>();

    /**
     * Stores the category under "state", the key onViewCreated reads back with getArguments().
     */
    public static MoreVideoFragment newInstance(String state) {
        Bundle args = new Bundle();
        args.putString("state", state);
        MoreVideoFragment fragment = new MoreVideoFragment();
        fragment.setArguments(args);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before initNetwork below, so the first request already carries the category.
        name = getArguments().getString("state");

        listView = view.findViewById(R.id.listView);
        smartRefreshLayout = view.findViewById(R.id.base_refresh);

        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);

        moreVideoAdapter = new MoreVideoAdapter(getActivity(), beanList);
        listView.setAdapter(moreVideoAdapter);

        // Sends the first request for page 1 once the adapter is attached.
        initNetwork();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sp = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                String token = sp.getString("token", "");

                // The cast relies on the adapter returning SpTuiJianBean rows from
                // getItemAtPosition.
                SpTuiJianBean spTuiJianBean = (SpTuiJianBean) parent.getItemAtPosition(position);


                Intent intent = new Intent(getActivity(), ShipinDetailsActivity.class);
                // Passes the video id together with the expert fields; for entries whose reply
                // lacked "children" or "expert", the matching bean fields were never set.
                intent.putExtra("id", spTuiJianBean.getId());
                intent.putExtra("exid", spTuiJianBean.getExid());
                intent.putExtra("head", spTuiJianBean.getHeaderpic());
                intent.putExtra("name", spTuiJianBean.getName());
                intent.putExtra("level", spTuiJianBean.getLevel());
                intent.putExtra("good", spTuiJianBean.getGood());
                startActivity(intent);
            }
        });

    }

    private void initNetwork() {
        // Each call takes a new sequence number. If a refresh or a second load-more starts before
        // this reply arrives, the reply is dropped in the callbacks below.
        final int seq = ++requestSeq;
        Map<String, String> map = new HashMap<>();
        map.put("typeid", "V");
        System.out.println("######################" + name);
        map.put("category", name);
        map.put("page", page + "");
        // Ten entries per page, for example page=2 asks for entries 11 to 20.
        map.put("limit", "10");
        OkHttpClientManager.postAsyn(getActivity().getString(R.string.http_url_required).toString() + "avcourse/list", getActivity(), map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                if (seq != requestSeq) {
                    return;
                }
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                if (seq != requestSeq) {
                    return;
                }
                System.out.println("#################" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("data");
                    // An empty "data" array leaves page unchanged, so the next load-more asks for
                    // the same page again.
                    if (array.length() > 0) {
                        page++;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json1 = array.getJSONObject(i);
                        // Only the first child supplies the video fields. getJSONArray throws if
                        // "children" is missing, which ends parsing in the catch below without
                        // calling updata.
                        JSONArray array1 = json1.getJSONArray("children");

                        SpTuiJianBean spTuiJianBean = new SpTuiJianBean();
                        if (array1.length() > 0) {
                            JSONObject json2 = array1.getJSONObject(0);
                            spTuiJianBean.setId(json2.getString("id"));
                            spTuiJianBean.setContent(json2.getString("content"));
                            spTuiJianBean.setTitle(json2.getString("title"));
                            spTuiJianBean.setTime(json2.getString("createtime"));
                            spTuiJianBean.setImgid(json2.getString("img"));
                        }

                        // optJSONObject returns null when "expert" is absent or not an object, so
                        // such entries keep empty expert fields instead of failing.
                        JSONObject object = json1.optJSONObject("expert");
                        if (object != null) {
                            spTuiJianBean.setExid(object.getString("id"));
                            spTuiJianBean.setHeaderpic(object.getString("headpic"));
                            spTuiJianBean.setName(object.getString("realname"));
                            spTuiJianBean.setLevel(object.getString("technicaltitle"));
                            spTuiJianBean.setGood(object.getString("goodat"));
                        }
                        beanList.add(spTuiJianBean);
                    }
                    // Called once after all entries of the page are appended, with the full
                    // accumulated list.
                    moreVideoAdapter.updata(beanList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Waits one second on the layout's handler before clearing and reloading from page 1.
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beanList != null || beanList.size() > 0) {
                    beanList.clear();
                }
                page = 1;
                initNetwork();
                // Ends the refresh animation as soon as the request is sent, not when its reply
                // arrives.
                smartRefreshLayout.finishRefresh();//结束刷新
            }
        }, 1000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override public void run() {
                // Asks for the current value of page, which the last non-empty reply already
                // advanced.
                initNetwork();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }

}
