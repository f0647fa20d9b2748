/*
 * Collects a group avatar, name, introduction and type, creates a Tencent IM group, then reports
 * the group to the app server. Tapping the avatar opens a single-image picker, and the compressed
 * image is uploaded by multipart POST. The uuid the server returns is kept in the static
 * Constants.pic_uuid, which checkData requires before anything else. The commit button checks for
 * a stored login token, validates the form and opens ChooseFriendActivity, whose result triggers
 * GroupManagerPresenter.createGroup. On success the new group id is used to set the join option
 * and avatar, and requestAddGroup posts the group record to the server.
 */
package com.tt.love_agriculture.TencentIM.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tt.love_agriculture.Activity.BaseActivity;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.QzTypeActivity;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.QzEntity;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.common.Constants;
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
 * 创建群组
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

    TextView mCommitBtn;

    EditText mGroupNameTv;

    EditText mGroupIntroTv;
    //选中类型 Private：私有群, Public：公开群,
    String type;

    RelativeLayout groupTypeRl;

    TextView groupTypeTv;

    RoundedImageView roundIv;

    /**
     * Request code for ChooseFriendActivity; the result that comes back under it is what actually
     * creates the group.
     */
    private final int CHOOSE_MEM_CODE = 100;

    /**
     * Local paths of the picked avatar images; the avatar view shows entry 0, and the list size
     * caps further picks at 1 minus the size.
     */
    private ArrayList<String> mheadPicList = new ArrayList<>();


    //图片上传
    private OkHttpClient mOkHttpClient;
    private String json;
    /**
     * Maps a local image path to the uuid the server returned for it, so refreshAdapter does not
     * upload a path that already has a uuid.
     */
    private Map<String, String> headpicMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creategroup);
        // Default group type passed to createGroup; the type picked on screen goes only into the
        // server record built after creation.
        type = "Public";
        headpicMap = new HashMap<String, String>();
        // Clears any avatar uuid left in the static field by an earlier screen, since checkData
        // treats an empty value as no avatar uploaded.
        Constants.pic_uuid = "";
        // The client must exist before postUpLoadFile can enqueue an avatar upload.
        initOkHttpClient();
        initView();
        initEvent();
    }

    /**
     * Builds the OkHttp client used for avatar uploads, with 15 s connect and 20 s read and write
     * timeouts and a cache of 10 * 1024 * 1024 = 10485760 bytes.
     */
    private void initOkHttpClient() {
        File sdcache = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so internal cache
        // storage is used instead.
        if (sdcache == null) {
            sdcache = getCacheDir();
        }
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    private void initView() {
        roundIv = (RoundedImageView) findViewById(R.id.head_img);
        mGroupNameTv = (EditText) findViewById(R.id.input_group_name);
        mGroupIntroTv = (EditText) findViewById(R.id.intro_et);
        mCommitBtn = (TextView) findViewById(R.id.btn_commit);
        groupTypeTv = (TextView) findViewById(R.id.group_type_tv);
        groupTypeRl = (RelativeLayout) findViewById(R.id.group_type_rl);
    }

    /**
     * The avatar and type row are routed through this activity's onClick, while the commit button
     * has its own listener.
     */
    private void initEvent() {
        roundIv.setOnClickListener(this);
        groupTypeRl.setOnClickListener(this);
        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences shareInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
                String tokenStr = shareInfo.getString("token", "");

                // A missing or empty token means the user is not logged in, so the login screen
                // opens and the form is not validated.
                if (null == tokenStr || "".equals(tokenStr)) {
                    Intent intentt = new Intent(CreateGroupActivity.this, LoginActivity.class);
                    startActivity(intentt);
                } else {
                    checkData();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the member chooser, the image picker and the type picker (104) only count
        // when they come back as RESULT_OK. The image viewer (10) is checked below because it
        // returns result code 11.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Creates the IM group from the typed name, the type field and the member ids
                // returned under "select". The server record is written only after the SDK reports
                // success.
                case CHOOSE_MEM_CODE:
                    //选择好群成员后创建群
                    GroupManagerPresenter.createGroup(mGroupNameTv.getText().toString(),
                            type,
                            data.getStringArrayListExtra("select"),
                            new TIMValueCallBack<String>() {
                                @Override
                                public void onError(int i, String s) {
                                    Log.v("chuxl", "#################" + i);
                                    Log.v("chuxl", "#################" + s);
                                    // Error 80001 shows the wording-related failure string and
                                    // 10004 shows the name-length toast; any other code shows the
                                    // generic failure string.
                                    if (i == 80001) {
                                        Toast.makeText(CreateGroupActivity.this, getString(R.string.create_group_fail_because_wording), Toast.LENGTH_SHORT).show();
                                    } else if (i == 10004) {
                                        Toast.makeText(CreateGroupActivity.this, "群名称过长，不可超过9个字", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(CreateGroupActivity.this, getString(R.string.create_group_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess(final String s) {
                                    Log.v("chuxl", getString(R.string.create_group_succeed) + s);
                                    ToastUtil.showToast(CreateGroupActivity.this, "创建群组成功");
                                    // s is the new group id; it keys the follow-up change of join
                                    // option and avatar.
                                    TIMGroupManagerExt.ModifyGroupInfoParam param = new TIMGroupManagerExt.ModifyGroupInfoParam(s);

                                    // 修改入群方式为所有人均可申请入群
                                    param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_ANY);

                                    // 设置群头像
                                    param.setFaceUrl(Constants.pic_uuid);

                                    // This update runs asynchronously and does not hold back
                                    // requestAddGroup below; a failure only shows a toast.
                                    TIMGroupManagerExt.getInstance().modifyGroupInfo(param, new TIMCallBack() {
                                        @Override
                                        public void onError(int i, String s) {
                                            Toast.makeText(CreateGroupActivity.this, getString(R.string.chat_setting_change_err), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            Log.v("chuxl", "修改群权限为所有人均可申请加入");
                                        }
                                    });

                                    // Builds the server record from the current form values, using
                                    // the displayed type name rather than the type field.
                                    QzEntity qzEntity = new QzEntity();
                                    qzEntity.groupdesc = mGroupIntroTv.getText().toString();
                                    qzEntity.groupid = s;
                                    qzEntity.grouppic = Constants.pic_uuid;
                                    qzEntity.typename = groupTypeTv.getText().toString();
                                    qzEntity.groupname = mGroupNameTv.getText().toString();
                                    requestAddGroup(qzEntity);
                                }
                            });
                    break;

                // Image picker result: the selected media go to refreshAdapter for display and
                // upload.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(selectList);
                    break;

                // Type picker result from QzTypeActivity; the chosen name replaces the placeholder
                // text that checkData rejects.
                case 104:
                    groupTypeTv.setText(data.getStringExtra("typeName"));
                    break;
            }
        }

        // Image viewer result: an empty returned list means the image was removed there. The local
        // list, the avatar view and the uuid are then reset, so checkData asks for an avatar
        // again.
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toShowPicList = data.getStringArrayListExtra("img_list");
            if (toShowPicList.size() == 0) {
                mheadPicList.clear();
                mheadPicList.addAll(toShowPicList);
                roundIv.setImageResource(R.mipmap.wutou);
                Constants.pic_uuid = "";
            }
        }
    }

    /**
     * Posts the group record as JSON to txgroup/notify, with the stored user id added. The screen
     * closes only when the server answers code 200; any other code or a network error dismisses
     * the dialog and shows a toast.
     */
    private void requestAddGroup(QzEntity qzEntity) {
        showProgressDialog();

        SharedPreferences userInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
        // A user with no stored id is sent with an empty string.
        String id = userInfo.getString("id", "");
        qzEntity.userid = id;

        Gson gson = new Gson();
        String engineString = gson.toJson(qzEntity);

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "txgroup/notify", this, engineString, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissPgDialog();
                ToastUtil.showToast(CreateGroupActivity.this, "通知服务器失败");
            }

            @Override
            public void onResponse(ResponseBean response) {
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        finish();
                        break;
                    default:
                        ToastUtil.showToast(CreateGroupActivity.this, "通知服务器失败->" + response.code);
                        break;
                }
            }
        });
    }

    /**
     * Checks the avatar uuid, name, introduction and type in that order and toasts the first one
     * that is missing. Only when all pass does it open the member chooser, whose result creates
     * the group. The type check rejects both empty text and the placeholder 请选择.
     */
    private void checkData() {
        if ("".equals(Constants.pic_uuid)) {
            ToastUtil.showToast(CreateGroupActivity.this, "请上传群头像");
        } else if (TextUtils.isEmpty(mGroupNameTv.getText().toString())) {
            ToastUtil.showToast(CreateGroupActivity.this, "请输入群名称");
        } else if (TextUtils.isEmpty(mGroupIntroTv.getText().toString())) {
            ToastUtil.showToast(CreateGroupActivity.this, "请输入群介绍");
        } else if (TextUtils.isEmpty(groupTypeTv.getText().toString()) || "请选择".equals(groupTypeTv.getText().toString())) {
            ToastUtil.showToast(CreateGroupActivity.this, "请选择群类型");
        } else {
            Intent intent = new Intent(this, ChooseFriendActivity.class);
            startActivityForResult(intent, CHOOSE_MEM_CODE);
        }
    }

    /**
     * Appends each compressed image path to mheadPicList, shows the first path in the avatar view
     * and uploads every listed path that has no uuid in headpicMap yet. Uncompressed media are
     * skipped.
     */
    private void refreshAdapter(List<LocalMedia> selectList) {
        for (LocalMedia media : selectList) {
            if (media.isCompressed()) {
                String pic = media.getCompressPath();
                mheadPicList.add(pic);

                Glide.with(this).load(mheadPicList.get(0)).into(roundIv);
                for (int i = 0; i < mheadPicList.size(); i++) {
                    if (!headpicMap.containsKey(mheadPicList.get(i))) {
                        postUpLoadFile(mheadPicList.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                // With no uuid yet, the picker opens for 1 minus the picked count, e.g. 0 picked
                // gives 1. Once a uuid exists, tapping opens the viewer at the first image
                // instead.
                if ("".equals(Constants.pic_uuid)) {
                    final int maxTotal = 1 - mheadPicList.size();
                    selectPic(maxTotal);
                } else {
                    viewPluImg(0);
                }
                break;

            // Opens QzTypeActivity in select mode; the chosen type comes back under request code
            // 104.
            case R.id.group_type_rl:
                Intent intent = new Intent();
                intent.putExtra("pageType", "select");
                intent.setClass(this, QzTypeActivity.class);
                startActivityForResult(intent, 104);
                break;
        }
    }

    /**
     * Delegates to PictureSelectorConfig.initSingleConfig; the picked media are handled in
     * onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void selectPic(final int maxTotal) {
        PictureSelectorConfig.initSingleConfig(this);
    }

    /**
     * Opens PlusImageActivity on the picked paths at the given index; onActivityResult reads the
     * returned "img_list" when it comes back with code 11.
     */
    private void viewPluImg(int position) {
        Intent intent = new Intent(CreateGroupActivity.this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mheadPicList);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10);
    }

    /**
     * Uploads one image to uploadfile as a multipart form part named "type", with the login token
     * as a header. On code 200 the returned uuid is stored in headpicMap for this path and in
     * Constants.pic_uuid, which checkData and group creation read. Other codes show the server
     * message, and network failures are only logged.
     */
    private void postUpLoadFile(final String filePath) {
        SharedPreferences shareInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = shareInfo.getString("token", "");
        MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File file = new File(filePath);
        builder.addFormDataPart("type", file.getName(),
                RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody requestBody = builder.build();
        okhttp3.Request request = new okhttp3.Request.Builder().addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, and the work that touches views
                // and shared fields is posted to the UI thread.
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            if (codeStr.equals("200")) {
                                headpicMap.put(filePath, dataJson.getString("uuid"));
                                Constants.pic_uuid = dataJson.getString("uuid");
                                LogUtilLwq.w("liwq", "上传图片成功 返回UUID： " + dataJson.getString("uuid"));
                            } else {
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing code, msg or uuid field is only printed,
                            // and pic_uuid keeps its previous value.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
