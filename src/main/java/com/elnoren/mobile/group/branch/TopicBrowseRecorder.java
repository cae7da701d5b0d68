package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.bean.TopicArgsBean;

/**
 * Records the topic a list is about to open (the caller starts TopicBodyActivity itself): keeps
 * its arguments through TopicManager.saveTopicArgs.
 */
public class TopicBrowseRecorder {

    private static final TopicBrowseRecorder instance = new TopicBrowseRecorder();

    private TopicBrowseRecorder() {
    }

    public static TopicBrowseRecorder getInstance() {
        return instance;
    }

    public void record(Context context, TopicArgsBean args) {
        TopicManager.getInstance().saveTopicArgs(context, args);
    }
}
