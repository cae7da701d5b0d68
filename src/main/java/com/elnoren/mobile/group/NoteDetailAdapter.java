package com.elnoren.mobile.group;

/**
 * Posted on the EventBus when the user joined a group from a validation message (ResourceTopicListFragment): the
 * message's id and its new state (1: handled).
 */
public class NoteDetailAdapter {

    private final String validateMsgId;
    private final int state;

    public NoteDetailAdapter(String validateMsgId, int state) {
        this.validateMsgId = validateMsgId;
        this.state = state;
    }

    public String getValidateMsgId() {
        return validateMsgId;
    }

    public int getState() {
        return state;
    }
}
