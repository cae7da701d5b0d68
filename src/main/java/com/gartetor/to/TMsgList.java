package com.gartetor.to;

import java.util.List;

/**
 * Envelope whose "msg" is a list of items.
 */
public class TMsgList<T> extends TMsg<List<T>> {

    @Override
    public List<T> getMsg() {
        return super.getMsg();
    }
}
