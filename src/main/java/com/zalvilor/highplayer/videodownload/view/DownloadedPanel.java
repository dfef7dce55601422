/*
 * Builds and runs the page of finished downloads: a RecyclerView backed by DownloadedAdapter over
 * the caller's list, a storage bar and a button bar with select-all and delete. Two
 * NotificationCenter topics drive it. "downloaded" switches edit mode, showing the button bar in
 * place of the storage bar, and "download_checked" carries the checked count that labels and
 * enables the delete button. createView must run first, since it finds the views, builds the
 * adapter and subscribes. release undoes both this panel's subscriptions and the adapter's.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.videodownload.DownloadUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.framework.notification.TopicSubscriber;

import java.util.List;

import org.aisen.download.DownloadManager;
import org.aisen.download.DownloadMsg;

public class DownloadedPanel {

    /**
     * The caller's own list, held by reference. The adapter reads it, and the select-all toggle
     * and checked-count logic compare against its size, so the caller changes it and then calls
     * refresh.
     */
    private List<DownloadMsg> msgs;

    private Context context;

    private RecyclerView listView;

    private DownloadedAdapter adapter;

    private ProgressBar storageBar;

    private TextView storageText;

    private LinearLayout buttonBar;

    private TextView selectAllButton;

    private TextView deleteButton;

    private DownloadManager downloadManager = DownloadManager.getInstance();

    private TextView emptyView;

    private View.OnClickListener noopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    };

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.downloaded_negative:
                    // The button toggles. When every row is checked it clears the selection,
                    // otherwise it checks all, and its label then names the opposite action; for
                    // example, 4 of 4 checked clears, while 3 of 4 checks all.
                    if (adapter.checkedPositions.size() == msgs.size()) {
                        adapter.clearSelection();
                        selectAllButton.setText(R.string.downloaded_all_checked);
                    } else {
                        adapter.selectAll();
                        selectAllButton.setText(R.string.downloaded_cancel_all_checked);
                    }
                    break;
                case R.id.downloaded_positive:
                    // show() comes before setTips because the dialog's views only exist after its
                    // onCreate. Rows are deleted only when the user confirms.
                    DeleteConfirmDialog dialog = new DeleteConfirmDialog(context);
                    dialog.show();
                    dialog.setTips(ResourceUtils.getString(R.string.downloaded_delete_tips));
                    dialog.setConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            adapter.deleteCheckedItems();
                        }
                    });
                    break;
            }
        }
    };

    private TopicSubscriber<Boolean> editSubscriber = new TopicSubscriber<Boolean>() {
        @Override
        public void onEvent(String topic, Boolean value) {
            updateButtonBar(topic, value);
        }

        public void updateButtonBar(String topic, Boolean value) {
            // true enters edit mode: the list is re-anchored above the button bar, which replaces
            // the storage bar. Delete starts disabled with a count of 0 until a checked-count
            // event arrives.
            if (value) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ABOVE, buttonBar.getId());
                listView.setLayoutParams(layoutParams);
                buttonBar.setVisibility(View.VISIBLE);
                storageBar.setVisibility(View.GONE);
                deleteButton.setClickable(false);
                deleteButton.setText(ResourceUtils.getFormattedString(R.string.downloaded_delete, 0));
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                // addRule replaces the earlier ABOVE anchor, so the list ends at whichever bar is
                // visible.
                layoutParams.addRule(RelativeLayout.ABOVE, storageBar.getId());
                listView.setLayoutParams(layoutParams);
                buttonBar.setVisibility(View.GONE);
                storageBar.setVisibility(View.VISIBLE);
            }
        }
    };

    private TopicSubscriber<Integer> checkedSubscriber = new TopicSubscriber<Integer>() {
        @Override
        public void onEvent(String topic, Integer value) {
            updateChecked(topic, value);
        }

        public void updateChecked(String topic, Integer value) {
            // Skips counts that arrive before createView has assigned the views.
            if (buttonBar != null) {
                deleteButton.setText(ResourceUtils.getFormattedString(R.string.downloaded_delete, value));
                // value is the checked count, and equality with the list size means every row is
                // checked; for example, 5 of 5 switches the label to cancel-all.
                if (value == msgs.size()) {
                    selectAllButton.setText(R.string.downloaded_cancel_all_checked);
                } else {
                    selectAllButton.setText(R.string.downloaded_all_checked);
                }
                if (value == 0) {
                    deleteButton.setClickable(false);
                } else {
                    deleteButton.setClickable(true);
                }
            }
        }
    };

    public DownloadedPanel(Context context, List<DownloadMsg> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    public void subscribeTopics() {
        NotificationCenter.defaultCenter().subscriber("downloaded", editSubscriber);
        NotificationCenter.defaultCenter().subscriber("download_checked", checkedSubscriber);
    }

    public void unsubscribeTopics() {
        NotificationCenter.defaultCenter().unsubscribe("downloaded", editSubscriber);
        NotificationCenter.defaultCenter().unsubscribe("download_checked", checkedSubscriber);
    }


    /**
     * Must run before refresh, release or updateStorage, which use the views and adapter assigned
     * here. Subscribing comes after the views that the subscribers touch have been found.
     */
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_downloading, null);
        listView = view.findViewById(R.id.downloading_list);
        storageBar = view.findViewById(R.id.download_storage_space);
        buttonBar = view.findViewById(R.id.lay_downloaded_button);
        selectAllButton = view.findViewById(R.id.downloaded_negative);
        deleteButton = view.findViewById(R.id.downloaded_positive);
        adapter = new DownloadedAdapter(context, msgs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.setItemAnimator(new NoAlphaItemAnimator());
        subscribeTopics();
        storageText = view.findViewById(R.id.download_storage_space_tv);
        deleteButton.setOnClickListener(buttonListener);
        selectAllButton.setOnClickListener(buttonListener);
        emptyView = view.findViewById(R.id.download_emtry);
        // Sets the empty hint once here; later changes go through refresh or setEmptyVisible.
        if (msgs == null || msgs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        return view;
    }

    public void refresh() {
        if (msgs == null || msgs.isEmpty()) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        // Redraws every row, because no range of changed items is known here.
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes both this panel's subscriptions and the adapter's, so neither keeps receiving events
     * after the page is gone.
     */
    public void release() {
        unsubscribeTopics();
        adapter.unsubscribeTopic();
    }

    public void updateStorage(long free, long total) {
        String freeGb = DownloadUtils.formatSizeGb(free);
        String usedGb = DownloadUtils.formatSizeGb(total - free);
        // Progress is the used share in thousandths, computed in long before the int cast. For
        // free 30 and total 120, used is 90, so progress is 90 * 1000 / 120 = 750. total is the
        // divisor and so must be positive.
        int progress = (int) (((total - free) * 1000) / total);
        storageBar.setProgress(progress);
        storageText.setText(ResourceUtils.getFormattedString(R.string.download_space, usedGb, freeGb));
    }

    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
