package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.group.widget.ImageTapAttacher;

/**
 * Forwards a view tap to the adapter's listener when one is set, ignoring the coordinates.
 */
class FClosure2 implements ImageTapAttacher.OnViewTapListener {
    final /* synthetic */ ResourceForwardAdapter this$0;

    FClosure2(ResourceForwardAdapter resourceForwardAdapter) {
        this.this$0 = resourceForwardAdapter;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (this.this$0.listener != null) {
            this.this$0.listener.onViewTap();
        }
    }
}
