/*
 * Shows a paged, filterable list of consultation posts. The area button (fed by a cascading
 * province menu), the kind button (fed by a category popup) and the search box all supply filters
 * to postRequestInfor. That method posts a form to the apparticle/list endpoint and appends the
 * parsed rows to lists, then hands them to ZxzxAdapter. Each filter change, search and RUSHSRUSH
 * broadcast clears lists and asks for page 1, while reaching the bottom of the LoadMoreListView
 * asks for the next page. The page field is shared state: postRequestInfor stores the page it asks
 * for, and on the main thread any response for another page is discarded.
 */
package com.tt.love_agriculture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.ZxCommentActivity;
import com.tt.love_agriculture.Adapter.PopupAdapter;
import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.Util.LoadMoreListView;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.ZxzxAdapter;
import com.tt.love_agriculture.bean.ZxzxBean;
import com.tt.love_agriculture.bean.ZxzxItem;
import com.tt.love_agriculture.net.OkHttpClientManager;

import interfaces.CascadingMenuViewOnSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 咨询中心
 */

public class ZXZXFragment extends Fragment implements View.OnClickListener {
    /**
     * Bound to the main looper so the OkHttp callbacks, which run on worker threads, can post
     * their list and view updates to the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LoadMoreListView zxzxLV;
    private ZxzxAdapter adapter;
    /**
     * Rows accumulated across pages; cleared before each page-1 request from a filter, search or
     * broadcast, and passed whole to the adapter after each accepted response.
     */
    private List<ZxzxBean.PageBean.ListBean> lists = new ArrayList<>();
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    //地区三角的控件
    private Button areaBtn, kindBtn, followBtn;
    private ListView typeLV;
    private PopupWindow typePW;
    private View typeView;
    /**
     * Category entries for the kind popup; starts as the empty list made in initDate and is
     * replaced when the category/17 response arrives.
     */
    private List<ZxzxItem.DataBean> kindList;
    private List<AppartcleModel> mList;
    private EditText searchEt;
    private CascadingMenuFragment cascadingMenuFragment = null;
    ArrayList<Area> provinceList;
    private DBhelper dBhelper;
    /**
     * Last page requested; postRequestInfor overwrites it, loadMore increments it, and responses
     * whose page differs from it are ignored.
     */
    private int page = 1;
    /**
     * Created and registered in initDate, unregistered in onDestroy.
     */
    private RushReceiver receiver;


    /**
     * 创建实例
     */
    public static ZXZXFragment newInstance(String info) {
        Bundle args = new Bundle();
        ZXZXFragment fragment = new ZXZXFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private OkHttpClient mOkHttpClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zxzx, null);
        initView(view);
        // initView must run first because initDate reads the buttons' and search box's text and
        // attaches listeners to zxzxLV.
        initDate();

        return view;
    }

    /**
     * 控件的相关的初始化
     */
    public void initView(View view) {
        // Keeps the soft keyboard closed when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        areaBtn = (Button) view.findViewById(R.id.areaBtn);
        areaBtn.setOnClickListener(this);
        kindBtn = (Button) view.findViewById(R.id.kindBtn);
        kindBtn.setOnClickListener(this);
        followBtn = (Button) view.findViewById(R.id.followBtn);
        followBtn.setOnClickListener(this);
        zxzxLV = (LoadMoreListView) view.findViewById(R.id.zxzxLV);
        searchEt = (EditText) view.findViewById(R.id.search_et);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search: the rows already shown are dropped and
                // page 1 is requested with the current area, kind and search text. The toast
                // appears at once, before any response.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    lists.clear();
                    postRequestInfor(areaBtn.getText().toString(), kindBtn.getText().toString(), searchEt.getText().toString(), 1);
                    Toast.makeText(getContext(), "搜索成功", Toast.LENGTH_SHORT).show();

                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        dBhelper = new DBhelper(getActivity());
        // Reads the province list off the main thread; any exception is swallowed, leaving
        // provinceList as it was. showFragmentMenu later hands this field to the cascading menu.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    provinceList = dBhelper.getProvince();

                } catch (Exception e) {
                }
            }
        }).start();


    }

    /**
     * 初始化分类数据、列表和广播接收者
     */
    private void initDate() {
        kindList = new ArrayList<>();
        // Fetches categories asynchronously; errors are ignored, so kindList stays the empty list
        // from the line above and the kind popup is given that empty list until a response
        // arrives.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "category/17", getActivity()
                , new OkHttpClientManager.ResultCallback<ZxzxItem>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(ZxzxItem response) {
                        kindList = response.getData();
                    }
                });

        mList = new ArrayList<>();
        adapter = new ZxzxAdapter(getActivity());

        initOkHttpClient();
        // The first page is requested before setAdapter below; this works because the response is
        // posted to the main looper and so runs after this method has returned.
        postRequestInfor(areaBtn.getText().toString(), kindBtn.getText().toString(), searchEt.getText().toString(), 1);
        //注册一个广播接收者
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = new RushReceiver();
        IntentFilter filter = new IntentFilter("RUSHSRUSH");
        getContext().registerReceiver(receiver, filter);

        zxzxLV.setAdapter(adapter);
        zxzxLV.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
        zxzxLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                          // Reads the row at position i from the adapter's list
                                          // and copies its fields into extras for
                                          // ZxCommentActivity; the like and favourite counts are
                                          // sent as strings. When the row has a ue object its
                                          // username and headpic are passed too; otherwise those
                                          // two extras are left out.
                                          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                              if(adapter.getListBeans().get(i).getUe() != null){
                                                  Intent intent = new Intent(getContext(), ZxCommentActivity.class);
                                                  intent.putExtra("name", adapter.getListBeans().get(i).getUe().getUsername());
                                                  intent.putExtra("time", adapter.getListBeans().get(i).getCreatetime());
                                                  intent.putExtra("likecnt", adapter.getListBeans().get(i).getLikecnt() + "");
                                                  intent.putExtra("likeflag", adapter.getListBeans().get(i).getLikeflag());
                                                  intent.putExtra("favcnt", adapter.getListBeans().get(i).getFavcnt() + "");
                                                  intent.putExtra("favflag", adapter.getListBeans().get(i).getFavflag());
                                                  intent.putExtra("content", adapter.getListBeans().get(i).getContent());
                                                  intent.putExtra("headpic", adapter.getListBeans().get(i).getUe().getHeadpic());
                                                  intent.putExtra("photo", adapter.getListBeans().get(i).getAttachment());
                                                  intent.putExtra("host",adapter.getListBeans().get(i).getId());
                                                  intent.putExtra("commentcnt",adapter.getListBeans().get(i).getCommentcnt());
                                                  startActivity(intent);
                                              }else{
                                                  Intent intent = new Intent(getContext(), ZxCommentActivity.class);
                                                  intent.putExtra("time", adapter.getListBeans().get(i).getCreatetime());
                                                  intent.putExtra("likecnt", adapter.getListBeans().get(i).getLikecnt() + "");
                                                  intent.putExtra("likeflag", adapter.getListBeans().get(i).getLikeflag());
                                                  intent.putExtra("favcnt", adapter.getListBeans().get(i).getFavcnt() + "");
                                                  intent.putExtra("favflag", adapter.getListBeans().get(i).getFavflag());
                                                  intent.putExtra("content", adapter.getListBeans().get(i).getContent());
                                                  intent.putExtra("photo", adapter.getListBeans().get(i).getAttachment());
                                                  intent.putExtra("host",adapter.getListBeans().get(i).getId());
                                                  intent.putExtra("commentcnt",adapter.getListBeans().get(i).getCommentcnt());
                                                  startActivity(intent);
                                              }
                                          }
                                      }
        );
    }

    /**
     * 侦听器侦听到滑动底部之后到加载更多
     */
    private void loadMore() {
        // postRequestInfor keeps the page it asks for, so after a new filter asks for page 1 the
        // next load-more asks for page 2.
        page++;
        postRequestInfor(areaBtn.getText().toString(), kindBtn.getText().toString(), searchEt.getText().toString(), page);
    }

    /**
     * 创建popupwindow
     */
    private void popupWindow(final Button clickBtn) {
        // Acts as a toggle: a tap while the popup is open only closes it, and otherwise a fresh
        // view, adapter and window are built every time.
        if (typePW != null && typePW.isShowing()) {
            typePW.dismiss();
        } else {
            //使用LayoutInfalter将布局文件加载，放到view对象中
            typeView = getLayoutInflater().inflate(R.layout.popu_list, null);
            //lv加载listview布局文件
            typeLV = (ListView) typeView.findViewById(R.id.popu_lv);
            // The popup has its own PopupAdapter over kindList, separate from the fragment's list
            // adapter field.
            final PopupAdapter adapter = new PopupAdapter(getContext());
            adapter.setList(kindList);
            typeLV.setAdapter(adapter);

            typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //获取到当前点击项的文字，并显示到按钮上
                    String strItem = adapter.getList().get(position).getName();
                    // Picking a category writes its name onto the button, then the list is cleared
                    // and page 1 is requested with that new button text as qatype.
                    clickBtn.setText(strItem);
                    lists.clear();
                    postRequestInfor(areaBtn.getText().toString(), clickBtn.getText().toString(), searchEt.getText().toString(), 1);
                    if (typePW != null && typePW.isShowing()) {
                        typePW.dismiss();
                    }

                }
            });
            // The final true makes the window focusable, so it takes touch and key input while
            // shown.
            typePW = new PopupWindow(typeView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            //设置透明，看到背景的效果
            typePW.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            typePW.setTouchable(true);
            //设置pw外部可点击
            typePW.setOutsideTouchable(true);
            // Shown under the clicked button, shifted 60 pixels to the left.
            typePW.showAsDropDown(clickBtn, -60, 0);
            /**
             * 拦截触摸事件，目的是实现点击外部让pw消失的效果
             */
            typePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //侦听当用户点击了pw外的可点击区
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        typePW.dismiss();
                        return true;
                    }
                    return false;
                }
            });

        }
    }


    @Override
    public void onClick(View v) {
        // The area button toggles the cascading area menu and the kind button toggles the category
        // popup.
        switch (v.getId()) {
            case R.id.areaBtn:
                showFragmentMenu();
                break;
            case R.id.kindBtn:
                popupWindow(kindBtn);
                break;
            default:
                break;
        }
    }

    /**
     * 显示或隐藏省市区的级联菜单
     */
    public void showFragmentMenu() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.setCustomAnimations(
                R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);
        // Toggle: with no menu fragment held, one is created, given provinceList and the select
        // listener, and put into R.id.liner; otherwise it is removed and the field cleared so the
        // next call builds a new one. Both transitions use the pop-in and pop-out animations.
        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            cascadingMenuFragment.setMenuItems(provinceList);

            cascadingMenuFragment
                    .setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            ft.replace(R.id.liner, cascadingMenuFragment);
        } else {
            ft.remove(cascadingMenuFragment);
            cascadingMenuFragment = null;
        }
        ft.commit();
    }


    /**
     * 省市区的级联的侦听类
     */
    class NMCascadingMenuViewOnSelectListener implements
            CascadingMenuViewOnSelectListener {
        @Override
        public void getValue(Area entry) {
            areaBtn.setText(entry.getName());
            // cascadingMenuFragment is non-null while the menu is open, so this call removes the
            // menu; the list is then reloaded from page 1 with the chosen area name as the
            // location filter.
            showFragmentMenu();
            lists.clear();
            postRequestInfor(areaBtn.getText().toString(), kindBtn.getText().toString(), searchEt.getText().toString(), 1);

        }
    }


    /**
     * Builds a client with 15 s connect and 20 s read and write timeouts and a disk cache of 10 *
     * 1024 * 1024 = 10,485,760 bytes. The cache lives in the external cache directory, or in the
     * internal one when the external directory is null. The result is kept in mOkHttpClient.
     */
    private void initOkHttpClient() {
        //文件缓存路径
        File sdcache = getActivity().getExternalCacheDir();
        if (sdcache == null) sdcache = getActivity().getCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();

    }

    /**
     * OKHTTP的POST请求信息ZXZX界面
     */
    private void postRequestInfor(String address, String qatype, String text, int page) {
        // Stored before the request is sent so the response check can tell whether a request for a
        // different page has been made since.
        this.page = page;
        //获取到token，从而将其加入请求头中
        SharedPreferences sp = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // Sent as the token header; it is an empty string if no token has been saved.
        String tokenStr = sp.getString("token", "");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        FormBody body;
        String pages = page + "";
        // Every body carries typeid CS and page. Location, qatype and content are each added only
        // when set: area text not 地区, kind text not 全部分类, search text non-empty. The eight
        // branches cover all eight combinations. Example: area X, kind 全部分类, text rice fails the
        // first three tests and takes the location-plus-content branch.
        if (!address.equals("地区") && !qatype.equals("全部分类") && !TextUtils.isEmpty(text)) {
            body = new FormBody.Builder().add("typeid", "CS").add("qatype", qatype).add("content", text).add("location", address).add("page", pages).build();
        } else if (!address.equals("地区") && !qatype.equals("全部分类")) {
            body = new FormBody.Builder().add("typeid", "CS").add("location", address).add("qatype", qatype).add("page", pages).build();
        } else if (!qatype.equals("全部分类") && !TextUtils.isEmpty(text)) {
            body = new FormBody.Builder().add("typeid", "CS").add("qatype", qatype).add("content", text).add("page", pages).build();
        } else if (!address.equals("地区") && !TextUtils.isEmpty(text)) {
            body = new FormBody.Builder().add("typeid", "CS").add("location", address).add("content", text).add("page", pages).build();
        } else if (!address.equals("地区")) {
            body = new FormBody.Builder().add("typeid", "CS").add("location", address).add("page", pages).build();
        } else if (!qatype.equals("全部分类")) {
            body = new FormBody.Builder().add("typeid", "CS").add("qatype", qatype).add("page", pages).build();
        } else if (!TextUtils.isEmpty(text)) {
            body = new FormBody.Builder().add("typeid", "CS").add("content", text).add("page", pages).build();
        } else {
            body = new FormBody.Builder().add("typeid", "CS").add("page", pages).build();
        }

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "apparticle/list")
                .addHeader("token", tokenStr)
                .post(body)
                .build();
        // Captured so the callback can compare the page it asked for with the field's value when
        // the reply arrives.
        final int requestPage = page;
        okHttpClient.newCall(request).enqueue(new Callback() {
            // A failure resets the load-more footer and shows a toast whatever page was requested,
            // with no check against the current page.
            public void onFailure(Call call, IOException e) {
                mHandler.post(new Runnable() {
                    public void run() {
                        zxzxLV.setLoadCompleted();
                        Toast.makeText(zxzxLV.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the body is read and parsed here and only
                // the list and adapter updates are posted to the main looper through mHandler. If
                // the body cannot be parsed or has no page object, nothing is appended and the
                // load-more footer is not reset.
                final String data = response.body().string();
                //使用Gson将json数据与模型类进行绑定，生成一个javaBean
                Gson gson = new Gson();
                ZxzxBean parsed = null;
                try {
                    parsed = gson.fromJson(data, ZxzxBean.class);
                } catch (JsonSyntaxException e) {
                }
                final ZxzxBean bean = parsed;
                mHandler.post(new Runnable() {
                    public void run() {
                        // Drops stale replies. For example, load-more asks for page 3, then a
                        // filter change asks for page 1; the page-3 reply finds page == 1 and is
                        // discarded. Accepted replies append their rows, and a page object with no
                        // list still resets the footer and refreshes the adapter.
                        if (requestPage == ZXZXFragment.this.page && bean != null && bean.getPage() != null) {
                            if (bean.getPage().getList() != null) {
                                for (int i = 0; i < bean.getPage().getList().size(); i++) {
                                    lists.add(bean.getPage().getList().get(i));
                                }
                            }
                            zxzxLV.setLoadCompleted();
                            adapter.setListBeans(lists);
                        }
                    }
                });
            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initDate.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * 广播接受者
     */
    class RushReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A RUSHSRUSH broadcast drops the rows already shown and reloads from page 1 with the
            // current area, kind and search text.
            lists.clear();
            page = 1;
            postRequestInfor(areaBtn.getText().toString(), kindBtn.getText().toString(), searchEt.getText().toString(), 1);
        }
    }


}
