/*
 * Click handler that deletes the activity's currently selected entry from its item list, then
 * tells the adapter to refresh.
 */
package com.selnevio.recordereditor;

import android.view.View;

class RecorderEditorDeleteClickListener implements View.OnClickListener {
    final RecorderEditorActivity.ItemMenuClickListener itemMenuListener;

    RecorderEditorDeleteClickListener(RecorderEditorActivity.ItemMenuClickListener itemMenuListener) {
        this.itemMenuListener = itemMenuListener;
    }

    @Override
    public void onClick(View v) {
        // Removes by index, so selectedPosition must lie within items; the same index is then
        // passed to notifyItemRemoved for the slot just emptied.
        itemMenuListener.activity.items.remove(itemMenuListener.activity.selectedPosition);
        itemMenuListener.activity.adapter.notifyItemRemoved(itemMenuListener.activity.selectedPosition);
        itemMenuListener.activity.adapter.notifyDataSetChanged();
    }
}
