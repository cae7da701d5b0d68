package com.elnoren.mobile.chat.ui;

/**
 * The course chat room opened from a search result or a schedule; it is the course chat, opened with the same
 * extras ("chatCourseInfo").
 */
public class CourseChatForSearchActivity extends CourseChatActivity {
}
