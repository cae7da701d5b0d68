package com.elnoren.study.contacts.ui;

import com.elnoren.library.app.BaseActivity;

/**
 * Marks that a unit person was created or changed: while needRefresh is set, the department lists
 * load from the server instead of their cache and then clear it.
 */
public class BuildPersonActivity extends BaseActivity {

    public static boolean needRefresh = false;
    /** Whether the unit header shows the selected persons and their count (nothing turns it off). */
    public static boolean showText = true;
}
