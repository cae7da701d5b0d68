/*
 * Builds PopupWindows from ordered arrays of action codes. Each create method picks its codes, and
 * create inflates a popup 140dp wide whose ListView shows labelOf for each code through
 * MenuAdapter. A row click closes the popup and hands the code at that position to perform, which
 * calls the matching Callback method. The same array backs both the adapter and the click
 * listener, so row i always shows and performs actions[i]. The callback is read at click time, so
 * it may be set after the popup is built, and a null callback just closes the menu.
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
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of the note home's title bar. The rows depend on where the user is: the own
 * note list, the shared list, or inside a notebook. A row tells the callback and closes the menu.
 */
public class NoteMorePopup {

    /**
     * Each method matches one action code; from a given popup only the methods whose codes are in
     * that menu can be called.
     */
    public interface Callback {
        void onNewNoteBook();

        void onNewNote();

        void onNewFolder();

        void onForward();

        void onAddToResource();

        void onCreateFolder();

        void onEditNoteBook();

        void onOpenDraftBox();
    }

    /**
     * These codes are only keys for perform and labelOf; they need only be distinct, and their
     * values do not set the row order.
     */
    private static final int NEW_NOTE = 0;
    private static final int NEW_NOTE_BOOK = 1;
    private static final int NEW_FOLDER = 2;
    private static final int CREATE_FOLDER = 3;
    private static final int EDIT_NOTE_BOOK = 4;
    private static final int FORWARD = 5;
    private static final int ADD_TO_RESOURCE = 6;
    private static final int DRAFT_BOX = 7;

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The own note list: new note, new notebook, drafts. */
    public PopupWindow createMyNoteMenu(Context context) {
        // Array order is row order, top to bottom.
        return create(context, new int[]{NEW_NOTE, NEW_NOTE_BOOK, DRAFT_BOX});
    }

    /** The shared list: new note, new shared notebook, drafts. */
    public PopupWindow createSharedMenu(Context context) {
        return create(context, new int[]{NEW_NOTE, CREATE_FOLDER, DRAFT_BOX});
    }

    /**
     * Inside a notebook: new note, a sub-notebook only in a first-level notebook, editing the
     * notebook where editable, forwarding and adding to resources where allowed.
     */
    public PopupWindow createNoteBookMenu(Context context, boolean editable, boolean shareable, boolean isFirstClass, NoteBook noteBook) {
        // Example: editable and shareable true, isFirstClass false, noteBook non-null gives
        // NEW_NOTE, EDIT_NOTE_BOOK, FORWARD, ADD_TO_RESOURCE. With noteBook null, only new note
        // and, for a first-level notebook, the folder row remain.
        List<Integer> rows = new ArrayList<>();
        rows.add(NEW_NOTE);
        if (isFirstClass) {
            rows.add(NEW_FOLDER);
        }
        if (editable && noteBook != null) {
            rows.add(EDIT_NOTE_BOOK);
        }
        if (shareable && noteBook != null) {
            rows.add(FORWARD);
            rows.add(ADD_TO_RESOURCE);
        }
        // Unboxes the list into the int[] that create and MenuAdapter take.
        int[] actions = new int[rows.size()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = rows.get(i);
        }
        return create(context, actions);
    }

    private PopupWindow create(Context context, final int[] actions) {
        View root = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        // The 140dp width is converted to pixels for the current screen; the height wraps however
        // many rows the menu has.
        final PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 140.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = root.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter(actions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before the callback check, so a tap closes the menu even with no
                // callback set.
                popupWindow.dismiss();
                if (callback != null) {
                    perform(actions[position]);
                }
            }
        });
        // A PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions; the empty BitmapDrawable supplies one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Focusable lets the popup take key events, so the back key closes it.
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    /**
     * Codes with no case do nothing.
     */
    private void perform(int action) {
        switch (action) {
            case NEW_NOTE:
                callback.onNewNote();
                break;
            case NEW_NOTE_BOOK:
                callback.onNewNoteBook();
                break;
            case NEW_FOLDER:
                callback.onNewFolder();
                break;
            case CREATE_FOLDER:
                callback.onCreateFolder();
                break;
            case EDIT_NOTE_BOOK:
                callback.onEditNoteBook();
                break;
            case FORWARD:
                callback.onForward();
                break;
            case ADD_TO_RESOURCE:
                callback.onAddToResource();
                break;
            case DRAFT_BOX:
                callback.onOpenDraftBox();
                break;
            default:
                break;
        }
    }

    /**
     * NEW_FOLDER and CREATE_FOLDER show the same text but call different callback methods; an
     * unknown code gets an empty label.
     */
    private static String labelOf(int action) {
        switch (action) {
            case NEW_NOTE:
                return "新建笔记";
            case NEW_NOTE_BOOK:
                return "新建笔记本";
            case NEW_FOLDER:
            case CREATE_FOLDER:
                return "新建文件夹";
            case EDIT_NOTE_BOOK:
                return "编辑";
            case FORWARD:
                return "转发";
            case ADD_TO_RESOURCE:
                return "添加到资源";
            case DRAFT_BOX:
                return "草稿箱";
            default:
                return "";
        }
    }

    private static class MenuAdapter extends BaseAdapter {
        private final int[] actions;

        MenuAdapter(int[] actions) {
            this.actions = actions;
        }

        @Override
        public int getCount() {
            return actions.length;
        }

        @Override
        public Object getItem(int position) {
            return actions[position];
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, matching the position lookup in the click listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only its text is set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }
            TextView tv = convertView.findViewById(R.id.tv_item);
            tv.setText(labelOf(actions[position]));
            return convertView;
        }
    }
}
