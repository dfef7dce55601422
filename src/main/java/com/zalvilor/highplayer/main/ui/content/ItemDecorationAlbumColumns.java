/*
 * Spaces and paints dividers for grid-style RecyclerView layouts using one drawable.
 * getItemOffsets passes the item's position and the adapter's item count to the edge tests, then
 * reserves the drawable's intrinsic width on the right and its intrinsic height below. It drops
 * the bottom gap for the last row and the right gap for the last column. Which positions count as
 * last depends on the layout manager and, for StaggeredGridLayoutManager, on its orientation.
 * onDraw paints a bottom and a right divider beside every attached child without consulting the
 * edge tests.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    public ItemDecorationAlbumColumns(Context context, int resId) {
        Resources res = context.getResources();
        // Its intrinsic width and height set both the gaps reserved in getItemOffsets and the
        // thickness painted in onDraw.
        divider = res.getDrawable(resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawBottomDividers(c, parent);
        drawRightDividers(c, parent);
    }

    /**
     * Returns -1 for any other layout manager; both edge tests use spanCount only inside the same
     * instanceof branches and otherwise return false.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }

        return spanCount;
    }

    /**
     * For GridLayoutManager with 3 spans, positions 2, 5 and 8 end their rows, since (pos + 1) % 3
     * == 0.
     */
    private boolean isRightEdge(RecyclerView parent, int pos, int spanCount,
                                int childCount) {
        // 最后一栏pos右侧没有divider
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            // Laid out vertically, spans are columns, so every spanCount-th position ends a row.
            // Laid out horizontally, the last group counts as the right edge.
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 如果是最后一列，则不需要绘制右边分割线
                    return true;
            } else {
                // The parameter is reused as the first position of the last group: 10 items in 3
                // spans give 9.
                childCount = (childCount - 1) / spanCount * spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边分割线
                    return true;
            }
        }
        return false;
    }

    private boolean isBottomEdge(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // The first position of the last row: 10 items in 3 spans gives 9, so only position 9
            // counts as the bottom row; 9 items give 6.
            childCount = (childCount - 1) / spanCount * spanCount;
            // 如果是最后一行，则不需要绘制底部
            if (pos >= childCount) {
                return true;
            }


        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = (childCount - 1) / spanCount * spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount) {
                    return true;
                }
            } else
            // StaggeredGridLayoutManager 且横向滚动
            {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each bottom divider runs from the child's left margin to past its right margin by the
     * divider width, which also fills the corner where it meets the right divider.
     */
    public void drawBottomDividers(Canvas canvas, RecyclerView parent) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * Each right divider starts just past the child's right margin and spans the child's height
     * including its top and bottom margins.
     */
    public void drawRightDividers(Canvas canvas, RecyclerView parent) {

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;


            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        //得到每一行几列
        int spanCount = getSpanCount(parent);
        // The adapter must be set; its full item count, not the attached child count, decides
        // which row is last.
        int childCount = parent.getAdapter().getItemCount();
        // The bottom test runs first, so an item in both the last row and the last column still
        // gets a right gap. With 9 items in 3 spans, position 8 gets only the right gap and
        // position 5 only the bottom gap.
        if (isBottomEdge(parent, itemPosition, spanCount, childCount)) {// 如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (isRightEdge(parent, itemPosition, spanCount, childCount)) {// 如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(),divider.getIntrinsicHeight());
        }

    }
}
