package com.selnevio.recordereditor.syncClass;

import com.selnevio.recordereditor.syncClass.adapter.PptAdapter;
import com.selnevio.recordereditor.syncClass.entity.PptItem;

/**
 * Toggles one row's selection, keeping selectedItems keyed by adapter position in step with each
 * item's selected flag.
 */
class PptListActivityClosure3 implements PptAdapter.OnItemClickListener {
    final PptListActivity activity;

    PptListActivityClosure3(PptListActivity pptListActivity) {
        this.activity = pptListActivity;
    }

    @Override
    public void onItemClick(int i) {
        PptItem pptItem = (PptItem) this.activity.items.get(i);
        if (this.activity.selectedItems.containsKey(i)) {
            // Boxing to Integer calls remove by key; an int argument would pick a different
            // overload if the map type changes.
            this.activity.selectedItems.remove(Integer.valueOf(i));
            pptItem.setSelected(false);
            this.activity.items.set(i, pptItem);
        } else {
            this.activity.selectedItems.put(i, pptItem);
            pptItem.setSelected(true);
            this.activity.items.set(i, pptItem);
        }
        // Redraws only the toggled row so its checkbox shows the new flag.
        this.activity.adapter.notifyItemChanged(i);
    }
}
