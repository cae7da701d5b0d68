package com.elnoren.mobile.notify.bean;

import com.gartetor.to.TData;

/**
 * Response envelope whose data is one page of items with the value that fetches the next page:
 * {"result":1,"msg":"...","data":{"list":[...],"lastValue":"..."}}.
 */
public class TDataListLastId<T> extends TData<TListLastId<T>> {

    @Override
    public TListLastId<T> getData() {
        return super.getData();
    }
}
