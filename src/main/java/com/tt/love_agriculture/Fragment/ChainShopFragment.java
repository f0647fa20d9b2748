/*
 * Lists chain stores fetched by a POST to the chainstore/list endpoint, optionally filtered by an
 * area picked from a cascading province menu. When the view is created, the province list is read
 * from a local database on a background thread and an unfiltered store list is requested. The area
 * button toggles the menu fragment in and out. Picking an area stores its code in areaid,
 * refetches the list with that filter and closes the menu. provinceList is written by the loader
 * thread and read when the menu is opened.
 */
package com.tt.love_agriculture.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.ChainShopAdapter;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.ChainShopBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import interfaces.CascadingMenuViewOnSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 连锁店
 */
public class ChainShopFragment extends Fragment implements View.OnClickListener{

    private ListView shopLv;
    private ChainShopAdapter mShopAdapter;
    private Button areaBtn;
    private DBhelper dBhelper;
    ArrayList<Area> provinceList;
    private CascadingMenuFragment cascadingMenuFragment = null;
    /**
     * Empty until an area is chosen. While empty, requests carry no areaid and the server's
     * unfiltered list is shown.
     */
    private String areaid;

    /**
     * Stores info in the arguments bundle under the key "info".
     */
    public static ChainShopFragment newInstance(String info) {
        Bundle args = new Bundle();
        ChainShopFragment fragment = new ChainShopFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chain_shop, null);

        initView(view);
        initEvent();
        return view;
    }

    private void initView(View view){
        shopLv = view.findViewById(R.id.chain_shop_lv);

        areaBtn = view.findViewById(R.id.area_btn);

        //获取省级列表
        initProvinceList();
        //获取连锁店列表
        getChainList();
    }

    private void initEvent() {
        shopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        areaBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.area_btn:
                this.showFragmentMenu();
                break;
            default:
                break;
        }
    }

    private void refreshChainList(List<ChainShopBean.ChainBean> chainList){
        // Each result builds a new adapter rather than updating the old one, so the list is
        // replaced, not appended to.
        mShopAdapter = new ChainShopAdapter(getContext(), chainList);
        shopLv.setAdapter(mShopAdapter);
    }


    /**
     * 获取地址省级列表
     */
    private void initProvinceList() {
        dBhelper = new DBhelper(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is swallowed and provinceList keeps its previous value, which
                    // is null before the first successful load.
                    provinceList = dBhelper.getProvince();
                }catch (Exception e){
                }
            }
        }).start();
    }


    /**
     * 显示省市选择地址
     */
    public void showFragmentMenu(){
        //显示地址选择控件
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);
        // A null cascadingMenuFragment means the menu is closed, so this call creates and shows
        // it. Otherwise it removes the menu and clears the field, so the next open builds it again
        // with the current provinceList.
        if(cascadingMenuFragment==null){
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            // Passes provinceList as it stands now; the loader thread may not have set it yet.
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment.setMenuViewOnSelectListener(
                    new NMCascadingMenuViewOnSelectListener());
            // replace puts the menu into the activity's R.id.liner container, removing whatever
            // fragment was there.
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);

        }else{
            fragmentTransaction.remove(cascadingMenuFragment);
            cascadingMenuFragment= null;
        }
        fragmentTransaction.commit();
    }

    /**
     * 地址选择回调
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
        @SuppressLint("WrongConstant")
        @Override
        public void getValue(Area area) {
            areaBtn.setText(area.getName());
            areaid = area.getCode();
            //获取连锁店列表
            getChainList();
            // The menu that delivered this value is still held in cascadingMenuFragment, so this
            // call removes it.
            showFragmentMenu();
        }
    }


    /**
     * 获取连锁店列表
     */
    private void getChainList() {
        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(areaid)){
            params.put("areaid",areaid);
            Log.v("shoptag","areaid-->"+areaid);
        }
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "chainstore/list", getActivity(), params, new OkHttpClientManager.ResultCallback<ChainShopBean>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(getActivity(),"获取数据失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(ChainShopBean response) {
                // Only code 200 refreshes the list from getPage(). Any other code shows the
                // server's msg as a toast and leaves the current list as it is.
                switch (response.code){
                    case 200:
                        refreshChainList(response.getPage());
                        break;
                    default:
                        ToastUtil.showToast(getActivity(),response.msg);
                        break;
                }
            }
        });
    }

}
