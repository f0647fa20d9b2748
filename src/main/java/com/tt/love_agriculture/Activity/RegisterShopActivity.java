/*
 * Runs the shop registration screen: the form takes a logo, real name, phone, a region picked from
 * a cascading menu, a shop type, a description, the ID card front and back, a business licence
 * picture and a shop name. Each picture comes from a picker, is shown at once and is uploaded as
 * soon as it is picked; the server's uuid is stored in a path-to-uuid map for that slot and in a
 * static Constants field. The imgType field says which slot ("0" logo, "1" ID front, "2" ID back,
 * "3" licence) the open picker or preview belongs to, so it must be set before either one starts.
 * Submitting checks the fields in a fixed order and then posts the uuids and text as JSON to
 * store/save. When the "shopstatus" extra is "0", a review panel is shown in place of the form.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.PromptUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.common.Constants;
import com.tt.love_agriculture.json.ShopJson;
import com.tt.love_agriculture.net.OkHttpClientManager;

import interfaces.CascadingMenuViewOnSelectListener;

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
 * Activity that is its own click listener; onClick sends every tappable view to either a picker, a
 * preview, the region menu, the shop type screen or submission.
 */
public class RegisterShopActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * shenheRl is the review panel, and registerRl is the submit button that swichShenheStatus
     * shows or hides along with the form's scroll view.
     */
    private RelativeLayout backBtn, addressRl, shopTypeRl, logoRl, registerRl, shenheRl;
    private TextView titleTv, addressTv, shopTypeTv, serviceStatement;
    private RoundedImageView logoImg;
    private ImageView idFrontImg, idBackImg, yyzzImg;
    private LinearLayout rxLl, ghLl;
    private EditText shopProfileEt, realNameEt, detailAddressEt, phoneEt, shopEt;
    private ScrollView myScrollview;
    private Dialog dialog;

    /**
     * Assigned on a background thread started in initView and handed to the menu fragment the
     * first time showFragmentMenu builds it; stays null until that thread's read succeeds.
     */
    ArrayList<Area> provinceList;

    //logo、身份证正反面、营业执照图片列表
    private ArrayList<String> mIDFrontPicList = new ArrayList<>();
    /**
     * Each slot list holds local compressed image paths; the slot's picker is opened for 1 - size
     * pictures, so an empty list asks for 1 and a list with one path asks for 0.
     */
    private ArrayList<String> mIDBackPicList = new ArrayList<>();
    private ArrayList<String> myyzzPicList = new ArrayList<>();
    private ArrayList<String> mlogoPicList = new ArrayList<>();
    /**
     * Comes from the launching intent; "0" hides the form and shows the review panel, and any
     * other value, including a missing extra, shows the form.
     */
    private String shopstatus;

    //OKHttpClient
    private OkHttpClient mOkHttpClient;

    /**
     * Null means the region menu is closed; showFragmentMenu switches between the two states.
     */
    private CascadingMenuFragment cascadingMenuFragment = null;
    private DBhelper dBhelper;
    /**
     * Compared with the empty string in the logo click handler; while it is empty, tapping the
     * logo opens the picker instead of the preview.
     */
    private String dpLogoPic = "";

    private Activity mContext;
    /**
     * Slot code of the picker or preview most recently opened, read by refreshAdapter,
     * postUpLoadFile and the preview result handler.
     */
    private String imgType;
    /**
     * Maps a local path to the uuid the server returned for it; refreshAdapter skips uploading
     * paths that already have an entry.
     */
    private Map<String, String> iDFrontpicMap;
    private Map<String, String> iDBackpicMap;
    private Map<String, String> yyzzpicMap;
    private Map<String, String> logopicMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the title is set, because it looks up titleTv; the HTTP client
        // and maps must exist before any picker result can start an upload.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_shop);
        mContext = this;
        initView();
        titleTv.setText("店铺注册");
        initOkHttpClient();
        initDate();
    }

    private void initView() {
        // Read before the views are bound, and used at the end of this method to choose between
        // the form and the review panel.
        shopstatus = getIntent().getStringExtra("shopstatus");
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        logoImg = (RoundedImageView) findViewById(R.id.logo_img);
        logoRl = (RelativeLayout) findViewById(R.id.logo_rl);
        logoRl.setOnClickListener(this);
        realNameEt = (EditText) findViewById(R.id.real_name_et);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        addressTv = (TextView) findViewById(R.id.address_tv);
        addressRl = (RelativeLayout) findViewById(R.id.address_rl);
        addressRl.setOnClickListener(this);
        detailAddressEt = (EditText) findViewById(R.id.detail_address_et);
        shopTypeTv = (TextView) findViewById(R.id.shop_type_tv);
        shopTypeRl = (RelativeLayout) findViewById(R.id.shop_type_rl);
        shopTypeRl.setOnClickListener(this);
        shopProfileEt = (EditText) findViewById(R.id.shop_profile_et);
        idFrontImg = (ImageView) findViewById(R.id.id_front_img);
        rxLl = (LinearLayout) findViewById(R.id.rx_ll);
        rxLl.setOnClickListener(this);
        idBackImg = (ImageView) findViewById(R.id.id_back_img);
        ghLl = (LinearLayout) findViewById(R.id.gh_ll);
        ghLl.setOnClickListener(this);
        yyzzImg = (ImageView) findViewById(R.id.yyzz_img);
        yyzzImg.setOnClickListener(this);
        serviceStatement = (TextView) findViewById(R.id.service_statement);
        serviceStatement.setOnClickListener(this);
        myScrollview = (ScrollView) findViewById(R.id.my_scrollview);
        registerRl = (RelativeLayout) findViewById(R.id.register_rl);
        registerRl.setOnClickListener(this);
        shenheRl = (RelativeLayout) findViewById(R.id.shenhe_rl);
        shopEt = (EditText) findViewById(R.id.shopname_et);
        dBhelper = new DBhelper(this);
        // Loads provinces off the main thread; any exception is swallowed, which leaves
        // provinceList null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    provinceList = dBhelper.getProvince();
                } catch (Exception e) {

                }
            }
        }).start();
        // Compares with "0" first, so a null extra falls into the else branch and shows the form.
        if ("0".equals(shopstatus)) {
            swichShenheStatus(false);
        } else {
            swichShenheStatus(true);
        }
    }

    /**
     * Creates the four path-to-uuid maps used by refreshAdapter and the upload callback.
     */
    private void initDate() {
        iDFrontpicMap = new HashMap<>();
        iDBackpicMap = new HashMap<>();
        yyzzpicMap = new HashMap<>();
        logopicMap = new HashMap<>();
    }


    /**
     * 显示二级联动
     */
    public void showFragmentMenu() {
        // Every call commits a transaction with the pop-in and pop-out animations, whether it adds
        // or removes the menu.
        FragmentTransaction mFragTransaction = getSupportFragmentManager().beginTransaction();
        mFragTransaction.setCustomAnimations(R.anim.short_menu_pop_in,
                R.anim.short_menu_pop_out
        );
        // The first call builds the fragment with the province list and the selection listener and
        // puts it in the R.id.liner container; the next call removes it and clears the field, so
        // calls alternate between open and close.
        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            mFragTransaction.replace(R.id.liner, cascadingMenuFragment);
        } else {
            mFragTransaction.remove(cascadingMenuFragment);
            cascadingMenuFragment = null;
        }
        mFragTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                RegisterShopActivity.this.finish();
                break;
            case R.id.logo_rl:
                // Because dpLogoPic stays empty here, a logo tap opens the picker for 1 -
                // mlogoPicList.size() pictures.
                if ("".equals(dpLogoPic)) {
                    selectPic(1 - mlogoPicList.size(), "0");
                } else {
                    viewPluImg(0, "0");
                }
                break;
            case R.id.address_rl:
                showFragmentMenu();
                break;
            case R.id.shop_type_rl:
                // Opened with request code 1000; onActivityResult reads a chosen type only when
                // the result code is 1001.
                Intent intent = new Intent();
                intent.setClass(mContext, ShopTypeActivity.class);
                startActivityForResult(intent, 1000);
                break;
            case R.id.rx_ll:
                // The ID-card and licence slots test the shared Constants UUID and the local list,
                // so a picture not yet uploaded, or a UUID left from an earlier screen, reopens the
                // picker.
                if ("".equals(Constants.idcard_front_pic_uuid) || mIDFrontPicList.isEmpty()) {
                    selectPic(1 - mIDFrontPicList.size(), "1");
                } else {
                    viewPluImg(0, "1");
                }
                break;
            case R.id.gh_ll:
                if ("".equals(Constants.idcard_back_pic_uuid) || mIDBackPicList.isEmpty()) {
                    selectPic(1 - mIDBackPicList.size(), "2");
                } else {
                    viewPluImg(0, "2");
                }
                break;
            case R.id.yyzz_img:
                if ("".equals(Constants.idcard_yyzz_pic_uuid) || myyzzPicList.isEmpty()) {
                    selectPic(1 - myyzzPicList.size(), "3");
                } else {
                    viewPluImg(0, "3");
                }
                break;
            case R.id.register_rl:
                // Checks stop at the first failure and show its toast, in this order: logo uuid,
                // name, phone present, phone format, shop type, ID front, ID back, licence uuid,
                // shop name; picture checks test only the shared uuids, so a picture still
                // uploading counts as missing.
                if ("".equals(Constants.idcard_logo_pic_uuid)) {
                    ToastUtil.showToast(mContext, R.string.tip_upload_logo);
                } else if (TextUtils.isEmpty(realNameEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_real_name_empty);
                } else if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_phone_is_not_null);
                } else if (!LittleUtil.isPhoneNumberValid(phoneEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_phone_is_not_right);
                } else if ("".equals(shopTypeTv.getText().toString().trim()) || "请选择".equals(shopTypeTv.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_select_shop_type);
                } else if ("".equals(Constants.idcard_front_pic_uuid)) {
                    ToastUtil.showToast(mContext, R.string.tip_upload_idcard_front);
                } else if ("".equals(Constants.idcard_back_pic_uuid)) {
                    ToastUtil.showToast(mContext, R.string.tip_upload_idcard_back);
                } else if ("".equals(Constants.idcard_yyzz_pic_uuid)) {
                    ToastUtil.showToast(mContext, R.string.tip_upload_yyzz);
                } else if (TextUtils.isEmpty(shopEt.getText().toString())) {
                    ToastUtil.showToast(mContext, "请输入商店名称");
                } else {
                    registerShop();
                }
                break;
        }
    }


    /**
     * Receives the final-level area from the cascading menu.
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area area) {
            // The first two levels are read from the "addressInfo" preferences, defaulting to "",
            // and joined with the chosen area by commas; for example first "A", second "B" and
            // area "C" give "A,B,C".
            SharedPreferences sp = getSharedPreferences("addressInfo", Context.MODE_PRIVATE);
            String firstStr = sp.getString("first", "");
            String secondStr = sp.getString("second", "");
            addressTv.setText(firstStr + "," + secondStr + "," + area.getName());
            // The menu is open when a selection arrives, so this call removes it.
            showFragmentMenu();
        }
    }

    /**
     * 注册店铺
     */
    private void registerShop() {
        // Progress dialog kept in a field so the callbacks can dismiss it or pass it to doFail.
        dialog = PromptUtil.showProgressMessage(getString(R.string.waiting_msg), mContext, null);
        ShopJson mJson = new ShopJson();
        mJson.logo = Constants.idcard_logo_pic_uuid;
        mJson.realname = realNameEt.getText().toString().trim();
        mJson.phonenumber = phoneEt.getText().toString().trim();
        mJson.location = addressTv.getText().toString().trim();
        mJson.detaillocation = detailAddressEt.getText().toString().trim();
        // Turns the shown label into the server code ("FA" or "DE").
        mJson.storetype = getStoreType();
        mJson.storedesc = shopProfileEt.getText().toString().trim();
        // Both ID card uuids go into one field, front first, separated by a comma.
        mJson.idcard = Constants.idcard_front_pic_uuid + "," + Constants.idcard_back_pic_uuid;
        mJson.businesslicence = Constants.idcard_yyzz_pic_uuid;
        mJson.storename = shopEt.getText().toString();
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // The user id comes from the "usrInfo" preferences and is "" when none is stored.
        String userid = sp.getString("id", "");
        mJson.userid = userid;
        String userParams = new Gson().toJson(mJson);
        // POSTs the Gson JSON of the form to the base URL resource plus "store/save"; the
        // callbacks decide what happens to the dialog and the screen.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "store/save",
                mContext,
                userParams.toString(),
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtilLwq.e("devtag", "请求错误");
                        OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        LogUtilLwq.v("devtag", "onResponse:" + response.toString());
                        // Only code 200 counts as success: the dialog is dismissed, a toast asks
                        // the user to wait for review, and the activity finishes. Any other code
                        // passes the server's msg and code to doFail together with the dialog.
                        switch (response.code) {
                            case 200:
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                ToastUtil.showToast(mContext, "店铺注册成功，请等待审核");
                                RegisterShopActivity.this.finish();
                                break;
                            default:
                                OkHttpClientManager.doFail(dialog, String.valueOf(response.msg),
                                        String.valueOf(response.code), mContext);
                                break;
                        }
                    }
                });
    }


    /**
     * 初始化OkHttpClient
     */
    private void initOkHttpClient() {
        // Prefers the external cache directory for the HTTP cache.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10 MiB of HTTP cache in the external cache directory;
        // getExternalCacheDir can return null when external storage is unavailable, and the
        // internal cache directory is used then.
        int cacheSize = 10 * 1024 * 1024;
        // Timeouts of 15 s to connect and 20 s each for writes and reads apply to every picture
        // upload.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }


    /**
     * 选择照片
     */
    private void selectPic(int maxTotal, String imgType) {
        // Records the slot before starting the picker, because the result comes back in
        // onActivityResult under PictureConfig.CHOOSE_REQUEST and refreshAdapter routes it by
        // imgType.
        this.imgType = imgType;
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }


    /**
     * 预览照片
     *
     * @param position 索引
     */
    private void viewPluImg(int position, String imgType) {
        // Records the slot so a result that empties the preview clears the right one.
        this.imgType = imgType;
        Intent intent = new Intent(this, PlusImageActivity.class);
        // Sends the slot's own path list; an imgType outside "0" to "3" sends no list.
        switch (imgType) {
            case "0":
                intent.putStringArrayListExtra("img_list", mlogoPicList);
                break;
            case "1":
                intent.putStringArrayListExtra("img_list", mIDFrontPicList);
                break;
            case "2":
                intent.putStringArrayListExtra("img_list", mIDBackPicList);
                break;
            case "3":
                intent.putStringArrayListExtra("img_list", myyzzPicList);
                break;
        }
        intent.putExtra("position", position);
        // Request code 10 pairs with result code 11, which the preview uses to return the
        // remaining list.
        startActivityForResult(intent, 10);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are used only when RESULT_OK; a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(selectList);
                    break;
            }
        }
        // 预览页返回，图片已被全部删除时重置对应项
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toShowPicList = data.getStringArrayListExtra("img_list");
            // A non-empty returned list leaves the slot unchanged; an empty one clears the list,
            // restores the placeholder image and clears the shared uuid, so submitting is blocked
            // until a new picture is uploaded.
            if (toShowPicList.size() == 0) {
                switch (imgType) {
                    case "0":
                        mlogoPicList.clear();
                        mlogoPicList.addAll(toShowPicList);
                        logoImg.setImageResource(R.mipmap.wutou);
                        Constants.idcard_logo_pic_uuid = "";
                        break;
                    case "1":
                        mIDFrontPicList.clear();
                        mIDFrontPicList.addAll(toShowPicList);
                        idFrontImg.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_front_pic_uuid = "";
                        break;
                    case "2":
                        mIDBackPicList.clear();
                        mIDBackPicList.addAll(toShowPicList);
                        idBackImg.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_back_pic_uuid = "";
                        break;
                    case "3":
                        myyzzPicList.clear();
                        myyzzPicList.addAll(toShowPicList);
                        yyzzImg.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_yyzz_pic_uuid = "";
                        break;
                }
            }
        }
        // The type screen returns "cj" for 厂家 or "jxs" for 经销商; any other or missing value leaves
        // the label as it was.
        if (requestCode == 1000 && resultCode == 1001) {
            if (data.getStringExtra("type") != null && "cj".equals(data.getStringExtra("type"))) {
                shopTypeTv.setText("厂家");
            } else if (data.getStringExtra("type") != null && "jxs".equals(data.getStringExtra("type"))) {
                shopTypeTv.setText("经销商");
            }
        }
    }


    /**
     * Only compressed items are used; an item without a compressed path is skipped.
     */
    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            if (localMedia.isCompressed()) {
                String compressPath = localMedia.getCompressPath();
                switch (imgType) {
                    case "0":
                        mlogoPicList.add(compressPath);
                        // Each slot always displays its first path, so with one-picture slots the
                        // new picture is shown.
                        Glide.with(mContext).load(mlogoPicList.get(0))
                                .into(logoImg);
                        // After appending, every path in the slot that has no uuid in the slot's
                        // map is uploaded, which includes the path just added.
                        for (int i = 0; i < mlogoPicList.size(); i++) {
                            if (!logopicMap.containsKey(mlogoPicList.get(i))) {
                                postUpLoadFile(mlogoPicList.get(i));
                            }
                        }
                        break;
                    case "1":
                        mIDFrontPicList.add(compressPath);
                        Glide.with(mContext).load(mIDFrontPicList.get(0))
                                .into(idFrontImg);
                        for (int i = 0; i < mIDFrontPicList.size(); i++) {
                            if (!iDFrontpicMap.containsKey(mIDFrontPicList.get(i))) {
                                postUpLoadFile(mIDFrontPicList.get(i));
                            }
                        }
                        break;
                    case "2":
                        mIDBackPicList.add(compressPath);
                        Glide.with(mContext).load(mIDBackPicList.get(0))
                                .into(idBackImg);
                        for (int i = 0; i < mIDBackPicList.size(); i++) {
                            if (!iDBackpicMap.containsKey(mIDBackPicList.get(i))) {
                                postUpLoadFile(mIDBackPicList.get(i));
                            }
                        }
                        break;
                    case "3":
                        myyzzPicList.add(compressPath);
                        Glide.with(mContext).load(myyzzPicList.get(0))
                                .into(yyzzImg);
                        for (int i = 0; i < myyzzPicList.size(); i++) {
                            if (!yyzzpicMap.containsKey(myyzzPicList.get(i))) {
                                postUpLoadFile(myyzzPicList.get(i));
                            }
                        }
                        break;
                }
            }
        }
    }


    /**
     * 上传文件到服务器
     *
     * @param filePath 图片路径path
     */
    private void postUpLoadFile(final String filePath) {
        // Copied now so the callback stores the uuid in this slot even if imgType changes before
        // the reply arrives.
        final String uploadType = imgType;
        SharedPreferences sp = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // The session token is sent as a "token" header; it is "" when none is stored.
        String tokenStr = sp.getString("token", "");
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File file = new File(filePath);
        // The file goes in a multipart form part named "type", with the file's own name as the
        // file name.
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        RequestBody requestBody = builder.build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is logged and shown; the slot shows the picture but its UUID
                // stays empty and registration is blocked until the picture is deleted and chosen
                // again.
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
                // OkHttp calls this on a background thread, so the body is read here and all view
                // and map work is posted to the UI thread.
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // "code" and "msg" must both be present; if either is missing, or the
                            // body is not JSON, the JSONException is printed and no message is
                            // shown.
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            // On "200" the returned uuid is stored in both the slot's map and its
                            // Constants field; any other code shows the server's msg as a centred
                            // toast.
                            if (codeStr.equals("200")) {
                                // The slot is the one the upload was started for, even if the
                                // user opened another picker before this returned.
                                switch (uploadType) {
                                    case "0":
                                        logopicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_logo_pic_uuid = dataJson.getString("uuid");
                                        break;
                                    case "1":
                                        iDFrontpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_front_pic_uuid = dataJson.getString("uuid");
                                        break;
                                    case "2":
                                        iDBackpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_back_pic_uuid = dataJson.getString("uuid");
                                        break;
                                    case "3":
                                        yyzzpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_yyzz_pic_uuid = dataJson.getString("uuid");
                                        break;
                                }
                                LogUtilLwq.w("devtag", "上传图片成功 返回UUID： " + dataJson.getString("uuid"));
                            } else {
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

    /**
     * true shows the scroll view and submit button and hides the review panel; false does the
     * reverse.
     */
    @SuppressLint("WrongConstant")
    private void swichShenheStatus(boolean isChecked) {
        if (isChecked) {
            shenheRl.setVisibility(View.GONE);
            myScrollview.setVisibility(View.VISIBLE);
            registerRl.setVisibility(View.VISIBLE);
        } else {
            shenheRl.setVisibility(View.VISIBLE);
            myScrollview.setVisibility(View.GONE);
            registerRl.setVisibility(View.GONE);
        }
    }

    /**
     * Validation has already excluded an empty label and "请选择", so 厂家 maps to "FA" and 经销商, like
     * any other label, maps to "DE".
     */
    private String getStoreType() {
        if ("厂家".equals(shopTypeTv.getText().toString().trim())) {
            return "FA";
        } else {
            return "DE";
        }
    }
}
