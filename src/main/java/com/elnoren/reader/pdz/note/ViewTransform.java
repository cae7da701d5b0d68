package com.elnoren.reader.pdz.note;

/**
 * Screen = note * zoomNumerator / zoomDenominator + offset; the note-to-screen scale is
 * getScale().
 */
public class ViewTransform {
    public float offsetX;
    public float offsetY;
    public float zoomNumerator = 1.0f;
    public float zoomDenominator = 1.0f;

    public float getScale() {
        return zoomNumerator / zoomDenominator;
    }
}
