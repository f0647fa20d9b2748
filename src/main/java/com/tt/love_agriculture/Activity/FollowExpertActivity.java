/*
 * Lists the experts the user follows. It first asks focus/list for a page of follow entries
 * (hosttype 1, 30 per page, order 1). For each entry it sends its own expert/aboutme/<host>
 * request, turns the first returned expert into a ZJModel, appends it to eList and hands eList to
 * the adapter. Pull-to-refresh resets the page and the lists after one second; load-more keeps
 * them and requests the current page. Tapping a row opens FindZJPersonalActivity with that row's
 * model.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.FollowExpertAdapter;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.GzzjBean;
import com.tt.love_agriculture.bean.ZjInfoBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.refreshlayout.SmartRefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowExpertActivity extends AppCompatActivity implements View.OnClickListener,OnRefreshListener,OnLoadmoreListener {

    private TextView titleTv;
    private Dialog dialog;
    private RelativeLayout backBtn;
    private ListView zjListview;
    private FollowExpertAdapter followExpertAdapter;
    /**
     * Next page to request. It starts at 1, goes up after each focus/list reply that has entries,
     * and refresh sets it back to 1.
     */
    private int page =1;
    private Activity mContxt;
    private SmartRefreshLayout smartRefreshLayout;
    private boolean ref = true;
    /**
     * Cleared at the start of each detail reply, after which it holds at most that reply's follow
     * entry.
     */
    private List<GzzjBean.PageBean.ListBean> list =new ArrayList<>();
    /**
     * Holds the ids that initInfo joins into a single aboutme request.
     */
    private List<String> mList =new ArrayList<>();
    /**
     * Experts gathered so far, in the order their detail replies arrive; this is what the adapter
     * displays.
     */
    private List<ZJModel>  eList =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_expert);
        mContxt =this;
        initView();
        titleTv.setText(R.string.string_expert);
    }
    private void initView() {
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = findViewById(R.id.title_tv);
        zjListview = (ListView) findViewById(R.id.zj_listview);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.base_refresh);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
        followExpertAdapter =  new FollowExpertAdapter(mContxt);
        zjListview.setAdapter(followExpertAdapter);
        zjListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FollowExpertActivity.this, FindZJPersonalActivity.class);
                // Reads from the adapter's own data, so the index matches the row that was tapped.
                intent.putExtra("id", followExpertAdapter.getData().get(i).getId());
                intent.putExtra("zjModel", followExpertAdapter.getData().get(i));
                startActivity(intent);
            }
        });
        // Called from initView, so the first page loads as soon as the screen is created.
        initNetwork();

    }
    private void initNetwork() {
        Map<String,String> map = new HashMap<>();
        map.put("hosttype","1");
        map.put("page",page+"");
        map.put("limit","30");
        map.put("order","1");
        // On the first load the form is hosttype=1, page=1, limit=30, order=1.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "focus/list", this, map, new OkHttpClientManager.ResultCallback<GzzjBean>() {
            @Override
            public void onResponse(GzzjBean response) {
                // A reply with no page or no list adds nothing and leaves page unchanged.
                if (response.getPage() == null || response.getPage().getList() == null) {
                    return;
                }
                // 逐个请求关注专家的详细信息
                for(int i=0;i<response.getPage().getList().size();i++){
                    // An effectively final copy of i, so the anonymous callback can capture it.
                    int finalI = i;
                    // One request goes out per follow entry, so a page of N entries sends N
                    // requests, whose replies can arrive in any order.
                    OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "expert/aboutme/"+response.getPage().getList().get(i).getHost(), FollowExpertActivity.this, new OkHttpClientManager.ResultCallback<ZjInfoBean>() {
                        @Override
                        public void onResponse(ZjInfoBean responses) {
                            list.clear();
                            if (responses.getCode()==200) {
                                list.add(response.getPage().getList().get(finalI));
                                // Only the first expert of the reply is used. It goes through JSON
                                // text to become a ZJModel, matched by field names.
                                String s = new Gson().toJson(responses.getExperts().get(0));
                                ZJModel zjModel = new Gson().fromJson(s, ZJModel.class);
                                eList.add(zjModel);

                            }
                            // Runs after every detail reply, whether or not its code was 200, so
                            // the adapter always shows everything gathered so far.
                            followExpertAdapter.setData(eList);

                        }
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                    });

                }


                    // The page advances as soon as the list has entries, before any detail reply
                    // arrives; an empty page leaves it unchanged, so the next load-more asks for
                    // the same page again.
                    if(response.getPage().getList() !=null && response.getPage().getList().size()>0){
                        page++;
                    }


            }

            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowExpertActivity", "focus/list failed", e);
                Toast.makeText(FollowExpertActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

        });
    }
    /**
     * Joins mList with commas: ["3","7","9"] gives "3," then "3,7," then "3,7,9", and ["3"] gives
     * "3"; an empty list leaves the path ending in "aboutme/".
     */
    private void initInfo() {
        String str = "";
        for (int i = 0; i < mList.size(); i++) {
            if (mList.size() == 1) {
                str = mList.get(0);
            } else if (i == 0) {
                str = mList.get(i) +",";
            } else if (i == mList.size() - 1) {
                str = str + mList.get(i);
            } else {
                str = str + mList.get(i) +",";
            }
        }
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "expert/aboutme/"+str, this, new OkHttpClientManager.ResultCallback<ZjInfoBean>() {
            @Override
            public void onResponse(ZjInfoBean response) {
                // Every expert in the reply is converted and appended to eList, unlike the
                // per-entry path, which keeps only the first.
                for (int i = 0;i<response.getExperts().size();i++) {
                    String s = new Gson().toJson(response.getExperts().get(i));
                    ZJModel zjModel = new Gson().fromJson(s, ZJModel.class);
                    Log.e("hjy", new Gson().toJson(zjModel));
                    eList.add(zjModel);
                }

                if (response.getExperts() != null && response.getExperts().size() > 0) {
                    page++;
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }

        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        ref = true;
        //延迟刷新1秒
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {

            @Override
            public void run() {
                // New empty lists replace the old ones, and the adapter keeps its data until the
                // first detail reply calls setData.
                list = new ArrayList<>();
                mList = new ArrayList<>();
                eList = new ArrayList<>();
                page = 1;
                initNetwork();
                // The spinner stops right after the request is queued, not when its replies
                // arrive.
                smartRefreshLayout.finishRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Load-more keeps the lists and the page number, so the next page's experts are added
        // after the ones already shown.
        ref = false;

        smartRefreshLayout.getLayout().postDelayed(new Runnable() {

            @Override
            public void run() {
                initNetwork();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }
}
