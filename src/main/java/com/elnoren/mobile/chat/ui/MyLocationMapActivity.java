/*
 * The position is read once when the screen opens, by comparing the last fixes of the enabled
 * providers; no live updates are asked for. On send the trimmed address and that position, if any,
 * go into a new map location wrapped in one attachment, which is returned and the screen closes.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttMapLocation;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Picks the place to send: the device's last known position and an address the user confirms or types. The
 * result is "attachmentList" holding one location attachment (type 33).
 */
public class MyLocationMapActivity extends SwipeBackActivity {

    private EditText addressEdit;
    /**
     * Null when there is no location service, no enabled provider with a fix, or no permission.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addressEdit = new EditText(this);
        addressEdit.setHint(R.string.location_address_hint);
        root.addView(addressEdit);
        Button sendButton = new Button(this);
        sendButton.setText(R.string.location_send);
        root.addView(sendButton);
        setContentView(root);

        location = lastKnownLocation();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
    }

    /**
     * Keeps the newest fix by its time: with fixes at 1000 ms and 2000 ms the second is chosen.
     */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // True asks only for providers that are enabled.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Without the location permission only the typed address is sent.
            return null;
        }
        return best;
    }

    /** An empty address sends nothing. */
    private void sendLocation() {
        // Trimmed, so an address of only spaces counts as empty.
        String address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            return;
        }
        AttMapLocation mapLocation = new AttMapLocation();
        // A new random id on each send.
        mapLocation.setId(UUID.randomUUID().toString());
        mapLocation.setAddress(address);
        // Without a fix only the address is set; the coordinates keep the bean's own values.
        if (location != null) {
            mapLocation.setLatitude(location.getLatitude());
            mapLocation.setLongitude(location.getLongitude());
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_MAP_LOCATION);
        attachment.setAtt_map_location(mapLocation);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("attachmentList", attachments);
        setResult(RESULT_OK, data);
        finish();
    }
}
