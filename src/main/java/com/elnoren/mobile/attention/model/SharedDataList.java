package com.elnoren.mobile.attention.model;

import com.gartetor.to.TList;

/**
 * One page of shared data: the page, page count, total and the items.
 */
public class SharedDataList extends TList<SharedData> {
}
