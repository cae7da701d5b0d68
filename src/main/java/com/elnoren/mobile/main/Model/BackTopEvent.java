package com.elnoren.mobile.main.Model;

/**
 * Posted on the EventBus when the user taps the main tab that is already showing: the list of that
 * tab scrolls back to its top. index is the tab's position; getTab and getType give the same
 * position under the names the lists read it by.
 */
public class BackTopEvent {

    private final int index;

    public BackTopEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getTab() {
        return index;
    }

    public int getType() {
        return index;
    }
}
