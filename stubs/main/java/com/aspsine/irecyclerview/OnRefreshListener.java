// Stand-in for the pull-to-refresh RecyclerView library com.aspsine.irecyclerview: refresh callback.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
