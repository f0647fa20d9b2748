/*
 * Lets the user edit their avatar, name, sex and birth date and saves them to the server and to
 * the "usrInfo" preferences. On open it fills the fields from those preferences and builds a date
 * picker, a two-option sex picker and a private OkHttp client. Tapping the avatar either starts
 * the image picker or, once an avatar has been uploaded, opens a preview; the picker result is
 * shown with Glide and each new compressed path is uploaded as a multipart form. A successful
 * upload stores the returned uuid in the shared `Constants.pic_uuid`, which the save request sends
 * as the head picture. Saving posts the fields as JSON and, on code 200, writes them back to the
 * preferences and closes.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.common.Constants;
import com.tt.love_agriculture.json.UpdateUserInfoJson;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户设置
 */
public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout backBtn;
    private RoundedImageView headImg;
    private RelativeLayout headImgRl;
    private EditText username;
    private RelativeLayout usernameRl;
    private TextView sex;
    private RelativeLayout sexRl;
    private TextView birthDay;
    private RelativeLayout birthDayRl;
    private TextView save;
    private OptionsPickerView pvOptions;
    private ArrayList<String> dayItems=new ArrayList<>();
    LayoutInflater inflater;
    private TimePickerView pvTime;
    /**
     * Reference to this activity, assigned in onCreate before initView; initDate, the time
     * picker and image loading use it as their Context.
     */
    private Activity mContext;
    // 图片集合
    private ArrayList<String> mheadPicList = new ArrayList<>();
    // OKhttpClient
    private OkHttpClient mOkHttpClient;
    // HTTP cache on the external cache directory, created once per process and shared
    private static Cache sHttpCache;
    // 上传头像的路径与uuid
    private Map<String, String> headpicMap;
    /**
     * Head picture value as last saved in preferences: empty, a full http URL, or a file name
     * relative to the server's files path.
     */
    private String headpic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // Built first; only postUpLoadFile uses this client, while the save request goes through
        // OkHttpClientManager.
        initOkHttpClient();
        // Must be set before initDate and initTimePicker, which read it.
        mContext=this;
        initView();
        initDate();
        initTimePicker();
        initOptionData();
        initOptionPicker();
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        headImg = (RoundedImageView) findViewById(R.id.head_img);
        headImgRl = (RelativeLayout) findViewById(R.id.head_img_rl);
        headImgRl.setOnClickListener(this);
        username = (EditText) findViewById(R.id.username);
        usernameRl = (RelativeLayout) findViewById(R.id.username_rl);
        sex = (TextView) findViewById(R.id.sex);
        sexRl = (RelativeLayout) findViewById(R.id.sex_rl);
        sexRl.setOnClickListener(this);
        birthDay = (TextView) findViewById(R.id.birth_day);
        birthDayRl = (RelativeLayout) findViewById(R.id.birth_day_rl);
        birthDayRl.setOnClickListener(this);
    }

    /**
     * 初始化已保存的个人信息
     */
    private void initDate() {
        SharedPreferences sPreferences=mContext.getSharedPreferences("usrInfo", MODE_PRIVATE);
        //头像
        headpic = sPreferences.getString("headpic","");
        // Three cases: empty shows the default image, a value starting with "http" is loaded as
        // is, and anything else is joined to the base URL plus "files/", e.g. "abc" loads base +
        // "files/abc".
        if("".equals(headpic)){
            headImg.setImageResource(R.mipmap.wutou);
        }else if(headpic.startsWith("http")){
            //头像路径已是完整地址
            OkHttpClientManager.getDisplayImageDelegate().displayImage(headImg,headpic,
                    mContext);
        }else{
            OkHttpClientManager.getDisplayImageDelegate().displayImage(headImg,mContext.getString(R.string.http_url_required).toString() +"files/"+headpic,
                    mContext);
        }
        //姓名
        if("".equals(sPreferences.getString("username",""))){
            // An empty stored name leaves the field blank with a hint, while sex and birth date
            // show placeholder text instead.
            username.setHint("姓名");
        }else {
            username.setText(sPreferences.getString("username",""));
        }
        //性别
        if("".equals(sPreferences.getString("sex",""))){
            sex.setText("请选择");
        }else {
            sex.setText(sPreferences.getString("sex",""));
        }
        //出生日期
        if("".equals(sPreferences.getString("birth",""))){
            birthDay.setText("请选择");
        }else {
            birthDay.setText(sPreferences.getString("birth",""));
        }
        //创建上传头像的map
        headpicMap = new HashMap<String, String>();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.save:
                requestUpdateInfo();
                break;
            case R.id.head_img_rl:
                // `Constants.pic_uuid` is shared static state; when it is empty or no image was
                // picked on this screen the picker opens, otherwise the current avatar is previewed.
                if ("".equals(Constants.pic_uuid) || mheadPicList.isEmpty()) {
                    //选择图片
                    selectPic(1 - mheadPicList.size());
                } else {
                    viewPluImg(0);
                }
                break;
            case R.id.sex_rl:
                pvOptions.show();
                break;
            case R.id.birth_day_rl:
                // Hides the keyboard opened by the name field so it does not cover the date
                // picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                if (pvTime != null) {
                    pvTime.show(v);
                }
                break;
        }
    }
    private void initTimePicker() {
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January; the picker range starts at the first
        // day of 1900.
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // End of range is today's date; selectedDate is the same object, so the picker opens on
        // today and no later day can be chosen.
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        Calendar selectedDate =endDate;
        //时间选择器
        pvTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
            // The chosen date is shown as formatted text, and that text is what requestUpdateInfo
            // later sends and stores as "birth".
            birthDay.setText(getTime(date));
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setLabel("", "", "", "", "", "")//设置空字符串以隐藏单位提示   hide label
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Four-digit year, two-digit month and two-digit day joined by hyphens.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    private void initOptionData() {
        // These two labels are the only options; the picker's first-column index selects one of
        // them.
        dayItems.add("男");
        dayItems.add("女");
    }
    private void initOptionPicker() {//条件选择器初始化
         pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the index in the single column, 0 for the first label and 1 for the
                // second.
                sex.setText(dayItems.get(options1));
            }
        })
                .setContentTextSize(20)
                .setSelectOptions(0,1)
                .setBgColor(Color.WHITE)
                .setTitleColor(Color.DKGRAY)
                .setTextColorCenter(Color.DKGRAY)
                .isCenterLabel(false)
                .build();
        // Only one list is supplied, so the picker shows a single column.
        pvOptions.setPicker(dayItems);//一级选择器
    }

    /**
     * 初始化OKHttpClient
     */
    private void initOkHttpClient() {
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP cache in the app's external cache directory.
        int cacheSize = 10 * 1024 * 1024;
        if (sHttpCache == null) {
            sHttpCache = new Cache(sdcache.getAbsoluteFile(), cacheSize);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(sHttpCache);
        mOkHttpClient = builder.build();
    }

    /**
     * 选择图片
     */
    private void selectPic(int maxTotal) {
        PictureSelectorConfig.initSingleConfig(this);
    }

    /**
     * 查看大图
     */
    private void viewPluImg(int position) {
        // Started with request code 10; the preview reports back with result code 11 and the
        // edited list under "img_list".
        Intent intent = new Intent(PersonalActivity.this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mheadPicList);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 188 is handled only on RESULT_OK, and its data is read through
        // PictureSelector's own parser.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> picList = PictureSelector.obtainMultipleResult(data);
                    refreshAdapter(picList);
                    break;
                default:
                    break;
            }
        }

        // 预览图片回调
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toShowPicList = data
                    .getStringArrayListExtra("img_list");
            if (toShowPicList.size() == 0) {
                mheadPicList.clear();
                mheadPicList.addAll(toShowPicList);
                headImg.setImageResource(R.mipmap.wutou);
                Constants.pic_uuid = "";
            }
        }
    }
    /**
     * 将图片传到服务器
     * @param picList
     */
    private void refreshAdapter(List<LocalMedia> picList) {
        for (LocalMedia localMedia : picList) {
            // Only compressed items are used; an uncompressed selection is skipped and nothing is
            // shown or uploaded for it.
            if (localMedia.isCompressed()) {
                //被压缩后的图片路径
                String compressPath = localMedia.getCompressPath();
                mheadPicList.clear();
                mheadPicList.add(compressPath);
                //显示
                Glide.with(mContext).load(mheadPicList.get(0)).into(headImg);
                // Uploads every path not yet in headpicMap; entries are added only after a
                // successful response, and the list holds only the latest pick.
                for (int i = 0; i < mheadPicList.size(); i++) {
                    if (!headpicMap.containsKey(mheadPicList.get(i))) {
                        postUpLoadFile(mheadPicList.get(i));
                    }
                }
            }
        }
    }

    /**
     * 上传文件
     *
     * @param filePath 本地文件路径
     */
    private void postUpLoadFile(final String filePath) {
        SharedPreferences sPreferences=getSharedPreferences("usrInfo", MODE_PRIVATE);
        // The stored login token goes in a "token" header; without one the header value is empty.
        String token = sPreferences.getString("token","");
        MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        // The file is sent in a form field named "type", with its own file name.
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder().addHeader("token",token).url(getString(R.string.http_url_required).toString()+"uploadfile").post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), "头像上传失败，请重新选择");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, while parsing and updating
                // fields happens on the UI thread.
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            // The code is compared as the string "200"; on success the
                            // path-to-uuid entry is set, and the shared `pic_uuid` too while this
                            // path is still the current pick, so a later save sends this uuid.
                            if (codeStr.equals("200")) {
                                headpicMap.put(filePath, dataJson.getString("uuid"));
                                if (mheadPicList.contains(filePath)) {
                                    Constants.pic_uuid = dataJson.getString("uuid");
                                }
                                LogUtilLwq.w("dev", "上传图片成功 返回UUID： " + dataJson.getString("uuid"));
                            } else {
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key is only printed, leaving `pic_uuid`
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 修改用户信息
     */
    private void requestUpdateInfo() {
        UpdateUserInfoJson mJson = new UpdateUserInfoJson();
        // The head picture sent is whatever uuid the last successful upload or preview reset left,
        // empty if none.
        mJson.headpic = Constants.pic_uuid;
        mJson.username = username.getText().toString().trim();
        mJson.sex = sex.getText().toString().trim();
        mJson.birth = birthDay.getText().toString().trim();
        String userParams = new Gson().toJson(mJson);
        // The JSON string is posted as the body through OkHttpClientManager, not through
        // mOkHttpClient.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "use/updateuserinfo", mContext, userParams.toString(), new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                LogUtilLwq.e("dev", "请求错误");
            }

            @Override
            public void onResponse(ResponseBean response) {
                LogUtilLwq.v("dev", "onResponse:" + response.toString());
                // Only code 200 is handled; any other code, or an error, leaves the screen open
                // with nothing stored.
                switch (response.code) {
                    case 200:
                        SharedPreferences.Editor usrInfo = getSharedPreferences("usrInfo", MODE_PRIVATE).edit();
                        // The uuid is saved as "headpic", so the next initDate resolves it under
                        // the "files/" path.
                        usrInfo.putString("headpic", Constants.pic_uuid);
                        usrInfo.putString("username", username.getText().toString().trim());
                        usrInfo.putString("sex", sex.getText().toString().trim());
                        usrInfo.putString("birth", birthDay.getText().toString().trim());
                        // commit writes synchronously, so the values are on disk before the
                        // activity finishes.
                        usrInfo.commit();
                        finish();
                        break;
                }
            }
        });
    }
}
