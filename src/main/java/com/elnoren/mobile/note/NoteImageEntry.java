/*
 * Pairs a path string with a NoteImage. Both fields are public and also reachable through getters
 * and setters, and the constructor sets both at once.
 */
package com.elnoren.mobile.note;

public class NoteImageEntry {
    public String path;
    public NoteImage image;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public NoteImage getImage() {
        return image;
    }

    public void setImage(NoteImage image) {
        this.image = image;
    }

    public NoteImageEntry(String path, NoteImage image) {
        this.path = path;
        this.image = image;
    }
}
