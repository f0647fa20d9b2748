/*
 * Shows a list of shared entries. Each row has the author's avatar, name and time, the like count,
 * the text and up to three attached images, and the user can like, unlike or delete an entry.
 * getView binds rows through a ViewHodler kept as the view tag. The holder's sc method arms a like
 * toggle that posts to like/save. The row's more icon opens a confirmation dialog whose positive
 * button posts to apparticle/delete. Both requests carry the token saved in the usrInfo
 * preferences, and on any response they send a JYFXSAVEYES broadcast.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.mylhyl.superdialog.SuperDialog;
import com.tt.love_agriculture.Activity.PhotoActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.bean.MyJyfxBean;
import com.tt.love_agriculture.view.CircleImageView;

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
 * [经验分享] 页面适配器
 */
public class MyJyfxAdapter extends BaseAdapter {

    /**
     * Null until setListBeans is called. getView and the click handlers read this field when they
     * run, so a click uses whatever list is held at that moment.
     */
    private List<MyJyfxBean.PageBean.ListBean> listBeans;
    private Activity context;
    /**
     * Created together with a default config on the first getView, then reused for every row.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    /**
     * The list starts null, so the view shows no rows until setListBeans supplies one.
     */
    public MyJyfxAdapter(Activity context) {
        this.context = context;
    }

    public List<MyJyfxBean.PageBean.ListBean> getListBeans() {
        return listBeans;
    }

    public void setListBeans(List<MyJyfxBean.PageBean.ListBean> listBeans) {
        this.listBeans = listBeans;
        // Stores the reference and redraws; passing null empties the view.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getListBeans() == null ? 0 : getListBeans().size();
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns null instead of throwing; a list that is present throws for an
        // out-of-range position.
        return getListBeans() != null ? getListBeans().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHodler holder;
        // A recycled row keeps its ViewHodler in the tag, so the view lookups run only once per
        // inflated row. Everything below resets each view because it may still show an earlier
        // entry.
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_my_jyfx, parent, false);
            holder = new ViewHodler(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
            config = new BitmapDisplayConfig();
        }
        // getUe() is dereferenced directly, so each entry must carry a user object.
        String picStr = getListBeans().get(position).getUe().getHeadpic();
        // Only the first comma-separated entry is used as the avatar. Spaces are stripped first.
        // Entries already starting with "http" are used as they are; others are resolved under the
        // server's files/ path. Without an avatar the view is cleared, so a recycled row shows
        // none.
        if (!"".equals(picStr) && picStr != null) {
            // Example: " a.jpg, b.jpg" becomes "a.jpg,b.jpg" and splits into two entries. Only
            // "a.jpg" is loaded, resolved to the base plus "files/a.jpg".
            List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
            String urlStr;
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }
            bitmapUtils.display(holder.headImg, urlStr, config);

        } else {
            bitmapUtils.display(holder.headImg, null, config);
        }
        // lyTV and dzTimeTV both show the like count; showTimeTV shows TimeUtil's rendering of the
        // creation time.
        holder.username.setText(getListBeans().get(position).getUe().getUsername());
        holder.time.setText(getListBeans().get(position).getCreatetime());
        holder.showTimeTV.setText(TimeUtil.getTimeInterval(getListBeans().get(position).getCreatetime()));
        holder.lyTV.setText(getListBeans().get(position).getLikecnt()+"");
        holder.dzTimeTV.setText(getListBeans().get(position).getLikecnt()+"");
        holder.descTv.setText(getListBeans().get(position).getContent());
        // likeflag 0 shows the button unchecked and arms it so the next click likes. likeflag 1
        // shows it checked and arms it so the next click unlikes. Any other value changes neither
        // the check state nor the listener, so a recycled row keeps the previous entry's.
        if (getListBeans().get(position).getLikeflag() == 0) {
            holder.dzImage.setChecked(false);
            holder.sc(holder.dzImage, position, true);
        } else if (getListBeans().get(position).getLikeflag() == 1) {
            holder.dzImage.setChecked(true);
            holder.sc(holder.dzImage, position, false);
        }
        // Final so the listeners below can hand the raw string, spaces included, to PhotoActivity
        // together with the tapped index.
        final String attachmentStr = getListBeans().get(position).getAttachment();
        if (!"".equals(attachmentStr) && attachmentStr != null) {
            // Example: "x.jpg,y.jpg" fills slots 3 and 4 and leaves 5 cleared. A fourth or later
            // entry matches no branch and is not shown.
            List<String> list = Arrays.asList(attachmentStr.replace(" ", "").split(","));
            for (int i = 0; i < list.size(); i++) {
                // The first image clears slots 4 and 5 and their click listeners so a recycled row
                // with fewer attachments shows no leftover pictures. Later iterations overwrite
                // them if more entries exist.
                if (i == 0) {
                    // Each slot URL is the http_url_required string plus "files/" plus the entry,
                    // for example base + "files/x.jpg".
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);

                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    // Making the strip visible undoes a GONE that a recycled row may carry over
                    // from an entry without attachments.
                    holder.linearLayout.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.imageView3, urlStr, config);
                    bitmapUtils.display(holder.imageView4, null, config);
                    bitmapUtils.display(holder.imageView5, null, config);
                    holder.imageView4.setOnClickListener(null);
                    holder.imageView5.setOnClickListener(null);

                    // PhotoActivity receives the whole attachment string and index 0, so it opens
                    // on the first image.
                    holder.imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                        }
                    });
                } else if (1 == i) {
                    // Clears slot 5 and its listener again in case this row has exactly two
                    // attachments.
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(1);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageView4, urlStr, config);
                    holder.linearLayout.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.imageView5, null, config);
                    holder.imageView5.setOnClickListener(null);

                    holder.imageView4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 1);
                            context.startActivity(intent);
                        }
                    });
                } else if (2 == i) {
                    // The third image gets its listener with index 2; at this point all three
                    // slots are filled.
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(2);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    holder.linearLayout.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.imageView5, urlStr, config);
                    holder.imageView5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 2);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else if (TextUtils.isEmpty(attachmentStr)) {
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }
            holder.linearLayout.setVisibility(View.GONE);
            bitmapUtils.display(holder.imageView3, null, config);
            bitmapUtils.display(holder.imageView4, null, config);
            bitmapUtils.display(holder.imageView5, null, config);
        }
        // A new listener is set on every bind, so the delete targets the position this row was
        // last bound to.
        holder.moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter's Activity to be a FragmentActivity; any other
                // Activity makes this click throw ClassCastException.
                new SuperDialog.Builder((FragmentActivity) context)
                        .setRadius(10)
                        .setMessage("确定要删除该经验分享吗？")
                        .setCancelable(false)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new SuperDialog.OnClickPositiveListener() {
                            @Override
                            public void onClick(View v) {
                                // The body runs on a new thread and the OkHttp call is then queued
                                // asynchronously, so the dialog click returns at once.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        // Each request builds its own client with a 10 MB cache in
                                        // the external cache dir (10 * 1024 * 1024 = 10,485,760
                                        // bytes). getExternalCacheDir can return null when
                                        // external storage is unavailable; the internal one is used then.
                                        File sdcache = context.getExternalCacheDir();
                                        if (sdcache == null) sdcache = context.getCacheDir();
                                        int cacheSize = 10 * 1024 * 1024;
                                        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                                                .connectTimeout(15, TimeUnit.SECONDS)
                                                .writeTimeout(20, TimeUnit.SECONDS)
                                                .readTimeout(20, TimeUnit.SECONDS)
                                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                                                .build();
                                        // A missing token is sent as an empty header value.
                                        SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Activity.MODE_PRIVATE);
                                        String tokenStr = sPreferences.getString("token", "");
                                        Map<String, List> map = new HashMap<>();
                                        ArrayList<String> strings = new ArrayList<>();
                                        // Reads the entry by position when the request is built;
                                        // if the list has shrunk by then, get throws.
                                        strings.add(getListBeans().get(position).getId());
                                        map.put("ids", strings);
                                        // The body is a JSON array holding the single id, for
                                        // example ["42"] for id "42".
                                        String json = new Gson().toJson(strings);
                                        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
                                        Request request = new Request.Builder()
                                                .addHeader("token", tokenStr)
                                                .url(context.getString(R.string.http_url_required).toString() + "apparticle/delete")
                                                .post(formBody)
                                                .build();
                                        Call call = mOkHttpClient.newCall(request);

                                        // A failed call does nothing. Any response, whatever its
                                        // HTTP status, is closed and triggers the broadcast.
                                        call.enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // The body is never read; closing the response
                                                // releases its connection.
                                                response.close();
                                                context.sendBroadcast(new Intent("JYFXSAVEYES"));
                                            }
                                        });

                                    }
                                }.start();
                            }
                        }).build();
            }
        });
        return convertView;
    }


    /**
     * Inner rather than static, so sc and restore can reach the adapter's context and list.
     */
    class ViewHodler {
        public CircleImageView headImg;
        public TextView username;
        public TextView time;
        public TextView descTv;
        public ImageView imageView3;
        public ImageView imageView4;
        public ImageView imageView5;
        public TextView showTimeTV;
        public TextView lyTV;
        public TextView dzTimeTV;
        private LinearLayout linearLayout;
        private ImageView moreIv;
        private RadioButton dzImage;

        /**
         * Looks up every view once per inflated row; an id missing from item_my_jyfx leaves its
         * field null.
         */
        public ViewHodler(View view) {
            headImg = (CircleImageView) view.findViewById(R.id.head_img);
            username = (TextView) view.findViewById(R.id.username);
            time = (TextView) view.findViewById(R.id.time);
            descTv = (TextView) view.findViewById(R.id.desc_tv);
            imageView3 = (ImageView) view.findViewById(R.id.imageView3);
            imageView4 = (ImageView) view.findViewById(R.id.imageView4);
            imageView5 = (ImageView) view.findViewById(R.id.imageView5);
            showTimeTV = (TextView) view.findViewById(R.id.showTimeTV);
            lyTV = (TextView) view.findViewById(R.id.lyTV);
            dzTimeTV = (TextView) view.findViewById(R.id.dzTimeTV);
            linearLayout = (LinearLayout) view.findViewById(R.id.zxzxLines);
            moreIv = (ImageView) view.findViewById(R.id.iv_myjyfx_more);
            dzImage = (RadioButton) view.findViewById(R.id.dzImage);
        }

        /**
         * Installs a click listener that toggles the like on the server. bo says whether the next
         * click is a like (true) or an unlike (false). The listener flips its own copy after each
         * click, so repeated clicks alternate. Each bind replaces the listener and starts again
         * from the entry's likeflag. Returns the holder for chaining.
         */
        public ViewHodler sc(final RadioButton mButton, final int position, boolean bo) {

            // A one-element array, so that both the anonymous listener and restore can change the
            // flag.
            final boolean[] isChecked = {bo};
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChecked[0]) {
                        // The button is checked immediately, before the server answers; a failed
                        // request restores the previous state.
                        mButton.setChecked(true);
                        File sdcache = context.getExternalCacheDir();
                        if (sdcache == null) sdcache = context.getCacheDir();
                        int cacheSize = 10 * 1024 * 1024;
                        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                                .build();
                        SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Activity.MODE_PRIVATE);
                        String tokenStr = sPreferences.getString("token", "");
                        // The user id from preferences goes out as "id" and the entry id as
                        // "host"; hosttype is fixed at "2".
                        String id = sPreferences.getString("id", "");
                        Map<String, String> map = new HashMap<>();
                        map.put("host", getListBeans().get(position).getId());
                        map.put("hosttype", "2");
                        map.put("id", id);
                        // liketype "0" goes with the checking click and "1" with the unchecking
                        // one.
                        map.put("liketype", "0");
                        // Gson writes the map as a JSON object such as
                        // {"host":"42","hosttype":"2","id":"7","liketype":"0"}, with keys in the
                        // HashMap's iteration order.
                        String json = new Gson().toJson(map);
                        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
                        Request request = new Request.Builder()
                                .addHeader("token", tokenStr)
                                .url(context.getString(R.string.http_url_required).toString() + "like/save")
                                .post(formBody)
                                .build();
                        Call call = mOkHttpClient.newCall(request);

                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                restore(mButton, isChecked, true);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                response.close();
                                context.sendBroadcast(new Intent("JYFXSAVEYES"));
                            }
                        });
                        // The flag flips as soon as the request is queued, before any answer.
                        // Trace: with the flag true, a click checks the button and sets the flag
                        // false. A network failure then unchecks the button and sets the flag back
                        // to true, so the next click sends the like again.
                        isChecked[0] = false;
                    } else {
                        // Unchecks at once, before the unlike request is answered.
                        mButton.setChecked(false);
                        File sdcache = context.getExternalCacheDir();
                        if (sdcache == null) sdcache = context.getCacheDir();
                        int cacheSize = 10 * 1024 * 1024;
                        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                                .build();
                        SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Activity.MODE_PRIVATE);
                        String tokenStr = sPreferences.getString("token", "");
                        String id = sPreferences.getString("id", "");
                        Map<String, String> map = new HashMap<>();
                        map.put("host", getListBeans().get(position).getId());
                        map.put("hosttype", "2");
                        map.put("id", id);
                        map.put("liketype", "1");
                        String json = new Gson().toJson(map);
                        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
                        Request request = new Request.Builder()
                                .addHeader("token", tokenStr)
                                .url(context.getString(R.string.http_url_required).toString() + "like/save")
                                .post(formBody)
                                .build();
                        Call call = mOkHttpClient.newCall(request);

                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                restore(mButton, isChecked, false);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                response.close();
                                context.sendBroadcast(new Intent("JYFXSAVEYES"));
                            }
                        });
                        // Mirror of the branch above: after an unlike the next click likes again,
                        // unless the request fails and restore re-arms the unlike.
                        isChecked[0] = true;
                    }
                }
            });
            return this;
        }

        /**
         * Puts a toggle button back to the state it had before a click whose request did not succeed.
         */
        private void restore(final RadioButton button, final boolean[] is, final boolean yes) {
            // OkHttp calls onFailure on a background thread, so the widget change and the flag
            // update are both posted to the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // yes is the flag value the failed click started from. true unchecks the
                    // button and re-arms a like; false checks it again and re-arms an unlike.
                    button.setChecked(!yes);
                    is[0] = yes;
                }
            });
        }
    }
}
