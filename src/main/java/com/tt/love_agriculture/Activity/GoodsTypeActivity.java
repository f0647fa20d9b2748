/*
 * Lets the user pick a goods category and returns the chosen name to the screen that started it.
 * It fetches category/20 with a GET request, stores the returned entities in typelist, and shows
 * their names through a SimpleAdapter. Tapping a row sends that entity's name back as the "sign"
 * extra with RESULT_OK and closes the page. The progress dialog helpers come from BaseActivity.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsTypeEntity;
import com.tt.love_agriculture.bean.GoodsTypeListEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsTypeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backBtn;
    private ListView typeLv;
    /**
     * Null until a code 200 response with data arrives; row positions in the list match indexes
     * here.
     */
    private List<GoodsTypeEntity> typelist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_type);
        initView();
        initData();
        // Listeners are attached before the request, so taps only reach rows after refreshList has
        // set the adapter.
        initEvent();
        getTypeList();
    }

    @SuppressLint("WrongConstant")
    private void initView(){
        backBtn=(ImageView)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        typeLv=(ListView)findViewById(R.id.type_lv);
    }

    @SuppressLint("WrongConstant")
    private void initData() {
    }


    private void initEvent(){
        backBtn.setOnClickListener(this);
        typeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                // Position i maps directly to typelist because getAdapterData builds its rows in
                // typelist order.
                intent.putExtra("sign",typelist.get(i).name);
                // The caller reads the chosen name from the "sign" extra of this result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }


    /**
     * 获取分类列表
     */
    private void getTypeList() {
        showProgressDialog();
        // The path ends in the fixed value 20, joined as "category/20".
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "category/" + 20, this, new OkHttpClientManager.ResultCallback<GoodsTypeListEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(GoodsTypeActivity.this, "获取标签列表失败");
            }
            @Override
            public void onResponse(GoodsTypeListEntity response) {
                // The dialog is closed on both success and error, before the result is checked.
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        if (response != null && response.data != null) {
                            // If data is null, typelist keeps whatever it held before, and
                            // refreshList still runs.
                            typelist = response.data;
                        }
                        // The list adapter is rebuilt from typelist on every code 200 response.
                        refreshList();
                        break;
                    default:
                        ToastUtil.showToast(GoodsTypeActivity.this, response.msg);
                        break;
                }
            }
        });
    }


    private void refreshList(){
        // Each row map's "item" key is shown in the R.id.menuitem view of R.layout.pop_menuitem.
        SimpleAdapter listAdapter = new SimpleAdapter(this, getAdapterData(),
                R.layout.pop_menuitem, new String[] { "item" },
                new int[] { R.id.menuitem });
        typeLv.setAdapter(listAdapter);
    }
    /**
     * 获得分类列表适配数据
     */
    private List<Map<String, Object>> getAdapterData() {
        // One map per category in typelist order, e.g. two categories give [{item=name0},
        // {item=name1}].
        List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
        for (int i = 0; typelist != null && i < typelist.size(); i++) {
            Map<String, Object> showitem = new HashMap<String, Object>();
            showitem.put("item", typelist.get(i).name);
            listitem.add(showitem);
        }
        return listitem;
    }

}
