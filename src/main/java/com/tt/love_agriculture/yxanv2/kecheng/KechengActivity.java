/*
 * Shows a paged list of audio courses for the user whose id is stored in the "usrInfo"
 * preferences, and lets them open, add or bulk-delete courses. requestMyDiaryList posts the
 * current page to the avcourse/list endpoint and appends each returned course to mDatas, the list
 * KechengAdapter renders. page and requestGen are shared by that request and by every path that
 * restarts from page 1: pull to refresh, a successful delete, and a result code 2 from the detail
 * or add screen. Edit mode is the adapter's flage flag; btnEditList turns it on, the check helpers
 * tick items, and the delete button gathers the ticked ids into listStr for requestDeleteDiary.
 */
package com.tt.love_agriculture.yxanv2.kecheng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.DiaryBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.refreshlayout.SmartRefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KechengActivity extends AppCompatActivity implements View.OnClickListener,OnRefreshListener, OnLoadmoreListener {
    private ListView listView;
    private KechengAdapter mAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    private List<KcListBean> mDatas;
    private RelativeLayout backBtn;
    private TextView editTv;
    private RelativeLayout add_diary_rl;
    private RelativeLayout delete_rl;
    private TextView titleTv;
    private RelativeLayout selectAllLayout;
    private RelativeLayout operation_rl;
    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh, after a delete or on a result
     * code of 2, and only advances when a response carries a non-empty data array.
     */
    private int page = 1;
    // Bumped whenever the list is restarted from page 1, so older responses are dropped.
    private int requestGen = 0;
    private boolean ref = true;

    private ImageView qx_img;
    private TextView btn_add_kc;

    private ArrayList<DiaryBean.PageBean.DiaryListBean> diaryList = new ArrayList<>();//日记列表
    /**
     * Ids of the courses ticked for deletion; btnOperateList replaces it before each delete, and
     * the delete reply reads it again to drop those courses from mDatas.
     */
    private ArrayList<String> listStr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_layout);
        backBtn=(RelativeLayout)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv=(TextView)findViewById(R.id.title_tv);
        titleTv.setText("音频库");
        qx_img = (ImageView) findViewById(R.id.qx_img);
        delete_rl = (RelativeLayout) findViewById(R.id.delete_rl);
        btn_add_kc = (TextView) findViewById(R.id.btn_add_kc);
        btn_add_kc.setText("添加课程");
        delete_rl.setOnClickListener(this);
        editTv = (TextView) findViewById(R.id.id1);
        selectAllLayout = (RelativeLayout) findViewById(R.id.id2);
        add_diary_rl = (RelativeLayout) findViewById(R.id.add_diary_rl);
        add_diary_rl.setOnClickListener(this);
        operation_rl = (RelativeLayout) findViewById(R.id.operation_rl);
        editTv.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        smartRefreshLayout=(SmartRefreshLayout)findViewById(R.id.base_refresh);

        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
        listView = (ListView) findViewById(R.id.listView);
        mDatas = new ArrayList<KcListBean>();
        // The adapter holds this same list, so courses appended by requestMyDiaryList are what it
        // shows.
        mAdapter = new KechengAdapter(this, mDatas);
        listView.setAdapter(mAdapter);

        requestMyDiaryList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the KcListBean itself, so the cast holds; the course id travels
                // as "kid", and request code 1 lets onActivityResult reload the list when the
                // detail screen returns result 2.
                KcListBean keCengBean =(KcListBean) parent.getAdapter().getItem(position);
                Intent in = new Intent(KechengActivity.this,KechengDetailsActivity.class);
                in.putExtra("title",keCengBean.getTitle());
                in.putExtra("kid",keCengBean.getId());
                startActivityForResult(in,1);
            }
        });
    }

    private void requestMyDiaryList() {
        // The user id falls back to an empty string when not stored; each request asks for 10
        // courses of type "A" from the current page.
        SharedPreferences sPreferences = getSharedPreferences("usrInfo",
                Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid",sPreferences.getString("id",""));
        map.put("page", page+ "");
        map.put("limit", 10+ "");
        map.put("typeid","A");
        // The generation at send time is kept so onResponse can tell whether the list was
        // restarted meanwhile. Example: a load-more for page 3 is in flight, the user refreshes
        // and requestGen goes from 4 to 5; the late page-3 reply still carries 4 and is discarded.
        final int gen = requestGen;
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()+"avcourse/list",
                this, map, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (gen != requestGen) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a "data" array, or an element lacking "title" or
                            // "id", throws JSONException; it is only printed, and courses parsed
                            // before the failure stay in mDatas.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // page advances only when courses arrive. Example: page 2 returns 10
                            // items and page becomes 3; page 3 returns an empty array and page
                            // stays 3, so the next load-more asks for page 3 again.
                            if(jsonArray!=null&&jsonArray.length()>0){
                                page++;
                            }
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject j1 = jsonArray.getJSONObject(i);
                                KcListBean kcListBean = new KcListBean();
                                kcListBean.setTitle(j1.getString("title"));
                                kcListBean.setId(j1.getString("id"));
                                mDatas.add(kcListBean);
                            }
                            // Points the adapter at the current mDatas, which matters after a
                            // restart has replaced mDatas with a new list.
                            mAdapter.setData(mDatas);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request leaves page and mDatas as they were, so the next
                        // load-more retries the same page.
                        ToastUtil.showToast(KechengActivity.this, "获取数据失败");
                    }
                });
    }

    /**
     * Whether the select-all control is in its all-ticked state; id2 clicks flip it and entering
     * edit mode resets it to false.
     */
    private boolean select =false;

    /**
     * Entering edit mode unticks every course and resets the select-all icon, so each edit starts
     * with nothing selected; leaving only swaps the add button back in, so ticks stay on the
     * beans. notifyDataSetChanged makes rows show or hide their checkboxes.
     */
    public void btnEditList() {
        mAdapter.flage = !mAdapter.flage;
        if (mAdapter.flage) {
            editTv.setText("取消");
            add_diary_rl.setVisibility(View.GONE);
            operation_rl.setVisibility(View.VISIBLE);
            btnNoList();//全不选
            qx_img.setImageResource(R.mipmap.weixuan);
            select=false;
        } else {
            add_diary_rl.setVisibility(View.VISIBLE);
            operation_rl.setVisibility(View.GONE);
            editTv.setText("编辑");
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void btnSelectAllList() {
        // The check helpers act only in edit mode; outside it the isCheck flags are left
        // untouched.
        if (mAdapter.flage) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).isCheck = true;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 全不选
     */
    public void btnNoList() {
        if (mAdapter.flage) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).isCheck = false;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 反选
     */
    public void btnfanxuanList() {
        // Each course's tick is inverted; for example, with A and C ticked out of A, B and C, only
        // B ends up ticked.
        if (mAdapter.flage) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).isCheck) {
                    mDatas.get(i).isCheck = false;
                } else {
                    mDatas.get(i).isCheck = true;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理相应的操作
     */
    public void btnOperateList() {
        // A new list is built each time, so ids from an earlier delete never linger; outside edit
        // mode it stays empty and the delete button only shows the tip.
        listStr = new ArrayList<>();
        if (mAdapter.flage) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (mDatas.get(i).isCheck) {
                    listStr.add(mDatas.get(i).getId());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.add_diary_rl:
                intent.setClass(this, AddKechengActivity.class);
                startActivityForResult(intent,111);
                break;
            case R.id.delete_rl:
                btnOperateList();
                if (listStr.size() > 0) {
                    requestDeleteDiary();
                } else {
                    ToastUtil.showToast(this, R.string.tip_select_diary_delete);
                }
                break;
            case R.id.id1:
                btnEditList();
                break;
            case R.id.id2:
                // The select-all control alternates between ticking and unticking every course,
                // and the icon follows select.
                if(!select){
                    btnSelectAllList();
                    qx_img.setImageResource(R.mipmap.xuaznhong);
                    select=true;
                }else{
                    btnNoList();
                    qx_img.setImageResource(R.mipmap.weixuan);
                    select=false;
                }
                break;
            default:
                break;
        }
    }

    private void requestDeleteDiary() {
        // The ticked ids are joined with commas, e.g. ["3","7","12"] becomes "3,7,12", and placed
        // in the path of a GET to avcourse/delete/.
        String s = "";
        for (int i = 0; i < listStr.size(); i++) {
            if (i == listStr.size() - 1) {
                s += listStr.get(i);
            } else {
                s += listStr.get(i) + ",";
            }
        }
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString()
                + "avcourse/delete/"+s, this,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtilLwq.e("kecheng", "请求错误");
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        LogUtilLwq.v("kecheng", "onResponse:" + response.toString());
                        // Only code 200 changes anything; any other code is just logged and the
                        // list is left as it is.
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(KechengActivity.this, "删除成功");
                                // Courses whose id matches one in listStr are removed from mDatas
                                // before the list is reloaded.
                                for (int i = 0; i < listStr.size(); i++) {
                                    for (int j = 0; j < mDatas.size(); j++) {
                                        if (listStr.get(i).equals(mDatas.get(j).getId())) {
                                            mDatas.remove(j);
                                        }
                                    }
                                }
                                mAdapter.setData(mDatas);
                                // Later courses move up into the pages already loaded, so the
                                // list is loaded again from page 1; the adapter keeps showing
                                // this list until the reply sets the new one.
                                mDatas = new ArrayList<KcListBean>();
                                page=1;
                                requestGen++;
                                requestMyDiaryList();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The reload runs 1000 ms later on the layout's view. It clears mDatas in place, resets
        // page to 1 and bumps requestGen so any in-flight load-more reply is dropped;
        // finishRefresh is called right after sending, not when the reply arrives.
        ref=true;
        (smartRefreshLayout.getLayout()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mDatas!=null||mDatas.size()>0){
                    mDatas.clear();
                }
                page=1;
                requestGen++;
                requestMyDiaryList();
                smartRefreshLayout.finishRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        ref=false;
        // Load-more asks for the current page without bumping requestGen, so its courses are
        // appended to mDatas; the spinner stops as soon as the request is sent.
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestMyDiaryList();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the detail screen and 111 the add screen; only result code 2 from
        // either restarts the list. Clearing the old list empties what the adapter still holds
        // until the page-1 reply hands it the new list.
        if(requestCode == 1||requestCode == 111){
            if(resultCode==2){
                if(mDatas!=null){
                    mDatas.clear();
                }
                mDatas = new ArrayList<KcListBean>();
                page=1;
                requestGen++;
                requestMyDiaryList();
            }
        }
    }
}
