package com.elnoren.mobile.clouddisk.ui;

/**
 * The cloud list opened from a category (picture, music, video, document, other) of the category popup:
 * the same list screen, given the category under "type" with the browsing settings of the list it came from.
 */
public class CloudCategoryListActivity extends CloudFileListActivity {
}
