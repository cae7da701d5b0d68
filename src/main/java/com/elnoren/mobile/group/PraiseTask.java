package com.elnoren.mobile.group;

import android.content.Context;

/**
 * Sends a praise or cancel-praise url: a GroupRequestTask, the callback getting the answer as a
 * TData.
 */
public class PraiseTask extends GroupRequestTask {

    public PraiseTask(Context context) {
        super(context);
    }

    /**
     * Same as start.
     */
    public void startTask(String[] urls) {
        start(urls);
    }
}
