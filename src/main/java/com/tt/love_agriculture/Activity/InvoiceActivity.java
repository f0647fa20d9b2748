/*
 * Lets the user pick a personal or enterprise invoice header, saves it to the server, and returns
 * to the screen that started it. onCreate finds the views and reads the current type and up to two
 * saved beans from the launching intent. It then pre-fills the form, loads a notice text from
 * assets and wires the listeners. The type string currInvoiceType is the shared state:
 * radioGroupTab keeps it in step with the checked button, checkData validates the form and picks
 * save or update by whether a bean for that type was passed in, and a 200 reply ends in returnPre,
 * which sends the type back as the result.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.InvoiceBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnIv;
    private TextView noticeTv;
    private RadioButton enterpriseRb;
    private RadioButton personalRb;
    private TextView billNameTv;
    private RadioGroup rg;
    private EditText nameEt;
    private EditText codeEt;
    private Button okBtn;
    private Intent mIntent;
    private TextView titleTv;
    /**
     * Holds "1" for enterprise and "0" for personal once radioGroupTab has run; the intent may
     * deliver null or another value, which initInvoice maps onto one of the two.
     */
    private String currInvoiceType;
    /**
     * Existing headers passed in by the caller; null means no header of that kind exists yet, so
     * confirming sends a save instead of an update.
     */
    private InvoiceBean personInvoice;
    private InvoiceBean enterpInvoice;
    private LinearLayout codeLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_head);
        initView();
        // initData runs before initEvent, so the first radioGroupTab call made from initInvoice
        // sets the buttons while no check listener is attached yet.
        initData();
        initEvent();
    }

    private void initView() {
        returnIv = (ImageView) findViewById(R.id.return_iv);
        noticeTv = (TextView) findViewById(R.id.bill_notice_tv);
        enterpriseRb = (RadioButton) findViewById(R.id.enterprise_rb);
        personalRb = (RadioButton) findViewById(R.id.personal_rb);
        billNameTv = (TextView) findViewById(R.id.bill_name_tv);
        rg = (RadioGroup) findViewById(R.id.bill_gp);
        nameEt = (EditText) findViewById(R.id.name_et);
        codeEt = (EditText) findViewById(R.id.organization_code_et);
        okBtn = (Button) findViewById(R.id.ok_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        codeLL = (LinearLayout) findViewById(R.id.code_ll);
    }

    // 初始化数据
    private void initData() {
        mIntent = getIntent();
        currInvoiceType = mIntent.getStringExtra("InvoiceCurrType");
        personInvoice = (InvoiceBean) mIntent.getSerializableExtra("PersonInvoice");
        enterpInvoice = (InvoiceBean) mIntent.getSerializableExtra("EnterPriseInvoice");
        initInvoice();
        showBillNotice(noticeTv);
        titleTv.setText("选择抬头");
    }

    private void initEvent() {
        okBtn.setOnClickListener(this);
        returnIv.setOnClickListener(this);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Fires only when the checked button actually changes; radioGroupTab checking a
                // button that is already checked raises no further event, so the two do not loop.
                switch (i) {
                    case R.id.enterprise_rb:
                        radioGroupTab(true);
                        break;
                    case R.id.personal_rb:
                        radioGroupTab(false);
                        break;
                }
            }
        });
    }

    /**
     * Reads the asset named billnotice line by line and shows each line followed by an empty line,
     * so lines a and b display as a, blank, b, blank. If the asset cannot be opened or read, the
     * stack trace is printed and the view keeps its layout text; the reader is closed in either
     * case.
     */
    private void showBillNotice(TextView tv) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("billnotice")));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line + "\n");
                stringBuilder.append("\n");
            }
            tv.setText(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validation follows whichever button is checked: enterprise needs a name and an organisation
     * code, personal only a name, and whitespace-only input counts as empty after trim. Both types
     * share nameEt, so text typed under one type stays when switching to the other.
     */
    private void checkData() {
        if (enterpriseRb.isChecked()) { //if选择的是企业
            if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
                ToastUtil.showToast(this, "请填写公司名称");
            } else if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
                ToastUtil.showToast(this, "请填写组织机构代码");
            } else {
                // Save versus update is decided by whether the caller passed a bean for the
                // checked type, not by what the user typed.
                if (enterpInvoice == null) {
                    addInvoice();
                } else {
                    updateInvoice();
                }
            }
        } else if (personalRb.isChecked()) {//if选择的是个人
            if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
                ToastUtil.showToast(this, "请填写名称");
            } else {
                if (personInvoice == null) {
                    addInvoice();
                } else {
                    updateInvoice();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                checkData();
                break;
            case R.id.return_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressLint("WrongConstant")
    private void radioGroupTab(boolean isEnterprise) {
        // Setting currInvoiceType here keeps it matched to the checked button, which addInvoice,
        // updateInvoice and returnPre rely on. Hiding codeLL for personal hides the code field,
        // and its text is then left out of the request.
        if (isEnterprise) {
            enterpriseRb.setChecked(true);
            billNameTv.setText("公司名称");
            enterpriseRb.setChecked(true);
            codeLL.setVisibility(LinearLayout.VISIBLE);
            currInvoiceType = "1";
        } else {
            personalRb.setChecked(true);
            billNameTv.setText("名称");
            personalRb.setChecked(true);
            codeLL.setVisibility(LinearLayout.GONE);
            currInvoiceType = "0";
        }
    }

    /**
     * 增加发票信息并返回到提交界面
     */
    private void addInvoice() {
        // The dialog opened here is closed in both callbacks, on network error and on any server
        // reply.
        showProgressDialog();
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        InvoiceBean bean = new InvoiceBean();
        bean.invoicetype = currInvoiceType;
        bean.name = nameEt.getText().toString().trim();
        if ("1".equals(currInvoiceType)) {//企业时 需要有识别码
            bean.orgid = codeEt.getText().toString().trim();
        }
        // userid comes from the usrInfo preferences and is an empty string when no id is stored.
        bean.userid = sPreferences.getString("id", "");
        String jsonStr = new Gson().toJson(bean);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "invoice/save", this, jsonStr, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissPgDialog();
                ToastUtil.showToast(InvoiceActivity.this, "添加发票失败");
            }

            @Override
            public void onResponse(ResponseBean response) {
                dismissPgDialog();
                // Only code 200 returns to the caller; any other code keeps the screen open and
                // shows the server's msg.
                switch (response.code) {
                    case 200:
                        returnPre();
                        break;
                    default:
                        ToastUtil.showToast(InvoiceActivity.this, response.msg);
                        break;
                }
            }
        });

    }

    /**
     * 更新发票信息并返回到提交界面
     */
    private void updateInvoice() {
        showProgressDialog();
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        InvoiceBean bean = new InvoiceBean();
        bean.invoicetype = currInvoiceType;
        bean.name = nameEt.getText().toString().trim();
        if ("1".equals(currInvoiceType)) {//企业时 需要有识别码
            bean.orgid = codeEt.getText().toString().trim();
            // checkData calls this only when the bean for the checked type is non-null, and
            // currInvoiceType follows the checked button, so the bean read here is the one checked
            // for null.
            bean.id = enterpInvoice.id;
        } else {
            bean.id = personInvoice.id;
        }
        bean.userid = sPreferences.getString("id", "");
        String jsonStr = new Gson().toJson(bean);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "invoice/update", this, jsonStr, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissPgDialog();
                ToastUtil.showToast(InvoiceActivity.this, "更新发票失败");
            }

            @Override
            public void onResponse(ResponseBean response) {
                Log.v("invoice_log","response——》"+response);
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        returnPre();
                        break;
                    default:
                        ToastUtil.showToast(InvoiceActivity.this, response.msg);
                        break;
                }
            }
        });
    }

    private void initInvoice() {
        // Null and "0" select personal; any other value, for example "2", selects enterprise, and
        // radioGroupTab then rewrites the type to "1".
        if (!"0".equals(currInvoiceType) && currInvoiceType != null) {    //if公司
            if (enterpInvoice != null) {
                nameEt.setText(enterpInvoice.name);
                codeEt.setText(enterpInvoice.orgid);
            }
            radioGroupTab(true);
        } else {     //申请的个人发票
            if (personInvoice != null) {
                nameEt.setText(personInvoice.name);
            }
            radioGroupTab(false);
        }
    }

    private void returnPre() {
        // Reuses the launching intent as the result so its extras are carried back; a new one is
        // made only if it is missing.
        if (mIntent == null) {
            mIntent = new Intent();
        }
        // The bean put back is the one this screen received for the current type, not one built
        // from the form; with no earlier bean it is null.
        if ("0".equals(currInvoiceType)) {
            mIntent.putExtra("PersonInvoice", personInvoice);
        } else if ("1".equals(currInvoiceType)) {
            mIntent.putExtra("EnterPriseInvoice", enterpInvoice);
        }
        mIntent.putExtra("InvoiceCurrType", currInvoiceType);
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
