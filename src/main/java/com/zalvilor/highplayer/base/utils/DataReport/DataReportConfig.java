package com.zalvilor.highplayer.base.utils.DataReport;

import com.zalvilor.highplayer.base.utils.PrefsHelper;

import java.util.UUID;

/**
 * Reporting state: the per-process flags, and the install key, activity day and fallback id kept
 * in the "data_report" preferences.
 */
public class DataReportConfig {

    /** True once the start event of this process has been reported. */
    public static boolean started;

    /** False once the user leaves the app: events are then dropped. */
    public static boolean reportEnabled = true;

    private static DataReportConfig instance;

    private final PrefsHelper prefs = new PrefsHelper("data_report");

    public static synchronized DataReportConfig getInstance() {
        if (instance == null) {
            instance = new DataReportConfig();
        }
        return instance;
    }

    public String getInstallKey() {
        return prefs.getString("install_key", null);
    }

    public void setInstallKey(String key) {
        prefs.putString("install_key", key);
    }

    public String getActivityDate() {
        return prefs.getString("activity_date", null);
    }

    public void setActivityDate(String date) {
        prefs.putString("activity_date", date);
    }

    public synchronized String getUuid() {
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.putString("uuid", uuid);
        }
        return uuid;
    }

    public void setAppExited(boolean exited) {
        prefs.putBoolean("app_exited", exited);
    }
}
