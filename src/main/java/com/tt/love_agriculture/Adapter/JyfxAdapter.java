/*
 * Binds a list of shared-experience posts to list rows. Each row shows the author's avatar and
 * name, the creation time and an elapsed-time text, visit and like counts, the content, up to
 * three attachment thumbnails, and a like toggle. setItems replaces the list and asks for a
 * redraw. getView reuses row views through a ViewHolder stored in the view tag, and it creates one
 * BitmapUtils lazily for all image loading. The like handler, set again by ViewHolder.sc on every
 * bind, first checks the stored token. It then posts JSON to like/save with OkHttp, sends a
 * JYFXSAVEYES broadcast when a response arrives, and puts the button back if the network call
 * fails.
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
import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.R;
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
import okhttp3.RequestBody;

/**
 * 经验分享适配器
 */
public class JyfxAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read string resources and preferences, start activities and send
     * broadcasts.
     */
    private final Context context;
    private final Map<View, Map<Integer, View>> cache = new HashMap<>();
    private List<AppartcleModel> items;//数据
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
/**
 * Read only once, in the constructor. The like handler tests this copy to decide between sending a
 * request and opening the login screen, but it re-reads the preference for the token header it
 * sends.
 */
private String tokenStr;
    public JyfxAdapter(Context context) {
        this.context = context;
        SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", context.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
    }

    public List<AppartcleModel> getItems() {
        return items;
    }

    /**
     * The list is stored as given, with no copy, and the ListView is told to redraw at once.
     */
    public void setItems(List<AppartcleModel> items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list shows empty until setItems is called.
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list and a position below getCount, which is all the ListView asks
        // for.
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the model's hashCode, so two items with equal hash codes get the same id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. The holder is kept in the
        // tag so later binds skip the findViewById lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jyfx, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //图像加载
        if (bitmapUtils == null) {
            // Created on the first bind and shared by every later row; the same null check is
            // repeated before each later display call.
            bitmapUtils = new BitmapUtils(context);
            config = new BitmapDisplayConfig();
        }
        if (getItems().get(position).ue != null) {
            String picStr = getItems().get(position).ue.headpic;
            // The "".equals test comes first and is false for null, so a null headpic reaches
            // picStr!=null and takes the else branch without throwing.
            if(!"".equals(picStr)&&picStr!=null) {
                // headpic may hold several comma-separated entries; spaces are removed and only
                // the first is used. For example, "a.jpg, b.jpg" becomes ["a.jpg","b.jpg"], and
                // the URL is the base string resource plus "files/a.jpg". An entry that starts
                // with "http" is used as it is.
                List<String> list= Arrays.asList(picStr.replace(" ","").split(","));
                String urlStr;
                if(list.get(0).startsWith("http")){
                    urlStr=list.get(0);
                }else{
                    urlStr=context.getString(R.string.http_url_required).toString()+"files/"+list.get(0);
                }
                if (bitmapUtils == null) {
                    bitmapUtils = new BitmapUtils(context);
                    config = new BitmapDisplayConfig();
                }
                bitmapUtils.display(holder.picImage, urlStr, config);
            } else {
                bitmapUtils.display(holder.picImage, null, config);
            }
            // The name and avatar are only filled when the item has a ue object. Otherwise they
            // are cleared so a recycled row does not keep the previous item's values.
            holder.nameTV.setText(getItems().get(position).ue.username);
        } else {
            bitmapUtils.display(holder.picImage, null, config);
            holder.nameTV.setText("");
        }
        // locationTV shows the raw creation time, while showTimeTV shows the same value turned
        // into an interval by TimeUtil.
        holder.locationTV.setText(getItems().get(position).getCreatetime());
        holder.showTimeTV.setText(TimeUtil.getTimeInterval(getItems().get(position).getCreatetime()));
        holder.lyTV.setText(getItems().get(position).getVisitcnt());
        holder.dzTimeTV.setText(getItems().get(position).getLikecnt());
        holder.contentTV.setText(getItems().get(position).getContent());

        //点赞设置
        if (getItems().get(position).getLikeflag() == 0) {
            holder.dzImage.setChecked(false);
            holder.sc(holder.dzImage, position, true);
        } else if (getItems().get(position).getLikeflag() == 1) {
            holder.dzImage.setChecked(true);
            holder.sc(holder.dzImage, position, false);
        }
        // Attachments are comma-separated file names. Unlike the avatar, each one is always
        // prefixed with the base URL and "files/", with no "http" check.
        final String attachmentStr=getItems().get(position).getAttachment();
        if(!"".equals(attachmentStr)&&attachmentStr!=null){
            List<String> list = Arrays.asList(attachmentStr.replace(" ", "").split(","));
            // All entries are looped over, but only indexes 0 to 2 have branches, so a fourth or
            // later entry is ignored.
            for (int i = 0; i<list.size(); i++) {
                // The first entry also blanks the second and third images and removes their click
                // listeners, so a recycled row shows nothing stale; later iterations refill them.
                // For example, "x.jpg,y.jpg" sets imageOne at i=0 and clears two and three, then
                // sets imageTwo at i=1, and imageThree stays blank.
                if(i==0){
                    String urlStr=context.getString(R.string.http_url_required).toString()+"files/"+list.get(0);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    holder.zxzxLine.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.imageOne,urlStr,config);
                    bitmapUtils.display(holder.imageTwo,null,config);
                    bitmapUtils.display(holder.imageThree, null, config);
                    holder.imageTwo.setOnClickListener(null);
                    holder.imageThree.setOnClickListener(null);
                    // Opens the photo viewer with the whole attachment string and a start index of
                    // 0, so the viewer can page through every attachment.
                    holder.imageOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //图片查看
                            Intent intent=new Intent(context, PhotoActivity.class);
                            intent.putExtra("images",attachmentStr);
                            intent.putExtra("position",0);//从0开始
                            context.startActivity(intent);
                        }
                    });
                }else if(1==i){
                    String urlStr=context.getString(R.string.http_url_required).toString()+"files/"+list.get(1);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageTwo,urlStr,config);
                    holder.zxzxLine.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.imageThree, null, config);
                    holder.imageThree.setOnClickListener(null);
                    holder.imageTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //图片查看
                            Intent intent=new Intent(context, PhotoActivity.class);
                            intent.putExtra("images",attachmentStr);
                            intent.putExtra("position",1);//从0开始
                            context.startActivity(intent);
                        }
                    });
                }else if(2==i){
                    String urlStr=context.getString(R.string.http_url_required).toString()+"files/"+list.get(2);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    holder.zxzxLine.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.imageThree, urlStr, config);
                    holder.imageThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //图片查看
                            Intent intent=new Intent(context, PhotoActivity.class);
                            intent.putExtra("images",attachmentStr);
                            intent.putExtra("position",2);//从0开始
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }else if(TextUtils.isEmpty(attachmentStr)){
            holder.zxzxLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * An inner class, not a static one, so the click handler can reach the adapter's context,
     * token and items.
     */
    class ViewHolder {
        private CircleImageView picImage;//图像
        private TextView nameTV;//名字
        private TextView locationTV;//位置
        private TextView contentTV;//内容
        private TextView showTimeTV;//显示时间
        private TextView lyTV;//浏览量
        private TextView dzTimeTV;//点赞
        private RadioButton dzImage;//图片点赞
        private LinearLayout zxzxLine;
        private ImageView imageOne;
        private ImageView imageTwo;
        private ImageView imageThree;

        public ViewHolder(View convertView) {
            picImage = (CircleImageView) convertView.findViewById(R.id.picImage);
            nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            locationTV = (TextView) convertView.findViewById(R.id.locationTV);
            contentTV = (TextView) convertView.findViewById(R.id.contentTV);
            showTimeTV = (TextView) convertView.findViewById(R.id.showTimeTV);
            lyTV = (TextView) convertView.findViewById(R.id.lyTV);
            dzTimeTV = (TextView) convertView.findViewById(R.id.dzTimeTV);
            imageOne = (ImageView) convertView.findViewById(R.id.imageOne);
            imageTwo = (ImageView) convertView.findViewById(R.id.imageTwo);
            imageThree = (ImageView) convertView.findViewById(R.id.imageThree);
            zxzxLine = (LinearLayout) convertView.findViewById(R.id.zxzxLine);
            dzImage = (RadioButton) convertView.findViewById(R.id.dzImage);
        }

        /**
         * 点赞方法
         */
        public ViewHolder sc(final RadioButton button, final int position, final boolean previousStatus) {
            // A one-element array lets the anonymous listener and the network callbacks change the
            // flag, because captured locals must be final. The flag belongs to this bind only: the
            // next getView call resets it from likeflag, and the model itself is not updated here.
            final boolean[] isChecked = {previousStatus};
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty token skips the request and goes to the login branch at the
                    // end.
                    if(tokenStr!=null&&!"".equals(tokenStr)) {
                        // With the flag true the button is checked and liketype "0" is sent. With
                        // it false the button is unchecked and liketype "1" is sent. Each click
                        // swaps the flag, so clicks alternate between the two branches.
                        if(isChecked[0]==true){
                            button .setChecked(true);
                            // Falls back to internal cache storage when external storage is not
                            // available. The cache limit is 10*1024*1024 = 10,485,760 bytes, and a
                            // new client is built on every click.
                            File cachedPath = context.getExternalCacheDir();
                            if (cachedPath == null) {
                                cachedPath = context.getCacheDir();
                            }
                            int cacheSize = 10*1024*1024;
                            OkHttpClient.Builder builder=new  OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(cachedPath.getAbsoluteFile(),cacheSize));
                            OkHttpClient okHttpClient=builder.build();
                            //获取uid
                            SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", context.MODE_PRIVATE);
                            String tokenStr = sPreferences.getString("token", "");
                            String uidStr = sPreferences.getString("id", "");
                            Map<String,String> map=new HashMap<String, String>();
                            // The body is, for example, {"host":"<item
                            // id>","hosttype":"2","id":"<user id>","liketype":"0"}. position is
                            // read when the click happens, so it indexes whatever list is set at
                            // that moment.
                            map.put("host",getItems().get(position).getId());
                            map.put("hosttype","2");
                            map.put("id",uidStr);
                            map.put("liketype","0");
                            String stringJSON=new Gson().toJson(map);
                            RequestBody body=RequestBody.create(MediaType.parse("application/json"),stringJSON);
                            // The URL is the base string resource plus "like/save", and the token
                            // from preferences goes in a "token" header.
                            okhttp3.Request request=new okhttp3.Request.Builder().addHeader("token",tokenStr).url(context.getString(R.string.http_url_required).toString()+"like/save").post(body).build();
                            Call call1=okHttpClient.newCall(request);
                            call1.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // OkHttp runs its callbacks off the main thread, so the button
                                    // change is posted back to the view's thread.
                                    button.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            button.setChecked(false);
                                            isChecked[0] = true;
                                        }
                                    });
                                }
                                @Override
                                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                    //更新
                                    response.close();
                                    context.sendBroadcast(new Intent("JYFXSAVEYES"));
                                }
                            });
                            // The flag flips as soon as the request is queued, without waiting for
                            // the response; a failed request puts the button and the flag back.
                            isChecked[0] =false;//取消选中
                        }else{
                            //改变被点赞数
                            button.setChecked(false);
                            // Mirrors the branch above with liketype "1". A failure here checks
                            // the button again and sets the flag back to false.
                            File cachedPath = context.getExternalCacheDir();
                            if (cachedPath == null) {
                                cachedPath = context.getCacheDir();
                            }
                            int cacheSize = 10*1024*1024;
                            OkHttpClient.Builder builder=new  OkHttpClient.Builder()
                                    .connectTimeout(15, TimeUnit.SECONDS)
                                    .writeTimeout(20, TimeUnit.SECONDS)
                                    .readTimeout(20, TimeUnit.SECONDS)
                                    .cache(new Cache(cachedPath.getAbsoluteFile(),cacheSize));
                            OkHttpClient okHttpClient=builder.build();
                            //获取uid
                            SharedPreferences sPreferences = context.getSharedPreferences("usrInfo", context.MODE_PRIVATE);
                            String tokenStr = sPreferences.getString("token", "");
                            String uidStr = sPreferences.getString("id", "");
                            Map<String,String> map=new HashMap<String, String>();
                            map.put("host",getItems().get(position).getId());
                            map.put("hosttype","2");
                            map.put("id",uidStr);
                            map.put("liketype","1");
                            String stringJSON=new Gson().toJson(map);
                            RequestBody body=RequestBody.create(MediaType.parse("application/json"),stringJSON);
                            okhttp3.Request request=new okhttp3.Request.Builder().addHeader("token",tokenStr).url(context.getString(R.string.http_url_required).toString()+"like/save").post(body).build();
                            Call call1=okHttpClient.newCall(request);
                            call1.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    button.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            button.setChecked(true);
                                            isChecked[0] = false;
                                        }
                                    });
                                }
                                @Override
                                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                    //更新
                                    response.close();
                                    context.sendBroadcast(new Intent("JYFXSAVEYES"));
                                }
                            });
                            // Set right after queuing, so the next click takes the other branch;
                            // onFailure sets it back to false.
                            isChecked[0] =true;
                        }
                    }else{
                        // Without a token no request is made: a toast is shown, the button stays
                        // unchecked and the login screen opens.
                        Intent intent=new Intent(context, LoginActivity.class);
                        Toast.makeText(context, "请登录", Toast.LENGTH_SHORT).show();
                        button.setChecked(false);
                        context.startActivity(intent);
                    }
                }
            });
            // Returns the holder so calls can be chained; getView does not use the value.
            return this;
        }
    }
}
