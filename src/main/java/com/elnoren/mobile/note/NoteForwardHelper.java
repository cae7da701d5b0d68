package com.elnoren.mobile.note;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.group.ui.ForwardHelper;

/**
 * The notebook picker's forwarding state: the screen, the arguments it was opened with (what is
 * being forwarded) and the callback told when forwarding starts, ends and succeeds.
 */
public class NoteForwardHelper {

    private final Activity activity;
    private final Bundle arguments;
    private ForwardHelper.ForwardCallback forwardCallback;

    public NoteForwardHelper(Activity activity, Bundle arguments) {
        this.activity = activity;
        this.arguments = arguments;
    }

    public void setForwardCallback(ForwardHelper.ForwardCallback forwardCallback) {
        this.forwardCallback = forwardCallback;
    }
}
