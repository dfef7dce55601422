/*
 * Plain mutable holder for one item's title, icon resource id and list position.
 */
package com.zalvilor.highplayer.main.bean;

public class ContentItem {
    public String title;

    public int iconRes;

    public int position;
}
