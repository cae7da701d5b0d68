/*
 * Extends ExpressionListener with one more callback, onToolSelected, which takes an int.
 */
package com.elnoren.libhtmleditor.editor;

import com.elnoren.mobile.chat.ui.ExpressionListener;

public interface ToolSelectListener extends ExpressionListener {

    void onToolSelected(int toolStringId);
}
