/*
 * Template popup window whose constructor calls setupWindow, inflates the layout from getLayoutId
 * as content, then runs initContent and bindEvents. All of this runs before any subclass
 * constructor body or field initializer.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow{

    protected Context context;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;

        setupWindow();
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied.
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);

        initContent(contentView);
        bindEvents();
    }

    protected abstract void setupWindow();

    protected abstract void initContent(View contentView);

    protected abstract int getLayoutId();

    protected abstract void bindEvents();
}
