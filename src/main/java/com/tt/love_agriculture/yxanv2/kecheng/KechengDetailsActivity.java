/*
 * Shows one audio course for editing: it loads the course named by the "kid" extra, lets the user
 * change its title, category and description, adds newly recorded sections by uploading them, and
 * saves or deletes the whole course on the server. Data from the info request fills the form
 * fields and the shared list that KechengDetAdapter shows. AddxjActivity hands a recording back
 * through onActivityResult; postUpLoadFile uploads it and appends a bean to that same list, and
 * initUpdateNetwork turns the adapter's list into the update request. OkHttp callbacks reach the UI
 * through runOnUiThread or the handler, and a successful save or delete ends the activity with
 * result code 2.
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
import com.tt.love_agriculture.bean.KcDetailsBean;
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

public class KechengDetailsActivity extends AppCompatActivity {

    private RelativeLayout backBtn;
    private TextView titleTv;
    private LinearLayout txt_linear;
    private TextView txt_right;
    /**
     * Backing list for KechengDetAdapter; the info response and each successful upload append to
     * it, so its order is the section order sent on save.
     */
    private List<KcDetailsBean> list = new ArrayList<>();
    private ListView zjListview;
    private String title="音频库明细";
    /**
     * Course id from the launching intent; every info, update and delete request is built from it.
     */
    private String kid="";
    /**
     * Client for the POST requests (update and upload); its callbacks run on OkHttp worker
     * threads, not the main thread.
     */
    private OkHttpClient mOkHttpClient;
    private KechengDetAdapter kechengDetAdapter;
    private EditText et_title;
    private RelativeLayout leimu_rel;
    private TextView tx_leimu;
    private EditText content_kc;
    private List<QuestionsModel> typeList;
    /**
     * Category names in the same order as typeList, used as the item labels of the category
     * picker.
     */
    private List<String> typeList1;
    private TextView add_luyin;
    /**
     * Value sent as "category" on save; it is filled from the info response or from the picker and
     * stays "" when the server returns a null category.
     */
    private String lbid="";
    /**
     * Loading dialog shown while an upload runs; it stays null until the first recording comes
     * back.
     */
    LoadingDialog dialog;
    SharedPreferences sPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kecheng_list_activity);

        // Permits every operation on the main thread, so StrictMode does not flag disk or network
        // work done there.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        title=getIntent().getStringExtra("title");
        kid=getIntent().getStringExtra("kid");
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache kept in the external cache
        // directory.
        int cacheSize = 10 * 1024 * 1024;
        // Timeouts of 300 seconds for connect, write and read leave time to upload long audio
        // files.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)

                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        mOkHttpClient = builder.build();
        // Runs after mOkHttpClient is built, because initView starts requests and sets up handlers
        // that use it.
        initView();
    }

    private void initView() {
        // The "usrInfo" preferences supply the "token" header and the "id" user id for later
        // requests.
        sPreferences=getSharedPreferences("usrInfo",MODE_PRIVATE);
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("音频详情页");

        txt_linear = (LinearLayout) findViewById(R.id.txt_linear);
        txt_linear.setVisibility(View.VISIBLE);
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setText("音频课程编辑");
        txt_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(KechengDetailsActivity.this,AddxjActivity.class);
                // Request code 11 is the one onActivityResult checks to accept a new recording.
                startActivityForResult(intent,11);
            }
        });

        zjListview= (ListView) findViewById(R.id.kc_de_lv);
        kechengDetAdapter=new KechengDetAdapter(KechengDetailsActivity.this,list);
        zjListview.setAdapter(kechengDetAdapter);
        // The info request starts once the adapter is attached, so parsed sections can be pushed
        // into it through setData.
        initNetwork();
        // The adapter's callback deletes the whole course by kid, not one section; on any response
        // it returns result 2 and closes, and errors are ignored.
        kechengDetAdapter.setsubClickListener(new KechengDetAdapter.SubClickListener() {
            @Override
            public void OntopicClickListener() {
                OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "avcourse/delete/"+kid, KechengDetailsActivity.this, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("##############"+response);
                        setResult(2,null);
                        finish();
                    }
                });
            }
        });
        et_title= (EditText) findViewById(R.id.et_title);
        leimu_rel= (RelativeLayout) findViewById(R.id.leimu_rel);
        tx_leimu= (TextView) findViewById(R.id.tx_leimu);
        content_kc= (EditText) findViewById(R.id.content_kc);
        add_luyin= (TextView) findViewById(R.id.add_luyin);
        add_luyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order title, category label, then description; the first empty one
                // shows its toast, and only when all three are filled does the save request go
                // out.
                if(TextUtils.isEmpty(et_title.getText().toString())){
                    ToastUtil.showToast(KechengDetailsActivity.this,"请输入标题");
                }
                else if(TextUtils.isEmpty(tx_leimu.getText().toString())){
                    ToastUtil.showToast(KechengDetailsActivity.this,"请选择类目");
                }
                else if(TextUtils.isEmpty(content_kc.getText().toString())){
                    ToastUtil.showToast(KechengDetailsActivity.this,"请输入音频介绍");
                }
                else {
                    initUpdateNetwork();
                }
            }
        });
// Each tap fetches the category list again and opens the picker from the fresh data.
leimu_rel.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        initLeimuNetwork();
    }
});
    }
/**
 * Saves the course by POSTing it as JSON to avcourse/update with the stored token as a header.
 */
private  void initUpdateNetwork(){
    String tokenStr =sPreferences.getString("token", "");
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("id", kid);
    map.put("typeid", "A");
    map.put("userid",sPreferences.getString("id", ""));
    map.put("title",et_title.getText().toString().trim());
    map.put("category",lbid);
    map.put("content",content_kc.getText().toString());
    // Sections come from the adapter's current data, so deletions made in the list are reflected
    // in what is saved.
    map.put("children", ProLogList2Json(kechengDetAdapter.getData()));
    // Gson turns the map, including the nested list of section maps, into a single JSON object
    // string.
    String json = new Gson().toJson(map);
    System.out.println("#############################"+json);
    // 创建一个RequestBody(参数1：数据类型 参数2传递的json串)
    RequestBody formBody = RequestBody.create(MediaType
            .parse("application/json"), json);
    // json为String类型的json数据
    final okhttp3.Request request = new okhttp3.Request.Builder().addHeader("token",tokenStr).url(getString(R.string.http_url_required).toString() + "avcourse/update")
            .post(formBody).build();
    Call call = mOkHttpClient.newCall(request);
    // Network failures are logged and reported to the user; the screen stays open.
    call.enqueue(new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.log("请求失败");
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onResponse(Call call, final Response response)
                throws IOException {
            System.out.println("#######################"+response.toString());
            // The body is read fully as UTF-8 before parsing; a body that is not JSON, or has no
            // "code" field, ends in the JSONException branch, which tells the user too.
            byte[] b = response.body().bytes();
            final String info = new String(b, "UTF-8");
            LogUtil.log(info);
            final JSONObject json;
            try {
                json = new JSONObject(info);
                // Only the string "200" counts as success; any other code tells the user the save
                // failed and leaves the screen open.
                if(json.getString("code").equals("200")){
                    // The message goes to the handler, which runs on the main thread, so the toast
                    // and finish happen there and not on the OkHttp thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    }).start();

                }else {
                    handler.sendEmptyMessage(3);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }
        }
    });
}
    //音频库类目列表
    private void initLeimuNetwork(){
        // Both lists are replaced on each call, so opening the picker again does not add duplicate
        // entries.
        typeList=new ArrayList<>();
        typeList1=new ArrayList<>();
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "category/21", this, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonObject = new JSONObject(response).getJSONArray("data");
                    // For each category object, a model with status "0", its name and its id goes
                    // into typeList, and the name alone goes into typeList1 at the same index.
                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject json = jsonObject.getJSONObject(i);
                        QuestionsModel temp = new QuestionsModel();
                        temp.setStatus("0");
                        temp.setTitle(json.getString("name"));
                        temp.setId(json.getString("id"));
                        typeList.add(temp);
                        typeList1.add(json.getString("name"));
                    }
                    // The picker is built only after parsing succeeds; if "data" is missing, the
                    // JSONException skips the dialog and no picker appears.
                    new SuperDialog.Builder(KechengDetailsActivity.this)
                            .setShowAtLocation(Gravity.CENTER_VERTICAL, 0, 0)
                            .setCanceledOnTouchOutside(false)
                            .setItems(typeList1, getResources().getColor(R.color.black), 40, 100, new SuperDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // Both the label and lbid get the chosen name string from
                                    // typeList1 at the tapped position.
                                    tx_leimu.setText(typeList1.get(position));
                                    lbid= typeList1.get(position);
                                }
                            }).build();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println("##############################"+response);
            }
        });
    }
    /**
     * Loads the course from avcourse/info/{kid} and copies the first entry of "data" into the form
     * and the section list; an empty "data" array changes nothing.
     */
    private  void initNetwork(){
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "avcourse/info/"+kid, this, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                System.out.println("########################"+response);
                try {
                    JSONArray json1 = new JSONObject(response).getJSONArray("data");
                    if(json1.length()>0){
                        JSONObject js = json1.getJSONObject(0);
                        et_title.setText(js.getString("title"));
                        // A JSON null category would otherwise be read as text by getString, so it
                        // is mapped to "" to keep lbid and the label empty.
                        if(js.isNull("category")){
                            lbid="";
                        }else {
                            lbid=js.getString("category");
                        }

                        tx_leimu.setText(lbid);
                        content_kc.setText(js.getString("content"));
                        JSONArray jsonArray=js.getJSONArray("children");
                        // Each child is appended to the existing list rather than replacing it, so
                        // calling this twice would list the sections twice.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jso=jsonArray.getJSONObject(i);
                            KcDetailsBean keCengBean=new KcDetailsBean();
                            keCengBean.setId(jso.getString("id"));
                            keCengBean.setTitle(jso.getString("title"));
                            keCengBean.setCreatetime(jso.getString("createtime"));
                            keCengBean.setAttachment(jso.getString("attachment"));
                            keCengBean.setDuration(jso.getString("duration"));
                            list.add(keCengBean);
                        }
                        // The same list object is handed back to the adapter so that it redraws
                        // with the new rows.
                        kechengDetAdapter.setData(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from request 11 carries a recording; any other result, such as
        // backing out of AddxjActivity, is ignored.
        if (requestCode==11&&resultCode==2){
            dialog = new LoadingDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by the user, so it stays up until the upload callback
            // closes it.
            dialog.setCancelable(false);
            dialog.show();
            // The extras "audio_path", "title" and "elpased" give the file to upload and the
            // section's title and duration.
            postUpLoadFile(data.getStringExtra("audio_path"),data.getStringExtra("title"),data.getStringExtra("elpased"));
        }

    }
    /**
     * Uploads one audio file as multipart form data to uploadfile; on success it appends a new
     * section whose attachment is the uuid the server returns.
     */
    private void postUpLoadFile(String filePath, final String title, final String  elpased) {
        String tokenStr = getSharedPreferences("usrInfo",MODE_PRIVATE).getString("token", "");
        MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        RequestBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        // 创建RequestBody，把上传的文件放入
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        requestBody = builder.build();
        // 创建Request，设置URL，并没入RequestBody创建call
        final okhttp3.Request request = new okhttp3.Request.Builder().addHeader("token",tokenStr).addHeader("Connection", "close")
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is closed and message 2 makes the handler show
                // the upload-failed toast on the main thread.
                if (null != dialog) {
                    dialog.dismiss();
                }
                handler.sendEmptyMessage(2);
                System.out.println("##########################"+e.getMessage());
                System.out.println("##########################"+e.toString());
                LogUtil.log("请求失败");
            }
            @Override
            public void onResponse(Call call, final Response response)
                    throws IOException {
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                // Parsing and list changes run on the UI thread because they update the adapter
                // and the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            // 获取返回state
                            String codeStr = dataJson.getString("code");
                            // 获取返回消息
                            String msgStr = dataJson.getString("msg");
                            // Only when the code is "200" is a section added; any other code
                            // shows the server's "msg" as a centred toast.
                            if (codeStr.equals("200")) {
                                KcDetailsBean xiaojieBean=new KcDetailsBean();
                                xiaojieBean.setTitle(title);
                                xiaojieBean.setDuration(elpased);
                                // Typeid "A" and style "01" mark the new section; the id and
                                // createtime stay unset because the server has not stored it yet.
                                xiaojieBean.setTypeid("A");
                                xiaojieBean.setStyle("01");
                                System.out.println("#################22222##########"+dataJson.getString("uuid"));
                                xiaojieBean.setAttachment(dataJson.getString("uuid"));
                                list.add(xiaojieBean);
                                kechengDetAdapter.setData(list);
                            } else {
                                LogUtil.toastCenter(KechengDetailsActivity.this, msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
            }
        });
    }
    /**
     * Turns each section into a map of title, attachment, duration and typeid "A"; id, createtime
     * and style are left out. For example, one bean with title "t1", attachment "u1" and duration
     * "30" gives [{title:"t1", attachment:"u1", duration:"30", typeid:"A"}], and an empty list
     * gives [].
     */
    public static List<Map<String, Object>> ProLogList2Json(
            List<KcDetailsBean> list) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Map<String, Object> jo;
        for (KcDetailsBean pLog : list) {
            jo = new HashMap<String, Object>();
            jo.put("title", pLog.getTitle());
            jo.put("attachment", pLog.getAttachment());
            jo.put("duration", pLog.getDuration());
            jo.put("typeid", "A");
            rows.add(jo);
        }
        return rows;
    }

    /**
     * Created as a field on the main thread, so its messages are handled there: 1 means the save
     * succeeded, 2 means the upload failed, and 3 means the save failed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(KechengDetailsActivity.this,"保存音频库成功",Toast.LENGTH_SHORT).show();
                    // Result code 2 with no data tells the caller the course changed, the same
                    // code the delete path uses.
                    setResult(2,null);
                    finish();
                    break;
                case 2:
                    ToastUtil.showToast(KechengDetailsActivity.this,"音频上传失败");
                    break;
                case 3:
                    ToastUtil.showToast(KechengDetailsActivity.this,"保存音频库失败");
                    break;
            }
        }
    };
}
