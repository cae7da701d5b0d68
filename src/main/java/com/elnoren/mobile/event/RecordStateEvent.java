package com.elnoren.mobile.event;

/**
 * Posted on the EventBus when an editor shows (true) or hides (false) its voice-recorder panel;
 * while the panel is shown the floating recorder view hides.
 */
public class RecordStateEvent {

    private final boolean hideFloatView;

    public RecordStateEvent(boolean hideFloatView) {
        this.hideFloatView = hideFloatView;
    }

    public boolean isHideFloatView() {
        return hideFloatView;
    }
}
