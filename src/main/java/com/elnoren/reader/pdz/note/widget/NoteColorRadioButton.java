/*
 * Draws a radio button as a filled colour circle, with an optional caption below it, and skips the
 * stock radio drawing entirely. The colour and caption come from styled XML attributes when
 * present. A checked button gets a half-transparent dark ring over the fill. Sizes are converted
 * from dp and sp at construction, so they follow the device density.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.cache.DisplayUtils;

public class NoteColorRadioButton extends AppCompatRadioButton {
    
    /**
     * Caption from XML; when null, onDraw draws no text.
     */
    private String text;
    /**
     * Fill colour of the circle; opaque white when XML attributes are given but omit it, and 0
     * (fully transparent) when built in code without attributes.
     */
    private int color;
    private Paint fillPaint;
    /**
     * Ring thickness in pixels (3dp), also subtracted from the diameter so a checked ring stays
     * inside the square.
     */
    private int strokeWidth;
    private int strokeColor;
    private Paint textPaint;

    public NoteColorRadioButton(Context context) {
        this(context, null);
    }

    public NoteColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // The typed array must be recycled after reading, which the next lines do.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lib_reader_NoteColorButton);
            color = a.getColor(R.styleable.lib_reader_NoteColorButton_lib_reader_ncb_color, 0xffffffff);
            text = a.getString(R.styleable.lib_reader_NoteColorButton_lib_reader_ncb_text);
            a.recycle();
        }
        initPaints();
    }

    private void initPaints() {
        strokeWidth = DisplayUtils.dpToPx(getContext(), 3.0F);
        strokeColor = Color.argb(128, 0, 0, 0);
        fillPaint = new Paint();
        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 14.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(51, 51, 51));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the circle and caption appear. Example: a 60x80 px
        // view with a 9 px stroke gives size 60, radius (60-9)/2 = 25 and center 30, so the ring's
        // outer edge reaches 29.5 px.
        int size = Math.min(getWidth(), getHeight());
        int radius = (size - strokeWidth) / 2;
        int center = size / 2;
        
        // 画圆
        fillPaint.setColor(color);
        // The circle is drawn twice at the same radius, first in the fill colour and then as a
        // translucent stroke, which produces the selected ring.
        if (isChecked()) {
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(center, center, radius, fillPaint);
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(strokeColor);
            canvas.drawCircle(center, center, radius, fillPaint);
        } else {
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(center, center, radius, fillPaint);
        }
        // 文字
        if (text != null) {
            int offset = DisplayUtils.dpToPx(getContext(), 18.0F);
            // The text baseline sits 18dp below the bottom of the square the circle occupies, so
            // the caption is only visible when the view is tall enough to leave room under the
            // circle.
            canvas.drawText(text, center, size + offset, textPaint);
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Only the field changes; the new colour shows on the next draw.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
