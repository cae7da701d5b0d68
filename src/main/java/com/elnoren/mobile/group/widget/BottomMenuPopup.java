/*
 * Builds a full-screen popup at the bottom of a given view, with one row per queued MenuItem plus
 * a cancel button and a backdrop that both dismiss it. Callers queue items with addItem, may set a
 * selected id or item, then call showMenu. Tapping a row calls that item's onItemClick with its
 * title resource and id, then dismisses. Dismissal clears the item list, so items must be queued
 * again before each showing. A row's text colour comes from the item's own colours when it is
 * checkable, otherwise from a reference match against selectedItem.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuPopup {

    /**
     * Shared by addItem and showMenu and emptied by the dismiss listener, so it only holds items
     * queued since the last dismissal.
     */
    private List<MenuItem> items = new ArrayList<>();
    private MenuItem selectedItem;
    /**
     * Compared only against checkable items; it defaults to 0, so a checkable item with id 0 shows
     * as selected unless another id is set.
     */
    private int selectedId;

    public BottomMenuPopup() {
    }

    public void showMenu(final Context context, View view) {
        if (context == null)
            return;
        if (view == null)
            return;
        // Nothing is shown when no items are queued, for example on a second showMenu call after a
        // dismissal cleared the list.
        if (items.isEmpty())
            return;
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.layout_menu_pup, null);
        // Filling the screen both ways lets llRootView act as a backdrop whose tap closes the
        // popup.
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout llContainer = (LinearLayout) root.findViewById(R.id.llContainer);
        root.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        root.findViewById(R.id.llRootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        for (final MenuItem item : items) {
            // addItem accepts null, so null entries are skipped here rather than inflated.
            if (item == null) {
                continue;
            }
            View itemView = layoutInflater.inflate(R.layout.item_new_menu_pup, null);
            TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
            itemView.findViewById(R.id.rlRootView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The callback runs before dismiss, so the item list is still intact while it
                    // runs; dismissing then clears it.
                    item.onItemClick(item.getTitle(), item.getId());
                    popupWindow.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            tvName.setText(item.getTitle());

            // Only setId makes an item checkable; items without an id fall through to the
            // fixed-colour check against selectedItem.
            if (item.isCheckable()) {
                if (selectedId == item.getId()) {
                    tvName.setTextColor(item.getSelectedColor());
                } else {
                    tvName.setTextColor(item.getNormalColor());
                }
            } else {
                // Reference equality, so only the exact instance passed to setSelectedItem is
                // highlighted.
                if (selectedItem != null && selectedItem == item) {
                    tvName.setTextColor(context.getResources().getColor(R.color.elnoren_blue));
                } else {
                    tvName.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            }

            llContainer.addView(itemView);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (items != null) {
                    items.clear();
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A background is set together with outside-touchable and focusable so that taps outside
        // the content and the back key can close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns the same item for chaining; it does not reject nulls or duplicates.
     */
    public MenuItem addItem(MenuItem item) {
        items.add(item);
        return item;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setSelectedItem(MenuItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public static abstract class MenuItem {
        private int id;
        private boolean checkable;
        private int normalColor;
        private int selectedColor;

        public int getId() {
            return id;
        }

        /**
         * Any id, including 0, marks the item checkable, and nothing resets that flag.
         */
        public MenuItem setId(int id) {
            this.id = id;
            this.checkable = true;
            return this;
        }

        public boolean isCheckable() {
            return checkable;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public MenuItem setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public MenuItem setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        /**
         * Must return a string resource id, because showMenu passes it to TextView.setText and to
         * onItemClick as stringId.
         */
        public abstract int getTitle();

        public abstract void onItemClick(int stringId, int id);
    }

}
