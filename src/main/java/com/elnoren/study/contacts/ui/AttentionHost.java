package com.elnoren.study.contacts.ui;

import android.widget.Button;

/**
 * A parent fragment that shows the attention (follow) lists as its pages and lends them its own
 * title-bar button, which then stands in for the page's right button.
 */
public interface AttentionHost {

    Button getButton();
}
