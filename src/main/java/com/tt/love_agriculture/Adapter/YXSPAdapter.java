/*
 * Supplies nine product cells built from R.layout.item_yxsp, however many items mList holds.
 * getView binds no item data. It only sizes each cell's image so that its height equals its
 * measured width once layout has run. mList is kept for setData, addList, getData and clear, which
 * replace, extend, read or empty it.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.HomeBean;

import java.util.List;

/**
 * 优选商品
 */

public class YXSPAdapter extends BaseAdapter {
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;
    private Activity context;
    private List<HomeBean.HomeInfoItem> mList;
    private HomeBean.HomeInfoItem mItem;
    private LayoutInflater mInflater;
    public YXSPAdapter(Activity contextn, List<HomeBean.HomeInfoItem> list) {
        this.context = contextn;
        this.mList = list;
        this.mItem = new HomeBean().getHomeInfoItem();
        mInflater = LayoutInflater.from(contextn);
    }
    public static final class ViewHolder {
        public ImageView spImg;
        public TextView titleTx;
        public TextView price;
        public TextView viewMoreTx;

    }
    /**
     * Always nine rows, whatever mList holds.
     */
    @Override
    public int getCount() {
        return 9;
    }

    /**
     * Returns the position itself, boxed, not a list item.
     */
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_yxsp, null);
            holder.spImg = (ImageView) convertView.findViewById(R.id.sp_img);
            holder.titleTx = (TextView) convertView.findViewById(R.id.title_tx);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.viewMoreTx = (TextView) convertView.findViewById(R.id.view_more_tx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The square sizing runs only while a list is set.
        if(mList != null){
            // A new pre-draw listener is added on every bind and removes itself after its first
            // pass, so listeners do not build up on recycled views.
            ViewTreeObserver vto2 = (holder).spImg.getViewTreeObserver();
            vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The width is read in the pre-draw pass because a view has no size before
                    // layout. Example: a measured width of 240 px gives params of 240 by 240, and
                    // returning true lets this frame draw.
                    int height = holder.spImg.getHeight();
                    int width = holder.spImg.getWidth();
                    // The cast holds only while the image's parent is a LinearLayout.
                    LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.spImg.getLayoutParams();
                    para.width = width;
                    para.height = width;
                    holder.spImg.setLayoutParams(para);
                    holder.spImg.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
        return convertView;
    }

    public void setData(List<HomeBean.HomeInfoItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public List<HomeBean.HomeInfoItem> getData() {
        return mList;
    }

    /**
     * With no current list the argument becomes mList. Otherwise the items are appended, and a null
     * or empty list leaves mList as it is.
     */
    public void addList(List<HomeBean.HomeInfoItem> list) {
        if (mList == null) {
            mList = list;
        } else if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without calling notifyDataSetChanged. Any caller sharing this list
     * sees it empty, and the views update on the next refresh.
     */
    public void clear(){
        if(mList != null){
            mList.clear();
        }
    }
}
