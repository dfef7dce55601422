/*
 * Report bean for a page view or click. @Expose and @SerializedName mark which fields Gson writes
 * and the JSON keys it uses. eventname is preset, so callers only supply the page data.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.bean.DataReportPageBean;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

/**
 * Page view or click on a page; codes as in DataReportPageBean.
 */
public class PageEvent extends ReportBean {

    /**
     * The same "eventname" key appears in PageTimeEvent with a different constant, and that value
     * tells the two event kinds apart.
     */
    @Expose
    @SerializedName("eventname")
    public String mName = DataReportPageBean.EVENT_PLAYER_NAME;

    @Expose
    @SerializedName("entry")
    public String entry;

    @Expose
    @SerializedName("page")
    public String page;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("action")
    public String action;

    /**
     * Optional extra content. Only the five-argument constructor sets it; otherwise it stays null.
     */
    @Expose
    @SerializedName("content1")
    public String content1;

    public PageEvent(String entry, String page, String content, String action) {
        this.entry = entry;
        this.page = page;
        this.content = content;
        this.action = action;
    }

    public PageEvent(String entry, String page, String content, String action, String content1) {
        // Sets the four shared fields first, then adds content1.
        this(entry, page, content, action);
        this.content1 = content1;
    }
}
