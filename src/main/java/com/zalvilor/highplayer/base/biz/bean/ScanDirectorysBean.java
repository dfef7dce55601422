/*
 * Describes one scan directory entry of the init configuration: a dir path, an icon, an app
 * package and app name, and a group key and group name; toString prints all six.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class ScanDirectorysBean {
    public String icon;
    public String dir;
    public String appPackage;
    public String groupKey;
    public String appName;
    public String groupName;

    @Override
    public String toString() {
        return "ScanDirectorysBean{" +
                "icon='" + icon + '\'' +
                ", dir='" + dir + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", groupKey='" + groupKey + '\'' +
                ", appName='" + appName + '\'' +
                ", groupName='" + groupName + '\'' +
                '}';
    }


}
