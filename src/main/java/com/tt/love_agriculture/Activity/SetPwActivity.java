/*
 * Resets a password by SMS verification: the user enters a phone number and asks the server for a
 * code, then submits the phone, code and new password together. onCreate builds the OkHttp client
 * before initView wires the buttons, so both post methods can rely on mOkHttpClient being set.
 * Each post method checks the phone length and builds a form body with encode. It then enqueues
 * the call and moves back to the UI thread to show the server's answer in a toast. A successful
 * reset closes the screen.
 */
package com.tt.love_agriculture.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class SetPwActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton backBtn;
    private CountDownTimerButton sendCodeBtn;
    private Button commitBtn;

    private OkHttpClient mOkHttpClient;
    /**
     * Form content type with a UTF-8 charset, shared by both request bodies; the body strings are
     * key=value pairs joined by '&', which matches this type.
     */
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");


    private EditText phoneET;
    private EditText codeET;
    private EditText pwET;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);

        initOkHttpClient();
        initView();
    }


    public void initView() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        sendCodeBtn = (CountDownTimerButton) findViewById(R.id.sendCodeBtn);
        sendCodeBtn.setOnClickListener(this);
        commitBtn = (Button) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(this);

        phoneET = (EditText)findViewById(R.id.phoneET);
        codeET = (EditText)findViewById(R.id.codeET);
        pwET = (EditText)findViewById(R.id.pwET);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.sendCodeBtn:
                postSendCode();
                break;
            case R.id.commitBtn:
                postResetPW();
                break;
            default:
                break;
        }
    }



    private void initOkHttpClient() {

        // 10 * 1024 * 1024 = 10,485,760 bytes is the upper limit on the size of the response
        // cache.
        final int IO_BUFFER_SIZE = 10 * 1024 * 1024;

        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();

        // Connecting gives up after 15 s, and a stalled write or read after 20 s; a timeout
        // reaches onFailure as an IOException.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), IO_BUFFER_SIZE));

        mOkHttpClient = builder.build();
    }

    // Form values must be URL-encoded so characters like '&' or '=' don't break the body
    private static String encode(CharSequence value) {
        try {
            // For example "a&b c" becomes "a%26b+c": '&' turns into %26 and a space into '+'.
            return URLEncoder.encode(value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Reached only if UTF-8 is unsupported, which the Java platform requires it never to
            // be; the value is then sent unencoded.
            return value.toString();
        }
    }

    private void toastOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.toastCenter(getApplicationContext(), msg);
            }
        });
    }


    private void postSendCode(){
        // Only the length is checked: any 11 characters pass, while 10 or 12 characters show a
        // toast and send nothing.
        if(phoneET.length()!= 11){
            LogUtil.toastCenter(getApplicationContext(),"请输入正确电话号码...");
            return;
        }
        // The countdown starts before the request is queued, so it runs even when the request
        // later fails or the server rejects the number.
        sendCodeBtn.startTimer();

        // 设置请求参数
        String json = "codeType=1&mobile=" + encode(phoneET.getText());  // 格式必须为 parama1=xx&param2=xx
        RequestBody formBody = RequestBody.create(JSON,json);
        // The base URL string is joined directly to the path, so it has to end with a separator
        // for "sms/sendcode" to form a valid address.
        final Request request = new Request.Builder().url(getString(R.string.http_url_required).toString()+"sms/sendcode").post(formBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure or timeout is logged and shown as a toast.
                LogUtil.log("请求失败");
                toastOnUi("请求失败，请稍后重试");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // bytes() reads the whole body into memory and closes it, so the body can't be
                // read a second time; it is decoded as UTF-8 before parsing.
                byte[] b = response.body().bytes();
                String info = new String(b, "UTF-8");
                LogUtil.log( info);

                try {
                    JSONObject dataJson = new JSONObject(info);
                    // getString throws if "code" or "msg" is absent, which lands in the catch
                    // below and shows an error toast; a numeric code such as 200 is turned into
                    // the text "200".
                    final String codeStr =  dataJson.getString("code");
                    final String msgStr =  dataJson.getString("msg");
                    // OkHttp callbacks run off the main thread, and toasts must be shown on it, so
                    // the result is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(codeStr.equals("200")){
                                LogUtil.toastCenter(getApplicationContext(), "发送成功");
                            }else{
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

    private void postResetPW(){
        // Same 11-character check as postSendCode; the code and new password are not checked here,
        // so empty fields are sent as empty parameters.
        if(phoneET.length()!= 11){
            LogUtil.toastCenter(getApplicationContext(),"请输入正确电话号码...");
            return;
        }

        // 设置请求参数
        String json = "mobile=" + encode(phoneET.getText())
                + "&code=" + encode(codeET.getText())
                + "&newPassword=" + encode(pwET.getText());
        RequestBody formBody = RequestBody.create(JSON,json);
        final Request request = new Request.Builder().url(getString(R.string.http_url_required).toString()+"resetpwdbysmscode").post(formBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                toastOnUi("请求失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] b = response.body().bytes();
                String info = new String(b, "UTF-8");
                LogUtil.log(info);

                try {
                    JSONObject dataJson = new JSONObject(info);
                    final String codeStr =  dataJson.getString("code");
                    final String msgStr =  dataJson.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On "200" the toast is shown and finish() closes the screen; any
                            // other code keeps the screen open with the server's msg, so the user
                            // can try again.
                            if(codeStr.equals("200")){
                                LogUtil.toastCenter(getApplicationContext(), "密码修改成功" );
                                finish();
                            }else{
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
