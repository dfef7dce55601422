// Stand-in for the maker's framework event listener (com.tcl.framework.notification.TopicSubscriber).
package com.tcl.framework.notification;

public interface TopicSubscriber<T> {
    void onEvent(String topic, T data);
}
