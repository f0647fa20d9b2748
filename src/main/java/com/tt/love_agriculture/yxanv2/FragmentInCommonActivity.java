/*
 * Runs a screen for composing and publishing a post made of description text, a question type, an
 * item chosen in ChooseZjActivity and up to five images. Picked images come back in
 * onActivityResult, are added to mPicList, and every path without an entry in picMap is uploaded;
 * each successful upload stores the server's uuid under its local path. Publishing needs a stored
 * token. postRequestInfor then joins the uuids of the listed images into a comma string and posts
 * them as JSON. Both requests share one OkHttpClient, run asynchronously, and apply their results
 * on the UI thread.
 */
package com.tt.love_agriculture.yxanv2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tt.love_agriculture.Activity.ChooseZjActivity;
import com.tt.love_agriculture.Activity.FindZJQuestionTypeActivity;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Adapter.GridViewAdapter;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.Util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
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

public class FragmentInCommonActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Content type of the JSON body sent by postRequestInfor.
     */
    public static final MediaType JSON = MediaType.parse("application/json");

    private EditText descET;
    private TextView questionTypeTV,chooseZjTV,publishTV;
    private RoundedImageView zj_pic1;
    private ImageButton back;

    private SharedPreferences sp;
    /**
     * City read from the "address" preferences in onCreate and sent as "location"; it is the
     * literal string "null" when no city is stored.
     */
    private String value;
    /**
     * Id returned from ChooseZjActivity (request 1002); when it is empty the post sends eid "1",
     * and it is cleared after a successful publish.
     */
    private String zjInfoid;
    private GridView gridView;                      //网格显示缩略图
    /**
     * Local compressed image paths in grid order; the adapter is built on this same list, so every
     * change must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    private OkHttpClient mOkHttpClient;
    /**
     * Maps a local image path to the uuid the server returned for it; only successful uploads add
     * entries, and publishing skips paths that have none.
     */
    private Map<String, String> picMap;
    private String state = "";
    private RelativeLayout qeTypeImg,toChooseZjImg;
    private GridViewAdapter mGridViewAddImgAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_in_activity_layout);

        // initView must run before initGridView, which uses gridView; picMap and the client must
        // both exist before any image can be picked and uploaded.
        initView();
        initDate();
        initGridView();
        initOkHttpClient();

        sp = getSharedPreferences("address", MODE_PRIVATE);
        value = sp.getString("city", "null");
    }

    private void initView() {
        //当页面跳出的时候，输入法弹不出来
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        gridView = (GridView) findViewById(R.id.gridView);
        qeTypeImg=(RelativeLayout)findViewById(R.id.qeTypeImg);
        qeTypeImg.setOnClickListener(this);
        toChooseZjImg=(RelativeLayout)findViewById(R.id.toChooseZjImg);
        toChooseZjImg.setOnClickListener(this);
        descET=(EditText)findViewById(R.id.descET);
        publishTV=(TextView)findViewById(R.id.publishTV) ;
        publishTV.setOnClickListener(this);
        questionTypeTV=(TextView)findViewById(R.id.questionTypeTV);
        chooseZjTV=(TextView)findViewById(R.id.chooseZjTV) ;
        back=(ImageButton)findViewById(R.id.back) ;
        back.setOnClickListener(this);
        zj_pic1=(RoundedImageView) findViewById(R.id.zj_pic1);

    }
    public void initDate() {
        picMap = new HashMap<>();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.publishTV: {
                // An empty token sends the user to LoginActivity without publishing.
                SharedPreferences sharedPreferences = getSharedPreferences("usrInfo", Activity.MODE_PRIVATE);
                String tokenStr = sharedPreferences.getString("token", "");
                if (tokenStr == null || "".equals(tokenStr)) {
                    Intent i = new Intent(FragmentInCommonActivity.this, LoginActivity.class);
                    Toast.makeText(FragmentInCommonActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    startActivity(i);
                } else {
                    postRequestInfor();
                }
                break;
            }
            case R.id.qeTypeImg: {
                Intent i=new Intent(FragmentInCommonActivity.this,FindZJQuestionTypeActivity.class);
                // The chosen type comes back under request 1001 and is written to questionTypeTV.
                startActivityForResult(i,1001);
                break;
            }
            case R.id.toChooseZjImg: {
                Intent i1=new Intent(FragmentInCommonActivity.this,ChooseZjActivity.class);
                startActivityForResult(i1,1002);
                break;
            }
        }
    }

    private void initGridView() {
        mGridViewAddImgAdapter = new GridViewAdapter(FragmentInCommonActivity.this, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The last visible cell acts as the add cell. With five images already listed it
                // opens the viewer instead; otherwise it opens the selector for the remaining
                // slots, e.g. 2 images gives selectPic(3).
                if (arg2 == arg0.getChildCount() - 1) {
                    if (mPicList.size() == 5) {
                        viewPluImg(arg2);
                    } else {
                        selectPic(5 - mPicList.size());
                    }
                } else {
                    viewPluImg(arg2);
                }
            }
        });
    }

    private void initOkHttpClient() {
        // A 10 MiB response cache in the external cache directory, with 15 s connect and 20 s
        // read/write timeouts.
        int cacheSize = 10 * 1024 * 1024;
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();

    }
    private void viewPluImg(int position) {
        Intent intent = new Intent(FragmentInCommonActivity.this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mPicList);
        intent.putExtra("position", position);
        // The viewer answers with result code 11 and the edited list, handled under request 10.
        startActivityForResult(intent, 10);
    }
    private void selectPic(int maxTotal) {
        // maxTotal caps how many images can be picked this time; the selection is handled under
        // request code 188.
        PictureSelectorConfig.initMultiConfig(FragmentInCommonActivity.this, maxTotal);
    }

    private void refreshAdapter(List<LocalMedia> picList){
        for (LocalMedia localMedia : picList) {
            // Only compressed entries are added, and each one is added by its compressed path;
            // uncompressed entries are dropped.
            if(localMedia.isCompressed()){
                String compressPath =  localMedia.getCompressPath();//压缩后的地址
                mPicList.add(compressPath);
                mGridViewAddImgAdapter.notifyDataSetChanged();
                // Rescans the whole list after each addition. Any path still without a uuid is
                // posted, including paths from earlier picks whose uploads failed or have not
                // answered yet.
                for (int i=0;i<mPicList.size();i++){
                    if (!picMap.containsKey(mPicList.get(i))){
                        postUpLoadFile(mPicList.get(i));
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("hjy", "回调: "+ requestCode+resultCode);
        // Only the picker result (188) depends on RESULT_OK; the checks below test their own
        // codes.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(picList);
                    Log.e("hjy", "回调成功: ");
                    break;
                default:
                    break;
            }
        }
        // Replaces the list with what the viewer kept. picMap keeps uuids for removed paths, but
        // publishing reads only mPicList, so those uuids are not sent.
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toDeletePicList = data.getStringArrayListExtra("img_list");
            mPicList.clear();
            mPicList.addAll(toDeletePicList);
            mGridViewAddImgAdapter.notifyDataSetChanged();
        }
        // The label changes only when a non-empty type is returned.
        if (requestCode==1001 && data!=null && !"".equals(data.getExtras().getString("questionType"))){
            questionTypeTV.setText(data.getExtras().getString("questionType"));
        }
        if (requestCode==1002 && data!=null){
            // The preview URL is the base URL resource plus "files/" plus the returned zjInfo; the
            // id is kept for the eid field.
            ImageLoaderUtils.displayImage(getString(R.string.http_url_required).toString() +"files/"+ data.getExtras().getString("zjInfo"),zj_pic1);
            zjInfoid=data.getExtras().getString("zjInfoid");
        }
    }


    //发起文章
    private void postRequestInfor() {
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", Activity.MODE_PRIVATE);
        String tokenStr = sPreferences.getString("token", "");
        for (int k = 0; k < mPicList.size(); k++) {
            if (!picMap.containsKey(mPicList.get(k))) {
                LogUtil.toastCenter(getApplicationContext(), "图片未上传完成或上传失败，请稍后重试");
                return;
            }
        }
        // picNum counts the uuids already appended, so only the first one goes in without a
        // leading comma.
        int picNum = 0;
        String picStr = "";
        for (int i = 0; i < mPicList.size(); i++) {
            if (picMap.containsKey(mPicList.get(i))) {
                if (picNum > 0) {
                    picStr = picStr + "," + picMap.get(mPicList.get(i));
                } else {
                    picStr = picMap.get(mPicList.get(i));
                }
                picNum++;
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("content", descET.getText().toString());
        map.put("attachment", picStr);
        // typeid is fixed to "CS" for posts from this screen.
        map.put("typeid", "CS");
        map.put("location", value);
        map.put("qatype", questionTypeTV.getText().toString());
        // Falls back to eid "1" when nothing was chosen or after a reset.
        if (TextUtils.isEmpty(zjInfoid)){
            map.put("eid","1");
        }else {
            map.put("eid", zjInfoid);
        }
        // userid comes from the "id" stored alongside the token.
        map.put("userid", sPreferences.getString("id", ""));
        String json = new Gson().toJson(map);
        RequestBody formBody = RequestBody.create(JSON, json);
        final Request request = new Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString()+"apparticle/save")
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);

        // A failed request is logged and shown; the form stays as it was, so the user can tap
        // publish again.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), "发布失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This runs on an OkHttp background thread. The body is read here, and the view
                // work is posted to the UI thread.
                byte[] bodyBytes = response.body().bytes();
                final String info = new String(bodyBytes, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            // code is compared as a string; a missing "code" or "msg" throws
                            // JSONException, which is only printed.
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            if (codeStr.equals("200")) {
                                // On success the form is reset, a "RUSHSRUSH" broadcast is sent
                                // for receivers to refresh, and the screen closes.
                                zj_pic1.setImageBitmap(null);
                                zjInfoid="";
                                mPicList.clear();
                                mGridViewAddImgAdapter.notifyDataSetChanged();
                                LogUtil.toastCenter(getApplicationContext(), "发布成功");
                                sendBroadcast(new Intent("RUSHSRUSH"));//发广播跟新数据
                                descET.setText("");//清除edittext数据
                                finish();//关闭界面

                            } else {
                                // Any other code shows the server's msg and keeps the form.
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


    }

    private void postUpLoadFile(final String filePath) {
        Log.e("hjy", "上传图片: ");
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", Activity.MODE_PRIVATE);
        String tokenStr = sPreferences.getString("token", "");
        // Each file goes in a single part named "type" carrying its file name.
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), "图片上传失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bodyBytes = response.body().bytes();
                final String info = new String(bodyBytes, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            // The value is unused, but reading it means a response without "msg"
                            // throws and stores no uuid.
                            dataJson.getString("msg");
                            if (codeStr.equals("200")) {
                                System.out.println("#######################" + dataJson.getString("uuid"));
                                // This entry is what postRequestInfor looks up, so an image
                                // without it is left out of the post.
                                picMap.put(filePath, dataJson.getString("uuid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


}
