/*
 * Runs the phone-and-password sign-in screen, with a WeChat sign-in button and links to the
 * register and set-password screens. A login tap checks the inputs, then POSTs a form body to the
 * base URL plus "login" on the OkHttp client built in onCreate. On a "200" reply it saves the user
 * fields into the "usrInfo" preferences, starts the IM-sign and focus-list requests, broadcasts
 * "webview" and closes. The "state" extra from the starting intent decides whether the screen
 * hands back result code 2 on success.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.bean.FocusBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button loginBtn;
    private ImageButton backBtn;
    private TextView toRegisterTV,toSetPwTV;
    private EditText phoneET,passWordET;

    /**
     * Content type for the login body; the body is a key=value&key=value string, so it is declared
     * form-urlencoded in UTF-8 even though the constant is named JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    private OkHttpClient mOkHttpClient;

    private ImageView wxLoginIv;
    /**
     * Starts empty rather than null so the success handler can call state.equals("1") without a
     * null check; onCreate overwrites it only when the extra is present.
     */
    private String state ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if(getIntent().getStringExtra("state")!=null){
            state = getIntent().getStringExtra("state");
        }
        initView();
        // Must run before any login tap, because postLogin uses mOkHttpClient directly.
        initOkHttpClient();
    }

    /**
     * Finds the views and routes all their clicks to onClick; taps on the two input fields reach
     * the default branch and do nothing.
     */
    public void initView(){
        loginBtn= (Button) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        backBtn= (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        toRegisterTV= (TextView) findViewById(R.id.toRegisterTV);
        toRegisterTV.setOnClickListener(this);
        toSetPwTV= (TextView) findViewById(R.id.toSetPwTV);
        toSetPwTV.setOnClickListener(this);

        phoneET= (EditText) findViewById(R.id.phoneET);
        phoneET.setOnClickListener(this);
        passWordET= (EditText) findViewById(R.id.passWordET);
        passWordET.setOnClickListener(this);
        
        wxLoginIv =  (ImageView) findViewById(R.id.ivWeixin);
        wxLoginIv.setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loginBtn:
                postLogin();
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.ivWeixin:
                setWXLogin();
                break;
            case R.id.toRegisterTV:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity is opened with "style" set to 2.
                intent.putExtra("style",2);
                startActivity(intent);
                break;
            case R.id.toSetPwTV:
                Intent intent2= new Intent(LoginActivity.this, SetPwActivity.class);
                startActivity(intent2);
                break;
            default:

                break;
        }
    }
    /**
     * Builds the client with a 15 s connect timeout, 20 s read and write timeouts and a response
     * cache in the app's external cache directory.
     */
    private void initOkHttpClient() {
        //设置缓存目录 cache
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes, i.e. 10 MiB.
        int cacheSize = 10 * 1024 * 1024;//缓存大小
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = client.build();
    }


    /**
     * Checks run in order and stop at the first failure: the phone field must hold exactly 11
     * characters (10 or 12 is rejected), then the password must be non-empty; only then is a
     * request sent.
     */
    private void postLogin() {
        if (phoneET.getText().length()!=11){
            LogUtil.toastCenter(getApplicationContext(),"手机号码有误，请重新输入");
        }else if (passWordET.getText().length()==0){
            LogUtil.toastCenter(getApplicationContext(),"请输入密码");
        }else {
            // The typed text is percent-encoded and joined, so phone 12345678901 and password abc give
            // "mobile=12345678901&password=abc".
            String json =  "mobile="+Uri.encode(phoneET.getText().toString())+"&password="+Uri.encode(passWordET.getText().toString());

            final RequestBody formBody = RequestBody.create(JSON, json);
            final Request request = new Request.Builder()
                    .url(getString(R.string.http_url_required).toString()+"login")
                    .post(formBody)
                    .build();
            //新建一个Call对象
            Call call = mOkHttpClient.newCall(request);
            //请求加入调度
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call,  final IOException e) {
                    LogUtil.log("请求失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LogUtil.toastCenter(getApplicationContext(),"登录失败，请检查网络");
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read fully here, off the UI thread, and decoded as UTF-8 before
                    // anything is handed to the UI thread.
                    byte[] b = response.body().bytes();
                    final String info = new String(b,"UTF-8");
                    LogUtil.log(info);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A reply lacking "code", "msg" or a required data field throws
                                // JSONException, which is printed and shown as a failure toast;
                                // nothing is committed.
                                JSONObject dataJson = new JSONObject(info);
                                String codeStr = dataJson.getString("code");
                                String msgStr = dataJson.getString("msg");
                                // getString also returns a numeric code as text, so both "200" and
                                // 200 in the reply take this branch.
                                if (codeStr.equals("200")){
                                    JSONObject dataMap = dataJson.getJSONObject("data");

                                    // "id" and "phonenumber" are required; "token" is read from
                                    // the top level of the reply, not from "data".
                                    SharedPreferences.Editor usrInfo = getSharedPreferences("usrInfo", MODE_PRIVATE).edit();
                                    usrInfo.putString("id",dataMap.getString("id"));
                                    usrInfo.putString("phonenumber",dataMap.getString("phonenumber"));
                                    usrInfo.putString("token",dataJson.getString("token"));
                                    // Optional fields are written only when present; a missing key
                                    // is not removed, so a value saved by an earlier login stays
                                    // in "usrInfo".
                                    if (dataMap.has("headpic")){
                                        usrInfo.putString("headpic", dataMap.getString("headpic"));

                                    }
                                    if (dataMap.has("username")){
                                        usrInfo.putString("username", dataMap.getString("username"));
                                    }
                                    if (dataMap.has("sex")){
                                        usrInfo.putString("sex", dataMap.getString("sex"));
                                    }
                                    if (dataMap.has("birth")){
                                        usrInfo.putString("birth", dataMap.getString("birth"));
                                    }
                                    if (dataMap.has("realname")){
                                        usrInfo.putString("realname", dataMap.getString("realname"));
                                    }
                                    if (dataMap.has("idcard")){
                                        usrInfo.putString("idcard", dataMap.getString("idcard"));
                                    }
                                    // Put after the "data" realname in the same editor, so an
                                    // expert's realname replaces it.
                                    if (dataJson.has("expert")){
                                        usrInfo.putString("realname", dataJson.getJSONObject("expert").getString("realname"));
                                    }
                                    // commit writes synchronously, so the saved fields are on disk
                                    // before the follow-up requests below start.
                                    usrInfo.commit();
                                    
                                    getImSign();
                                    requestCollectList();
                                    // When the screen was opened with state "1", the caller
                                    // receives result code 2 with no data intent.
                                    if (state.equals("1")){
                                        setResult(2,null);
                                    }
                                    // Hides the soft keyboard before the activity closes.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                                    // The same "webview" broadcast is also sent by the WeChat
                                    // path.
                                    sendBroadcast(new Intent("webview"));
                                    finish();
                                }else {
                                    // Any code other than "200" shows the server's msg text as a
                                    // toast.
                                    LogUtil.toastCenter(getApplicationContext(),msgStr);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.toastCenter(getApplicationContext(),"登录失败");
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Registers with the WeChat SDK and, if the app is installed, sends a SendAuth request with
     * scope "snsapi_userinfo" and a fixed state string. The screen then broadcasts "webview" and
     * finishes at once, so no auth reply comes back to this activity. The literal 0 is
     * Toast.LENGTH_SHORT, which is why the lint warning is suppressed.
     */
    @SuppressLint("WrongConstant")
    private void setWXLogin() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(this, "您尚未安装微信", Toast.LENGTH_SHORT).show();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
            
            sendBroadcast(new Intent("webview"));
            finish();

        }
        
    }
        /**
         * POSTs hosttype=1 and limit=100 to the base URL plus "focus/list" with a progress dialog
         * that both callbacks dismiss. It is started from the login success handler just before
         * finish(), so its callback can run after the screen has closed.
         */
        private void requestCollectList() {
            showProgressDialog();
            HashMap<String,String> params = new HashMap<>();
            params.put("hosttype","1");
            params.put("limit","100");

            OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "focus/list", this,  params, new OkHttpClientManager.ResultCallback<FocusBean>() {
                @Override
                public void onError(com.squareup.okhttp.Request request, Exception e) {
                    e.printStackTrace();
                    dismissPgDialog();
                    LogUtil.toastCenter(LoginActivity.this,"连接失败");
                }
        
                @Override
                public void onResponse(FocusBean response) {
                    dismissPgDialog();
            
                    // Only code 200 with a non-null page is stored, as response.toString() under
                    // "list" in the "focuslist" preferences; any other code is ignored without a
                    // message.
                    switch (response.code) {
                        case 200:
                            if(response.page!=null) {
                                
                                SharedPreferences.Editor usrInfo = getSharedPreferences("focuslist", MODE_PRIVATE).edit();
                                usrInfo.putString("list",response.toString());
                                usrInfo.commit();
                        
                            }
                            break;
                
                        default:
                            break;
            
                    }
                }
        
            });
    }


}
