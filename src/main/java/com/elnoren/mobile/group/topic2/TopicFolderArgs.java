/*
 * Holds one text value, which starts as EMPTY, plus a public key constant.
 */
package com.elnoren.mobile.group.topic2;

public class TopicFolderArgs {
    public static final String TOPIC_AND_FOLDER = "topic_and_folder";
    public static final String EMPTY="";
    private String text=EMPTY;

    /**
     * Stores the argument as given, including null.
     */
    public TopicFolderArgs(String text) {
        this.text = text;
    }

    public TopicFolderArgs() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
