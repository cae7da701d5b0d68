package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.ResourceFolderEditorActivity;

/**
 * The folder form the shelf screens open: the library folder editor, with the parent folder in
 * extra "args" ("parentFolder") and, to rename, the folder in extra "resFolder".
 */
public class CreateFolderActivity extends ResourceFolderEditorActivity {
}
