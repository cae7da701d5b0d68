package com.elnoren.library.app.swipeback;

/**
 * Asked by a swipe-back container whether the swipe gesture may close the screen now, and told
 * when a swipe has closed it (true when the callback handled that itself).
 */
public interface SwipeBackCallback {

    default boolean canSwipeBack() {
        return true;
    }

    default boolean onSwipeBack() {
        return false;
    }
}
