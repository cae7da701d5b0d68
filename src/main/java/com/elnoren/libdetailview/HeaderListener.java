/*
 * Callback contract for a refresh request and for a measured header view.
 */
package com.elnoren.libdetailview;

import android.view.View;

public interface HeaderListener {
    void onRefresh();

    void onHeaderMeasured(View headerView);
}
