/*
 * Binds diary entries to list rows showing the first attached image, a title, the content and a
 * delete icon. The delete icon opens a SuperDialog confirmation. On confirm, a background thread
 * builds an OkHttp client and posts the entry id, with the stored token as a header, to
 * "apparticle/delete". Any HTTP response then broadcasts an Intent with action "HAHAHA". The
 * adapter never removes the entry itself. The list stays null until setmList, setData or addList
 * supplies one.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.mylhyl.superdialog.SuperDialog;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.bean.DiaryBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 我的日记 Adapter
 */
public class MyRPAdapter extends BaseAdapter {

    /**
     * At runtime this must be a FragmentActivity, because the delete click casts it for
     * SuperDialog.Builder.
     */
    private Activity context;
    private LayoutInflater mInflater;

    /**
     * Null until a setter or addList supplies a list; getCount treats null as no rows.
     */
    private List<DiaryBean.PageBean.DiaryListBean> mList;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    /**
     * Static, so the value is shared by every instance of this adapter; setCheckBoxVisible is what
     * writes it.
     */
    private static boolean editMode = false;//默认为非编辑模式

    public MyRPAdapter(Activity context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * getmList and getData return the same live reference.
     */
    public List<DiaryBean.PageBean.DiaryListBean> getmList() {
        return mList;
    }

    public void setmList(List<DiaryBean.PageBean.DiaryListBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Same reuse scheme as a ViewHolder adapter: a new holder is built only for inflated rows,
        // otherwise the tagged one is reused.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_rp, null);
            holder.rpImg = (ImageView) convertView.findViewById(R.id.rp_img);
            holder.rpTitle = (TextView) convertView.findViewById(R.id.rp_title);
            holder.rpContent = (TextView) convertView.findViewById(R.id.rp_content);
            holder.deleteIv=(ImageView) convertView.findViewById(R.id.iv_delete_rp);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            // The attachment is logged before the null check below.
            LogUtilLwq.d("appdev", mList.get(position).attachment);
            String picStr = mList.get(position).attachment;
            // Both "" and null skip the image step, so such rows make no display call on rpImg.
            if (!"".equals(picStr)&&picStr!=null) {
                // Only the first comma-separated name is used. A name not starting with "http" is
                // resolved under the base URL's "files/" path.
                List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
                String urlStr;
                if (list.get(0).startsWith("http")){
                    urlStr = list.get(0);
                }else
                    urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils(context);
                    config = new BitmapDisplayConfig();
                }

                bitmapUtils.display(holder.rpImg, urlStr, config);
            }

            holder.rpTitle.setText(mList.get(position).title);
            holder.rpContent.setText(mList.get(position).content);

            // The listener is replaced on every bind, so it captures this row's current position.
            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With setCancelable(false), only the two buttons close the dialog. The
                    // negative button has no listener.
                    SuperDialog.Builder builder=new SuperDialog.Builder((FragmentActivity) context)
                            .setRadius(10)
                            .setMessage("确定要删除该产品吗？")
                            .setCancelable(false)
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new SuperDialog.OnClickPositiveListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new client is built on this thread for each confirmed
                                    // delete; the request itself is then enqueued asynchronously.
                                    new Thread(){
                                        @Override
                                        public void run() {
                                            // The app's internal cache dir is used when external
                                            // cache storage is not available (null).
                                            File sdcache = context.getExternalCacheDir();
                                            if (sdcache == null) sdcache = context.getCacheDir();
                                            // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP cache.
                                            int cacheSize = 10 * 1024 * 1024;
                                            OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                                                    .connectTimeout(15, TimeUnit.SECONDS)
                                                    .writeTimeout(20, TimeUnit.SECONDS)
                                                    .readTimeout(20, TimeUnit.SECONDS)
                                                    .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                                                    .build();
                                            // The token comes from the "usrInfo" preferences; when
                                            // it is missing, the header is sent with an empty
                                            // value.
                                            SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                                            String tokenStr = sPreferences.getString("token", "");
                                            Map<String,List> map=new HashMap<String, List>();
                                            ArrayList<String> ids = new ArrayList<String>();
                                            // The id is looked up only when the user confirms,
                                            // using the position captured at bind time.
                                            ids.add(getmList().get(position).id);
                                            map.put("ids",ids);
                                            // Only the id list is serialized, giving a JSON array
                                            // like ["abc"]; the map built above is not part of the
                                            // body.
                                            String json = new Gson().toJson(ids);
                                            RequestBody formBody=RequestBody.create(MediaType.parse("application/json"), json);
                                            Request request=new Request.Builder()
                                                    .addHeader("token",tokenStr)
                                                    .url(context.getString(R.string.http_url_required).toString()+"apparticle/delete")
                                                    .post(formBody)
                                                    .build();
                                            Call call=mOkHttpClient.newCall(request);
                                            call.enqueue(new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    // Runs for every response, whatever its HTTP status;
                                                    // mList is not changed here.
                                                    context.sendBroadcast(new Intent("HAHAHA"));
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            });
                    builder.build();

                }
            });
        }

        return convertView;
    }

    /**
     * Same effect as setmList: the reference is stored and the rows refresh.
     */
    public void setData(List<DiaryBean.PageBean.DiaryListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<DiaryBean.PageBean.DiaryListBean> getData() {
        return mList;
    }

    /**
     * When no list is held yet, the given reference is adopted as it is, even if null; otherwise a
     * non-null list is appended. The refresh always runs.
     */
    public void addList(List<DiaryBean.PageBean.DiaryListBean> list) {
        if (mList == null) mList = list;
        else if (list != null)
            mList.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without refreshing the view.
     */
    public void clear() {
        if (mList != null)
            mList.clear();
    }

    public static final class ViewHolder {
        public ImageView rpImg;
        public TextView rpTitle;
        public TextView rpContent;
        public ImageView deleteIv;
    }

    /**
     * Sets the static mode shared by all instances, then redraws every row.
     */
    public void setCheckBoxVisible(boolean b) {
        editMode=b;
        notifyDataSetChanged();
    }
}
