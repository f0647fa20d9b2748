/*
 * Registers an account from a phone number, SMS code and password. The send-code and register
 * buttons each build a form-encoded POST body from the text fields and enqueue it on one OkHttp
 * client. The callbacks run off the UI thread, so every toast and navigation is posted back with
 * runOnUiThread. A successful registration closes this screen and, when the "style" extra is 1 or
 * absent, opens LoginActivity.
 */
package com.tt.love_agriculture.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tt.love_agriculture.CountDownTimerButton;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private EditText phoneET, codeET, pwET;
    private TextView toLoginTV;
    private Button registerBtn;
    private OkHttpClient mOkHttpClient;
    private CountDownTimerButton sendCodeBtn;
    /**
     * Marks bodies as UTF-8 form-urlencoded key=value pairs, which is how postSendCode and
     * postRegister build them.
     */
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    //跳转意图:1进入登录页面，0不进入
    private int sytle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initOkHttpClient();
    }

    public void initView() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        toLoginTV = (TextView) findViewById(R.id.toLoginTV);
        toLoginTV.setOnClickListener(this);
        sendCodeBtn = (CountDownTimerButton) findViewById(R.id.sendCodeBtn);
        sendCodeBtn.setOnClickListener(this);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        phoneET = (EditText) findViewById(R.id.phoneET);
        codeET = (EditText) findViewById(R.id.codeET);
        pwET = (EditText) findViewById(R.id.pwET);

        // A missing "style" extra defaults to 1, so a plain launch goes on to login after
        // registering.
        sytle = getIntent().getIntExtra("style", 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.toLoginTV:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.sendCodeBtn:
                postSendCode();
                break;
            case R.id.registerBtn:
                postRegister();
                break;
            default:
                break;
        }
    }

    private void initOkHttpClient() {
        // 创建okHttpClient对象
        File sdcache = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the private
        // cache directory is used instead.
        if (sdcache == null) sdcache = getCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder()
                //设置连接超时时间
                .connectTimeout(15, TimeUnit.SECONDS)
                //设置写入超时时间
                .writeTimeout(20, TimeUnit.SECONDS)
                //设置读取超时时间
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    // Form-encodes a field value so characters like '&' or '+' survive the request body
    private static String encodeFormValue(CharSequence value) {
        try {
            // Spaces become '+' and reserved characters are percent-encoded, for example "a&b c"
            // becomes "a%26b+c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback returns the
            // raw text only if that lookup somehow fails.
            return String.valueOf(value);
        }
    }

    /**
     * OkHttp delivers callbacks on a background thread, so toasts are posted to the UI thread
     * here.
     */
    private void toastOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.toastCenter(getApplicationContext(), msg);
            }
        });
    }

    private void postSendCode() {
        // length() counts characters, not digits, so any 11-character entry passes. The register
        // path uses the same check.
        if (phoneET.length() != 11) {
            LogUtil.toastCenter(getApplicationContext(), "请输入正确电话号码...");
        } else {
            // The countdown is started before the request is enqueued, independent of how the
            // request turns out.
            sendCodeBtn.startTimer();
            // With a phone of 13800000000, the body is "codeType=0&mobile=13800000000".
            String json = "codeType=0" +
                    "&mobile=" + encodeFormValue(phoneET.getText());
            RequestBody formBody = RequestBody.create(JSON, json);
            //创建一个Request
            final Request request = new Request.Builder()
                    .url(getString(R.string.http_url_required).toString() + "sms/sendcode")
                    .post(formBody)
                    .build();
            //new call
            Call call = mOkHttpClient.newCall(request);
//请求加入调度
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures write a log and show a message while the timer still runs.
                    LogUtil.log("请求失败");
                    toastOnUi("请求失败，请稍后重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] b = response.body().bytes();
                    final String info = new String(b, "UTF-8");
                    LogUtil.log(info);
                    try {
                        JSONObject dataJson = new JSONObject(info);
                        // getString turns a numeric code into text, so a server value 200 compares
                        // equal to "200". A missing code or msg throws into the catch below.
                        final String codeStr = dataJson.getString("code");
                        final String msgStr = dataJson.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Non-200 replies show the server's own msg text instead of a
                                // fixed message.
                                if (codeStr.equals("200")) {
                                    LogUtil.toastCenter(getApplicationContext(), "发送成功");
                                } else {
                                    LogUtil.toastCenter(getApplicationContext(), msgStr);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toastOnUi("服务器返回数据异常");
                    }
                }
            });
        }
    }

    private void postRegister() {
        // Only the phone length is checked. The code and password are sent as entered, even when
        // they are empty.
        if (phoneET.length() != 11) {
            LogUtil.toastCenter(getApplicationContext(), "请输入正确电话号码...");
        } else {
            // Example: phone 13800000000, code 1234 and password p&w give
            // "mobile=13800000000&code=1234&password=p%26w".
            String json = "mobile=" + encodeFormValue(phoneET.getText()) +
                    "&code=" + encodeFormValue(codeET.getText()) +
                    "&password=" + encodeFormValue(pwET.getText());
            RequestBody formBody = RequestBody.create(JSON, json);
            //创建一个Request
            final Request request = new Request.Builder()
                    .url(getString(R.string.http_url_required).toString() + "register")
                    .post(formBody)
                    .build();
            //new call
            Call call = mOkHttpClient.newCall(request);
//请求加入调度
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.log("请求失败");
                    toastOnUi("请求失败，请稍后重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] b = response.body().bytes();
                    final String info = new String(b, "UTF-8");
                    LogUtil.log(info);
                    try {
                        JSONObject dataJson = new JSONObject(info);
                        final String codeStr = dataJson.getString("code");
                        final String msgStr = dataJson.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // As in postSendCode, a numeric 200 from the server arrives here
                                // as the string "200".
                                if (codeStr.equals("200")) {
                                    LogUtil.toastCenter(getApplicationContext(), "注册成功");
                                    // finish does not stop this runnable, so LoginActivity still
                                    // starts and the keyboard is still hidden after it.
                                    finish();
                                    if (sytle == 1) {
                                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                    // Using the decor view's window token hides the keyboard
                                    // whichever field had focus.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//强制隐藏Android输入法窗口
                                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                                } else {
                                    LogUtil.toastCenter(getApplicationContext(), msgStr);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // Malformed JSON or missing code or msg fields are printed and the user
                        // is shown a message.
                        e.printStackTrace();
                        toastOnUi("服务器返回数据异常");
                    }
                }
            });
        }
    }
}
