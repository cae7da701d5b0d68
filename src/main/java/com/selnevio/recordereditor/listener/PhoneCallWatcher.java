/*
 * Listens for telephony call-state changes and notifies a CallIdleListener.
 */
package com.selnevio.recordereditor.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class PhoneCallWatcher extends PhoneStateListener {

    private Context context;
    private CallIdleListener callback;

    public interface CallIdleListener {
        void onIdle();
    }

    public PhoneCallWatcher(Context context, CallIdleListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Idle, off-hook and ringing all fall through to onIdle, so the callback fires on every
        // one of these call states, not only on hang-up. Any other state value is ignored.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://挂断
            case TelephonyManager.CALL_STATE_OFFHOOK://接听
            case TelephonyManager.CALL_STATE_RINGING://来电
                if (callback != null) callback.onIdle();
                break;
        }
    }

}
