/*
 * A base screen with an address field and a connect button, plus a broadcast receiver that ends
 * projection. Subclasses override onConnected to send their own command once an address is
 * entered. The receiver is registered for the whole lifetime from onCreate to onDestroy, so a stop
 * broadcast closes the screen even while it is paused.
 */
package com.elnoren.mobile.projector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.projector.classscreenprojector.ClassScreenProjectorManager;

/**
 * Connects to a classroom screen by its address. Projection ends on the broadcast
 * {@link #ACTION_STOP_SCREEN_CAPTURE}, which the page's stop command sends.
 */
public class ProjectorSettingsActivity extends Activity {

    /**
     * Any sender of this action makes every open instance stop projection and finish.
     */
    public static final String ACTION_STOP_SCREEN_CAPTURE = "com.elnoren.mobile.broadcast.screen_capture";

    protected EditText addressView;

    /**
     * stopProjection clears the stored screen before posting the stop JSON, so later openUrl calls
     * send nothing until a new connect.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClassScreenProjectorManager.getInstance().stopProjection("{\"cmd\":\"stop\"}");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addressView = new EditText(this);
        addressView.setHint("投屏设备地址");
        layout.addView(addressView);
        Button connectButton = new Button(this);
        connectButton.setText("连接");
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so an address of only spaces counts as empty and is ignored.
                String address = addressView.getText().toString().trim();
                if (!TextUtils.isEmpty(address)) {
                    // connect only records the address, without contacting the screen, so
                    // onConnected runs right away with no network check.
                    ClassScreenProjectorManager.getInstance().connect(address);
                    onConnected();
                }
            }
        });
        layout.addView(connectButton);
        setContentView(layout);
        // Must stay paired with the unregister in onDestroy. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP_SCREEN_CAPTURE));
    }

    /** The screen is connected; subclasses send what they were opened for. */
    protected void onConnected() {
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }
}
