package com.elnoren.mobile.chat.event;

/**
 * The call screen's hint: the text to show (a string resource, 0 for none) and the hint's visibility
 * (View.VISIBLE, View.GONE...).
 */
public class CallStateEvent {
    private final int textRes;
    private final int visibility;

    public CallStateEvent(int textRes, int visibility) {
        this.textRes = textRes;
        this.visibility = visibility;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getVisibility() {
        return visibility;
    }
}
