package com.selnevio.recordereditor;

import com.selnevio.util.KeyboardVisibilityListener;

/**
 * Relayouts the page whenever the soft keyboard opens or closes; both heights are ignored.
 */
class WebPageActivityClosure implements KeyboardVisibilityListener.KeyboardListener {
    final WebPageActivity activity;
    
    WebPageActivityClosure(WebPageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onKeyboardClosed(int windowParentHeight) {
        this.activity.updateLayout();
    }
    
    @Override
    public void onKeyboardOpened(int height) {
        this.activity.updateLayout();
    }
}
