/*
 * Builds the app's install, start and daily activity events and holds three lazily created shared
 * objects: a Gson, the event reporter and an OkHttp client. Each report method reads state from
 * DataReportConfig, builds one event bean, passes it to getReporter(), then writes the state back
 * so that repeated calls send nothing. Install compares a stored device key, start checks a
 * process-wide flag, and activity compares a stored date string. The shared objects use
 * double-checked locking on the class, and their fields are volatile so other threads see a fully
 * built object.
 */
package com.zalvilor.highplayer.base.utils.DataReport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.AppConfig;
import com.zalvilor.highplayer.base.utils.NetUtils;
import com.zalvilor.highplayer.base.utils.ConnectivityHelper;
import com.zalvilor.highplayer.base.utils.DeviceUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.ActivityEvent;
import com.zalvilor.highplayer.base.utils.analytics.bean.InstallEvent;
import com.zalvilor.highplayer.base.utils.analytics.bean.StartEvent;
import com.zalvilor.highplayer.base.utils.analytics.GoogleAnalyticsHelper;
import com.zalvilor.highplayer.base.utils.DateFormatter;
import com.zalvilor.highplayer.base.utils.PackageUtils;
import com.tcl.mig.commonframework.http.HttpClientConfig;
import com.zalvilor.highplayer.base.utils.DeviceInfo;

import java.util.List;

import okhttp3.OkHttpClient;

public class DataReporter {
    private static volatile Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            synchronized (DataReporter.class) {
                if (gson == null) {
                    // Only fields marked with Gson's Expose annotation are serialized or read by
                    // this instance.
                    gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create();
                }
            }
        }
        return gson;
    }

    private static volatile EventReporter reporter;

    public static EventReporter getReporter() {
        if (reporter == null) {
            synchronized (DataReporter.class) {
                if (reporter == null) {
                    reporter = new AnalyticsEventReporter();
                }
            }
        }
        return reporter;
    }

    private static volatile OkHttpClient httpClient;

    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (DataReporter.class) {
                if (httpClient == null) {
                    // Release builds let a build failure throw. Other builds use the fallback,
                    // which may leave the field null, so a later call tries to build the client
                    // again.
                    if (AppConfig.isRelease()) {
                        httpClient = createClient();
                    } else {
                        httpClient = createFallbackClient();
                    }
                }
            }
        }
        return httpClient;
    }

    // Returns null if the client could not be built.
    private static OkHttpClient createFallbackClient() {
        OkHttpClient.Builder builder = new HttpClientConfig(HighPlayerApplication.getInstance(), true).newBuilder(HighPlayerApplication.getInstance());
        OkHttpClient client = null;
        try {
            // Any exception thrown by build() is swallowed, so null is returned instead.
            client = builder.build();
        } catch (Exception ignore) {
        }

        return client;
    }

    private static OkHttpClient createClient() {
        return new HttpClientConfig(HighPlayerApplication.getInstance(), true).newBuilder(HighPlayerApplication.getInstance()).build();
    }

    // Reports "2" on the first run and "1" when the stored device key has changed.
    public static void reportInstall() {
        String macAddress = DeviceInfo.getMacAddress(HighPlayerApplication.getAppContext());
        String value = DataReportConfig.getInstance().getInstallKey();
        // An empty or missing key means no install was ever recorded, so this counts as a first
        // run.
        if (value == null || value.isEmpty()) {
            InstallEvent event = new InstallEvent("2");
            DataReporter.getReporter().report(event);
            // Storing the current MAC address makes later calls take the else branch and send
            // nothing until the address changes.
            DataReportConfig.getInstance().setInstallKey(macAddress);
            GoogleAnalyticsHelper.send(GoogleAnalyticsHelper.buildEventWithAction("playman_install", "2"));
        } else {
            // The comparison ignores case, so "AA:BB" and "aa:bb" count as the same device.
            if (!macAddress.equalsIgnoreCase(value)) {
                InstallEvent event = new InstallEvent("1");
                DataReporter.getReporter().report(event);
                DataReportConfig.getInstance().setInstallKey(macAddress);
                GoogleAnalyticsHelper.send(GoogleAnalyticsHelper.buildEventWithAction("playman_install", "1"));
            }
        }
    }

    public static void reportStart(String type) {
        // The flag is static, so only the first call in a process sends an event, whatever type
        // later calls pass.
        if (!DataReportConfig.started) {
            StartEvent event = new StartEvent(type);
            DataReporter.getReporter().report(event);
            DataReportConfig.started = true;
        }
    }

    // Sent at most once per day.
    public static void reportActivity() {
        String value = DataReportConfig.getInstance().getActivityDate();
        String now = DateFormatter.formatDate(System.currentTimeMillis());

        // The formatted date of the current time is compared with the stored one. If both are the
        // same day's string, nothing is built or sent.
        if (!now.equalsIgnoreCase(value)) {
            // The resolution is "width,height" in pixels, for example "1080,1920".
            String resolution = HighPlayerApplication.getAppContext().getResources().getDisplayMetrics().widthPixels + "," + HighPlayerApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
            String deviceModel = DeviceUtils.getModel();
            long internal = DeviceUtils.getTotalDataSpace();
            // Until an SD card is found, external stays 0, so totalMemory equals memory and
            // sdMemory is "0".
            long external = 0;
            long phoneMemory = internal + external;
            String memory = String.valueOf(internal);
            String sdMemory = String.valueOf(external);
            String totalMemory = String.valueOf(phoneMemory);
            String sdCard = "0";
            List<String> paths = DeviceUtils.getExternalSdCardPaths();
            if (paths != null && paths.size() > 0) {
                try {
                    // Only the first path is measured. sdCard is set before the size lookup, so if
                    // getPathTotalSpace throws, sdCard stays "1" while sdMemory remains "0".
                    sdCard = "1";
                    external = DeviceUtils.getPathTotalSpace(paths.get(0));
                    phoneMemory = internal + external;
                    sdMemory = String.valueOf(external);
                    totalMemory = String.valueOf(phoneMemory);
                } catch (Exception ignore) {
                }
            }
            // "1" when rooted, "2" otherwise.
            String root = ConnectivityHelper.getInstance().isRooted() ? "1" : "2";
            String playerPackages = getPlayerPackages();
            String netType = NetUtils.getNetworkTypeCode(HighPlayerApplication.getAppContext());
            ActivityEvent event = new ActivityEvent(resolution, deviceModel, sdCard, memory, sdMemory, totalMemory, playerPackages, netType, root);
            DataReporter.getReporter().report(event);
            // The date is saved after the report call, so it is written only once this run has
            // reached that point.
            DataReportConfig.getInstance().setActivityDate(now);
        }
    }

    // Codes of the installed video apps, or "0" if none is installed.
    private static String getPlayerPackages() {
        // Each installed app appends a space and its code in a fixed order. For example, YouTube
        // and VLC give " 1 3", with a leading space.
        StringBuilder pak = new StringBuilder();
        if (PackageUtils.getApplicationInfo(HighPlayerApplication.getAppContext(), "com.google.android.youtube") != null) {
            pak.append(" 1");
        }
        if (PackageUtils.getApplicationInfo(HighPlayerApplication.getAppContext(), "com.mxtech.videoplayer.ad") != null) {
            pak.append(" 2");
        }
        if (PackageUtils.getApplicationInfo(HighPlayerApplication.getAppContext(), "org.videolan.vlc") != null) {
            pak.append(" 3");
        }
        if (PackageUtils.getApplicationInfo(HighPlayerApplication.getAppContext(), "com.google.android.videos") != null) {
            pak.append(" 4");
        }
        if (PackageUtils.getApplicationInfo(HighPlayerApplication.getAppContext(), "cn.xender") != null) {
            pak.append(" 5");
        }
        if (PackageUtils.getApplicationInfo(HighPlayerApplication.getAppContext(), "com.nemo.vidmate") != null) {
            pak.append(" 6");
        }
        if (PackageUtils.getApplicationInfo(HighPlayerApplication.getAppContext(), "com.uc.vmate") != null) {
            pak.append(" 7");
        }

        String result = pak.toString();
        // If no app matched, the builder is empty and "0" is returned.
        return result == null || result.length() <= 0 ? "0" : result;
    }
}
