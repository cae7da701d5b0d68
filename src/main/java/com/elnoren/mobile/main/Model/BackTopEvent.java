package com.elnoren.mobile.main.Model;

/**
 * Posted on the EventBus when the user taps the main tab that is already showing, so that the
 * list shown in it scrolls back to its top. The lists listening for it tell themselves apart by
 * one of three numbers: the tab's index (home page 0, notices 4), the tab it is in (the resource
 * shelf, 2) or the kind of list (note lists 1, the "me" page 2).
 */
public class BackTopEvent {

    private final int index;
    private final int tab;
    private final int type;

    public BackTopEvent(int index, int tab, int type) {
        this.index = index;
        this.tab = tab;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public int getTab() {
        return tab;
    }

    public int getType() {
        return type;
    }
}
