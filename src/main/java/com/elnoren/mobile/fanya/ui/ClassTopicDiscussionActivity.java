package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;

/**
 * The topic discussion composer opened from a class's missions (extras "course", "curClazz" and,
 * when editing, "editClassTask") and from the bridge's startDiscussMission.
 */
public class ClassTopicDiscussionActivity extends TopicDiscussionActivity {
}
