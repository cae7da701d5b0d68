package com.elnoren.mobile.chat;

import com.gartetor.to.TList;

/**
 * A page of messages as MessageDataLoader reads it; each message stays as Gson reads an untyped JSON object.
 */
public class MessageTList extends TList<Object> {
}
