package com.elnoren.library.app.swipeback;

/**
 * Asked by a swipe-back container whether the swipe gesture may close the screen now.
 */
public interface SwipeBackCallback {

    boolean canSwipeBack();
}
