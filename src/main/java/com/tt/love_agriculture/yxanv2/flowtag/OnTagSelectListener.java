/*
 * Callback that receives the positions currently selected in the layout.
 */
package com.tt.love_agriculture.yxanv2.flowtag;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
