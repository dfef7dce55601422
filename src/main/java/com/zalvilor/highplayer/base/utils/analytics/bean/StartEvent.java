/*
 * Builds the start report event from one open-mode string given by the caller. toJson writes it
 * under openmodel beside the fixed playman_start event name, using the reporter's shared Gson
 * instance.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

/**
 * 启动分析日志
 */

public class StartEvent extends ReportBean {


    @Expose
    @SerializedName("eventname")
    public String mName = "playman_start";

    @Expose
    @SerializedName("openmodel")
    public String mOpenModel;

    public StartEvent(String openmodel) {
        this.mOpenModel = openmodel;
    }

    @Override
    public String toJson() {
        return DataReporter.getGson().toJson(this, getClass());
    }
}
