/*
 * Video search screen that sends the typed text as a title filter to a paged list endpoint and
 * collects the parsed results in one list shown through a list adapter. A new search, a
 * pull-to-refresh, or clearing the input all empty the list, reset the page to 1 and request
 * again. Pull-up loading requests the next page and appends to the list. The shared page counter
 * advances only when a response holds data, so every request path depends on it. Tapping a row
 * opens the details screen with that row's fields.
 */
package com.tt.love_agriculture.yxanv2.shipin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MoreVideoAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.SpTuiJianBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.refreshlayout.SmartRefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：搜索视频
 */
public class SearchVedioActivity extends AppCompatActivity implements OnRefreshListener,OnLoadmoreListener{

    private RelativeLayout backBtn;
    private TextView titleTv,search_tv;
    private  EditText button2;
    private ListView listView;
    /**
     * Next page to request. It starts at 1 and is increased only after a response with a non-empty
     * data array.
     */
    private int page=1;
    /**
     * Counts started requests so that only the response to the latest one is applied.
     */
    private int requestSeq=0;
    private String name="";
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Single list shared with the adapter. Every response to the latest request appends to it, so any reset must clear
     * it before requesting.
     */
    private List<SpTuiJianBean> beanList=new ArrayList<>();
    MoreVideoAdapter moreVideoAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_vedio_activity);
        initView();
    }

    private void initView() {
        backBtn=(RelativeLayout)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv=(TextView)findViewById(R.id.title_tv);
        titleTv.setText("搜索视频");
        button2=(EditText) findViewById(R.id.button2);
        button2.addTextChangedListener(textWatcher);
        search_tv=(TextView)findViewById(R.id.search_tv);
        search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input only shows a hint, and no request is sent.
                if(button2.getText().toString().equals("")){
                    ToastUtil.showToast(SearchVedioActivity.this,"请输入你想要搜索的视频名称");
                }else{
                    // Clearing the list and restarting from page 1 makes the new search replace
                    // the old results instead of appending to them.
                    if(beanList!=null||beanList.size()>0){
                        beanList.clear();
                    }
                    page=1;
                    initNetwork();
                }
            }
        });
        listView=(ListView)findViewById(R.id.listView);
        smartRefreshLayout=(SmartRefreshLayout)findViewById(R.id.base_refresh);

        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);

        moreVideoAdapter=new MoreVideoAdapter(SearchVedioActivity.this,beanList);
        listView.setAdapter(moreVideoAdapter);
        // The first load uses whatever the input holds at creation as the title filter.
        initNetwork();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences setinfo = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                String accoutid = setinfo.getString("token", "");
                // The row object comes from the adapter through the parent view. Its expert fields
                // are filled only when the response carried an expert object.
                SpTuiJianBean spTuiJianBean=(SpTuiJianBean) parent.getItemAtPosition(position);
                Intent intent=new Intent(SearchVedioActivity.this,ShipinDetailsActivity.class);
                intent.putExtra("id",spTuiJianBean.getId());
                intent.putExtra("exid",spTuiJianBean.getExid());
                intent.putExtra("head",spTuiJianBean.getHeaderpic());
                intent.putExtra("name",spTuiJianBean.getName());
                intent.putExtra("level",spTuiJianBean.getLevel());
                intent.putExtra("good",spTuiJianBean.getGood());
                startActivity(intent);
            }
        });



    }


    /**
     * Posts one page request with typeid V, the current page, the input text as title and a limit
     * of 10 to the avcourse/list path under the base URL from resources. The result is handled
     * asynchronously, and a failed request leaves the list and page unchanged.
     */
    private void initNetwork(){
        final int seq=++requestSeq;
        Map<String, String> params = new HashMap<String, String>();
        params.put("typeid", "V");
        params.put("page", page+"");
        params.put("title", button2.getText().toString());
        params.put("limit", "10");
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "avcourse/list", this,params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if(seq!=requestSeq){
                    return;
                }
                ToastUtil.showToast(SearchVedioActivity.this, "获取数据失败");
            }

            @Override
            public void onResponse(String response) {
                if(seq!=requestSeq){
                    return;
                }
                System.out.println("#################"+response);
                try {
                    JSONObject jsonObject0 = new JSONObject(response);
                    JSONArray jsonArray = jsonObject0.getJSONArray("data");
                    // Example: page 1 returns 10 entries, so page becomes 2 and the next load-more
                    // asks for page 2. An empty array leaves page as it is, so a repeated
                    // load-more asks for the same page again.
                    if (jsonArray.length() > 0) {
                        page++;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each entry must carry a children array, and only its first child
                        // supplies the video fields.
                        JSONArray jsonArray1 = jsonObject.getJSONArray("children");
                        SpTuiJianBean spTuiJianBean = new SpTuiJianBean();
                        //文字图片
                        if (jsonArray1.length() > 0) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                            spTuiJianBean.setId(jsonObject1.getString("id"));
                            spTuiJianBean.setContent(jsonObject1.getString("content"));
                            spTuiJianBean.setTitle(jsonObject1.getString("title"));
                            spTuiJianBean.setTime(jsonObject1.getString("createtime"));
                            spTuiJianBean.setImgid(jsonObject1.getString("img"));

                        }
                        //专家
                        JSONObject jsonObject2 = jsonObject.optJSONObject("expert");
                        // The expert object is optional, since optJSONObject returns null when it
                        // is absent. When it is present, all five keys are read with getString,
                        // which throws if any key is missing.
                        if (jsonObject2 != null) {
                            spTuiJianBean.setExid(jsonObject2.getString("id"));
                            spTuiJianBean.setHeaderpic(jsonObject2.getString("headpic"));
                            spTuiJianBean.setName(jsonObject2.getString("realname"));
                            spTuiJianBean.setLevel(jsonObject2.getString("technicaltitle"));
                            spTuiJianBean.setGood(jsonObject2.getString("goodat"));
                        }
                        beanList.add(spTuiJianBean);
                    }

                    // Passes the same list object that was given to the adapter in initView.
                    moreVideoAdapter.updata(beanList);
                    // This checks the whole accumulated list, so the notice shows only when
                    // nothing has been loaded at all, not when a later page comes back empty.
                    if(beanList==null||beanList.size()==0){
                        Toast.makeText(SearchVedioActivity.this,"暂无相关视频",Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A missing key anywhere ends parsing here. Entries parsed earlier have
                    // already been appended, but the adapter is not notified.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 监听输入
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println("################"+s);
            // Runs on every edit but acts only when the field becomes empty. It then resets to
            // page 1 and requests with an empty title.
            if(TextUtils.isEmpty(s)){
                if(beanList!=null||beanList.size()>0){
                    beanList.clear();
                }
                page=1;
                initNetwork();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The work runs 1000 ms after the pull on the layout's thread. The refresh indicator is
        // finished right after the request is started.
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(beanList!=null||beanList.size()>0){
                    beanList.clear();
                }
                page=1;
                initNetwork();
                smartRefreshLayout.finishRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keeps the current page and list, so the response is appended as the next page.
                initNetwork();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }
}
