/*
 * Reports one playback. The caller supplies the video name, its total length and how long it was
 * played, all preformatted as strings. toJson serializes them with the fixed
 * playman_videoPlayEvent name under the keys name, long and played_long.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

public class VideoPlayEvent extends ReportBean {


    @Expose
    @SerializedName("eventname")
    public String mName = "playman_videoPlayEvent";

    @Expose
    @SerializedName("name")
    public String mVideoName;

    @Expose
    @SerializedName("long")
    public String mVideoDuration;

    @Expose
    @SerializedName("played_long")
    public String mVideoHadPlay;


    public VideoPlayEvent(String videoName, String duration, String hadPlay) {
        this.mVideoName = videoName;
        this.mVideoDuration = duration;
        this.mVideoHadPlay = hadPlay;
    }

    @Override
    public String toJson() {
        return DataReporter.getGson().toJson(this, getClass());
    }
}
