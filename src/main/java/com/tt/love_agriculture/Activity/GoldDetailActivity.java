/*
 * Shows the user's gold coin records. On creation it posts to goldcoin/list with no parameters
 * while a progress dialog is shown. On code 200 it fills the list with a new GoldDetailAdapter
 * over the response page's list. Any other result goes to OkHttpClientManager.doFail.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.GoldDetailAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.PromptUtil;
import com.tt.love_agriculture.bean.GoldDetailBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;

/**
 * 金币明细
 */
public class GoldDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout backBtn;
    private TextView titleTv;
    private ListView goldListview;
    private Activity mContext;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_detail);
        mContext = this;
        // Views must be found before the title is set and before the request can fill
        // goldListview.
        initView();
        titleTv.setText(R.string.string_gold_detail);

        requestGoldDetail();
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        goldListview = (ListView) findViewById(R.id.gold_listview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }


    private void requestGoldDetail() {
        HashMap<String, String> params = new HashMap<>();
        // The dialog is kept in a field so that both callbacks can close it.
        dialog = PromptUtil.showProgressMessage(getString(R.string.waiting_msg), mContext, null);

        String url = getString(R.string.http_url_required) + "goldcoin/list";
        // The params map is empty, so the request body carries no fields.
        OkHttpClientManager.postAsyn(url, mContext, params, new OkHttpClientManager.ResultCallback<GoldDetailBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("liwq", "请求失败");
                // The dialog is passed to doFail, which gets the network error text and no code.
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);

            }

            @Override
            public void onResponse(GoldDetailBean response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                switch (response.code) {
                    case 200:
                        // A new adapter is made on every successful response, so the list shows
                        // only this response's records.
                        GoldDetailAdapter goldDetailAdapter = new GoldDetailAdapter(mContext, response.getPage().list);
                        goldListview.setAdapter(goldDetailAdapter);
                        goldDetailAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // dialog is set to null above when it was showing, so doFail then gets null for it,
                        // together with the server's msg and code as strings.
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg),
                                String.valueOf(response.code), mContext);
                        break;
                }
            }
        });
    }
}
