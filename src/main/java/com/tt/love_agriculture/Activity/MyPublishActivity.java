/*
 * Lists the records the current user created, fetched in a single request of up to 50 entries. The
 * request runs again on every onResume, so the list refreshes after returning from the publish
 * screen that the add button opens. A progress dialog covers each request. Tapping a row converts
 * that item into SCXCBSTBean.DataBean and opens XcbstGoodsDetailActivity with an H5 detail URL
 * built from the item id and the user's token.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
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

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MyPublishAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.PromptUtil;
import com.tt.love_agriculture.bean.MyPublishBean;
import com.tt.love_agriculture.bean.SCXCBSTBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;

public class MyPublishActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout backBtn;
    private TextView titleTv;
    private ImageView addImg;
    private ListView publishListview;
    /**
     * Holds this activity and is used as the context for preferences, dialogs and the network
     * manager.
     */
    private Activity mContext;

    private MyPublishAdapter myPublishAdapter;
    /**
     * The progress dialog for the request in flight; it is set to null once dismissed.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        mContext = this;
        initView();
        titleTv.setText(R.string.string_my_publish);
    }

    private void initView() {
        backBtn = (RelativeLayout) this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) this.findViewById(R.id.title_tv);
        addImg = (ImageView) this.findViewById(R.id.add_img);
        addImg.setOnClickListener(this);
        publishListview = (ListView) this.findViewById(R.id.publish_listview);
        publishListview.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, so a new entry appears after
        // publishing.
        requestMyPublish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Opens the publish screen, and the list reloads through onResume when the user comes
            // back.
            case R.id.add_img:
                Intent intent = new Intent();
                intent.setClass(mContext, XcbstFabuActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取我的发布
     */
    private void requestMyPublish() {
        // The user id comes from the "usrInfo" preferences, or an empty string when absent, and
        // "limit" caps the result at 50 with no paging.
        SharedPreferences sPreferences = mContext.getSharedPreferences("usrInfo", Activity.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("createuser", sPreferences.getString("id", ""));
        params.put("limit", "50");
        // Shown before the request, then dismissed in onResponse or handed to doFail in onError.
        dialog = PromptUtil.showProgressMessage(getString(R.string.waiting_msg), mContext, null);

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "bast/list", mContext, params, new OkHttpClientManager.ResultCallback<MyPublishBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("devtag", "请求失败");
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
            }

            @Override
            public void onResponse(MyPublishBean response) {
                // The dialog is dismissed and cleared before the code is checked, so the default
                // branch passes a null dialog to doFail.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }

                // Only code 200 fills the list; any other code reports the server's msg and code
                // through doFail.
                switch (response.code) {
                    case 200:
                        // A new adapter is built on each successful fetch, which replaces the
                        // previous list completely.
                        myPublishAdapter = new MyPublishAdapter(mContext, response.data.getList());
                        publishListview.setAdapter(myPublishAdapter);
                        myPublishAdapter.notifyDataSetChanged();
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //获取当前用户token
        String tokenStr=getSharedPreferences("usrInfo",MODE_PRIVATE).getString("token","");

        // Serializing the item to JSON and parsing it back converts it by field name into the
        // detail bean; fields with no match keep their defaults.
        SCXCBSTBean.DataBean  entity  = new Gson().fromJson(new Gson().toJson(myPublishAdapter.getList().get(position)),SCXCBSTBean.DataBean.class);
        Intent intent = new Intent();
        // The detail page URL carries the item id and the user token as query parameters.
        entity.goodsDetailUrl = getString(R.string.h5_url) + "goodsDetail3.html?id="+entity.getId()+"&token="+tokenStr;
        intent.putExtra("XcbstGoodsDetail",entity);
        intent.putExtra("num",1);
        intent.setClass(this,XcbstGoodsDetailActivity.class);
        startActivity(intent);
    }
}
