/*
 * Holds the single download URL returned by the video download call.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class VideoDownloadBean {
   public String downloadUrl;

    @Override
    public String toString() {
        return "VideoDownloadBean{" +
                "downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
