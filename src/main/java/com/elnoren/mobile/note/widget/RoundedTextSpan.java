/*
 * Draws a text range over a rounded background in its own colours, replacing the plain text.
 * getSize stores the width it reports and draw reuses it, so the text must be measured before it
 * is drawn.
 */
package com.elnoren.mobile.note.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedTextSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;
    private int padding;
    private int width;
    private int spareValue;

    public RoundedTextSpan(int backgroundColor, int textColor, int padding) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.padding = padding;

    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int i, int i1, Paint.FontMetricsInt fontMetricsInt) {
        // Text width plus padding on each side; with padding 4 and text 30 wide, the result is 38.
        width = (int) (padding * 2 + paint.measureText(charSequence, i, i1));
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        // Spans the font's ascent to descent around the baseline y; padding is also the corner
        // radius, and the text starts padding to the right of x.
        RectF rect = new RectF(x, y + paint.ascent(), x + width, y + paint.descent());
        canvas.drawRoundRect(rect, padding, padding, paint);
        paint.setColor(textColor);
        canvas.drawText(charSequence, start, end, x + padding, y, paint);
    }
}
