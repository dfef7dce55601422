/*
 * Builds the shortcut report event from a package name and a type string. The event name is fixed
 * to playman_icon, and toJson serializes the object through the reporter's Gson instance.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

/**
 * 快捷方式日志
 * 属性述：pkgname  包名
 */

public class ShortCutEvent extends ReportBean {

    @Expose
    @SerializedName("eventname")
    public String mName = "playman_icon";

    @Expose
    @SerializedName("pkgname")
    public String pkgname;

    @Expose
    @SerializedName("type")
    public String type;

    public ShortCutEvent(String pkgname, String type) {
        this.pkgname = pkgname;
        this.type = type;
    }

    @Override
    public String toJson() {
        // Passing getClass() keeps the serialized type as the runtime class of this event.
        return DataReporter.getGson().toJson(this, getClass());
    }
}
