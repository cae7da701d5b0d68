/* Stand-in for kareluo's option menu views (not served): a row of menu entries that reports the one clicked. */
package me.kareluo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionMenuView extends LinearLayout {
    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }

    private OnOptionMenuClickListener listener;

    public OptionMenuView(Context context) {
        this(context, null);
    }

    public OptionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOptionMenuClickListener(OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    /** Shows the entries of a menu resource (their ids and titles). */
    public void inflate(int menuRes) {
        android.view.Menu menu = new android.widget.PopupMenu(getContext(), this).getMenu();
        new android.view.MenuInflater(getContext()).inflate(menuRes, menu);
        List<OptionMenu> menus = new ArrayList<>();
        // Only the ids and titles are taken, and each entry becomes a plain TextView, so menu
        // icons and the library's item styling are not shown.
        for (int i = 0; i < menu.size(); i++) {
            menus.add(new OptionMenu(menu.getItem(i).getItemId(), menu.getItem(i).getTitle()));
        }
        setOptionMenus(menus);
    }

    public void setOptionMenus(List<OptionMenu> menus) {
        removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            final int position = i;
            final OptionMenu menu = menus.get(i);
            TextView item = new TextView(getContext());
            item.setText(menu.getTitle());
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onOptionMenuClick(position, menu);
                }
            });
            addView(item);
        }
    }
}
