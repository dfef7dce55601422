/*
 * Builds the install report event from one activation-time string supplied by the caller. The
 * event name is fixed, and toJson emits both values through the shared reporter Gson instance,
 * using the runtime class.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

public class InstallEvent extends ReportBean {
    @Expose
    @SerializedName("eventname")
    public String mName = "playman_install";

    @Expose
    @SerializedName("activetime")
    public String mActivetime;

    public InstallEvent(String activetime) {
        this.mActivetime = activetime;
    }

    @Override
    public String toJson() {
        return DataReporter.getGson().toJson(this, getClass());
    }
}
