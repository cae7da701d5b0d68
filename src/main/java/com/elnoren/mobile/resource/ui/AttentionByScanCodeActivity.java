package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.login.ui.LoginInfoActivity;

/**
 * The profile page of a user whose code was scanned, where the user can be followed: the
 * "uid" and "puid" extras name the user, as for LoginInfoActivity.
 */
public class AttentionByScanCodeActivity extends LoginInfoActivity {
}
