package com.elnoren.mobile.group;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The group market: the web app page of the "webViewerParams" extra.
 */
public class GroupInSupermaketActivity extends WebAppViewerActivity {
}
