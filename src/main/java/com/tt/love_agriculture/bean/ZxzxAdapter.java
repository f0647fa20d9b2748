/*
 * Binds a list of items to rows: the author's avatar and name, up to three attachment images that
 * open PhotoActivity, text, time, and comment, like and favourite counts. Each inflated row keeps
 * a ViewHodler that caches its views and puts favourite and like listeners on two RadioButtons. A
 * tap changes the count, the check state and the row's bean at once, then POSTs JSON to fav/save
 * or like/save with the login token stored in the "usrInfo" preferences. A request that cannot
 * complete reverts all three through undo and keep. Without a stored token a tap opens
 * LoginActivity instead.
 */
package com.tt.love_agriculture.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.PhotoActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.Util.TimeUtil;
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

public class ZxzxAdapter extends BaseAdapter {
    /**
     * Held by reference from setListBeans and null until it is first set; getCount then reports 0,
     * so getView is never asked for a row.
     */
    private List<ZxzxBean.PageBean.ListBean> listBeans;
    private Activity context;
    /**
     * Created on the first image load and shared by every row; config is a default display config
     * made alongside it.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public ZxzxAdapter(Activity context) {
        this.context = context;
    }

    public List<ZxzxBean.PageBean.ListBean> getListBeans() {
        return listBeans;
    }

    /**
     * No copy is made; notifyDataSetChanged makes the list view rebind its visible rows from the
     * new list.
     */
    public void setListBeans(List<ZxzxBean.PageBean.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getListBeans() != null ? getListBeans().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when no list is set.
        return getListBeans() != null ? getListBeans().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows the slot, not the item, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zxzx, parent, false);
            hodler = new ViewHodler(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // When getUe() is null the default avatar and an empty name are shown, so a recycled row
        // does not keep the previous item's avatar and name.
        if (null != getListBeans().get(position).getUe()) {
            // Spaces are removed, the string is split on commas and only the first entry is used.
            // An entry starting with "http" is used as is; any other is appended to the base URL
            // resource plus "files/". Example: "a.png, b.png" gives base + "files/a.png".
            String picStr = getListBeans().get(position).getUe().getHeadpic();
            if (!"".equals(picStr) && null != picStr) {
                List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
                String urlStr = "";
                if (list.get(0).startsWith("http")) {
                    urlStr = list.get(0);
                } else {
                    urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                }
                // Each image branch repeats this check, so whichever runs first builds the shared
                // loader.
                if (null == bitmapUtils) {
                    bitmapUtils = new BitmapUtils(context);
                    config = new BitmapDisplayConfig();
                }
                bitmapUtils.display(hodler.picImage, urlStr, config);
            } else {
                // A null or empty headpic also falls back to the bundled default avatar.
                Glide.with(context).load(R.mipmap.wutouxiang).into(hodler.picImage);
            }
            hodler.nameTV.setText(getListBeans().get(position).getUe().getUsername());
        } else {
            Glide.with(context).load(R.mipmap.wutouxiang).into(hodler.picImage);
            hodler.nameTV.setText("");
        }

        // attachment 字段为逗号分隔的图片地址
        String attachmentStr = getListBeans().get(position).getAttachment();
        // Each attachment index fills its own slot, and the loop stops at the list size. Example:
        // "x.jpg,y.jpg" fills image one and two, and image three is cleared by index 0 and 1.
        // Entries past the third are ignored. The click listeners are dropped first, so a recycled
        // row opens no attachment of an older item.
        hodler.imageOne.setOnClickListener(null);
        hodler.imageTwo.setOnClickListener(null);
        hodler.imageThree.setOnClickListener(null);
        if (!"".equals(attachmentStr) && null != attachmentStr) {
            // Every attachment is taken as a file name under base URL + "files/". String.split
            // drops trailing empty entries, so "a.jpg," yields one entry and fills only image one.
            List<String> list = Arrays.asList(attachmentStr.replace(" ", "").split(","));
            for (int i = 0; i < list.size(); i++) {
                if (0 == i) {
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                    if (null == bitmapUtils) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    //显示图片一
                    bitmapUtils.display(hodler.imageOne, urlStr, config);
                    //显示图片二
                    bitmapUtils.display(hodler.imageTwo, null, config);
                    //显示图片三
                    bitmapUtils.display(hodler.imageThree, null, config);

                    // The image row is shown once any entry exists; the empty branch below hides
                    // it for rows without attachments.
                    hodler.zxzxLine.setVisibility(View.VISIBLE);

                    //点击查看大图
                    hodler.imageOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole comma-separated string and the slot's index go to
                            // PhotoActivity, so it opens at the tapped image.
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                        }
                    });
                } else if (1 == i) {
                    // list.get(1) cannot go out of range here: the loop reaches i == 1 only when
                    // the list has at least two entries, and likewise i == 2 needs three.
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(1);
                    if (null == bitmapUtils) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    //显示图片二
                    bitmapUtils.display(hodler.imageTwo, urlStr, config);
                    //显示图片三
                    bitmapUtils.display(hodler.imageThree, null, config);
                    hodler.zxzxLine.setVisibility(View.VISIBLE);

                    hodler.imageTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 1);
                            context.startActivity(intent);
                        }
                    });
                } else if (2 == i) {
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(2);
                    if (null == bitmapUtils) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    //显示图片三
                    bitmapUtils.display(hodler.imageThree, urlStr, config);
                    hodler.zxzxLine.setVisibility(View.VISIBLE);

                    hodler.imageThree.setOnClickListener(new View.OnClickListener() {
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
            // The first test fails only for null or "", and TextUtils.isEmpty is true for both, so
            // this branch runs whenever the first one does not. It hides the image row and passes
            // null to each of the three image views.
            hodler.zxzxLine.setVisibility(View.GONE);
            ImageLoaderUtils.displayBigImage(null, hodler.imageOne);
            ImageLoaderUtils.displayBigImage(null, hodler.imageTwo);
            ImageLoaderUtils.displayBigImage(null, hodler.imageThree);
        }
        // locationTV gets the raw createtime string, and showTimeTV gets the text
        // TimeUtil.getTimeInterval derives from the same value.
        hodler.locationTV.setText(getListBeans().get(position).getCreatetime());
        String showTime = getListBeans().get(position).getCreatetime();
        hodler.showTimeTV.setText(TimeUtil.getTimeInterval(showTime));
        // The "" + prefix makes a String, so setText takes the CharSequence overload rather than
        // the int one, which would look up a resource id.
        hodler.lyTV.setText("" + getListBeans().get(position).getCommentcnt());
        hodler.dzTimeTV.setText("" + getListBeans().get(position).getLikecnt());
        hodler.contentTV.setText(getListBeans().get(position).getContent());
        // The favourite count lives in the RadioButton's own text, which the listener from sc
        // reads back with parseInt.
        hodler.scIv.setText(getListBeans().get(position).getFavcnt() + "");

        // The flag given to sc is the inverse of favflag: true means the next tap adds. Example:
        // favflag 0 gives an unchecked button and isChecked {true}, so a tap counts up; favflag 1
        // gives a checked button, and a tap counts down. Either path sets a new listener, so the
        // row drops the one from its last bind.
        if (getListBeans().get(position).getFavflag() == 0) {
            hodler.scIv.setChecked(false);
            hodler.sc(hodler.scIv, position, true);
        } else if (getListBeans().get(position).getFavflag() == 1) {
            hodler.scIv.setChecked(true);
            hodler.sc(hodler.scIv, position, false);
        }

        // Same scheme for likes, except the count is shown in dzTimeTV rather than on the button.
        if (getListBeans().get(position).getLikeflag() == 0) {
            hodler.dzImage.setChecked(false);
            hodler.dz(hodler.dzImage, hodler.dzTimeTV, position, true);
        } else if (getListBeans().get(position).getLikeflag() == 1) {
            hodler.dzImage.setChecked(true);
            hodler.dz(hodler.dzImage, hodler.dzTimeTV, position, false);
        }

        return convertView;
    }


    /**
     * Caches one row's views, looked up once when the row is inflated, and installs its two tap
     * listeners; as an inner class it uses the adapter's context and list.
     */
    class ViewHodler {
        private CircleImageView picImage;
        private TextView nameTV;
        private TextView locationTV;
        private TextView contentTV;
        private TextView showTimeTV;
        private TextView lyTV;
        private TextView dzTimeTV;
        private ImageView imageOne;
        private ImageView imageTwo;
        private ImageView imageThree;
        private LinearLayout zxzxLine;
        private RadioButton scIv;
        private RadioButton dzImage;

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
            zxzxLine = (LinearLayout) view.findViewById(R.id.zxzxLine);
            scIv = (RadioButton) view.findViewById(R.id.scImage);
            dzImage = (RadioButton) view.findViewById(R.id.dzImage);
        }

        // Restores the count, check state and toggle flag after a failed request, and the row's
        // bean with them.
        private void undo(final TextView countView, final RadioButton button, final boolean[] isChecked, final boolean added,
                          final ZxzxBean.PageBean.ListBean bean, final boolean fav) {
            // onFailure runs on an OkHttp worker thread, so the view changes are posted to the UI
            // thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: a tap that added moved "5" to "6"; with added true the text returns
                    // to 5, the button unchecks, isChecked[0] goes back to true so the next tap
                    // adds again, and keep restores flag 0 and count 5. The text must be a plain
                    // integer, or parseInt throws.
                    int a = Integer.parseInt(countView.getText().toString());
                    countView.setText("" + (added ? a - 1 : a + 1));
                    button.setChecked(!added);
                    isChecked[0] = added;
                    keep(bean, fav, !added);
                }
            });
        }

        // Moves the row's bean with a tap, or back after a failed request, so that the row shows
        // the same when it is bound again.
        private void keep(ZxzxBean.PageBean.ListBean bean, boolean fav, boolean on) {
            // The count is stored as a String, so it is parsed, moved by one and written back; a
            // non-numeric count throws NumberFormatException. The flag becomes 1 when on and 0
            // when off.
            int step = on ? 1 : -1;
            if (fav) {
                bean.setFavflag(on ? 1 : 0);
                bean.setFavcnt("" + (Integer.parseInt(bean.getFavcnt()) + step));
            } else {
                bean.setLikeflag(on ? 1 : 0);
                bean.setLikecnt("" + (Integer.parseInt(bean.getLikecnt()) + step));
            }
        }

        /**
         * Installs the favourite listener for row i. isChecked is a one-element array so the
         * listener and the request callbacks can flip it; it starts as flag and means the next tap
         * adds. The count is the button's own text, which is why undo is given the button twice.
         */
        public ViewHodler sc(final RadioButton button, final int i, boolean flag) {
            final boolean[] isChecked = {flag};
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    String tokenStr = sPreferences.getString("token", "");
                    // getString defaults to "", so a missing token leads to the login branch.
                    if (tokenStr != null && !tokenStr.equals("")) {
                        // The bean is taken once per tap, so keep and undo change the same object
                        // that was shown, even if the list is replaced while the request runs.
                        final ZxzxBean.PageBean.ListBean bean = getListBeans().get(i);

                        // The count and check state change before the request is sent, and are
                        // restored if the request fails.
                        if (isChecked[0]) {
                            // The click already runs on the UI thread, so this Runnable runs at
                            // once, before the lines below.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String s = button.getText().toString();
                                    int a = Integer.parseInt(s);
                                    a += 1;
                                    button.setText("" + a);
                                }
                            });

                            button.setChecked(true);
                            keep(bean, true, true);
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            // A new client with a 10 MiB cache in the external cache dir is built
                            // per tap. getExternalCacheDir() can return null when external storage
                            // is unavailable; the internal cache dir is used then.
                            int cacheSize = 10 * 1024 * 1024;// 10 MiB
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(file.getAbsoluteFile(), cacheSize))
                                    .build();
                            // The body is a JSON object with host set to the item id, favtype "2"
                            // and status "0"; the removing branch sends status "9" to the same
                            // fav/save endpoint.
                            Map<String, String> map = new HashMap<>();
                            map.put("host", getListBeans().get(i).getId());
                            map.put("favtype", "2");
                            map.put("status", "0");
                            Gson gson = new Gson();
                            String s = gson.toJson(map);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
                            Request.Builder builder = new Request.Builder();
                            // The token travels in a "token" header; the URL is the base URL
                            // resource plus "fav/save".
                            Request request = builder.addHeader("token", tokenStr)
                                    .url(context.getString(R.string.http_url_required).toString() + "fav/save")
                                    .post(body)
                                    .build();
                            Call call = okHttpClient.newCall(request);
                            // A failure restores the UI; the response body is closed.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    undo(button, button, isChecked, true, bean, true);
                                }

                                // Any HTTP status, error codes included, lands here and keeps the
                                // change; only onFailure reverts it.
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.close();
                                }
                            });
                            // Flipped right after enqueue, before any callback can run, so the
                            // next tap takes the removing branch.
                            isChecked[0] = false;
                        } else {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String s = button.getText().toString();
                                    int a = Integer.parseInt(s);
                                    a -= 1;
                                    button.setText("" + a);
                                }
                            });
                            // Unchecking has to be done in code: a click on a checked RadioButton
                            // leaves it checked.
                            button.setChecked(false);
                            keep(bean, true, false);
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;// 10 MiB
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(file.getAbsoluteFile(), cacheSize))
                                    .build();
                            Map<String, String> map = new HashMap<>();
                            map.put("host", getListBeans().get(i).getId());
                            map.put("favtype", "2");
                            map.put("status", "9");
                            Gson gson = new Gson();
                            String s = gson.toJson(map);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
                            Request.Builder builder = new Request.Builder();
                            Request request = builder.addHeader("token", tokenStr)
                                    .url(context.getString(R.string.http_url_required).toString() + "fav/save")
                                    .post(body)
                                    .build();
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // added is false here, so a failure counts back up, checks the
                                    // button again and sets isChecked[0] to false.
                                    undo(button, button, isChecked, false, bean, true);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.close();
                                }
                            });
                            isChecked[0] = true;
                        }
                    } else {
                        // Without a token: a toast, LoginActivity, and the check that the click
                        // placed on the button is cleared; counts, bean and isChecked stay as they
                        // were.
                        Intent intent = new Intent(context, LoginActivity.class);
                        Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        scIv.setChecked(false);
                    }

                }
            });
            return this;
        }

        /**
         * Like counterpart of sc: the count lives in the separate textView, the endpoint is
         * like/save, and the body carries host, hosttype "2", the stored "id" and liketype "0" to
         * add or "1" to remove.
         */
        public ViewHodler dz(final RadioButton button, final TextView textView, final int i, boolean flag) {
            final boolean[] isChecked = {flag};
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    String tokenStr = sPreferences.getString("token", "");
                    if (tokenStr != null && !tokenStr.equals("")) {
                        final ZxzxBean.PageBean.ListBean bean = getListBeans().get(i);
                        if (isChecked[0]) {

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String s = textView.getText().toString();
                                    int a = Integer.parseInt(s);
                                    a += 1;
                                    textView.setText("" + a);
                                }
                            });

                            button.setChecked(true);
                            keep(bean, false, true);
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;// 10 MiB
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(file.getAbsoluteFile(), cacheSize))
                                    .build();
                            // Read from the same preferences as the token; a missing value is sent
                            // as an empty string.
                            String id = sPreferences.getString("id", "");
                            Map<String, String> map = new HashMap<>();
                            map.put("host", getListBeans().get(i).getId());
                            map.put("hosttype", "2");
                            map.put("id", id);
                            map.put("liketype", "0");
                            Gson gson = new Gson();
                            String s = gson.toJson(map);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
                            Request.Builder builder = new Request.Builder();
                            Request request = builder.addHeader("token", tokenStr)
                                    .url(context.getString(R.string.http_url_required).toString() + "like/save")
                                    .post(body)
                                    .build();
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // fav is false, so undo and keep restore likeflag, likecnt and
                                    // the count in textView.
                                    undo(textView, button, isChecked, true, bean, false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.close();
                                }
                            });
                            // Flipped before any callback can run, so the next tap sends liketype
                            // "1".
                            isChecked[0] = false;
                        } else {

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String s = textView.getText().toString();
                                    int a = Integer.parseInt(s);
                                    a -= 1;
                                    textView.setText("" + a);
                                }
                            });

                            button.setChecked(false);
                            keep(bean, false, false);
                            File file = context.getExternalCacheDir();
                            if (file == null) file = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;// 10 MiB
                            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(file.getAbsoluteFile(), cacheSize))
                                    .build();
                            String id = sPreferences.getString("id", "");
                            Map<String, String> map = new HashMap<>();
                            map.put("host", getListBeans().get(i).getId());
                            map.put("hosttype", "2");
                            map.put("id", id);
                            map.put("liketype", "1");
                            Gson gson = new Gson();
                            String s = gson.toJson(map);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), s);
                            Request.Builder builder = new Request.Builder();
                            Request request = builder.addHeader("token", tokenStr)
                                    .url(context.getString(R.string.http_url_required).toString() + "like/save")
                                    .post(body)
                                    .build();
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    undo(textView, button, isChecked, false, bean, false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.close();
                                }
                            });
                            // Flipped back so the next tap adds a like again.
                            isChecked[0] = true;
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        // Clears the holder's like button, the same RadioButton that getView
                        // passed in as button.
                        dzImage.setChecked(false);
                    }
                }
            });
            return this;
        }
    }

}
