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
    /** Scale of the page bitmap against the book's page size (BookInfo), with which notes are stored. */
    public float pageScale = 1.0f;

    public float getScale() {
        return zoomNumerator / zoomDenominator;
    }
}
