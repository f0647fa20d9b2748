/*
 * Builds and submits an audio course. The user enters a title, picks a category and writes an
 * introduction, then adds one or more recorded sections. Each section comes back from
 * AddxjActivity through onActivityResult. postUpLoadFile uploads it as a multipart file and, on
 * success, appends it with its server uuid to list, which feeds xjAdapter. The submit button
 * validates the form and calls initNetwork, which turns the adapter's sections into JSON through
 * ProLogList2Json and posts the whole course; a code 200 reply is routed through handler to close
 * the screen.
 */
package com.tt.love_agriculture.yxanv2.kecheng;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mylhyl.superdialog.SuperDialog;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Model.QuestionsModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.XiaojieBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddKechengActivity extends AppCompatActivity{

    private RelativeLayout backBtn,leimu_rel;
    private TextView titleTv,txt_right,add_luyin;
    private EditText et_title,content_kc;
    private TextView tx_leimu;
    private ListView zjListview;
    private LinearLayout txt_linear;
    /**
     * Adapter over list; its getData supplies the sections that initNetwork submits, and its
     * getCount gates submission.
     */
    private XjAdapter  xjAdapter;
    /**
     * Sections whose upload has succeeded, in the order the uploads completed; only
     * postUpLoadFile's success path appends to it.
     */
    private List<XiaojieBean> list=new ArrayList<>();
    SharedPreferences sPreferences;
    /**
     * Created in onActivityResult before each upload, so it stays null until the first section is
     * returned.
     */
    LoadingDialog dialog;
    /**
     * Built in onCreate and used for the course save and every file upload; the category fetch
     * goes through OkHttpClientManager instead.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Rebuilt on every category fetch. typeList keeps name, id and status per entry, while
     * typeList1 keeps only the names in the same order, which is what the picker shows.
     */
    private List<QuestionsModel> typeList;
    private List<String> typeList1;
    /**
     * Value that initNetwork sends as category; it stays empty until a picker entry is tapped, and
     * the picker stores that entry's name here.
     */
    private String lbid="";

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages are
     * handled there; this lets the network callback show the toast and finish the activity on the
     * UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    Toast.makeText(AddKechengActivity.this,"添加音频库成功",Toast.LENGTH_SHORT).show();
                    // Result code 2 with no data, the same code AddxjActivity uses when it returns
                    // a section here.
                    setResult(2, null);
                    finish();
                    break;
                case 2:
                    ToastUtil.showToast(AddKechengActivity.this, "音频上传失败");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Overwritten in onCreate with the launching intent's state extra; getStringExtra yields null
     * when that extra is absent.
     */
    private String state="0";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_kecheng_linear);

        // Lifts every StrictMode thread check, so disk or network work on the main thread is not
        // flagged or penalised.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        state=getIntent().getStringExtra("state");
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache under the external cache
        // directory.
        int cacheSize = 10 * 1024 * 1024;
        // Connect, write and read each wait up to 300 seconds before the call fails into
        // onFailure.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
        initView();
    }

    private void initView() {
        // usrInfo holds the token and user id that are read when the course is saved.
        sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);

        backBtn=(RelativeLayout)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv=(TextView)findViewById(R.id.title_tv);
        titleTv.setText("添加音频库");

        txt_linear=(LinearLayout)findViewById(R.id.txt_linear);
        txt_linear.setVisibility(View.VISIBLE);
        txt_right=(TextView)findViewById(R.id.txt_right);
        txt_right.setText("添加音频");

        txt_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AddKechengActivity.this,AddxjActivity.class);
                // Request code 1 is what onActivityResult matches to recognise a returned section.
                startActivityForResult(intent,1);
            }
        });

        zjListview=(ListView)findViewById(R.id.xj_listview);
        xjAdapter=new XjAdapter(this,list);
        zjListview.setAdapter(xjAdapter);


        et_title=(EditText)findViewById(R.id.et_title);

        leimu_rel=(RelativeLayout)findViewById(R.id.leimu_rel);
        tx_leimu=(TextView)findViewById(R.id.tx_leimu);
        content_kc=(EditText)findViewById(R.id.content_kc);
        add_luyin=(TextView)findViewById(R.id.add_luyin);
        add_luyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and only the first failing one shows a toast. The save
                // request is sent only when the title, the category label and the introduction are
                // all non-empty and at least one uploaded section is present.
                if(TextUtils.isEmpty(et_title.getText().toString())){
                    ToastUtil.showToast(AddKechengActivity.this,"请输入标题");
                }else if(TextUtils.isEmpty(tx_leimu.getText().toString())){
                    ToastUtil.showToast(AddKechengActivity.this,"请选择类目");
                }else if(TextUtils.isEmpty(content_kc.getText().toString())){
                    ToastUtil.showToast(AddKechengActivity.this,"请输入音频介绍");
                }else if(xjAdapter.getCount()==0){
                    ToastUtil.showToast(AddKechengActivity.this,"请先添加音频小节");
                }else{
                    initNetwork();
                }

            }
        });


        // Each tap refetches the category list and opens a fresh picker.
        leimu_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLeimuNetwork();
            }
        });

    }

    /**
     * Downloads the categories from category/15 under the configured base URL and shows their
     * names in a SuperDialog list. Both lists are replaced first, so repeated taps do not pile up
     * duplicates.
     */
    private void initLeimuNetwork() {
        typeList = new ArrayList<>();
        typeList1 = new ArrayList<>();
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "category/15", this, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Expects an object whose data field is an array of objects with name and id.
                    // For example, data holding one item with id 3 and name Fruit yields one model
                    // and one picker entry, Fruit.
                    JSONArray jsonObject = new JSONObject(response).getJSONArray("data");

                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject json = jsonObject.getJSONObject(i);
                        QuestionsModel temp = new QuestionsModel();
                        temp.setStatus("0");
                        temp.setTitle(json.getString("name"));
                        temp.setId(json.getString("id"));

                        typeList.add(temp);
                        typeList1.add(json.getString("name"));
                    }

                    // Touching outside does not close the picker; tapping an entry fills the
                    // label.
                    new SuperDialog.Builder(AddKechengActivity.this).setShowAtLocation(Gravity.CENTER_VERTICAL, 0, 0).setCanceledOnTouchOutside(false).setItems(typeList1, getResources().getColor(R.color.black), 40, 100, new SuperDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // position indexes typeList1, which keeps the same order as the array
                            // in the response.
                            tx_leimu.setText(typeList1.get(position));
                            lbid = typeList1.get(position);
                        }
                    }).build();

                } catch (JSONException e) {
                    // A malformed reply skips the picker entirely, and nothing is shown to the
                    // user.
                    e.printStackTrace();
                }
                System.out.println("##############################" + response);


            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    /**
     * Sends the finished course as one JSON POST to avcourse/save, with the stored token as a
     * header. Only a reply whose code is the string 200 has an effect, which is to post message 1
     * to handler.
     */
    private  void  initNetwork(){

        String tokenStr = sPreferences.getString("token","");
        HashMap<String, Object> map = new HashMap<>();
        // The same typeid A is also stamped on every child row by ProLogList2Json.
        map.put("typeid", "A");
        map.put("userid", sPreferences.getString("id",""));
        // The title is trimmed, but the content is sent exactly as typed.
        map.put("title", et_title.getText().toString().trim());
        map.put("category", lbid);
        map.put("content", content_kc.getText().toString());

        // children is a list of maps, so Gson serialises it as a nested JSON array inside the same
        // object.
        map.put("children", ProLogList2Json(xjAdapter.getData()));
        String json = new Gson().toJson(map);
        System.out.println("#########################json" + ProLogList2Json(xjAdapter.getData()));
        System.out.println("#########################json" + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "avcourse/save")
                .post(body)
                .build();
        // enqueue runs the request off the main thread, and its callbacks run on an OkHttp worker
        // thread.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback()  {
            @Override
            public void onFailure(Call call, IOException e) {
                //异步请求未执行
                LogUtil.log("请求失败");
                if (dialog!=null){
                    dialog.dismiss();
                }
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("#######################" + response.toString());
                // bytes() reads the whole body into memory before it is decoded as UTF-8.
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");

                LogUtil.log(info);

                try {
                    JSONObject dataJson = new JSONObject(info);
                    // code is read as a string; a reply with any other value, or one that is not
                    // JSON, leaves the screen open and tells the user.
                    if (dataJson.getString("code").equals("200")) {

                        // The message goes through handler so that the toast and finish run on the
                        // main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                handler.sendEmptyMessage(1);
                            }
                        }).start();

                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 1 from the add-section button and result 2 from AddxjActivity.
        // Leaving that screen by its back button sets no result, so nothing is uploaded.
        if(requestCode==1&&resultCode==2){
            System.out.println("#######################2"+data.getStringExtra("audio_path"));
            // The dialog blocks input, cannot be cancelled, and is dismissed once postUpLoadFile's
            // request completes.
            dialog=new LoadingDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // elpased carries the duration in milliseconds as a string, and time carries the
            // formatted timestamp, both as set by AddxjActivity.
            postUpLoadFile(data.getStringExtra("audio_path"),data.getStringExtra("title"),data.getStringExtra("elpased"),data.getStringExtra("time"));
        }
    }

    /**
     * Uploads one recorded file to uploadfile as a multipart form. On code 200 it records the
     * section with the uuid the server returns; title, elpased and time are final so that the
     * success callback can use them.
     */
    private void postUpLoadFile(final String filepath, final String title, final String elpased, final String time) {
        final String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");
        MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        RequestBody requestBody = null;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filepath);

        // The file goes in a form field named type, with the file's own name as its filename.
        builder.addFormDataPart(
                "type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));

        requestBody = builder.build();
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .addHeader("Connection", "close")
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //异步请求未执行
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog!=null){
                            dialog.dismiss();
                        }
                        LogUtil.toastCenter(getApplicationContext(), "音频上传失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //异步请求已执行 - 解析response
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");

                LogUtil.log(info);

                //这里由于不是发到主线程 需要runOnUiThread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog!=null){
                            dialog.dismiss();
                        }
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            // getString throws JSONException when msg is missing, so even a 200
                            // reply without msg lands in the catch and adds no section.
                            String msgStr = dataJson.getString("msg");
                            //成功
                            if (codeStr.equals("200")) {

                                // The local path is kept alongside the uuid, but only the uuid
                                // reaches the save request, as attachment.
                                XiaojieBean xiaojieBean=new XiaojieBean();
                                xiaojieBean.setTitle(title);
                                System.out.println("###############"+elpased);
                                xiaojieBean.setFilelength(elpased);
                                xiaojieBean.setFilepath(filepath);
                                xiaojieBean.setTime(time);
                                System.out.println("#################22222##########"+dataJson.getString("uuid"));
                                xiaojieBean.setUuid(dataJson.getString("uuid"));
                                // Sections are appended in completion order, and the same list
                                // object is handed back to the adapter to refresh it.
                                list.add(xiaojieBean);
                                xjAdapter.setData(list);

                            } else {
                                LogUtil.toastCenter(AddKechengActivity.this, msgStr);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.toastCenter(AddKechengActivity.this, "音频上传失败");
                        }

                    }
                });
            }
        });



    }


    /**
     * Converts the sections into plain maps for Gson, one row each: title, attachment from the
     * uuid, duration from the file length string, a fixed typeid of A, and createtime from the
     * section's time. For example, a section titled Intro with uuid u1 and length 5000 becomes
     * title Intro, attachment u1, duration 5000, typeid A. An empty list gives an empty array.
     */
    public static List<Map<String, Object>> ProLogList2Json(List<XiaojieBean> list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (XiaojieBean pLog : list) {
            Map<String, Object> jo = new HashMap<>();

            jo.put("title", pLog.getTitle());
            jo.put("attachment", pLog.getUuid());
            jo.put("duration", pLog.getFilelength());
            jo.put("typeid", "A");
            jo.put("createtime", pLog.getTime());
            rows.add(jo);
        }
        return rows;
    }

}
