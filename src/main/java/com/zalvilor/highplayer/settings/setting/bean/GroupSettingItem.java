/*
 * Holds a header title; setting showStorageInfo makes the adapter show external storage sizes
 * instead.
 */
package com.zalvilor.highplayer.settings.setting.bean;

/**
 * 组（标题）项目
 *
 */
public class GroupSettingItem {
    
    public String title;
    public boolean showStorageInfo = false;

    public GroupSettingItem(String title) {
        this.title = title;
    }
}
