// Stand-in for SwipeToLoadLayout's OnRefreshListener: a small working replacement with only the
// member the app implements.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
