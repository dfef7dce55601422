/*
 * Builds the list screen for downloads in progress. createView inflates the layout, connects a
 * RecyclerView to a DownloadingAdapter over the shared downloads list, and finds the storage bar,
 * the storage text and the empty-state text. createView must run before addDownload, refreshList,
 * release, updateStorage or setEmptyVisible, because those methods use the adapter and views it
 * assigns. The list given to the constructor is kept by reference, so later empty checks see
 * whatever the caller has put into it since.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.videodownload.DownloadUtils;
import com.zalvilor.videoplayer.you.media.R;

import java.util.List;

import org.aisen.download.DownloadManager;
import org.aisen.download.DownloadMsg;

public class DownloadingView {

    private Context context;
    private List<DownloadMsg> downloads;

    private DownloadingAdapter adapter;

    private DownloadManager downloader = DownloadManager.getInstance();

    private ProgressBar progressBar;
    private TextView emptyText;
    private TextView sizeText;


    /**
     * The list is stored as given, not copied, and may be null; every empty check here treats null
     * the same as an empty list.
     */
    public DownloadingView(Context context, List<DownloadMsg> downloads) {
        this.context = context;
        this.downloads = downloads;
    }

    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_downloading, null);

        RecyclerView listView = view.findViewById(R.id.downloading_list);

        // The adapter shares the same list object as this view, so changes the caller makes to the
        // list are what a refresh redraws.
        adapter = new DownloadingAdapter(context, downloads);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(adapter);
        listView.setItemAnimator(new NoAlphaItemAnimator());
        listView.addOnScrollListener(scrollListener);

        progressBar = view.findViewById(R.id.download_storage_space);
        sizeText = view.findViewById(R.id.download_storage_space_tv);
        emptyText = view.findViewById(R.id.download_emtry);


        // Shows the empty text when the list is null or has no items. With one or more items it is
        // GONE.
        if (downloads == null || downloads.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * The empty check reads the shared list before updateItem runs. An item the caller has not yet
     * put into that list therefore does not hide the empty text.
     */
    public void addDownload(DownloadMsg download) {
        if (downloads == null || downloads.isEmpty()) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        adapter.updateItem(download);
    }

    /**
     * Re-runs the empty check against the shared list, then asks the adapter to redraw every row.
     */
    public void refreshList() {
        if (downloads == null || downloads.isEmpty()) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Calls unsubscribe on the adapter, which only exists after createView, so this must not be
     * called before it.
     */
    public void release() {
        adapter.unsubscribe();
    }

    public void updateStorage(long free, long total) {
        String freeGb = DownloadUtils.formatSizeGb(free);
        String usedGb = DownloadUtils.formatSizeGb(total - free);
        // Both the bar and the first format argument use total minus free. The bar value is per
        // mille: with free 2 and total 8, (8 - 2) * 1000 / 8 = 750. total must not be zero, or
        // the long division throws ArithmeticException.
        int progress = (int) ((total - free) * 1000 / total);
        progressBar.setProgress(progress);
        sizeText.setText(ResourceUtils.getFormattedString(R.string.download_space, usedGb, freeGb));
    }

    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    // Pauses image loading while the list is scrolling and resumes it when idle
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The adapter is read back from the RecyclerView, so the cast requires that list to
            // hold a DownloadingAdapter.
            DownloadingAdapter adapter = (DownloadingAdapter) recyclerView.getAdapter();
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // status is 0 while idle and 1 during both dragging and settling. Glide
                    // requests for this context are resumed or paused to match.
                    adapter.status = 0;
                    Glide.with(context).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    adapter.status = 1;
                    Glide.with(context).pauseRequests();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    adapter.status = 1;
                    Glide.with(context).pauseRequests();
                    break;
            }
        }
    };


}
