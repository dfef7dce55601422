package com.zalvilor.highplayer.localvideo.bean;

/**
 * One scan group folder: dir is the folder under each storage root, groupKey / groupName the
 * group it belongs to, icon / appPackage / appName the app that writes there.
 */
public class VideoRecord {

    public String icon;
    public String dir;
    public String appPackage;
    public String groupKey;
    public String appName;
    public String groupName;
}
