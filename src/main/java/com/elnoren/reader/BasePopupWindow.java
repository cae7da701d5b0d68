package com.elnoren.reader;

import android.view.View;

/**
 * A legacy reader popup over the parent view: its content (mPopubView) is wired by initViews just
 * before each show, so what the subclass is given after construction (adapters, listeners, the
 * read mode) is in place by then.
 */
public class BasePopupWindow extends QaWindowController {

    protected View mPopubView;

    public BasePopupWindow(View parent, View view) {
        mPopubView = view;
        mQAWindow = new QaWindow(parent, view);
    }

    protected void initViews() {
    }

    @Override
    public void show() {
        initViews();
        super.show();
    }
}
