package com.elnoren.mobile.webapp.ui;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A viewer refreshes its page once for each change made after it last looked, and not for changes
 * made before it first looked or cleared since.
 */
public class TaskStateNotifierTest {

    @Test
    public void eachViewerSeesAChangeOnce() {
        TaskStateNotifier notifier = TaskStateNotifier.getInstance();
        Object first = new Object();
        Object second = new Object();
        notifier.notifyChanged();
        assertFalse(notifier.consumeChanged(first));
        assertFalse(notifier.consumeChanged(second));

        notifier.notifyStateChanged(1);
        assertTrue(notifier.consumeChanged(first));
        assertFalse(notifier.consumeChanged(first));
        assertTrue(notifier.consumeChanged(second));

        notifier.notifyStatus(2);
        notifier.clear();
        assertFalse(notifier.consumeChanged(first));
        notifier.forget(first);
        notifier.forget(second);
    }
}
