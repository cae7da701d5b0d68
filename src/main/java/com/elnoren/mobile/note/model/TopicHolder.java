/*
 * Holds one Topic, set by the constructor and never replaced, since no setter exists.
 */
package com.elnoren.mobile.note.model;

import com.elnoren.mobile.group.Topic;

public class TopicHolder {
    private Topic topic;

    public TopicHolder(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
