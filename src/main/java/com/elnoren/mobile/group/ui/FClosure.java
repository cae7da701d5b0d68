package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.group.widget.ImageTapAttacher;

/**
 * Forwards a photo tap to the adapter's listener when one is set. Tap coordinates are dropped.
 */
class FClosure implements ImageTapAttacher.OnPhotoTapListener {
    final /* synthetic */ ResourceForwardAdapter this$0;

    FClosure(ResourceForwardAdapter resourceForwardAdapter) {
        this.this$0 = resourceForwardAdapter;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (this.this$0.listener != null) {
            this.this$0.listener.onPhotoTap();
        }
    }
}
