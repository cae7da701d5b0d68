package com.elnoren.mobile.group;

/**
 * Told by TopicPraiseManager when a topic's praise changed and while a praise request runs.
 */
public interface TopicPraiseObserver {

    void onPraiseChanged(Topic topic, NotifyFrom from);

    void onPraisingChanged(boolean praising, NotifyFrom from);
}
