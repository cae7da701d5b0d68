package com.elnoren.reserveseat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Seat reservation screen, opened by the page protocol CLIENT_OPEN_CHOOSE_SEAT. The seat map and
 * its requests are not part of this build: the screen only says so.
 */
public class ChooseSeatMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("选座");
        setContentView(text);
    }
}
