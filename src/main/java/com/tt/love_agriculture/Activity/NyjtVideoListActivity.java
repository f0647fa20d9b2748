/*
 * Shows a paged list of audio courses and opens a course's detail page when it is tapped. initData
 * requests page 1, and each load-more event from the list raises `page` and requests the next
 * page. Every successful response is appended to `nyjtList` on the main thread, and that same list
 * object is handed to `MyAdapter`, so rows and click positions always index one growing list. A
 * tap checks the stored login token and either opens `NyjtYinpinDetailsActivity` with a URL built
 * from the item id and token, or sends the user to `LoginActivity`.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LoadMoreListView;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.NyjtzcBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.yinpin.NyjtYinpinDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NyjtVideoListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView returnBtn;
    private LoadMoreListView mListview;
    private MyAdapter mAdapter;
    private TextView titleTv;
    private ImageView searchBtn;

    /**
     * One-based page counter: initData requests 1 directly, and loadMore increments before
     * requesting, so the first load-more asks for page 2, the next for page 3.
     */
    private int page=1;
    /**
     * Accumulates the items of every page received so far; it is passed to the adapter without
     * copying, so after the first refresh the adapter's items and this list are the same object.
     */
    List<NyjtzcBean.DataBean> nyjtList = new ArrayList<>();
    /**
     * Bound to the main looper so that the network callback can post view updates onto the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyjt_videolist);
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        returnBtn = (ImageView) findViewById(R.id.backBtn);
        mListview = (LoadMoreListView) findViewById(R.id.common_lv);
        mListview.setOnItemClickListener(this);
        searchBtn = (ImageView) findViewById(R.id.search_iv);
        mAdapter = new MyAdapter(this);
        mListview.setAdapter(mAdapter);
        // Fires when the list reaches its end; each call moves to the next page and fetches it.
        mListview.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });
    }

    private void loadMore() {
        page++;
        requestGoodsList(page);
    }

    @SuppressLint("WrongConstant")
    private void initData() {
        titleTv.setText("音频课程");
        // The search button is hidden here, and although initEvent still gives it a listener,
        // onClick only handles the back button.
        searchBtn.setVisibility(View.GONE);
        requestGoodsList(1);
    }

    @SuppressLint("WrongConstant")
    private void initEvent() {
        returnBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // An empty token, the default when the key is absent from the "usrInfo" preferences, is
        // treated as not logged in.
        String tokenStr = getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token", "");
        if (!TextUtils.isEmpty(tokenStr) && tokenStr != null) {
            //有token直接跳转
            NyjtzcBean.DataBean bean = mAdapter.getItems().get(position);
            Intent intent = new Intent();

            // The detail URL carries both the item id and the current token; the id is also sent
            // as its own extra.
            bean.urlStr = getString(R.string.h5_url) + "yinpinDetail.html?id=" + bean.getId() + "&token=" + tokenStr;
            intent.putExtra("YinpPinDetail",bean.urlStr);
            intent.putExtra("id", bean.getId());
            intent.setClass(this, NyjtYinpinDetailsActivity.class);
            startActivity(intent);
        } else {
            // Without a token the user gets a login prompt and the login screen; the detail page
            // is not opened afterwards, so the item must be tapped again.
            Intent intent = new Intent(this, LoginActivity.class);
            Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
            startActivity(intent);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads directly from whatever list setItems received; getCount returns 0 while no list has
     * been set.
     */
    class MyAdapter extends BaseAdapter {

        private final Context context;
        private List<NyjtzcBean.DataBean> items;
        private LayoutInflater mLayoutInflater;
        private BitmapUtils bitmapUtils;
        private BitmapDisplayConfig config;

        public MyAdapter(Context context) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }
        }

        public List<NyjtzcBean.DataBean> getItems() {
            return items;
        }

        public void setItems(List<NyjtzcBean.DataBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the bean's hashCode, so they only stay stable if that hashCode
            // does.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are inflated once and then recycled, with the ViewHolder kept in the view's tag
            // to skip repeated findViewById calls.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_text_rightarrow, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null list or null element leaves the row untouched, so a recycled row would keep
            // its previous title.
            if (items != null) {
                if (items.get(position) != null) {
                    viewHolder.videoNameTv.setText(items.get(position).getTitle());
                }
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView videoNameTv;

        public ViewHolder(View itemView) {

            videoNameTv = (TextView) itemView.findViewById(R.id.video_name_tv);
        }
    }
    private void regreshHotSales(List<NyjtzcBean.DataBean> list) {
        // A null list is ignored; otherwise the adapter is pointed at it and redrawn.
        if (list != null) {
            mAdapter.setItems(list);
        }
    }
    private void onPageFailed(final int failedPage) {
        // Ends the load-more state and steps back so the failed page is requested again.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListview.setLoadCompleted();
                if (failedPage > 1 && failedPage == page) {
                    page--;
                }
            }
        });
    }
    private void requestGoodsList(final int page) {
        // The "id" extra from the starting intent is sent as the userid parameter, and the page
        // number as a decimal string, e.g. page 3 becomes "3".
        String id = getIntent().getStringExtra("id");
        HashMap<String, String> params = new HashMap<>();
        params.put("typeid", "A");
        params.put("userid", id);
        params.put("page", ""+page);
        params.put("order", "1");

        Log.e("devlog",id);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "avcourse/list", NyjtVideoListActivity.this, params, new OkHttpClientManager.ResultCallback<NyjtzcBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(NyjtVideoListActivity.this, "获取数据失败");
                onPageFailed(page);
            }

            @Override
            public void onResponse(final NyjtzcBean response) {

                // Only code 200 updates the list; any other code shows the server's message,
                // leaves the list as it is and steps the page counter back.
                switch (response.getCode()) {
                    case 200:
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The load-more state is cleared before appending so the list can
                                // trigger the next page again.
                                mListview.setLoadCompleted();
                                // Appending rather than replacing keeps earlier pages on screen;
                                // the loop relies on getData() being non-null for a 200 response.
                                for (int i = 0; i < response.getData().size(); i++) {
                                    nyjtList.add(response.getData().get(i));
                                }
                                regreshHotSales(nyjtList);
                            }
                        });
                        break;
                    default:
                        ToastUtil.showToast(NyjtVideoListActivity.this, response.getMsg());
                        onPageFailed(page);
                        break;
                }
            }
        });
    }

}
