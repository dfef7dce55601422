// Stand-in for the pull-to-refresh RecyclerView library com.aspsine.irecyclerview: the refresh
// trigger that a refresh header view implements (the app's header views implement it under this name).
package com.aspsine.irecyclerview;

public interface d {

    /** A pull starts: by the user's finger (automatic false) or by setRefreshing(true). */
    void a(boolean automatic, int headerHeight, int finalHeight);

    /** The header moved to moved px; finished is true while it collapses after a completed refresh. */
    void a(boolean finished, boolean automatic, int moved);

    /** Refreshing has started. */
    void a();

    /** The finger left past the header's height. */
    void b();

    /** The refresh finished (setRefreshing(false)). */
    void c();

    /** The header is collapsed again. */
    void d();
}
