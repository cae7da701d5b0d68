package com.elnoren.mobile.attention;

import android.widget.Button;

/**
 * A page hosting the contacts list whose top-bar button the list takes over (AttentionFragment).
 */
public interface AttentionHost {
    Button getButton();
}
