package com.elnoren.mobile.notify.ui;

/**
 * The notice list as the group bridge opens it in a fragment container: the inbox list of
 * NoticeListFragment2, with the arguments the bridge passes.
 */
public class NotifyFragment extends NoticeListFragment2 {
}
