package com.selnevio.recordereditor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Watches the location text to toggle the clear icon and start address searches.
 */
class GpsActivityClosure5 implements TextWatcher {
    final GpsActivity this$0;
    
    GpsActivityClosure5(GpsActivity gpsActivity) {
        this$0 = gpsActivity;
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(this$0.gpsInfoEdit.getText().toString())) {
            // 4 is View.INVISIBLE, so the icon keeps its layout space when the text is empty.
            this$0.findViewById(R.id.clear_gps_info_icon).setVisibility(4);
        } else {
            // 0 is View.VISIBLE.
            this$0.findViewById(R.id.clear_gps_info_icon).setVisibility(0);
            // A search runs only when access$7600 returns false for the current text; empty text
            // never searches.
            if (!GpsActivity.access$7600(this$0, this$0.gpsInfoEdit.getText().toString())) {
                this$0.searchAddress(this$0.gpsInfoEdit.getText().toString());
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
