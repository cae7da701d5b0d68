package com.elnoren.mobile.chat.ui;

/**
 * The chat screen opened from a search result (a found message or a schedule's chat); it is the chat screen, opened
 * with the same extras ("imUsername" or "imGroupName").
 */
public class ChattingForSearchActivity extends ChattingActivity {
}
