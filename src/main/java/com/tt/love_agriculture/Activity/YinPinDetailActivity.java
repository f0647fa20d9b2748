/*
 * Loads the urlStr of the NyjtItemBean passed under "YinpPinDetail" into the inherited web page,
 * with a fixed course title and back navigation enabled.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.NyjtItemBean;

/**
 * @describe 加载传入条目的URL
 */
public class YinPinDetailActivity extends WebActivity {

    private Intent intent;
    private NyjtItemBean goodsParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        intent = getIntent();
        goodsParam = (NyjtItemBean) intent.getSerializableExtra("YinpPinDetail");
        // Without that extra the fields stay unset and super.initView() is never called.
        if (goodsParam != null) {
            url = goodsParam.urlStr;
            allowGoBack = true;
            title = "课程详情";
            super.initView();
        }
    }


    @Override
    public void rightBtnClick() {
        ToastUtil.showToast(this, "右侧按钮点击");
    }
}
