package com.elnoren.libhtmleditor.util;

import android.content.Context;

import com.elnoren.libhtmleditor.helper.LiveStatusManager;

/**
 * The editor's live-status cache under the name the note pages use; the work is done by
 * {@link LiveStatusManager}, whose StatusListener callers reach through this class.
 */
public class EditorLiveStatusManager extends LiveStatusManager {

    public EditorLiveStatusManager(Context context) {
        super(context);
    }
}
