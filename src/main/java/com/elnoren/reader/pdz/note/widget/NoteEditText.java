/*
 * An EditText that can draw ruled horizontal lines under each text row, in the style of notepaper.
 * The lines are drawn after the normal text drawing and follow scrolling. Their colour and
 * visibility can be toggled at runtime, and each toggle triggers a redraw.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class NoteEditText extends AppCompatEditText {

    private Paint linePaint;
    private boolean hasLine = true;

    public NoteEditText(Context context) {
        super(context);
        initPaint();
    }


    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(0xFF000000);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasLine) {
            drawLines(canvas);
        }
    }

    public void drawLines(Canvas canvas) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int scrollY = getScrollY();
        int right = getScrollX() + getWidth();
        int bottom = scrollY + getHeight() - paddingBottom;
        int step = getLineHeight();
        // Aligns the lines to the text rows: they fall at paddingTop plus a multiple of the line
        // height. Example: paddingTop 10, step 40, scrollY 0 gives Java's (-10) % 40 = -10, so
        // start = 50. With scrollY 100, 90 % 40 = 10, so start = 130 = 10 + 3*40.
        int start = scrollY + (step - ((scrollY - paddingTop) % step));
        // Stops before the bottom padding edge of the visible area, so no line is drawn under the
        // padding.
        for (int y = start; y < bottom; y += step) {
            canvas.drawLine(0, y, right, y, linePaint);
        }
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
        invalidate();
    }
}
