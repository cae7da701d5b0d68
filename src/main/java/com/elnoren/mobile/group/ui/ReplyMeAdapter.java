package com.elnoren.mobile.group.ui;

/**
 * The course group's topics as PageRouter.getFragment hands them out: "groupInfo" holds the group
 * by its bbsid, "intent_from" is 44027.
 */
public class ReplyMeAdapter extends GroupTopicFragment {
}
