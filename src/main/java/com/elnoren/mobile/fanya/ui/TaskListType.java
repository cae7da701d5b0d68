package com.elnoren.mobile.fanya.ui;

/**
 * The "type" extra of HomeworkListActivity for the messages tab's homework entry
 * (ConversationInfo.TYPE_HOME_WORK); the list asks the task-message service for this type.
 */
public class TaskListType {

    public static final int TYPE = 4;
}
