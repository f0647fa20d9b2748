/*
 * Runs a form for publishing a product listing. It uploads each chosen photo as soon as it is
 * picked and posts the whole listing as JSON. The activity fills three option lists: a fixed list
 * for the information type, product categories fetched with OkHttp, and price units fetched
 * through OkHttpClientManager. Each list is shown in a drop-down popup that writes the chosen item
 * into its button. Province data is read from DBhelper on a background thread for a cascading
 * address menu. The `picMap` field links the photo step and the publish step: publishing is
 * refused until every path in `mPicList` has a server id stored there.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.config.PictureConfig;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.GridViewAdapter;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.BzssBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import interfaces.CascadingMenuViewOnSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XcbstFabuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Content type of the publish request body, which is built from a Gson-serialised map.
     */
    public static final MediaType JSON = MediaType.parse("application/json");

    private ImageButton backBtn;

    private GridView gridView; // 网格显示缩略图
    private GridViewAdapter mGridViewAddImgAdapter; // 显示增加图片的适配器
    /**
     * Built once in `initOkHttpClient`. It must exist before `getTypeList`, `postUpLoadFile` or
     * `postRequestInfor` runs, which is why `onCreate` calls `initOkHttpClient` first.
     */
    private OkHttpClient mOkHttpClient; //OkHttpClient对象

    /**
     * Holds local paths in display order. The grid adapter shares this same list, so every change
     * to it is followed by `notifyDataSetChanged`.
     */
    private ArrayList<String> mPicList = new ArrayList<>(); // 用于存照片的SD卡全路径

    private View typeView;
    private PopupWindow typePW;

    private Button fabuBtn, cancelBtn, priceBtn, typeBtn, produceTypeBtn, addressBtn;
    private TextView nameTV, telephoneTV, productNameTV, priceTV, numTV, addressInfoTV, desInforTV;

    /**
     * Each entry is a one-key map under "item", which is the key `popupWindow` binds to the row
     * text through SimpleAdapter.
     */
    private List<Map<String, String>> typeList, produceTypeList, priceList;

    /**
     * Maps a local picture path to the "uuid" the upload endpoint returned for it. A path is added
     * only on a 200 reply and is never removed, even when the picture is deleted from `mPicList`.
     */
    private Map<String, String> picMap;
    private ListView typeLV;

    private DBhelper dBhelper;
    /**
     * Filled by the background thread started in `initData`. It stays null until
     * `dBhelper.getProvince()` returns, and also if that call throws.
     */
    ArrayList<Area> provinceList;
    /**
     * Taken from the launching intent's "type" extra. When it is non-empty it replaces the user's
     * choice from `typeBtn`, and "need" maps to the demand label while any other value maps to the
     * supply label.
     */
    private String dmandType; //信息类型，供应or需求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu);

        // The client must be built before `getTypeList` enqueues its request on it.
        initOkHttpClient();
        initView();
        initData();
        initGridView();
        getTypeList(); //获取产品分类数据
    }

    private void initGridView() {
        //将图片展示到GridView中
        mGridViewAddImgAdapter = new GridViewAdapter(this, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果是最后一个，则弹出选择图片的对话框
                if (position == parent.getChildCount() - 1) {
                    if (mPicList.size() == 5) {
                        viewPluImg(position);
                    } else {
                        selectPic(5 - mPicList.size());
                    }
                } else {
                    viewPluImg(position);
                }
            }
        });
    }

    private CascadingMenuFragment cascadingMenuFragment = null;
    /**
     * Toggles the address menu. The first call creates the fragment, gives it `provinceList` and
     * puts it in R.id.liner. The next call removes it and clears the reference, so the call after
     * that builds a fresh fragment.
     */
    public void showFragmentMenu() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);
        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment
                    .setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
        } else {
            fragmentTransaction.remove(cascadingMenuFragment);
            cascadingMenuFragment = null;
        }
        fragmentTransaction.commit();
    }

    /**
     * Handles a final address selection. It calls `showFragmentMenu` again so that the open menu
     * is removed.
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area area) {
            SharedPreferences addressInfo = getSharedPreferences("addressInfo", MODE_PRIVATE);
            // Reads the first two levels of the address from the "addressInfo" preferences, with
            // "" as the default. The button text becomes "first,second,area". If nothing was
            // stored, it falls back to ",,area".
            String firstStr = addressInfo.getString("first", "");
            String secondStr = addressInfo.getString("second", "");
            addressBtn.setText(firstStr + "," + secondStr + "," + area.getName());
            showFragmentMenu();
        }
    }

    /**
     * 查看网格图
     */
    private void viewPluImg(int position) {
        // Passes the full path list and the tapped index. On return, request code 10 with result
        // code 11 makes `onActivityResult` replace the list with the remaining paths.
        Intent intent = new Intent(XcbstFabuActivity.this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", mPicList);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10);
    }

    /**
     * 选择图片并加入网格图
     */
    private void selectPic(int maxTotal) {
        // The chosen media comes back through `onActivityResult` with
        // `PictureConfig.CHOOSE_REQUEST`, which passes it to `refreshAdapter`.
        PictureSelectorConfig.initMultiConfig(this, maxTotal);
    }

    /**
     * 更新适配器
     *
     * @param picList 图片列表
     */
    private void refreshAdapter(List<LocalMedia> picList) {
        String compressPath;
        for (LocalMedia localMedia : picList) {
            // Only compressed items are added, because the compressed path is what gets stored and
            // uploaded. An uncompressed result is dropped without notice.
            if (localMedia.isCompressed()) {
                compressPath = localMedia.getCompressPath();//压缩后的地址
                mPicList.add(compressPath);
                mGridViewAddImgAdapter.notifyDataSetChanged();
                // Each pass re-scans the whole list and uploads every path that has no id in
                // `picMap` yet. This includes a path whose earlier upload has not answered yet,
                // since its id is stored only when the reply arrives.
                for (int i = 0; i < mPicList.size(); i++) {
                    if (!picMap.containsKey(mPicList.get(i))) {
                        postUpLoadFile(mPicList.get(i));
                    }
                }
            }
        }
    }

    /**
     * 返回结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are handled only on RESULT_OK. The viewer's return is checked separately,
        // by request code 10 and result code 11.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    refreshAdapter(PictureSelector.obtainMultipleResult(data));
                    break;
            }
        }
        if (requestCode == 10 && resultCode == 11) {
            //删除后剩余的图片集合
            ArrayList<String> toDeletePicList = data.getStringArrayListExtra("img_list");
            // The local list is replaced with what the viewer kept. Ids for removed paths stay in
            // `picMap`, but `postRequestInfor` joins ids only for paths still in `mPicList`, so
            // they are never sent.
            mPicList.clear();
            mPicList.addAll(toDeletePicList);
            mGridViewAddImgAdapter.notifyDataSetChanged();
        }
    }


    public void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        gridView = (GridView) this.findViewById(R.id.gridView);
        nameTV = (TextView) this.findViewById(R.id.nameTV);
        telephoneTV = (TextView) this.findViewById(R.id.telephoneTV);
        productNameTV = (TextView) this.findViewById(R.id.productNameTV);
        priceTV = (TextView) this.findViewById(R.id.priceTV);
        numTV = (TextView) this.findViewById(R.id.numTV);
        addressInfoTV = (TextView) this.findViewById(R.id.addressInfoTV);
        desInforTV = (TextView) this.findViewById(R.id.desInforTV);

        fabuBtn = (Button) this.findViewById(R.id.fabuBtn);
        fabuBtn.setOnClickListener(this);
        cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(this);
        backBtn = (ImageButton) this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        produceTypeBtn = (Button) this.findViewById(R.id.produceTypeBtn);
        produceTypeBtn.setOnClickListener(this);
        typeBtn = (Button) this.findViewById(R.id.typeBtn);
        typeBtn.setOnClickListener(this);
        priceBtn = (Button) this.findViewById(R.id.priceBtn);
        priceBtn.setOnClickListener(this);
        addressBtn = (Button) this.findViewById(R.id.addressBtn);
        addressBtn.setOnClickListener(this);

        dBhelper = new DBhelper(this);
        RelativeLayout demandTypeRl = (RelativeLayout) this.findViewById(R.id.demand_type);

        // A non-empty "type" extra hides the demand-type row, because the type then comes from the
        // intent rather than from `typeBtn`.
        dmandType = getIntent().getStringExtra("type");
        if(!TextUtils.isEmpty(dmandType)){
            demandTypeRl.setVisibility(View.GONE);
        }
    }

    public void initData() {
        // These collections are created here, after `initView` and before `initGridView` and
        // `getTypeList`. The grid click handler and the category callback both rely on them
        // existing.
        picMap = new HashMap<>();
        typeList = new ArrayList<>();
        produceTypeList = new ArrayList<>();
        priceList = new ArrayList<>();
        //typeBtn列表初始化
        String[] typeStr = new String[]{"供应", "需求"};
        for (int i = 0; i < typeStr.length; i++) {
            HashMap<String, String> mapTemp = new HashMap<>();
            mapTemp.put("item", typeStr[i]);
            typeList.add(mapTemp);
        }

        String url = getString(R.string.http_url_required).toString() + "category/" + "26";
        // The reply is parsed into a BzssBean, and each element's name becomes a unit option.
        // `onError` does nothing, so after a failure `priceList` stays empty and the unit popup
        // opens with no rows.
        OkHttpClientManager.getAsyn(url, this, new OkHttpClientManager.ResultCallback<BzssBean>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BzssBean response) {
                for (int i = 0; i < response.getData().size(); i++) {
                    HashMap<String, String> mapTemp = new HashMap<>();
                    mapTemp.put("item", response.getData().get(i).getName());
                    priceList.add(mapTemp);
                }
            }
        });

        //初始化地址三级联动(省)
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    provinceList = dBhelper.getProvince();
                } catch (Exception e) {

                }
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.fabuBtn:
                // Every text field must be non-empty, and the category and address buttons must no
                // longer show their placeholder text. `typeBtn` and `priceBtn` are not checked
                // here.
                if (TextUtils.isEmpty(nameTV.getText().toString()) || TextUtils.isEmpty(telephoneTV.getText().toString()) || produceTypeBtn.getText().toString().equals("请选择") || (TextUtils.isEmpty(productNameTV.getText().toString())) ||
                        (TextUtils.isEmpty(priceTV.getText().toString())) || TextUtils.isEmpty(numTV.getText().toString()) || addressBtn.getText().toString().equals("请选择") ||
                        TextUtils.isEmpty(addressInfoTV.getText().toString()) || TextUtils.isEmpty(desInforTV.getText().toString())) {
                    Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                } else {
                    // Even when the form is complete, `postRequestInfor` can still refuse to
                    // publish if some picture has no server id yet.
                    postRequestInfor();
                }
                break;
            case R.id.typeBtn:
                popupWindow(typeBtn, typeList);
                break;
            case R.id.priceBtn:
                popupWindow(priceBtn, priceList);
                break;
            case R.id.produceTypeBtn:
                popupWindow(produceTypeBtn, produceTypeList);
                break;
            case R.id.addressBtn:
                showFragmentMenu();
                break;
            default:
                break;
        }
    }

    private void popupWindow(final Button clickBtn, final List<Map<String, String>> mList) {
        // Works as a toggle. If this popup is already showing, the tap only closes it. Otherwise a
        // new view, adapter and PopupWindow are built for the list passed in, so the same popup
        // field serves all three buttons.
        if (typePW != null && typePW.isShowing()) {
            typePW.dismiss();
        } else {
            typeView = getLayoutInflater().inflate(R.layout.pop_menulist, null);
            typeLV = (ListView) typeView.findViewById(R.id.menulist);
            SimpleAdapter listAdapter = new SimpleAdapter(this,
                    mList,
                    R.layout.pop_menuitem,
                    new String[]{"item"},
                    new int[]{R.id.menuitem});
            typeLV.setAdapter(listAdapter);
            typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The chosen row's "item" text is written into the button that opened the
                    // popup, and that text is what `postRequestInfor` later reads from the button.
                    String strItem = mList.get(position).get("item");
                    clickBtn.setText(strItem);
                    if (typePW != null && typePW.isShowing()) {
                        typePW.dismiss();
                    }
                }
            });

            typePW = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable cd = new ColorDrawable(0xffffdc6a);// 背景颜色
            typePW.setBackgroundDrawable(cd);
            typePW.update();

            // With outside touch enabled, a touch outside the popup arrives as ACTION_OUTSIDE. The
            // interceptor below dismisses the popup on that event and consumes it.
            typePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            typePW.setTouchable(true);
            typePW.setOutsideTouchable(true);// 设置popupwindow外的区域是否可以点击
            typePW.setFocusable(true);
            // The popup opens under the button, shifted 20 pixels to the right.
            typePW.showAsDropDown(clickBtn, 20, 0);

            typePW.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        typePW.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 获取实例化对象
     */
    private void initOkHttpClient() {
        // The external cache directory can be null, for example when external storage is not
        // mounted, so the internal cache directory is used instead.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // This is a 10 MiB response cache, 10 × 1024 × 1024 = 10,485,760 bytes.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }


    /**
     * POST JSON
     */
    private void postRequestInfor() {
        // Publishing stops if any current picture has no stored id. This happens while its upload
        // is still running, after a failed upload, or after a non-200 upload reply. In each case a
        // toast asks the user to retry later.
        for (int k = 0; k < mPicList.size(); k++) {
            if (!picMap.containsKey(mPicList.get(k))) {
                LogUtil.toastCenter(getApplicationContext(), "图片未上传完成或上传失败，请稍后重试");
                return;
            }
        }
        final SharedPreferences usrInfor = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = usrInfor.getString("token", "");
        int i;
        int picNum = 0;
        String picStr = "";
        //处理图片获取相应的ID
        for (i = 0; i < mPicList.size(); i++) {
            if (picMap.containsKey(mPicList.get(i))) {
                if (picNum > 0) {
                    picStr += "," + picMap.get(mPicList.get(i));
                } else
                    picStr = picMap.get(mPicList.get(i));
                picNum++;
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("contact", nameTV.getText().toString());
        map.put("phonenumber", telephoneTV.getText().toString());
        map.put("producttype", produceTypeBtn.getText().toString());
        map.put("productname", productNameTV.getText().toString());
        //信息类型
        if (!TextUtils.isEmpty(dmandType)) {
            // An intent-supplied type takes precedence over the `typeBtn` text.
            map.put("demandtype", "need".equals(dmandType) ? "需求" : "供应");
        } else {
            map.put("demandtype", typeBtn.getText().toString());
        }
        //价格+单位
        map.put("price", priceTV.getText().toString() + priceBtn.getText().toString());

        map.put("cnt", numTV.getText().toString());
        map.put("address", addressBtn.getText().toString());
        map.put("detailaddress", addressInfoTV.getText().toString());
        map.put("productdesc", desInforTV.getText().toString());
        map.put("pic", picStr);
        String json = new Gson().toJson(map);
        RequestBody formBody = RequestBody.create(JSON, json);
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "bast/save")
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String info;
                // The body is read on the worker thread, and only the JSON handling and the
                // resulting UI actions run on the UI thread.
                byte[] b = response.body().bytes();
                info = new String(b, "UTF-8");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            dataJson.getString("msg");
                            // Code 200 closes the form. Code 401 opens LoginActivity and leaves
                            // the form open, so the user can publish again after logging in. Any
                            // other code, or a reply that is not valid JSON, changes nothing on
                            // screen.
                            if (codeStr.equals("200")) {
                                LogUtil.toastCenter(getApplicationContext(), "发布成功");
                                finish();
                            } else {
                                if (codeStr.equals("401")) {
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }


    /**
     * 向服务器请求数据，获取图片的ID
     *
     * @param filePath 图片本地地址
     */
    private void postUpLoadFile(final String filePath) {
        final SharedPreferences usrInfor = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = usrInfor.getString("token", "");
        // Despite its name, this media type is the multipart form type and is applied to every
        // file, whatever its format.
        final MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        // The file is sent under the form field name "type", with the file's own name as the
        // filename.
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody requestBody = builder.build();
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), "图片上传失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String info;
                byte[] b = response.body().bytes();
                info = new String(b, "UTF-8");
                // The id is stored on the UI thread, which is the same thread where
                // `refreshAdapter` and `postRequestInfor` read `picMap`.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            dataJson.getString("msg");
                            // Only a 200 reply records the "uuid" for this path. Any other code,
                            // or malformed JSON, leaves the path without an id, and publishing
                            // then stays blocked by the check in `postRequestInfor`.
                            if (codeStr.equals("200")) {
                                picMap.put(filePath, dataJson.getString("uuid"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * 获取产品分类列表
     */
    private void getTypeList() {
        // This is a plain GET without the token header. Its reply fills the category options
        // behind `produceTypeBtn`.
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "category/" + "16")
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This toast uses the base context, while the other requests use the
                        // application context.
                        LogUtil.toastCenter(getBaseContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String info;
                byte[] b = response.body().bytes();
                info = new String(b, "UTF-8");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            dataJson.getString("msg");
                            // Each element of "data" contributes its "name" as one category row. A
                            // non-200 code leaves `produceTypeList` empty, which means the
                            // category popup shows nothing and the placeholder check in `onClick`
                            // blocks publishing.
                            if (codeStr.equals("200")) {
                                JSONArray dataArray = dataJson.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    HashMap<String, String> mapTemp = new HashMap<>();
                                    mapTemp.put("item", ((JSONObject) dataArray.get(i)).getString("name"));
                                    produceTypeList.add(mapTemp);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
