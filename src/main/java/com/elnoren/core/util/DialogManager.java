/*
 * Keeps one shared registry of showing dialogs and popup windows in two lists of weak references,
 * so registering does not keep a window alive. Each register call first prunes its own list and
 * then appends the new entry. The many add and track methods all forward to the two register
 * overloads.
 */
package com.elnoren.core.util;

import android.app.Dialog;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry of the dialogs and popup windows the app has open. Entries are held weakly; closed or
 * collected ones are dropped whenever a new one is added.
 */
public class DialogManager {

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final DialogManager INSTANCE = new DialogManager();

    private final List<WeakReference<Dialog>> dialogs = new ArrayList<>();
    private final List<WeakReference<PopupWindow>> windows = new ArrayList<>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Both register overloads lock the same monitor, so only one thread at a time changes either
     * list.
     */
    public synchronized void register(Dialog dialog) {
        for (Iterator<WeakReference<Dialog>> it = dialogs.iterator(); it.hasNext(); ) {
            Dialog d = it.next().get();
            // Drops cleared references, dialogs no longer showing, and an earlier entry for this
            // same dialog, so registering twice leaves one entry.
            if (d == null || d == dialog || !d.isShowing()) {
                it.remove();
            }
        }
        // A null dialog still prunes the list but adds nothing.
        if (dialog != null) {
            dialogs.add(new WeakReference<>(dialog));
        }
    }

    public synchronized void register(PopupWindow window) {
        for (Iterator<WeakReference<PopupWindow>> it = windows.iterator(); it.hasNext(); ) {
            PopupWindow w = it.next().get();
            // Same pruning as for dialogs: collected windows, dismissed windows, or an earlier
            // entry for this window.
            if (w == null || w == window || !w.isShowing()) {
                it.remove();
            }
        }
        if (window != null) {
            windows.add(new WeakReference<>(window));
        }
    }

    public void add(Dialog dialog) {
        register(dialog);
    }

    public void add(PopupWindow window) {
        register(window);
    }

    public void addDialog(Dialog dialog) {
        register(dialog);
    }

    public void addDialog(PopupWindow window) {
        register(window);
    }

    public void addPopup(Dialog dialog) {
        register(dialog);
    }

    public void addPopup(PopupWindow window) {
        register(window);
    }

    public void addPopupWindow(Dialog dialog) {
        register(dialog);
    }

    public void addPopupWindow(PopupWindow window) {
        register(window);
    }

    public void addWindow(Dialog dialog) {
        register(dialog);
    }

    public void addWindow(PopupWindow window) {
        register(window);
    }

    public void track(Dialog dialog) {
        register(dialog);
    }

    public void track(PopupWindow window) {
        register(window);
    }

    public void trackDialog(Dialog dialog) {
        register(dialog);
    }

    public void trackPopup(PopupWindow window) {
        register(window);
    }
}
