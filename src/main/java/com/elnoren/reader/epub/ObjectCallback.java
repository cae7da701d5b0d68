/*
 * Callback that receives a ReaderSettings object.
 */
package com.elnoren.reader.epub;

public interface ObjectCallback {
    void onObject(ReaderSettings object);
}
