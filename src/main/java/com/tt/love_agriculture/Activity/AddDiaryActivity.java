/*
 * Lets the user write a diary entry with a title, body text and a day, and saves it to the server.
 * The day comes from a year-month-day picker built once in onCreate; its callback writes the
 * formatted day into the date label. The save button reads the three fields back, checks them and
 * posts them as JSON. A 200 reply closes the screen with result code 222, while any other reply or
 * a network error goes to OkHttpClientManager.doFail along with the waiting dialog.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.PromptUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.json.DiaryJson;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddDiaryActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mContext;                                               //管理上下文
    private RelativeLayout backBtn;                                          //返回按键
    private TextView save;                                                       //保存日记
    private EditText diaryTitle;                                                 //日记标题
    private EditText diaryContext;                                              //日记内容
    private RelativeLayout diaryDateRl;                                        //日记时间
    private TextView diaryTime;                                                  //日记时间
    /**
     * Created by requestSaveDiary just before the request is sent; the response callback dismisses
     * and clears it on success and hands it to doFail otherwise.
     */
    private Dialog dialog;                                                       //等待对话框
    private TimePickerView pvTime;                                               //时间选择器



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diary);
        mContext = this;
        initView();
        // Must run after mContext is assigned, because the picker builder is given mContext.
        initTimePicker();
    }
    /**
     * 初始化控件
     */
    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        diaryTitle = (EditText) findViewById(R.id.diary_title);
        diaryContext = (EditText) findViewById(R.id.diary_context);
        diaryDateRl = (RelativeLayout) findViewById(R.id.diary_date_rl);
        diaryDateRl.setOnClickListener(this);
        diaryTime = (TextView) findViewById(R.id.diary_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.diary_date_rl:
                // The keyboard may still be open from the title or content field, so it is hidden
                // before the picker is shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                if (pvTime != null) {
                    pvTime.show(v);
                }
                break;
                //保存日记
            case R.id.save:
                // The checks run in order: title, then content, then date, each on trimmed text,
                // so whitespace alone counts as empty. Only the first empty field gets a toast,
                // and nothing is sent until all three have text.
                if (TextUtils.isEmpty(diaryTitle.getText().toString().trim())){
                    ToastUtil.showToast(mContext,"请输入您的标题");
                }else if (TextUtils.isEmpty(diaryContext.getText().toString().trim())){
                    ToastUtil.showToast(mContext,"请输入您要记录的日记内容");
                }else if (TextUtils.isEmpty(diaryTime.getText().toString().trim())){
                    ToastUtil.showToast(mContext,"请输入您要记录时间");
                }else {
                    requestSaveDiary();
                }
                break;
        }
    }

    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0, so this lower bound is the first day of 1900. Calendar.set
        // only changes the date fields and leaves the current time of day in place.
        startDate.set(1900,0,1);
        Calendar endDate = Calendar.getInstance();
        // Sets the date fields to today's own values. This calendar is both the initial selection
        // and the upper bound of the range, so no future day can be picked.
        endDate.set(endDate.get(Calendar.YEAR),endDate.get(Calendar.MONTH),endDate.get(Calendar.DAY_OF_MONTH));

        pvTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The label holds the formatted text, not the Date, and both the save check and
                // the request read it back from there.
                diaryTime.setText(getTime(date));
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setLabel("","","","","","")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(endDate)
                .setRangDate(startDate,endDate)
                .build();
    }
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Formats the day as a four-digit year, then a two-digit month and a two-digit day, joined
        // by hyphens and zero padded. The time of day is dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    private void requestSaveDiary() {
        // The dialog is kept in a field so the asynchronous callbacks below can dismiss it or pass
        // it on.
        dialog = PromptUtil.showProgressMessage(getString(R.string.waiting_msg), mContext, null);
        SharedPreferences preferences = mContext.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // If no id is stored under "usrInfo", an empty user id is sent as is.
        String userid = preferences.getString("id", "");
        DiaryJson mJson = new DiaryJson();
        // Every entry saved from this screen carries the type id "DA".
        mJson.typeid = "DA";
        mJson.title = diaryTitle.getText().toString().trim();
        mJson.content = diaryContext.getText().toString().trim();
        // The saved time is the label text exactly as getTime produced it.
        mJson.recoredtime = diaryTime.getText().toString().trim();
        mJson.userid = userid;
        String userParams = new Gson().toJson(mJson);
        // The endpoint is the base URL string resource with "apparticle/save" appended, and the
        // body is the Gson JSON of mJson.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "apparticle/save", mContext, userParams.toString(), new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("devtag", "请求错误");
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
            }
            @Override
            public void onResponse(ResponseBean response) {
                LogUtilLwq.v("devtag", "onResponse:" + response.toString());
                switch (response.code) {
                    case 200:
                        // The dialog is dismissed only if it is still showing, then cleared so it
                        // is not dismissed a second time.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtil.showToast(mContext,"日记保存成功");
                        Intent intent = new Intent();
                        // Result code 222 with an empty intent tells the caller a diary was saved.
                        // Leaving with the back button does not set a result, so the caller gets
                        // the default canceled result.
                        setResult(222,intent);
                        finish();
                        break;
                    default:
                        // Any code other than 200 passes the server's message and code, as
                        // strings, to doFail. The screen stays open so the user can try again.
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }
            }
        });
    }
}
