/*
 * Binds a list of post items to rows of a list view, showing at most the first two. Each row shows
 * the poster's avatar and name, up to three attachment thumbnails, times, counts and text. getView
 * fills a reused row holder, loads images through a lazily created, shared BitmapUtils, and arms
 * the favorite and like buttons through the holder's sc and dz methods. Those methods check the
 * button at once and post JSON to the server with the token stored in the "usrInfo" preferences.
 * On a network failure they call restore, which undoes the toggle on the main thread. getCount
 * returns zero while no list is set, so no rows are requested until setListBeans supplies data.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.PhotoActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.bean.ZxzxBean;
import com.tt.love_agriculture.view.CircleImageView;

import java.io.File;
import java.io.IOException;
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
 * Adapter state is the list last passed to setListBeans plus an image loader and display config
 * that the first getView call creates and every later row then shares.
 */
public class HomeZxzxAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference as passed in; changes made to this list from outside show up only after
     * notifyDataSetChanged runs.
     */
    private List<ZxzxBean.PageBean.ListBean> listBeans;

    /**
     * Null until the first getView, which creates it together with config, so both exist from then
     * on.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    /**
     * The context inflates rows, reads string resources and preferences, starts activities and
     * sends broadcasts; startActivity from a non-Activity context would need a new-task flag that
     * is never added here.
     */
    public HomeZxzxAdapter(Context context) {
        this.context = context;
    }

    /**
     * Read by getCount, getItem and getView, and also by the tap handlers at tap time, so a
     * handler uses whatever list is set when the button is pressed.
     */
    public List<ZxzxBean.PageBean.ListBean> getListBeans() {
        return listBeans;
    }

    /**
     * Replacing the list redraws the rows at once, so like any adapter change it belongs on the
     * main thread.
     */
    public void setListBeans(List<ZxzxBean.PageBean.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the row count at two whatever the list size: a null or empty list gives 0, one item
        // gives 1, and a list of five items gives 2, so items past the second are never shown.
        return this.getListBeans() != null ? this.getListBeans().size() == 0 ? 0
                : this.getListBeans().size() == 1 ? 1 : 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list is set; a position outside the list throws from List.get.
        return this.getListBeans() != null ? this.getListBeans().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when setListBeans replaces
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHodler hodler = null;

        // A row is inflated and its holder stored as the tag only when no recycled view is
        // offered; otherwise the earlier holder is reused, so every field below must be reset for
        // the new position.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zxzx, parent, false);
            hodler = new ViewHodler(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        // The avatar and user name are bound only when the row carries a ue object. Both are
        // cleared first so a recycled view does not keep those of the earlier row it showed.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
            config = new BitmapDisplayConfig();
        }
        // A null URI clears the avatar before the row's own picture, if any, is requested.
        bitmapUtils.display(hodler.picImage, null, config);
        hodler.nameTV.setText("");
        if (this.getListBeans().size() != 0 && this.getListBeans().get(position).getUe() != null) {
            String picStr = this.getListBeans().get(position).getUe().getHeadpic();
            if(!"".equals(picStr) && picStr != null){
                // Spaces are stripped before splitting on commas, and only the first entry is
                // used; for example "a.jpg, b.jpg" yields "a.jpg".
                List<String> strings = Arrays.asList(picStr.replace(" ", "").split(","));
                String urlStr = "";
                // A value that already starts with "http" is used as a full address; any other
                // value is a file name under "files/" of the base URL in the http_url_required
                // string, giving base + "files/a.jpg" in the example above.
                if (strings.get(0).startsWith("http")) {
                    urlStr = strings.get(0);
                } else {
                    urlStr = context.getString(R.string.http_url_required).toString() + "files/" + strings.get(0);
                }

                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils(context);
                    config = new BitmapDisplayConfig();
                }
                bitmapUtils.display(hodler.picImage, urlStr, config);
            }
            // Set even when headpic is empty, so a user without a picture still shows a name.
            hodler.nameTV.setText(this.getListBeans().get(position).getUe().getUsername());
        }
        // Kept raw: the copy handed to PhotoActivity keeps its spaces, while the thumbnails use
        // the cleaned, split list.
        final String attachmentStr = this.getListBeans().get(position).getAttachment();

        // With no attachments the whole picture strip is hidden; otherwise it is shown and filled
        // below.
        if (!"".equals(attachmentStr) && attachmentStr != null){
            final List<String> strings = Arrays.asList(attachmentStr.replace(" ", "").split(","));
            hodler.zxzxLine.setVisibility(View.VISIBLE);
            // The second and third thumbnails and their tap handlers are cleared first, so a
            // recycled row with fewer attachments keeps no images or taps from the row it showed
            // before; the loop's first pass overwrites the first thumbnail.
            bitmapUtils.display(hodler.imageTwo, null, config);
            hodler.imageTwo.setOnClickListener(null);
            bitmapUtils.display(hodler.imageThree, null, config);
            hodler.imageThree.setOnClickListener(null);

            // Only indexes 0 to 2 are bound, so a post with four attachments shows three
            // thumbnails; unlike the avatar, every name here gets the base URL and "files/" prefix
            // with no check for a full "http" address.
            for (int i = 0; i < strings.size(); i++) {
                if (i == 0){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + strings.get(i);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(hodler.imageOne, urlStr, config);
                    // Each tap opens PhotoActivity with the whole attachment string under "images"
                    // and the tapped index under "position": 0 here, 1 and 2 for the next two
                    // thumbnails.
                    hodler.imageOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images",attachmentStr);
                            intent.putExtra("position",0);
                            context.startActivity(intent);
                        }
                    });
                }else if (1 == i){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + strings.get(i);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(hodler.imageTwo, urlStr, config);
                    hodler.imageTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images",attachmentStr);
                            intent.putExtra("position",1);
                            context.startActivity(intent);
                        }
                    });
                }else if (2 == i){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + strings.get(i);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(hodler.imageThree, urlStr, config);
                    hodler.imageThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images",attachmentStr);
                            intent.putExtra("position",2);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }else {
            hodler.zxzxLine.setVisibility(View.GONE);
        }
        // The raw creation time goes into locationTV, and the next line shows the same value as an
        // interval computed by TimeUtil.
        hodler.locationTV.setText(this.getListBeans().get(position).getCreatetime());
        hodler.showTimeTV.setText(TimeUtil.getTimeInterval(this.getListBeans().get(position).getCreatetime()));
        // The call button is hidden on every row this adapter draws.
        hodler.callBtn.setVisibility(View.GONE);
        // Appending "" turns each count into a String before it is shown.
        hodler.lyTV.setText(this.getListBeans().get(position).getCommentcnt()+"");
        hodler.dzTimeTV.setText(this.getListBeans().get(position).getLikecnt()+"");
        hodler.contentTV.setText(this.getListBeans().get(position).getContent());
        hodler.scIv.setText(this.getListBeans().get(position).getFavcnt()+"");

        // A favflag of 0 shows the button unchecked and arms it so the next tap adds a favorite; 1
        // shows it checked and arms it so the next tap removes it.
        if (this.getListBeans().get(position).getFavflag() == 0){
            hodler.scIv.setChecked(false);
            hodler.sc(hodler.scIv,position,true);
        }else if (this.getListBeans().get(position).getFavflag() == 1){
            hodler.scIv.setChecked(true);
            hodler.sc(hodler.scIv,position,false);
        }

        // 点赞
        if (this.getListBeans().get(position).getLikeflag() == 0) {
            // Same scheme for likes: a likeflag of 0 means the next tap likes the post, and 1
            // means it removes the like.
            hodler.dzImage.setChecked(false);
            hodler.dz(hodler.dzImage,position,true);
        } else if (this.getListBeans().get(position).getLikeflag() == 1) {
            hodler.dzImage.setChecked(true);
            hodler.dz(hodler.dzImage,position,false);
        }

        return convertView;
    }

    /**
     * Holds a row's child views, looked up once per inflated row, and hosts the tap handlers for
     * the favorite and like buttons.
     */
    class ViewHodler {
        private TextView callBtn, nameTV, contentTV, dzTimeTV, showTimeTV, locationTV, lyTV;
        private ImageView imageOne, imageTwo, imageThree;
        private CircleImageView picImage;
        private RadioButton scIv;
        private RadioButton dzImage;
        private LinearLayout zxzxLine;

        /**
         * Each lookup is cast to the view type the item_zxzx layout must supply; a different type
         * throws ClassCastException when the row is first inflated.
         */
        public ViewHodler(View view) {
            picImage = (CircleImageView) view.findViewById(R.id.picImage);
            nameTV = (TextView) view.findViewById(R.id.nameTV);
            locationTV = (TextView) view.findViewById(R.id.locationTV);
            contentTV = (TextView) view.findViewById(R.id.contentTV);
            showTimeTV = (TextView) view.findViewById(R.id.showTimeTV);
            lyTV = (TextView) view.findViewById(R.id.lyTV);
            dzTimeTV = (TextView) view.findViewById(R.id.dzTimeTV);
            imageOne = (ImageView) view.findViewById(R.id.imageOne);
            imageTwo = (ImageView) view.findViewById(R.id.imageTwo);
            imageThree = (ImageView) view.findViewById(R.id.imageThree);
            callBtn = (TextView) view.findViewById(R.id.callBtn);
            zxzxLine = (LinearLayout) view.findViewById(R.id.zxzxLine);
            scIv = (RadioButton) view.findViewById(R.id.scImage);
            dzImage = (RadioButton) view.findViewById(R.id.dzImage);
        }

        /**
         * b is the action the next tap performs: true adds a favorite and false removes it, and
         * each tap switches it. The new listener replaces any one an earlier bind set on the same
         * button. It returns the holder itself, which getView ignores.
         */
        public ViewHodler sc(final RadioButton scIv, final int position, boolean b) {
            // This flag flips only on the client side once the request is queued. It does not wait
            // for the server reply, so a failed request puts the button and the flag back to their
            // previous state.
            final boolean[] isChecked = {b};
            scIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login token comes from the "usrInfo" preferences; a missing or empty one
                    // shows a toast, opens LoginActivity and leaves the button unchecked without
                    // sending anything.
                    SharedPreferences preferences = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    String token = preferences.getString("token", "");
                    if (token == null || "".equals(token)){
                        Intent intent = new Intent(context, LoginActivity.class);
                        Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        scIv.setChecked(false);
                    }else {
                        if (isChecked[0]){
                            scIv.setChecked(true);

                            // getExternalCacheDir returns null when shared storage is unavailable,
                            // and the app's internal cache directory then holds the response
                            // cache.
                            File externalCacheDir = context.getExternalCacheDir();
                            if (externalCacheDir == null) externalCacheDir = context.getCacheDir();
                            // 10 * 1024 * 1024 = 10485760 bytes.
                            int cacheSize = 10 * 1024 * 1024;//10M
                            // A new client is built on every tap, with timeouts of 15 s to connect
                            // and 20 s each to write and read.
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(externalCacheDir.getAbsoluteFile(), cacheSize))
                                    .build();

                            // The body is sent as JSON, e.g. {"host":"<item
                            // id>","favtype":"2","status":"0"}, where status 0 adds the favorite
                            // and 9 removes it; HashMap key order is not fixed. The item id is
                            // read at tap time from the list then set.
                            Map<String,String> maps = new HashMap<String, String>();
                            maps.put("host", getListBeans().get(position).getId());
                            maps.put("favtype", "2");
                            maps.put("status", "0");// 0: 收藏; 9: 取消收藏
                            String jsonString = new Gson().toJson(maps);

                            okhttp3.MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
                            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonString);

                            // Posted to the base URL plus "fav/save" with the token in a "token"
                            // header.
                            Request request = new Request.Builder()
                                    .addHeader("token", token)
                                    .url(context.getString(R.string.http_url_required).toString() + "fav/save")
                                    .post(body)
                                    .build();

                            Call call = okHttpClient.newCall(request);
                            // Both callbacks run on an OkHttp worker thread, not on the main
                            // thread. A failure restores the previous state without any notice
                            // to the user. Any response, including an error status, sends the
                            // "RUSHSRUSH" broadcast.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Passing true leaves the button unchecked and arms the next
                                    // tap to try adding the favorite again.
                                    restore(scIv, isChecked, true);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is closed so its connection is released; its
                                    // content is never read.
                                    response.body().close();
                                    // The tap changes only the checked state, not any count text
                                    // shown in the row.
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                }
                            });

                            // This runs on the main thread right after enqueue, before either
                            // callback can touch the flag, and restore's posted runnable cannot
                            // run until this handler returns, so a failure always has the last
                            // word.
                            isChecked[0] = false;
                        }else {
                            scIv.setChecked(false);

                            File externalCacheDir = context.getExternalCacheDir();
                            if (externalCacheDir == null) externalCacheDir = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;//10M
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(externalCacheDir.getAbsoluteFile(), cacheSize))
                                    .build();

                            // Same request as the branch above but with status 9, which removes
                            // the favorite.
                            Map<String,String> maps = new HashMap<String, String>();
                            maps.put("host", getListBeans().get(position).getId());
                            maps.put("favtype", "2");
                            maps.put("status", "9");// 0: 收藏; 9: 取消收藏
                            String jsonString = new Gson().toJson(maps);
                            // Logs the request body under the tag "hjy" at error level.
                            Log.e("hjy",jsonString);

                            okhttp3.MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
                            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonString);

                            Request request = new Request.Builder()
                                    .addHeader("token", token)
                                    .url(context.getString(R.string.http_url_required).toString() + "fav/save")
                                    .post(body)
                                    .build();

                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Passing false puts the button back to checked and arms the
                                    // next tap to remove the favorite again.
                                    restore(scIv, isChecked, false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().close();
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                }
                            });
                            isChecked[0] = true;

                        }
                    }
                }
            });

            return this;
        }

        /**
         * Like counterpart of sc: b true means the next tap likes the post. It uses the same login
         * check, immediate toggle, failure restore and broadcast; only the body fields and
         * endpoint differ.
         */
        public ViewHodler dz(final RadioButton dzImage, final int position, boolean b) {
            final boolean[] isChecked = {b};
            dzImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    String token = preferences.getString("token", "");

                    if (token == null || "".equals(token)){
                        Intent intent = new Intent(context, LoginActivity.class);
                        Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        dzImage.setChecked(false);
                    }else {
                        if (isChecked[0]){
                            dzImage.setChecked(true);

                            File externalCacheDir = context.getExternalCacheDir();
                            if (externalCacheDir == null) externalCacheDir = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;//10M
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(externalCacheDir.getAbsoluteFile(), cacheSize))
                                    .build();

                            // The user id saved under "id" in "usrInfo" goes with every like
                            // request; a missing one is sent as an empty string.
                            String id = preferences.getString("id", "");
                            Map<String,String> maps = new HashMap<String, String>();
                            // The body carries host (the item id), hosttype "2", id and liketype,
                            // where liketype 0 adds a like and 1 removes it.
                            maps.put("host", getListBeans().get(position).getId());
                            maps.put("hosttype", "2");
                            maps.put("id", id);
                            maps.put("liketype", "0");   // 0: 点赞; 1: 取消点赞
                            String jsonString = new Gson().toJson(maps);

                            okhttp3.MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
                            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonString);

                            // Posted to the base URL plus "like/save" with the same "token" header
                            // as the favorite requests.
                            final Request request = new Request.Builder()
                                    .addHeader("token", token)
                                    .url(context.getString(R.string.http_url_required).toString() + "like/save")
                                    .post(body)
                                    .build();

                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Passing true leaves the button unchecked and arms the next
                                    // tap to like again.
                                    restore(dzImage, isChecked, true);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().close();
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                }
                            });

                            // Set before any callback can run, so a failure's restore overrides
                            // it.
                            isChecked[0] = false;
                        }else {
                            dzImage.setChecked(false);

                            File externalCacheDir = context.getExternalCacheDir();
                            if (externalCacheDir == null) externalCacheDir = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;//10M
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(externalCacheDir.getAbsoluteFile(), cacheSize))
                                    .build();

                            String id = preferences.getString("id", "");
                            Map<String,String> maps = new HashMap<String, String>();
                            maps.put("host", getListBeans().get(position).getId());
                            maps.put("hosttype", "2");
                            maps.put("id", id);
                            // Only liketype changes from the branch above.
                            maps.put("liketype", "1");   // 0: 点赞; 1: 取消点赞
                            String jsonString = new Gson().toJson(maps);

                            okhttp3.MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
                            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonString);

                            final Request request = new Request.Builder()
                                    .addHeader("token", token)
                                    .url(context.getString(R.string.http_url_required).toString() + "like/save")
                                    .post(body)
                                    .build();

                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Passing false puts the button back to checked and arms the
                                    // next tap to remove the like.
                                    restore(dzImage, isChecked, false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().close();
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));

                                }
                            });
                            isChecked[0] = true;
                        }
                    }
                }
            });
            return this;
        }

        /**
         * Puts a toggle button back to the state it had before a click whose request did not succeed.
         */
        private void restore(final RadioButton button, final boolean[] is, final boolean yes) {
            // OkHttp failure callbacks run on a worker thread, so the change is posted to the
            // button's UI thread, where views may be touched.
            button.post(new Runnable() {
                @Override
                public void run() {
                    // yes is the action the next tap should retry. With true the button ends
                    // unchecked and the flag set to add; with false it ends checked and the flag
                    // set to remove.
                    button.setChecked(!yes);
                    is[0] = yes;
                }
            });
        }
    }
}
