/*
 * Describes one content column of the home page: its id, title, style, tags, recommended videos
 * and a more flag. It plugs into ContentBean's view holder typing by reporting its style as the
 * type.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.main.bean.ContentBean;

import java.util.List;

public class ContentColumn extends ContentBean {
    public int columnId;
    public String title;
    public int style;
    public List<TagBean> tags;
    public List<RecommendVideoBean> recommendVideos;
    public boolean more;

    /**
     * The style value from the response is returned as-is, so each distinct style maps to its own
     * view holder type; a style of 3 gives type 3.
     */
    @Override
    public int getViewHolderType() {
        return style;
    }

    @Override
    public String toString() {
        return "ContentColumn{" +
                "columnId=" + columnId +
                ", title='" + title + '\'' +
                ", style=" + style +
                ", tags=" + tags +
                ", recommendVideos=" + recommendVideos +
                ", more=" + more +
                '}';
    }
}
