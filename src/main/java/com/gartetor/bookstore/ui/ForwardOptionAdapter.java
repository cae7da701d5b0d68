package com.gartetor.bookstore.ui;

import android.content.Context;

import com.elnoren.mobile.forward.ForwardOption;

import java.util.List;

/**
 * The forward options list of {@link com.elnoren.mobile.forward.ForwardOptionAdapter}, which the book store pages
 * hold while shown and {@link #release()} when they go away.
 */
public class ForwardOptionAdapter extends com.elnoren.mobile.forward.ForwardOptionAdapter {

    public ForwardOptionAdapter(Context context, List<ForwardOption> options) {
        super(context, options);
    }

    /** Drops the options. */
    public void release() {
        setNotifyOnChange(true);
        clear();
    }
}
