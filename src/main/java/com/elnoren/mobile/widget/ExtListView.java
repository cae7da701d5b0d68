package com.elnoren.mobile.widget;

public class ExtListView {
    public interface OnScrollListener {}
}
