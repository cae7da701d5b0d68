/*
 * Builds a new popup on each createPopup call: an inflated layout whose list holds two fixed rows,
 * row 0 calling onCreateNote and the other row onOpenGroup. The listener is read from the field at
 * tap time, not captured when the popup is built. Showing the returned popup is left to the
 * caller; focusable, outside-touchable and with a background, it is dismissed by touches outside
 * it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;

/**
 * The feed's "create" menu: write a note, or go to the groups. The listener may be set after
 * the popup is built; it is read when a row is tapped.
 */
public class CreatePopupHelper {

    public interface Listener {
        void onCreateNote();

        void onOpenGroup();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopup(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        // The width is 140dp converted to pixels for the device; the height wraps the list.
        PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 140.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = root.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{"写笔记", "小组"}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing.
                if (listener == null) {
                    return;
                }
                // The array has two rows, so the else branch covers position 1, the groups row.
                if (position == 0) {
                    listener.onCreateNote();
                } else {
                    listener.onOpenGroup();
                }
            }
        });
        // A background drawable is set because PopupWindow on older platform versions only
        // dismisses on outside touch or back when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }
}
