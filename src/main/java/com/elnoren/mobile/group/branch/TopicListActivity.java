package com.elnoren.mobile.group.branch;

/**
 * The topic board as GroupNavigator opens it; the same screen as the one in group.ui.
 */
public class TopicListActivity extends com.elnoren.mobile.group.ui.TopicListActivity {
}
