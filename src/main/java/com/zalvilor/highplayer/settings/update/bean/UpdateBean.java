/*
 * Serializable value object for one published version, compared field by field.
 */
package com.zalvilor.highplayer.settings.update.bean;

import java.io.Serializable;

/**
 * A published version. popup > 0 asks for a prompt (2: every time); popupTimeInterval is the
 * number of seconds between prompts.
 */
public class UpdateBean implements Serializable {
    public int innerVersion;
    public String version;
    public String apkSize;
    public String description;
    public String downloadUrl;
    public boolean forceUpdate;
    public int popup;
    public long popupTimeInterval;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UpdateBean)) return false;
        UpdateBean that = (UpdateBean) o;
        // Every field takes part; eq lets two null strings count as equal.
        return innerVersion == that.innerVersion && forceUpdate == that.forceUpdate && popup == that.popup
                && popupTimeInterval == that.popupTimeInterval && eq(version, that.version)
                && eq(apkSize, that.apkSize) && eq(description, that.description)
                && eq(downloadUrl, that.downloadUrl);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Only innerVersion and version feed the hash, and both are compared in equals, so equal
        // beans hash alike; e.g. innerVersion 3 with a null version gives 93.
        return innerVersion * 31 + (version == null ? 0 : version.hashCode());
    }
}
