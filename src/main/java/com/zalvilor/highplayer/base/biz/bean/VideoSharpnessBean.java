/*
 * Plain Serializable holder for one downloadable variant of a video; its public fields are read
 * and written directly, and only the download link and thumbnail have getters.
 */
package com.zalvilor.highplayer.base.biz.bean;

import java.io.Serializable;

/**
 * One rendition of a site video: size is "WIDTHxHEIGHT", fileSize the byte count.
 */
public class VideoSharpnessBean implements Serializable {
    public String title;
    public String size;
    public String fileSize;
    public String downloadUrl;
    public String ext;
    public long duration;
    public String thumbnail;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "VideoSharpnessBean{" +
                "title='" + title + '\'' +
                ", size='" + size + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", ext='" + ext + '\'' +
                ", duration=" + duration +
                '}';
    }
}
