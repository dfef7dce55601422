/*
 * Shows the video watch history in a RecyclerView and lets the user select and delete entries.
 * onCreate calls VideoHistoryModel.loadAll with the activity, and the list that reaches
 * OnArrayList either builds the adapter once or shows an empty-history frame. While open, the
 * activity listens on two NotificationCenter topics to insert a model at the top of the adapter's
 * list or move it there, and drops those subscriptions in onDestroy. The toolbar switches edit
 * mode, which shows a bottom bar whose select-all and delete buttons share the adapter's
 * selectedItems map with OnDeleteVideo. Two flags decide which menu items onPrepareOptionsMenu
 * shows, and most user actions also report a PageEvent.
 */
package com.zalvilor.highplayer.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.database.VideoHistoryDao;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.localvideo.view.RecyclerItemDecoration;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.main.fragment.LocalFragment;
import com.zalvilor.highplayer.youtube.adapter.VideoHistoryAapter;
import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;
import com.zalvilor.highplayer.youtube.callback.VideoHistoryCallbacks;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.framework.notification.TopicSubscriber;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoHistoryActivity extends BaseActivity implements View.OnClickListener, VideoHistoryCallbacks.ArrayListListener {
    /**
     * Topic names for register and unregister; whatever is published on them is cast to
     * VideoHistoryModel by the subscribers below, so any other payload type fails with a
     * ClassCastException.
     */
    public static final String ADD_VIDEO = "ADD_VIDEO_HISTORY";
    public static final String UPDATE_VIDEO = "UPDATE_VIDEO_HISTORY";
    /**
     * The what code that selectAllData puts on its message and MyHandler switches on.
     */
    public static final int SELETALL = 0;
    @ViewInject(value = R.id.local_recycler_view)
    RecyclerView recyclerView;
    @ViewInject(value = R.id.select_all)
    private TextView mSeletAll;
    @ViewInject(value = R.id.delete)
    private TextView mDelete;
    @ViewInject(value = R.id.button_linear)
    private LinearLayout button_linear;
    @ViewInject(value = R.id.frame_no_history)
    private FrameLayout mFrameNoHistory;
    private VideoHistoryAapter videoHistoryAapter;
    /**
     * True between the toolbar delete action and cancel; read by onPrepareOptionsMenu to swap the
     * delete item for the cancel item.
     */
    private Boolean mIsEditStatus = false;
    /**
     * Set once the history is empty, on first load or after a delete; the shown code only ever
     * sets it to true, and while it is true both toolbar items stay hidden.
     */
    private Boolean mIsDisable = false;
    private MyHandler myHandler;
    /**
     * Kept as fields so the very same instances are passed to subscriber and unsubscribe.
     */
    private PointSubscriber mPointSubscriber = new PointSubscriber();
    private UpdateVideoSubscriber mUpDateVideoSubscriber = new UpdateVideoSubscriber();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);
        VideoHistoryModel.loadAll(this);
        initUI();
        register();
        myHandler = new MyHandler(this);
    }

    private void initUI() {
        ActionBar actionBar = getMDActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        mSeletAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        actionBar.setTitle(ResourceUtils.getString(R.string.title_history));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_history_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Enters edit mode: the adapter's editMode flag changes how rows are drawn, and
            // invalidateOptionsMenu makes onPrepareOptionsMenu hide this item and show cancel.
            case R.id.toolbar_delete:
                button_linear.setVisibility(View.VISIBLE);
                mIsEditStatus = true;
                if (videoHistoryAapter != null) {
                    videoHistoryAapter.editMode = true;
                    videoHistoryAapter.notifyDataSetChanged();
                }
                invalidateOptionsMenu();
                PageEvent event = new PageEvent(LocalFragment.lastSortCode, "5004", "2", "2");
                DataReporter.getReporter().report(event);
                break;
            // Leaves edit mode. selectedItems is set to null here, so every later reader must
            // null-check it, and selectAllData creates a new map when it finds null.
            case R.id.toolbar_cancel:
                mIsEditStatus = false;
                if (videoHistoryAapter != null) {
                    videoHistoryAapter.editMode = false;
                    videoHistoryAapter.selectedItems = null;
                    videoHistoryAapter.notifyDataSetChanged();
                }
                invalidateOptionsMenu();
                button_linear.setVisibility(View.GONE);
                PageEvent pageEvent = new PageEvent("5004", "5005", "3", "2");
                DataReporter.getReporter().report(pageEvent);
                break;
            // Reports the same two page events as the back key, then picks the page code for
            // MainActivity.pushPage from the adapter's editMode, using the edit-mode code when
            // there is no adapter.
            case android.R.id.home:
                PageEvent pageEvent2 = new PageEvent(LocalFragment.lastSortCode, "5004", "1", "2");
                DataReporter.getReporter().report(pageEvent2);
                PageEvent pageEvent1 = new PageEvent("5004", "5005", "1", "2");
                DataReporter.getReporter().report(pageEvent1);
                if (videoHistoryAapter != null) {
                    if (videoHistoryAapter.editMode) {
                        MainActivity.pushPage("5004", true);
                    } else {
                        MainActivity.pushPage("5005", true);
                    }
                } else {
                    MainActivity.pushPage("5004", true);
                }
                finish();
                break;

        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Three menu states. Editing with a non-empty list shows only cancel; an empty list hides
        // both items; otherwise only delete shows. Because mIsDisable is tested second, an empty
        // list wins even while editing.
        if (mIsEditStatus && !mIsDisable) {
            MenuItem item = menu.findItem(R.id.toolbar_delete);
            if (item != null) {
                item.setVisible(false);
            }
            MenuItem item1 = menu.findItem(R.id.toolbar_cancel);
            if (item1 != null) {
                item1.setVisible(true);
            }
        } else if (mIsDisable) {
            Log.e("mIsDisable", "mIsDisable");
            MenuItem item = menu.findItem(R.id.toolbar_delete);
            if (item != null) {
                item.setVisible(false);
            }
            MenuItem item1 = menu.findItem(R.id.toolbar_cancel);
            if (item1 != null) {
                item1.setVisible(false);
            }
        } else {
            MenuItem item = menu.findItem(R.id.toolbar_cancel);
            if (item != null) {
                item.setVisible(false);
            }
            MenuItem item1 = menu.findItem(R.id.toolbar_delete);
            if (item1 != null) {
                // Returning to the normal state also drops any leftover selection and resets the
                // delete button to its plain grey label, so reopening edit mode starts with
                // nothing checked.
                if (videoHistoryAapter != null && videoHistoryAapter.selectedItems != null) {
                    videoHistoryAapter.selectedItems.clear();
                }
                mDelete.setTextColor(ResourceUtils.getColor(R.color.local_video_delete_no_select));
                mDelete.setText(ResourceUtils.getString(R.string.delete));
                item1.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void OnArrayList(LinkedList<VideoHistoryModel> mListList) {
        initData(mListList);
    }

    /**
     * The adapter is created only once, so the item decoration is never added twice. A later empty
     * list with an adapter already present matches no branch and leaves the old rows shown.
     * Example: a first load of 0 models shows the empty frame and disables the menu; a first load
     * of 4 builds the adapter; a later load of 2 replaces the items through setItems.
     */
    private void initData(LinkedList<VideoHistoryModel> mListList) {
        if (videoHistoryAapter == null && mListList.size() == 0) {
            mFrameNoHistory.setVisibility(View.VISIBLE);
            mIsDisable = true;
            invalidateOptionsMenu();
        } else if (videoHistoryAapter == null && mListList.size() > 0) {
            videoHistoryAapter = new VideoHistoryAapter(getApplicationContext(), mListList, this);
            recyclerView.addItemDecoration(new RecyclerItemDecoration(this, LinearLayoutManager.VERTICAL));
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(videoHistoryAapter);
        } else if (mListList.size() > 0) {
            videoHistoryAapter.setItems(mListList);
        }
    }
    
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only reports the two page events for the back key; closing the activity is left to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)  {
            PageEvent pageEvent2 = new PageEvent(LocalFragment.lastSortCode, "5004", "1", "2");
            DataReporter.getReporter().report(pageEvent2);
            PageEvent pageEvent1 = new PageEvent("5004", "5005", "1", "2");
            DataReporter.getReporter().report(pageEvent1);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A new entry goes to index 0, the top of the list. With no adapter yet (list never loaded or
     * found empty) the whole history is loaded again instead, which then passes through initData.
     */
    public void addDatas(VideoHistoryModel model) {
        if (videoHistoryAapter != null && videoHistoryAapter.items != null) {
            videoHistoryAapter.items.add(0, model);
            videoHistoryAapter.notifyDataSetChanged();
        } else {
            VideoHistoryModel.loadAll(this);
        }
    }
    /**
     * Matches by id and moves the given model to the top, replacing the old instance. Breaking
     * right after the change keeps the for-each loop from advancing its iterator over the list it
     * just changed. A model whose id is absent is not added, though the list is still refreshed.
     */
    public void updateData(VideoHistoryModel model) {
        if (videoHistoryAapter != null && videoHistoryAapter.items != null) {
            for (VideoHistoryModel item:videoHistoryAapter.items){
                if (model.getId() == item.getId()) {
                    videoHistoryAapter.items.remove(item);
                    videoHistoryAapter.items.add(0, model);
                    break;
                }
            }
            videoHistoryAapter.notifyDataSetChanged();
        }
    }

    private void register() {
        NotificationCenter.defaultCenter()
                .subscriber(ADD_VIDEO, mPointSubscriber);
        NotificationCenter.defaultCenter()
                .subscriber(UPDATE_VIDEO, mUpDateVideoSubscriber);
    }

    private void unregister() {
        NotificationCenter.defaultCenter()
                .unsubscribe(ADD_VIDEO, mPointSubscriber);
        NotificationCenter.defaultCenter()
                .unsubscribe(UPDATE_VIDEO, mUpDateVideoSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here means no topic event reaches addDatas or updateData after the
        // activity is destroyed.
        unregister();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                // The select-all label doubles as its state: the all-check text means nothing is
                // fully selected, and the cancel text means everything is. The comparison needs
                // the exact resource strings, and a label matching neither does nothing.
                if (mSeletAll.getText().toString().equals(ResourceUtils.getString(R.string.bottom_bar_all_check))) {
                    mSeletAll.setText(ResourceUtils.getString(R.string.downloaded_cancel_all_checked));
                    selectAllData();
                } else if (mSeletAll.getText().toString().equals(ResourceUtils.getString(R.string.downloaded_cancel_all_checked))) {
                    mSeletAll.setText(ResourceUtils.getString(R.string.bottom_bar_all_check));
                    unselectAll();
                }
                break;
            case R.id.delete:
                // Deleting needs a non-empty selection. The cancel label marks a full selection,
                // and OnDeleteVideo sets it whenever the selected count equals the list size, so
                // selecting every row one by one also takes the branch that empties the list and
                // calls VideoHistoryDao.clearAll.
                if (videoHistoryAapter != null && videoHistoryAapter.selectedItems != null && videoHistoryAapter.selectedItems.size() > 0) {
                    if (mSeletAll.getText().toString().equals(ResourceUtils.getString(R.string.downloaded_cancel_all_checked))) {
                        if (videoHistoryAapter != null && videoHistoryAapter.items != null) {
                            videoHistoryAapter.items.clear();
                            videoHistoryAapter.selectedItems.clear();
                            videoHistoryAapter.notifyDataSetChanged();
                        }
                        VideoHistoryDao.clearAll();
                    } else {
                        // Order matters: removeList keeps the selection, mapsToList reads it to
                        // build the rows deleted from the database, and only then is the selection
                        // cleared.
                        removeList();
                        VideoHistoryDao.deleteByIds(this, mapsToList());
                        videoHistoryAapter.selectedItems.clear();
                        mDelete.setTextColor(ResourceUtils.getColor(R.color.local_video_delete_no_select));
                        mDelete.setText(ResourceUtils.getString(R.string.delete));
                    }
                    // After either kind of delete, an empty list hides the bottom bar, shows the
                    // empty frame and hides the toolbar items for good.
                    if (videoHistoryAapter.items == null || videoHistoryAapter.items.size() == 0) {
                        button_linear.setVisibility(View.GONE);
                        mFrameNoHistory.setVisibility(View.VISIBLE);
                        mIsDisable = true;
                        invalidateOptionsMenu();
                    }
                    PageEvent pageEvent2 = new PageEvent("5004", "5005", "8", "2");
                    DataReporter.getReporter().report(pageEvent2);
                }
                break;
        }
    }

    private void selectAllData() {
        // The selection map is built on the main thread, where the adapter binds rows and reads it,
        // through myHandler, which was created there in onCreate; the UI refresh follows the same
        // way. The page event below is reported at once, before the posted work runs.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Before the history has loaded there is no adapter and nothing to select.
                if (videoHistoryAapter == null) {
                    return;
                }
                // The map may be null after the cancel action nulls it.
                if (videoHistoryAapter.selectedItems == null) {
                    videoHistoryAapter.selectedItems = new LinkedHashMap<>();
                }
                if (videoHistoryAapter.selectedItems.size() != 0) {
                    videoHistoryAapter.selectedItems.clear();
                }
                if (videoHistoryAapter != null && videoHistoryAapter.items.size() > 0) {
                    // Filled from the last row to the first, and the LinkedHashMap keeps insertion
                    // order, so the map runs opposite to the list. Example: items [A id 7, B id 3]
                    // give {3: B, 7: A}. Rows sharing an id collapse into one entry, making the
                    // count smaller than the list size.
                    for (int i = videoHistoryAapter.items.size() - 1; i >= 0; i--) {
                        videoHistoryAapter.selectedItems.put(videoHistoryAapter.items.get(i).getId(), videoHistoryAapter.items.get(i));
                    }
                }
                // Refreshing rows and labels is left to MyHandler in a later pass of the main
                // loop; the handler only checks that obj is non-null and reads the map from the
                // adapter itself.
                Message message = new Message();
                message.obj = videoHistoryAapter.selectedItems;
                message.what = SELETALL;
                myHandler.sendMessage(message);
            }
        });
        PageEvent pageEvent2 = new PageEvent("5004", "5005", "6", "2");
        DataReporter.getReporter().report(pageEvent2);
    }

    private void unselectAll() {
        // OnDeleteVideo(0) resets both buttons. With 5 rows the select-all label goes back to the
        // all-check text and delete turns grey; with 0 rows, 0 equals the size and the cancel text
        // is shown instead.
        if (videoHistoryAapter != null && videoHistoryAapter.selectedItems != null) {
            videoHistoryAapter.selectedItems.clear();
            videoHistoryAapter.notifyDataSetChanged();
            OnDeleteVideo(videoHistoryAapter.selectedItems.size());
        }
        PageEvent pageEvent2 = new PageEvent("5004", "5005", "7", "2");
        DataReporter.getReporter().report(pageEvent2);
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive; when
     * the activity is gone the message is dropped.
     */
    public static class MyHandler extends Handler {
        WeakReference<VideoHistoryActivity> reference;

        public MyHandler(VideoHistoryActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoHistoryActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case SELETALL:
                        // Nothing is refreshed when the selection is empty, as after selecting all
                        // on an empty list.
                        if (msg.obj != null && activity.videoHistoryAapter != null && activity.videoHistoryAapter.selectedItems.size() > 0) {
                            activity.videoHistoryAapter.notifyDataSetChanged();
                            activity.OnDeleteVideo(activity.videoHistoryAapter.selectedItems.size());
                        }
                        break;
                }
            }
        }
    }

    /**
     * The size is the number of selected rows, and the adapter must exist because its items are
     * read. Example: 3 of 5 selected shows the all-check label and a coloured delete button
     * reading the delete text with (3); 5 of 5 shows the cancel label; 0 gives a grey delete
     * button with no count.
     */
    public void OnDeleteVideo(int size) {
        if (size > 0) {
            if (size == videoHistoryAapter.items.size()) {
                mSeletAll.setText(ResourceUtils.getString(R.string.downloaded_cancel_all_checked));
            } else {
                mSeletAll.setText(ResourceUtils.getString(R.string.bottom_bar_all_check));
            }
            mDelete.setTextColor(ResourceUtils.getColor(R.color.pwl_dlg_cancel_click));
            mDelete.setText(this.getString(R.string.delete) + "(" + size + ")");
        } else {
            if (size == videoHistoryAapter.items.size()) {
                mSeletAll.setText(ResourceUtils.getString(R.string.downloaded_cancel_all_checked));
            } else {
                mSeletAll.setText(ResourceUtils.getString(R.string.bottom_bar_all_check));
            }
            mDelete.setTextColor(ResourceUtils.getColor(R.color.local_video_delete_no_select));
            mDelete.setText(ResourceUtils.getString(R.string.delete));
        }
    }

    /**
     * Copies the selected models in map order, which after selectAllData is the reverse of the
     * list. The map is dereferenced without a null check, so callers must make sure it exists.
     */
    private List<VideoHistoryModel> mapsToList() {
        ArrayList<VideoHistoryModel> mListList = new ArrayList<>();
        if (videoHistoryAapter != null && videoHistoryAapter.selectedItems.size() > 0) {
            for (Map.Entry<Integer, VideoHistoryModel> entry : videoHistoryAapter.selectedItems
                    .entrySet()) {
                mListList.add(entry.getValue());
            }
        }
        return mListList;
    }

    /**
     * removeAll matches by equals; selectAllData stores the list's own instances in the map, so
     * those rows are found and removed. The selection is left intact for the caller.
     */
    private void removeList() {
        ArrayList<VideoHistoryModel> mListData = new ArrayList<>();
        if (videoHistoryAapter != null && videoHistoryAapter.selectedItems.size() > 0) {
            for (Map.Entry<Integer, VideoHistoryModel> entry : videoHistoryAapter.selectedItems.entrySet()) {
                mListData.add(entry.getValue());
            }
            if (videoHistoryAapter.items != null) {
                videoHistoryAapter.items.removeAll(mListData);
                videoHistoryAapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles ADD_VIDEO by inserting the published model at the top through addDatas.
     */
    private class PointSubscriber implements TopicSubscriber {

        @Override
        public void onEvent(String topic, Object info) {
            addDatas((VideoHistoryModel) info);
        }
    }

    /**
     * Handles UPDATE_VIDEO by moving the matching entry to the top through updateData.
     */
    private class UpdateVideoSubscriber implements TopicSubscriber {

        @Override
        public void onEvent(String topic, Object info) {
            updateData((VideoHistoryModel) info);
        }
    }
}
