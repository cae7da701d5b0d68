package com.elnoren.libdetailview;

import android.view.View;

/**
 * Hears the detail view scroll: the web view part started moving, and the list came to rest.
 */
public interface OnScrollingListener {
    void onScrollStart(View v);

    void onScrollEnd();
}
