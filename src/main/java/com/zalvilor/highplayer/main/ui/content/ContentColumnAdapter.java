/*
 * Keeps each horizontal column row's scroll offset while the row is off screen. When a
 * TypeFourViewHolder detaches, saveScrollState stores its getScrollX value in scrollStates under
 * its adapter position. When one is bound, bindViewHolder reads the value for the bind position,
 * or 0 if there is none, and passes it to restore. Keys are positions, so offsets follow positions
 * rather than columns until clearScrollStates empties them.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;

import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.main.bean.ContentBean;
import com.tcl.framework.log.NLog;

public class ContentColumnAdapter extends XRecyclerViewAdapter {


    public static final String TAG = ContentColumnAdapter.class.getSimpleName();

    public ContentColumnAdapter(Context context) {
        super(context);
        setHasStableIds(true);
    }

    /**
     * Maps adapter position to the row's horizontal offset at the time it detached.
     */
    private SparseArrayCompat<Integer> scrollStates = new SparseArrayCompat<>();

    @Override
    public void bindViewHolder(XViewHolder holder, int position) {
        super.bindViewHolder(holder, position);

        if (holder instanceof TypeFourViewHolder) {
            // The item comes from getIAdapterPosition, while the saved offset is looked up by the
            // position argument.
            ContentBean bean = items.get(holder.getIAdapterPosition());
            if (bean instanceof ContentColumn) {
                ContentColumn contentColumn = (ContentColumn) bean;
                int lastScrollX = scrollStates.get(position, 0);
                NLog.d(TAG, "columnId:" + contentColumn.columnId + "  lastScrollX:" + lastScrollX);
                ((TypeFourViewHolder) holder).restore(lastScrollX);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        handleAttached((XViewHolder) holder);
    }

    public void handleAttached(XViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        saveScrollState((XViewHolder) holder);
    }

    public void saveScrollState(XViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof TypeFourViewHolder) {
            TypeFourViewHolder columnHolder = (TypeFourViewHolder) holder;
            scrollStates.put(holder.getIAdapterPosition(), columnHolder.getScrollX());
        }
    }

    /**
     * 清空ScrollState
     */
    public void clearScrollStates() {
        scrollStates.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Sends binding through bindViewHolder so that restore runs for column rows.
        bindViewHolder((XViewHolder) holder, position);
    }

}
