/*
 * Collects a product name, a description and one picture, and posts them as a JSON article record.
 * A non-empty "id" extra switches the screen into edit mode, filling the fields from the title,
 * content and photo extras and sending the save as an update. A picked picture comes back in
 * onActivityResult and is uploaded at once; the uuid the server returns goes into attachment and
 * is shown in the image view. The fields attachment and id are shared by the upload path and
 * requestSaveRP, so a save sends whichever picture was last uploaded or filled in. The screen
 * closes only when the save answers code 200.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.PromptUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.json.DiaryJson;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加力推产品：产品名称、介绍和一张图片，保存为 typeid 为 RP 的文章（apparticle/save）。
 * 带 RPListActivity 传来的 id、title、content、photo 打开时（ChangeRpActivity）先填好这条产品，保存时改为 apparticle/update。
 */
public class AddRPActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This activity itself, set in onCreate, so the callbacks and toasts can use it as their
     * context.
     */
    private Activity mContext;
    private RelativeLayout backBtn;
    private TextView titleTv;
    private TextView save;
    private EditText rpTitle;
    private EditText rpContent;
    private ImageView rpImg;
    /**
     * Progress dialog opened by requestSaveRP; the success path dismisses it and sets it to null,
     * while failures pass it to OkHttpClientManager.doFail.
     */
    private Dialog dialog;
    private String id;//修改的产品id，添加时为空
    /**
     * In edit mode this starts as the photo extra, so saving without picking a new picture sends
     * the old value again. An add with no picture sends the empty string.
     */
    private String attachment = "";//图片上传后的uuid

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rp);
        mContext = this;
        // Must run after setContentView, because initView looks up views from that layout.
        initView();
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        rpTitle = (EditText) findViewById(R.id.rp_title);
        rpContent = (EditText) findViewById(R.id.rp_content);
        rpImg = (ImageView) findViewById(R.id.rp_img);
        rpImg.setOnClickListener(this);

        // An absent or empty id means add mode. Any non-empty id fills the fields here and later
        // makes requestSaveRP call apparticle/update.
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            titleTv.setText(R.string.rp_add_title);
        } else {
            titleTv.setText(R.string.rp_change_title);
            rpTitle.setText(getIntent().getStringExtra("title"));
            rpContent.setText(getIntent().getStringExtra("content"));
            // With no photo extra, attachment stays empty and the image view is left as the layout
            // draws it.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("photo"))) {
                showPhoto(getIntent().getStringExtra("photo"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rp_img:
                // Only opens the selector; the chosen picture arrives later in onActivityResult.
                PictureSelectorConfig.initSingleConfig(this);
                break;
            case R.id.save:
                // Both fields are trimmed before the check, so input made only of spaces counts as
                // empty. No picture is required.
                if (TextUtils.isEmpty(rpTitle.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, "请输入产品名称");
                } else if (TextUtils.isEmpty(rpContent.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, "请输入产品介绍");
                } else {
                    requestSaveRP();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. Only the first item of the returned
        // list is uploaded, using its compressed copy's path.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
            if (picList.size() > 0) {
                postUpLoadFile(picList.get(0).getCompressPath());
            }
        }
    }

    /**
     * Stores the raw value in attachment, then builds the display URL: spaces are removed and only
     * the text before the first comma is kept. A value without an http prefix is treated as a
     * server file name under files/. For example, "a.jpg, b.jpg" displays base + "files/a.jpg",
     * while attachment keeps "a.jpg, b.jpg".
     */
    private void showPhoto(String photo) {
        attachment = photo;
        String urlStr = photo.replace(" ", "").split(",")[0];
        if (!urlStr.startsWith("http")) {
            urlStr = getString(R.string.http_url_required) + "files/" + urlStr;
        }
        OkHttpClientManager.getDisplayImageDelegate().displayImage(rpImg, urlStr, mContext);
    }

    /**
     * 上传图片，得到图片的uuid
     */
    private void postUpLoadFile(String filePath) {
        // The token is read from usrInfo on each upload and sent as a header; when none is stored,
        // the header is empty.
        String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");
        File file = new File(filePath);
        // The file is sent in a single multipart form field named type, with its own file name as
        // the filename.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required) + "uploadfile")
                .post(requestBody)
                .build();
        // A new client is made for each upload. Both callbacks run on an OkHttp worker thread, so
        // all UI work is posted with runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, getString(R.string.net_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread, and only the resulting string is handed
                // to the UI runnable.
                final String info = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            // Only code 200 replaces the picture. Any other code, or JSON that
                            // fails to parse, leaves the previous attachment and image as they
                            // were and shows no message.
                            if (dataJson.getString("code").equals("200")) {
                                showPhoto(dataJson.getString("uuid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void requestSaveRP() {
        // Kept in the field so that both response paths can close it.
        dialog = PromptUtil.showProgressMessage(getString(R.string.waiting_msg), mContext, null);
        SharedPreferences preferences = mContext.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        DiaryJson mJson = new DiaryJson();
        // In add mode id is null, and Gson by default leaves null fields out of the JSON.
        mJson.id = id;
        mJson.typeid = "RP";
        mJson.title = rpTitle.getText().toString().trim();
        mJson.content = rpContent.getText().toString().trim();
        mJson.attachment = attachment;
        // Empty when no user id is stored in usrInfo.
        mJson.userid = preferences.getString("id", "");
        String url = getString(R.string.http_url_required) + (TextUtils.isEmpty(id) ? "apparticle/save" : "apparticle/update");
        OkHttpClientManager.postAsyn(url, mContext, new Gson().toJson(mJson), new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
            }

            @Override
            public void onResponse(ResponseBean response) {
                switch (response.code) {
                    case 200:
                        // The dialog is dismissed and cleared before finish(). Every other code
                        // goes to doFail with the message and the code converted to strings.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtil.showToast(mContext, "保存成功");
                        finish();
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }
            }
        });
    }
}
