/*
 * Collects a farming question and publishes it: a description, a question type and an expert
 * chosen in other screens, and up to five pictures. Each picture is uploaded as soon as it is
 * picked, and the server's uuid is stored in picMap under the picture's local path. Publishing is
 * refused until every path in mPicList has a uuid. The uuids are then joined into the JSON post.
 * mPicList is shared with the grid adapter, so every change to it is followed by
 * notifyDataSetChanged. The state argument decides whether leaving closes the host activity ("0")
 * or switches MainActivity back to its first tab.
 */
package com.tt.love_agriculture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 问题Fragment
 */

public class KSTWFragment extends Fragment implements View.OnClickListener {

    private GridViewAdapter mGridViewAddImgAdapter; //gridView的adapter
    /**
     * Local file paths shown in the grid, in display order; the same list object backs
     * mGridViewAddImgAdapter.
     */
    private ArrayList<String> mPicList = new ArrayList<>(); //传递数据的集合

    private GridView gridView; //创建gridview

    public static final MediaType JSON = MediaType.parse("application/json");
    private OkHttpClient mOkHttpClient;
    private RoundedImageView zj_pic1;

    // 请求字段
    private EditText descET;
    /**
     * Maps a local picture path to the uuid the upload endpoint returned. Entries are only added,
     * so paths removed from mPicList keep their uuid here.
     */
    private Map<String, String> picMap;
    private RelativeLayout qeTypeImg;
    private RelativeLayout toChooseZjImg;
    private TextView questionTypeTV;
    private TextView chooseZjTV;
    private TextView publishTV;
    /**
     * Id of the chosen expert; stays null or empty until request 1002 returns, and publishing then
     * sends "1" instead.
     */
    private String zjInfoid;
    private SharedPreferences sp;
    /**
     * City read from the "address" preferences, sent as the question's location.
     */
    private String value;
    private ImageButton back;
    private String state = "";
    /**
     * Builds the fragment with its "state" argument; onCreateView reads that argument unguarded,
     * so the fragment must be created here rather than with a bare constructor.
     */
    public static KSTWFragment newInstance(String state){
        Bundle arguments = new Bundle();
        arguments.putString("state",state);
        KSTWFragment fragment = new KSTWFragment();
        fragment.setArguments(arguments);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before initGridView, and the HTTP client before any upload, which is
        // why these calls run in this order.
        View view = inflater.inflate(R.layout.fragment_kstw, null);
        state  = getArguments().getString("state");
        initView(view);
        initDate();
        initGridView();
        initOkHttpClient();
        sp = getContext().getSharedPreferences("address",Context.MODE_PRIVATE);
        // When no city was saved, the literal string "null" is sent as the location.
        value= sp.getString("city", "null");
        return view;
    }

    public void initView(View view) {
        // Keeps the soft keyboard closed when the form first appears, even though descET can take
        // focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        gridView = (GridView) view.findViewById(R.id.gridView);
        qeTypeImg = (RelativeLayout) view.findViewById(R.id.qeTypeImg);
        qeTypeImg.setOnClickListener(this);
        toChooseZjImg = (RelativeLayout) view.findViewById(R.id.toChooseZjImg);
        toChooseZjImg.setOnClickListener(this);
        descET = (EditText) view.findViewById(R.id.descET);
        publishTV = (TextView) view.findViewById(R.id.publishTV);
        publishTV.setOnClickListener(this);
        questionTypeTV = (TextView) view.findViewById(R.id.questionTypeTV);
        chooseZjTV = (TextView) view.findViewById(R.id.chooseZjTV);
        back= (ImageButton) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        zj_pic1= (RoundedImageView) view.findViewById(R.id.zj_pic1);
    }

    public void initDate() {
        picMap = new HashMap<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qeTypeImg:
                Intent intent3 = new Intent(getActivity(), FindZJQuestionTypeActivity.class);
                // The request codes 1001 and 1002 are matched in onActivityResult to tell the
                // question type result from the expert result.
                startActivityForResult(intent3, 1001);
                break;
            case R.id.toChooseZjImg:
                Intent intent4 = new Intent(getActivity(), ChooseZjActivity.class);
                startActivityForResult(intent4, 1002);
                break;
            case R.id.publishTV:
                SharedPreferences sp = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                String token = sp.getString("token", "");
                // Publishing needs a non-empty token saved at login; without one the user is sent
                // to LoginActivity and nothing is posted.
                if (token != null && !"".equals(token)) {
                    postRequestInfor();
                }else{
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    Toast.makeText(getContext(),"请登录",Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                }
                break;
            case R.id.back:
                // "0" means the fragment was opened inside its own activity, so back closes it;
                // any other value assumes the host is MainActivity.
                if(state.equals("0")){
                    getActivity().finish();
                }else{
                    ((MainActivity)getActivity()).changeToFragment(0);
                }
                break;
        }
    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        mGridViewAddImgAdapter = new GridViewAdapter(getActivity(), mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
    /*
    设置点击事件
     */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last child is treated as the add slot. When five pictures are already
                // chosen, that slot holds a picture, so it opens the viewer instead of the picker.
                if (position == adapterView.getChildCount() - 1) { // + 号位点击事件
                    if (mPicList.size() == 5) {// 最多5张
                        viewPluImg(position);
                    } else {
                        // Asks the picker for only the remaining room; with 2 pictures chosen it
                        // allows 3 more.
                        selectPic(5 - mPicList.size());
                    }
                } else {
                    viewPluImg(position); // 查看大图
                }
            }
        });
    }

    /**
     * 查看大图
     */
    private void viewPluImg(int position) {
        Intent intent = new Intent(getActivity(), PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mPicList);
        intent.putExtra("position", position);
        // Request code 10 pairs with result code 11 in onActivityResult, which carries back the
        // list left after deletions in the viewer.
        startActivityForResult(intent, 10);
    }

    /**
     * 选择图片
     */
    private void selectPic(int maxTotal) {
        // The picker delivers its result to onActivityResult with PictureConfig.CHOOSE_REQUEST.
        PictureSelectorConfig.initMultiConfig(getActivity(), maxTotal);
    }

    /**
     * 刷新集合
     */
    private void refreshAdapter(List<LocalMedia> picList) {
        // Only compressed media are used; an item with isCompressed false is skipped and never
        // reaches the grid.
        for (LocalMedia localMedia : picList) {
            if (localMedia.isCompressed()) {//启动压缩判断
                //获取到压缩之后的地址
                String path = localMedia.getCompressPath();
                //其他参数:宽,高,大小可以在LocalMedia类中自行获取
                mPicList.add(path);
                mGridViewAddImgAdapter.notifyDataSetChanged();
                //循环调用遍历所有图片
                for (int i = 0; i < mPicList.size(); i++) {
                    if (!picMap.containsKey(mPicList.get(i))) {
                        postUpLoadFile(mPicList.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are concatenated with no separator, so 1001 and -1 log as
        // "1001-1".
        Log.e("hjy", "回调: " + requestCode + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    //结果回调
                    refreshAdapter(PictureSelector.obtainMultipleResult(data));
                    Log.e("hjy", "回调成功: ");
                    break;
            }
        }
        // 删除集合中对应的照片对象
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toDeletePicList = data.getStringArrayListExtra("img_list");
            mPicList.clear();
            mPicList.addAll(toDeletePicList);
            mGridViewAddImgAdapter.notifyDataSetChanged();
        }
        //获取问题类型的选择信息
        if (requestCode == 1001 && data != null &&!"".equals(data.getExtras().getString("questionType"))) {
            String qeTypeStr = data.getExtras().getString("questionType");
            questionTypeTV.setText(qeTypeStr);
        }
        //获取专家的选择信息
        if (requestCode == 1002 && data != null) {
            // The expert extra is a file name on the server, so the avatar URL is the base URL
            // plus "files/" plus that name.
            String qeTypeStr = getString(R.string.http_url_required).toString() + "files/" + data.getExtras().getString("zjInfo");
            ImageLoaderUtils.displayImage(qeTypeStr, zj_pic1);
            zjInfoid = data.getExtras().getString("zjInfoid");
        }
    }

    /**
     * 初始化OkHttpClient
     */
    private void initOkHttpClient() {
        File sdcache = getActivity().getExternalCacheDir();
        // Falls back to internal cache storage when external storage is unavailable and
        // getExternalCacheDir returns null.
        if (sdcache == null) sdcache = getActivity().getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    /**
     * 请求网络,上传所有的请求信息
     */
    private void postRequestInfor() {
        SharedPreferences sPreferences = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String token = sPreferences.getString("token", "");
        // Aborts with a toast if any picture lacks a uuid, which happens when its upload is still
        // pending or failed.
        for (int k = 0; k < mPicList.size(); k++) {
            if (!picMap.containsKey(mPicList.get(k))) {
                LogUtil.toastCenter(getActivity(), "图片未上传完成或上传失败，请稍后重试");
                return;
            }
        }
        int picNum=0;
        String picStr = "";
        // All pictures have uuids here; submission waits for unfinished or failed uploads.
        for (int i = 0; i < mPicList.size(); i++) {
            if (picMap.containsKey(mPicList.get(i))) {
                if(picNum>0){
                    picStr = picStr+","+picMap.get(mPicList.get(i));
                }else {
                    picStr = picMap.get(mPicList.get(i));
                }
                picNum++;
            }
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("content", descET.getText().toString());
        paramsMap.put("attachment", picStr);
        paramsMap.put("typeid", "CS");
        paramsMap.put("location", value);
        // The question type is taken from the label text, so an unchosen type sends whatever the
        // label currently shows.
        paramsMap.put("qatype", questionTypeTV.getText().toString());
        // With no expert chosen, eid defaults to "1".
        if(TextUtils.isEmpty(zjInfoid)){
            paramsMap.put("eid", "1");
        }else{
            paramsMap.put("eid", zjInfoid);
        }
        paramsMap.put("userid", sPreferences.getString("id",""));

        Gson gson = new Gson();
        String params = gson.toJson(paramsMap);
        RequestBody body = RequestBody.create(JSON, params);
        // The token travels as a "token" header on both the post and the picture upload.
        final Request request = new Request.Builder()
                .addHeader("token", token)
                .url(getString(R.string.http_url_required).toString() + "apparticle/save")
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so every view update is posted through
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                final Activity activity = getActivity();
                // The fragment may have been detached while the request ran; getActivity then
                // returns null and the result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(activity.getApplicationContext(), "发布失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach between posting the
                        // Runnable and running it.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            // getString throws JSONException when "code" or "msg" is missing,
                            // which leads to the generic failure toast below.
                            String code = dataJson.getString("code");
                            String msg = dataJson.getString("msg");
                            // On success the form is reset: expert, pictures and description.
                            // picMap keeps its entries, so picking the same path again reuses the
                            // stored uuid without a new upload.
                            if (code.equals("200")) {
                                zj_pic1.setImageBitmap(null);
                                zjInfoid="";
                                mPicList.clear();
                                mGridViewAddImgAdapter.notifyDataSetChanged();
                                LogUtil.toastCenter(getActivity().getApplicationContext(), "发布成功");
                                // Broadcasts the "RUSHSRUSH" action so that receivers registered
                                // for it can react to the new post.
                                getContext().sendBroadcast(new Intent("RUSHSRUSH"));
                                descET.setText("");
                                // Leaves the form the same way the back button does.
                                if(state.equals("0")){
                                    getActivity().finish();
                                }else{
                                    ((MainActivity)getActivity()).changeToFragment(0);
                                }
                            } else {
                                LogUtil.toastCenter(getActivity().getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.toastCenter(getActivity().getApplicationContext(), "发布失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 图片上传
     *
     * @param filePath 传入图片路径，单张上传
     */
    private void postUpLoadFile(final String filePath) {
        Log.e("hjy", "上传图片: ");
        SharedPreferences sPreferences = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String token = sPreferences.getString("token", "");

        // Each part is labelled multipart/form-data whatever the image format.
        MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File file = new File(filePath);
        // Sends a single file per request in a form part named "type", with the file's own name as
        // the file name.
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));

        MultipartBody requestBody = builder.build();

        final Request request = new Request.Builder()
                .addHeader("token", token)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a toast is shown; the path stays out of picMap, so publishing stays
                        // blocked until a later upload of the path succeeds.
                        LogUtil.toastCenter(activity, "图片上传失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String code = dataJson.getString("code");
                            String msg = dataJson.getString("msg");
                            // Only a "200" code stores the uuid. The key is filePath exactly as it
                            // appears in mPicList, so lookups in postRequestInfor and
                            // refreshAdapter match it.
                            if (code.equals("200")) {
                                System.out.println("#######################" + dataJson.getString("uuid"));
                                picMap.put(filePath, dataJson.getString("uuid"));
                            } else {
                                // A server-side refusal shows the server's msg and leaves the
                                // picture without a uuid.
                                LogUtil.toastCenter(getActivity(), msg);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, with no toast, and the picture
                            // stays without a uuid.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
