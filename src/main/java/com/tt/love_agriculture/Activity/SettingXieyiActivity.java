/*
 * Shows an agreement text fetched from the CMS in two chained requests. initView posts channelid
 * "03" to "cms/list", puts the first entry's title into yhxyTv, and uses that entry's id to GET
 * "cms/info/<id>", whose article content is rendered as HTML in textTv. Failures of either request
 * are ignored, so the views keep their layout text.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.YhxyBean;
import com.tt.love_agriculture.bean.YhxysBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

public class SettingXieyiActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private TextView yhxyTv;
    private TextView textTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_xieyi);
        initView();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        yhxyTv = (TextView) findViewById(R.id.tv_yhxy);
        textTv = (TextView) findViewById(R.id.tv_yhxys);
        backBtn.setOnClickListener(this);
        // The channel id is sent as the only form field of the list request.
        Map<String, String> map = new HashMap<String, String>();
        map.put("channelid", "03");
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "cms/list", this, map, new OkHttpClientManager.ResultCallback<YhxyBean>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(YhxyBean response) {
                // A null or empty list leaves both views unchanged and skips the second request;
                // getPage itself is not checked.
                if (response.getPage().getList() != null && !response.getPage().getList().isEmpty()) {
                    yhxyTv.setText(response.getPage().getList().get(0).getTitle());
                    // The detail request starts only after the list arrives and uses just the
                    // first entry; with three entries, only index 0 is shown.
                    OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "cms/info/" + response.getPage().getList().get(0).getId(), SettingXieyiActivity.this, new OkHttpClientManager.ResultCallback<YhxysBean>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(YhxysBean response) {
                            // Html.fromHtml turns the article's markup into styled text, so tags
                            // are not displayed literally.
                            textTv.setText(Html.fromHtml(response.getCmsArticle().getContent()));
                        }
                    });

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only backBtn has this listener registered in initView.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.setPwBtn: {
                Intent intent = new Intent(this, SettingXieyiActivity.class);
                startActivity(intent);
            }
            break;

        }
    }
}
