/*
 * Callbacks for download status changes; each receives the download's id.
 */
package com.zalvilor.highplayer.base.utils.download;

public interface DownloadListener {
    void onSuccess(long id);

    void onFailed(long id);

    void onPaused(long id);

    void onPending(long id);

    void onRunning(long id);

    void onProgress(long id);

}
