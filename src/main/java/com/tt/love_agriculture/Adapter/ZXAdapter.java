/*
 * Shows a feed of posts in a ListView, one row per SCZXBean.DataBean: avatar, author name,
 * creation time, relative time, comment and like counts, text, up to three attachment thumbnails,
 * and favourite and like toggles. setListBeans swaps the list and triggers a redraw, and getView
 * binds each recycled row through a ViewHodler kept in the view's tag. Binding calls sc and dz,
 * whose click listeners read the login token from the "usrInfo" preferences and open the login
 * screen when it is absent. Otherwise they flip the button at once and post JSON to fav/save or
 * like/save. Any HTTP response sends the "RUSHSRUSH" broadcast, and a network failure rolls the
 * button back through restore.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.PhotoActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.bean.SCZXBean;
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

public class ZXAdapter extends BaseAdapter {
    /**
     * Null until setListBeans is first called. getCount and getItem treat null as an empty list,
     * but getView and the click listeners index it directly.
     */
    private List<SCZXBean.DataBean> listBeans;
    private Context context;
    /**
     * The context is kept for the adapter's lifetime and used to inflate rows, read string
     * resources and preferences, load images with Glide, start activities and send broadcasts.
     */
    public ZXAdapter(Context context){
        this.context=context;
    }

    public List<SCZXBean.DataBean> getListBeans() {
        return listBeans;
    }

    /**
     * Keeps the given list itself. The click listeners read post ids from whatever list is current
     * at click time. Passing null empties the view.
     */
    public void setListBeans(List<SCZXBean.DataBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getListBeans() != null ? getListBeans().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getListBeans() != null ? getListBeans().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a post when the list is replaced or
        // reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHodler hodler;
        // A row is inflated only when the ListView has no recycled view to hand back. Otherwise
        // the holder saved in the tag is reused, so every field below must be reset for the new
        // post.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_zxzxs, viewGroup, false);
            hodler = new ViewHodler(view);
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        // Each post must have a user entry, because getUe() is used directly. The avatar field may
        // hold several comma-separated paths, and only the first is shown. Example: " a.jpg,
        // b.jpg" loses its spaces and splits into ["a.jpg","b.jpg"]; "a.jpg" then becomes the base
        // URL from R.string.http_url_required plus "files/a.jpg". An entry starting with "http" is
        // used unchanged.
        final String picStr=getListBeans().get(position).getUe().getHeadpic();
        // The recycled row's old avatar is cleared first. A post without one then shows a blank
        // image instead of another author's picture, and the old picture is not seen while Glide
        // loads.
        hodler.picImage.setImageDrawable(null);
        // The empty-string test comes first but cannot throw, since "".equals(null) is false. Null
        // and empty both leave the avatar blank.
        if(!"".equals(picStr)&&picStr!=null){
            final List<String> list= Arrays.asList(picStr.replace(" ", "").split(","));
            String urlStr;
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }
            Glide.with(context).load(urlStr).into(hodler.picImage);
        }
        hodler.nameTV.setText(getListBeans().get(position).getUe().getUsername());
        // The view named for a location is filled with the raw createtime string. The next line
        // shows the same time converted by TimeUtil.getTimeInterval.
        hodler.locationTV.setText(getListBeans().get(position).getCreatetime());
        hodler.showTimeTV.setText(TimeUtil.getTimeInterval(getListBeans().get(position).getCreatetime()));
        // Appending "" turns each count into text, so setText never treats a number as a string
        // resource id.
        hodler.lyTV.setText(getListBeans().get(position).getCommentcnt()+"");
        hodler.dzTimeTV.setText(getListBeans().get(position).getLikecnt()+"");
        // A null content is shown as empty text.
        hodler.contentTV.setText(getListBeans().get(position).getContent());
        final  String attachmentStr=getListBeans().get(position).getAttachment();

        // All three slots lose their image and listener before binding. Otherwise a recycled row
        // could keep the previous post's pictures and open that post's photos. Slots without an
        // attachment stay blank and do nothing on tap.
        hodler.imageOne.setImageDrawable(null);
        hodler.imageOne.setOnClickListener(null);
        hodler.imageTwo.setImageDrawable(null);
        hodler.imageTwo.setOnClickListener(null);
        hodler.imageThree.setImageDrawable(null);
        hodler.imageThree.setOnClickListener(null);
        if(!"".equals(attachmentStr)&&attachmentStr!=null){
            // Unlike the avatar, every attachment entry gets the base URL and "files/" prefix,
            // with no "http" check. Example: "p1.jpg, p2.jpg" fills imageOne and imageTwo and
            // leaves imageThree empty. The loop ignores entries past the third.
            final List<String> list= Arrays.asList(attachmentStr.replace(" ", "").split(","));

            for (int i=0;i<list.size();i++){
                if (i==0){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                    Glide.with(context).load(urlStr).into(hodler.imageOne);
                    hodler.imageOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // PhotoActivity receives the whole attachment string as stored, spaces
                            // included, plus the index of the tapped thumbnail.
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                        }
                    });
                }else if (1==i){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(1);
                    Glide.with(context).load(urlStr).into(hodler.imageTwo);
                    hodler.imageTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 1);
                            context.startActivity(intent);
                        }
                    });
                }else if (2==i){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(2);
                    Glide.with(context).load(urlStr).into(hodler.imageThree);
                    hodler.imageThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 2);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        hodler.scIv.setText(""+getListBeans().get(position).getFavcnt());
        // A favflag of 0 shows the button unchecked and arms sc so the next click adds a
        // favourite; 1 shows it checked and arms a removal. Any other value calls neither
        // setChecked nor sc, so the row keeps whatever checked state and listener the view had
        // before.
        if (getListBeans().get(position).getFavflag()==0){
            hodler.scIv.setChecked(false);
            hodler.sc(hodler.scIv,position,true);
        }else if (getListBeans().get(position).getFavflag()==1){
            hodler.scIv.setChecked(true);
            hodler.sc(hodler.scIv,position,false);
        }

        // The like button follows the same scheme from likeflag: dz is armed to add a like on 0
        // and to remove it on 1. Its count is shown separately in dzTimeTV.
        if (getListBeans().get(position).getLikeflag()==0){
            hodler.dzImage.setChecked(false);
            hodler.dz(hodler.dzImage,position,true);
        }else if (getListBeans().get(position).getLikeflag()==1){
            hodler.dzImage.setChecked(true);
            hodler.dz(hodler.dzImage,position,false);
        }

        return view;
    }

    /**
     * The holder is inner (non-static), so the listeners it installs can reach the adapter's
     * context and current list.
     */
    class ViewHodler {

        CircleImageView picImage;//头像
        TextView nameTV;//姓名
        TextView locationTV;//定位
        TextView contentTV;//内容
        TextView showTimeTV;//显示时间
        TextView lyTV;//留言数
        TextView dzTimeTV;//点赞次数

        ImageView imageOne;
        ImageView imageTwo;
        ImageView imageThree;

        /**
         * A RadioButton checks itself on click but never unchecks itself, so sc and dz set the
         * checked state explicitly in both directions.
         */
        private RadioButton scIv;
        private RadioButton dzImage;

        public ViewHodler(View view) {
            picImage=view.findViewById(R.id.picImage);
            nameTV=view.findViewById(R.id.nameTV);
            locationTV=view.findViewById(R.id.locationTV);
            contentTV=view.findViewById(R.id.contentTV);
            showTimeTV=view.findViewById(R.id.showTimeTV);
            lyTV=view.findViewById(R.id.lyTV);
            dzTimeTV=view.findViewById(R.id.dzTimeTV);

            imageOne=view.findViewById(R.id.imageOne);
            imageTwo=view.findViewById(R.id.imageTwo);
            imageThree=view.findViewById(R.id.imageThree);

            scIv=view.findViewById(R.id.scImage);
            dzImage=view.findViewById(R.id.dzImage);

        }

        /**
         * isCheckeds says what the next click should do: true adds a favourite (status "0") and
         * false removes it (status "9"). It is held in a one-element array so the listener and its
         * network callbacks can change it after this method returns. Each call replaces the
         * button's previous listener, so rebinding a recycled row drops the old post's state.
         */
        public ViewHodler sc(final RadioButton scIv, final int position, boolean isCheckeds){
            final boolean[] isChecked={isCheckeds};
            scIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The token is read on every click, not at bind time, so a login made after
                    // the row was drawn takes effect without a redraw.
                    SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    String tokenStr = sPreferences.getString("token", "");
                    // Without a token, the login screen opens, a toast asks the user to log in,
                    // and the button is forced unchecked. isChecked is left as it was.
                    if (tokenStr == null || tokenStr.equals("")){
                        Intent intent=new Intent(context, LoginActivity.class);
                        Toast.makeText(context,"请登录",Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        ViewHodler.this.scIv.setChecked(false);
                    }else {
                        // The UI updates at once, without waiting for the server. A failed
                        // request rolls the button and the flag back to their previous state.
                        if (isChecked[0]) {
                            scIv.setChecked(true);
                            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS);
                            // Each click builds its own client with a 10 MiB response cache (10 *
                            // 1024 * 1024 = 10485760 bytes) in the external cache dir. That dir
                            // can be null when external storage is unavailable; the internal cache
                            // dir is used then.
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient okHttpClient = builder.cache(new Cache(file.getAbsoluteFile(), cacheSize)).build();
                            Map<String,String> map=new HashMap<>();
                            // The post id is read from the current list at click time. favtype is
                            // always "2", and status is "0" in this branch against "9" in the
                            // removal branch.
                            map.put("host",getListBeans().get(position).getId());
                            map.put("favtype","2");
                            map.put("status","0");
                            Gson gson=new Gson();
                            // Gson turns the map into a flat JSON object of strings, e.g.
                            // {"host":"42","favtype":"2","status":"0"}. A HashMap gives no fixed
                            // key order.
                            String jsonData=gson.toJson(map);
                            RequestBody body=RequestBody.create(MediaType.parse("application/json"),jsonData);
                            // The login token goes in a "token" header. The endpoint is the base
                            // URL string resource followed by "fav/save".
                            Request request = new Request.Builder().addHeader("token", tokenStr).url(context.getString(R.string.http_url_required).toString() + "fav/save").post(body)
                                    .build();
                            //3.新建一个回调的方法
                            Call call = okHttpClient.newCall(request);
                            // enqueue returns at once and runs the request on OkHttp's own
                            // threads. The callbacks are therefore off the main thread, which is
                            // why restore posts its UI change to the button.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    restore(scIv, isChecked, true);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Any HTTP response, error codes included, triggers the
                                    // "RUSHSRUSH" broadcast. Network failures restore the
                                    // previous state (see onFailure).
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                    // The body is never read; closing the response releases its
                                    // connection back to the client.
                                    response.close();
                                }
                            });
                            // The flag flips right after enqueue, before any answer, so a second
                            // click sends the opposite request. Trace: the flag starts true, the
                            // click checks the button and sends status "0", and the flag becomes
                            // false. If that request fails, restore(…, true) unchecks the button
                            // and sets the flag back to true.
                            isChecked[0] =false;
                        } else {
                            // This branch mirrors the one above: it unchecks first and sends
                            // status "9". On failure, restore(…, false) checks the button again
                            // and resets the flag to false.
                            scIv.setChecked(false);
                            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS);
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient okHttpClient = builder.cache(new Cache(file.getAbsoluteFile(), cacheSize)).build();
                            Map<String,String> map=new HashMap<>();
                            map.put("host",getListBeans().get(position).getId());
                            map.put("favtype","2");
                            map.put("status","9");
                            Gson gson=new Gson();
                            String jsonData=gson.toJson(map);
                            RequestBody body=RequestBody.create(MediaType.parse("application/json"),jsonData);
                            Request request = new Request.Builder().addHeader("token", tokenStr).url(context.getString(R.string.http_url_required).toString() + "fav/save").post(body)
                                    .build();
                            //3.新建一个回调的方法
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    restore(scIv, isChecked, false);
                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                    response.close();
                                }
                            });
                            isChecked[0] =true;
                        }
                    }
                }
            });

            return this;
        }

        /**
         * Works like sc for the like button. It posts to like/save with hosttype "2", the post id
         * as host, the user's stored id, and liketype "0" to like or "1" to unlike. isCheckeds
         * true means the next click likes.
         */
        public ViewHodler dz(final RadioButton dzImage,final int position,boolean isCheckeds){
            final boolean[] isChecked={isCheckeds};
            dzImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    String tokenStr = sPreferences.getString("token", "");
                    if (tokenStr == null || tokenStr.equals("")) {
                        Intent intent=new Intent(context, LoginActivity.class);
                        Toast.makeText(context,"请登录",Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        ViewHodler.this.dzImage.setChecked(false);
                    } else {
                        if (isChecked[0]) {
                            dzImage.setChecked(true);
                            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS);
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient okHttpClient = builder.cache(new Cache(file.getAbsoluteFile(), cacheSize)).build();
                            // The user id comes from the same "usrInfo" preferences at click time,
                            // and is the empty string when none was stored.
                            String userId= sPreferences.getString("id", "");
                            Map<String,String> map=new HashMap<>();
                            map.put("host",getListBeans().get(position).getId());
                            map.put("hosttype","2");
                            map.put("id",userId);
                            map.put("liketype","0");
                            Gson gson=new Gson();
                            String jsonData=gson.toJson(map);
                            RequestBody body=RequestBody.create(MediaType.parse("application/json"),jsonData);
                            Request request = new Request.Builder().addHeader("token", tokenStr).url(context.getString(R.string.http_url_required).toString() + "like/save").post(body)
                                    .build();
                            //3.新建一个回调的方法
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    restore(dzImage, isChecked, true);
                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                    response.close();
                                }
                            });
                            isChecked[0] =false;
                        } else {
                            dzImage.setChecked(false);
                            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS);
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient okHttpClient = builder.cache(new Cache(file.getAbsoluteFile(), cacheSize)).build();
                            String userId= sPreferences.getString("id", "");
                            Map<String,String> map=new HashMap<>();
                            map.put("host",getListBeans().get(position).getId());
                            map.put("hosttype","2");
                            map.put("id",userId);
                            map.put("liketype","1");
                            Gson gson=new Gson();
                            String jsonData=gson.toJson(map);
                            RequestBody body=RequestBody.create(MediaType.parse("application/json"),jsonData);
                            Request request = new Request.Builder().addHeader("token", tokenStr).url(context.getString(R.string.http_url_required).toString() + "like/save").post(body)
                                    .build();
                            //3.新建一个回调的方法
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    restore(dzImage, isChecked, false);
                                }
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                    response.close();
                                }
                            });
                            isChecked[0] =true;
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
            // The change goes through the button's message queue because restore is called from
            // OkHttp callback threads. Example: yes = false leaves the button checked, so the next
            // click repeats the removal.
            button.post(new Runnable() {
                @Override
                public void run() {
                    button.setChecked(!yes);
                    is[0] = yes;
                }
            });
        }
    }
}
