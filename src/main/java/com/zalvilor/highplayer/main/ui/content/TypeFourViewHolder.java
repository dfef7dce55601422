/*
 * Row holder showing a column's title header above a horizontal RecyclerView of that column's
 * videos. bindData builds a fresh TypeFourHorizontalAdapter with the more tile enabled, and a
 * header click opens VideoListActivity for the column. The holder tracks how far the inner list
 * has scrolled by summing dx in onScrolled into mScrollX, which ContentColumnAdapter reads on
 * detach. restore stores a pending offset, and the first onScrolled callback after it applies that
 * offset with scrollBy, so restore has to come before the list scrolls or lays out.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.main.VideoListActivity;
import com.zalvilor.videoplayer.you.media.R;

public class TypeFourViewHolder extends XViewHolder<ContentColumn> implements View.OnClickListener {

    public static final int VIEW_HOLDER_TYPE = 4;
    public static final int VIEW_RES_ID = R.layout.item_content_column4;
    public static final String TAG = TypeFourViewHolder.class.getSimpleName();

    private ViewGroup mNameLayout;
    public TextView mContentColumnNameTV;
    public ImageView mNameArrowIV;
    public RecyclerView mRecyclerView;

    private TypeFourHorizontalAdapter mAdapter;
    private ContentColumn mColumn;
    /**
     * Sum of dx reported since the last restore, returned by getScrollX.
     */
    private int mScrollX = 0;
    /**
     * 是否读取最后一个ScrollX状态
     */
    private boolean mIsLoadLastState = false;
    /**
     * 最后一个ScrollX状态
     */
    private int mLastScrollX = 0;

    public TypeFourViewHolder(View itemView, Context mContext) {
        super(itemView, mContext);
        mNameLayout = itemView.findViewById(R.id.name_layout);
        mContentColumnNameTV = itemView.findViewById(R.id.name);
        mNameArrowIV = itemView.findViewById(R.id.namearrow);
        mRecyclerView = itemView.findViewById(R.id.recycleview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The 10dp right gap matches the 10dp that TypeFourHorizontalAdapter subtracts
                // when it sizes its cards.
                outRect.right = ResourceUtils.dpToPixels(10.0F);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!mIsLoadLastState) {
                    // Raising the flag before scrollBy matters: scrollBy can report its own
                    // onScrolled, which would otherwise call scrollBy again.
                    mIsLoadLastState = true;
                    mRecyclerView.scrollBy(mLastScrollX, 0);
                }

                // The restored distance also lands here through that nested callback, so after
                // restore(300) on a list long enough to scroll, mScrollX ends at 300 plus any user
                // scrolling.
                mScrollX += dx;
            }
        });
        mNameLayout.setOnClickListener(this);
    }

    @Override
    public void bindData(ContentColumn bean, Context context) {
        super.bindData(bean, context);

        // A new adapter for each bind keeps a recycled holder from showing the previous column's
        // videos.
        mAdapter = new TypeFourHorizontalAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        mColumn = bean;
        mContentColumnNameTV.setText(bean.title);
        mAdapter.setShowMore(true);
        mAdapter.setColumn(mColumn);
        // recommendVideos must be non-null, because setVideos reads its size.
        mAdapter.setVideos(bean.recommendVideos);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获得视图类型
     *
     * @return 视图类型
     */
    @Override
    public int getViewHolderType() {
        return VIEW_HOLDER_TYPE;
    }

    public int getScrollX() {
        return mScrollX;
    }

    public int getColumnID() {
        if (mColumn == null) {
            // -1 means no column has been bound yet.
            return -1;
        } else {
            return mColumn.columnId;
        }
    }

    public void restore(int lastScrollX) {
        mLastScrollX = lastScrollX;
        mIsLoadLastState = false;
        // Zeroed because the pending scrollBy adds the restored distance back through onScrolled.
        mScrollX = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_layout:
                // Relies on bindData having set mColumn; a click before that throws
                // NullPointerException.
                VideoListActivity.start(mContext, mColumn.columnId, "column", mColumn.title);
                break;
        }
    }
}
