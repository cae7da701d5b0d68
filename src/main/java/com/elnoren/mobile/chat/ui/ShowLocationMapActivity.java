/*
 * Reads the location from the intent, lays out picture, address and point, then loads the map
 * picture into its view.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.bean.AttMapLocation;
import com.gartetor.util.ActivityUtils;

import java.util.Locale;

/**
 * Shows a sent place ("mapLocation"): its map picture, its address and its point.
 */
public class ShowLocationMapActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttMapLocation location = getIntent().getParcelableExtra("mapLocation");
        // Without the extra the screen closes before showing anything.
        if (location == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView mapView = new ImageView(this);
        root.addView(mapView);
        TextView addressView = new TextView(this);
        addressView.setText(location.getAddress());
        root.addView(addressView);
        TextView pointView = new TextView(this);
        // Locale.US keeps the decimal point a dot in every locale; six places, so 31.2 and 121.5
        // read "31.200000, 121.500000".
        pointView.setText(String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
        root.addView(pointView);
        setContentView(root);
        // The default picture shows until the map picture loads or if it fails.
        ActivityUtils.loadImage(this, location.getIconUrl(), mapView, R.drawable.ic_resource_default);
    }
}
