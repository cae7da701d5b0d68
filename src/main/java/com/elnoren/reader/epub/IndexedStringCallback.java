/*
 * Callback that receives a string together with an integer index.
 */
package com.elnoren.reader.epub;

public interface IndexedStringCallback {
    void onIndexedString(int index, String value);
}
