/*
 * Turns a tap on the home page's add menu into an AddPopupListener call. setMenuItems fills the
 * menu from a string array, and MenuPopup closes the menu and passes on the tapped position.
 * onItemClick then picks the listener method by that position.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;

/**
 * The home page's "add" menu: its items (setMenuItems, R.array.home_popup_Add) call the
 * AddPopupListener's methods in the listener's order.
 */
public class AddPopupWindow extends MenuPopup {

    private AddPopupListener listener;

    public AddPopupWindow(Context context) {
        super(context);
    }

    public void setMenuItems(int arrayRes) {
        setItems(arrayRes);
    }

    public void setListener(AddPopupListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemClick(int position) {
        // With no listener set, a tap only closes the menu, since MenuPopup dismisses it before
        // calling here.
        if (listener == null) {
            return;
        }
        switch (position) {
            case 0: listener.onInviteCode(); break;
            case 1: listener.onScan(); break;
            case 2: listener.onCreateFolder(); break;
            case 3: listener.onPersonCenter(); break;
            case 4: listener.onMarket(); break;
            case 5: listener.onCreateGroup(); break;
            case 6: listener.onImportCourse(); break;
            case 7: listener.onCreateCourse(); break;
            case 8: listener.onSortFolder(); break;
            case 9: listener.onCreateTag(); break;
            case 10: listener.onShareStudyRoom(); break;
            case 11: listener.onBookmark(); break;
            // Positions past 11 call nothing, and an array shorter than twelve items leaves the
            // later methods unreachable.
            default: break;
        }
    }
}
