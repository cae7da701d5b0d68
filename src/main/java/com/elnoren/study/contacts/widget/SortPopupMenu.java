/*
 * Builds a PopupWindow from the note_popupwindow layout whose list shows the string resources in
 * items. A tap dismisses the popup and then passes the row's position to the listener. Both items
 * and listener are read when the list draws or is tapped, so setItems and setListener take effect
 * even on a popup that was already created.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.study.contacts.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * The title menu of the friend lists: a short list of actions (by default group management,
 * sort and filter); the listener gets the tapped row's index and the popup closes.
 */
public class SortPopupMenu {

    public interface SortSelectListener {
        void onSortSelected(int index);
    }

    /**
     * By default, position 0 is group management, 1 is sort and 2 is filter.
     */
    private int[] items = {
            R.string.contacts_menu_group_manage,
            R.string.contacts_menu_sort,
            R.string.contacts_menu_filter,
    };
    private SortSelectListener listener;

    /** The rows as string resource ids; the index passed to the listener is the position here. */
    public void setItems(int[] items) {
        this.items = items;
    }

    public void setListener(SortSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new popup and a new adapter. The width is fixed at 112dp converted to
     * pixels, and the height wraps the list.
     */
    public PopupWindow createPopup(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(layout,
                DensityUtils.dp2px(context, 112.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instrumentation enter and exit calls bracket the whole handler, so the
                // dismiss and the listener call run between them.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The popup is dismissed before the listener runs, so the listener already sees it
                // closed.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onSortSelected(position);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Together with outside-touchable and focusable, the background drawable lets a touch
        // outside the popup or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array gives an empty list, so getView and getItem are never asked for a row.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row view is reused, and only its text is reset below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_popupwindow_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
            tv.setText(items[position]);
            return convertView;
        }
    }
}
