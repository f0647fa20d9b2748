/*
 * Shows the shipment trace of the order held in MainConstant.goodsOrderBean. initData reads that
 * order, starts a tracking query with its carrier code and waybill number, and attaches the list
 * adapter. The query listener parses the JSON reply with Gson into OrderTracesBean, then on the UI
 * thread dismisses the progress dialog and fills the list and header. onCreate calls initView
 * before initData because initData writes into the views it finds.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.Adapter.YzscLogisticsAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.KdniaoTrackQueryAPI;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.LogisticsBean;
import com.tt.love_agriculture.bean.OrderTracesBean;
import com.tt.love_agriculture.callback.OrderTrackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流 物流详情
 */
public class LogisticsDetailActivity extends BaseActivity implements View.OnClickListener {

    
    private TextView titleTv;
    private ImageView returnBtn;
    private ListView logiLv;
    private YzscLogisticsAdapter mAdapter;

    private ImageView goodsIv;
    private TextView curStatusTv;
    private TextView logiCodeTv;
    private TextView companyTelTv;
    
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    private GoodsOrderBean goodsBean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_logistics_detail);
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        titleTv = (TextView)findViewById(R.id.title_tv);
        returnBtn = (ImageView)findViewById(R.id.return_iv);
        logiLv=(ListView)findViewById(R.id.logi_lv);

        goodsIv = (ImageView)findViewById(R.id.goods_ic_iv);
        curStatusTv = (TextView)findViewById(R.id.logi_status_tv);
        logiCodeTv = (TextView)findViewById(R.id.logi_code_tv);
        companyTelTv = (TextView)findViewById(R.id.logi_official_tel);
        
    }

    @SuppressLint("WrongConstant")
    private void initData() {
        // Image loader and display config are created only on the first call.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
            config = new BitmapDisplayConfig();
        }
        titleTv.setText("物流详情");
        // The order comes from a static shared field, so the calling screen must set it before
        // starting this activity; a null value throws on the next line.
        goodsBean = MainConstant.goodsOrderBean;
        Log.e("track",goodsBean.shipcompanycode+"      "+goodsBean.shipno);
        requestTrack(goodsBean.shipcompanycode,goodsBean.shipno);
        
        mAdapter=new YzscLogisticsAdapter(this);
        logiLv.setAdapter(mAdapter);

    }

    @SuppressLint("WrongConstant")
    private void initEvent() {
        returnBtn.setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_iv:
                finish();
                break;
            
        }
    }

    /**
     * Shows the progress dialog here; it is dismissed inside the query callback.
     */
    private void requestTrack(String kdCode, String kdOrdCode) {
        showProgressDialog();
        try {
            //物流数据查询接口
            KdniaoTrackQueryAPI api = new KdniaoTrackQueryAPI();
            
            api.getOrderTracesByJson(this, kdCode,
                    kdOrdCode, new OrderTrackListener() {

                        @Override
                        public void onOrderReturn(String res) {

                            Log.e("ccc",res);
                            Gson gson = new Gson();
                            // Gson maps the reply's Traces list and Reason text onto
                            // OrderTracesBean.
                            final OrderTracesBean bean = gson.fromJson(res, OrderTracesBean.class);
                            Log.v("traces", "bean-->" + bean);
                            
                            //调用主线程
                            LogisticsDetailActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    dismissPgDialog();
                                    // At least one trace fills the list and header; a parsed reply
                                    // with no traces shows its Reason as a toast; a null bean only
                                    // dismisses the dialog.
                                    if (bean!=null && bean.Traces.size()>0)
            
                                    {
                                        mAdapter.refreshLogistics(generateList(bean));
                                        // Status and phone are fixed texts; the header shows the
                                        // carrier name and waybill number, e.g. "Carrier：123456".
                                        curStatusTv.setText("运输中");
                                        logiCodeTv.setText(goodsBean.shipcompany+"："+goodsBean.shipno);
                                        companyTelTv.setText("未知");
                                        // The picture is the head image of the first goods item in
                                        // the order.
                                        loadImage(goodsBean.goods.get(0).goodsinfo.headpic,goodsIv);

                                    } else if (bean != null) {
                                        ToastUtil.showToast(LogisticsDetailActivity.this, bean.Reason);
                                    }
                                }
                            });
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns each trace into one list row, keeping the reply's order.
     */
    private List<LogisticsBean> generateList(OrderTracesBean tracesBean) {
        List<LogisticsBean> logicList = new ArrayList<>();
        for (int i = 0; i < tracesBean.Traces.size(); i++) {

            LogisticsBean be = new LogisticsBean();
            // For AcceptTime in "yyyy-MM-dd HH:mm:ss" form, characters 2–9 give "yy-MM-dd" and
            // everything from index 11 gives "HH:mm:ss"; a shorter string throws
            // StringIndexOutOfBoundsException.
            be.date = tracesBean.Traces.get(i).AcceptTime.substring(2, 10);
            be.time = tracesBean.Traces.get(i).AcceptTime.substring(11);
            be.isReal = true;
            be.status = "运输中";
            be.detail = tracesBean.Traces.get(i).AcceptStation;

            // The first row is marked as the start and the last as the end; with a single trace
            // the second check wins, so the row is marked as the end.
            if (i == 0) {
                be.status = "订单开始";
            }
            if (i == tracesBean.Traces.size()-1) {
                be.status = "订单结束";
            }
            logicList.add(be);
        }
        return logicList;
    }
}
