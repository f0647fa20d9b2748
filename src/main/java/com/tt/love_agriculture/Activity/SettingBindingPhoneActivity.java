/*
 * Lets the user enter a phone number to bind, or shows the number already bound. initView reads
 * "phonenumber" from the "usrInfo" preferences. A non-empty value fills and locks the field, hides
 * the bind button and shows a change link that unlocks them again. Tapping bind checks the trimmed
 * number with LittleUtil.isPhoneNumberValid. If it passes, the number is sent to
 * SettingBindingPhoneCodeActivity in the "phone" extra.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;

public class SettingBindingPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private Button bindingPhoneBtn;
    private RelativeLayout backBtn;
    private Activity mContxt;
    private TextView titleTv;

    private EditText bindPhoneEt;

    private LinearLayout txt_linear;
    private TextView txt_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bindingphone);
        mContxt = this;

        // titleTv is assigned only inside initView, so the title can be set only after this call.
        initView();
        titleTv.setText("绑定手机");
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        bindingPhoneBtn = (Button) findViewById(R.id.bindingPhoneBtn);
        bindingPhoneBtn.setOnClickListener(this);
        bindPhoneEt = (EditText) findViewById(R.id.bind_phone_et);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setOnClickListener(this);

        txt_linear = (LinearLayout) findViewById(R.id.txt_linear);
        // Hidden by default; it is shown below only when a stored number exists.
        txt_linear.setVisibility(View.GONE);
        txt_right = (TextView) findViewById(R.id.txt_right);

        // Read only when the screen is created; an empty string, which logout also writes, counts
        // as no bound number.
        SharedPreferences usrInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String phonenumber = usrInfo.getString("phonenumber","");
        if(!phonenumber.equals("")){
            bindPhoneEt.setText(phonenumber);
            bindPhoneEt.setEnabled(false);
            bindingPhoneBtn.setVisibility(View.GONE);
            txt_linear.setVisibility(View.VISIBLE);
        }

        txt_right.setText("修改手机");
        txt_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhoneEt.setEnabled(true);
                bindingPhoneBtn.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.bindingPhoneBtn:
                // The trimmed text is both the one validated and the one sent, so surrounding
                // spaces never reach the next screen.
                if(LittleUtil.isPhoneNumberValid(bindPhoneEt.getText().toString().trim())){
                    Intent intent=new Intent();
                    intent.setClass(mContxt, SettingBindingPhoneCodeActivity.class);
                    intent.putExtra("phone",bindPhoneEt.getText().toString().trim());
                    startActivity(intent);
                }else {
                    // An invalid number only shows a toast; the field keeps its text for
                    // correction.
                    ToastUtil.showToast(mContxt,getString(R.string.tip_phone_invisible));
                }
                break;
            default:
                break;
        }

    }
}
