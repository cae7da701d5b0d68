package com.gartetor.to;

import java.util.List;

/**
 * Envelope whose data is the item array itself: {"result":1,"data":[...]}.
 */
public class TDataListNew<T> extends TData<List<T>> {

    @Override
    public List<T> getData() {
        return super.getData();
    }
}
