/*
 * Shows a title-less daily sign-in popup and, as soon as it is created, posts a gold-coin save
 * request to the server. The "+5" label is fixed text set locally and does not depend on the
 * server's reply. Closing the popup only finishes the activity. A failed request or a non-200
 * reply is passed to the shared failure handler.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;

//签到弹框
public class SignActivity extends Activity implements View.OnClickListener {

    private TextView signGoldNum;
    private Activity mContext;
    private Dialog dialog;
    private ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the platform throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //无标题
        setContentView(R.layout.activity_sign);
        mContext = this;
        initView();
        initDate();

        // The reward request fires once per creation of this activity, so recreating it, for
        // example on rotation, posts it again.
        requestSignSuccess();

    }

    private void initView() {
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);
        signGoldNum = (TextView) findViewById(R.id.sign_gold_num);
    }

    private void initDate() {
        // The shown amount and the "amount" parameter sent in requestSignSuccess are separate
        // literals, so change them together.
        signGoldNum.setText("+ 5 金币");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            default:
                break;
        }
    }


    public void requestSignSuccess() {
        HashMap<String, String> params = new HashMap<>();

        // Both values go as string form parameters: typeid selects the record type and amount is
        // the number of coins, matching the label shown to the user.
        params.put("typeid", "5");
        params.put("amount", "5");

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "goldcoin/save", mContext, params, new OkHttpClientManager.ResultCallback<ResponseBean>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("liwq", "请求失败");
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
            }

            @Override
            public void onResponse(ResponseBean response) {
                switch (response.code) {
                    // A successful save needs no further action, because the popup already shows
                    // the reward.
                    case 200:


                        break;
                    default:
                        // The server's msg and code are converted with String.valueOf, so a null
                        // msg reaches doFail as the text "null" and not as a null value.
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }


            }
        });
    }
}
