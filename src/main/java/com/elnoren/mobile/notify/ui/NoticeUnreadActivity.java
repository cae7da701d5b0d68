package com.elnoren.mobile.notify.ui;

/**
 * The readers screen opened on the unread side (the "read" extra false): the same host as
 * {@link NoticeReadersActivity}.
 */
public class NoticeUnreadActivity extends NoticeReadersActivity {
}
