package com.elnoren.mobile.group;

import com.gartetor.to.TData;

/**
 * Envelope of the feed's recommendations: {"result":1,"data":{"list":[...],"listTag":[...]}}.
 */
public class TDynamicRecommendData<T> extends TData<TDynamicRecommendList<T>> {
}
