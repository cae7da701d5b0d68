/*
 * Builds a small dropdown PopupWindow whose rows are labelled from an array of string resource
 * ids, and reports each tap as the tapped row's resource id. The inner adapter renders one row per
 * entry of menuItems, and the item-click handler maps a position back to its id. Both read the
 * field when they run, so setMenuItems and setListener may be called before or after createPopup.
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

public class NoteMenuPopup {

    /**
     * Defaults to two entries. Setting it to null makes getCount throw when the list lays out.
     */
    private int[] menuItems = new int[]{R.string.myfriend_createGroup, R.string.common_batch_edit};
    private OnMenuItemClickListener listener;

    public void setMenuItems(int[] menuItems) {
        this.menuItems = menuItems;
    }

    public PopupWindow createPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);

        // Width is fixed at 112dp converted to pixels for the device density. Height wraps the
        // list content.
        final PopupWindow defaultPop = new PopupWindow(contentView, DensityUtils.dp2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView lv = (ListView) contentView.findViewById(R.id.listView);
        MenuAdapter adapter = new MenuAdapter();
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // The position indexes menuItems directly, so a tap on row 1 with the default
                    // array reports R.string.common_batch_edit, not 1.
                    int menuItemId = menuItems[position];
                    listener.onMenuItemClick(menuItemId);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // A non-null background together with outside-touchable and focusable lets a touch outside
        // the popup dismiss it.
        defaultPop.setBackgroundDrawable(new BitmapDrawable());
        defaultPop.setOutsideTouchable(true);
        defaultPop.setFocusable(true);

        return defaultPop;
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is, and only its text is reset for the new position.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }
            TextView tvM = ((TextView) convertView.findViewById(R.id.tv_item));
            tvM.setText(menuItems[position]);

            return convertView;
        }

    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int textId);
    }
}
