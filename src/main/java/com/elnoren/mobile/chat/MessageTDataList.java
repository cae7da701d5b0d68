package com.elnoren.mobile.chat;

import com.gartetor.to.TData;

/**
 * The answer MessageDataLoader reads: result (1 on success), errorMsg, and the page of messages as data.
 */
public class MessageTDataList extends TData<MessageTList> {
}
