package com.elnoren.mobile.notify;

/**
 * The "data" of the reply pin/unpin answer. Callers read only the envelope's result and error
 * text, so it holds nothing.
 */
public class NoticeReplyTopResult {
}
