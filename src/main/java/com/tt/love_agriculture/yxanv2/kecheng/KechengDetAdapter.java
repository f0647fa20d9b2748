/*
 * Lists the lessons of one course as numbered rows with title, creation time, a play button and a
 * delete button. Play opens a PlaybackDialogFragment on the base URL plus "files/" plus the
 * lesson's attachment, shown through KechengDetailsActivity's fragment manager, so the context
 * must be that activity. Delete sends a GET to avcourse/delete/ with the lesson id from a new
 * thread; the callback posts to mHandler, which removes the lesson, redraws and, once the list is
 * empty, calls the registered SubClickListener.
 */
package com.tt.love_agriculture.yxanv2.kecheng;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.KcDetailsBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.PlaybackDialogFragment;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.RecordingItem;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class KechengDetAdapter extends BaseAdapter {

    /**
     * context
     */
    private Activity context;
    /**
     * 数据源
     */
    private List<KcDetailsBean> mList;
    /**
     * inflater
     */
    private LayoutInflater mInflater;


    /**
     * BitmapUtils
     */
    private BitmapUtils bitmapUtils;
    /**
     * BitmapDisplayConfig
     */
    private BitmapDisplayConfig config;
    private OkHttpClient mOkHttpClient;

    public KechengDetAdapter(Activity contextn, List<KcDetailsBean> list) {
        this.context = contextn;
        this.mList = list;
        this.mInflater = LayoutInflater.from(contextn);

    /*创建okhttpClient对象*/
        File sdcache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        if (sdcache == null) sdcache = context.getCacheDir();
        // The response cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes; connects time out
        // after 15 s, reads and writes after 20 s.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the KcDetailsBean; callers that need the
        // bean use getData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call but kept only when a new row is inflated; recycled
        // rows use the holder stored in their tag.
        ViewHolder holder = new ViewHolder();
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.kecheng_details_activity,
                    null);
            holder.txt_pos = (TextView) convertView.findViewById(R.id.txt_pos);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_play = (TextView) convertView.findViewById(R.id.txt_play);
            holder.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mList != null) {
            // Positions are zero-based, so the first row reads "第1节" and the tenth "第10节".
            holder.txt_pos.setText("第" + (position+1) + "节");//第1节
            holder.txt_name.setText(mList.get(position).getTitle());
            holder.txt_time.setText(mList.get(position).getCreatetime());

            holder.txt_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordingItem recordingItem = new RecordingItem();
                    // The lesson is looked up when the button is tapped, so the dialog plays
                    // whatever lesson this row shows at that moment.
                    recordingItem.setFilePath(context.getString(R.string.http_url_required).toString()+"files/"+mList.get(position).getAttachment());
                    recordingItem.setLength(Integer.valueOf(mList.get(position).getDuration()));

                    PlaybackDialogFragment fragmentPlay = PlaybackDialogFragment.newInstance(recordingItem);
                    // The cast needs the adapter's Activity to be a KechengDetailsActivity; any
                    // other activity throws ClassCastException on play.
                    fragmentPlay.show(((KechengDetailsActivity)context).getSupportFragmentManager(),PlaybackDialogFragment.class.getSimpleName());
                }
            });
            holder.txt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped item is carried with the reply message, so each reply removes
                    // its own row.
                    final KcDetailsBean item = mList.get(position);
                    System.out.println("##############"+item.getId());
                    // The request is started from a separate thread, and its callbacks post to
                    // mHandler instead of touching the list or views directly.
                    new Thread(){
                        @Override
                        public void run() {
                            OkHttpClientManager.getAsyn(context.getString(R.string.http_url_required).toString()+"avcourse/delete/"+item.getId(),
                                    context, new OkHttpClientManager.ResultCallback<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            System.out.println("##############"+response);
                                            mHandler.obtainMessage(1, item).sendToTarget();
                                        }
                                        @Override
                                        public void onError(Request request, Exception e) {
                                            // Message 2 carries nothing; the list is left
                                            // unchanged and only a failure toast appears.
                                            mHandler.sendEmptyMessage(2);
                                        }
                                    });
                        }
                    }.start();

                }
            });
        }
        return convertView;
    }

    /**
     * Bound to the looper of the thread that constructs the adapter, so list changes and toasts
     * run there. Message 1 carries the deleted lesson; message 2 only reports failure.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // List.remove(Object) drops the first element equal to the carried lesson, so
                    // a shifted position after earlier deletes cannot remove the wrong row.
                    mList.remove(msg.obj);
                    notifyDataSetChanged();
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

                    // The empty-list callback fires only after a delete, not when setData or clear
                    // empties the list.
                    if(mList.size()==0&&subClickListener!=null){
                        subClickListener.OntopicClickListener();
                    }

                    break;
                case 2:
                    Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * set data source
     *
     * @param mList List<KcDetailsBean>
     */
    public void setData(List<KcDetailsBean> mList) {
        // Keeps the caller's list itself and redraws.
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * get data source
     *
     * @return List<KcDetailsBean>
     */
    public List<KcDetailsBean> getData() {
        // Returns the live list, not a copy; changes made through it show on the next
        // notifyDataSetChanged.
        return mList;
    }

    /**
     * addList
     *
     * @param list
     */
    public void addList(List<KcDetailsBean> list) {
        // With a null or empty argument the current data is kept; with no current data the
        // argument becomes it. getCount treats null as 0.
        if (mList == null) {
            mList = list;
        } else if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * clear
     */
    public void clear() {
        // Empties the list in place without notifyDataSetChanged, so rows stay on screen until the
        // next redraw.
        if (mList != null) {
            mList.clear();
        }
    }

    /**
     * ViewHolder
     */
    public static final class ViewHolder {
        public TextView txt_pos;
        public TextView txt_name;
        public TextView txt_time;
        public TextView txt_play;
        public TextView txt_delete;
    }

    /**
     * Called once a delete leaves the list empty; while it is null nothing is called.
     */
    private SubClickListener subClickListener;
    public void setsubClickListener(SubClickListener topicClickListener) {//列表清空时的回调
        this.subClickListener = topicClickListener;
    }
    public interface SubClickListener {
        void OntopicClickListener();
    }
}
