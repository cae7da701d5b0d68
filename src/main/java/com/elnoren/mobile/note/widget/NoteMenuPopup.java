/*
 * Builds a fixed three-row action menu in a PopupWindow and sends a tap to a NoteMenuListener by
 * row position. NoteMenuAdapter draws rows 0, 1 and 2 with a label and the note_edit, note_delete
 * and note_new icons, and the click handler maps the same positions to onEdit, onDelete and onNew,
 * so the two position tables must stay in step.
 */
package com.elnoren.mobile.note.widget;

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

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;

public class NoteMenuPopup {

    /**
     * Read at click time, so it may be set before or after createActionMenu.
     */
    private NoteMenuListener listener;

    public PopupWindow createActionMenu(final Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 112.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = root.findViewById(R.id.listView);
        listView.setAdapter(new NoteMenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Positions line up with the rows drawn by NoteMenuAdapter; with no listener a
                    // tap is ignored and the window stays open.
                    if (position == 0) {
                        listener.onEdit();
                        popupWindow.dismiss();
                    } else if (position == 1) {
                        listener.onDelete();
                        popupWindow.dismiss();
                    } else if (position == 2) {
                        listener.onNew();
                        popupWindow.dismiss();
                    }
                }
            }
        });

        // A background drawable with outside-touchable lets outside touches dismiss the window,
        // and focusable gives it key input.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        return popupWindow;
    }

    public void setListener(NoteMenuListener listener) {
        this.listener = listener;
    }

    private class NoteMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Items and ids carry no data; rows are identified only by position.
         */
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
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }

            TextView tv = convertView.findViewById(R.id.tv_item);
            // Every position below the count of 3 overwrites both text and icon, so a recycled row
            // never keeps the label of its previous position.
            if (position == 0) {
                tv.setText("编辑");
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_edit, 0, 0, 0);
            } else if (position == 1) {
                tv.setText("删除");
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_delete, 0, 0, 0);
            } else if (position == 2) {
                tv.setText("新建");
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_new, 0, 0, 0);
            }

            return convertView;
        }
    }

    public static interface NoteMenuListener {

        public void onEdit();

        public void onDelete();

        public void onNew();
    }
}
