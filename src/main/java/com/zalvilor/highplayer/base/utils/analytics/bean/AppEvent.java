/*
 * Describes an app-level report event. The constructor takes a package name and a type string, the
 * event name is fixed to playman_app, and toJson serializes all three under their annotated keys.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

public class AppEvent extends ReportBean {


    @Expose
    @SerializedName("eventname")
    public String mName = "playman_app";

    @Expose
    @SerializedName("pkgname")
    public String pkgname;

    @Expose
    @SerializedName("type")
    public String type;

    public AppEvent(String pkgname, String type) {
        this.pkgname = pkgname;
        this.type = type;
    }

    @Override
    public String toJson() {
        return DataReporter.getGson().toJson(this, getClass());
    }
}
