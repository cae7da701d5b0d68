package com.elnoren.reserveseat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened for a scanned "seatQR:" code; the code comes in the "args" bundle under "codeInfo".
 * The seat check-in request is not part of this build: the screen shows the code it was given.
 */
public class QRcodeVerifyActivity extends Activity {

    private String codeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        codeInfo = args == null ? null : args.getString("codeInfo");
        if (codeInfo == null || codeInfo.length() == 0) {
            finish();
            return;
        }
        TextView text = new TextView(this);
        text.setText(codeInfo);
        setContentView(text);
    }
}
