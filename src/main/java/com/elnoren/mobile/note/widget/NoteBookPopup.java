/*
 * Builds three kinds of dropdown PopupWindow for a notebook screen, each a ListView of
 * string-resource labels that sends a tap to a NoteBookMenuListener. Each create method first
 * stores the label ids for its case in the shared menuLabelIds field, then attaches a
 * MenuItemAdapter that reads that field whenever rows are drawn, so one instance shows the labels
 * of whichever create method ran last. The adapter reports each label id as the row id, and the
 * click handlers compare that id to pick the listener method before dismissing the window. The
 * handlers read listener at click time, so setListener may be called before or after a popup is
 * created.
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
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.util.DensityUtils;

public class NoteBookPopup {

    /**
     * Resource ids of the labels for the current menu, in display order; each create method
     * replaces the array, and MenuItemAdapter reads it live for count, text and row ids.
     */
    private int[] menuLabelIds;

    /**
     * Builds the short two-label menu; unlike the other two menus its width comes from
     * dp2px(context, 104).
     */
    public PopupWindow createSimpleMenu(final Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        context.getResources();
        menuLabelIds = new int[]{
                R.string.pcenter_notes_my_createfolder,
                R.string.pcenter_notes_my_reorder
        };
        final PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 104.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = root.findViewById(R.id.listView);
        // menuLabelIds must be assigned before rows are drawn, because getCount reads its length.
        listView.setAdapter(new MenuItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap does nothing and the popup stays open; with one, the
                // row id from getItemId picks the callback, and the window is dismissed afterwards
                // even when the id matches no branch.
                if (listener != null) {
                    // item ids are the string resource ids of the menu labels
                    if (id == 2131692117L) {
                        listener.onCreateFolder();
                    } else if (id == 2131692118L) {
                        listener.onShareRange();
                    } else if (id == 2131692119L) {
                        listener.onReorder();
                    } else if (id == 2131692120L) {
                        listener.onMove();
                    }
                    popupWindow.dismiss();
                }
            }
        });

        // A background drawable together with outside-touchable lets a touch outside the window
        // dismiss it, and focusable gives the window key input such as back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        return popupWindow;
    }

    /**
     * Picks a label set from three flags and the notebook's operable value, then builds the menu
     * the same way as createSimpleMenu. Example: a course folder that is mine, open and has
     * getOperable() of 1 gets five labels, starting with share range; the same folder with
     * operable 0 gets three. noteBook must be non-null in every case that reads getOperable, which
     * is all cases except non-owned course folders that are not open and non-owned regular
     * folders.
     */
    public PopupWindow createFullMenu(final Context context, boolean isMine,
                                      boolean isCourseFolder, boolean isOpenFolder,
                                      NoteBook noteBook) {
        View root = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        context.getResources();

        // isOpenFolder matters only for course folders; other folders branch on ownership and
        // operable alone.
        if (isCourseFolder) {
            if (isMine) {
                if (isOpenFolder) {
                    if (noteBook.getOperable() != 0) {
                        menuLabelIds = new int[]{
                                R.string.pcenter_notes_share_range,
                                R.string.pcenter_notes_my_createfolder,
                                R.string.pcenter_notes_my_reorder,
                                R.string.create_folder_subject,
                                R.string.menu_group_list_transfer
                        };
                    } else {
                        menuLabelIds = new int[]{
                                R.string.pcenter_notes_my_reorder,
                                R.string.create_folder_subject,
                                R.string.menu_group_list_transfer
                        };
                    }
                } else {
                    if (noteBook.getOperable() != 0) {
                        menuLabelIds = new int[]{
                                R.string.pcenter_notes_my_createfolder,
                                R.string.pcenter_notes_my_reorder,
                                R.string.create_folder_subject,
                                R.string.menu_group_list_transfer
                        };
                    } else {
                        menuLabelIds = new int[]{
                                R.string.create_folder_subject,
                                R.string.pcenter_notes_my_reorder,
                                R.string.menu_group_list_transfer
                        };
                    }
                }
            } else {
                // Non-owned course folders get the share-range label only when they are open and
                // operable, and it is then placed last.
                if (isOpenFolder) {
                    if (noteBook.getOperable() != 0) {
                        menuLabelIds = new int[]{
                                R.string.pcenter_notes_my_reorder,
                                R.string.menu_group_list_transfer,
                                R.string.create_folder_subject,
                                R.string.pcenter_notes_share_range
                        };
                    } else {
                        menuLabelIds = new int[]{
                                R.string.pcenter_notes_my_reorder,
                                R.string.menu_group_list_transfer,
                                R.string.create_folder_subject
                        };
                    }

                } else {
                    menuLabelIds = new int[]{
                            R.string.pcenter_notes_my_reorder,
                            R.string.menu_group_list_transfer,
                            R.string.create_folder_subject
                    };
                }
            }
        } else {
            if (isMine) {
                if (noteBook.getOperable() != 0) {
                    menuLabelIds = new int[]{
                            R.string.pcenter_notes_my_createfolder,
                            R.string.pcenter_notes_my_reorder,
                            R.string.create_folder_subject,
                            R.string.menu_group_list_transfer
                    };
                } else {
                    menuLabelIds = new int[]{
                            R.string.pcenter_notes_my_reorder,
                            R.string.create_folder_subject,
                            R.string.menu_group_list_transfer
                    };
                }
            } else {
                // Non-owned regular folders get the same three labels as closed non-owned course
                // folders, whatever the operable value is.
                menuLabelIds = new int[]{
                        R.string.pcenter_notes_my_reorder,
                        R.string.menu_group_list_transfer,
                        R.string.create_folder_subject
                };
            }
        }

        final PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 112.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = root.findViewById(R.id.listView);
        listView.setAdapter(new MenuItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch works as in createSimpleMenu, by label id, but covers this menu's wider
                // label set; a tap on a row whose id matches no branch still dismisses the window.
                if (listener != null) {
                    // item ids are the string resource ids of the menu labels
                    if (2131692117L == id) {
                        listener.onCreateFolder();
                    } else if (R.string.pcenter_notes_share_range == id) {
                        listener.onShareRange();
                    } else if (2131691412L == id) {
                        listener.onTransferNotes();
                    } else if (2131690445L == id) {
                        listener.onCreateSubject();
                    } else if (2131692119L == id) {
                        listener.onReorder();
                    } else if (id == 2131692128L) {
                        listener.onDelete();
                    }
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        return popupWindow;
    }

    /**
     * Builds a one-item menu whose only branch calls onCreateFolder; because it overwrites
     * menuLabelIds, popups created earlier from this instance show this single label when their
     * rows are redrawn.
     */
    public PopupWindow createFolderMenu(final Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);

        menuLabelIds = new int[]{
                R.string.pcenter_notes_my_createfolder,
        };
        final PopupWindow popupWindow = new PopupWindow(root, DensityUtils.dp2px(context, 112.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = root.findViewById(R.id.listView);
        listView.setAdapter(new MenuItemAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    if (id == 2131692117L) {
                        listener.onCreateFolder();
                    }
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        return popupWindow;
    }

    /**
     * Read at click time by all three menus' handlers, so a later setListener call also affects
     * popups already created.
     */
    private NoteBookMenuListener listener;

    public void setListener(NoteBookMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Presents menuLabelIds as rows; each row's item and id are the label resource id itself,
     * which is what the click handlers compare against.
     */
    private class MenuItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuLabelIds.length;
        }

        @Override
        public Object getItem(int position) {
            return menuLabelIds[position];
        }

        @Override
        public long getItemId(int position) {
            return menuLabelIds[position];
        }

        @Override
        public View getView(int position, View cView, ViewGroup parent) {
            View convertView = cView;
            // Reuses a recycled row when one is given and inflates only otherwise; the skin
            // background and text color are applied on every bind so that reused rows follow the
            // current night mode.
            if (cView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);

            View root = convertView.findViewById(R.id.container);
            root.setBackgroundResource(NightModeHelper.getSkinResourceId(parent.getContext(), R.drawable.selector_list_item));
            tvItem.setTextColor(NightModeHelper.getSkinColor(parent.getContext(), R.color.CommentTextColor));

            // getItem boxes the int, so this cast unboxes it back to the resource id that setText
            // resolves.
            int menuId = (int) getItem(position);
            tvItem.setText(menuId);
            return convertView;
        }
    }

    /**
     * Callbacks for menu choices; the click handlers in this class reach only some of them, and
     * which ones depends on the menu that was created.
     */
    public static interface NoteBookMenuListener {
        public void onCreateFolder();

        public void onShareRange();

        public void onRenameFolder();

        public void onTransferNotes();

        public void onCreateSubject();

        public void onReorder();

        public void onDelete();

        public void onMove();
    }
}
