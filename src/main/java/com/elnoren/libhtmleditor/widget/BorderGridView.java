/*
 * Paints the grid's cells first and then draws light grey one-pixel lines over them: a right edge
 * for every cell not ending a row and a bottom edge under every child cell.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid of tool buttons with a thin line between the cells.
 */
public class BorderGridView extends GridView {

    private final Paint paint = new Paint();

    public BorderGridView(Context context) {
        this(context, null);
    }

    public BorderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#E5E5E5"));
        paint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        // With zero columns the modulo below would throw, so nothing is drawn over the cells then.
        if (columns <= 0) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            // With 3 columns, children 2, 5 and 8 end their rows and get no right line, so the
            // grid's outer right edge stays bare.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
            }
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
        }
    }
}
