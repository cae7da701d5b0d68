/*
 * Callback taking the new width and height after a size change.
 */
package com.elnoren.scan;

public interface SizeListener {
    void onChanged(int width, int height);
}
