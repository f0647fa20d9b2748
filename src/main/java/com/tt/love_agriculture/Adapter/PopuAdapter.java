/*
 * Lists plain strings in a popup, one pop_menuitem row per entry. setList swaps the backing
 * reference and redraws, and getList returns that same reference, so a caller can look up a
 * clicked position in it.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.love_agriculture.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗文字列表：每行一个字符串（如计量单位）
 */
public class PopuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Starts empty so getCount works before setList is called. Passing null to setList would make
     * getCount throw.
     */
    private List<String> list = new ArrayList<>();

    public PopuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = mInflater.inflate(R.layout.pop_menuitem, parent, false);
        }
        TextView itemTv = (TextView) convertView.findViewById(R.id.menuitem);
        // Only the row view is reused; the text view is looked up again for each bind.
        itemTv.setText(list.get(position));
        return convertView;
    }
}
