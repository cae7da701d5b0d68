/*
 * Builds a two-part screen in code: a height-capped strip of chosen items above a frame that holds
 * the contact picker. The chosen items come from the "selectedItems" extra, or start empty. The
 * strip's adapter and the delete listener work on that same SelPersonInfo object, so a delete
 * changes the data the strip shows. The strip is then redrawn and the picker page refreshed.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.widget.MaxHeightListView;
import com.gartetor.util.DensityUtils;

/**
 * Picks persons for a chat or a notice: the items chosen so far ("selectedItems", a SelPersonInfo)
 * in a strip whose rows can be deleted (SelectedDeleteListener), above the contact picker page
 * (ContactSelectFragment, given the intent's extras), which sets the result.
 */
public class SelPersonActivity extends BaseActivity {

    SelPersonInfo selectedItems;
    SearchFragment currentPage;
    private MaxHeightListView selectedList;
    private MemberListAdapter selectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        selectedItems = args.getParcelable("selectedItems");
        if (selectedItems == null) {
            selectedItems = new SelPersonInfo();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        selectedList = new MaxHeightListView(this);
        // Caps the strip at 120 dp, converted to pixels for this screen's density, so the picker
        // below keeps most of the height.
        selectedList.setMaxHeight(DensityUtils.dp2px(this, 120.0F));
        root.addView(selectedList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        // The frame needs an id so the fragment manager can place the picker in it and find it
        // again later.
        container.setId(android.R.id.widget_frame);
        // Zero height with weight 1 gives the frame all the height the strip leaves.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        selectedAdapter = new MemberListAdapter(this, selectedItems);
        selectedAdapter.setDeleteListener(new SelectedDeleteListener(this));
        selectedList.setAdapter(selectedAdapter);

        // After recreation the fragment manager has already restored the picker, so a new one is
        // added only when none is found.
        ContactSelectFragment page = (ContactSelectFragment) getSupportFragmentManager().findFragmentById(container.getId());
        if (page == null) {
            page = new ContactSelectFragment();
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(container.getId(), page).commit();
        }
        // Kept so the delete listener can refresh the picker page.
        currentPage = page;
        updateSelectedViews();
    }

    /** Redraws the strip of chosen items; it shows only while something is chosen. */
    void updateSelectedViews() {
        selectedAdapter.notifyDataSetChanged();
        selectedList.setVisibility(selectedItems.getSize() > 0 ? View.VISIBLE : View.GONE);
    }

    static class SelectedDeleteListener implements MemberListAdapter.MemberDeleteListener {
        final SelPersonActivity activity;

        SelectedDeleteListener(SelPersonActivity selPersonActivity) {
            this.activity = selPersonActivity;
        }

        @Override
        public void onDelete(Object obj) {
            // The item is removed first, so the redrawn strip and the refreshed picker both see
            // the smaller selection.
            this.activity.selectedItems.removeItem(obj);
            this.activity.updateSelectedViews();
            this.activity.currentPage.refresh();
        }
    }
}
