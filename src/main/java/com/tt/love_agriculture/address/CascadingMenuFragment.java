/*
 * Builds a CascadingMenuView as its whole view and forwards the district the user picks to the
 * listener set on the fragment. setMenuItems must be called before the view is created, because
 * onCreateView passes the list to the view. The list is not saved in any arguments, so a recreated
 * fragment passes null and the view loads the provinces itself.
 */
package com.tt.love_agriculture.address;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tt.love_agriculture.Model.Area;

import interfaces.CascadingMenuViewOnSelectListener;

import java.util.ArrayList;

/**
 * Hosts the CascadingMenuView area picker in a fragment container. The caller gives it the
 * province list and a listener, which receives the chosen district.
 */
public class CascadingMenuFragment extends Fragment {

    private ArrayList<Area> menuItems;
    private CascadingMenuViewOnSelectListener menuViewOnSelectListener;

    public static CascadingMenuFragment getInstance() {
        return new CascadingMenuFragment();
    }

    /**
     * 设置菜单项
     */
    public void setMenuItems(ArrayList<Area> menuItems) {
        this.menuItems = menuItems;
    }

    public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener onSelectListener) {
        this.menuViewOnSelectListener = onSelectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CascadingMenuView cascadingMenuView = new CascadingMenuView(getActivity(), menuItems);
        // The fragment's listener field is read at selection time, so a listener set after the
        // view exists is still used, and a null one drops the choice.
        cascadingMenuView.setCascadingMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
            @Override
            public void getValue(Area area) {
                if (menuViewOnSelectListener != null) {
                    menuViewOnSelectListener.getValue(area);
                }
            }
        });
        return cascadingMenuView;
    }
}
