package com.elnoren.study.contacts.ui;

class SelPersonActivityClosure implements MemberListAdapter.MemberDeleteListener {
    final SelPersonActivity activity;

    SelPersonActivityClosure(SelPersonActivity selPersonActivity) {
        this.activity = selPersonActivity;
    }

    /**
     * Removes the item, then redraws the selected strip and the current page so both reflect the
     * removal.
     */
    @Override
    public void onDelete(Object obj) {
        this.activity.selectedItems.removeItem(obj);
        this.activity.updateSelectedViews();
        this.activity.currentPage.refresh();
    }
}
