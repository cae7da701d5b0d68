package com.elnoren.mobile.note.model;

/**
 * Posted on EventBus after a note's reward list loads: the rewarders' names as one text and how
 * many rewards there are.
 */
public class NoteRewardEvent {
    private String text;
    private int rewardCount;

    public NoteRewardEvent(String text, int rewardCount) {
        this.text = text;
        this.rewardCount = rewardCount;
    }

    public String getText() {
        return text;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
