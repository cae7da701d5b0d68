/*
 * Relays a stop request to a StopCallback when a broadcast carries
 * RecorderService.STOP_SERVICE_ACTION. The receiver itself stops nothing and does nothing without
 * a listener.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevio.recordereditor.service.RecorderService;

public class StopRecordServiceReceiver extends BroadcastReceiver {
    private StopCallback listener;

    public StopRecordServiceReceiver(StopCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant rather than on action keeps a broadcast with no action
        // from throwing.
        if (RecorderService.STOP_SERVICE_ACTION.equals(action)) {
            if (listener != null) listener.onStopRequested();
        }
    }


    public interface StopCallback {
        void onStopRequested();
    }
}
