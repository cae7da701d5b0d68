package com.elnoren.mobile.notify.ui;

/**
 * The composer of a topic discussion: a notice tagged "topicDiscuss", written like any notice.
 */
public class TopicDiscussionActivity extends CreateNoticeActivity2 {
    public static final String TYPE_NAME = "话题讨论";
    public static final String TOPIC_DISCUSS_TITLE = "话题讨论";
    public static final String TAG_TOPIC_DISCUSS = "topicDiscuss";

    @Override
    protected String noticeTag() {
        return TAG_TOPIC_DISCUSS;
    }
}
