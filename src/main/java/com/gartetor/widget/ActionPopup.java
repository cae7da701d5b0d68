/*
 * A vertical popup list built from action strings. init creates the row views and the PopupWindow,
 * the show overloads taking a View place it relative to an anchor, and a tap on a row passes that
 * row's text to every listener set. init must run before any show(View...) call or
 * setBackgroundResource, because until then the window and container are null. Only dismiss and
 * isShowing tolerate that.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Popup menu of text actions. Tapping an action hands its text to the listener that was set; the
 * popup stays open until the caller dismisses it.
 */
public class ActionPopup {

    /**
     * Both fields are null until init and are replaced on every later init.
     */
    private PopupWindow popupWindow;
    private LinearLayout container;

    /**
     * Six independent listener slots; a tap notifies each one that is non-null.
     */
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemSelectListener onItemSelectListener;
    private OnSelectListener onSelectListener;
    private OnItemClickListener onItemClickListener;
    private ItemClickListener itemClickListener;
    private ActionSelectListener actionSelectListener;

    /** Builds the popup with one row for each action. */
    public void init(Context context, List<String> actions) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        // The vertical padding is 12dp and the horizontal padding 24dp.
        int padding = dp(context, 12);
        for (final String action : actions) {
            TextView item = new TextView(context);
            item.setText(action);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifySelected(action);
                }
            });
            container.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The true flag makes the window focusable.
        popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable lets a tap outside the popup close
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /** Same as {@link #init(Context, List)}. */
    public void setItems(Context context, List<String> actions) {
        init(context, actions);
    }

    /** Same as {@link #init(Context, List)}. */
    public void setup(Context context, List<String> actions) {
        init(context, actions);
    }

    /** Same as {@link #init(Context, List)}. */
    public void create(Context context, List<String> actions) {
        init(context, actions);
    }

    /** Same as {@link #init(Context, List)}. */
    public void show(Context context, List<String> actions) {
        // This overload only builds the popup; nothing appears until a show(View, ...) overload is
        // called.
        init(context, actions);
    }

    public void setBackgroundResource(Context context, int resId) {
        container.setBackgroundResource(resId);
    }

    /** Shows the popup in the window of anchor, placed by gravity, just below the anchor. */
    public void show(View anchor, int gravity) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // The y offset is the anchor's top in its window plus its height. For example, a top of
        // 300 and a height of 48 give y=348, with x=0, and the gravity decides how these offsets
        // are applied.
        show(anchor, gravity, 0, location[1] + anchor.getHeight());
    }

    /** Shows the popup in the window of anchor, placed by gravity with the given offsets. */
    public void show(View anchor, int gravity, int x, int y) {
        // This throws if init has not run, because popupWindow is still null.
        popupWindow.showAtLocation(anchor, gravity, x, y);
    }

    /** Same as {@link #show(View, int)}. */
    public void showAt(View anchor, int gravity) {
        show(anchor, gravity);
    }

    public void dismiss() {
        // This is safe before init and when the popup is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnActionSelectListener(ActionSelectListener listener) {
        actionSelectListener = listener;
    }

    /**
     * The listeners are called in this fixed order; the popup itself stays open afterwards.
     */
    private void notifySelected(String action) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(action);
        }
        if (onItemSelectListener != null) {
            onItemSelectListener.onSelect(action);
        }
        if (onSelectListener != null) {
            onSelectListener.onItemSelected(action);
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(action);
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(action);
        }
        if (actionSelectListener != null) {
            actionSelectListener.onActionSelected(action);
        }
    }

    private static int dp(Context context, int dp) {
        // This converts dp to pixels for the current display density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Callers implement one of the two methods; the other keeps its default. */
    public interface OnItemSelectedListener {
        /**
         * An implementer that overrides neither method gets a no-op, because onSelected is empty.
         */
        default void onItemSelected(String action) {
            onSelected(action);
        }

        default void onSelected(String action) {
        }
    }

    /** Callers implement one of the two methods; the other keeps its default. */
    public interface OnItemSelectListener {
        default void onSelect(String action) {
            onItemSelect(action);
        }

        default void onItemSelect(String action) {
        }
    }

    public interface OnSelectListener {
        void onItemSelected(String action);
    }

    public interface OnItemClickListener {
        void onItemClick(String action);
    }

    public interface ItemClickListener {
        void onItemClick(String action);
    }

    public interface ActionSelectListener {
        void onActionSelected(String action);
    }
}
