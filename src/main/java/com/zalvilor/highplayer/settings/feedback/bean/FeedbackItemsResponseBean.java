/*
 * Response to the items request: BaseBean's common fields plus the data payload, and toString
 * appends the parent's output.
 */
package com.zalvilor.highplayer.settings.feedback.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

public class FeedbackItemsResponseBean extends BaseBean {

    public FeedbackItemsResult data;

    @Override
    public String toString() {
        return "FeedbackItemsResponseBean{" +
                "data=" + data +
                "} " + super.toString();
    }
}
