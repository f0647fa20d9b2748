/*
 * Binds a list of posts to feed rows that show the author's avatar and name, up to three attached
 * images, the creation time, counts, and two toggle buttons for favourite and like. setListBeans
 * swaps in the data and refreshes the list, and getView inflates or recycles a row through
 * ViewHodler, clears what a recycled row could still show, and then fills it from the item at that
 * position. Taps on the toggles go through sc and dz. They read a stored login token, flip the
 * button at once, post JSON to the server with OkHttp on a background thread, and call restore on
 * a network failure. A reply of any kind closes its body and sends a broadcast. The lazily created
 * bitmap loader and config are shared by all rows, and each toggle keeps its own one-element flag
 * array that its listener and callbacks change.
 */
package com.tt.love_agriculture.Adapter;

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

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.PhotoActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.bean.ParticipateBean;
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

public class ZxzxsAdapter extends BaseAdapter {
    /**
     * Created the first time any row needs an image, whether avatar or attachment, and reused for
     * every later row; config is created alongside it and is always set together with it.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    private Context context;
    /**
     * Null means no data: getCount then reports 0, so getView is never asked for a row.
     */
    private List<ParticipateBean.PageBean.ListBean> listBeans;

    public ZxzxsAdapter(Context context) {
        this.context = context;
    }

    public List<ParticipateBean.PageBean.ListBean> getListBeans() {
        return listBeans;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list reach the
     * rows only after another notifyDataSetChanged.
     */
    public void setListBeans(List<ParticipateBean.PageBean.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getListBeans() != null ? getListBeans().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null while no list is set.
        return getListBeans() != null ? getListBeans().get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {
        ViewHodler viewHodler = null;
        // A null view means a fresh row must be inflated and its holder attached as the tag;
        // otherwise the recycled row's holder is reused and every field below is overwritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_zxzx, viewgroup, false);
            viewHodler = new ViewHodler(view);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }
        List<String> listUsr;
        // The avatar and name are cleared first, so a recycled row shows no other user when ue or
        // headpic is missing.
        viewHodler.picImage.setImageDrawable(null);
        viewHodler.nameTV.setText("");
        if (getListBeans().get(i).getUe() != null) {        //用户头像 用户名非空判断
            String headpic = getListBeans().get(i).getUe().getHeadpic();  //用户头像
            if (!"".equals(headpic) && headpic != null) {
                // Spaces are removed and the value split on commas, and only the first entry is
                // used; for example "a.jpg, b.jpg" gives "a.jpg".
                listUsr = Arrays.asList(headpic.replace(" ", "").split(","));
                String usrImage;
                // An entry that already starts with "http" is used as a full URL; any other entry
                // is appended to the base URL resource plus "files/", for example base +
                // "files/a.jpg".
                if (listUsr.get(0).startsWith("http")) {
                    usrImage = listUsr.get(0);
                } else {
                    usrImage = context.getString(R.string.http_url_required).toString() + "files/" + listUsr.get(0);
                }
                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils(context);
                    config = new BitmapDisplayConfig();
                }
                bitmapUtils.display(viewHodler.picImage, usrImage, config);
            }
            // The name is set whenever ue exists, even when no avatar path is present.
            viewHodler.nameTV.setText(getListBeans().get(i).getUe().getUsername());
        }
        final String attachment = getListBeans().get(i).getAttachment();  //图片路径
        viewHodler.imageOne.setOnClickListener(null);
        viewHodler.imageTwo.setOnClickListener(null);
        viewHodler.imageThree.setOnClickListener(null);

        if (!"".equals(attachment) && attachment != null) {
            // Only indices 0, 1 and 2 match a branch below, so entries after the third are
            // skipped; a single entry fills only the first slot.
            List<String> listImage = Arrays.asList(attachment.replace(" ", "").split(","));
            for (int j = 0; j < listImage.size(); j++) {
                if (j == 0) {
                    // Attachment entries are always prefixed with the base URL and "files/", with
                    // no check for "http" as the avatar has.
                    String image = context.getString(R.string.http_url_required).toString() + "files/" + listImage.get(0);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(viewHodler.imageOne, image, config);
                    // Slots two and three are blanked here so a recycled row drops its old images;
                    // the later iterations refill them if the list is long enough. For
                    // "x.jpg,y.jpg", slot one shows x, slot two shows y, and slot three stays
                    // empty.
                    bitmapUtils.display(viewHodler.imageTwo, null, config);
                    bitmapUtils.display(viewHodler.imageThree, null, config);
                    viewHodler.zxzxLine.setVisibility(View.VISIBLE);
                    // Listeners on all three slots were cleared above, so a slot without an image
                    // keeps no tap handler from a previous item.
                    viewHodler.imageOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            // The whole comma-separated attachment string is passed along, and
                            // position picks which image the viewer opens on: 0, 1 or 2 for the
                            // three slots.
                            intent.putExtra("images", attachment);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                        }
                    });
                } else if (1 == j) {
                    String image = context.getString(R.string.http_url_required).toString() + "files/" + listImage.get(1);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(viewHodler.imageTwo, image, config);
                    // Slot three is cleared again, so a two-image item never keeps a third image
                    // from an earlier binding.
                    bitmapUtils.display(viewHodler.imageThree, null, config);
                    viewHodler.zxzxLine.setVisibility(View.VISIBLE);
                    viewHodler.imageTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachment);
                            intent.putExtra("position", 1);
                            context.startActivity(intent);
                        }
                    });
                } else if (2 == j) {
                    String image = context.getString(R.string.http_url_required).toString() + "files/" + listImage.get(2);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(viewHodler.imageThree, image, config);
                    viewHodler.zxzxLine.setVisibility(View.VISIBLE);
                    viewHodler.imageThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("images", attachment);
                            intent.putExtra("position", 2);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else if (TextUtils.isEmpty(attachment)) {
            viewHodler.zxzxLine.setVisibility(View.GONE);
            ImageLoaderUtils.displayBigImage(null, viewHodler.imageOne);
            ImageLoaderUtils.displayBigImage(null, viewHodler.imageTwo);
            ImageLoaderUtils.displayBigImage(null, viewHodler.imageThree);
        }
        // locationTV receives the raw creation time, while showTimeTV gets the interval that
        // TimeUtil.getTimeInterval derives from the same value.
        viewHodler.locationTV.setText(getListBeans().get(i).getCreatetime());
        viewHodler.showTimeTV.setText(TimeUtil.getTimeInterval(getListBeans().get(i).getCreatetime()));
        // Appending "" turns the count into a String, because setText with an int would look up a
        // string resource with that id.
        viewHodler.lyTV.setText(getListBeans().get(i).getCommentcnt() + "");
        viewHodler.dzTimeTV.setText(getListBeans().get(i).getLikecnt() + "");
        // A null content is shown as empty text.
        viewHodler.contentTV.setText(getListBeans().get(i).getContent() != null ? getListBeans().get(i).getContent() + "" : "");
        viewHodler.scIv.setText(getListBeans().get(i).getFavcnt() + "");

        // A flag of 0 shows the favourite unchecked and arms the listener to add it; 1 shows it
        // checked and arms it to remove it. Only these two values set up the button.
        if (getListBeans().get(i).getFavflag() == 0) {
            viewHodler.scIv.setChecked(false);
            viewHodler.sc(viewHodler.scIv, i, true);
        } else if (getListBeans().get(i).getFavflag() == 1) {
            viewHodler.scIv.setChecked(true);
            viewHodler.sc(viewHodler.scIv, i, false);
        }


        // The like toggle follows the same rule: 0 arms a like and 1 arms an unlike.
        if (getListBeans().get(i).getLikeflag() == 0) {
            viewHodler.dzImage.setChecked(false);
            viewHodler.dz(viewHodler.dzImage, i, true);
        } else if (getListBeans().get(i).getLikeflag() == 1) {
            viewHodler.dzImage.setChecked(true);
            viewHodler.dz(viewHodler.dzImage, i, false);
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, and builds the click
     * listeners for both toggles.
     */
    class ViewHodler {
        private TextView nameTV, locationTV, showTimeTV, contentTV, lyTV, dzTimeTV;
        private ImageView imageOne, imageTwo, imageThree;
        private RadioButton scIv;
        private CircleImageView picImage;
        private RadioButton dzImage;
        private LinearLayout zxzxLine;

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
            zxzxLine = (LinearLayout)view.findViewById(R.id.zxzxLine);

            scIv = (RadioButton) view.findViewById(R.id.scImage);
            dzImage = (RadioButton) view.findViewById(R.id.dzImage);
        }

        /**
         * The argument b tells the listener what the next tap should do: true sends an add request
         * and false sends a remove request. Returns the holder so calls can be chained.
         */
        public ViewHodler sc(final RadioButton scIv, final int i, final boolean b) {
            // A one-element array lets the listener and the network callbacks change the shared
            // flag, which a captured local variable could not allow.
            final boolean[] falges = {b};
            scIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or missing token in the "usrInfo" preferences counts as logged out.
                    SharedPreferences shared = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    String token = shared.getString("token", "");
                    if (token == null || token.equals("")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        // Tapping an unchecked RadioButton checks it by itself, so it is unchecked
                        // again here, leaving no favourite shown while the user is sent to log in.
                        ViewHodler.this.scIv.setChecked(false);
                    } else {
                        // Flips the button before the request goes out, so the UI changes before
                        // the server answers; if the call later fails, onFailure restores the
                        // previous state.
                        if (falges[0]) {
                            scIv.setChecked(true);
                            File httpCache = context.getExternalCacheDir();
                            if (httpCache == null) httpCache = context.getCacheDir();
                            // 10 * 1024 * 1024 = 10,485,760 bytes of response cache in the
                            // external cache directory, or the internal one if it is unavailable.
                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).
                                    writeTimeout(20, TimeUnit.SECONDS).
                                    readTimeout(20, TimeUnit.SECONDS).cache(new Cache(httpCache.getAbsoluteFile(), cacheSize)).build();
                            // The body is Gson-serialized from the map, for example {"host":"<post
                            // id>","favtype":"2","status":"0"}; key order does not matter in a
                            // JSON object.
                            Map<String, String> peoParams = new HashMap<>();
                            peoParams.put("host", getListBeans().get(i).getId());
                            peoParams.put("favtype", "2");
                            peoParams.put("status", "0");
                            Gson gson = new Gson();
                            String json = gson.toJson(peoParams);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                            // The token goes in a "token" header, and the path "fav/save" is
                            // appended to the base URL resource.
                            Request request = new Request.Builder().addHeader("token", token).url(context.getString(R.string.http_url_required).toString() + "fav/save").post(requestBody).build();
                            Call call = client.newCall(request);
                            call.enqueue(new Callback() {


                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Passing true puts the button back to unchecked and arms the
                                    // next tap to add again.
                                    restore(scIv, falges, true);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // OkHttp calls onResponse for any HTTP status, so only a
                                    // network-level IOException triggers restore; closing the body
                                    // releases the connection.
                                    response.body().close();
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                }
                            });
                            // The flag flips as soon as the call is queued, before any reply, so a
                            // second quick tap sends the opposite request.
                            falges[0] = false;
                        } else {
                            // A RadioButton cannot uncheck itself when tapped, so the removal has
                            // to uncheck it in code.
                            scIv.setChecked(false);
                            File httpCache = context.getExternalCacheDir();
                            if (httpCache == null) httpCache = context.getCacheDir();
                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).
                                    writeTimeout(20, TimeUnit.SECONDS).
                                    readTimeout(20, TimeUnit.SECONDS).cache(new Cache(httpCache.getAbsoluteFile(), cacheSize)).build();
                            Map<String, String> peoParams = new HashMap<>();
                            peoParams.put("host", getListBeans().get(i).getId());
                            peoParams.put("favtype", "2");
                            // The removal request differs from the add request only in sending
                            // status "9" instead of "0".
                            peoParams.put("status", "9");
                            Gson gson = new Gson();
                            String json = gson.toJson(peoParams);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                            Request request = new Request.Builder().addHeader("token", token).url(context.getString(R.string.http_url_required).toString() + "fav/save").post(requestBody).build();
                            Call call = client.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Passing false checks the button again and arms the next tap
                                    // to remove.
                                    restore(scIv, falges, false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().close();
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                }
                            });
                            // Re-arms the next tap to add, again before the server answers.
                            falges[0] = true;
                        }

                    }
                }
            });
            return this;
        }

        /**
         * Works like sc but posts to "like/save". The body carries hosttype "2" and the "id"
         * stored in preferences, with liketype "0" when liking and "1" when unliking. The argument
         * b picks the first action the same way.
         */
        public ViewHodler dz(final RadioButton dzImage, final int i, final boolean b) {
            final boolean[] flage = {b};
            dzImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences shared = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                    // Declared final, although only this listener reads it.
                    final String token = shared.getString("token", "");
                    if (token == null || token.equals("")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
                        context.startActivity(intent);
                        // As with the favourite, the self-checked RadioButton is reset while the
                        // user is sent to log in.
                        ViewHodler.this.dzImage.setChecked(false);
                    } else {
                        if (flage[0]) {
                            dzImage.setChecked(true);
                            File httpCache = context.getExternalCacheDir();
                            if (httpCache == null) httpCache = context.getCacheDir();

                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(httpCache.getAbsoluteFile(), cacheSize));
                            OkHttpClient client = builder.build();
                            // Falls back to an empty string when no "id" is stored, and that empty
                            // value is still sent.
                            String id = shared.getString("id", "");
                            Map<String, String> peoParams = new HashMap<>();
                            peoParams.put("host", getListBeans().get(i).getId());
                            peoParams.put("hosttype", "2");
                            peoParams.put("id", id);
                            peoParams.put("liketype", "0");
                            Gson gson = new Gson();
                            String json = gson.toJson(peoParams);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                            Request request = new Request.Builder().addHeader("token", token).url(context.getString(R.string.http_url_required).toString() + "like/save").post(requestBody).build();
                            Call call = client.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Restores the unchecked look and arms a new like on the next
                                    // tap.
                                    restore(dzImage, flage, true);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().close();
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                }
                            });
                            // Flips before the reply arrives, so the next tap sends an unlike.
                            flage[0] = false;
                        } else {
                            dzImage.setChecked(false);
                            File httpCache = context.getExternalCacheDir();
                            if (httpCache == null) httpCache = context.getCacheDir();

                            int cacheSize = 10 * 1024 * 1024;
                            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(httpCache.getAbsoluteFile(), cacheSize));
                            OkHttpClient client = builder.build();
                            String id = shared.getString("id", "");
                            Map<String, String> peoParams = new HashMap<>();
                            peoParams.put("host", getListBeans().get(i).getId());
                            peoParams.put("hosttype", "2");
                            peoParams.put("id", id);
                            // liketype "1" marks the unlike request; everything else in the body
                            // matches the like request.
                            peoParams.put("liketype", "1");
                            Gson gson = new Gson();
                            String json = gson.toJson(peoParams);
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
                            Request request = new Request.Builder().addHeader("token", token).url(context.getString(R.string.http_url_required).toString() + "like/save").post(requestBody).build();
                            Call call = client.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // Restores the checked look and arms an unlike on the next
                                    // tap.
                                    restore(dzImage, flage, false);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    response.body().close();
                                    context.sendBroadcast(new Intent("RUSHSRUSH"));
                                }
                            });
                            flage[0] = true;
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
            // OkHttp runs onFailure on a background thread, so the change is posted to the view's
            // UI thread, where view changes must happen.
            button.post(new Runnable() {
                @Override
                public void run() {
                    // The button shows the opposite of yes. For example, a failed add passes yes =
                    // true, which leaves the button unchecked with the flag true, so the next tap
                    // tries the add again.
                    button.setChecked(!yes);
                    is[0] = yes;
                }
            });
        }
    }
}
