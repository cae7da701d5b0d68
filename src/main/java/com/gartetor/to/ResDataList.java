package com.gartetor.to;

/**
 * Envelope of a resource list reply; data is the page.
 */
public class ResDataList<T> extends TData<T> {
}
