/*
 * Lists the current user's RP articles and opens each one for editing in ChangeRpActivity. The
 * list is fetched with a POST on every onResume, and again whenever a "HAHAHA" broadcast arrives.
 * A successful response replaces diaryList and rebinds MyRPAdapter. The broadcast receiver is
 * registered in initView and unregistered in onDestroy, so the two calls stay paired for the
 * activity's lifetime.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MyRPAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.DiaryBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RPListActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout backBtn;
    private TextView titleTv;
    private HahahaReceiver receiver;
    private MyRPAdapter myRPAdapter;
    private Activity mContext;
    private ListView rpListview;
    /**
     * Reassigned to the server's list on each successful fetch. Item clicks read from the
     * adapter's list, not from this field.
     */
    private ArrayList<DiaryBean.PageBean.DiaryListBean> diaryList = new ArrayList<>();
    private RelativeLayout addRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rp);
        mContext = this;
        initView();
        titleTv.setText(R.string.string_rp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list whenever the activity comes back to the foreground,
        // including after AddRPActivity or ChangeRpActivity closes, at the cost of one request per
        // resume.
        requestMyRPList();
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        rpListview = findViewById(R.id.rp_listview);
        addRl = findViewById(R.id.add_rl);
        addRl.setOnClickListener(this);
        myRPAdapter = new MyRPAdapter(mContext);
        rpListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // All four extras come from the adapter's current list at position i, so that list
                // must match the rows on screen.
                Intent intent = new Intent(RPListActivity.this, ChangeRpActivity.class);
                intent.putExtra("id", myRPAdapter.getmList().get(i).id);
                intent.putExtra("title", myRPAdapter.getmList().get(i).title);
                intent.putExtra("content", myRPAdapter.getmList().get(i).content);
                intent.putExtra("photo", myRPAdapter.getmList().get(i).attachment);
                startActivity(intent);
            }
        });
        // Reload the list when a "HAHAHA" broadcast arrives
        receiver = new RPListActivity.HahahaReceiver();
        IntentFilter filter = new IntentFilter("HAHAHA");
        // Registered once per creation. The unregisterReceiver call in onDestroy must pair with
        // this one.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.add_rl:
                Intent intent = new Intent();
                intent.setClass(mContext, AddRPActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    class HahahaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            diaryList.clear();
            requestMyRPList();
        }
    }

    private void requestMyRPList() {
        // The user id saved under "id" in the "usrInfo" preferences is sent as userid. When none
        // is stored, the default value is sent instead.
        String id = getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("id", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("typeid", "RP");
        params.put("userid", id);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "apparticle/list", mContext, params, new OkHttpClientManager.ResultCallback<DiaryBean>() {
            @Override
            public void onError(Request request, Exception e) {
                // Errors only show a toast, and the previously shown list, if any, stays on
                // screen.
                Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(DiaryBean response) {
                // Only code 200 updates the list. Other codes leave it unchanged without any
                // message.
                switch (response.code) {
                    case 200:
                        diaryList = (ArrayList<DiaryBean.PageBean.DiaryListBean>) response.getPage().list;
                        myRPAdapter.setmList(diaryList);
                        // The adapter is set again on each success, which also redraws the list
                        // from the new data.
                        rpListview.setAdapter(myRPAdapter);
                        break;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
