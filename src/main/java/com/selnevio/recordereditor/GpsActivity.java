/*
 * Lets the user fill one text field with a place, either from the device's last known position or
 * by typing, and pick a range from a wheel, then hands all of it back as the activity result. The
 * fields gps and cityName are the shared state: show and searchAddress write them,
 * ClearClickListener resets cityName, and ConfirmClickListener reads them together with the text
 * and the wheel. Every text change, typed or set by show, reaches AddressTextWatcher, which uses
 * shownAddress to tell the two apart so that a located position is not replaced by a fresh name
 * lookup.
 */
package com.selnevio.recordereditor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a location and a range: "locate" takes the device's last known position and its address,
 * typing an address looks it up (AddressTextWatcher), confirm returns "showValue" (the text),
 * "gps" ("latitude,longitude"), "cityName" and "range" (ConfirmClickListener).
 */
public class GpsActivity extends Activity {
    EditText gpsInfoEdit;
    /**
     * "latitude,longitude" of the last lookup or location, or null after a name search that found
     * nothing or failed.
     */
    String gps;
    String cityName;
    /**
     * Entries of R.array.recorder_gps_ranges in resource order; the wheel's value, from 0 to
     * size-1, indexes it.
     */
    List<String> rangeList;
    RangePicker rangePicker;
    /** The address the last lookup wrote into the text; it is not looked up again. */
    private String shownAddress;

    /** The range wheel: its current row is the index into rangeList. */
    static class RangePicker extends NumberPicker {
        RangePicker(Context context) {
            super(context);
        }

        /**
         * Returns the raw NumberPicker value, which onCreate bounds to 0..rangeList.size()-1, so
         * it is always a valid index into rangeList.
         */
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
        bar.addView(Buttons.of(this, getString(R.string.back), new BackClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_gps_locate), new LocateClickListener(this)));
        bar.addView(Buttons.of(this, getString(R.string.recorder_gps_confirm), new ConfirmClickListener(this)));
        root.addView(bar);
        LinearLayout input = new LinearLayout(this);
        gpsInfoEdit = new EditText(this);
        gpsInfoEdit.setId(R.id.gps_info);
        input.addView(gpsInfoEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView clear = new ImageView(this);
        clear.setId(R.id.clear_gps_info_icon);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setVisibility(View.INVISIBLE);
        clear.setOnClickListener(new ClearClickListener(this));
        input.addView(clear);
        root.addView(input);
        rangeList = Arrays.asList(getResources().getStringArray(R.array.recorder_gps_ranges));
        rangePicker = new RangePicker(this);
        rangePicker.setMinValue(0);
        rangePicker.setMaxValue(rangeList.size() - 1);
        // The wheel shows the range strings instead of its numbers; the array must cover every
        // value from 0 to maxValue, which holds because both come from rangeList.
        rangePicker.setDisplayedValues(rangeList.toArray(new String[0]));
        root.addView(rangePicker);
        setContentView(root);
        gpsInfoEdit.addTextChangedListener(new AddressTextWatcher(this));
    }


    /** Takes the last known position of any provider and shows its address. */
    void requestLocation() {
        // Without the fine location permission the method only asks for it, with request code 1,
        // and returns; no position is read on this tap.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists enabled providers only; the first one with a cached position
        // wins and later ones are not read, and if none has one nothing changes.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                List<Address> found = new ArrayList<>();
                try {
                    // Asks for at most one address; on an IOException found stays the empty list,
                    // so show gets a null address and the text becomes the coordinates.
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
        // Both are cleared first, so a name that finds nothing, or a lookup that throws, leaves
        // gps and cityName null and confirm returns them as null.
        gps = null;
        cityName = null;
        try {
            List<Address> found = new Geocoder(this).getFromLocationName(text, 1);
            if (found != null && !found.isEmpty()) {
                // The doubles are joined with a comma, e.g. 39.9 and 116.4 give "39.9,116.4";
                // cityName may stay null since getLocality can return null.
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
        // With no address the text falls back to the coordinates, e.g. latitude 31.2 and longitude
        // 121.5 show "31.2,121.5".
        shownAddress = address == null ? gps : address.getAddressLine(0);
        // shownAddress is assigned before setText because setText triggers afterTextChanged at
        // once; isShownAddress then matches, and the fresh gps and cityName are not replaced by a
        // name search.
        gpsInfoEdit.setText(shownAddress);
    }

    /** Whether the text is the address a lookup wrote (so it needs no search). */
    static boolean isShownAddress(GpsActivity activity, String text) {
        // TextUtils.equals treats two nulls as equal and compares content otherwise, so any edit,
        // even of one character, makes the text differ and triggers a search.
        return TextUtils.equals(text, activity.shownAddress);
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final GpsActivity activity;

        BackClickListener(GpsActivity gpsActivity) {
            activity = gpsActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ConfirmClickListener implements View.OnClickListener {
        final GpsActivity activity;

        ConfirmClickListener(GpsActivity gpsActivity) {
            activity = gpsActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Intent intent = new Intent();
            // The text is sent as typed or shown; gps and cityName come from the last lookup and
            // may be null.
            intent.putExtra("showValue", activity.gpsInfoEdit.getText().toString());
            intent.putExtra("gps", activity.gps);
            intent.putExtra("cityName", activity.cityName);
            // The wheel's current value picks the range string, e.g. value 2 returns the third
            // entry of recorder_gps_ranges.
            intent.putExtra("range", activity.rangeList.get(activity.rangePicker.getCurIndex()));
            // The result is OK, so the caller reads the extras above.
            activity.setResult(RESULT_OK, intent);
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class LocateClickListener implements View.OnClickListener {
        final GpsActivity activity;

        LocateClickListener(GpsActivity gpsActivity) {
            activity = gpsActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            activity.requestLocation();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ClearClickListener implements View.OnClickListener {
        final GpsActivity activity;

        ClearClickListener(GpsActivity gpsActivity) {
            activity = gpsActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            ((EditText)activity.findViewById(R.id.gps_info)).setText(null);
            activity.cityName = null;
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    static class AddressTextWatcher implements TextWatcher {
        final GpsActivity activity;

        AddressTextWatcher(GpsActivity gpsActivity) {
            activity = gpsActivity;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(activity.gpsInfoEdit.getText().toString())) {
                // INVISIBLE rather than GONE, so the icon keeps its layout space when the text is empty.
                activity.findViewById(R.id.clear_gps_info_icon).setVisibility(View.INVISIBLE);
            } else {
                activity.findViewById(R.id.clear_gps_info_icon).setVisibility(View.VISIBLE);
                // A search runs only when isShownAddress returns false for the current text; empty text
                // never searches.
                if (!GpsActivity.isShownAddress(activity, activity.gpsInfoEdit.getText().toString())) {
                    activity.searchAddress(activity.gpsInfoEdit.getText().toString());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
