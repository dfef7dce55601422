// Stand-in for the pull-to-refresh RecyclerView library com.aspsine.irecyclerview: a RecyclerView that
// shows the adapter given to setIAdapter between a refresh-header row and a load-more-footer row.
// The header and the footer are inflated from the layouts that the attributes refreshHeaderLayout
// and loadMoreFooterLayout name (res/values/attrs_irecyclerview.xml); the header's root implements d.
package com.aspsine.irecyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvilor.videoplayer.you.media.R;

import java.util.List;

public class IRecyclerView extends RecyclerView {

    /** Rows put before the inner adapter's rows: the refresh header. */
    static final int LEADING_ROWS = 1;

    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

    private static final int STATUS_DEFAULT = 0;
    /** Pulled, not past the header's height: released, it springs back. */
    private static final int STATUS_SWIPING = 1;
    /** Pulled past the header's height: released, it refreshes. */
    private static final int STATUS_RELEASE = 2;
    private static final int STATUS_REFRESHING = 3;
    /** The header is moving by itself (springing back, opening or closing). */
    private static final int STATUS_MOVING = 4;

    private final FrameLayout refreshHeaderContainer;
    private final FrameLayout loadMoreFooterContainer;
    private View refreshHeaderView;
    private d refreshTrigger;
    private View loadMoreFooterView;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    private int status = STATUS_DEFAULT;
    private int headerHeight;
    private boolean pulling;
    private int activePointerId = -1;
    private float lastY;

    private final Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            if (onLoadMoreListener != null && status == STATUS_DEFAULT) {
                onLoadMoreListener.onLoadMore();
            }
        }
    };

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the two layout attributes are read here. The library also reads refreshEnabled and
        // loadMoreEnabled and pulls to refresh or loads more only when they are set. In this stub,
        // any header layout enables pulling, and any footer layout enables load more.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView, defStyle, 0);
        int headerLayout = a.getResourceId(R.styleable.IRecyclerView_refreshHeaderLayout, 0);
        int footerLayout = a.getResourceId(R.styleable.IRecyclerView_loadMoreFooterLayout, 0);
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        if (headerLayout != 0) {
            refreshHeaderView = inflater.inflate(headerLayout, refreshHeaderContainer, false);
            refreshTrigger = (d) refreshHeaderView;
            // The header sits at the container's bottom, so a pull uncovers it from its lower edge.
            ((FrameLayout.LayoutParams) refreshHeaderView.getLayoutParams()).gravity = Gravity.BOTTOM;
            refreshHeaderContainer.addView(refreshHeaderView);
        }
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (footerLayout != 0) {
            loadMoreFooterView = inflater.inflate(footerLayout, loadMoreFooterContainer, false);
            loadMoreFooterContainer.addView(loadMoreFooterView);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    /** Shows the adapter's rows between the refresh header and the load-more footer. */
    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter));
    }

    /** Under a GridLayoutManager the header and footer rows take the whole width. */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    Adapter adapter = getAdapter();
                    boolean fixedRow = adapter instanceof WrapperAdapter
                            && (position == 0 || position == adapter.getItemCount() - 1);
                    return fixedRow ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * true shows the header and refreshes as a pull released past it does; false ends a refresh:
     * the header shows it completed and closes.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshTrigger == null) {
            return;
        }
        if (refreshing && status == STATUS_DEFAULT) {
            status = STATUS_MOVING;
            refreshTrigger.a(true, headerHeight(), finalHeight());
            moveHeaderTo(headerHeight(), false, true, startRefreshing);
        } else if (!refreshing && status == STATUS_REFRESHING) {
            status = STATUS_MOVING;
            refreshTrigger.c();
            moveHeaderTo(0, true, false, reset);
        }
    }

    private final Runnable startRefreshing = new Runnable() {
        @Override
        public void run() {
            status = STATUS_REFRESHING;
            refreshTrigger.a();
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }
    };

    private final Runnable reset = new Runnable() {
        @Override
        public void run() {
            status = STATUS_DEFAULT;
            refreshTrigger.d();
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        followPointer(e);
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int dy = followPointer(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && refreshTrigger != null
                && (pulling || status == STATUS_DEFAULT && dy > 0 && atTop())) {
            if (!pulling) {
                pulling = true;
                status = STATUS_SWIPING;
                refreshTrigger.a(false, headerHeight(), finalHeight());
            }
            // Half the finger's way: the header resists the pull.
            int height = Math.max(0, Math.min(finalHeight(), headerContainerHeight() + dy / 2));
            setHeaderContainerHeight(height);
            status = height > headerHeight ? STATUS_RELEASE : STATUS_SWIPING;
            refreshTrigger.a(false, false, height);
            return true;
        }
        if (pulling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            pulling = false;
            if (status == STATUS_RELEASE) {
                refreshTrigger.b();
                status = STATUS_MOVING;
                moveHeaderTo(headerHeight, false, false, startRefreshing);
            } else {
                status = STATUS_MOVING;
                moveHeaderTo(0, false, false, reset);
            }
            // The list did not follow this gesture: it must not fling at its end.
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(e);
    }

    /** The refresh header's row is in view, the list scrolled to its start. */
    private boolean atTop() {
        return refreshHeaderContainer.getParent() == this && refreshHeaderContainer.getTop() >= getPaddingTop();
    }

    /** Follows the active pointer; returns how far it went down since the last move (px). */
    private int followPointer(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = e.getPointerId(e.getActionIndex());
                lastY = e.getY(e.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (e.getPointerId(e.getActionIndex()) == activePointerId) {
                    int other = e.getActionIndex() == 0 ? 1 : 0;
                    activePointerId = e.getPointerId(other);
                    lastY = e.getY(other);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int index = e.findPointerIndex(activePointerId);
                if (index >= 0) {
                    int dy = (int) (e.getY(index) - lastY);
                    lastY += dy;
                    return dy;
                }
                break;
        }
        return 0;
    }

    private int headerHeight() {
        if (headerHeight == 0) {
            int height = refreshHeaderView.getLayoutParams().height;
            refreshHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), height > 0
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = refreshHeaderView.getMeasuredHeight();
            // Its full height, whatever the container's: the container clips it.
            refreshHeaderView.getLayoutParams().height = headerHeight;
        }
        return headerHeight;
    }

    private int finalHeight() {
        return 2 * headerHeight();
    }

    private int headerContainerHeight() {
        return refreshHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderContainerHeight(int height) {
        refreshHeaderContainer.getLayoutParams().height = height;
        refreshHeaderContainer.requestLayout();
    }

    private void moveHeaderTo(int height, final boolean finished, final boolean automatic, final Runnable end) {
        ValueAnimator animator = ValueAnimator.ofInt(headerContainerHeight(), height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int moved = (Integer) animation.getAnimatedValue();
                setHeaderContainerHeight(moved);
                refreshTrigger.a(finished, automatic, moved);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        animator.start();
    }

    private static class FixedRowHolder extends ViewHolder {
        FixedRowHolder(View itemView) {
            super(itemView);
        }
    }

    /** The inner adapter's rows, shifted by the refresh header, then the load-more footer. */
    @SuppressWarnings("unchecked")
    private class WrapperAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;

        private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + LEADING_ROWS, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + LEADING_ROWS, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + LEADING_ROWS, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + LEADING_ROWS, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + LEADING_ROWS, toPosition + LEADING_ROWS);
            }
        };

        WrapperAdapter(Adapter inner) {
            this.inner = inner;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.registerAdapterDataObserver(innerObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.unregisterAdapterDataObserver(innerObserver);
        }

        /**
         * The wrapped list has two rows more than the inner adapter in this stub. The library's
         * wrapper adds four, because it also holds containers for header and footer views added by
         * code between the refresh header and the load-more footer, so inner positions there shift
         * by two, not one.
         */
        @Override
        public int getItemCount() {
            return inner.getItemCount() + LEADING_ROWS + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - LEADING_ROWS);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedRowHolder(refreshHeaderContainer);
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new FixedRowHolder(loadMoreFooterContainer);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedRowHolder)) {
                inner.onBindViewHolder(holder, position - LEADING_ROWS);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof FixedRowHolder)) {
                inner.onBindViewHolder(holder, position - LEADING_ROWS, payloads);
            }
        }

        /**
         * In this stub, onLoadMore is asked each time the footer row is attached while the status
         * is default. The library asks from a scroll listener once scrolling stops with the last
         * row in view.
         */
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!(holder instanceof FixedRowHolder)) {
                inner.onViewAttachedToWindow(holder);
            } else if (holder.itemView == loadMoreFooterContainer && loadMoreFooterView != null) {
                // The end of the list came into view; asked after the layout that showed it.
                post(loadMore);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedRowHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }
    }
}
