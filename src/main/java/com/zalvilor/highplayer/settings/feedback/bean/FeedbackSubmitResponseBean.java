/*
 * Submit response that carries only BaseBean's fields; toString wraps the parent's text.
 */
package com.zalvilor.highplayer.settings.feedback.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

public class FeedbackSubmitResponseBean extends BaseBean {

    @Override
    public String toString() {
        return "FeedbackSubmitResponseBean{} " + super.toString();
    }
}
