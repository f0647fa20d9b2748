/*
 * Lets the user edit a store's registration details and send them back to the server. Fields are
 * prefilled from intent extras. Four image slots (logo, ID front, ID back, business licence) are
 * picked, uploaded one file at a time, and the uuid the server returns is kept in static Constants
 * fields. The sure button then posts every field plus those uuids as JSON to store/update.
 * selectPic sets imgType before the picker opens, and refreshAdapter, onActivityResult and each
 * upload, as it starts, read it to know which slot they affect. Provinces are read from DBhelper on a
 * background thread and handed to the cascading address menu.
 */
package com.tt.love_agriculture.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.common.Constants;

import interfaces.CascadingMenuViewOnSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

public class ShopDetailsChangeActivity extends AppCompatActivity {
    private ImageView backIv;
    private RoundedImageView headIv;
    /**
     * Non-null only while the address menu is attached; showFragmentMenu uses this to decide
     * whether to add or remove the fragment.
     */
    private CascadingMenuFragment cascadingMenuFragment = null;
    /**
     * Filled by the background thread started in onCreate; stays null until that read finishes, or
     * for good if it throws.
     */
    private ArrayList<Area> provinceList;
    private DBhelper dBhelper;
    private EditText nameEt;
    private EditText telEt;
    private EditText addressDetailsEt;
    private EditText shopEt;
    private TextView addressTv;
    private TextView typeTv;
    private TextView sureTv;
    private ImageView oneIv;
    private ImageView twoIv;
    private ImageView threeIv;
    /**
     * Local file paths chosen for each slot. A list's size sets how many more pictures the picker
     * may return (1 minus size).
     */
    private ArrayList<String> mIDFrontPicList = new ArrayList<>();
    private ArrayList<String> mIDBackPicList = new ArrayList<>();
    private ArrayList<String> myyzzPicList = new ArrayList<>();
    private ArrayList<String> mlogoPicList = new ArrayList<>();
    private RelativeLayout logoRl;
    private RelativeLayout addressRl;
    private RelativeLayout typeRl;
    /**
     * Maps a local path to the uuid the server returned for it. refreshAdapter checks it so a path
     * that already has a uuid is not uploaded again.
     */
    private Map<String,String> iDFrontpicMap;
    private Map<String,String> iDBackpicMap;
    private Map<String,String> yyzzpicMap;
    private Map<String,String> logopicMap;
    private OkHttpClient mOkHttpClient;
    /**
     * Store id from the launching intent, sent unchanged as "id" in the update request.
     */
    private String id;
    private EditText shopnameEt;
    /**
     * Slot code "0" to "3" of the picture currently being picked; read later, when results and
     * upload responses arrive.
     */
    private String imgType;
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedIntanceStat){
        super.onCreate(savedIntanceStat);
        setContentView(R.layout.activity_shopdetailschange);
        dBhelper = new DBhelper(this);
        // The province query runs off the main thread so the screen can draw at once; any
        // exception is swallowed and leaves provinceList as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    provinceList = dBhelper.getProvince();
                }catch (Exception e){
                }
            }
        }).start();
        // initView must run first because initData and setLinsener use the views it looks up;
        // initOkHttpClient builds the client that postUpLoadFile later needs.
        initView();
        initData();
        setLinsener();
        initOkHttpClient();

    }

    private void initView() {
        backIv=findViewById(R.id.back_shopchange_ivs);
        headIv=findViewById(R.id.head_shopchange_iv);
        nameEt=findViewById(R.id.name_shopchange_et);
        telEt=findViewById(R.id.tel_shopchange_et);
        addressDetailsEt=findViewById(R.id.addressdetails_shopchange_et);
        shopEt=findViewById(R.id.shop_shopchange_et);
        addressTv=findViewById(R.id.address_shopchange_tv);
        typeTv=findViewById(R.id.type_shopchange_tv);
        sureTv=findViewById(R.id.sure_shopchange_tv);
        oneIv=findViewById(R.id.front_shopchange_iv);
        twoIv=findViewById(R.id.back_shopchange_iv);
        threeIv=findViewById(R.id.yyzz_shopchange_iv);
        logoRl=findViewById(R.id.logo_shopchange_rl);
        addressRl=findViewById(R.id.address_shopchange_rl);
        typeRl=findViewById(R.id.type_shopchange_rl);
        shopnameEt=findViewById(R.id.shopname_shopchange_et);
    }
    private void initData(){
        nameEt.setText(getIntent().getStringExtra("name"));
        telEt.setText(getIntent().getStringExtra("tel"));
        addressTv.setText(getIntent().getStringExtra("address"));
        typeTv.setText(getIntent().getStringExtra("type"));
        shopEt.setText(getIntent().getStringExtra("shop"));
        shopnameEt.setText(getIntent().getStringExtra("storename"));
        addressDetailsEt.setText(getIntent().getStringExtra("addressdetails"));
        // Kept for registerShop; a missing extra leaves it null.
        id = getIntent().getStringExtra("id");
        iDFrontpicMap = new HashMap<>();
        iDBackpicMap = new HashMap<>();
        yyzzpicMap = new HashMap<>();
        logopicMap = new HashMap<>();
        //logo 头像
        String logo = getIntent().getStringExtra("head");
        // The extra is a comma-separated list and only its first entry is used; for "a1,b2" the
        // image is loaded from the base URL + "files/a1". Storing a1 in Constants means an update
        // without a new pick resends the current logo.
        if(!"".equals(logo)&& logo!=null){
            List<String> list = Arrays.asList(logo.replace("","").split(","));
            String url =getString(R.string.http_url_required).toString()+"files/"+list.get(0);
            Glide.with(this).load(url).into(headIv);
            Constants.idcard_logo_pic_uuid = list.get(0);
        }
        //身份证 id
        String idCard = getIntent().getStringExtra("me");
        // Entry 0 is the front picture and entry 1 the back; for "f1,b1" front gets f1 and back
        // gets b1. Further entries are ignored, and a single entry leaves the back slot and its
        // Constants value untouched.
        if(!"".equals(idCard)&& idCard!=null){
            List<String> list = Arrays.asList(idCard.replace("","").split(","));
            for (int i=0;i<list.size();i++){
                if(i==0){
                    String url =getString(R.string.http_url_required).toString()+"files/"+list.get(0);
                    Glide.with(this).load(url).into(oneIv);
                    Constants.idcard_front_pic_uuid = list.get(0);
                }else if(i==1){
                    String url =getString(R.string.http_url_required).toString()+"files/"+list.get(1);
                    Glide.with(this).load(url).into(twoIv);
                    Constants.idcard_back_pic_uuid = list.get(1);
                }
            }
        }
        //营业执照 businesslicence
        String businesslicence = getIntent().getStringExtra("bussines");
        // Only the first comma-separated entry becomes the licence picture and its uuid.
        if(!"".equals(businesslicence)&& businesslicence!=null){
            List<String> list = Arrays.asList(businesslicence.replace("","").split(","));
            String url =getString(R.string.http_url_required).toString()+"files/"+list.get(0);
            Glide.with(this).load(url).into(threeIv);
            Constants.idcard_yyzz_pic_uuid = list.get(0);
        }
    }

    private void setLinsener() {
      //关闭页面
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //修改信息
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerShop();
            }
        });
        //logo图片
        logoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no logo picked yet this asks for 1 picture; after one pick it asks for 0.
                int hasSelectPicSize = mlogoPicList.size();
                selectPic(1-hasSelectPicSize,"0");
            }
        });
        //选择类别
        typeRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ShopDetailsChangeActivity.this, ShopTypeActivity.class);
                // Request code 1000 pairs with result code 1001 in onActivityResult, where the
                // chosen type is read.
                startActivityForResult(intent,1000);
            }
        });
        //选择地址
        addressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragmentMenu();
            }
        });
        //选择身份证正面照片
        oneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hasSelectPicSize = mIDFrontPicList.size();
                selectPic(1-hasSelectPicSize,"1");
            }
        });
        //选择身份证反面照片
        twoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hasSelectPicSize = mIDBackPicList.size();
                selectPic(1-hasSelectPicSize,"2");
            }
        });
        //选择营业执照
        threeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hasSelectPicSize = myyzzPicList.size();
                selectPic(1-hasSelectPicSize,"3");
            }
        });
    }



    private void registerShop() {
        // The token saved under "usrInfo" goes into the request header; an empty string is sent
        // when none is stored.
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE); //私有数据
        String tokenStr = sPreferences.getString("token", "");
        sPreferences.getString("id", "");
        // Builds a client with the same timeouts and 10 MiB cache as initOkHttpClient, used only
        // for this request.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                .build();
        Map<String,String> map = new HashMap<>();
        // The logo uuid is whichever of these happened last: seeded in initData, replaced by a
        // successful upload, or blanked to "" in onActivityResult.
        map.put("logo",Constants.idcard_logo_pic_uuid);
        map.put("realname",nameEt.getText().toString().trim());
        map.put("phonenumber",telEt.getText().toString().trim());
        map.put("location",addressTv.getText().toString().trim());
        map.put("detaillocation",addressDetailsEt.getText().toString().trim());
        map.put("storetype",getStoreType());
        map.put("storedesc",shopEt.getText().toString().trim());
        // Front and back uuids joined by a comma, e.g. "f1,b1". If the front was cleared, this
        // sends ",b1".
        map.put("idcard",Constants.idcard_front_pic_uuid+","+Constants.idcard_back_pic_uuid);
        map.put("businesslicence",Constants.idcard_yyzz_pic_uuid);
        map.put("id",id);
        // Unlike the other text fields, the store name is sent untrimmed.
        map.put("storename",shopnameEt.getText().toString());
        map.put("audittime","");
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // The map is sent as a JSON object body, not as form fields.
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .addHeader("token",tokenStr)
                .url(getString(R.string.http_url_required).toString() + "store/update")
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Only a reply that reports the save closes the screen; a refused save or a network
        // failure shows a message and the screen stays open.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), "请检查网络连接...");
                    }
                });
            }
            @Override
            public void onResponse(Call
                                           call, Response response) throws IOException {
                        if (!ZxCommentActivity.saved(response)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.toastCenter(getApplicationContext(), "保存失败");
                                }
                            });
                            return;
                        }
                        finish();

            }
        });
    }

    /***
     * 展示地址选择
     */
    public void showFragmentMenu() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);
        // Acts as a toggle: the first call attaches a new menu, and the next call removes it and
        // resets the field, so the following call builds a fresh one.
        if (null == cascadingMenuFragment) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
            // Receives whatever provinceList holds at this moment, which is null if the background
            // read has not finished.
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
        } else {
            fragmentTransaction.remove(cascadingMenuFragment);
            cascadingMenuFragment = null;
        }
        fragmentTransaction.commit();

    }

    private void initOkHttpClient() {
        // The response cache lives in the app's external cache directory and holds up to 10 * 1024
        // * 1024 = 10,485,760 bytes.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }
    private void selectPic(int leftSizeId, String type){
        // imgType has to be set before the picker opens, because the result handler and the
        // uploads it starts use it to find the slot.
        imgType=type;
        PictureSelectorConfig.initMultiConfig(this, leftSizeId);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results arrive with RESULT_OK under request code 188 and are passed to
        // refreshAdapter.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        refreshAdapter(selectList);
                        break;
                }
                break;
        }
        // Request 10 with result 11 carries an "img_list" extra. Only an empty list is acted on:
        // the slot's path list is emptied, its placeholder image is shown, and its uuid is set to
        // "" so registerShop sends an empty value. A non-empty list changes nothing.
        if(requestCode == 10 && resultCode == 11){
            ArrayList<String> picList = data.getStringArrayListExtra("img_list");
            List<String> list;

            if(picList.size()==0){
                switch (imgType) {
                    case "0":
                        list = mlogoPicList;
                        list.clear();
                        list.addAll(picList);
                        headIv.setImageResource(R.mipmap.wutou);
                        Constants.idcard_logo_pic_uuid = "";
                        break;
                    
                    case "1":
                        list = mIDFrontPicList;
                        list.clear();
                        list.addAll(picList);
                        oneIv.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_front_pic_uuid = "";
                        break;

                    case "2":
                        list = mIDBackPicList;
                        list.clear();
                        list.addAll(picList);
                        twoIv.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_back_pic_uuid = "";
                        break;

                    case "3":
                        list = myyzzPicList;
                        list.clear();
                        list.addAll(picList);
                        threeIv.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_yyzz_pic_uuid = "";
                        break;
                }
            }
        }
        if(requestCode==1000&&resultCode==1001){
            // "cj" shows 厂家 and "jxs" shows 经销商; any other value, or a missing extra, leaves the
            // label as it was.
            if(data.getStringExtra("type")!=null&& "cj".equals(data.getStringExtra("type"))){
                typeTv.setText("厂家");

            }else if(data.getStringExtra("type")!=null&& "jxs".equals(data.getStringExtra("type"))){
                typeTv.setText("经销商");
            }
        }
    }
    private void refreshAdapter(List<LocalMedia> picList) {
        List<String> list;
        for (LocalMedia localMedia : picList) {
            // Only compressed entries are used, and the compressed file's path is what gets shown
            // and uploaded; uncompressed picks are skipped.
            if(localMedia.isCompressed()) {
                String filePath = localMedia.getCompressPath();
                switch (imgType) {
                    case "0":
                        list=mlogoPicList;
                        list.add(filePath);
                        // The view always shows the slot's first path, so a later pick in the same
                        // slot does not replace what is displayed.
                        Glide.with(this).load(list.get(0)).into(headIv);
                        // Every path in the slot that has no uuid in the map yet is uploaded. The
                        // map gains a key only after a successful response, so a path stays
                        // eligible until then.
                        for (int i=0;i<list.size();i++){
                            if (!logopicMap.containsKey(list.get(i))){
                                postUpLoadFile(list.get(i));
                            }

                        }
                        break;

                    case "1":
                        list = mIDFrontPicList;
                        list.add(filePath);
                        Glide.with(this).load(list.get(0)).into(oneIv);
                        for (int i=0;i<list.size();i++){
                            if (!iDFrontpicMap.containsKey(list.get(i))){
                                postUpLoadFile(list.get(i));
                            }

                        }
                        break;

                    case "2":
                        list = mIDBackPicList;
                        list.add(filePath);
                        Glide.with(this).load(list.get(0)).into(twoIv);
                        for (int i=0;i<list.size();i++){
                            if (!iDBackpicMap.containsKey(list.get(i))){
                                postUpLoadFile(list.get(i));
                            }

                        }
                        break;

                    case "3":
                        list = myyzzPicList;
                        list.add(filePath);
                        Glide.with(this).load(list.get(0)).into(threeIv);
                        for (int i=0;i<list.size();i++){
                            if (!yyzzpicMap.containsKey(list.get(i))){
                                postUpLoadFile(list.get(i));
                            }

                        }
                        break;
                }
            }
        }
    }
    private void postUpLoadFile(final String filePath){
        final String uploadType = imgType;
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE); //私有数据
        String tokenStr = sPreferences.getString("token", "");
        // The file part is sent as multipart/form-data under the form field "type", with the
        // file's own name as its filename.
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file= new File(filePath);
        requestBody.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody multipartBody = requestBody.build();
        Request request = new Request.Builder()
                .addHeader("token",tokenStr)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(multipartBody)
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
                // The body is read on OkHttp's callback thread. Parsing then moves to the UI
                // thread because it touches the maps, the Constants fields and the toast.
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int imgOperationType=-1;
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            // getString also turns a numeric code into text, so both "200" and 200
                            // in the JSON pass the check below.
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            if (codeStr.equals("200")) {
                                // Converts the slot the upload was started for into an int; any
                                // other value leaves -1, so no map or Constants field is written,
                                // but the success log still runs.
                                switch (uploadType) {
                                    case "0":
                                        imgOperationType=0;
                                        break;

                                    case "1":
                                        imgOperationType=1;
                                        break;

                                    case "2":
                                        imgOperationType=2;
                                        break;

                                    case "3":
                                        imgOperationType=3;
                                        break;
                                }
                                switch (imgOperationType) {
                                    case 0:
                                        // Records the uuid against the uploaded path so
                                        // refreshAdapter skips that path later, and makes the uuid
                                        // the one registerShop will send.
                                        logopicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_logo_pic_uuid=dataJson.getString("uuid");
                                        break;

                                    case 1:
                                        iDFrontpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_front_pic_uuid=dataJson.getString("uuid");
                                        break;

                                    case 2:
                                        iDBackpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_back_pic_uuid=dataJson.getString("uuid");
                                        break;

                                    case 3:
                                        yyzzpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_yyzz_pic_uuid=dataJson.getString("uuid");
                                        break;
                                }
                                    LogUtilLwq.w("devlog","上传图片成功 返回UUID： "+dataJson.getString("uuid"));
                            } else {
                                // On any code other than 200, the server's msg is shown centred as
                                // a toast, and the slot's uuid and map stay unchanged.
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
     * Receives the area picked in the cascading menu. It writes that area's name into the address
     * label, then calls showFragmentMenu, which removes the still-attached menu.
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area area) {
            addressTv.setText(area.getName());
            showFragmentMenu();
        }

    }


    /**
     * Returns "FA" only when the label reads exactly 厂家 after trimming; any other text, including
     * an empty label, gives "DE".
     */
    private String getStoreType(){
        String storeType="FA";
        if("厂家".equals(typeTv.getText().toString().trim())){
            storeType="FA";
        }else {
            storeType="DE";
        }
        return storeType;
    }
}
