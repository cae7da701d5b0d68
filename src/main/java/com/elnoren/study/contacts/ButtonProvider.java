/*
 * Lets callers obtain an Android Button from any implementing object.
 */
package com.elnoren.study.contacts;

import android.widget.Button;

public interface ButtonProvider {
    Button getButton();
}
