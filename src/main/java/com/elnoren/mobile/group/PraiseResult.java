package com.elnoren.mobile.group;

/**
 * What the server answers to praising a topic (the data of a TData): like PraiseReplyResult,
 * for a topic.
 */
public class PraiseResult extends PraiseReplyResult {
}
