/*
 * Carries one play request from a launching screen to PlayActivity inside an Intent as a
 * Parcelable. writeToParcel and the Parcel constructor handle the seven fields in the same order,
 * and any change to the fields must keep the two in step.
 */
package com.zalvilor.highplayer.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 1、location : 播放本地,需传视频路径
 * 2、site : 播放网络视频,需传一个url,解析出不同分辨率后播放
 */

public class PlayBean implements Parcelable {
    public String mVideoPath;
    public String mWatchtime;
    public String mTitle;
    public int mType;//1:本地;2:网站
    /**
     * Defaults to -1, meaning no saved history record; PlayActivity saves a new record in that
     * case and updates the record with the given id otherwise.
     */
    public int mId = -1;
    public int mDuration;
    public String mThumbnailUrl;

    public PlayBean() {
    }

    /**
     * Reads must follow the write order in writeToParcel exactly, or values land in the wrong
     * fields.
     */
    protected PlayBean(Parcel in) {
        mVideoPath = in.readString();
        mWatchtime = in.readString();
        mTitle = in.readString();
        mType = in.readInt();
        mId = in.readInt();
        mDuration = in.readInt();
        mThumbnailUrl = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mVideoPath);
        dest.writeString(mWatchtime);
        dest.writeString(mTitle);
        dest.writeInt(mType);
        dest.writeInt(mId);
        dest.writeInt(mDuration);
        dest.writeString(mThumbnailUrl);
    }

    public static final Creator<PlayBean> CREATOR = new Creator<PlayBean>() {
        @Override
        public PlayBean createFromParcel(Parcel in) {
            return new PlayBean(in);
        }

        @Override
        public PlayBean[] newArray(int size) {
            return new PlayBean[size];
        }
    };
}
