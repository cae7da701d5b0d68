/*
 * Turns a tap on a folder's options menu into an OptionsListener call. setOptions fills the menu
 * from a string array, and MenuPopup closes the menu and passes on the tapped position.
 * onItemClick then picks the method by that position.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;

/**
 * A folder's options menu: its items (setOptions, R.array.my_folder_options) call the
 * OptionsListener's methods in the listener's order.
 */
public class OptionsPopup extends MenuPopup {

    private OptionsListener listener;

    public OptionsPopup(Context context) {
        super(context);
    }

    public void setOptions(int arrayRes) {
        setItems(arrayRes);
    }

    public void setListener(OptionsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        // Without a listener, a tap only closes the menu.
        if (listener == null) {
            return;
        }
        switch (position) {
            case 0: listener.onCreateSubject(); break;
            case 1: listener.onSortFolder(); break;
            case 2: listener.onEditFolder(); break;
            case 3: listener.onFolderOptions(); break;
            case 4: listener.onAddResource(); break;
            case 5: listener.onAddNote(); break;
            case 6: listener.onCreateFolder(); break;
            case 7: listener.onScan(); break;
            case 8: listener.onImportFile(); break;
            case 9: listener.onCreateGroup(); break;
            case 10: listener.onCreateCourse(); break;
            // Positions past 10 call nothing, so an array with more than eleven items gives extra
            // entries that do nothing.
            default: break;
        }
    }
}
