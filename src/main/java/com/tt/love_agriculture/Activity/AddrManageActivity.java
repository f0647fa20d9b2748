/*
 * Lists the user's saved addresses from the server as rows in a vertical layout and lets the user
 * add, edit, delete or set one as default; when opened with type "select", tapping a row returns
 * that address to the caller instead. requestAddressList feeds initAddrList, which builds one row
 * per address and installs mListener, and each row's buttons go through that listener. Edits come
 * back through onActivityResult and replace one row, while adding and deleting reload the whole
 * list. currentList and the children of contentLL are kept index-aligned, and both the edit result
 * and modifyOtherDefault rely on that.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.AddrBean;
import com.tt.love_agriculture.bean.AddrListBean;
import com.tt.love_agriculture.bean.JsonBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.TwoButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddrManageActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private ImageView returnBtn;
    private Button addAddrBtn;
    private LinearLayout contentLL;
    private TwoButtonDialog mDialog;
    private OnItemListener mListener;
    private String pageType;
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private boolean isLoaded = false;
    private List<AddrBean> currentList;
    private AddrBean defaultBean;
    private AddrBean delBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_manage);
        // initView must run before initData, because initData writes the title into titleTv and
        // the rows built later need contentLL.
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        titleTv = findViewById(R.id.title_tv);
        returnBtn = findViewById(R.id.return_iv);
        addAddrBtn = findViewById(R.id.add_addr_btn);
        contentLL = findViewById(R.id.addr_content_ll);
    }

    private void initData() {
        titleTv.setText("地址管理");
        // pageType is read here, before any row exists, because addrView checks it while building
        // each row to decide whether the row acts as a picker.
        pageType = getIntent().getStringExtra("type");
        requestAddressList();
    }

    private void initEvent() {
        returnBtn.setOnClickListener(this);
        addAddrBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_iv:
                finish();
                break;
            case R.id.add_addr_btn:
                Intent intent = new Intent();
                intent.setClass(this, AddNewAddrActivity.class);
                intent.putExtra("type", "new");
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the add flow, so the whole list is fetched again; 101 is the edit
        // flow, which only swaps the one edited row.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //刷新地址列表
            requestAddressList();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            //刷新部分地址布局
            if (data == null || data.getSerializableExtra("addr_bean") == null) {
                ToastUtil.showToast(this, "编辑地址失败");
                return;
            }
            // The edited bean replaces both the view and the entry in currentList, so a later
            // default change reads the same copy of this address as the row.
            AddrBean bean = (AddrBean) data.getSerializableExtra("addr_bean");
            // A missing "pos" gives -1. The bounds check below then skips the update rather than
            // touching a row that does not exist, for example after the list was rebuilt with
            // fewer rows.
            int pos = data.getIntExtra("pos", -1);
            if (contentLL.getChildCount() > pos && pos >= 0) {
                contentLL.removeView(contentLL.getChildAt(pos));
                currentList.set(pos, bean);
                // Inserting at pos keeps the row order, and so the index alignment with
                // currentList.
                contentLL.addView(addrView(bean, pos), pos);
                contentLL.invalidate();
            }
        }

    }

    /**
     * 地址布局
     */
    private View addrView(final AddrBean bean, int pos) {
        // Builds one address row. In select mode the edit, delete and default controls are hidden,
        // and a tap on the row returns the bean under "currAddr" with RESULT_OK. The row's pos is
        // fixed when the row is built, so every change in position must rebuild the rows.
        View view = LayoutInflater.from(this).inflate(R.layout.item_yzsc_addr, null);
        TextView contactNameTv = view.findViewById(R.id.contact_name_tv);
        TextView telTv = view.findViewById(R.id.tel_tv);
        TextView detailAddrTv = view.findViewById(R.id.detail_addr_tv);
        Button editAddrBtn = view.findViewById(R.id.addr_edit_btn);
        Button delAddrBtn = view.findViewById(R.id.addr_del_btn);
        ImageView checkIv = view.findViewById(R.id.check_ic_iv);
        TextView defaultTv = view.findViewById(R.id.default_tv);
        RelativeLayout operateRl = (RelativeLayout) view.findViewById(R.id.operate_rl);
        if (isSelectAddr()) {
            operateRl.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("currAddr", bean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        editAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener stays null until the first list arrives, and clicks are ignored while
                // it is null.
                if (mListener != null) mListener.onAddrEdit(bean, pos);
            }
        });

        delAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onAddrDel(bean, pos);
            }
        });

        defaultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Tapping the label of an address that is already default does nothing, so no
                    // request is sent for it.
                    if (!bean.getIsDefault())
                        mListener.onSetDefalut(checkIv, defaultTv, bean, pos);
                }
            }
        });
        contactNameTv.setText(bean.contacts);
        telTv.setText(String.valueOf(bean.mobile));
        // The parts are joined with no separator between them.
        detailAddrTv.setText(bean.province + bean.city + bean.county + bean.detailaddress);
        boolean isChecked = bean.getIsDefault();
        updateCheckBox(checkIv, defaultTv, isChecked);
        return view;
    }

    /**
     * Replaces the saved list and rebuilds every row from scratch. The listener is created again
     * on each load, after the rows are built, which is safe because clicks only arrive later.
     */
    private void initAddrList(List<AddrBean> addrList) {
        //保存数据
        currentList = addrList;
        contentLL.removeAllViews();
        for (int i = 0; i < addrList.size(); i++) {
            AddrBean be = addrList.get(i);
            contentLL.addView(addrView(be, i));
        }
        mListener = new OnItemListener() {
            @Override
            public void onSetDefalut(ImageView iv, TextView tv, AddrBean addr, int pos) {
                //设置默认地址
                requestSetDefalut(iv, tv, addr);
            }

            @Override
            public void onAddrEdit(AddrBean addr, int pos) {
                Intent intent = new Intent();
                intent.putExtra("pos", pos);
                intent.putExtra("type", "update");
                intent.putExtra("addr_bean", addr);
                intent.setClass(AddrManageActivity.this, AddNewAddrActivity.class);
                startActivityForResult(intent, 101);
            }

            @Override
            public void onAddrDel(AddrBean addr, int pos) {
                //删除地址
                delAddrDialog(addr);
            }
        };
    }

    interface OnItemListener {
        void onSetDefalut(ImageView iv, TextView tv, AddrBean addr, int pos);

        void onAddrEdit(AddrBean addr, int pos);

        void onAddrDel(AddrBean addr, int pos);
    }

    protected void delAddrDialog(final AddrBean bean) {
        // The dialog is built once; its confirm listener deletes delBean, the address of the
        // latest delete request.
        delBean = bean;
        // The dialog is reused across deletes, so only delBean changes from one delete to the
        // next.
        if (mDialog == null) {
            mDialog = new TwoButtonDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("删除地址")
                    .setMessage("确定要删除该地址吗？")
                    .setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissCustomServiceDialog();
                            requestDeleteAddr(delBean);
                        }
                    })
                    .setOnCancelClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dismissCustomServiceDialog();
                        }
                    }).create();
        }
        // The dialog is shown only while the activity is not finishing, because showing a dialog
        // on a closing activity can fail.
        if (!isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * 取消dialog
     */
    protected void dismissCustomServiceDialog() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    /**
     * 获取地址列表
     */
    private void requestAddressList() {
        showProgressDialog();
        // The endpoint is the base URL from a string resource plus a path, and the list request
        // sends an empty body.
        String url = getString(R.string.http_url_required).toString() + "useraddress/list";
        OkHttpClientManager.postAsyn(url, this, "", new OkHttpClientManager.ResultCallback<AddrListBean>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissPgDialog();
                ToastUtil.showToast(AddrManageActivity.this, "获取地址列表失败");
            }

            @Override
            public void onResponse(AddrListBean response) {
                dismissPgDialog();
                // A 200 with no page leaves the old rows in place and only shows a toast. A 401
                // means the user is not logged in, and any other code shows the server's own
                // message.
                switch (response.code) {
                    case 200:
                        if (response.page != null) {
                            initAddrList(response.page.list);
                        } else {
                            ToastUtil.showToast(AddrManageActivity.this, "地址列表为空");
                        }
                        break;
                    case 401:
                        ToastUtil.showToast(AddrManageActivity.this, "用户未登录");
                        break;
                    default:
                        ToastUtil.showToast(AddrManageActivity.this, response.msg);
                        break;
                }
            }
        });
    }

    /**
     * 删除地址
     */
    private void requestDeleteAddr(AddrBean bean) {
        showProgressDialog();
        String url = getString(R.string.http_url_required).toString() + "useraddress/delete";
        // The delete endpoint takes a JSON array of ids, so an address with id 7 is sent as "[7]".
        String bodyStr = "[" + bean.id + "]";
        OkHttpClientManager.postAsyn(url, this, bodyStr, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissPgDialog();
                ToastUtil.showToast(AddrManageActivity.this, "删除地址失败");
            }

            @Override
            public void onResponse(ResponseBean response) {
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        //从新获取地址列表
                        requestAddressList();
                        break;
                    default:
                        ToastUtil.showToast(AddrManageActivity.this, response.msg);
                        break;
                }
            }
        });
    }

    /**
     * 设置默认地址
     */
    private void requestSetDefalut(final ImageView iv, final TextView tv, final AddrBean addrBean) {
        showProgressDialog();
        // The flag is set before the bean is serialized so that the JSON sent to the update
        // endpoint marks it as default.
        addrBean.setIsDefault(true);
        Map<String, Integer> map = new HashMap<>();
        String jsonStr = new Gson().toJson(addrBean);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "useraddress/update", this, jsonStr, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            // The bean was already marked default before the request, so after an error or a
            // non-200 code the mark is cleared again to match its row, which shows as not default.
            @Override
            public void onError(Request request, Exception e) {
                dismissPgDialog();
                addrBean.setIsDefault(false);
                ToastUtil.showToast(AddrManageActivity.this, "设置地址失败");

            }

            @Override
            public void onResponse(ResponseBean response) {
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        // defaultBean records the new default so modifyOtherDefault can tell it
                        // apart from the rows it must clear.
                        defaultBean = addrBean;
                        updateCheckBox(iv, tv, true);
                        modifyOtherDefault();
                        break;
                    default:
                        addrBean.setIsDefault(false);
                        ToastUtil.showToast(AddrManageActivity.this, response.msg);
                        break;
                }
            }
        });
    }

    /**
     * 刷新其他默认地址布局
     */
    private void modifyOtherDefault() {
        // Clears every other row that is still marked default, matched by id. For example, if row
        // 0 is default and the user sets row 2, then after the 200 response row 2 is already
        // checked. This loop finds row 0 flagged with a different id, unchecks its view and clears
        // its flag, and skips row 2 because its id matches. Row i's view is taken from child i of
        // contentLL, which relies on the alignment between currentList and the layout.
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getIsDefault() && defaultBean.id != currentList.get(i).id) {
                ImageView iv = contentLL.getChildAt(i).findViewById(R.id.check_ic_iv);
                TextView tv = contentLL.getChildAt(i).findViewById(R.id.default_tv);
                updateCheckBox(iv, tv, false);
                AddrBean bean = currentList.get(i);
                bean.setIsDefault(false);
                currentList.set(i, bean);
            }
        }

    }

    /**
     * 更新布局
     */
    private void updateCheckBox(ImageView checkIv, TextView defaultTv, boolean isChecked) {
        // Switches between the two row states: a checked icon with "默认地址" in the main color, or an
        // unchecked icon with "设为默认地址" in the stroke text color.
        if (isChecked) {
            checkIv.setBackgroundResource(R.mipmap.xuaznhong);
            defaultTv.setText("默认地址");
            defaultTv.setTextColor(getResources().getColor(R.color.mainColor));
        } else {
            checkIv.setBackgroundResource(R.mipmap.weixuan);
            defaultTv.setText("设为默认地址");
            defaultTv.setTextColor(getResources().getColor(R.color.stoke_txt_color));
        }
    }

    /**
     * 判断是否是选择地址
     */
    private boolean isSelectAddr() {
        // Calling equals on the literal makes a missing "type" extra give false, so the page then
        // behaves as the normal management screen.
        return "select".equals(pageType);
    }

}
