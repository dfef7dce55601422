// Stand-in for the download library org.aisen.download: the raw status codes of a download
// (DownloadMsg.status) and what they mean.
package org.aisen.download.core.status;

public class DownloadStatus {

    public static final int PENDING = 190;
    public static final int RUNNING = 192;
    public static final int PAUSED_BY_APP = 193;
    public static final int WAITING_FOR_NETWORK = 195;
    public static final int QUEUED_FOR_WIFI = 196;
    public static final int SUCCESS = 200;
    /** The server would not send the rest of a partial file (HTTP 416). */
    public static final int CANNOT_RESUME = 489;
    public static final int FILE_ERROR = 492;
    /** The connection failed or ended before the whole file came. */
    public static final int HTTP_DATA_ERROR = 495;

    public static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isPaused(int status) {
        return status >= PAUSED_BY_APP && status <= QUEUED_FOR_WIFI;
    }

    public static boolean isServerError(int status) {
        return status >= 500 && status < 600;
    }

    /** Paused by the app, or failed in a way that a new attempt may get past (a waiting download is not: a tap pauses it). */
    public static boolean isResumable(int status) {
        return status == PAUSED_BY_APP || isServerError(status) || status == CANNOT_RESUME || status == HTTP_DATA_ERROR;
    }

    /** Waiting for its turn, running, or waiting for a network it may use. */
    public static boolean isActive(int status) {
        return status == PENDING || status == RUNNING || status == WAITING_FOR_NETWORK || status == QUEUED_FOR_WIFI;
    }
}
