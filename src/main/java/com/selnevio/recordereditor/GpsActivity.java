package com.selnevio.recordereditor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a location and a range: "locate" takes the device's last known position and its address,
 * typing an address looks it up (GpsActivityClosure5), confirm returns "showValue" (the text),
 * "gps" ("latitude,longitude"), "cityName" and "range" (GpsActivityClosure2).
 */
public class GpsActivity extends Activity {
    EditText gpsInfoEdit;
    String gps;
    String cityName;
    List<String> rangeList;
    RangePicker rangePicker;
    /** The address the last lookup wrote into the text; it is not looked up again. */
    private String shownAddress;

    /** The range wheel: its current row is the index into rangeList. */
    static class RangePicker extends NumberPicker {
        RangePicker(Context context) {
            super(context);
        }

        int getCurIndex() {
            return getValue();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(Buttons.of(this, getString(R.string.back), new GpsActivityClosure(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_gps_locate), new GpsActivityClosure3(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_gps_confirm), new GpsActivityClosure2(this)));
        root.addView(bar);
        LinearLayout input = new LinearLayout(this);
        gpsInfoEdit = new EditText(this);
        gpsInfoEdit.setId(R.id.gps_info);
        input.addView(gpsInfoEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView clear = new ImageView(this);
        clear.setId(R.id.clear_gps_info_icon);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setVisibility(View.INVISIBLE);
        clear.setOnClickListener(new GpsActivityClosure4(this));
        input.addView(clear);
        root.addView(input);
        rangeList = Arrays.asList(getResources().getStringArray(R.array.recorder_gps_ranges));
        rangePicker = new RangePicker(this);
        rangePicker.setMinValue(0);
        rangePicker.setMaxValue(rangeList.size() - 1);
        rangePicker.setDisplayedValues(rangeList.toArray(new String[0]));
        root.addView(rangePicker);
        setContentView(root);
        gpsInfoEdit.addTextChangedListener(new GpsActivityClosure5(this));
    }


    /** Takes the last known position of any provider and shows its address. */
    void requestLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                List<Address> found = new ArrayList<>();
                try {
                    found = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                show(found.isEmpty() ? null : found.get(0), location.getLatitude(), location.getLongitude());
                return;
            }
        }
    }

    /** Looks the typed address up and keeps its position and city. */
    void searchAddress(String text) {
        gps = null;
        cityName = null;
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                gps = found.get(0).getLatitude() + "," + found.get(0).getLongitude();
                cityName = found.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void show(Address address, double latitude, double longitude) {
        gps = latitude + "," + longitude;
        cityName = address == null ? null : address.getLocality();
        shownAddress = address == null ? gps : address.getAddressLine(0);
        gpsInfoEdit.setText(shownAddress);
    }

    /** Whether the text is the address a lookup wrote (so it needs no search). */
    static boolean access$7600(GpsActivity activity, String text) {
        return TextUtils.equals(text, activity.shownAddress);
    }
}
