/*
 * Callback that receives a single string.
 */
package com.elnoren.reader.epub;

public interface StringCallback {
    void onString(String s);
}
