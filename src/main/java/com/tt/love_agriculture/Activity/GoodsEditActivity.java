/*
 * Creates a new shop goods record, or edits or deletes an existing one, depending on the "type"
 * extra ("new" or "update") read in initData. Pictures for the detail grid and the goods grid are
 * picked or previewed, and each newly picked file is uploaded right away by postUpLoadFile. The
 * server's uuid is stored in detailPicMap or goodsPicMap, keyed by the file path. On submit,
 * checkData validates the form; the grid lists are then walked in order and the mapped ids are
 * comma-joined into a ShopGoodsEntity, which is posted as JSON to goods/save or goods/update.
 * Delete posts only an id and status "9" to goods/update. The shared imgType field ("0" detail,
 * "1" goods) tells each picker, preview and upload result which list and map to touch, so it must
 * be set before those screens are launched.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.GridViewAdapter;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.Adapter.PopuAdapter;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.ShopGoodsEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;

import interfaces.CascadingMenuViewOnSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * GoodsEditActivity
 * <p>
 * 新增或者编辑商品
 */

public class GoodsEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backBtn;  // 退出页面
    private TextView titleTv;
    private EditText goodsNameEt; // 商品名称
    private EditText oldPriceEt; // 原价
    private EditText newPriceEt; // 现价
    private TextView danweiTv; // 计量单位
    private EditText goodsGgEt; // 商品规格
    private EditText goodsTypeEt; // 规格型号
    private EditText goodsDetailEt; // 商品详细地址
    /**
     * Grid of detail pictures backed by mGoodsDetailList; picks and previews for it run with
     * imgType "0".
     */
    private GridView goodsDetailGv;
    /**
     * Grid of goods pictures backed by mGoodsList; picks and previews for it run with imgType "1".
     */
    private GridView goodsPicGv;
    private Button goodsSignBtn; // 商品标签
    private Button confirmUploadBtn; // 确认上传
    private Button saveBtn; // 确认保存
    /**
     * Shows the label returned by GoodsTypeActivity under request code 99; its text is sent as the
     * entity's label.
     */
    private Button shoptypeBtn;
    private DBhelper dBhelper;


    private GridViewAdapter mGoodsDetailAdapter; // 图片Adapter
    /**
     * Entries are local compressed file paths for new picks, or full server URLs (base URL +
     * "files/" + stored name) for pictures loaded in edit mode. The grid click handler caps it at
     * five.
     */
    private ArrayList<String> mGoodsDetailList = new ArrayList<>();
    private GridViewAdapter mGoodsAdapter; // 图片Adapter
    /**
     * Same content rules and five-picture cap as mGoodsDetailList, for the goods grid.
     */
    private ArrayList<String> mGoodsList = new ArrayList<>();


    /**
     * 地址选择相关
     */

    private PopupWindow popupWindow;

    /**
     * Filled from DBhelper on a background thread in initView; it stays null until that read
     * returns, and is passed to the address menu each time the menu is opened.
     */
    ArrayList<Area> provinceList;
    private CascadingMenuFragment cascadingMenuFragment = null;
    /**
     * Key is either a local path mapped to the uuid returned by uploadfile, or a stored server
     * name mapped to itself (seeded by generateList). checkData requires it to be non-empty, and
     * the submit methods take values only for list entries that are keys here.
     */
    private Map<String, String> goodsPicMap; // 判断商品图片是否含有
    /**
     * Same key scheme as goodsPicMap, for the detail grid.
     */
    private Map<String, String> detailPicMap; // 判断商品详情图片是否含有

    //获取传递过来的数据
    private ShopGoodsEntity goodsInfo;
    private Intent mIntent;
    /**
     * "update" fills the form from goodsInfo and turns the bottom button into delete; "new" leaves
     * it as upload; any other value sets neither label.
     */
    private String type;

    /**
     * Comma-separated stored names of detail pictures already on the server: set from
     * goodsInfo.detailspic, rebuilt after a preview, and put in front of newly uploaded ids by
     * requestUpdateGoods.
     */
    private String up;
    /**
     * Same as up, for goods pictures (goodsInfo.goodspic).
     */
    private String down;
    /**
     * Store id from the intent, copied into the entity by both save and update.
     */
    private String storeid;


    /**
     * 上传图片
     */

    private String imgType; // 详情图，商品图标识
    /**
     * Used only by postUpLoadFile; the save, update and delete requests go through
     * OkHttpClientManager instead.
     */
    private OkHttpClient mOkHttpClient; // 上传图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        initOkHttpClient();
        initView();
        initData();
        initEvent();
        // Must run after initData: initEditData replaces mGoodsDetailList and mGoodsList with new
        // instances, and the adapters built here have to wrap those instances, or the grids would
        // show the old empty lists.
        initGridView();

    }

    @SuppressLint("WrongConstant")
    private void initView() {

        backBtn = (ImageView) findViewById(R.id.return_iv);
        backBtn.setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.title_tv);

        goodsNameEt = (EditText) findViewById(R.id.good_name_et);

        oldPriceEt = (EditText) findViewById(R.id.old_price_et);

        newPriceEt = (EditText) findViewById(R.id.new_price_et);

        goodsGgEt = (EditText) findViewById(R.id.goods_gg_et);

        goodsTypeEt = (EditText) findViewById(R.id.goods_type_et);

        goodsDetailEt = (EditText) findViewById(R.id.goods_detail_et);

        goodsDetailGv = (GridView) findViewById(R.id.goodsdetail_pic_gv);

        goodsPicGv = (GridView) findViewById(R.id.goods_pic_gv);

        goodsSignBtn = (Button) findViewById(R.id.goods_sign_btn); // 特产地址

        saveBtn = (Button) findViewById(R.id.right_btn);

        danweiTv = (TextView) findViewById(R.id.danwei_goods_tv);

        confirmUploadBtn = (Button) findViewById(R.id.confirm_upload_btn);

        shoptypeBtn = (Button) findViewById(R.id.shoptype_btn);

        // 初始化popupwindow
        one = LayoutInflater.from(this).inflate(R.layout.popu_pz, null);
        oneLv = (ListView) one.findViewById(R.id.popu_lv);
        popuAdapter = new PopuAdapter(this);

        // Fixed price units offered in the popup; the chosen one is written to danweiTv.
        list.add("元/斤");
        list.add("元/吨");
        list.add("元/公斤");
        list.add("元/克");
        list.add("元/个");
        list.add("元/把");
        list.add("元/箱");
        list.add("元/车");
        popuAdapter.setList(list);
        // Passing focusable true lets the popup take key events, so back can dismiss it.
        popupWindow = new PopupWindow(one, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        //PopupWindow的背景设置为空
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        oneLv.setAdapter(popuAdapter);
        oneLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getList returns the unit list set above, so the position indexes straight into
                // it.
                danweiTv.setText(popuAdapter.getList().get(position));
                popupWindow.dismiss();
            }
        });

        danweiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.showAsDropDown(view);
            }
        });

        dBhelper = new DBhelper(this);
        // Reads the province table off the UI thread so the database query does not block
        // onCreate.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A failed read is ignored and leaves provinceList null.
                try {//加载异常处理
                    provinceList = dBhelper.getProvince();
                } catch (Exception e) {
                }
            }
        }).start();

    }

    private void initOkHttpClient() {
        // The external cache dir can be null when shared storage is unavailable; the internal
        // cache dir is then used.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of on-disk response cache.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    @SuppressLint("WrongConstant")
    private void initData() {
        mIntent = getIntent();

        detailPicMap = new HashMap<>();
        goodsPicMap = new HashMap<>();
        // Read in both modes, but requestUpdateGoods and requestdelGoods dereference it without a
        // null check, so any path reaching them needs this extra.
        goodsInfo = (ShopGoodsEntity) mIntent.getSerializableExtra("nspt_goods");
        type = mIntent.getStringExtra("type");
        storeid = mIntent.getStringExtra("storeid");

        // The confirm button's text set here is what onClick switches on, so these strings must
        // match the cases there. saveBtn is made visible only in update mode.
        if ("update".equals(type)) {
            titleTv.setText("编辑商品");
            saveBtn.setText("保存");
            saveBtn.setVisibility(View.VISIBLE);
            confirmUploadBtn.setText("删除商品");
            initEditData();
        } else if ("new".equals(type)) {
            titleTv.setText("上传商品");
            confirmUploadBtn.setText("确认上传");
        }
    }

    private void initGridView() {
        // 商品详情图片
        mGoodsDetailAdapter = new GridViewAdapter(this, mGoodsDetailList);
        goodsDetailGv.setAdapter(mGoodsDetailAdapter);
        goodsDetailGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last child is treated as the add cell. With fewer than five pictures it
                // opens the picker for the free slots (3 shown gives 5 - 3 = 2). At five it
                // previews, as any other cell does.
                if (position == goodsDetailGv.getChildCount() - 1) {
                    if (mGoodsDetailList.size() == 5) {
                        viewPluImg(mGoodsDetailList, position, "0");
                    } else {
                        selectPic(5 - mGoodsDetailList.size(), "0");
                    }
                } else {
                    viewPluImg(mGoodsDetailList, position, "0");
                }
            }
        });

        //商品图片
        mGoodsAdapter = new GridViewAdapter(this, mGoodsList);
        goodsPicGv.setAdapter(mGoodsAdapter);
        goodsPicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same rules as the detail grid, with imgType "1".
                if (position == goodsPicGv.getChildCount() - 1) {
                    if (mGoodsList.size() == 5) {
                        viewPluImg(mGoodsList, position, "1");
                    } else {
                        selectPic(5 - mGoodsList.size(), "1");
                    }
                } else {
                    viewPluImg(mGoodsList, position, "1");
                }

            }
        });

    }

    private void selectPic(int maxTotal, String imgType) {
        // Set before launching so that onActivityResult and refreshAdapter put the picked images
        // in the right list.
        this.imgType = imgType;
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }

    private void viewPluImg(ArrayList<String> mPicList, int position, String inType) {
        // The preview screen returns its edited list under request code 10 with result code 11;
        // imgType tells onActivityResult which grid to replace.
        this.imgType = inType;
        //点击预览 还可以删除图片
        Intent intent = new Intent(GoodsEditActivity.this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mPicList);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10);
    }

    //初始化编辑传递过来的数据
    private void initEditData() {
        // Fields are copied as they are. generateList needs detailspic and goodspic to be
        // non-null, because it splits them.
        if (goodsInfo != null) {
            goodsNameEt.setText(goodsInfo.goodsname);
            oldPriceEt.setText(goodsInfo.originalprice);
            newPriceEt.setText(goodsInfo.currentprice);
            goodsTypeEt.setText(goodsInfo.modelnumber);
            goodsDetailEt.setText(goodsInfo.details);
            goodsGgEt.setText(goodsInfo.goodsrule);
            goodsSignBtn.setText(goodsInfo.location);
            shoptypeBtn.setText(goodsInfo.label);

            // generateList also seeds the maps with each stored name, so checkData passes in edit
            // mode without any new upload.
            mGoodsDetailList = generateList(true, goodsInfo.detailspic);

            mGoodsList = generateList(false, goodsInfo.goodspic);

            // Kept as the raw stored strings so requestUpdateGoods can put them in front of ids
            // uploaded during this edit.
            up = goodsInfo.detailspic;
            down = goodsInfo.goodspic;
        }
    }

    private void initEvent() {
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        goodsSignBtn.setOnClickListener(this);
        confirmUploadBtn.setOnClickListener(this);
        shoptypeBtn.setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_upload_btn: // 删除或者上传商品
                // The action is picked by the label initData wrote: upload in new mode, delete in
                // update mode.
                switch (confirmUploadBtn.getText().toString()) {
                    case "确认上传":
                        if (checkData()) {
                            this.requestUploadGoods();
                        }
                        break;
                    case "删除商品":
                        // Sends at once; it reads goodsInfo.id, so it only works when an entity
                        // was passed in.
                        this.requestdelGoods();
                        break;
                }
                break;

            case R.id.goods_sign_btn:
                // Toggles the address menu: the first call shows it, the next removes it.
                showFragmentMenu();
                break;

            case R.id.return_iv:
                finish();
                break;

            case R.id.right_btn:
                // 修改商品
                if (checkData()) {
                    this.requestUpdateGoods();
                }
                break;

            case R.id.shoptype_btn:
                Intent intent = new Intent();
                intent.setClass(this, GoodsTypeActivity.class);
                // The result is handled under request code 99 in onActivityResult, which copies
                // its "sign" extra into shoptypeBtn.
                startActivityForResult(intent, 99);
                break;
        }


    }

    /**
     * 显示地址列表
     */
    public void showFragmentMenu() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in,
                R.anim.short_menu_pop_out);
        // A null field means the menu is closed, so a fresh fragment is built with whatever
        // provinceList holds now. A non-null field means it is open, so it is removed and cleared.
        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment
                    .setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
        } else {
            fragmentTransaction.remove(cascadingMenuFragment);
            cascadingMenuFragment = null;
        }
        fragmentTransaction.commit();
    }

    /**
     * 地址选择回传监听
     */
    class NMCascadingMenuViewOnSelectListener implements
            CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area paramArea) {
            // Joins the stored first and second levels with the chosen area, e.g. "A", "B" and "C"
            // give "A,B,C". Missing keys give empty parts, such as ",,C".
            SharedPreferences addressInfo = getSharedPreferences("addressInfo", MODE_PRIVATE);
            String firstStr = addressInfo.getString("first", "");
            String secondStr = addressInfo.getString("second", "");
            goodsSignBtn.setText(firstStr + "," + secondStr + "," + paramArea.getName());
            // The fragment field is non-null while the menu is open, so this call closes it.
            showFragmentMenu();
        }
    }

    // 校验数据
    private boolean checkData() {
        // Checks run in order and stop at the first failure, so only one toast is shown. The
        // location button's placeholder "请选择" counts as empty.
        boolean isAble = false;
        if (TextUtils.isEmpty(goodsNameEt.getText().toString())) {
            ToastUtil.showToast(this, "请填写商品名称");
        } else if (TextUtils.isEmpty(newPriceEt.getText().toString())) {
            ToastUtil.showToast(this, "请填写商品价格");
        } else if (TextUtils.isEmpty(goodsGgEt.getText().toString())) {
            ToastUtil.showToast(this, "请填写商品规格");
        } else if (TextUtils.isEmpty(goodsSignBtn.getText().toString()) || "请选择".equals(goodsSignBtn.getText().toString())) {
            ToastUtil.showToast(this, "请选择商品标签");
        } else if (TextUtils.isEmpty(goodsDetailEt.getText().toString())) {
            ToastUtil.showToast(this, "请填写详细地址");
        } else if (detailPicMap.size() == 0) {
            ToastUtil.showToast(this, "请上传商品详情图片");
        } else if (goodsPicMap.size() == 0) {
            ToastUtil.showToast(this, "请上传商品图片");
        } else {
            isAble = true;
        }

        return isAble;
    }

    // 上传商品
    private void requestUploadGoods() {
        ShopGoodsEntity goodsEntity = new ShopGoodsEntity();
        int detilPicNum = 0;
        String detailPicStr = "";
        // Walks the list, not the map, so the ids keep grid order. Entries whose upload has not
        // returned are left out: list [p1, p2, p3] with p1→u1 and p3→u3 gives "u1,u3".
        for (int i = 0; i < mGoodsDetailList.size(); i++) {
            if (detailPicMap.containsKey(mGoodsDetailList.get(i))) {
                if (detilPicNum > 0) {
                    detailPicStr += "," + detailPicMap.get(mGoodsDetailList.get(i));
                } else {
                    detailPicStr = detailPicMap.get(mGoodsDetailList.get(i));
                }
                detilPicNum++;
            }
        }

        int picNum = 0;
        String picStr = "";
        for (int i = 0; i < mGoodsList.size(); i++) {
            if (goodsPicMap.containsKey(mGoodsList.get(i))) {
                if (picNum > 0) {
                    picStr += "," + goodsPicMap.get(mGoodsList.get(i));
                } else {
                    picStr = goodsPicMap.get(mGoodsList.get(i));
                }
                picNum++;
            }
        }

        // Both prices are sent as the raw text typed in. location comes from goodsSignBtn and
        // label from shoptypeBtn.
        goodsEntity.currentprice = newPriceEt.getText().toString();
        goodsEntity.details = goodsDetailEt.getText().toString();
        goodsEntity.goodsname = goodsNameEt.getText().toString();
        goodsEntity.label = shoptypeBtn.getText().toString();
        goodsEntity.location = goodsSignBtn.getText().toString();
        goodsEntity.goodsrule = goodsGgEt.getText().toString();
        goodsEntity.modelnumber = goodsTypeEt.getText().toString();
        goodsEntity.originalprice = oldPriceEt.getText().toString();
        goodsEntity.storeid = storeid;
        goodsEntity.detailspic = detailPicStr;
        goodsEntity.goodspic = picStr;
        // The creating user's id comes from the usrInfo preferences and defaults to an empty
        // string.
        goodsEntity.createuser = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("id","");

        String jsonStr = new Gson().toJson(goodsEntity);
        showProgressDialog();
        // Only code 200 closes the screen; any other code shows the server's msg and keeps the
        // form open so it can be resubmitted.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "goods/save",GoodsEditActivity.this,jsonStr,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissPgDialog();
                        ToastUtil.showToast(GoodsEditActivity.this, "上传失败");
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(GoodsEditActivity.this, "上传成功");
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(GoodsEditActivity.this, response.msg);
                                break;
                        }

                    }
                });
    }

    // 更新商品
    private void requestUpdateGoods() {
        ShopGoodsEntity goodsEntity = new ShopGoodsEntity();
        int detilPicNum = 0;
        String detailPicStr = "";
        // Only pictures uploaded during this edit match here, since their list entry is the local
        // path used as key. Loaded pictures sit in the list as full URLs while the map holds their
        // bare names, so they reach the request through up instead.
        for (int i = 0; i < mGoodsDetailList.size(); i++) {
            if (detailPicMap.containsKey(mGoodsDetailList.get(i))) {
                if (detilPicNum > 0) {
                    detailPicStr += "," + detailPicMap.get(mGoodsDetailList.get(i));
                } else {
                    detailPicStr = detailPicMap.get(mGoodsDetailList.get(i));
                }
                detilPicNum++;
            }
        }

        int picNum = 0;
        String picStr = "";
        for (int i = 0; i < mGoodsList.size(); i++) {
            if (goodsPicMap.containsKey(mGoodsList.get(i))) {
                if (picNum > 0) {
                    picStr += "," + goodsPicMap.get(mGoodsList.get(i));
                } else {
                    picStr = goodsPicMap.get(mGoodsList.get(i));
                }
                picNum++;
            }
        }

        goodsEntity.currentprice = newPriceEt.getText().toString();
        goodsEntity.details = goodsDetailEt.getText().toString();
        goodsEntity.goodsname = goodsNameEt.getText().toString();
        goodsEntity.goodsrule = goodsGgEt.getText().toString();
        goodsEntity.label = shoptypeBtn.getText().toString();
        goodsEntity.location = goodsSignBtn.getText().toString();
        goodsEntity.modelnumber = goodsTypeEt.getText().toString();
        goodsEntity.originalprice = oldPriceEt.getText().toString();
        goodsEntity.storeid = storeid;
        // Joins stored names with new ids: up "a.jpg,b.jpg" plus detailPicStr "u1" gives
        // "a.jpg,b.jpg,u1". If there is no new id, up is sent unchanged; if up is empty, only "u1"
        // is sent.
        if (TextUtils.isEmpty(detailPicStr)) {
            goodsEntity.detailspic = up;
        } else if (TextUtils.isEmpty(up)) {
            goodsEntity.detailspic = detailPicStr;
        } else {
            goodsEntity.detailspic = up + "," + detailPicStr ;
        }

        // Same join for goods pictures, using down.
        if (TextUtils.isEmpty(picStr)) {
            goodsEntity.goodspic = down;
        } else if (TextUtils.isEmpty(down)) {
            goodsEntity.goodspic = picStr;
        } else {
            goodsEntity.goodspic = down + "," + picStr ;
        }

        // The id tells the server which record to update; the other fields are overwritten with
        // the current form values.
        goodsEntity.id = goodsInfo.id;
        goodsEntity.createuser = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("id","");


        String jsonStr = new Gson().toJson(goodsEntity);
        showProgressDialog();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "goods/update",GoodsEditActivity.this,jsonStr,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissPgDialog();
                        ToastUtil.showToast(GoodsEditActivity.this, "更新失败");
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(GoodsEditActivity.this, "更新成功");
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(GoodsEditActivity.this, response.msg);
                                break;
                        }

                    }
                });
    }

    // 删除商品
    private void requestdelGoods() {

        ShopGoodsEntity goodsEntity = new ShopGoodsEntity();

        // Deletion goes through the update endpoint as a status change. Only status "9" and the id
        // are set on a fresh entity.
        goodsEntity.status = "9";
        goodsEntity.id = goodsInfo.id;
        String jsonStr = new Gson().toJson(goodsEntity);
        showProgressDialog();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "goods/update",GoodsEditActivity.this,jsonStr,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissPgDialog();
                        ToastUtil.showToast(GoodsEditActivity.this, "删除失败");
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(GoodsEditActivity.this, "删除成功");
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(GoodsEditActivity.this, response.msg);
                                break;
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Label and picker results count only on RESULT_OK; a cancelled screen leaves the form as
        // it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99: // 从标签筛选页面返回
                    if (data != null) {
                        String signStr = data.getStringExtra("sign");
                        shoptypeBtn.setText(signStr);
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST: // 从相册选择返回的图片
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(selectList);
                    break;
            }
        }

        // 11 is a custom code from the preview screen, not RESULT_OK, so it is checked outside the
        // block above.
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toShowPicList = data.getStringArrayListExtra("img_list");
            switch (imgType) {
                case "0": // 刷新详情图
                    // Clearing and refilling keeps the same list instance the adapter wraps, so
                    // notifyDataSetChanged shows the new content.
                    mGoodsDetailList.clear();
                    mGoodsDetailList.addAll(toShowPicList);
                    // Drops map entries for pictures removed in the preview, so checkData and the
                    // submit methods no longer count them.
                    pruneMap(detailPicMap, toShowPicList);

                    up = "";
                    for (int i= 0; i < toShowPicList.size(); i++) {
                        // Stripping the files/ URL prefix turns each remaining full URL back into a
                        // stored name, so up or down then lists only the images left after
                        // preview. A local path without that prefix is skipped, since its upload
                        // id comes from the map.
                        String picPath = toShowPicList.get(i);
                        String prefix = getString(R.string.http_url_required) + "files/";
                        if (picPath.startsWith(prefix)) {
                            String relativePath = picPath.substring(prefix.length());
                            up = TextUtils.isEmpty(up) ? relativePath : up + "," + relativePath;
                        }
                    }
                    mGoodsDetailAdapter.notifyDataSetChanged();
                    break;

                case "1": // 刷新商品图
                    // Same refresh as the detail case, for the goods list, goodsPicMap and down.
                    mGoodsList.clear();
                    mGoodsList.addAll(toShowPicList);
                    pruneMap(goodsPicMap, toShowPicList);
                    down = "";
                    for (int i= 0; i < toShowPicList.size(); i++) {
                        String picPath = toShowPicList.get(i);
                        String prefix = getString(R.string.http_url_required) + "files/";
                        if (picPath.startsWith(prefix)) {
                            String relativePath = picPath.substring(prefix.length());
                            down = TextUtils.isEmpty(down) ? relativePath : down + "," + relativePath;
                        }
                    }
                    mGoodsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            // Only compressed picks are added; the compressed copy's path becomes both the grid
            // entry and the map key used once the upload returns.
            if (localMedia.isCompressed()) {
                String compressPath = localMedia.getCompressPath();
                switch (imgType) {
                    case "0": // 刷新详情图
                        mGoodsDetailList.add(compressPath);
                        mGoodsDetailAdapter.notifyDataSetChanged();
                        // After each add, every list entry that has no map entry yet is handed to
                        // postUpLoadFile.
                        for (int i = 0; i < mGoodsDetailList.size(); i++) {
                            if (!detailPicMap.containsKey(mGoodsDetailList.get(i))) {
                                postUpLoadFile(mGoodsDetailList.get(i));
                            }
                        }
                        break;

                    case "1": // 刷新商品图
                        mGoodsList.add(compressPath);
                        mGoodsAdapter.notifyDataSetChanged();
                        for (int i = 0; i < mGoodsList.size(); i++) {
                            if (!goodsPicMap.containsKey(mGoodsList.get(i))) {
                                postUpLoadFile(mGoodsList.get(i));
                            }
                        }
                        break;
                }
            }
        }
    }

    private void postUpLoadFile(final String filePath) {
        final String uploadType = imgType;
        // The session token from usrInfo goes in a "token" header; if none is stored, an empty
        // string is sent.
        String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");

        final MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        // The file goes in a form part named "type", with its own file name, and is read straight
        // from disk when the request is written.
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody requestBody = builder.build();
        Log.v("uploader", "filePath-->" + filePath);

        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the callbacks on OkHttp's worker thread, so the toast and map updates are
        // posted back with runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(GoodsEditActivity.this, "图片上传失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread. Parsing and the map writes then happen on
                // the UI thread, the same thread where refreshAdapter, pruneMap and generateList
                // touch the maps. An HTTP error status still arrives here, and the JSON code
                // decides the outcome.
                final byte[] bytes = response.body().bytes();
                final String info = new String(bytes, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            // org.json's getString turns a numeric code into text, so both 200 and
                            // "200" match below. A missing key throws JSONException, which ends in
                            // the failure toast.
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            if (codeStr.equals("200")) {
                                // The map is chosen by imgType as it was when the request was
                                // sent.
                                switch (uploadType) {
                                    case "0": // 刷新详情图
                                        detailPicMap.put(filePath,dataJson.getString("uuid"));
                                        break;

                                    case "1": // 刷新商品图
                                        goodsPicMap.put(filePath,dataJson.getString("uuid"));
                                        break;
                                }

                                LogUtilLwq.w("goods","上传图片成功 返回UUID： " + dataJson.getString("uuid"));
                            } else {
                                LogUtil.toastCenter(getApplicationContext(), msgStr);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(GoodsEditActivity.this, "图片上传失败");
                        }

                    }
                });
            }
        });


    }

    /**
     * Keeps a key if the list holds it directly (a local path) or as prefix + key (a stored name).
     * For example, key "a.jpg" survives while the list holds base + "files/a.jpg".
     */
    private void pruneMap(Map<String, String> picMap, List<String> picList) {
        String prefix = getString(R.string.http_url_required) + "files/";
        Iterator<String> iterator = picMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!picList.contains(key) && !picList.contains(prefix + key)) {
                iterator.remove();
            }
        }
    }

    /**
     * Turns a stored comma-separated name string into full URLs for the grid, and seeds the
     * matching map with name→name. For example, "a.jpg,b.jpg" gives two URLs ending in files/a.jpg
     * and files/b.jpg.
     */
    private ArrayList<String> generateList(boolean isDetail, String picStr) {
        ArrayList<String> temList = new ArrayList<>();
        // picStr must be non-null, or split throws.
        String[] picArray = picStr.split(",");
        for (int i = 0; i < picArray.length; i++) {
            String path = getString(R.string.http_url_required).toString() + "files/" + picArray[i];
            temList.add(path);
            if (isDetail) {
                // Key and value are both the stored name. Then pruneMap's prefixed check keeps it
                // while the picture is shown, and checkData sees the map as non-empty.
                detailPicMap.put(picArray[i],picArray[i]);
            } else {
                goodsPicMap.put(picArray[i],picArray[i]);
            }
        }
        return temList;
    }

    /**
     * 类型
     */


    private PopuAdapter popuAdapter;
    /**
     * Popup content view inflated in initView; oneLv inside it lists the units from list.
     */
    private View one;
    private ListView oneLv;
    private List<String> list = new ArrayList<>();
}
