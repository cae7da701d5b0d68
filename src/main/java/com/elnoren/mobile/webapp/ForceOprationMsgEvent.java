package com.elnoren.mobile.webapp;

/**
 * Posted on the default EventBus by CLIENT_SHOW_MESSAGE (type 1, with the page's message) and CLIENT_DISMISS_MESSAGE
 * (type 2): the viewer shows the page's message in a dialog the user cannot close, and closes it again.
 */
public class ForceOprationMsgEvent {

    public static final int TYPE_SHOW = 1;
    public static final int TYPE_DISMISS = 2;

    private int type;
    private String message;

    public ForceOprationMsgEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
