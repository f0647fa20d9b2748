/*
 * Adapter that fills a list with audio lessons, one row per KcDetailsBean, showing the lesson
 * number, title and creation time, plus a play control. Tapping play builds a RecordingItem from
 * that row's bean and shows it in a PlaybackDialogFragment, hosted by the activity passed to the
 * constructor. The row list is shared state: setData replaces it, addList appends to it, and clear
 * empties it. getView and getCount both read it.
 */
package com.tt.love_agriculture.yxanv2.yinpin;

import com.tt.love_agriculture.R;

public class NyjtYinpinAdpter extends android.widget.BaseAdapter {
    private android.app.Activity context;
    private java.util.List<com.tt.love_agriculture.bean.KcDetailsBean> mList;
    private android.view.LayoutInflater mInflater;
    private com.lidroid.xutils.BitmapUtils bitmapUtils;
    private com.lidroid.xutils.bitmap.BitmapDisplayConfig config;
    private com.tt.love_agriculture.yxanv2.kecheng.KechengDetAdapter.SubClickListener subClickListener;
    private okhttp3.OkHttpClient mOkHttpClient;
    private int pos = 0;

    public NyjtYinpinAdpter(android.app.Activity c, java.util.List<com.tt.love_agriculture.bean.KcDetailsBean> list) {
        this.context = c;
        this.mList = list;
        mInflater = android.view.LayoutInflater.from(c);
        // 设置缓存
        java.io.File sdcache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        if (sdcache == null) sdcache = context.getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;
        okhttp3.OkHttpClient.Builder okBuidler = new okhttp3.OkHttpClient.Builder()
                // 设置超时时间
                .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
                //设置缓存
                .cache(new okhttp3.Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = okBuidler.build();
    }

    public int getCount() {
        // A null list reports zero rows, so the list view draws nothing rather than failing.
        return (mList == null) ? 0 : mList.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the bean, so callers needing the bean must index
        // getData().
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public android.view.View getView(final int position, android.view.View convertView, android.view.ViewGroup parent) {
        // A fresh holder is built on every call. For a recycled view it is replaced by the one
        // stored in the view's tag.
        com.tt.love_agriculture.yxanv2.kecheng.KechengDetAdapter.ViewHolder holder = new com.tt.love_agriculture.yxanv2.kecheng.KechengDetAdapter.ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.yinpindetails_head_item, null);
            holder.txt_pos = convertView.findViewById(R.id.txt_pos);
            holder.txt_name = convertView.findViewById(R.id.txt_name);
            holder.txt_time = convertView.findViewById(R.id.txt_time);
            holder.txt_play = convertView.findViewById(R.id.txt_play);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (com.tt.love_agriculture.yxanv2.kecheng.KechengDetAdapter.ViewHolder) convertView.getTag();
        }
        if (mList != null) {
            // position is zero-based, so the first row (position 0) reads 第1节.
            holder.txt_pos.setText("第" + (position + 1) + "节");
            holder.txt_name.setText(mList.get(position).getTitle());
            holder.txt_time.setText(mList.get(position).getCreatetime());
            //播放
            holder.txt_play.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    com.tt.love_agriculture.yxanv2.kecheng.luyin.RecordingItem item = new com.tt.love_agriculture.yxanv2.kecheng.luyin.RecordingItem();
                    item.setName(mList.get(position).getTitle());
                    // The URL is the base string resource plus "files/" plus the attachment name.
                    // For example, an attachment "a.mp3" gives "<base>files/a.mp3".
                    item.setFilePath(context.getString(R.string.http_url_required).toString() + "files/"+mList.get(position).getAttachment());
                    item.setLength(Integer.valueOf(mList.get(position).getDuration()));
                    com.tt.love_agriculture.yxanv2.kecheng.luyin.PlaybackDialogFragment fragmentPlay = com.tt.love_agriculture.yxanv2.kecheng.luyin.PlaybackDialogFragment.newInstance(item);
                    // The cast requires the constructor's Activity to be a
                    // NyjtYinpinDetailsActivity. Any other activity raises ClassCastException on
                    // the first tap.
                    fragmentPlay.show(((NyjtYinpinDetailsActivity) context).getSupportFragmentManager(),
                            com.tt.love_agriculture.yxanv2.kecheng.luyin.PlaybackDialogFragment.class.getSimpleName());
                }
            });
        }
        return convertView;
    }

    public void setData(java.util.List<com.tt.love_agriculture.bean.KcDetailsBean> list) {
        // The caller's list is held by reference, not copied, so later edits to it appear on the
        // next redraw.
        this.mList = list;
        notifyDataSetChanged();
    }

    public java.util.List<com.tt.love_agriculture.bean.KcDetailsBean> getData() {
        return mList;
    }

    public void addList(java.util.List<com.tt.love_agriculture.bean.KcDetailsBean> list) {
        // With no rows yet the batch becomes the list; a null or empty batch leaves the rows as
        // they are.
        if (this.mList == null) {
            this.mList = list;
        } else if (list != null) {
            // addAll mutates the list held since the constructor or setData, so the caller's own
            // list grows as well.
            this.mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // Only empties the list and does not call notifyDataSetChanged. Redrawing is left to the
        // caller.
        if (mList != null) {
            mList.clear();
        }
    }

    public interface SubClickListener {
        void OntopicClickListener();
    }

    public void setsubClickListener(com.tt.love_agriculture.yxanv2.kecheng.KechengDetAdapter.SubClickListener topicClickListener) {
        subClickListener = topicClickListener;
    }

    public static final class ViewHolder {
        public android.widget.TextView txt_name;//标题
        public android.widget.TextView txt_time;//时间
        public android.widget.TextView txt_pos;//排序
        public android.widget.TextView txt_play;//播放
    }

}
