// Stand-in for the download library org.aisen.download: a download request, handed to
// DownloadManager.a(f).
package org.aisen.download;

import android.net.Uri;

public class f {

    final Uri uri;
    final Uri fileUri;
    long duration;
    String title;
    String thumbnailUrl = "";
    int category;

    /** Downloads uri (http) into the file fileUri (file://) names. */
    public f(Uri uri, Uri fileUri) {
        this.uri = uri;
        this.fileUri = fileUri;
    }

    /** The video's duration in seconds. */
    public f a(long duration) {
        this.duration = duration;
        return this;
    }

    public f a(CharSequence title) {
        this.title = title == null ? null : title.toString();
        return this;
    }

    public f a(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl == null ? "" : thumbnailUrl;
        return this;
    }

    /** The caller's own tag for its downloads (DownloadMsg.n). */
    public f a(int category) {
        this.category = category;
        return this;
    }

    /**
     * b(int) and c(int) take the caller's network and notification options. Neither changes what
     * this stand-in does: it shows no notification, and the manager-wide network policy
     * (DownloadManager.b(int)) decides where downloads may run.
     */
    public f b(int option) {
        return this;
    }

    public f c(int option) {
        return this;
    }
}
