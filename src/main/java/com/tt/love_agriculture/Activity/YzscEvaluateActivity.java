/*
 * Lets the user review the first goods item of the order held in MainConstant.goodsOrderBean with
 * text, a good, medium or bad choice, three star ratings and up to five photos. Each photo picked
 * through the picture selector is added to mPicList and uploaded at once over mOkHttpClient. A
 * successful upload stores the server uuid under the local path in picMap. On submit, checkData
 * validates the form and requestAddComment refuses while any listed photo lacks a uuid. It then
 * joins the uuids with commas into a JSON CommentEntity posted to comment/save, and closes the
 * page on code 200.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.GridViewAdapter;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.CommentEntity;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.UseEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页
 */

public class YzscEvaluateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnBtn;
    private ImageView goodsIv;
    private RatingBar describeRb;
    private RatingBar logisticRb;
    private RatingBar attitudeRb;
    private Button commitEvaluateBtn;
    private EditText evaluateEt;
    private TextView titleTv;
    private GridView gridView;
    private GoodsOrderBean orderBean;
    private RadioGroup rg;

    /**
     * Maps a local photo path to the uuid the upload endpoint returned. It is written only on the
     * UI thread in postUpLoadFile's callback, and requestAddComment reads it to tell finished
     * uploads from pending or failed ones.
     */
    private Map<String, String> picMap;
    private OkHttpClient mOkHttpClient;

    /**
     * Local paths of the chosen photos, in grid order. It is given to the adapter, and
     * notifyDataSetChanged is called after each change so the grid redraws.
     */
    private ArrayList<String> mPicList = new ArrayList<>();

    private GridViewAdapter mGridViewAddImgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_evaluate);
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        titleTv = (TextView)findViewById(R.id.title_tv);
        returnBtn = (ImageView)findViewById(R.id.return_iv);
        goodsIv = (ImageView)findViewById(R.id.goods_ic_iv);
        describeRb = (RatingBar)findViewById(R.id.decribe_score_rb);
        logisticRb = (RatingBar)findViewById(R.id.logistics_score_rb);
        attitudeRb = (RatingBar)findViewById(R.id.attitude_score_rb);
        commitEvaluateBtn = (Button)findViewById(R.id.commit_evaluate_btn);
        rg = (RadioGroup)findViewById(R.id.evaluate_gp);
        evaluateEt = (EditText)findViewById(R.id.evaluate_et);
        gridView=(GridView) findViewById(R.id.gridView);

        initGridView();
    }

    private void initGridView(){


        mGridViewAddImgAdapter = new GridViewAdapter(this, mPicList);

        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The last grid cell acts as the add cell unless five photos are already present,
                // in which case it is a photo and opens the preview. Example: with 3 photos,
                // tapping the last cell opens the selector with a limit of 5 - 3 = 2.
                if (position == parent.getChildCount() - 1) {
                    if (mPicList.size() == 5) {
                        viewPluImg(position);
                    } else {
                        //添加凭证图片
                        selectPic(5 - mPicList.size());
                    }
                } else {
                    viewPluImg(position);
                }
            }
        });

    }

    private void selectPic(int maxTotal){
        // maxTotal is how many more photos may be picked, so the list never goes past five.
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }

    private void viewPluImg(int position) {
        Intent intent = new Intent(this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mPicList);
        intent.putExtra("position", position);
        // Request code 10 is matched in onActivityResult, where result code 11 means the preview
        // sent back an edited list.
        startActivityForResult(intent, 10);
    }

    @SuppressLint("WrongConstant")
    private void initData() {
        picMap = new HashMap<>();
        titleTv.setText("发表评价");
        orderBean = MainConstant.goodsOrderBean;
        // Requires MainConstant.goodsOrderBean to be set, with at least one goods entry, before
        // this activity starts; otherwise get(0) or the field access throws here.
        loadImage(orderBean.goods.get(0).goodsinfo.headpic, goodsIv);

        initOkHttpClient();
    }

    //初始化成员变量mOkHttpClient（client对象）
    private void initOkHttpClient() {

        // getExternalCacheDir returns null when external storage is unavailable, so the HTTP cache
        // falls back to internal cache storage.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most the response cache may hold on disk.
        int cacheSize = 10 * 1024 * 1024;

        // This client carries only the photo uploads; the comment itself is sent through
        // OkHttpClientManager.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        mOkHttpClient = builder.build();
    }

    @SuppressLint("WrongConstant")
    private void initEvent() {
        returnBtn.setOnClickListener(this);
        commitEvaluateBtn.setOnClickListener(this);
        describeRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Any change that drops a bar below one star is put back to 1. Once touched, a bar
                // never reads zero, so the zero tests in checkData only catch bars left untouched.
                if(v < 1.0f){
                    describeRb.setRating(1.0f);
                }
            }
        });

        logisticRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if(v < 1.0f){
                    logisticRb.setRating(1.0f);
                }
            }
        });

        attitudeRb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if(v < 1.0f){
                    attitudeRb.setRating(1.0f);
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.return_iv:
                finish();
                break;
            case R.id.commit_evaluate_btn:
                // Nothing is sent unless every form check passes; checkData shows its own toast on
                // failure.
                if(checkData()){
                    requestAddComment();
                }
                break;
        }
    }

    private void requestAddComment() {
        // First pass: if any photo has no uuid yet, because it is still uploading or failed,
        // submission stops before the progress dialog is shown.
        for(int i=0; i<mPicList.size(); i++){
            if(!picMap.containsKey(mPicList.get(i))){
                ToastUtil.showToast(this, "图片未上传完成或上传失败，请稍后重试");
                return;
            }
        }
        showProgressDialog();
        int picNum = 0;
        String picStr = "";
        // Second pass joins the uuids in grid order, and the first pass has already ensured each
        // one exists. Example: photos with uuids a and b give "a,b"; with no photos picStr stays
        // "".
        for(int i=0; i<mPicList.size(); i++){
            if(picMap.containsKey(mPicList.get(i))){
                if(picNum > 0){
                    picStr = picStr +","+picMap.get(mPicList.get(i));
                }else{
                    picStr = picMap.get(mPicList.get(i));
                }
                picNum++;
            }
        }
        CommentEntity commentEntity = new CommentEntity();
        commentEntity.content = evaluateEt.getText().toString().trim();
        commentEntity.host = orderBean.goods.get(0).goodsinfo.id;
        commentEntity.hosttype = "0";
        commentEntity.attachment = picStr;
        commentEntity.score = getScoreStr();
        commentEntity.userEntity = getUserEntity();

        String jsonStr = new Gson().toJson(commentEntity);

        LogUtilLwq.v("chuxl", "picStr:"+picStr);
        // Both callbacks dismiss the progress dialog opened above. Only code 200 closes the page;
        // an error or any other code leaves the form filled so the user can retry.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required)+"comment/save", YzscEvaluateActivity.this, jsonStr,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissPgDialog();
                        ToastUtil.showToast(YzscEvaluateActivity.this, "评价失败，请重试");
                    }
                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(YzscEvaluateActivity.this, "评价成功");
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(YzscEvaluateActivity.this, "评价失败，请重试");
                                break;
                        }
                    }
                });

    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast and returns false.
     * The text is trimmed before its length is tested, so "  好吃 " counts as 2 characters and is
     * rejected.
     */
    private boolean checkData() {
        if(TextUtils.isEmpty(evaluateEt.getText().toString().trim())){
            ToastUtil.showToast(this, "请填写评价内容，内容不少于5个字");
            return false;
        }else if(evaluateEt.getText().toString().trim().length() < 5){
            ToastUtil.showToast(this, "评价内容要不少于5个字");
            return false;
        }else if(describeRb.getRating() == 0){
            ToastUtil.showToast(this, "请对描述相符进行评分");
            return false;
        }else if(logisticRb.getRating() == 0){
            ToastUtil.showToast(this, "请对物流服务进行评分");
            return false;
        }else if(attitudeRb.getRating() == 0){
            ToastUtil.showToast(this, "请对服务态度进行评分");
            return false;
        }
        return true;
    }

    /**
     * Builds "choice,describe,logistics,attitude", where choice is 0, 1 or 2 for the three radio
     * buttons. A float rating appends with one decimal, so the good choice with ratings 5, 4 and 3
     * gives "0,5.0,4.0,3.0". If no button is checked, num stays 0, the same value as the first
     * button.
     */
    private String getScoreStr() {
        StringBuffer score = new StringBuffer();
        int num = 0;
        switch (rg.getCheckedRadioButtonId()){
            case R.id.hp_rd:
                num = 0;
                break;
            case R.id.zp_rd:
                num = 1;
                break;
            case R.id.cp_rd:
                num = 2;
                break;
        }
        score.append(num);
        score.append(",");
        score.append(describeRb.getRating());
        score.append(",");
        score.append(logisticRb.getRating());
        score.append(",");
        score.append(attitudeRb.getRating());

        return score.toString();
    }

    /**
     * Rebuilds the user from the "usrInfo" preferences for the comment body; any missing key
     * becomes an empty string.
     */
    private UseEntity getUserEntity(){
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        UseEntity user = new UseEntity();
        user.birth = sPreferences.getString("birth", "");
        user.headpic = sPreferences.getString("headpic", "");
        user.username = sPreferences.getString("username", "");
        user.sex = sPreferences.getString("sex", "");
        user.phonenumber = sPreferences.getString("phonenumber", "");
        user.token = sPreferences.getString("token", "");
        user.id = sPreferences.getString("id", "");
        return user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Only a RESULT_OK from the picture selector reaches this case.
                case PictureConfig.CHOOSE_REQUEST: //照片选择返回
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(selectList);

                    break;
            }
        }

        // The preview returns result code 11 with the photos that remain, and that list fully
        // replaces mPicList. Entries for removed paths stay in picMap, but submission only looks
        // up paths still in mPicList.
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toDeletePicList =
                    data.getStringArrayListExtra("img_list");

            mPicList.clear();
            mPicList.addAll(toDeletePicList);

            mGridViewAddImgAdapter.notifyDataSetChanged();
        }
    }

    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            //被压缩后的图片路径
            if(localMedia.isCompressed()){
                String compressPath = localMedia.getCompressPath();
                mPicList.add(compressPath);
                mGridViewAddImgAdapter.notifyDataSetChanged();
                // Rescans the whole list and starts an upload for each path that has no uuid yet,
                // not only for the photo just added.
                for(int i=0; i<mPicList.size(); i++){
                    if(!picMap.containsKey(mPicList.get(i))){
                      postUpLoadFile(mPicList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Sends the file as a multipart form part named "type", under its own file name, with the
     * token from "usrInfo" in a header.
     */
    private void postUpLoadFile(final String filePath) {

        SharedPreferences sPreferences =getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = sPreferences.getString("token", "");

        final MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        builder.addFormDataPart(
                "type",
                file.getName(),
                RequestBody.create(MEDIA_TYPE_PNG, file));

        MultipartBody requestBody = builder.build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token",tokenStr)
                .url(getString(R.string.http_url_required).toString()+"uploadfile")
                .post(requestBody)
                .build();


        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread,
        // so every toast and picMap write goes through runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(YzscEvaluateActivity.this, "图片上传失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 回调方法在子线程中,要update UI就必须要runOnUiThead()一下
                final byte[] b = response.body().bytes();
                // The body is read and decoded as UTF-8 on the worker thread; only the parsing and
                // its results are moved to the UI thread.
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A body without "code" or "msg", or with code "200" but no "uuid", throws
                        // JSONException and is shown as an upload failure.
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");

                            if (codeStr.equals("200")) {
                                // Keyed by the same local path stored in mPicList, which is the
                                // key requestAddComment looks up.
                                picMap.put(filePath, dataJson.getString("uuid"));
                            } else {
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(YzscEvaluateActivity.this, "图片上传失败");
                        }

                    }
                });
            }
        });

    }

}
