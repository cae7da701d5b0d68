package com.elnoren.mobile.main.Model;

/**
 * Posted on the EventBus when the main screen switches back to its home tab, so that pages
 * listening for it can refresh.
 */
public class HomeChangeEvent {

    private final String tab;

    public HomeChangeEvent(String tab) {
        this.tab = tab;
    }

    public String getTab() {
        return tab;
    }
}
