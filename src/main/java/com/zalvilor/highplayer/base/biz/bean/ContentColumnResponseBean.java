/*
 * Wraps the common BaseBean reply with the list of content columns returned by the content column
 * call.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

import java.util.List;

public class ContentColumnResponseBean extends BaseBean {
    public List<ContentColumn> data;


    @Override
    public String toString() {
        return "ContentColumnResponseBean{" +
                "data=" + data +
                '}';
    }
}
