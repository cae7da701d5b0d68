package com.elnoren.study.contacts.ui;

import com.elnoren.library.app.BaseActivity;

/**
 * Marks that a unit department was created or changed: while needRefresh is set, the department lists
 * load from the server instead of their cache and then clear it.
 */
public class BuildDeptActivity extends BaseActivity {

    public static boolean needRefresh = false;
}
