/*
 * Holds the current drawing settings as public fields. createTool and createColor build a fresh
 * object from these fields on each call, so a later field change only affects tools and colours
 * made after it.
 */
package com.elnoren.reader.pdz.note;

public class NoteConfig {
    public int toolType;
    public int colorValue;
    public int strokeWidth;
    public boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public NoteTool createTool() {
        return new NoteTool(toolType);
    }

    public NoteColor createColor() {
        return new NoteColor(colorValue);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
