package com.elnoren.mobile.live.event;

/**
 * 切换讲稿演示页通知
 */

public class LecturePageSwitchEvent {
}
