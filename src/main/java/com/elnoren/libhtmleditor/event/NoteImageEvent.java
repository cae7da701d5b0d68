/*
 * Event wrapping one NoteImage; EditorImageHelper posts it after it writes an image's objectid.
 */
package com.elnoren.libhtmleditor.event;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageEvent {
    private NoteImage image;

    public NoteImageEvent(NoteImage image) {
        this.image = image;
    }

    public NoteImage getImage() {
        return image;
    }
}
