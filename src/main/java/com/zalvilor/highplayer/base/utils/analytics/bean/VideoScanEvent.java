/*
 * Reports one video found by a scan. Name, length, size and path arrive as caller-formatted
 * strings, plus a flag for whether this was the first scan. toJson serializes them under the
 * annotated keys together with the fixed event name.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

/**
 * 视频扫描日志
 */

public class VideoScanEvent extends ReportBean {


    @Expose
    @SerializedName("eventname")
    public String mName = "playman_videoScanEvent";

    @Expose
    @SerializedName("name")
    public String mVideoName;

    @Expose
    @SerializedName("long")
    public String mVideoDuration;

    @Expose
    @SerializedName("size")
    public String mVideoSize;

    @Expose
    @SerializedName("site")
    public String mVideoPath;


    /**
     * Because it is a boolean, scantype serializes as JSON true or false rather than as a string
     * like the other fields.
     */
    @Expose
    @SerializedName("scantype")
    public boolean mIsFirstScan;


    public VideoScanEvent(String videoName, String videoDuration, String videoSize, String videoPath, boolean isFirstScan) {
        this.mVideoName = videoName;
        this.mVideoDuration = videoDuration;
        this.mVideoSize = videoSize;
        this.mVideoPath = videoPath;
        this.mIsFirstScan = isFirstScan;
    }

    @Override
    public String toJson() {
        return DataReporter.getGson().toJson(this, getClass());
    }
}
