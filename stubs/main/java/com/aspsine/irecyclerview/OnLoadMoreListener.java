// Stand-in for the pull-to-refresh RecyclerView library com.aspsine.irecyclerview: load-more callback.
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
