/*
 * Footer for a paged list that shows one of three child views (loading, error or the end) or hides
 * itself entirely, according to a Status value. setStatus stores the value and applies it at once
 * through applyStatus, and the constructor starts in GONE. canLoadMore reports true only in GONE
 * and ERROR. A click on the error view passes this footer to the registered OnRetryListener and
 * leaves any status change to the listener.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;

public class LoadMoreFooterView extends FrameLayout {


    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    private View loadingView;
    private View errorView;
    private View theEndView;
    /**
     * Null only until the constructor's setStatus(Status.GONE) runs.
     */
    private Status status;

    private OnRetryListener onRetryListener;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ResourceUtils.getColor(R.color.content_type_one_bg));
        LayoutInflater.from(context).inflate(R.layout.item_irecyclerview_load_more_footer_view, this, true);
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        theEndView = findViewById(R.id.theEndView);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the click does nothing.
                if (onRetryListener != null) {
                    onRetryListener.onRetry(LoadMoreFooterView.this);
                }
            }
        });
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * status must not be null, since switching on a null enum in applyStatus throws
     * NullPointerException.
     */
    public void setStatus(Status status) {
        this.status = status;
        applyStatus();
    }

    public boolean canLoadMore() {
        // LOADING and THE_END return false, while ERROR allows another attempt.
        return status == Status.GONE || status == Status.ERROR;
    }

    private void applyStatus() {
        switch (status) {
            case GONE:
                // GONE hides the footer view itself as well as its children; each other state
                // makes it visible again.
                setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                theEndView.setVisibility(View.GONE);
                break;
            case LOADING:
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                theEndView.setVisibility(View.GONE);
                break;
            case ERROR:
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                theEndView.setVisibility(View.GONE);
                break;
            case THE_END:
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                theEndView.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Receives the footer whose error view was clicked.
     */
    public interface OnRetryListener {
        void onRetry(LoadMoreFooterView mFooterView);
    }
}
