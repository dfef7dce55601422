// Stand-in for the pull-to-refresh RecyclerView library com.aspsine.irecyclerview: a view holder of
// the adapter given to IRecyclerView.setIAdapter, which knows its position in that adapter.
package com.aspsine.irecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class IViewHolder extends RecyclerView.ViewHolder {

    public IViewHolder(View itemView) {
        super(itemView);
    }

    /** The position in the inner adapter: the wrapper's position less its leading refresh-header row. */
    public final int getIAdapterPosition() {
        int position = getAdapterPosition();
        return position == RecyclerView.NO_POSITION ? RecyclerView.NO_POSITION : position - IRecyclerView.LEADING_ROWS;
    }
}
