package com.gartetor.to;

/**
 * One page of a dynamic (activity feed) list.
 */
public class TDynamicList<T> extends TList<T> {
}
