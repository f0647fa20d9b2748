/*
 * Shows the user's own diary entries ten per request, with an edit mode for picking entries and
 * deleting them in one request. diaryList holds the loaded rows, and each row's bo flag carries
 * its checkbox state. listStr holds the ids picked in edit mode, and operationFlag and
 * selectAllFlag track the mode and the select-all icon. Refresh, a successful delete and a return
 * from AddDiaryActivity with result 222 all start again at page 1 and bump requestGen.
 * requestMyDiaryList then drops replies from any earlier generation. Load-more asks for the next
 * page and appends it.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MyDiaryAdapter;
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

/**
 * 我的日记
 */
public class MyDiaryListActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadmoreListener {
    private RelativeLayout backBtn;//返回按钮
    private TextView titleTv;//标题
    private ListView diaryListview;
    private TextView operationTx;//操作
    private RelativeLayout addDiaryRl;//添加
    private RelativeLayout qxRl;//全选
    private RelativeLayout deleteRl;//删除
    private Activity mContext;
    private MyDiaryAdapter myDiaryAdapter;
    private ImageView qxImg;
    private boolean operationFlag = false;//编辑状态  true为编辑状态
    private ArrayList<String> listStr = new ArrayList<>();//选中的id列表
    /**
     * Rows shown by the adapter; requestMyDiaryList appends to it, and the delete reply replaces
     * it with a new empty list.
     */
    private ArrayList<DiaryBean.PageBean.DiaryListBean> diaryList = new ArrayList<>();
    private boolean selectAllFlag = false;//全选状态
    private RelativeLayout operationRl;

    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Next page to request; advanced only when a reply returns rows.
     */
    private int page = 1;
    // Bumped whenever the list is restarted from page 1, so older responses are dropped.
    private int requestGen = 0;
    private boolean ref = true;//刷新标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diary);
        mContext = this;
        initView();
        titleTv.setText(R.string.string_my_diary);
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        diaryListview = (ListView) findViewById(R.id.diary_listview);
        operationTx = (TextView) findViewById(R.id.operation_tx);
        operationTx.setOnClickListener(this);
        addDiaryRl = (RelativeLayout) findViewById(R.id.add_diary_rl);
        addDiaryRl.setOnClickListener(this);
        qxImg = (ImageView) findViewById(R.id.qx_img);
        qxRl = (RelativeLayout) findViewById(R.id.qx_rl);
        qxRl.setOnClickListener(this);
        deleteRl = (RelativeLayout) findViewById(R.id.delete_rl);
        deleteRl.setOnClickListener(this);
        operationRl = (RelativeLayout) findViewById(R.id.operation_rl);

        smartRefreshLayout = findViewById(R.id.base_refresh);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);

        myDiaryAdapter = new MyDiaryAdapter(mContext, diaryList);
        // Checkboxes stay hidden until the user switches to edit mode via operation_tx.
        myDiaryAdapter.setCheckBoxVisible(false);
        diaryListview.setAdapter(myDiaryAdapter);

        // First load uses page 1 and generation 0.
        requestMyDiaryList();//请求数据
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen leaves edit mode: the flags, select-all icon, text,
        // visibility and checked ids are all reset.
        operationFlag = false;//重置为非编辑状态
        selectAllFlag = false;
        qxImg.setImageResource(R.mipmap.weixuan);//重置
        operationTx.setText("编辑");
        addDiaryRl.setVisibility(View.VISIBLE);
        operationRl.setVisibility(View.GONE);
        listStr.clear();
        myDiaryAdapter.setCheckBoxVisible(false);
        myDiaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.add_diary_rl:
                intent.setClass(mContext, AddDiaryActivity.class);
                // Request code 111 is matched in onActivityResult together with result 222 to
                // reload the list.
                startActivityForResult(intent, 111);
                break;
            case R.id.qx_rl:
                // Both branches clear listStr first, so ids are never added twice. For example,
                // with 3 rows select-all fills listStr with 3 ids, and pressing again empties it
                // and unchecks every row.
                if (selectAllFlag) {//已全选，进行全选反选操作
                    listStr.clear();//重置选中的id列表
                    qxImg.setImageResource(R.mipmap.weixuan);
                    for (int i = 0; i < diaryList.size(); i++) {
                        diaryList.get(i).bo = false;
                    }
                } else {//未全选，进行全选操作
                    listStr.clear();
                    qxImg.setImageResource(R.mipmap.xuaznhong);
                    for (int i = 0; i < diaryList.size(); i++) {
                        diaryList.get(i).bo = true;
                        listStr.add(diaryList.get(i).id);
                    }
                }
                myDiaryAdapter = new MyDiaryAdapter(mContext, diaryList);
                diaryListview.setAdapter(myDiaryAdapter);
                myDiaryAdapter.notifyDataSetChanged();
                // Flipped after the branch, so the branch above saw the state before this click.
                selectAllFlag = !selectAllFlag;
                break;
            case R.id.delete_rl:
                // Deletes only with at least one id picked; otherwise a tip is shown and nothing
                // is sent.
                if (listStr.size() > 0) {
                    requestDeleteDiary();
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_select_diary_delete);
                }
                break;
            case R.id.operation_tx:
                // The rows' bo flags are left as they are here; they are cleared when edit mode is
                // entered again.
                if (operationFlag) {//退出编辑状态：显示添加，隐藏全选和删除
                    operationTx.setText("编辑");
                    addDiaryRl.setVisibility(View.VISIBLE);
                    operationRl.setVisibility(View.GONE);
                    myDiaryAdapter = new MyDiaryAdapter(mContext, diaryList);
                    diaryListview.setAdapter(myDiaryAdapter);
                    myDiaryAdapter.setCheckBoxVisible(false);
                    listStr.clear();
                } else {//进入编辑状态：隐藏添加，显示全选和删除
                    operationTx.setText("完成");
                    addDiaryRl.setVisibility(View.GONE);
                    operationRl.setVisibility(View.VISIBLE);
                    selectAllFlag = false;
                    qxImg.setImageResource(R.mipmap.weixuan);
                    //重置选中状态
                    for (int i = 0; i < diaryList.size(); i++) {
                        diaryList.get(i).bo = false;
                    }
                    myDiaryAdapter = new MyDiaryAdapter(mContext, diaryList);
                    diaryListview.setAdapter(myDiaryAdapter);
                    myDiaryAdapter.setCheckBoxVisible(true);
                }
                // Toggled after the branch, which tested the old value.
                operationFlag = !operationFlag;
                break;
        }
    }

    //请求我的日记列表
    private void requestMyDiaryList() {
        HashMap<String, String> params = new HashMap<>();
        // Own diary entries, ten per page, sorted by createtime with order "1".
        params.put("typeid", "DA");
        params.put("limit", "10");
        params.put("page", page + "");
        params.put("sort", "createtime");
        params.put("order", "1");
        // Captures the generation at send time. A refresh, delete or add that bumps requestGen
        // makes this reply be ignored; load-more does not bump it.
        final int gen = requestGen;
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "apparticle/listme",
                mContext, params, new OkHttpClientManager.ResultCallback<DiaryBean>() {
                    @Override
                    public void onError(final Request request, Exception e) {
                        LogUtilLwq.e("devlog", "请求失败");
                    }

                    @Override
                    public void onResponse(final DiaryBean response) {
                        if (gen != requestGen) {
                            return;
                        }
                        // Only code 200 is handled; any other code leaves the list and page
                        // unchanged.
                        switch (response.code) {
                            case 200:
                                // An empty or missing list keeps page as is, so the next load-more
                                // repeats the same page.
                                if (response.getPage().list != null && response.getPage().list.size() > 0) {
                                    page++;
                                    diaryList.addAll(response.getPage().list);
                                }

                                // After every successful page, all rows are unchecked and the
                                // selection is cleared, even when still in edit mode.
                                for (int i = 0; i < diaryList.size(); i++) {
                                    diaryList.get(i).bo = false;
                                }
                                listStr.clear();
                                selectAllFlag = false;
                                qxImg.setImageResource(R.mipmap.weixuan);
                                myDiaryAdapter.setData(diaryList);

                                // Set again after each successful load; clicks change selection
                                // only in edit mode and are ignored otherwise.
                                diaryListview.setOnItemClickListener(
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                                if (operationFlag) {
                                                    // Relies on the adapter storing its ViewHolder as
                                                    // the row view's tag.
                                                    MyDiaryAdapter.ViewHolder viewHolder = (MyDiaryAdapter.ViewHolder) view.getTag();
                                                    viewHolder.cb.toggle();
                                                    // The row's bo flag mirrors the toggled checkbox so
                                                    // the adapter redraws it in the same state.
                                                    diaryList.get(position).bo = viewHolder.cb.isChecked();
                                                    myDiaryAdapter.notifyDataSetChanged();
                                                    if (viewHolder.cb.isChecked()) {
                                                        listStr.add(diaryList.get(position).id);//保存选中的id
                                                    } else {
                                                        listStr.remove(diaryList.get(position).id);//从集合中移除id
                                                    }
                                                    // The select-all icon follows the count, for example
                                                    // 5 of 5 rows picked shows the checked icon and 4 of
                                                    // 5 shows it unchecked.
                                                    if (listStr.size() == diaryList.size()) {
                                                        selectAllFlag = true;
                                                        qxImg.setImageResource(R.mipmap.xuaznhong);
                                                    } else {
                                                        selectAllFlag = false;
                                                        qxImg.setImageResource(R.mipmap.weixuan);
                                                    }
                                                    ToastUtil.showToast(mContext, "选中的list大小：" + listStr.size());
                                                }
                                            }
                                        }
                                );
                                break;
                        }
                    }
                });
    }


    //请求删除我的日记
    private void requestDeleteDiary() {
        // Joins the picked ids with commas, for example ["a", "b", "c"] becomes "a,b,c". This
        // string is appended to the delete URL path.
        String id = "";
        for (int i = 0; i < listStr.size(); i++) {
            if (i == listStr.size() - 1) {
                id += listStr.get(i);
            } else {
                id += listStr.get(i) + ",";
            }
        }
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "apparticle/delete/" + id,
                mContext, new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(final Request request, Exception e) {
                        LogUtilLwq.e("devlog", "请求错误");
                    }

                    @Override
                    public void onResponse(final ResponseBean response) {
                        LogUtilLwq.v("devlog", "onResponse:" + response.toString());
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(mContext, "删除成功");
                                operationTx.setText("编辑");
                                addDiaryRl.setVisibility(View.VISIBLE);
                                operationRl.setVisibility(View.GONE);
                                // Removes every loaded row whose id is in listStr before the
                                // selection is cleared.
                                for (int i = 0; i < listStr.size(); i++) {
                                    for (int j = 0; j < diaryList.size(); j++) {
                                        if (listStr.get(i).equals(diaryList.get(j).id)) {
                                            diaryList.remove(j);
                                        }
                                    }
                                }
                                listStr.clear();
                                operationFlag = false;
                                myDiaryAdapter.setCheckBoxVisible(false);
                                myDiaryAdapter.setData(diaryList);
                                // Later diaries move up into the pages already loaded, so the
                                // list is loaded again from page 1; the adapter keeps showing
                                // this list until the reply sets the new one.
                                diaryList = new ArrayList<>();
                                page = 1;
                                // Bumped before the request so the new call captures the new
                                // generation, and any reply still pending from before is dropped.
                                requestGen++;
                                requestMyDiaryList();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        ref = true;
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second later: clears rows, restarts at page 1 and bumps the generation
                // so older replies are ignored.
                if (diaryList != null || diaryList.size() > 0) {
                    diaryList.clear();
                }
                page = 1;
                requestGen++;
                requestMyDiaryList();
                // The refresh animation ends right after the request is sent, not when rows
                // arrive.
                smartRefreshLayout.finishRefresh();//结束刷新
            }
        }, 1000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        ref = false;
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keeps the current generation, so this reply is appended to the rows already
                // shown.
                requestMyDiaryList();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 222 from the add screen (request 111) reloads. Other returns keep the list
        // as it is.
        if (requestCode == 111 && resultCode == 222) {
            if (diaryList != null || diaryList.size() > 0) {
                diaryList.clear();
            }
            // The adapter gets the emptied list right away, so the screen stays blank until page 1
            // arrives.
            myDiaryAdapter.setData(diaryList);
            page = 1;
            requestGen++;
            requestMyDiaryList();
        }
    }
}
