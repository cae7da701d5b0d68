package com.elnoren.mobile.settings;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one selectable row of the download settings lists: its title and check box.
 */
class SettingItemHolder {

    TextView titleView;
    CheckBox checkBox;
}
