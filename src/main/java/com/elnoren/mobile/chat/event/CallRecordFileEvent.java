package com.elnoren.mobile.chat.event;

/**
 * @Description 用作占位符
 */

public class CallRecordFileEvent {

}
