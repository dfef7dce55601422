/*
 * Extends ListView with pull-to-refresh at the top and pull-up or click-to-load at the bottom.
 * onTouchEvent turns vertical drags into header height or footer bottom margin, damped by 1.8. On
 * release it calls OnRefreshListener or OnLoadListener when the pull passed its threshold. It then
 * uses one Scroller, driven by computeScroll, to animate the header or footer back, and
 * pendingScrollTarget picks which of the two. The list registers itself as its own scroll listener
 * to track the row count and trigger auto-load, and forwards those events to any listener set
 * through setOnScrollListener. Callers end a refresh with stopRefresh, while a load stays in
 * progress until setCanLoadMore(true) resets it.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.zalvilor.highplayer.base.utils.DisplayCutoutUtils;
import com.zalvilor.videoplayer.you.media.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Float copy of the header height last set by moveHeader; setVisibleHeight receives it
     * truncated to int.
     */
    private float headerScrollOffset = 0.0F;
    private XHeaderView headerView;
    private XFooterView footerView;
    private LinearLayout footerContainer;
    private RelativeLayout headerContent;

    /**
     * Height of header_content, read once after the first layout; a header pulled taller than this
     * arms a refresh. It is 0 until that layout runs.
     */
    private int headerContentHeight;
    /**
     * Row count from the latest onScroll, counting the header and footer rows, so totalItemCount -
     * 1 is the footer's position in the last-row checks of onTouchEvent.
     */
    private int totalItemCount;

    /**
     * Footer bottom margin a pull-up must exceed to arm a load; the constructor converts these 50
     * dp to pixels with DisplayCutoutUtils.dp2px.
     */
    private int pullLoadThreshold = 50;

    /**
     * -1 means no gesture is under way; onTouchEvent then takes the current event's Y as the
     * baseline, so the first delta is 0.
     */
    private float lastTouchY = -1.0F;
    private boolean footerAdded = false;

    private boolean canRefresh = true;
    /**
     * True from a release past the content height until stopRefresh; while true, moveHeader leaves
     * the header state alone and releaseHeader holds the header at the content height.
     */
    private boolean refreshing = false;
    private boolean canLoadMore = true;
    private boolean autoLoadMore = false;
    /**
     * Set by startLoadMore and cleared only by setCanLoadMore(true); while true, moveFooter leaves
     * the footer state alone.
     */
    private boolean loadingMore = false;

    // 0: the scroller animates the header, 1: it animates the footer
    private int pendingScrollTarget;
    private Scroller scroller;

    private OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);

        scroller = new Scroller(context, new DecelerateInterpolator());
        // Registers the list itself through super, because the override below only stores a
        // caller's listener; onScroll and onScrollStateChanged then forward events to it.
        super.setOnScrollListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.zalvilor.highplayer.R.styleable.XListView);
        // A nonzero header minimum restricts pulling to when the header sits at that margin.
        headerMarginTopMin = typedArray.getDimensionPixelSize(com.zalvilor.highplayer.R.styleable.XListView_xlistHeaderMinTop, 0);
        footerMarginTopMin = typedArray.getDimensionPixelSize(com.zalvilor.highplayer.R.styleable.XListView_xlistPullFooterMinTop, 0);
        typedArray.recycle();

        headerView = new XHeaderView(context);
        headerContent = headerView.findViewById(R.id.header_content);


        pullLoadThreshold = DisplayCutoutUtils.dp2px(context, pullLoadThreshold);
        // The header is the first row from construction on, while the footer waits for setAdapter.
        addHeaderView(headerView);

        footerView = new XFooterView(context);
        // The footer sits inside a full-size container, and that container is the view added as
        // the list footer.
        footerContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        footerContainer.addView(footerView, params);

        // Starting at the minimum margin keeps the pull check in onTouchEvent satisfied when a
        // minimum is configured.
        headerView.setMarginTop(headerMarginTopMin);
        ViewTreeObserver observer = headerView.getViewTreeObserver();
        if (observer != null) {
            // header_content has no height until it is laid out, so it is measured on the first
            // global layout and the listener then removes itself.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {

                    headerContentHeight = headerContent.getHeight();
                    ViewTreeObserver observe = getViewTreeObserver();
                    if (observe != null) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            observe.removeGlobalOnLayoutListener(this);
                        } else {
                            observe.removeOnGlobalLayoutListener(this);
                        }

                    }

                }
            });
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // footerAdded keeps the container from being added again when setAdapter is called more
        // than once.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerContainer);
        }

        super.setAdapter(adapter);
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
        // INVISIBLE hides the content but keeps its layout space; while canRefresh is false,
        // onTouchEvent never calls moveHeader.
        headerContent.setVisibility(canRefresh ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (!this.canLoadMore) {
            footerView.setBottomMargin(0);
            footerView.hide();
            // Negative bottom padding equal to the footer's height collapses it, and removing the
            // click listener stops click-to-load.
            footerView.setPadding(0, 0, 0, footerView.getHeight() * -1);
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling is also how a finished load is reset: loadingMore clears, the footer
            // returns to state 0 and clicks start a load again.
            loadingMore = false;
            footerView.setPadding(0, 0, 0, 0);
            footerView.show();
            footerView.setState(0);
            footerView.setOnClickListener(footerClickListener);
        }

    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    private void moveHeader(float delta) {
        // setSelection(0) pins the list at its top while the header stretches.
        setSelection(0);
        // Deltas under one pixel truncate to 0 and are dropped. Example: a 90 px drag is damped to
        // 50, so a header at 120 grows to 170, and with a content height of 150 it goes to state
        // 1.
        if ((int) delta != 0) {
            headerScrollOffset = headerView.getVisibleHeight() + delta;
            headerView.setVisibleHeight((int) headerScrollOffset);
            if (canRefresh && !refreshing) {
                if (headerView.getVisibleHeight() > headerContentHeight) {
                    headerView.setState(1);
                } else {
                    headerView.setState(0);
                }
            }
        }
    }

    /**
     * Refreshing and pulled past the content height: animate back to the content height. Not
     * refreshing: animate to 0. Refreshing at or below the content height: leave it. Example:
     * height 300, content 200 gives startScroll(0, 300, 0, -100, 400).
     */
    private void releaseHeader() {
        int topHeight = headerView.getVisibleHeight();
        if (topHeight != 0) {
            if (refreshing && topHeight > headerContentHeight) {
                int finalHeight = headerContentHeight;
                pendingScrollTarget = 0;
                scroller.startScroll(0, topHeight, 0, finalHeight - topHeight, 400);
                invalidate();
            } else if (!refreshing) {
                pendingScrollTarget = 0;
                scroller.startScroll(0, topHeight, 0, -topHeight, 400);
                invalidate();
            }
        }

    }

    /**
     * Ends a refresh started by a pull: the header goes back to state 0 and closes, and the next
     * pull can refresh again.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            headerView.setState(0);
            releaseHeader();
        }
    }

    private void moveFooter(float delta) {
        // The margin grows as the finger moves up. Example: threshold 100, margin 80 and delta 30
        // give 110 and state 1, and a release then starts a load.
        int bottomMargin = footerView.getBottomMargin() + (int) delta;
        if (canLoadMore && !loadingMore) {
            if (bottomMargin > pullLoadThreshold) {
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }

        footerView.setBottomMargin(bottomMargin);
    }

    private void releaseFooter() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            // Animates the margin to 0 over 400 ms through computeScroll; a load in progress keeps
            // the footer in state 2.
            pendingScrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }

    }

    private void startLoadMore() {
        loadingMore = true;
        // Click, release and auto-load all end here. The state-2 check keeps a second trigger from
        // calling onLoad again while the footer already shows loading.
        if (footerView.getState() != 2) {
            footerView.setState(2);
            notifyLoadMore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lastTouchY == -1.0F) {
            lastTouchY = event.getRawY();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                break;
            // ACTION_UP, and every action except DOWN and MOVE (CANCEL too), ends the gesture and
            // releases the header, the footer or both.
            case MotionEvent.ACTION_UP:
            default:
                lastTouchY = -1.0F;
                // A refresh is armed only at the first row with the header taller than its
                // content; the state-2 check stops a header that is already refreshing from
                // notifying twice when pulled again.
                if (getFirstVisiblePosition() == 0) {
                    if (canRefresh && headerView.getVisibleHeight() > headerContentHeight && headerView.getState() != 2) {
                        refreshing = true;
                        headerView.setState(2);//设置headerView刷新状态
                        notifyRefresh();
                    }

                    if (canRefresh) {
                        releaseHeader();
                    }

                }
                // A list that fits on screen shows its first and last rows at once, so the footer
                // is released here too.
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // Same rule at the bottom: the margin must exceed pullLoadThreshold, and the
                    // margin springs back to 0 either way.
                    if (canLoadMore && footerView.getBottomMargin() > pullLoadThreshold && footerView.getState() != 2) {
                        startLoadMore();
                    }

                    if (canLoadMore) {
                        releaseFooter();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen Y is used, so the delta is unaffected by the list's own scrolling.
                float deltaY = event.getRawY() - lastTouchY;
                lastTouchY = event.getRawY();
                // The header grows only at the list top; once it is visible it tracks moves in
                // both directions, so dragging back up shrinks it.
                if (headerView.getTop() >= 0 && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0.0F)) {//显示头部
                    if (canRefresh && (headerMarginTopMin == 0 || headerView.getMarginTop() == headerMarginTopMin)) {
                        // Dividing by 1.8 damps the pull: 90 px of finger travel moves the header
                        // 50 px.
                        moveHeader(deltaY / 1.8F);
                    }
                } else if (getLastVisiblePosition() == totalItemCount - 1) {//显示底部
                    // A pull-up needs the last row visible and an upward move (deltaY < 0),
                    // negated so the margin grows; an open footer follows the finger both ways.
                    if (footerView.getBottomMargin() > 0 || deltaY < 0.0F) {
                        if (canLoadMore) {
                            moveFooter(-deltaY / 1.8F);
                        }
                    }
                }

                // Once the list is scrolled past the first row, the header is collapsed so it
                // cannot linger.
                if (getFirstVisiblePosition() > 0) {
                    headerView.setVisibleHeight(0);
                }
        }

        // The event always reaches ListView, so ordinary scrolling runs alongside the pull.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void computeScroll() {
        // The view calls this while drawing. Each step applies the scroller's current Y to the
        // header height or the footer margin, chosen by pendingScrollTarget, and postInvalidate
        // schedules the next frame until the 400 ms run ends.
        if (scroller.computeScrollOffset()) {
            if (pendingScrollTarget == 0) {
                headerView.setVisibleHeight(scroller.getCurrY());
            } else if (pendingScrollTarget == 1) {
                footerView.setBottomMargin(scroller.getCurrY());
            }

            postInvalidate();
        }

        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored instead of passed to super, which keeps this list as the only registered
        // listener.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Auto-load fires when scrolling stops on the last row. getCount includes the header
            // and footer rows, so with just those two, more than 3 needs at least two adapter
            // rows.
            if (canLoadMore && autoLoadMore && getLastVisiblePosition() == getCount() - 1 && getCount() > 3) {
                startLoadMore();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Cached for the last-row checks in onTouchEvent.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }

    private void notifyRefresh() {
        // With no listener set, the header still enters state 2 and stays there until stopRefresh.
        if (canRefresh && refreshListener != null) {
            refreshListener.onRefresh();
        }

    }

    private void notifyLoadMore() {
        if (canLoadMore && loadListener != null) {
            // With no listener, the footer stays in state 2 until setCanLoadMore(true).
            loadListener.onLoad();
        }
    }

    /**
     * Attached only by setCanLoadMore(true), so clicking the footer does nothing before that call.
     */
    View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startLoadMore();
        }
    };

    float headerDownOffset = 0f;
    float footerDownOffset = 0f;

    private int headerMarginTopMin = 0;
    private int footerMarginTopMin = 0;

    /**
     * With a nonzero minimum, any other margin blocks header pulls until the minimum is set again.
     */
    public void setMarginTop(int marginTop) {
        headerView.setMarginTop(marginTop);
    }

    public int getMarginTop() {
        return headerView.getMarginTop();
    }

    /**
     * Called from the touch release; the caller ends the refresh with stopRefresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called once per load, until setCanLoadMore(true) resets the footer.
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
