/*
 * Report bean for how long a page stayed open, carrying the fixed player-time event name, the
 * entry, the page and the stay time.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.bean.DataReportPageBean;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

/**
 * Time spent on a page, in milliseconds.
 */
public class PageTimeEvent extends ReportBean {

    @Expose
    @SerializedName("eventname")
    public String mName = DataReportPageBean.EVENT_PLAYER_TIME;

    @Expose
    @SerializedName("entry")
    public String entry;

    @Expose
    @SerializedName("page")
    public String page;

    /**
     * Kept as a String, although the value is a count of milliseconds, and written under the key
     * "time" rather than the field's own name.
     */
    @Expose
    @SerializedName("time")
    public String stayTime;

    public PageTimeEvent(String entry, String page, String stayTime) {
        this.entry = entry;
        this.page = page;
        this.stayTime = stayTime;
    }
}
