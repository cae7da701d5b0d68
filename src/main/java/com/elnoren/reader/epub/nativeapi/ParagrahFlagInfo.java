/*
 * Holds two Bookmark positions, a start and an end, as public fields that also have plain getters
 * and setters; the setters store the reference as given.
 */
package com.elnoren.reader.epub.nativeapi;

public class ParagrahFlagInfo {
    public Bookmark paragrahStart;
    public Bookmark paragrahEnd;

    public Bookmark getParagrahStart() {
        return paragrahStart;
    }

    public void setParagrahStart(Bookmark paragrahStart) {
        this.paragrahStart = paragrahStart;
    }

    public Bookmark getParagrahEnd() {
        return paragrahEnd;
    }

    public void setParagrahEnd(Bookmark paragrahEnd) {
        this.paragrahEnd = paragrahEnd;
    }
}
