/*
 * Shows every view of a ListAdapter in one horizontal row inside a scroll view, with no view
 * recycling. setAdapter registers a data-set observer, and each change or invalidation rebuilds
 * the whole row through fillRow. fillRow wires each child's click to the item-click listener,
 * passing the child's position and the adapter's item id.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of all the views of a ListAdapter. Item clicks go to an
 * AdapterView.OnItemClickListener (with a null parent, as this is not an AdapterView).
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * The scroll view's single child, created in the constructor; only fillRow adds or removes its
     * children.
     */
    private LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Both notifications rebuild every child from scratch.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer is unregistered from the previous adapter first, so that adapter's later
        // changes no longer rebuild this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        // getView gets a null convertView, so each item view is built anew on every rebuild.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View child = adapter.getView(i, null, row);
            // The listener field is read at click time, so a listener set after the adapter still
            // receives clicks, and clicks are ignored while it is null.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(child);
        }
    }
}
