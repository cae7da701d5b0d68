package com.elnoren.mobile.main.ui;

/**
 * The entries of a folder's options menu (OptionsPopup), in the order of the menu's items
 * (R.array.my_folder_options).
 */
public interface OptionsListener {
    void onCreateSubject();

    void onSortFolder();

    void onEditFolder();

    void onFolderOptions();

    void onAddResource();

    void onAddNote();

    void onCreateFolder();

    void onScan();

    void onImportFile();

    void onCreateGroup();

    void onCreateCourse();
}
