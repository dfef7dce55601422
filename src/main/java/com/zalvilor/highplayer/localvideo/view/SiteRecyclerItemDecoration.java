/*
 * Draws a line along each visible RecyclerView child and reserves a gap for it. dividerSize sets
 * both the line thickness and the offset. onDraw and getItemOffsets both branch on orientation:
 * vertical lists get horizontal lines, and any other orientation gets vertical lines.
 */
package com.zalvilor.highplayer.localvideo.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SiteRecyclerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Line thickness and gap size in pixels, shared by the draw methods and getItemOffsets.
     */
    private int dividerSize;
    private Paint paint = new Paint();

    private int orientation;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if(orientation== LinearLayoutManager.VERTICAL)
            drawHorizontalDividers(c, parent);
        else
            drawVerticalDividers(c,parent);
    }

    public void drawHorizontalDividers(Canvas c, RecyclerView parent){
        final int left = parent.getLeft();
        final int right = parent.getRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // Each horizontal line spans the parent's left to right edge and begins at the child's
            // bottom plus its bottom margin. For example, a child ending at 300 with margin 0 gets
            // a line from 300 to 300 plus dividerSize.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    public void drawVerticalDividers(Canvas c, RecyclerView parent){
        final int top = 0;
        final int bottom = parent.getHeight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The left edge is the child's right plus its right margin, and the line is
            // dividerSize wide.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Vertical lists get the gap above each item; other orientations get it to the right.
        if(orientation== LinearLayoutManager.VERTICAL)
            outRect.set(0, dividerSize, 0, 0);
        else
            outRect.set(0, 0, dividerSize,0);
    }
}
