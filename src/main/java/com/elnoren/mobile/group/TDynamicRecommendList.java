package com.elnoren.mobile.group;

import com.gartetor.to.TList;

import java.util.List;

/**
 * One page of feed recommendations; listTag holds the feed entries the recommendations go with.
 */
public class TDynamicRecommendList<T> extends TList<T> {
    private List<DynamicDataInfo> listTag;

    public List<DynamicDataInfo> getListTag() {
        return listTag;
    }

    public void setListTag(List<DynamicDataInfo> listTag) {
        this.listTag = listTag;
    }
}
