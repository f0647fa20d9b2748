package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tt.love_agriculture.R;

import java.util.ArrayList;

/**
 * The picked-image grid: one cell per image path (a local file or a URL), plus a last "add" cell
 * while fewer than MAX_SELECT_PIC_NUM images are shown. The caller owns the list and calls
 * notifyDataSetChanged() after changing it.
 */
public class GridViewAdapter extends BaseAdapter {

    /**
     * The callers allow at most 5 pictures per grid.
     */
    public static final int MAX_SELECT_PIC_NUM = 5;

    private Context mContext;
    private ArrayList<String> mList;
    private LayoutInflater inflater;

    public GridViewAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = mList == null ? 0 : mList.size();
        return count < MAX_SELECT_PIC_NUM ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_pic, parent, false);
        }
        ImageView picIv = (ImageView) convertView.findViewById(R.id.pic_iv);
        if (position < mList.size()) {
            Glide.with(mContext).load(mList.get(position)).into(picIv);
        } else {
            Glide.with(mContext).clear(picIv);
            picIv.setImageResource(R.mipmap.xiangji);
        }
        return convertView;
    }
}
