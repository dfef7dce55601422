/*
 * Payload of the items response, made of an item list, a token and an update flag.
 */
package com.zalvilor.highplayer.settings.feedback.bean;

import java.util.ArrayList;

public class FeedbackItemsResult {

    /**
     * The elements are typed as Object, so callers must convert each one themselves to use it as a
     * feedback item.
     */
    public ArrayList< Object > items;
    public String token;
    public boolean updateFlag;

    @Override
    public String toString() {
        return "FeedbackItemsResultBean{" +
                "updateFlag=" + updateFlag + "" +
                "token=" + token + "" +
                "items=" + items +
                "} " + super.toString();
    }
}
