/*
 * Keeps one process-wide list of praise listeners and sends two kinds of event to them. Screens
 * call register and unregister, while notifyPraising and notifyPraised loop over a copy of the
 * list taken under the lock. A listener may therefore register or unregister during a callback
 * without disturbing the loop. Null and duplicate registrations are ignored.
 */
package com.elnoren.mobile.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens that a topic's praise request started or ended (praising) and
 * that a topic was praised, so every list showing the topic updates it.
 */
public class TopicPraiseNotifier {

    public interface TopicPraiseListener {
        void onPraising(boolean praising, NotifyFrom from, Topic topic);

        void onPraised(Topic topic, NotifyFrom from);
    }

    private static TopicPraiseNotifier instance;

    private final List<TopicPraiseListener> listeners = new ArrayList<>();

    private TopicPraiseNotifier() {
    }

    /**
     * Created lazily on the first call; the method is synchronized so two threads cannot each
     * create an instance.
     */
    public static synchronized TopicPraiseNotifier getInstance() {
        if (instance == null) {
            instance = new TopicPraiseNotifier();
        }
        return instance;
    }

    public synchronized void register(TopicPraiseListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(TopicPraiseListener listener) {
        listeners.remove(listener);
    }

    private synchronized List<TopicPraiseListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    /**
     * Callbacks run on the calling thread and outside the lock, in registration order.
     */
    public void notifyPraising(boolean praising, NotifyFrom from, Topic topic) {
        for (TopicPraiseListener listener : snapshot()) {
            listener.onPraising(praising, from, topic);
        }
    }

    public void notifyPraised(Topic topic, NotifyFrom from) {
        for (TopicPraiseListener listener : snapshot()) {
            listener.onPraised(topic, from);
        }
    }
}
