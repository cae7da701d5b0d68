/*
 * Holds one lazily created instance that shows the punch-result dialog and the plain-message
 * dialog, each built with its builder and shown at once. It also keeps a set of listeners that
 * notifyListeners calls in turn.
 */
package com.elnoren.mobile.wifi.location;

import android.content.Context;

import com.elnoren.mobile.wifi.dialog.HintDialog;
import com.elnoren.mobile.wifi.dialog.PunchSuccessDialog;

import java.util.HashSet;
import java.util.Set;

public class DialogManager {

    public static DialogManager getInstance() {
        return InstanceHolder.instance;
    }

    public void showPunchDialog(Context context, int duty, long clockinDate) {
        PunchSuccessDialog.ReminderDialogBuilder _builder = new PunchSuccessDialog.ReminderDialogBuilder(context);
        // duty 1 counts as a punch-in for setSuccess; any other value passes false.
        boolean _punchInService = (duty == 1);
        String _dateString = WifiPunchUtil.formatHourMinute(clockinDate);
        _builder.setTime(_dateString)
                .setSuccess(_punchInService)
                .build()
                .show();
    }

    public void showMessageDialog(Context context, String message) {
        HintDialog.MessageDialogBuilder _builder = new HintDialog.MessageDialogBuilder(context);
        _builder.setMessage(message).build().show();
    }

    private DialogManager() {
    }

    private interface Listener {
        void onNotify();
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the notify order is not
     * defined.
     */
    private Set<Listener> listeners = new HashSet<>();
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    private void clearListeners() {
        listeners.clear();
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onNotify();
        }
    }

    /**
     * The holder class is initialised on the first getInstance call. Class initialisation makes
     * the instance get created once, even across threads.
     */
    private static final class InstanceHolder {
        private static final DialogManager instance = new DialogManager();
    }
}
