/*
 * GridLayoutManager that measures itself big enough to hold every row or column, so the grid can
 * be sized to its content. onMeasure walks every item and asks measureItem for a cell size, and
 * measureItem always measures the view at position 0, so every cell is sized like the first item.
 * Along the scroll direction, one cell size is added for each item that starts a new row or
 * column; across it, the size of the first cell is used. An EXACTLY spec from the parent replaces
 * the computed size in that direction.
 */
package com.zalvilor.highplayer.settings.feedback.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * A reused [width, height] buffer. If a measurement fails it keeps the previous values, which
     * are 0 at the start.
     */
    private int[] measuredSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                          int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        int count = getItemCount();
        int span = getSpanCount();

        for (int i = 0; i < count; i++) {
            // UNSPECIFIED mode lets getChildMeasureSpec give a child with a fixed layout size
            // exactly that size, and lets wrap-content children report their natural size.
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

            if (getOrientation() == GridLayoutManager.HORIZONTAL) {
                // In a vertical grid with span 3 and 7 items, i = 0, 3 and 6 each add one cell
                // height, so the height is 3 rows. The width is that of the first cell.
                if (i % span == 0) {
                    width = width + measuredSize[0];
                }
                if (i == 0) {
                    height = measuredSize[1];
                }
            } else {
                if (i % span == 0) {
                    height = height + measuredSize[1];
                }
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }

        // Only EXACTLY changes the result. AT_MOST and UNSPECIFIED keep the summed size, which is
        // not limited to the AT_MOST bound, and falling into the empty cases below has no effect.
        switch (widthMode) {
        case View.MeasureSpec.EXACTLY:
            width = widthSize;
        case View.MeasureSpec.AT_MOST:
        case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
        case View.MeasureSpec.EXACTLY:
            height = heightSize;
        case View.MeasureSpec.AT_MOST:
        case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredSize) {
        // When there are no items, the loop in onMeasure never calls this method, and width and
        // height stay 0.
        if (position < getItemCount()) {
            try {
                // always measures the first item
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                                                                       getPaddingLeft() + getPaddingRight(),
                                                                       p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                                                                        getPaddingTop() + getPaddingBottom(),
                                                                        p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    // Margins are added so that the summed rows or columns include the space
                    // around each cell.
                    measuredSize[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredSize[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // The measured view goes back to the recycler so that layout can reuse it.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                // Any exception is only printed; the caller then adds whatever size the buffer
                // last held.
                e.printStackTrace();
            }

        }
    }
}
