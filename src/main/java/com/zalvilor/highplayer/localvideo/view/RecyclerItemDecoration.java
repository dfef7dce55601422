/*
 * Draws a thin line after each visible RecyclerView child and reserves room for it. getItemOffsets
 * adds a dividerSize gap below each item in vertical lists, or to its right in horizontal lists.
 * onDraw paints a rectangle of the same size into that gap, so both methods depend on the same
 * orientation and dividerSize.
 */
package com.zalvilor.highplayer.localvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Line thickness in pixels, used for both the reserved gap and the drawn rectangle.
     */
    private int dividerSize = 1;
    private Paint paint;

    private int orientation;

    public RecyclerItemDecoration(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants falls back to VERTICAL, so
        // orientation always holds one of them.
        if(orientation!= LinearLayoutManager.VERTICAL && orientation!= LinearLayoutManager.HORIZONTAL){
            this.orientation = LinearLayoutManager.VERTICAL;
        }else{
            this.orientation = orientation;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceUtils.getColor(R.color.local_item_decoration_line));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if(orientation== LinearLayoutManager.VERTICAL)
            drawHorizontalDividers(c, parent);
        else
            drawVerticalDividers(c,parent);
    }

    /**
     * Each line spans the parent's left to right edge and starts at the child's bottom plus its
     * bottom margin. For example, a bottom of 200 and a margin of 4 give a rectangle from y 204 to
     * 205.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent){
        final int left = parent.getLeft();
        final int right = parent.getRight();

        // Only the children currently attached to the RecyclerView are visited, so lines appear
        // under laid-out items only.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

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

            // As in the vertical case, the line starts just past the child's right margin, filling
            // the gap getItemOffsets reserves.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The gap goes on the bottom or right edge, which matches where the draw methods place the
        // line.
        if(orientation== LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, dividerSize);
        else
            outRect.set(0, 0, dividerSize,0);
    }
}
