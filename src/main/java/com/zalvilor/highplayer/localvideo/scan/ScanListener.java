/*
 * Callbacks a scan reports through: a single found video, the final list or an interim list, each
 * tagged with its request code.
 */
package com.zalvilor.highplayer.localvideo.scan;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;

import java.util.List;

public interface ScanListener {

    void onVideoFound(int what, LocalVideoModel localVideoModel);

    void onScanFinished(int what, List<LocalVideoModel> videos);

    void onScanProgress(int what, List<LocalVideoModel> videos);
}
