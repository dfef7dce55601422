/*
 * Shows a vertical list of content columns with pull-to-refresh and paging on scroll. Setup builds
 * the list, registers four row types on the adapter and installs the refresh and load-more
 * listeners. It then gives the ColumnController a cache loader, a network loader and a listener,
 * and starts the first load. Loader callbacks never touch views directly: they post numbered
 * messages to a ContentHandler, which updates the adapter, the footer and the state views on the
 * thread that created it. The handler holds the fragment only weakly, so messages that arrive
 * after the fragment is gone are dropped.
 */
package com.zalvilor.highplayer.main.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.zalvilor.highplayer.base.loader.column.ContentColumnLoader;
import com.zalvilor.highplayer.base.loader.column.ColumnController;
import com.zalvilor.highplayer.base.loader.column.cache.CacheColumnLoader;
import com.zalvilor.highplayer.base.loader.column.net.NetColumnLoader;
import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.ui.LoadableFragment;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.ToastUtils;
import com.zalvilor.highplayer.main.ui.content.ContentColumnAdapter;
import com.zalvilor.highplayer.main.ui.content.LoadMoreFooterView;
import com.zalvilor.highplayer.main.ui.content.TypeFourViewHolder;
import com.zalvilor.highplayer.main.ui.content.TypeOneViewHolder;
import com.zalvilor.highplayer.main.ui.content.TypeThreeViewHolder;
import com.zalvilor.highplayer.main.ui.content.TypeTwoViewHolder;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContentFragment extends LoadableFragment {
    private static final String TAG = ContentFragment.class.getSimpleName();

    /**
     * 栏目加载管理器
     */
    private ColumnController dataManager;

    /**
     * Pull-to-refresh list whose load-more footer drives paging.
     */
    private IRecyclerView recyclerView;

    /**
     * Its status decides whether another page may be requested, and it shows loading, end or error
     * to the user.
     */
    private LoadMoreFooterView loadMoreFooter;

    private ContentColumnAdapter adapter;

    /**
     * Receives every loader result as a message and applies it to the views.
     */
    private ContentHandler handler;

    //----------------------------------- factory ---------------------------------------

    public static ContentFragment newInstance() {
        return new ContentFragment();
    }

    //----------------------------------- lifecycle ------------------------------

    @Override
    protected void initView(LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(inflater, savedInstanceState);

        initViews();
    }

    private void initViews() {
        // Created first because each loader callback posts to it. The weak reference keeps a
        // pending message from holding the fragment in memory.
        handler = new ContentHandler(new WeakReference<>(this));

        recyclerView = (IRecyclerView) findView(R.id.main_content_xlist);

        adapter = new ContentColumnAdapter(getContext());
        // Each registration pairs a holder's type constant with its holder class and item layout,
        // so the adapter can build a row for that type.
        adapter.registerViewType(TypeTwoViewHolder.VIEW_HOLDER_TYPE,
                TypeTwoViewHolder.class, R.layout.item_content_type_two);
        adapter.registerViewType(TypeOneViewHolder.VIEW_HOLDER_TYPE,
                TypeOneViewHolder.class, R.layout.item_content_type_one);
        adapter.registerViewType(TypeFourViewHolder.VIEW_HOLDER_TYPE,
                TypeFourViewHolder.class, R.layout.item_content_column4);

        adapter.registerViewType(TypeThreeViewHolder.VIEW_HOLDER_TYPE,
                TypeThreeViewHolder.class, R.layout.item_content_three);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a 10dp top gap to every row except adapter position 0, so rows are spaced apart but
        // the first row sits at the top edge. A view whose adapter position is unknown (-1) also
        // gets the gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //这里针对除第一条外的item添加间隔
                if (((RecyclerView.LayoutParams) view.getLayoutParams())
                        .getViewAdapterPosition() != 0) {
                    outRect.top = ResourceUtils.dpToPixels(10.0F);
                }
            }
        });
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the footer so a previous end or error state does not linger during a fresh
                // load. The result comes back as message 0, 3 or 5.
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                dataManager.refreshFromNet();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging is skipped when the footer says it cannot load more, or while the adapter
                // is still empty, so no next page is requested before a first page exists.
                if (!loadMoreFooter.canLoadMore() || adapter.getItemCount() <= 0) {
                    return;
                }
                // Set before the request starts; message 1 or 4 later replaces this status.
                loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
                dataManager.loadNextPage();
            }
        });
        // The listeners above read this field only when they fire, which is after this assignment.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();

        initData();
    }

    private void initData() {
        // The loaders and the listener are set before any load starts, so the first result has
        // somewhere to go.
        dataManager = ColumnController.getInstance();
        dataManager.setCacheLoader(new CacheColumnLoader());
        dataManager.setNetLoader(new NetColumnLoader());
        dataManager.setListener(new ContentColumnLoader.Listener() {
            @Override
            public void onFirstPage(List<ContentColumn> columns) {
                // In debug builds every column of the first page is logged.
                if (AppInfo.isDebug()) {
                    for (int i = 0; i < columns.size(); i++) {
                        ContentColumn column = columns.get(i);
                        NLog.d(TAG, column.toString());
                    }
                }
                // Message 0 carries the list of the first page.
                handler.obtainMessage(0, columns).sendToTarget();
            }

            @Override
            public void onNextPage(List<ContentColumn> columns) {
                // Message 1 carries the next page; a null or empty list marks the end of paging.
                handler.obtainMessage(1, columns).sendToTarget();
            }

            @Override
            public void onError(int src) {
                // src 1 shows the no-network view when the cache is empty, otherwise only a toast.
                // src 2 marks the footer as failed. Other values are ignored.
                if (src == 1 && !hasLocalData()) {
                    handler.obtainMessage(2).sendToTarget();
                } else if (src == 1) {
                    handler.obtainMessage(3).sendToTarget();
                } else if (src == 2) {
                    handler.obtainMessage(4).sendToTarget();
                }
            }

            @Override
            public void onEmpty() {
                // Message 5 stops the refresh spinner and marks the footer as at its end.
                handler.obtainMessage(5).sendToTarget();
            }
        });
        // Started only after the listener is registered, so the first results have a receiver.
        // Offline, the cached first page is all there is to show.
        if (!checkNetworkAndLoad() && hasLocalData()) {
            dataManager.loadFromCache();
        }
    }

    @Override
    public boolean hasLocalData() {
        // Cached data counts as present only when the "contentColumn" prefs hold a non-empty
        // "contentColumnData" string. The empty default makes a missing key count as no data.
        return !TextUtils.isEmpty(new PrefsHelper("contentColumn").getString("contentColumnData", ""));
    }

    //------------------------------ override LoadableFragment ---------------------------

    @Override
    protected View inflateContent(ViewStub vsContent) {
        // Each inflate method fills one of the state stubs from LoadableFragment with this
        // screen's layout for that state.
        vsContent.setLayoutResource(R.layout.fragment_content);
        return vsContent.inflate();
    }

    @Override
    protected View inflateNoNetwork(ViewStub vsNoNetwork) {
        vsNoNetwork.setLayoutResource(R.layout.item_def_no_network_layout);
        View root = vsNoNetwork.inflate();
        // Tapping the retry image checks the network again and restarts the load.
        ImageView ivRetry = root.findViewById(R.id.load_no_network_img);
        ivRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetworkAndLoad();
            }
        });
        return root;
    }

    @Override
    protected View inflateFailed(ViewStub vsFail) {
        vsFail.setLayoutResource(R.layout.item_def_fail_layout);
        View root = vsFail.inflate();
        // Tapping the retry text checks the network again and restarts the load.
        TextView tvRetry = root.findViewById(R.id.fail_retry);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetworkAndLoad();
            }
        });
        return root;
    }

    @Override
    protected View inflateProgress(ViewStub vsProgress) {
        vsProgress.setLayoutResource(R.layout.item_def_progress_layout);
        return vsProgress.inflate();
    }

    @Override
    public void reload() {
        // When the cache holds data, the cache is reloaded first. The network refresh runs in every
        // case.
        if (hasLocalData()) {
            dataManager.loadFromCache();
        }
        dataManager.refreshFromNet();
    }

    //------------------------------------- Handler ------------------------------------------

    private static class ContentHandler extends Handler {
        /**
         * The constructor may be given a null reference, and handleMessage checks for that case
         * first.
         */
        WeakReference<ContentFragment> fragmentRef;

        public ContentHandler(WeakReference<ContentFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null) {
                return;
            }
            ContentFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Message codes: 0 replaces the list with the first page, 1 appends a page or ends
            // paging, 2 shows the no-network view, 3 shows a busy toast, 4 sets the footer to
            // error and 5 handles an empty result.
            switch (msg.what) {
                case 0:
                    // Saved scroll states are cleared before the list is replaced. Then the
                    // refresh spinner stops and the content view is shown.
                    fragment.adapter.clearScrollStates();
                    fragment.recyclerView.setRefreshing(false);
                    @SuppressWarnings("unchecked")
                    List<ContentColumn> list = (List<ContentColumn>) msg.obj;
                    fragment.adapter.setData(list);
                    fragment.showContentView();
                    break;
                case 1:
                    // The footer is hidden first and stays hidden when rows were appended. It
                    // switches to THE_END only when the page is null or empty.
                    fragment.loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                    @SuppressWarnings("unchecked")
                    List<ContentColumn> moreList = (List<ContentColumn>) msg.obj;
                    if (moreList == null || moreList.isEmpty()) {
                        fragment.loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    } else {
                        fragment.adapter.addData(moreList);
                    }
                    break;
                case 2:
                    fragment.showNoNetworkView();
                    break;
                case 3:
                    // Only a toast, so content already shown stays visible; a pull-to-refresh ends.
                    fragment.recyclerView.setRefreshing(false);
                    ToastUtils.makeToast(R.string.load_network_busy).show();
                    break;
                case 4:
                    // The footer then shows the error state, and the next scroll-triggered load
                    // runs only if the footer's canLoadMore allows it.
                    fragment.loadMoreFooter.setStatus(LoadMoreFooterView.Status.ERROR);
                    break;
                case 5:
                    // An empty result ends the refresh and paging without changing which state
                    // view is shown.
                    fragment.recyclerView.setRefreshing(false);
                    fragment.loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                default:
                    break;
            }
        }

    }

}
