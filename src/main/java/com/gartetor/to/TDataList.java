package com.gartetor.to;

/**
 * Envelope whose data is one page of items: {"result":1,"data":{"list":[...],"allCount":..}}.
 */
public class TDataList<T> extends TData<TList<T>> {

    @Override
    public TList<T> getData() {
        return super.getData();
    }
}
