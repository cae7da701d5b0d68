/*
 * Builds a popup menu entirely in code: a white vertical LinearLayout of TextView rows inside a
 * focusable PopupWindow. Each row carries a fixed index from 0 to 5, and a switch maps that index
 * to one listener method. The listener is read when a row is tapped, not when the window is built,
 * so a listener set after createPopupWindow still takes effect. With no listener set, a tap only
 * closes the popup.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The "+" menu of a messages folder: new sub-folder (only where a folder may hold one), new group chat, new
 * notice, clear the red points, add a friend, scan.
 */
public class ConversationAddMenu {

    public interface OnMenuItemClickListener {
        void onCreateFolder();

        void onCreateGroup();

        void onCreateNotice();

        void onClearRedPoint();

        void onAddFriend();

        void onScan();
    }

    /**
     * May be null, in which case a tap only dismisses the popup.
     */
    private OnMenuItemClickListener listener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /** The menu's window; folderEnabled shows the new-folder item. A tapped item closes it. */
    public PopupWindow createPopupWindow(Context context, boolean folderEnabled) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The final true makes the window focusable, so it receives touches and the back key.
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background drawable together with outside touch lets a touch outside the
        // window close it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // When folderEnabled is false, index 0 is never added, but the other rows keep indexes 1
        // to 5. For example, the first visible row is then the group chat item, and it still calls
        // onCreateGroup.
        if (folderEnabled) {
            addItem(layout, popup, context.getString(R.string.public_new_folder), 0);
        }
        addItem(layout, popup, context.getString(R.string.pcenter_message_conversation), 1);
        addItem(layout, popup, context.getString(R.string.conversation_menu_notice), 2);
        addItem(layout, popup, context.getString(R.string.conversation_menu_clear_red_point), 3);
        addItem(layout, popup, context.getString(R.string.conversation_menu_add_friend), 4);
        addItem(layout, popup, context.getString(R.string.conversation_menu_scan), 5);
        return popup;
    }

    private void addItem(LinearLayout layout, final PopupWindow popup, String text, final int which) {
        TextView item = new TextView(layout.getContext());
        item.setText(text);
        // Converts 12dp to pixels. A density of 2.0 gives 24px; a density of 1.5 gives 18px, since
        // the cast truncates.
        int padding = (int) (12 * layout.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the popup closes whether or not a listener is set.
                popup.dismiss();
                if (listener == null) {
                    return;
                }
                switch (which) {
                    case 0:
                        listener.onCreateFolder();
                        break;
                    case 1:
                        listener.onCreateGroup();
                        break;
                    case 2:
                        listener.onCreateNotice();
                        break;
                    case 3:
                        listener.onClearRedPoint();
                        break;
                    case 4:
                        listener.onAddFriend();
                        break;
                    // Catches index 5, the only other index passed here.
                    default:
                        listener.onScan();
                        break;
                }
            }
        });
        // Rows stack in the order addItem is called, which is the order the user sees.
        layout.addView(item);
    }
}
