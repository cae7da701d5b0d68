/*
 * Wraps one packed ARGB colour int so it can act as a brush's colour source. applyTo hands this
 * object to the brush, which later reads the value back through getColor. The value is fixed at
 * construction, since there is no setter.
 */
package com.elnoren.reader.pdz.note;

import com.elnoren.reader.pdz.note.core.NoteBrush;
import com.elnoren.reader.pdz.note.core.NoteColorable;

public class NoteColor implements NoteColorable {
    /**
     * These are colour ints in the ARGB packing that Paint.setColor takes; NoteTool.setColorSource
     * passes the value on to that call.
     */
    public static final int COLOR_CYAN = 0x8000CCFF;
    public static final int COLOR_YELLOW = 0x80FFFF00;
    public static final int COLOR_RED = 0x80FF0000;
    public static final int COLOR_BLUE = 0x800000FF;
    public static final int COLOR_GREEN = 0x8035FF43;
    public static final int COLOR_BLACK = 0x80000000;
    public static final int COLOR_PURPLE = 0x80E09DFF;
    public static final int COLOR_DARK_BLUE = 0xFF157DD7;
    public static final int COLOR_LIGHT_YELLOW = 0x20FFFF00;

    private int color;

    public NoteColor() {
        // The default is COLOR_YELLOW.
        this(COLOR_YELLOW);
    }

    public NoteColor(int color) {
        this.color = color;
    }

    @Override
    public NoteColorable applyTo(NoteBrush brush) {
        brush.setColorSource(this);
        return this;
    }

    @Override
    public int getColor() {
        return color;
    }
}
