/*
 * Describes one scanned local video, both as a row of the provider's table and as a value passed
 * between processes. The static strings give the provider authority, its two base URIs, the MIME
 * types and the column names that VideoProvider and VideoDao share. The int constants are the
 * codes the provider's UriMatcher returns. Instances travel inside Intents as Parcelables, and
 * only the five persisted fields go through the parcel.
 */
package com.zalvilor.highplayer.localvideo.bean;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LocalVideoModel implements Parcelable, Serializable{
    public static final String AUTHORITY = "com.zalvilor.videoplayer.you" + ".media" + ".videos";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.hawk.hivideo.video";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.hawk.hivideo.video";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/item");
    public static final Uri CONTENT_POS_URI = Uri.parse("content://" + AUTHORITY + "/pos");
    public static final String DEFAULT_SORT_ORDER = "_id asc";

    // 表字段
    public static final String FILEPATH = "filePath";
    public static final String DOWNLOAD_TIME = "downloadTime";
    public static final String VIDEO_NAME = "videoName";
    public static final String VIDEO_DURATION = "videoDuration";
    public static final String SIZE = "size";

    /**
     * Match codes that VideoProvider's UriMatcher returns for "item", "item/#" and "pos/#".
     */
    public static final int ITEM = 1;
    public static final int ITEM_ID = 2;
    public static final int ITEM_POS = 3;
    // video 的属性
    public String mFilePath; //路径
    public long mDownloadTime; //下载时间
    public String mVideoName; //视频名
    public String mVideoDuration; //时长
    public long mSize;
    /**视频文件的缩略图数据*/
    public Bitmap mThumbBitmap;
    /**是否被勾选删除了*/
    public boolean isDeleteCheck = false;

    public LocalVideoModel() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value. mThumbBitmap and isDeleteCheck are not in the parcel, so
     * they come back as null and false.
     */
    public LocalVideoModel(Parcel in) {
        mFilePath = in.readString();
        mDownloadTime = in.readLong();
        mVideoName = in.readString();
        mVideoDuration = in.readString();
        mSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
        dest.writeLong(mDownloadTime);
        dest.writeString(mVideoName);
        dest.writeString(mVideoDuration);
        dest.writeLong(mSize);
    }
    public static final Creator<LocalVideoModel> CREATOR = new Creator<LocalVideoModel>() {
        public LocalVideoModel createFromParcel(Parcel in) {
            return new LocalVideoModel(in);
        }

        public LocalVideoModel[] newArray(int size) {
            return new LocalVideoModel[size];
        }
    };
}
