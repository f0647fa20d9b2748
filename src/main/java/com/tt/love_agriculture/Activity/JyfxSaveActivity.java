/*
 * Lets the user write text and attach up to five pictures, uploads each picture as soon as it is
 * picked, and publishes the text together with the returned uuids. mPicList holds the local paths
 * the grid shows, and picMap maps each path to the uuid its upload returned. Publishing walks
 * mPicList and stops while any path still lacks a uuid, so the attachment order follows the grid.
 * A failed upload removes its path from the list, and the image viewer can send back a shorter
 * list. All requests share one client with fixed timeouts and report back on the UI thread.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.tt.love_agriculture.Adapter.GridViewAdapter;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布经验分享：文字和最多五张图片，图片选好即上传，发布时把各图的 uuid 以逗号连起来，
 * 作为 typeid 为 ES 的文章存到 apparticle/save；成功后发 "JYFXSAVEYES" 广播刷新列表并关闭。
 */
public class JyfxSaveActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Media type of the JSON body sent when publishing.
     */
    public static final MediaType JSON = MediaType.parse("application/json");

    private EditText descET;
    private TextView publishTV;
    private ImageButton back;
    private GridView gridView;
    /**
     * The adapter holds this same list object, so it is changed in place (add, remove,
     * clear/addAll) and never replaced.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    //本地图片路径 -> 服务器返回的 uuid
    private Map<String, String> picMap = new HashMap<>();
    private GridViewAdapter mGridViewAddImgAdapter;
    /**
     * Built once in onCreate and shared by uploads and publishing: 15 s to connect, 20 s to write
     * and 20 s to read.
     */
    private OkHttpClient mOkHttpClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyfx_save);
        // Keeps the keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        descET = (EditText) findViewById(R.id.descET);
        publishTV = (TextView) findViewById(R.id.publishTV);
        publishTV.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridView);
        mGridViewAddImgAdapter = new GridViewAdapter(this, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 图片后面的一格是添加图片（已有五张时没有这一格），点图片查看大图
                if (position == mPicList.size()) {
                    // Asks only for the free slots; with two pictures already added, the selector
                    // allows three more.
                    PictureSelectorConfig.initMultiConfig(JyfxSaveActivity.this, 5 - mPicList.size());
                } else {
                    Intent intent = new Intent(JyfxSaveActivity.this, PlusImageActivity.class);
                    intent.putStringArrayListExtra("img_list", mPicList);
                    intent.putExtra("position", position);
                    // Request code 10 pairs with the result code 11 check in onActivityResult.
                    startActivityForResult(intent, 10);
                }
            }
        });
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.publishTV:
                postRequestInfor();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia localMedia : picList) {
                // Only compressed items are added and uploaded. The compressed path is both the
                // grid entry and the picMap key.
                if (localMedia.isCompressed()) {
                    mPicList.add(localMedia.getCompressPath());
                    // Uploads run at the same time and may finish in any order, so results are
                    // keyed by path rather than by position.
                    postUpLoadFile(localMedia.getCompressPath());
                }
            }
            mGridViewAddImgAdapter.notifyDataSetChanged();
        }
        // 大图界面删掉的图片不再发布
        if (requestCode == 10 && resultCode == 11) {
            // The list is replaced in place by the paths the viewer kept. picMap keeps entries for
            // removed paths, but publishing only reads paths still in mPicList.
            ArrayList<String> keptList = data.getStringArrayListExtra("img_list");
            mPicList.clear();
            mPicList.addAll(keptList);
            mGridViewAddImgAdapter.notifyDataSetChanged();
        }
    }

    //发布经验分享
    private void postRequestInfor() {
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = sPreferences.getString("token", "");
        // uuids are joined in grid order: u1 and u2 give "u1,u2", and no pictures give an empty
        // attachment.
        String picStr = "";
        for (int i = 0; i < mPicList.size(); i++) {
            // A listed path without a uuid is still uploading, since failed ones were removed from
            // mPicList. Publishing then stops with a prompt and sends nothing.
            if (!picMap.containsKey(mPicList.get(i))) {
                LogUtil.toastCenter(getApplicationContext(), "图片正在上传，请稍后再发布");
                return;
            }
            picStr = picStr.isEmpty() ? picMap.get(mPicList.get(i)) : picStr + "," + picMap.get(mPicList.get(i));
        }
        Map<String, Object> map = new HashMap<>();
        // The text is sent as typed, without trimming.
        map.put("content", descET.getText().toString());
        map.put("attachment", picStr);
        map.put("typeid", "ES");
        // Empty when no user id is stored in usrInfo.
        map.put("userid", sPreferences.getString("id", ""));
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(map));
        Request request = new Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required) + "apparticle/save")
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), "发布失败，请检查网络后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread; only the string is parsed on the UI
                // thread.
                final String info = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            // On 200 the screen closes after the broadcast; any other code shows
                            // the server's msg and stays open. JSON that fails to parse only
                            // prints the stack trace.
                            if (dataJson.getString("code").equals("200")) {
                                LogUtil.toastCenter(getApplicationContext(), "发布成功");
                                sendBroadcast(new Intent("JYFXSAVEYES"));
                                finish();
                            } else {
                                LogUtil.toastCenter(getApplicationContext(), dataJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //图片上传失败时从列表移除并提示，需在主线程调用
    private void onUploadFailed(String filePath) {
        // remove(Object) drops the first matching path, and notifying the adapter removes its tile
        // from the grid.
        mPicList.remove(filePath);
        mGridViewAddImgAdapter.notifyDataSetChanged();
        LogUtil.toastCenter(getApplicationContext(), "图片上传失败，请重新选择");
    }

    //上传一张图片，成功后记下它的 uuid
    private void postUpLoadFile(final String filePath) {
        // The token header is read from usrInfo for each upload and is empty when none is stored.
        String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");
        File file = new File(filePath);
        // The file is sent in a single multipart form field named type.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required) + "uploadfile")
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure removes the picture, so publishing does not wait for
                        // it forever.
                        onUploadFailed(filePath);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String info = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            if (dataJson.getString("code").equals("200")) {
                                // If the path was deleted in the viewer meanwhile, this entry is
                                // stored but never read.
                                picMap.put(filePath, dataJson.getString("uuid"));
                            } else {
                                onUploadFailed(filePath);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike the publish path, a parse error here counts as a failed
                            // upload and removes the picture.
                            onUploadFailed(filePath);
                        }
                    }
                });
            }
        });
    }
}
