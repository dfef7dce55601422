/*
 * Two single-method callbacks for VideoHistoryModel's database work: one gets a saved or updated
 * model, the other the loaded history list.
 */
package com.zalvilor.highplayer.youtube.callback;

import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;

import java.util.LinkedList;

public class VideoHistoryCallbacks {
    public static interface UpdateListener {

        void OnUpdateList(VideoHistoryModel model);
    }

    public static interface ArrayListListener {

        void OnArrayList(LinkedList<VideoHistoryModel> mVideoHistoryList);
    }

}
