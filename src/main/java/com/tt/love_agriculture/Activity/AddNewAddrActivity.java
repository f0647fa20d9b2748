/*
 * Shows a form that adds a delivery address or edits one, depending on the "type" extra ("new" or
 * "update"), with the address itself passed as the serializable "addr_bean" extra. onCreate binds
 * the views, fills the form in update mode and starts a background thread that parses the bundled
 * province.json into three index-aligned lists of provinces, cities and districts. Tapping the
 * area field opens a three-column picker over those lists once parsing has finished. Saving checks
 * the form, copies it into an AddrBean and posts it as JSON to useraddress/save or
 * useraddress/update. On code 200 the bean is returned to the caller with RESULT_OK.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.GetJsonDataUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.AddrBean;
import com.tt.love_agriculture.bean.JsonBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 用于添加地址/编辑地址
 */
public class AddNewAddrActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleTv;
    private TextView addrTv;
    private ImageView returnBtn;
    private Button saveBtn;
    private EditText contactEt;
    private EditText telEt;
    private EditText detailEt;
    private CheckBox setDefaultCb;
    private Intent mIntent;                                        //传递intent用来回传数据
    private AddrBean addrBean = null;                              //地址实例
    private String type;                                           //判断 add or update
    private Dialog dialog;                                         //异步网络请求所需对话框

    /**
     * These hold the chosen area. In update mode they are filled from the passed bean, otherwise
     * by the picker, and checkData copies them into the bean.
     */
    private String provinceStr;
    private String cityStr;
    private String countryStr;

    /**
     * These are the picker's three columns, aligned by index. options2Items.get(p) holds the city
     * names of province p, and options3Items.get(p).get(c) holds the districts of city c in that
     * province.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * This flag is volatile because the background parse thread sets it and the UI thread reads it
     * in onClick. It also becomes true after a failed parse, in which case the lists stay empty.
     */
    private volatile boolean isLoaded = false;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_newaddr);
        // initData writes into the views, so it must run after initView.
        initView();
        initData();
        initEvent();//设置监听器
    }

    @SuppressLint("WrongConstant")
    private void initView(){
        titleTv = (TextView) findViewById(R.id.title_tv);
        saveBtn = (Button) findViewById(R.id.right_btn);
        saveBtn.setVisibility(View.VISIBLE);
        addrTv = (TextView) findViewById(R.id.area_tv);
        contactEt = (EditText) findViewById(R.id.receive_contact_et);
        telEt = (EditText) findViewById(R.id.tel_et);
        detailEt = (EditText) findViewById(R.id.detail_addr_tv);
        returnBtn = (ImageView)findViewById(R.id.return_iv);
        setDefaultCb = (CheckBox) findViewById(R.id.set_default_addr_cb);
    }

    @SuppressLint("WrongConstant")
    private void initData(){
        mIntent = getIntent();
        // This is null when the caller sends no bean. Update mode reads its fields directly, so
        // "update" requires this extra.
        addrBean = (AddrBean) mIntent.getSerializableExtra("addr_bean");
        //获取传递过来的 type 类型
        type = mIntent.getStringExtra("type");  //"new"/"update"
        if ("new".equals(type)) {
            titleTv.setText("添加新地址");
        } else if ("update".equals(type)) {
            titleTv.setText("编辑地址");
            // In update mode addrBean is non-null, so checkData never reads the checkbox, and the
            // bean keeps whatever default flag it arrived with.
            setDefaultCb.setVisibility(View.GONE);
            //初始化省市区数据
            if (!TextUtils.isEmpty(addrBean.province)){
                provinceStr = addrBean.province;
                cityStr = addrBean.city;
                countryStr = addrBean.county;
                // Here the parts are joined with spaces, while the picker callback joins them
                // without any separator.
                addrTv.setText(addrBean.province+" "+addrBean.city+" "+addrBean.county);
                addrTv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                addrTv.setTextColor(getResources().getColor(R.color.normal_txt_color));
            }
            if (!TextUtils.isEmpty(addrBean.contacts)){
                contactEt.setText(addrBean.contacts);
            }
            telEt.setText(String.valueOf(addrBean.mobile));
            if (!TextUtils.isEmpty(addrBean.detailaddress)){
                detailEt.setText(addrBean.detailaddress);
            }
        }

        saveBtn.setText("保存");
        //加载地址数据源
        initAddr();

    }

    private void initEvent(){
        addrTv.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
    }

    //加载assets目录下的json文件
    private synchronized void initJsonData() {
        // The method is synchronized and checks this flag first. A second caller therefore waits
        // for a parse already in progress and then returns here. This matters because
        // options2Items and options3Items are appended to rather than replaced, and a second pass
        // would add duplicate entries.
        if (isLoaded) {
            return;
        }
        // GetJsonDataUtil reads the province.json asset into one string.
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");

        ArrayList<JsonBean> jsonBean = parseData(JsonData);
        // The province column is replaced as a whole, while the city and district columns are
        // built up entry by entry in the loop below.
        options1Items = jsonBean;
        //省
        for (int i = 0; i < jsonBean.size(); i++) {
            //市
            ArrayList<String> CityList = new ArrayList<>();
            //地区
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            // For each city, its name goes into the province's city list, and its district list
            // goes into the province's area list at the same index, so the two stay aligned.
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);
                //该城市的所有地区
                ArrayList<String> City_AreaList = new ArrayList<>();
                if (jsonBean.get(i).getCityList().get(c).getArea() != null
                        && jsonBean.get(i).getCityList().get(c).getArea().size() != 0) {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                        City_AreaList.add(AreaName);
                    }
                } else {
                    // A city with no districts gets a single empty string. This keeps a district
                    // column for every city, so options3Items.get(p).get(c) is always in range.
                    // For example, a province with cities A and B, where A has districts x, y and
                    // z and B has none, gives cities [A, B] and districts [[x, y, z], [""]].
                    City_AreaList.add("");
                }
                Province_AreaList.add(City_AreaList);
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
        LogUtilLwq.d("devtag","json 数据解析成功");
        // The flag is set only after all three lists are built, so when it is true the lists are
        // complete.
        isLoaded = true;
    }

    /**
     * Each array element is turned into a JsonBean separately. On any exception the loop stops and
     * the beans parsed so far are returned, possibly none, so the result is never null.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtilLwq.d("devtag","json 数据解析失败");
        }
        return detail;
    }
    private void ShowPickerView() {// 弹出选择器
        // A new picker is built on every tap, and its callback receives the selected index of each
        // of the three columns.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                // The same three indices select the province, city and district strings from the
                // aligned lists.
                provinceStr = options1Items.get(options1).getPickerViewText();
                cityStr = options2Items.get(options1).get(options2);
                countryStr = options3Items.get(options1).get(options2).get(options3);
                addrTv.setText(tx);
                addrTv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                addrTv.setTextColor(getResources().getColor(R.color.normal_txt_color));
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.DKGRAY)
                .setTextColorCenter(Color.DKGRAY) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    private void initAddr(){
        // The thread field keeps this from starting a second parse thread for the same activity.
        if (thread == null) {//如果已创建就不再重新创建子线程了
            LogUtilLwq.d("devtag","开始解析地址数据");
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 写子线程中的操作,解析省市区数据
                    initJsonData();
                }
            });
            thread.start();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.area_tv:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The keyboard is hidden first, since the contact, phone or detail field may
                    // still have focus.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                // Before the background parse finishes, a tap waits for it on the UI
                // thread and shows no picker; the next tap opens it.
                if (isLoaded) {
                    ShowPickerView();
                }else {
                    initJsonData();
                    LogUtilLwq.d("devtag","数据暂未解析成功，请等待");
                }
                break;
                //返回键
            case R.id.return_iv:
                // Result code 0 is the value of RESULT_CANCELED, so the caller receives no
                // address.
                setResult(0);
                finish();
                break;
                //保存
            case R.id.right_btn:
                // Nothing is sent when a check fails, or when the type is neither "new" nor
                // "update".
                if (checkData()) {
                    if ("new".equals(type)){
                        requestAddNewAddr(addrBean);
                    }else if ("update".equals(type)) {
                        requestUpdateAddr(addrBean);
                    }

                }
                break;
        }
    }

    //检查数据有效性
    private boolean checkData(){
        boolean isOk = false;
        // The checks run in order, and only the first failing one shows a toast.
        if (TextUtils.isEmpty(contactEt.getText().toString())){
            ToastUtil.showToast(this,"请填写收货人");
        }else if (TextUtils.isEmpty(telEt.getText().toString())){
            ToastUtil.showToast(this,"请填写联系电话");
        }else if (telEt.length() != 11){
            ToastUtil.showToast(this,"联系电话输入错误");
        }else if (TextUtils.isEmpty(addrTv.getText().toString()) || "请选择".equals(addrTv.getText().toString())){
            ToastUtil.showToast(this,"请选择区域");
        } else if (TextUtils.isEmpty(detailEt.getText().toString())){
            ToastUtil.showToast(this,"请填写详细地址");
        }else if (detailEt.getText().toString().trim().length() < 5){
            // The five-character minimum is measured on the trimmed text, but the untrimmed text
            // is what gets saved.
            ToastUtil.showToast(this,"详细地址不得少于5个字符");
        }else{
            // In new mode the bean is created here and the default flag is read from the checkbox
            // only at that moment. If a request fails and the user saves again, the existing bean
            // is reused and a changed checkbox is not read. In update mode the passed bean is
            // edited in place, so fields this form does not touch are sent back unchanged.
            if (addrBean == null){
                addrBean = new AddrBean();
                if(setDefaultCb != null) {
                    addrBean.setIsDefault(setDefaultCb.isChecked());
                }
            }
            addrBean.contacts = contactEt.getText().toString();
            addrBean.mobile = telEt.getText().toString();
            // In "update" mode these start as the address's own area, so an unchanged area is sent
            // as it was.
            addrBean.province = provinceStr;
            addrBean.city = cityStr;
            addrBean.county = countryStr;
            addrBean.detailaddress = detailEt.getText().toString();
            isOk = true;
        }

        return isOk;
    }

    /**
     * 请求网络添加地址
     */
    private void requestAddNewAddr(final AddrBean addrBean) {
        //拼接网络请求参数
        SharedPreferences preferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        // Only the add path sets the user id, taken from "usrInfo". It is empty if no id is
        // stored. The update path sends whatever user id the passed bean already had.
        String userid = preferences.getString("id","");
        addrBean.userid = userid;

        // The whole bean is serialized, including the default flag set in checkData.
        String jsonStr = new Gson().toJson(addrBean);

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required)+"useraddress/save", AddNewAddrActivity.this, jsonStr, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, AddNewAddrActivity.this);
            }

            @Override
            public void onResponse(ResponseBean response) {
                switch (response.code) {
                    case 200:
                        // The launching intent is reused as the result, with "addr_bean"
                        // overwritten by the saved bean so the caller gets the new values.
                        mIntent.putExtra("addr_bean", addrBean);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), AddNewAddrActivity.this);
                        break;
                }
            }
        });
    }
    /**
     * 请求网络修改地址
     */
    private void requestUpdateAddr(final AddrBean addrBean){
        //拼接网络请求参数
        Map<String,String> map = new HashMap<>();

        // The edited bean is sent as it stands, with no user id added.
        String jsonStr = new Gson().toJson(addrBean);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required)+ "useraddress/update", AddNewAddrActivity.this, jsonStr, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, AddNewAddrActivity.this);
            }
            @Override
            public void onResponse(ResponseBean response) {
                switch (response.code) {
                    case 200:
                        mIntent.putExtra("addr_bean",addrBean);
                        setResult(RESULT_OK, mIntent);
                        finish();
                        break;
                    default:
                        // Any code other than 200 passes the server's message and code to doFail,
                        // and the form stays open so the user can save again.
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), AddNewAddrActivity.this);
                        break;
                }
            }
        });
    }
}
