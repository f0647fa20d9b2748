/*
 * Category list for a popup that shows one name per row with the platform's simple_list_item_1
 * layout. Data arrives only through setList, and until then the count is zero.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.love_agriculture.bean.ZxzxItem;

import java.util.List;

/**
 * 分类弹窗的列表：每行显示一个问题分类的名称
 */
public class PopupAdapter extends BaseAdapter {
    private Context context;
    private List<ZxzxItem.DataBean> list;

    public PopupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the same reference the adapter reads, so a caller can map a clicked position to its
     * category.
     */
    public List<ZxzxItem.DataBean> getList() {
        return list;
    }

    public void setList(List<ZxzxItem.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
