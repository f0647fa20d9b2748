/*
 * Shows a cascading area menu in a popup and passes the chosen Area back to a caller-supplied
 * listener. Each call to init builds a new menu view from the current area list, makes it the
 * popup content and attaches an inner listener to it. That inner listener reads the outer listener
 * field when a selection happens, forwards the Area, then dismisses the popup.
 */
package com.tt.love_agriculture.address;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tt.love_agriculture.Model.Area;

import interfaces.CascadingMenuViewOnSelectListener;

import java.util.ArrayList;

/**
 * Full-screen popup wrapping a CascadingMenuView built from the current area list.
 */
public class CascadingMenuPopWindow extends PopupWindow {
    private CascadingMenuView cascadingMenuView;
    private CascadingMenuViewOnSelectListener
            menuViewOnSelectListener;
    private ArrayList<Area> areas = null;
    private Context context;

    public
    CascadingMenuPopWindow(Context context, ArrayList<Area>
            items) {
        super(context);
        this.context = context;
        this.areas = items;
        // init must follow the field assignments because it builds the view from context and
        // areas.
        init();
    }

    /**
     * 设置菜单项
     */
    public void
    setMenuItems(ArrayList<Area>
                         areas) {
        this.areas = areas;
        // Replaces the content with a freshly built view for the new list rather than updating the
        // old one.
        init();
    }

    public void
    setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener
                                        onSelectListener) {
        // May be set before or after init, since the inner listener reads this field only at
        // selection time.
        this.menuViewOnSelectListener = onSelectListener;
    }

    public void init() {
        cascadingMenuView = new CascadingMenuView(context, areas);
        this.setContentView(cascadingMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        cascadingMenuView.setCascadingMenuViewOnSelectListener(new
                MCascadingMenuViewOnSelectListener());
    }

    class MCascadingMenuViewOnSelectListener implements
            CascadingMenuViewOnSelectListener {


        @Override
        public void getValue(Area item) {
            // With no listener set, a selection is neither forwarded nor closes the popup.
            if (menuViewOnSelectListener != null) {
                menuViewOnSelectListener.getValue(item);
                CascadingMenuPopWindow.this.dismiss();
            }
        }

    }
}
