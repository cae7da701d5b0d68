package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.Topic;

/**
 * EventBus event of the topic screen about a topic it showed: refresh true when the lists should
 * reload the topic, false when they only update its counts from this topic.
 */
public class TopicOpenedEvent {
    private final Topic topic;
    private final boolean refresh;

    public TopicOpenedEvent(Topic topic, boolean refresh) {
        this.topic = topic;
        this.refresh = refresh;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
