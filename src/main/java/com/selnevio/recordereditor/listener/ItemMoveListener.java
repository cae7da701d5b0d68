/*
 * Receives row moves as from/to positions, and the position of a released row.
 */
package com.selnevio.recordereditor.listener;

public interface ItemMoveListener {
    void onItemMoved(int from, int to);

    void onItemReleased(int pos);
}
