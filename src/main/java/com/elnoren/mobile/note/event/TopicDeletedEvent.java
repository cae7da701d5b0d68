package com.elnoren.mobile.note.event;

import com.elnoren.mobile.group.Topic;

/**
 * Posted on EventBus after a topic was deleted, so lists showing it can drop it.
 */
public class TopicDeletedEvent {
    private Topic topic;

    public TopicDeletedEvent(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
