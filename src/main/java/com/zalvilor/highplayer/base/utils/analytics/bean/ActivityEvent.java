/*
 * Collects a device snapshot as a report event. The caller passes display, SIM, storage, network
 * and root values as ready-made strings, and the CPU model is read when the object is built.
 * toJson then turns the whole object into JSON under the short keys given by the annotations.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.DeviceUtils;
import com.zalvilor.highplayer.base.utils.analytics.ReportBean;

/**
 * 设备分析日志
 */
public class ActivityEvent extends ReportBean {
    /**
     * Fixed event name, sent under the eventname key; every instance carries the same value.
     */
    @Expose
    @SerializedName("eventname")
    public String mName = "playman_activity";
    /**
     * Evaluated once per instance before the constructor body runs, so the CPU model is read at
     * construction time, not when the object is serialized.
     */
    @Expose
    @SerializedName("cpu")
    public String mCpu = DeviceUtils.getCpuModel();
    @Expose
    @SerializedName("dpi")
    public String mDpi;
    @Expose
    @SerializedName("imsi")
    public String mImsi;
    @Expose
    @SerializedName("sdcard")
    public String mSdcard;
    @Expose
    @SerializedName("sdcard_in")
    public String mSdcardin;
    @Expose
    @SerializedName("sdcard_out")
    public String mSdcardout;
    @Expose
    @SerializedName("space_bulk")
    public String mBulk;
    @Expose
    @SerializedName("competitor")
    public String mCompetitor;
    @Expose
    @SerializedName("net")
    public String mNet;

    @Expose
    @SerializedName("root")
    public String mRoot;

    public ActivityEvent(String dpi, String imsi, String mSdcard, String mSdcardin, String mSdcardout, String bulk, String competitor, String net, String root) {
        this.mDpi = dpi;
        this.mImsi = imsi;
        this.mSdcard = mSdcard;
        this.mSdcardin = mSdcardin;
        this.mSdcardout = mSdcardout;
        this.mBulk = bulk;
        this.mCompetitor = competitor;
        this.mNet = net;
        this.mRoot = root;
    }

    /**
     * Passing getClass() makes Gson serialize this object as its runtime class.
     */
    @Override
    public String toJson() {
        return DataReporter.getGson().toJson(this, getClass());
    }
}
