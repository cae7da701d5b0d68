package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.gartetor.to.TData;
import com.gartetor.to.TDynamicList;

/**
 * Envelope of one page of the activity feed: {"result":1,"data":{"list":[...],...}}. The
 * recommendations cached for the first page are attached to it on the client.
 */
public class TDataDynamicList<T> extends TData<TDynamicList<T>> {
    private transient TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData;

    public TDynamicRecommendData<DynamicRecommend> gettDynamicRecommendData() {
        return tDynamicRecommendData;
    }

    public void settDynamicRecommendData(TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData) {
        this.tDynamicRecommendData = tDynamicRecommendData;
    }
}
