/*
 * Shows a grid of crop categories and five ranked lists of experts, and lets the user open an
 * expert, follow one, start a chat or ask a question. onCreate builds the HTTP client first. It
 * then binds the views and registers a broadcast receiver, creates the empty lists, fills the
 * category grid and starts a background thread. That thread posts to one ranking endpoint five
 * times with different service values, parses each reply with Gson and attaches adapters on the UI
 * thread. The follow state lives in shared preferences as a comma-joined id string: postGzRequest
 * reads it before sending and rewrites it after a successful reply.
 */
package com.tt.love_agriculture.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tt.love_agriculture.Adapter.TjzjAdapter;
import com.tt.love_agriculture.Adapter.ZJTopAdapter;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.ChatActivity;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.SetListViewHigh;
import com.tt.love_agriculture.Util.StringUtil;
import com.tt.love_agriculture.yxanv2.FragmentInCommonActivity;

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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces so that one instance handles button clicks, item clicks
 * from all six adapter views, and the follow and chat clicks inside the recommended list's rows.
 */
public class FindZJActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        TjzjAdapter.InnerItemOnclickListener {

    /**
     * The recommended ranking is shown as a list, unlike the other four rankings, and its rows
     * carry their own follow and chat buttons handled in itemClick.
     */
    private ListView tjbLV;
    /**
     * Each grid shows one ranking and pairs one-to-one with a list and an adapter below: xjbGV
     * with xjbList and xjAdapter, and so on for fs, hd and bz.
     */
    private GridView xjbGV;
    private GridView fsbGV;
    private GridView hdbGV;
    private GridView bzbGV;
    private ImageButton backBtn;
    private ImageButton searchBtn;
    private Button toQuestionBtn;
    /**
     * Each "more" label opens the full ranking of its section from onClick.
     */
    private TextView tjMoreTV;
    private TextView xjMoreTV;
    private TextView fsMoreTV;
    private TextView hdMoreTV;
    private TextView bzMoreTV;

    /**
     * Created empty in initData and filled only on the background thread, before any adapter is
     * built; onItemClick and itemClick index into them by the clicked position.
     */
    private List<ZJModel> tjbList;
    private List<ZJModel> xjbList;
    private List<ZJModel> fsbList;
    private List<ZJModel> hdbList;
    private List<ZJModel> bzbList;

    /**
     * Null until the ranking fetch succeeds; a successful follow response replaces it with a new
     * instance.
     */
    private TjzjAdapter tjbAdapter;
    private ZJTopAdapter xjAdapter;
    private ZJTopAdapter fsAdapter;
    private ZJTopAdapter hdAdapter;
    private ZJTopAdapter bzAdapter;

    /**
     * Category grid whose cells come from icon and iconName through getData.
     */
    private GridView zjTypeGV;
    private SimpleAdapter zjTypeAdapter;
    /**
     * One map per category cell with the keys "image" and "text"; getData appends to it, so a
     * second call would duplicate every cell.
     */
    private List<Map<String, Object>> zjTypeList;
    //存放展示的图片
    private int[] icon = {R.mipmap.yumi, R.mipmap.sucai, R.mipmap.gua,
            R.mipmap.douzi, R.mipmap.shuiguo, R.mipmap.tudou,
            R.mipmap.junlei, R.mipmap.xiaomai, R.mipmap.wandou, R.mipmap.qita};
    //存储图片对应的文字
    private String[] iconName = {"玉米", "蔬菜", "瓜类", "豆子", "水果", "土豆", "菌类", "小麦", "豌豆", "更多"};

    /**
     * Form-encoded body type used by postRequestZj for its "service=..." payload.
     */
    public static final MediaType application = MediaType
            .parse("application/x-www-form-urlencoded;charset=UTF-8");

    /**
     * Body type for the Gson-built payload in postGzRequest.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json");

    /**
     * Built in initOkHttpClient, which onCreate runs before anything that sends a request.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Registered in initView and unregistered in onDestroy, so the two calls stay paired over the
     * activity's life.
     */
    private TjzjReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the client must exist before initGridView starts the fetch thread,
        // and initGridView needs both the views from initView and the lists from initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findzj);
        initOkHttpClient();
        initView();
        initData();
        initGridView();
    }

    /**
     * Binds every view and sets this activity as its listener, then registers the receiver for the
     * "tjzjs" action.
     */
    public void initView() {
        tjbLV = (ListView) findViewById(R.id.tjbLV);
        tjbLV.setOnItemClickListener(this);
        xjbGV = (GridView) findViewById(R.id.xjbGV);
        xjbGV.setOnItemClickListener(this);
        fsbGV = (GridView) findViewById(R.id.fsbGV);
        fsbGV.setOnItemClickListener(this);
        hdbGV = (GridView) findViewById(R.id.hdbGV);
        hdbGV.setOnItemClickListener(this);
        bzbGV = (GridView) findViewById(R.id.bzbGV);
        bzbGV.setOnItemClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        searchBtn = (ImageButton) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
        toQuestionBtn = (Button) findViewById(R.id.toQuestionBtn);
        toQuestionBtn.setOnClickListener(this);
        zjTypeGV = (GridView) findViewById(R.id.zjTypeGV);
        zjTypeGV.setOnItemClickListener(this);
        tjMoreTV = (TextView) findViewById(R.id.tjMoreTV);
        tjMoreTV.setOnClickListener(this);
        fsMoreTV = (TextView) findViewById(R.id.fsMoreTV);
        fsMoreTV.setOnClickListener(this);
        bzMoreTV = (TextView) findViewById(R.id.bzMoreTV);
        bzMoreTV.setOnClickListener(this);
        xjMoreTV = (TextView) findViewById(R.id.xjMoreTV);
        xjMoreTV.setOnClickListener(this);
        hdMoreTV = (TextView) findViewById(R.id.hdMoreTV);
        hdMoreTV.setOnClickListener(this);
        receiver = new TjzjReceiver();
        IntentFilter filter = new IntentFilter("tjzjs");
        registerReceiver(receiver, filter);
    }

    /**
     * Every list must exist before initGridView runs, because getData and the fetch thread both
     * add to them.
     */
    public void initData() {
        zjTypeList = new ArrayList<>();
        tjbList = new ArrayList<>();
        xjbList = new ArrayList<>();
        fsbList = new ArrayList<>();
        hdbList = new ArrayList<>();
        bzbList = new ArrayList<>();
    }

    /**
     * Fills the category grid straight away and loads the five rankings on a separate thread,
     * since postRequestZj blocks on the network.
     */
    public void initGridView() {
        zjTypeAdapter = new SimpleAdapter(this, getData(),
                R.layout.gridview_item, new String[] { "image", "text" },
                new int[]{ R.id.img, R.id.text});
        zjTypeGV.setAdapter(zjTypeAdapter);

        new Thread(){
            @Override
            public void run() {
                try {
                    // The five requests run one after another; an IOException from any of them
                    // skips the rest, and no ranking is shown.
                    String tjzjResult = postRequestZj("recommend");
                    String xjzjResult = postRequestZj("new");
                    String fszjResult = postRequestZj("fans");
                    String hdzjResult = postRequestZj("answer");
                    String bzzjResult = postRequestZj("like");
                    JSONObject tjzjObj = null;
                    JSONObject xjzjObj = null;
                    JSONObject fszjObj = null;
                    JSONObject hdzjObj = null;
                    JSONObject bzzjObj = null;
                    // A reply that is not valid JSON, or that lacks "code" or "data", throws
                    // JSONException here and skips the UI update for all five lists.
                    try {
                        tjzjObj = new JSONObject(tjzjResult);
                        xjzjObj = new JSONObject(xjzjResult);
                        fszjObj = new JSONObject(fszjResult);
                        hdzjObj = new JSONObject(hdzjResult);
                        bzzjObj = new JSONObject(bzzjResult);
                        // Only the code field of the "new" reply decides whether all five data
                        // arrays are read.
                        String codeStr = xjzjObj.getString("code");
                        if("200".equals(codeStr)){
                            JSONArray tjzjArray = tjzjObj.getJSONArray("data");
                            JSONArray xjzjArray = xjzjObj.getJSONArray("data");
                            JSONArray fszjArray = fszjObj.getJSONArray("data");
                            JSONArray hdzjArray = hdzjObj.getJSONArray("data");
                            JSONArray bzzjArray = bzzjObj.getJSONArray("data");
                            ZJModel temModel;
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into a ZJModel, in server order; position i in the list matches
                            // row i on screen.
                            for(int i = 0; i<tjzjArray.length(); i++){
                                Gson gson = new Gson();
                                temModel = gson.fromJson(tjzjArray.get(i).toString(), ZJModel.class);
                                tjbList.add(temModel);
                            }

                            for(int i = 0; i<xjzjArray.length(); i++){
                                Gson gson = new Gson();
                                temModel = gson.fromJson(xjzjArray.get(i).toString(), ZJModel.class);
                                xjbList.add(temModel);
                            }

                            for(int i = 0; i<fszjArray.length(); i++){
                                Gson gson = new Gson();
                                temModel = gson.fromJson(fszjArray.get(i).toString(), ZJModel.class);
                                fsbList.add(temModel);
                            }

                            for(int i = 0; i<hdzjArray.length(); i++){
                                Gson gson = new Gson();
                                temModel = gson.fromJson(hdzjArray.get(i).toString(), ZJModel.class);
                                hdbList.add(temModel);
                            }

                            for(int i = 0; i<bzzjArray.length(); i++){
                                Gson gson = new Gson();
                                temModel = gson.fromJson(bzzjArray.get(i).toString(), ZJModel.class);
                                bzbList.add(temModel);
                            }

                            // Adapters are built and attached on the UI thread because views may
                            // be touched only there; by now every list is complete.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tjbAdapter = new TjzjAdapter(getBaseContext(), tjbList);
                                    tjbLV.setAdapter(tjbAdapter);
                                    // Routes the follow and chat clicks inside each recommended
                                    // row back to itemClick.
                                    tjbAdapter.setOnInnerItemOnClickListener(FindZJActivity.this);
                                    // Runs after setAdapter, so the helper has the list's rows to
                                    // size from.
                                    SetListViewHigh.setListViewHeightBasedOnChildren(tjbLV);

                                    xjAdapter = new ZJTopAdapter(FindZJActivity.this, xjbList);
                                    xjbGV.setAdapter(xjAdapter);

                                    fsAdapter = new ZJTopAdapter(FindZJActivity.this, fsbList);
                                    fsbGV.setAdapter(fsAdapter);

                                    hdAdapter = new ZJTopAdapter(FindZJActivity.this, hdbList);
                                    hdbGV.setAdapter(hdAdapter);

                                    bzAdapter = new ZJTopAdapter(FindZJActivity.this, bzbList);
                                    bzbGV.setAdapter(bzAdapter);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Walks icon and iconName with the same index, so iconName must have at least as many entries
     * as icon. Each map holds a drawable resource id under "image" and a label under "text", which
     * the SimpleAdapter puts into R.id.img and R.id.text.
     */
    private List<Map<String, Object>> getData() {

        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            zjTypeList.add(map);
        }
        return zjTypeList;
    }

    @Override
    public void itemClick(View v) {
        SharedPreferences preferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String id = preferences.getString("id", "");
        if ("".equals(id)) {
            Intent intent = new Intent(FindZJActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            // The tag must be an Integer holding the row's index into tjbList; any other tag type
            // throws ClassCastException.
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.gzTV:
                    ZJModel temp = tjbList.get(position);
                    // Sends a follow or unfollow for the expert, depending on whether their id is
                    // already in the saved focus list.
                    postGzRequest(temp);
                    break;
                case R.id.twTV:
                    if(tjbList!=null){
                        // Opens a one-to-one chat whose peer is the expert's createuser field.
                        ChatActivity.navToChat(this, tjbList.get(position).createuser, TIMConversationType.C2C);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.bzMoreTV:
                Intent intent5 = new Intent(FindZJActivity.this, FindZjTopListActivity.class);
                intent5.putExtra("title", "被赞榜");
                intent5.putExtra("code", "like");
                startActivity(intent5);
                break;
            case R.id.fsMoreTV:
                Intent intent4 = new Intent(FindZJActivity.this, FindZjTopListActivity.class);
                intent4.putExtra("title", "粉丝榜");
                intent4.putExtra("code", "fans");
                startActivity(intent4);
                break;
            case R.id.hdMoreTV:
                Intent intent3 = new Intent(FindZJActivity.this, FindZjTopListActivity.class);
                intent3.putExtra("title", "回答榜");
                intent3.putExtra("code", "answer");
                startActivity(intent3);
                break;
            case R.id.searchBtn:
                // The search button opens the expert list with no type extra.
                Intent intent6 = new Intent(FindZJActivity.this, FindZjListActivity.class);
                startActivity(intent6);
                break;
            case R.id.tjMoreTV:
                Intent intent1 = new Intent(FindZJActivity.this, FindZjTopListActivity.class);
                intent1.putExtra("title", "推荐专家");
                intent1.putExtra("code", "recommend");
                startActivity(intent1);
                break;
            case R.id.toQuestionBtn:
                // Asking a question requires a saved user id, the same check as in itemClick;
                // without one the login screen opens.
                SharedPreferences preferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
                String id = preferences.getString("id", "");
                if ("".equals(id)) {
                    Intent intent = new Intent(FindZJActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FindZJActivity.this, FragmentInCommonActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.xjMoreTV:
                Intent intent2 = new Intent(FindZJActivity.this, FindZjTopListActivity.class);
                intent2.putExtra("title", "新进榜");
                intent2.putExtra("code", "new");
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(zjTypeGV)) {
            Intent intent = new Intent(FindZJActivity.this, FindZjListActivity.class);
            // The position maps straight into iconName because the grid was built from that array
            // in order. The last entry, "更多", passes no type, so the list shows every expert.
            if (position < iconName.length - 1) {
                intent.putExtra("type", iconName[position]);
            }
            startActivity(intent);
        } else if(parent.equals(tjbLV)){
            // Passes both the id and the whole model; putExtra accepts a ZJModel only because it
            // is Serializable or Parcelable.
            Intent intent = new Intent(FindZJActivity.this, FindZJPersonalActivity.class);
            intent.putExtra("id", tjbList.get(position).getId());
            intent.putExtra("zjModel", tjbList.get(position));
            startActivity(intent);
        } else if(parent.equals(xjbGV)){
            Intent intent = new Intent(FindZJActivity.this, FindZJPersonalActivity.class);
            intent.putExtra("id", xjbList.get(position).getId());
            intent.putExtra("zjModel", xjbList.get(position));
            startActivity(intent);
        } else if(parent.equals(fsbGV)){
            Intent intent = new Intent(FindZJActivity.this, FindZJPersonalActivity.class);
            intent.putExtra("id", fsbList.get(position).getId());
            intent.putExtra("zjModel", fsbList.get(position));
            startActivity(intent);
        } else if(parent.equals(hdbGV)){
            Intent intent = new Intent(FindZJActivity.this, FindZJPersonalActivity.class);
            intent.putExtra("id", hdbList.get(position).getId());
            intent.putExtra("zjModel", hdbList.get(position));
            startActivity(intent);
        } else if(parent.equals(bzbGV)){
            Intent intent = new Intent(FindZJActivity.this, FindZJPersonalActivity.class);
            intent.putExtra("id", bzbList.get(position).getId());
            intent.putExtra("zjModel", bzbList.get(position));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Does nothing beyond the superclass, so returning to this screen does not reload the
        // rankings.
        super.onResume();
    }

    private void initOkHttpClient() {
        // getExternalCacheDir returns null when external storage is not available, so the internal
        // cache directory is used in its place.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) {
            sdcache = getCacheDir();
        }
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache in the app's external cache
        // directory, or the internal cache directory when external storage is unavailable.
        int cacheSize = 10 * 1024 * 1024;
        // 15 seconds to connect and 20 seconds for each read or write; a request that exceeds
        // these fails with an IOException.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    /**
     * 点击关注时
     * @param zjMdel 专家实体
     * */
    private void postGzRequest(final ZJModel zjMdel){
        // The token and the focus list come from two separate preference files, "usrInfo" and
        // "focuslist".
        SharedPreferences preferences = getSharedPreferences("usrInfo",MODE_PRIVATE);
        final String tokenStr = preferences.getString("token", "");
        preferences = getSharedPreferences("focuslist",MODE_PRIVATE);
        final String focusStr = preferences.getString("list", "");
        int isfocus = 0;
        // The comma-joined id list is matched whole id by whole id, so an id contained inside a
        // longer id does not count as followed.
        if(("," + focusStr + ",").contains("," + zjMdel.getId() + ",")){
            isfocus = 1;
        }
        // The callback can read only final locals, so the follow state at send time is copied here
        // and later decides whether the id is removed or appended.
        final int isFocusBefore = isfocus;
        Map<String,String> map=new HashMap<String, String>();
        map.put("host", zjMdel.getId());
        map.put("hosttype","1");
        // liketype is "1" when the expert is already followed and "0" otherwise, so the body
        // reads, for example, {"host":"7","hosttype":"1","liketype":"0"} for a new follow.
        map.put("liketype", isfocus + "");
        String json= new Gson().toJson(map);
        Log.e("hjy", json);
        RequestBody formBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "focus/save")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request off the UI thread; both callbacks also run off it, so every
        // toast and view change goes through runOnUiThread.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                FindZJActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getBaseContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as raw bytes and decoded as UTF-8 on the network thread, before
                // the UI thread parses it.
                byte[] b = response.body().bytes();
                final String info = new String(b,"UTF-8");
                LogUtil.log(info);
                FindZJActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject dataJson = null;
                        try {
                            dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            if(codeStr.equals("200")){
                                // The focus list is read again here on the UI thread, so a second
                                // follow tap before this response arrives still builds on the
                                // latest saved list.
                                String tempStr = getSharedPreferences("focuslist", MODE_PRIVATE)
                                        .getString("list", "");
                                // Toggles the saved state. Appending to an empty list gives ",7";
                                // the containment check wraps it as ",,7,", which still contains
                                // ",7,".
                                if(1 == isFocusBefore){
                                    tempStr = StringUtil.delStr(tempStr, zjMdel.getId());
                                } else {
                                    tempStr = tempStr +","+zjMdel.getId();
                                }
                                SharedPreferences.Editor usrInfo = getSharedPreferences(
                                        "focuslist", MODE_PRIVATE).edit();
                                usrInfo.putString("list", tempStr);
                                // commit writes synchronously, so the next follow tap reads the
                                // updated list.
                                usrInfo.commit();
                                // A fresh adapter is built, so the inner click listener has to be
                                // attached again.
                                tjbAdapter = new TjzjAdapter(getBaseContext(), tjbList);
                                tjbLV.setAdapter(tjbAdapter);
                                tjbAdapter.setOnInnerItemOnClickListener(FindZJActivity.this);
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            } else {
                                // On a non-200 code the saved list is left as it was and only the
                                // server message is shown.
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
     * 获取专家榜单
     * @param typeStr 榜单类型
     * */
    private String postRequestZj(String typeStr) throws IOException {
        SharedPreferences preferences = getSharedPreferences("usrInfo",MODE_PRIVATE);
        final String tokenStr = preferences.getString("token", "");
        final String json = "service=" + typeStr;
        RequestBody formBody = RequestBody.create(application,json);
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "expert/listtop")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();
        String result = response.body().string();
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initView.
        unregisterReceiver(receiver);
    }

    /**
     * Redraws the recommended rows from tjbList when a "tjzjs" broadcast arrives, using the
     * adapter set up after the ranking fetch.
     */
    class TjzjReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            tjbAdapter.notifyDataSetChanged();
        }
    }


}
