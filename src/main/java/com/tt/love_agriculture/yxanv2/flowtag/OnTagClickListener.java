/*
 * Callback that reports which tag view was clicked, and its position.
 */
package com.tt.love_agriculture.yxanv2.flowtag;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
