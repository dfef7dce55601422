// Stand-in for the download library org.aisen.download: a snapshot of one download, as the manager
// sends it to its observers. Two snapshots of the same download are equal (same key).
package org.aisen.download;

import android.os.Parcel;
import android.os.Parcelable;

import org.aisen.download.core.status.DownloadStatus;

/**
 * Holds one download's fields as final public values, maps the raw status to a coarse state code
 * (a success code gives 8, any other code not listed gives 16), compares and hashes by key alone,
 * and writes the fields to a Parcel and reads them back in the same order.
 */
public class DownloadMsg implements Parcelable {

    public final String key;
    public final String title;
    /** Seconds. */
    public final long duration;
    public final String thumbnailUrl;
    /** Raw status, see DownloadStatus. */
    public final int status;
    public final long downloadedBytes;
    /** -1 while unknown. */
    public final long totalBytes;
    /** Bytes per second. */
    public final long speed;
    /** The local path of the file. */
    public final String c;
    /** The request's category (f.a(int)). */
    public final int n;

    DownloadMsg(String key, String title, long duration, String thumbnailUrl, int status,
                long downloadedBytes, long totalBytes, long speed, String path, int category) {
        this.key = key;
        this.title = title;
        this.duration = duration;
        this.thumbnailUrl = thumbnailUrl;
        this.status = status;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.speed = speed;
        this.c = path;
        this.n = category;
    }

    public String getKey() {
        return key;
    }

    public long getCurrentBytes() {
        return downloadedBytes;
    }

    /** 1 pending, 2 running, 4 paused, 8 successful, 16 failed, 32 waiting for a network. */
    public int getState() {
        switch (status) {
            case DownloadStatus.PENDING:
                return 1;
            case DownloadStatus.RUNNING:
                return 2;
            case DownloadStatus.PAUSED_BY_APP:
                return 4;
            case DownloadStatus.WAITING_FOR_NETWORK:
            case DownloadStatus.QUEUED_FOR_WIFI:
                return 32;
            default:
                return DownloadStatus.isSuccess(status) ? 8 : 16;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadMsg && key.equals(((DownloadMsg) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadMsg{" + title + ", status " + status + ", " + downloadedBytes + "/" + totalBytes
                + " bytes, " + speed + " B/s, " + c + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(title);
        out.writeLong(duration);
        out.writeString(thumbnailUrl);
        out.writeInt(status);
        out.writeLong(downloadedBytes);
        out.writeLong(totalBytes);
        out.writeLong(speed);
        out.writeString(c);
        out.writeInt(n);
    }

    public static final Creator<DownloadMsg> CREATOR = new Creator<DownloadMsg>() {
        @Override
        public DownloadMsg createFromParcel(Parcel in) {
            return new DownloadMsg(in.readString(), in.readString(), in.readLong(), in.readString(), in.readInt(),
                    in.readLong(), in.readLong(), in.readLong(), in.readString(), in.readInt());
        }

        @Override
        public DownloadMsg[] newArray(int size) {
            return new DownloadMsg[size];
        }
    };
}
