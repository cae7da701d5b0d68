package com.elnoren.mobile.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes topic praise changes between the screens that show the same topic (list, body, feeds).
 */
public class TopicPraiseManager {

    private static TopicPraiseManager instance;

    private final List<TopicPraiseObserver> observers = new ArrayList<>();

    public static synchronized TopicPraiseManager getInstance() {
        if (instance == null) {
            instance = new TopicPraiseManager();
        }
        return instance;
    }

    public synchronized void registerObserver(TopicPraiseObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(TopicPraiseObserver observer) {
        observers.remove(observer);
    }

    /**
     * The topic's praise state or count changed.
     */
    public void notifyPraiseChanged(Topic topic, NotifyFrom from) {
        for (TopicPraiseObserver observer : snapshot()) {
            observer.onPraiseChanged(topic, from);
        }
    }

    /**
     * A praise request on the topic started (true) or ended (false).
     */
    public void notifyPraising(boolean praising, NotifyFrom from, Topic topic) {
        for (TopicPraiseObserver observer : snapshot()) {
            observer.onPraisingChanged(praising, from);
        }
    }

    /**
     * Same as notifyPraiseChanged.
     */
    public void updatePraise(Topic topic, NotifyFrom from) {
        notifyPraiseChanged(topic, from);
    }

    /**
     * Same as notifyPraising.
     */
    public void setPraiseInProgress(boolean praising, NotifyFrom from, Topic topic) {
        notifyPraising(praising, from, topic);
    }

    /**
     * Same as notifyPraising.
     */
    public void notifyPraiseState(boolean praising, NotifyFrom from, Topic topic) {
        notifyPraising(praising, from, topic);
    }

    private synchronized List<TopicPraiseObserver> snapshot() {
        return new ArrayList<>(observers);
    }
}
