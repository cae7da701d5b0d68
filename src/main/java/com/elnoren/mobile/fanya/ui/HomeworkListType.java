package com.elnoren.mobile.fanya.ui;

/**
 * The "type" extra of HomeworkListActivity for the messages tab's exam entry
 * (ConversationInfo.TYPE_HOME_EXAM); the list asks the task-message service for this type.
 */
public class HomeworkListType {

    public static final int TYPE = 6;
}
