package com.elnoren.reader.note;

/**
 * A note on the legacy reader's page that the popup container selects and edits: a drawn layer
 * (NoteLayer) or a text tag (TagLayer). A drawn layer is removed by discard, a tag by delete; each
 * of the two forwards to the other, so an item overrides at least one of them.
 */
public interface NoteItem {

    boolean isSelected();

    void setSelected(boolean selected);

    void show();

    void setColor(int color);

    void setPenWidth(int width);

    default void highlight() {
    }

    default void unhighlight() {
    }

    /** Chosen in the popup container: shown highlighted. */
    default void select() {
        highlight();
    }

    default void deselect() {
        unhighlight();
    }

    default void discard() {
        delete();
    }

    default void delete() {
        discard();
    }

    default void onEnterEdit() {
    }

    default void onExitEdit() {
    }
}
