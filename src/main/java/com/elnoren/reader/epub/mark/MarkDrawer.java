/*
 * Single-method contract for painting one PageMark onto a view's canvas.
 */
package com.elnoren.reader.epub.mark;

import android.graphics.Canvas;
import android.view.View;

public interface MarkDrawer {
    void drawMark(View view, Canvas canvas, PageMark mark);
}
