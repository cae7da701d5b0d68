package com.elnoren.reader.note;

/**
 * What a note's menu or tag editor reports to its popup container.
 */
public interface NoteMenuAction {

    void onMenuOpen(int mode);

    void onMenuClose();

    void onMenuModeChanged(int paint);

    /** The popup steps aside (e.g. while a colour is tried) without closing. */
    void onMenuHideNote();

    /** An action in the editor was done (the tag was deleted). */
    default void onAction() {
        onMenuClose();
    }
}
