package com.elnoren.mobile.main.ui;

/**
 * The entries of the home page's "add" menu (AddPopupWindow), in the order of the menu's items
 * (R.array.home_popup_Add).
 */
public interface AddPopupListener {
    void onInviteCode();

    void onScan();

    void onCreateFolder();

    void onPersonCenter();

    void onMarket();

    void onCreateGroup();

    void onImportCourse();

    void onCreateCourse();

    void onSortFolder();

    void onCreateTag();

    void onShareStudyRoom();

    void onBookmark();
}
