/*
 * Plain holder for a tappable row's label, its right-side text and its key.
 */
package com.zalvilor.highplayer.settings.setting.bean;

/**
 * 子项目
 *
 */
public class ChildSettingItem {

    public String title;
    public String value;
    public String key;
}
