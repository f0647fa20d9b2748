// Stand-in for SwipeToLoadLayout's OnLoadMoreListener: a small working replacement with only the
// member the app implements.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
