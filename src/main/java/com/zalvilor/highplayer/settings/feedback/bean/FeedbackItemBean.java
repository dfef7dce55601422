/*
 * One selectable feedback category, with an id and a display name. isSelected starts false; the
 * selection dialog sets it and the adapter reads it when it styles each row.
 */
package com.zalvilor.highplayer.settings.feedback.bean;

import java.io.Serializable;

public class FeedbackItemBean implements Serializable {
    public int fbItemId;
    public String fbItemName;
    public boolean isSelected = false;

    public FeedbackItemBean(int fbItemId, String fbItemName) {
        this.fbItemId = fbItemId;
        this.fbItemName = fbItemName;
    }

    @Override
    public String toString() {
        return "FeedbackItemBean{" +
                "fbItemId=" + fbItemId +
                ", fbItemName=" + fbItemName +
                ", isSelected=" + isSelected +
                '}';
    }
}
