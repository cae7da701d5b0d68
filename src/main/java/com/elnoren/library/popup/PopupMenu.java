/*
 * Builds and shows a dropdown list of strings anchored to a view, configured through chained
 * setters that return the same instance. show reads the stored items, width, background and
 * listeners, measures a width when none is set, then creates a new focusable PopupWindow holding a
 * ListView backed by MenuAdapter. A tap hands the item's string to the ItemClickListener and, with
 * autoDismiss on, closes the window through dismiss.
 */
package com.elnoren.library.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.elnoren.library.R;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * toolbar中的菜单
 */
public class PopupMenu {

    /**
     * Setters clear and refill this list in place rather than replacing it.
     */
    private List<String> items = new ArrayList<>();

    /**
     * 0 or WRAP_CONTENT makes show measure the widest item; after that it holds the measured pixel
     * width, so later shows reuse it until setWidth resets it.
     */
    private int menuWidth;

    /**
     * Only the window from the latest show call; dismiss acts on this one.
     */
    private PopupWindow popupWindow;

    private Drawable background;

    private OnDismissListener dismissListener;

    private ItemClickListener itemClickListener;

    private boolean autoDismiss = true;

    public interface ItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Replaces all items with the entries of the string array resource resid.
     */
    public PopupMenu setItemsFromResource(Context context, @ArrayRes int resid) {
        items.clear();
        List<String> list = new ArrayList<>();
        items.addAll(Arrays.asList(context.getResources().getStringArray(resid)));
        return this;
    }

    /**
     * A null list just leaves the menu empty, and show then does nothing.
     */
    public PopupMenu setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        return this;
    }

    public PopupMenu setWidth(int width) {
        this.menuWidth = width;
        return this;
    }

    public PopupMenu setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public PopupMenu setOnItemClickListener(ItemClickListener l) {
        this.itemClickListener = l;
        return this;
    }

    public PopupMenu setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public PopupMenu setOnDismissListener(OnDismissListener l) {
        this.dismissListener = l;
        return this;
    }

    public PopupMenu show(View anchor) {
        return show(anchor, 0, 0);
    }

    public PopupMenu show(View anchor, int xoffset, int yoffset) {
        return show(anchor, xoffset, yoffset, Gravity.START | Gravity.TOP);
    }

    public PopupMenu show(final View anchor, int xoffset, int yoffset, int gravity) {
        // No window is created or shown without an anchor or when EmptyUtil reports no items.
        if (anchor == null || EmptyUtil.isEmpty(items)) {
            return this;
        }
        final Context context = anchor.getContext();
        if (menuWidth == WindowManager.LayoutParams.WRAP_CONTENT || menuWidth == 0) {
            View menuview = LayoutInflater.from(context).inflate(R.layout.cl_toolbar_menu_item, null);
            TextView textview = (TextView) menuview.findViewById(R.id.tv_menu);
            int menu_max_wdith = 0;
            // Measures each string with unspecified specs in one reused item view, so the width is
            // the text's natural width inside that row layout.
            for (String str : items) {
                textview.setText(str);
                textview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int w = textview.getMeasuredWidth();
                if (w > menu_max_wdith) {
                    menu_max_wdith = w;
                }
            }
            // E.g. items measuring 90, 120 and 75 px give 120 plus DensityUtil.dp2px(context, 8)
            // as the menu width.
            this.menuWidth = menu_max_wdith + DensityUtil.dp2px(context, 8.0f);
        }
        View menuView = LayoutInflater.from(context).inflate(R.layout.cl_toolbar_menu, null);
        // The final true makes the window focusable; its height follows the list.
        popupWindow = new PopupWindow(menuView, menuWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Without a background set, a plain white one is used.
        if (background == null) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        } else {
            popupWindow.setBackgroundDrawable(background);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(dismissListener);

        ListView menuListView = (ListView) menuView.findViewById(R.id.lv_menu);
        menuListView.setAdapter(new MenuAdapter(anchor.getContext(), items));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exceptions from the listener are caught and printed so the finally block still
                // runs.
                try {
                    if (itemClickListener != null) {
                        String str = (String) parent.getItemAtPosition(position);
                        itemClickListener.onItemClick(str);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                } finally {
                    // Runs whether or not a listener is set or it threw, so with autoDismiss on
                    // the menu closes after every tap.
                    if (autoDismiss) {
                        PopupMenu.this.dismiss();
                    }
                }
            }
        });

        // gravity, START|TOP by default, aligns the dropdown against the anchor, and the offsets
        // shift it in pixels.
        popupWindow.showAsDropDown(anchor, xoffset, yoffset, gravity);
        return this;
    }

    /**
     * Does nothing before the first show.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private final class MenuAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public MenuAdapter(Context context, List<String> items) {
            super(context, R.layout.cl_toolbar_menu_item, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for every position, never reusing convertView.
            View view = inflater.inflate(R.layout.cl_toolbar_menu_item, null);
            TextView textview = (TextView) view.findViewById(R.id.tv_menu);
            textview.setText(getItem(position));
            return view;
        }

    }
}
