/*
 * Gathers the shared parameters attached to analytics reports. The no-argument constructor fills
 * every field at once from the application context and device helpers, so an instance is a
 * snapshot taken when it is built. The fields are public strings whose annotations fix the JSON
 * keys.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.DataReport.DataReportConfig;
import com.zalvilor.highplayer.base.utils.DeviceInfo;
import com.zalvilor.highplayer.base.utils.DeviceUtils;
import com.zalvilor.highplayer.base.utils.LocaleUtils;
import com.tcl.mig.commonframework.util.AppUtils;

/**
 * 公共参数
 * uuid	手机唯一号
 * mcc	MCC
 * source	渠道
 * brand	品牌
 * model	型号
 * lang	多国语言
 * ver	软件版本
 * osver	当前系统版本
 * area	国家
 * time	当前时间
 * position	坐标点
 */
public class AnalyticsBaseBean {
    @Expose
    @SerializedName("uuid")
    public String UUID;
    @Expose
    @SerializedName("mcc")
    public String mcc;
    @Expose
    @SerializedName("source")
    public String source;
    @Expose
    @SerializedName("brand")
    public String brand;
    @Expose
    @SerializedName("model")
    public String model;
    @Expose
    @SerializedName("lang")
    public String language;
    @Expose
    @SerializedName("ver")
    public String ver;
    @Expose
    @SerializedName("osver")
    public String osver;
    @Expose
    @SerializedName("area")
    public String area;
    @Expose
    @SerializedName("time")
    public String time;
    @Expose
    @SerializedName("position")
    public String position;

    /**
     * Every lookup below starts from the context returned by HighPlayerApplication.getContext(),
     * so construction relies on that context being set.
     */
    public AnalyticsBaseBean() {
        Context context = HighPlayerApplication.getContext();
        UUID = AppUtils.getUuid(context);
        // When the utility returns null or an empty string, the UUID falls back to the one held by
        // the report config.
        if (TextUtils.isEmpty(UUID)) {
            UUID = DataReportConfig.getInstance().getUuid();
        }
        mcc = DeviceInfo.getMcc(context);
        source = AppInfo.getChannel();
        brand = DeviceUtils.getBrand();
        model = DeviceUtils.getModel();
        language = LocaleUtils.getLanguage(context);
        // The numeric version code is stored as text; for example 42 becomes "42".
        ver = String.valueOf(AppUtils.getVersionCode(HighPlayerApplication.getContext()));
        osver = DeviceUtils.getOsVersion();
        area = LocaleUtils.getCountry(context);
        // Epoch milliseconds at construction, as a decimal string.
        time = String.valueOf(System.currentTimeMillis());
        position = DeviceUtils.getLocationString();
    }
}
