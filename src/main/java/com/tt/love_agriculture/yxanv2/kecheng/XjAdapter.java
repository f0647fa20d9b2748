/*
 * List adapter for recorded sections (XiaojieBean), shown as rows that number each section and
 * offer play and delete actions. It keeps the caller's list object, so deleting a row also removes
 * it from that list, and setData or addList replace or extend it and then redraw. Playback opens a
 * PlaybackDialogFragment through the fragment manager of the hosting activity.
 */
package com.tt.love_agriculture.yxanv2.kecheng;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.XiaojieBean;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.PlaybackDialogFragment;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.RecordingItem;

import java.util.List;

public class XjAdapter extends BaseAdapter{
    /**
     * Holds the list passed in by the caller, not a copy; may be null, and getCount then reports
     * 0.
     */
    private List<XiaojieBean> mList;
    private Activity context;
    private LayoutInflater mInflater;
    private int pos=0;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public XjAdapter(Activity contextn, List<XiaojieBean> list) {
        this.context = contextn;
        this.mList = list;
        mInflater = LayoutInflater.from(contextn);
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
        final ViewHolder holder ;
        // Rows are inflated only when no recycled view is offered; otherwise the holder stored in
        // the view's tag is reused, which avoids repeated findViewById calls.
        if(convertView==null){
            holder =new ViewHolder();
            convertView=mInflater.inflate(R.layout.kecheng_details_activity, null);
            holder.txt_pos= (TextView) convertView.findViewById(R.id.txt_pos);
            holder.txt_name= (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_time= (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_play= (TextView) convertView.findViewById(R.id.txt_play);
            holder.txt_delete= (TextView) convertView.findViewById(R.id.txt_delete);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        if (mList != null) {
            // The label counts from one: position 0 shows "第1节" and position 2 shows "第3节".
            holder.txt_pos.setText("第"+(position+1)+"节");
            holder.txt_name.setText(mList.get(position).getTitle().toString());
            holder.txt_time.setText("已录音");
            holder.txt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row at the position captured when this view was bound and
                    // redraws, so every row after it moves up and is renumbered.
                    mList.remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.txt_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordingItem recordingItem=new RecordingItem();
                    System.out.println("######################"+mList.get(position).getFilepath());
                    recordingItem.setFilePath(mList.get(position).getFilepath().toString());
                    // The trimmed file length must be a whole number; a value such as "12.5" or ""
                    // makes Integer.valueOf throw NumberFormatException.
                    recordingItem.setLength(Integer.valueOf(mList.get(position).getFilelength().toString().trim()));
                    PlaybackDialogFragment fragmentPlay =
                            PlaybackDialogFragment.newInstance(recordingItem);
                    // Casts the context to AddKechengActivity, so playback works only when the
                    // adapter was created with that activity.
                    fragmentPlay.show(((AddKechengActivity) context).getSupportFragmentManager(),PlaybackDialogFragment.class.getSimpleName() );
                }
            });
        }
        return convertView;
    }
    public void setData(List<XiaojieBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }
    public List<XiaojieBean> getData() {
        return mList;
    }

    /**
     * 改
     */
    public void addList(List<XiaojieBean> list) {
        // With no current list the argument becomes it; otherwise the argument is appended, and
        // a null or empty one leaves the list as it is.
        if (mList == null) {
            mList = list;
        } else if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }
    /**
     * 清除
     *
     */
    public void clear() {
        // Empties the shared list but does not call notifyDataSetChanged, so the ListView is only
        // redrawn when something else triggers it.
        if (mList != null) {
            mList.clear();
        }
    }
    public static final class ViewHolder{
        public TextView txt_pos;
        public TextView txt_name;
        public TextView txt_time;
        public TextView txt_play;
        public TextView txt_delete;
    }
}
