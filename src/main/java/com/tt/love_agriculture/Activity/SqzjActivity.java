/*
 * Drives a form for applying as an expert: it collects personal and professional fields, a region
 * picked from a cascading menu, and four single-picture slots (head picture, ID front, ID back,
 * certificate), then posts everything as JSON. onCreate builds an OkHttp client, binds the views,
 * fills the sex choices, loads provinces on a background thread and fetches two category lists
 * that back the drop-down popups. Tapping a picture slot stores the slot code in imgType and opens
 * either the picker or the viewer. onActivityResult then uploads a newly picked file, whose
 * returned uuid goes into a per-slot map and a static Constants field, or it clears the slot when
 * the viewer hands back an empty list. The submit handler checks the fields and the Constants
 * uuids in a fixed order before submitZJ builds and sends the request.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.PromptUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.ZYLYBean;
import com.tt.love_agriculture.common.Constants;
import com.tt.love_agriculture.json.ExpertJson;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: every clickable view bound in initView routes to
 * onClick, which dispatches on the view id.
 */
public class SqzjActivity extends AppCompatActivity implements View.OnClickListener{
    private Activity mContext;
    private RelativeLayout backBtn;
    private ScrollView scrollView;
    private RoundedImageView headImg;
    private RelativeLayout headImgRl;
    private EditText realNameEt;
    private EditText phoneEt;
    private TextView addressTv;
    private RelativeLayout addressRl;
    private EditText detailAddressEt;
    private EditText personalProfileEt;
    private TextView professionalFieldTv;
    private RelativeLayout professionalFieldRl;
    private EditText workUnitEt;
    private EditText workTimeEt;
    private EditText idcardEt;
    private EditText technicalEt;
    private TextView varietyGoodTv;
    private RelativeLayout varietyGoodRl;
    private TextView sexTv;
    private RelativeLayout sexRl;
    private ImageView qualificationImg;
    /**
     * Each entry is a one-key map under "item", the shape that popupWindow's SimpleAdapter binds
     * to the menu row text.
     */
    private List<Map<String, String>> sexList;
    private RelativeLayout idcardRl;
    private RelativeLayout submitRl;
    private LinearLayout rxLl;
    private LinearLayout ghLl;
    private RelativeLayout uploadIdcardRl;
    private TextView serviceStatement;
    private ImageView idFrontImg;
    private ImageView idBackImg;
    private Dialog dialog;

    /**
     * Each of the four slot lists holds at most one local file path after refreshAdapter, because
     * it clears the list before adding. An empty list means no picture has been picked for that
     * slot on this screen.
     */
    private ArrayList<String> mIDFrontPicList;
    private ArrayList<String> mIDBackPicList;
    private ArrayList<String> mqualificationPicList;
    private ArrayList<String> mheadPicList;
    /**
     * Slot code: "0" head picture, "1" ID front, "2" ID back, "3" certificate. selectPic and
     * viewPluImg set it, and the results that arrive later are routed by it, so it always names
     * the slot tapped last.
     */
    private String imgType;
    /**
     * The four path maps each key a local file path to the uuid the upload returned, so
     * refreshAdapter does not upload a path that already has a uuid.
     */
    private Map<String, String> iDFrontpicMap;// 身份证正面图片唯一标示
    private Map<String, String> iDBackpicMap;// 身份证反面图片唯一标示
    private Map<String, String> qualificationpicMap;// 证书图片唯一标示
    private Map<String, String> headpicMap;// 头像图片唯一标示
    // 地址选择菜单
    private CascadingMenuFragment cascadingMenuFragment = null;
    /**
     * This client is used only for the multipart picture upload; the JSON requests go through
     * OkHttpClientManager.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * A single popup is shared by the professional field, sex and variety drop-downs; popupWindow
     * toggles it.
     */
    private PopupWindow typePW;
    private ListView typeLV;
    private View typeView;
    private DBhelper dBhelper;
    /**
     * Written by the background thread started in initDate and read on the UI thread in
     * showFragmentMenu. It stays null until that query returns.
     */
    ArrayList<Area> provinceList;

    /**
     * Filled from the category/15 response and shown by the professional field popup; scpztypeList
     * is filled from category/19 and backs the variety popup.
     */
    private List<Map<String, String>> zylytypeList;
    private List<Map<String, String>> scpztypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqzj);
        initOkHttpClient();
        // mContext must be set before the two category requests below, which pass it to
        // OkHttpClientManager and to the progress dialog.
        mContext = this;
        initView();
        // Runs after initView because the province query uses the dBhelper created at the end of
        // initView.
        initDate();
        // Both category requests run asynchronously and their lists start empty. A popup opened
        // before a response arrives shows no rows; the next opening builds a new adapter over the
        // filled list.
        getZYLYTypeList();
        getSCPZTypeList();
    }

    private void initView() {
        // Keeps the soft keyboard hidden when the screen opens, so no EditText pops it up straight
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The slot lists and path maps are created before any listener is attached, so no click
        // handler can reach them while they are still null.
        mIDFrontPicList = new ArrayList<String>();
        mIDBackPicList = new ArrayList<String>();
        mqualificationPicList = new ArrayList<String>();
        mheadPicList = new ArrayList<String>();
        iDFrontpicMap = new HashMap<>();
        iDBackpicMap = new HashMap<>();
        qualificationpicMap = new HashMap<>();
        headpicMap = new HashMap<>();
        zylytypeList = new ArrayList<>();
        scpztypeList = new ArrayList<>();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        headImg = (RoundedImageView) findViewById(R.id.head_img);
        headImgRl = (RelativeLayout) findViewById(R.id.head_img_rl);
        headImgRl.setOnClickListener(this);
        realNameEt = (EditText) findViewById(R.id.real_name_et);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        addressTv = (TextView) findViewById(R.id.address_tv);
        addressRl = (RelativeLayout) findViewById(R.id.address_rl);
        addressRl.setOnClickListener(this);
        detailAddressEt = (EditText) findViewById(R.id.detail_address_et);
        personalProfileEt = (EditText) findViewById(R.id.personal_profile_et);
        professionalFieldTv = (TextView) findViewById(R.id.professional_field_tv);
        professionalFieldRl = (RelativeLayout) findViewById(R.id.professional_field_rl);
        professionalFieldRl.setOnClickListener(this);
        workUnitEt = (EditText) findViewById(R.id.work_unit_et);
        workTimeEt = (EditText) findViewById(R.id.work_time_et);
        idcardEt = (EditText) findViewById(R.id.idcard_et);
        rxLl = (LinearLayout) findViewById(R.id.rx_ll);
        rxLl.setOnClickListener(this);
        ghLl = (LinearLayout) findViewById(R.id.gh_ll);
        ghLl.setOnClickListener(this);
        technicalEt = (EditText) findViewById(R.id.technical_et);
        varietyGoodTv = (TextView) findViewById(R.id.variety_good_tv);
        varietyGoodRl = (RelativeLayout) findViewById(R.id.variety_good_rl);
        varietyGoodRl.setOnClickListener(this);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        sexRl = (RelativeLayout) findViewById(R.id.sex_rl);
        sexRl.setOnClickListener(this);
        qualificationImg = (ImageView) findViewById(R.id.qualification_img);
        qualificationImg.setOnClickListener(this);
        serviceStatement = (TextView) findViewById(R.id.service_statement);
        serviceStatement.setOnClickListener(this);
        submitRl = (RelativeLayout) findViewById(R.id.submit_rl);
        submitRl.setOnClickListener(this);
        idFrontImg = (ImageView) findViewById(R.id.id_front_img);
        idBackImg = (ImageView) findViewById(R.id.id_back_img);
        dBhelper = new DBhelper(this);
    }

    private void initDate() {
        sexList = new ArrayList<>();
        // The two sex choices become the rows of the sex popup. The chosen text is later sent
        // verbatim as ExpertJson.sex.
        String[] typeStr = new String[]{"男", "女"};
        for (int i = 0; i < typeStr.length; i++) {
            HashMap<String, String> mapTemp = new HashMap<String, String>();
            mapTemp.put("item", typeStr[i]);
            sexList.add(mapTemp);
        }
        // Runs the province query off the UI thread. Any exception is dropped, and provinceList
        // keeps its previous value, null on first creation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    provinceList = dBhelper.getProvince();
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.head_img_rl:
                // A slot counts as filled once its upload uuid is set and it holds a picture
                // picked on this screen; until then tapping the slot opens the picker again.
                if ("".equals(Constants.zjpic_uuid) || mheadPicList.isEmpty()) {
                    // The count passed is one minus the slot's list size: 1 when nothing was
                    // picked, and 0 when a path exists but its upload has not stored a uuid yet.
                    selectPic((1 - mheadPicList.size()), "0");
                } else {
                    // Opens the viewer on the slot's only picture. If the viewer returns an empty
                    // list, onActivityResult clears this slot.
                    viewPluImg(0, "0");
                }
                break;
            case R.id.address_rl:
                // Each call toggles the address menu: the first shows it, and the next one removes
                // it.
                showFragmentMenu();
                break;
            case R.id.professional_field_rl:
                // The popup writes the chosen row's text into the passed TextView, and the submit
                // checks and submitZJ read that TextView back.
                popupWindow(professionalFieldTv, zylytypeList);
                break;
            case R.id.sex_rl:
                popupWindow(sexTv, sexList);
                break;
            case R.id.variety_good_rl:
                popupWindow(varietyGoodTv, scpztypeList);
                break;
            case R.id.qualification_img:
                if ("".equals(Constants.idcard_qualification_pic_uuid) || mqualificationPicList.isEmpty()) {
                    selectPic((1 - mqualificationPicList.size()), "3");
                } else {
                    viewPluImg(0, "3");
                }
                break;
            case R.id.rx_ll:
                if ("".equals(Constants.idcard_front_pic_uuid) || mIDFrontPicList.isEmpty()) {
                    selectPic((1 - mIDFrontPicList.size()), "1");
                } else {
                    viewPluImg(0, "1");
                }
                break;
            case R.id.gh_ll:
                if ("".equals(Constants.idcard_back_pic_uuid) || mIDBackPicList.isEmpty()) {
                    selectPic((1 - mIDBackPicList.size()), "2");
                } else {
                    viewPluImg(0, "2");
                }
                break;
            case R.id.submit_rl:
                // The checks run in a fixed order: head uuid, real name, phone present, phone
                // format, professional field, ID number, ID front uuid, ID back uuid, variety,
                // sex. The first one that fails shows its toast and stops. The address is checked
                // later in submitZJ, and the certificate uuid is not required here.
                if ("".equals(Constants.zjpic_uuid)) {
                    ToastUtil.showToast(mContext, R.string.tip_upload_zj_head);
                    return;
                }
                if (TextUtils.isEmpty(realNameEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_real_name_empty);
                    return;
                }
                if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_phone_is_not_null);
                    return;
                }
                if (!LittleUtil.isPhoneNumberValid(phoneEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_phone_is_not_right);
                    return;
                }
                // "请选择" is the placeholder text the drop-down TextViews show while nothing is
                // chosen, so it counts the same as empty.
                if ("".equals(professionalFieldTv.getText().toString().trim()) || "请选择".equals(professionalFieldTv.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_select_professional_field);
                    return;
                }
                if (TextUtils.isEmpty(idcardEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_idcard_empty);
                    return;
                }
                // These checks read the static Constants uuids, not the slot lists. A uuid stored
                // earlier in the process and not cleared still counts as uploaded.
                if ("".equals(Constants.idcard_front_pic_uuid)) {
                    Log.e("hjy", Constants.idcard_front_pic_uuid);
                    ToastUtil.showToast(mContext, R.string.tip_upload_idcard_front);
                    return;
                }
                if ("".equals(Constants.idcard_back_pic_uuid)) {
                    ToastUtil.showToast(mContext, R.string.tip_upload_idcard_back);
                    return;
                }
                if ("".equals(varietyGoodTv.getText().toString().trim()) || "请选择".equals(varietyGoodTv.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_select_variety_good);
                    return;
                }
                if ("".equals(sexTv.getText().toString().trim()) || "请选择".equals(sexTv.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, R.string.tip_select_sex);
                    return;
                }
                submitZJ();
                break;
            default:
                break;
        }
    }

    private void popupWindow(final TextView clickTx, final List<Map<String, String>> mList) {
        // When the popup is showing, a tap on any drop-down only closes it; the tapped field's
        // popup opens on the next tap.
        if (typePW != null && typePW.isShowing()) {
            typePW.dismiss();
        } else {
            // The view, adapter and window are rebuilt on every opening, so the rows always
            // reflect the current contents of mList.
            typeView = getLayoutInflater().inflate(R.layout.pop_menulist, null);
            typeLV = (ListView) typeView.findViewById(R.id.menulist);
            SimpleAdapter listAdapter = new SimpleAdapter(mContext, mList,
                    R.layout.pop_menuitem, new String[]{"item"}, new int[]{R.id.menuitem});
            typeLV.setAdapter(listAdapter);
            typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes mList directly, because the adapter was built over
                    // that same list.
                    String strItem = mList.get(position).get("item");
                    clickTx.setText(strItem);
                    if (typePW != null && typePW.isShowing()) {
                        typePW.dismiss();
                    }
                }
            });
            // The popup spans the full width and wraps its height to the rows.
            typePW = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable cd = new ColorDrawable(0xffffdc6a);
            typePW.setBackgroundDrawable(cd);
            typePW.update();
            typePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            typePW.setTouchable(true);
            typePW.setOutsideTouchable(true);
            typePW.setFocusable(true);
            // Anchors the popup under the tapped TextView, shifted 20 pixels to the right.
            typePW.showAsDropDown(clickTx, 20, 0);
            // A touch outside the popup dismisses it and is consumed; every other event returns
            // false so the list still gets its item clicks.
            typePW.setTouchInterceptor(new View.OnTouchListener() {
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


    private void initOkHttpClient() {
        // getExternalCacheDir can return null when external storage is not available. In that case
        // the internal cache dir is used instead.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) {
            sdcache = getCacheDir();
        }
        // 10 * 1024 * 1024 = 10485760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;
        // Connects time out after 15 seconds; writes and reads time out after 20 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    public void showFragmentMenu() {
        // Toggles on whether cascadingMenuFragment is null. Showing hides the form's scroll view
        // and puts the menu into R.id.liner; hiding removes the fragment and brings the form back.
        // Both branches use the same custom animations and share the single commit at the end.
        scrollView.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in,
                R.anim.short_menu_pop_out);
        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            // provinceList is filled by a background thread in initDate. If the menu is opened
            // before that thread finishes, it gets null here and CascadingMenuView loads the
            // provinces itself.
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment
                    .setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
        } else {
            fragmentTransaction.remove(cascadingMenuFragment);
            scrollView.setVisibility(View.VISIBLE);
            // Reset to null so the next call takes the show branch and asks getInstance for a
            // fragment again.
            cascadingMenuFragment = null;
        }
        fragmentTransaction.commit();
    }

    /**
     * Receives the last-level area picked in the menu. The first two levels come from the
     * "addressInfo" preferences under "first" and "second", so the label reads like
     * "first,second,area", with an empty part when a key is absent.
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
        @Override
        public void getValue(Area area) {

            SharedPreferences addressInfo = getSharedPreferences("addressInfo", MODE_PRIVATE);
            String firstStr = addressInfo.getString("first", "");
            String secondStr = addressInfo.getString("second", "");
            addressTv.setText(firstStr + "," + secondStr + "," + area.getName());
            // cascadingMenuFragment is non-null at this point, so this call takes the removal
            // branch and shows the form again.
            showFragmentMenu();
        }
    }

    private void getZYLYTypeList() {
        // Only this request shows the progress dialog. onError dismisses it and reports the
        // network error.
        dialog = PromptUtil.showProgressMessage(getString(R.string.waiting_msg), mContext, null);
        // Requests http_url_required + "category/15" and parses the reply as a ZYLYBean.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "category/15", mContext, new OkHttpClientManager.ResultCallback<ZYLYBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                OkHttpClientManager.doFail(dialog, SqzjActivity.this.getString(R.string.net_error), null, mContext);
            }

            @Override
            public void onResponse(ZYLYBean response) {
                LogUtilLwq.v("liwq", "onResponse:" + response.toString());
                // On code 200 the dialog is closed and each data entry's name is appended as an
                // "item" row. Any other code goes to doFail with the server's msg and code.
                switch (response.code) {
                    case 200:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        for (int i = 0; i < response.getData().size(); i++) {
                            HashMap<String, String> mapTemp = new HashMap<String, String>();
                            mapTemp.put("item", response.getData().get(i).name);
                            zylytypeList.add(mapTemp);
                        }
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }
            }
        });
    }

    private void getSCPZTypeList() {
        // Requests http_url_required + "category/19" without its own dialog. A network error is
        // only printed, which leaves the variety popup empty.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "category/19", mContext, new OkHttpClientManager.ResultCallback<ZYLYBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(ZYLYBean response) {
                LogUtilLwq.v("liwq", "onResponse:" + response.toString());
                switch (response.code) {
                    case 200:
                        // Each data entry's name becomes an "item" row of the variety popup.
                        for (int i = 0; i < response.getData().size(); i++) {
                            HashMap<String, String> mapTemp = new HashMap<String, String>();
                            mapTemp.put("item", response.getData().get(i).name);
                            scpztypeList.add(mapTemp);
                        }
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }
            }
        });
    }

    /**
     * 调用相册
     *
     * @param maxTotal //最大张数
     * @param imgType
     */
    private void selectPic(int maxTotal, String imgType) {
        // Records the slot before the picker opens, because the pick comes back later through
        // onActivityResult as PictureConfig.CHOOSE_REQUEST and refreshAdapter routes it by
        // imgType.
        this.imgType = imgType;
        // 去相册选择照片
        PictureSelectorConfig.initSingleConfig(this);
    }


    /**
     * 查看大图
     *
     * @param position 需要查看大图的位置
     * @param imgType  图片所属类型
     */
    private void viewPluImg(int position, String imgType) {
        // Records the slot so that an empty list returned by the viewer clears the right slot.
        this.imgType = imgType;
        Intent intent = new Intent(this, PlusImageActivity.class);
        // Sends the tapped slot's list to the viewer. An unknown code sends no list.
        switch (imgType) {
            case "0":// 头像图片
                intent.putStringArrayListExtra("img_list", mheadPicList);
                break;
            case "1":// 身份证人像面
                intent.putStringArrayListExtra("img_list", mIDFrontPicList);
                break;
            case "2":// 身份证国徽面
                intent.putStringArrayListExtra("img_list", mIDBackPicList);
                break;
            case "3":// 证书图片
                intent.putStringArrayListExtra("img_list", mqualificationPicList);
                break;
            default:
                break;
        }
        intent.putExtra("position", position);
        // Request code 10 is matched in onActivityResult together with the viewer's result code
        // 11.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled here, and of those only the picker's CHOOSE_REQUEST.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> picList1 = PictureSelector.obtainMultipleResult(data);
                    // 更新UI
                    refreshAdapter(picList1);
                    break;
                default:
                    break;
            }
        }
        // The viewer returns result code 11 with the list it kept. Only an empty list acts: the
        // slot list is emptied, its placeholder image comes back, and its Constants uuid is reset
        // to "". The submit check then fails for that slot, and the next tap opens the picker. A
        // non-empty list changes nothing.
        if (requestCode == 10 && resultCode == 11) {
            ArrayList<String> toShowPicList = data.getStringArrayListExtra("img_list");
            if (toShowPicList.size() == 0) {
                switch (imgType) {
                    case "0":
                        mheadPicList.clear();
                        mheadPicList.addAll(toShowPicList);
                        headImg.setImageResource(R.mipmap.wutou);
                        Constants.zjpic_uuid = "";
                        break;
                    case "1":
                        mIDFrontPicList.clear();
                        mIDFrontPicList.addAll(toShowPicList);
                        idFrontImg.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_front_pic_uuid = "";
                        break;
                    case "2":
                        mIDBackPicList.clear();
                        mIDBackPicList.addAll(toShowPicList);
                        idBackImg.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_back_pic_uuid = "";
                        break;
                    case "3":
                        mqualificationPicList.clear();
                        mqualificationPicList.addAll(toShowPicList);
                        qualificationImg.setImageResource(R.mipmap.xiangji);
                        Constants.idcard_qualification_pic_uuid = "";
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 根据图片路径，加载图片并更新UI
     *
     * @param picList
     */
    private void refreshAdapter(List<LocalMedia> picList) {
        // Only compressed items are used, through their compress path; an item that was not
        // compressed is skipped. If several compressed items came back, each one replaces the
        // previous one in the slot and is uploaded, and the list keeps the last.
        for (LocalMedia localMedia : picList) {
            if (localMedia.isCompressed()) {
                String filePath = localMedia.getCompressPath();

                switch (imgType) {
                    case "0":
                        mheadPicList.clear();
                        mheadPicList.add(filePath);
                        // Glide loads the local file into the slot's image view right away; the
                        // upload runs in parallel.
                        Glide.with(mContext).load(mheadPicList.get(0)).into(headImg);
                        // The list holds one path here, so this loop uploads the new path unless
                        // its map already has a uuid for it.
                        for (int i = 0; i < mheadPicList.size(); i++) {
                            if (!headpicMap.containsKey(mheadPicList.get(i))) // 如果map中不包含该图片路径，则请求后台转化一遍
                            {
                                postUpLoadFile(mheadPicList.get(i));
                            }
                        }
                        break;
                    case "1":
                        mIDFrontPicList.clear();
                        mIDFrontPicList.add(filePath);
                        Glide.with(mContext).load(mIDFrontPicList.get(0)).into(idFrontImg);
                        for (int i = 0; i < mIDFrontPicList.size(); i++) {
                            if (!iDFrontpicMap.containsKey(mIDFrontPicList.get(i))) // 如果map中不包含该图片路径，则请求后台转化一遍
                            {
                                postUpLoadFile(mIDFrontPicList.get(i));
                            }
                        }
                        break;
                    case "2":
                        mIDBackPicList.clear();
                        mIDBackPicList.add(filePath);
                        Glide.with(mContext).load(mIDBackPicList.get(0)).into(idBackImg);
                        for (int i = 0; i < mIDBackPicList.size(); i++) {
                            if (!iDBackpicMap.containsKey(mIDBackPicList.get(i))) // 如果map中不包含该图片路径，则请求后台转化一遍
                            {
                                postUpLoadFile(mIDBackPicList.get(i));
                            }
                        }
                        break;
                    case "3":
                        mqualificationPicList.clear();
                        mqualificationPicList.add(filePath);
                        Glide.with(mContext).load(mqualificationPicList.get(0)).into(qualificationImg);
                        for (int i = 0; i < mqualificationPicList.size(); i++) {
                            if (!qualificationpicMap.containsKey(mqualificationPicList.get(i))) // 如果map中不包含该图片路径，则请求后台转化一遍
                            {
                                postUpLoadFile(mqualificationPicList.get(i));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
    使用异步请求，将图片上传至服务器并获取UUID
 */
    private void postUpLoadFile(final String filePath) {
        final String uploadType = imgType;
        // The login token is read from the "usrInfo" preferences, falling back to an empty string,
        // and sent as the "token" header.
        SharedPreferences usrInfoPre = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = usrInfoPre.getString("token", "");
        // 构造MultipartBody对象
        MediaType MEDIA_TYPE_PNG = MediaType.parse("multipart/form-data");
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File file = new File(filePath);
        // "type"是服务器接收的字段名
        builder.addFormDataPart("type", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody requestBody = builder.build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "uploadfile")
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once and OkHttp calls back on a background thread, so the toasts and
        // field updates are posted with runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log("请求失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getApplicationContext(), getString(R.string.net_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The whole body is read and decoded as UTF-8 on the background thread, before the
                // work moves to the UI thread.
                final byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // code and msg must both be present. A missing key or a non-JSON body
                            // throws JSONException, which is printed, and the slot's uuid stays as
                            // it was.
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            if (codeStr.equals("200")) {
                                // uploadType is the slot captured when the upload started, so the
                                // uuid is stored under that slot even if another one was opened.
                                switch (uploadType) {
                                    case "0":// 头像图片
                                        // The map entry lets refreshAdapter skip this path later;
                                        // the Constants field is what the submit checks and
                                        // submitZJ read.
                                        headpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.zjpic_uuid = dataJson.getString("uuid");
                                        break;
                                    case "1":// 身份证人像面
                                        iDFrontpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_front_pic_uuid = dataJson.getString("uuid");
                                        break;
                                    case "2":// 身份证国徽面
                                        iDBackpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_back_pic_uuid = dataJson.getString("uuid");
                                        break;
                                    case "3":// 证书图片
                                        qualificationpicMap.put(filePath, dataJson.getString("uuid"));
                                        Constants.idcard_qualification_pic_uuid = dataJson.getString("uuid");
                                        break;
                                    default:
                                        break;
                                }

                                LogUtilLwq.w("liwq", "上传图片成功 返回UUID： " + dataJson.getString("uuid"));
                            } else {
                                // On a non-200 code the server's msg is shown and no uuid is
                                // stored, so the submit check for this slot keeps failing until an
                                // upload succeeds.
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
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
     * 专家申请
     */
    private void submitZJ() {
        // The dialog is shown first. The success branch dismisses it, and both error paths hand it
        // to doFail.
        dialog = PromptUtil.showProgressMessage(getString(R.string.waiting_msg), mContext, null);
        ExpertJson mJson = new ExpertJson();
        // The picture fields carry the uuids returned by the uploads, not file paths.
        mJson.headpic = Constants.zjpic_uuid;
        mJson.realname = realNameEt.getText().toString().trim();
        mJson.phonenumber = phoneEt.getText().toString().trim();
        // This check runs after the progress dialog is shown, so its early return closes the dialog.
        if (addressTv.getText().equals("请选择")) {
            dialog.dismiss();
            LogUtil.toastCenter(SqzjActivity.this, "请选择地区");
            return;
        } else {
            mJson.location = addressTv.getText().toString().trim();
        }
        mJson.detaillocation = detailAddressEt.getText().toString().trim();
        mJson.individualresume = personalProfileEt.getText().toString().trim();
        mJson.professionalfield = professionalFieldTv.getText().toString().trim();
        mJson.workunit = workUnitEt.getText().toString().trim();
        mJson.worktime = workTimeEt.getText().toString().trim();
        mJson.idnumber = idcardEt.getText().toString().trim();
        // The two ID uuids are joined with a comma: front "a" and back "b" give "a,b".
        mJson.idcard = Constants.idcard_front_pic_uuid + "," + Constants.idcard_back_pic_uuid;
        mJson.technicaltitle = technicalEt.getText().toString().trim();
        mJson.goodat = varietyGoodTv.getText().toString().trim();
        mJson.sex = sexTv.getText().toString().trim();
        // The certificate is not checked before submitting, so this can be the empty string.
        mJson.certificate = Constants.idcard_qualification_pic_uuid;

        Log.e("hjy", Constants.idcard_front_pic_uuid + "," + Constants.idcard_back_pic_uuid);

        // Gson serializes the filled ExpertJson into the JSON string that forms the request body.
        String userParams = new Gson().toJson(mJson);
        // The form is posted to http_url_required + "expert/save".
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "expert/save", mContext, userParams.toString(), new OkHttpClientManager.ResultCallback<ResponseBean>() {

            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("liwq", "请求错误");
                OkHttpClientManager.doFail(dialog, SqzjActivity.this.getString(R.string.net_error), null, mContext);
            }

            @Override
            public void onResponse(ResponseBean response) {
                LogUtilLwq.v("liwq", "onResponse:" + response.toString());
                switch (response.code) {
                    // On success the dialog closes, the real name is saved to the "usrInfo"
                    // preferences and the screen finishes. Any other code goes to doFail with the
                    // server's msg and code.
                    case 200:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        ToastUtil.showToast(mContext, "专家申请成功，待审核");
                        SharedPreferences usrInfoPre = getSharedPreferences("usrInfo", MODE_PRIVATE);
                        SharedPreferences.Editor usrInfoEditor = usrInfoPre.edit();
                        usrInfoEditor.putString("realname", realNameEt.getText().toString().trim());
                        // commit writes the preferences synchronously, so the name is stored
                        // before finish runs.
                        usrInfoEditor.commit();
                        finish();
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }

            }
        });

    }
}
