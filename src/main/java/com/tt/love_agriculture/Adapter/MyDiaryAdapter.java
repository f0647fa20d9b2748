/*
 * Binds DiaryListBean rows to a list view, each with a title, a creation time and a check box. The
 * list can be replaced with setData, extended page by page with addList, or emptied with clear.
 * setCheckBoxVisible switches the check box on or off for every row at once. Rows reuse their
 * views through a holder kept in the view tag.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.DiaryBean;

import java.util.List;

public class MyDiaryAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Static, so every instance shares it; getView reassigns it before each use.
     */
    private static ViewHolder holder = new ViewHolder();
    private LayoutInflater mInflater;
    private List<DiaryBean.PageBean.DiaryListBean> mList;
    private DiaryBean.PageBean.DiaryListBean mItem;
    /**
     * Also static, so setCheckBoxVisible on any instance changes the mode for all of them; it
     * starts off.
     */
    private static boolean editMode = false;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public MyDiaryAdapter(Activity contextn, List<DiaryBean.PageBean.DiaryListBean> list) {
        this.context = contextn;
        mList = list;
        mItem = new DiaryBean.PageBean.DiaryListBean();
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row object.
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_diary, null);

            holder = new ViewHolder();
            holder.diaryTitle = (TextView) convertView.findViewById(R.id.diary_title);
            holder.recoredtime = (TextView) convertView.findViewById(R.id.recoredtime);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        if (mList != null) {
            if (editMode) holder.cb.setVisibility(View.VISIBLE);
            else holder.cb.setVisibility(View.GONE);

            // The check state is set from each row's bo field on every bind, so a recycled view
            // never carries over another row's check.
            holder.cb.setChecked(Boolean.valueOf(mList.get(position).bo));
            holder.diaryTitle.setText(mList.get(position).title);
            holder.recoredtime.setText(mList.get(position).createtime);
        }

        return convertView;
    }

    public void setData(List<DiaryBean.PageBean.DiaryListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<DiaryBean.PageBean.DiaryListBean> getData() {
        return mList;
    }

    /**
     * Appends the page to the list. With no list yet the argument becomes the list; otherwise a
     * null or empty page leaves the current rows as they are.
     */
    public void addList(List<DiaryBean.PageBean.DiaryListBean> list) {
        if (mList == null) mList = list;
        else if (list != null) mList.addAll(list);
        notifyDataSetChanged();

    }

    /**
     * Empties the held list in place but sends no notify, so the screen changes only at the next
     * notifyDataSetChanged.
     */
    public void clear() {
        if (mList != null) mList.clear();
    }

    public final static class ViewHolder {
        public TextView diaryTitle;
        public TextView recoredtime;
        public CheckBox cb;

    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so each one picks up the new mode.
     */
    public void setCheckBoxVisible(boolean b) {
        editMode = b;
        notifyDataSetChanged();
    }

}
