package com.elnoren.mobile.chat;

/**
 * The link a text message carries in its "placeText" attribute, as JSON: the text shown under the message and the
 * target it opens.
 */
public class PlaceTextInfo {
    private String text;
    private String target;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
