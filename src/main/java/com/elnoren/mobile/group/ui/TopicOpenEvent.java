package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.Topic;

/**
 * EventBus event of the topic screen about a topic it showed: opened true when the lists should
 * reload the topic, false when they only update its counts from this topic.
 */
public class TopicOpenEvent {
    private final Topic topic;
    private final boolean opened;

    public TopicOpenEvent(Topic topic, boolean opened) {
        this.topic = topic;
        this.opened = opened;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isOpened() {
        return opened;
    }
}
