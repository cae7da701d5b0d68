/*
 * Builds in code a page with a hint, the scanned address from the codeUrl extra, and a copy button
 * that puts the address on the clipboard.
 */
package com.elnoren.mobile.main.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;

/**
 * Shown for a scanned code that belongs to the messenger app (extra "codeUrl"): this app cannot
 * open it, so the page says so and offers to copy the address.
 */
public class ScanQrCodeMiddleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which the address line shows as empty.
        final String codeUrl = getIntent().getStringExtra("codeUrl");
        // The layout is vertical so the hint, address and button stack in that order.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView tip = new TextView(this);
        tip.setText("This code is for the messenger app. Scan it there.");
        TextView url = new TextView(this);
        url.setText(codeUrl);
        Button copy = new Button(this);
        // The button uses the platform's own Copy string.
        copy.setText(android.R.string.copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label codeUrl names the copied entry, and the text is the scanned
                // address itself.
                clipboard.setPrimaryClip(ClipData.newPlainText("codeUrl", codeUrl));
            }
        });
        content.addView(tip);
        content.addView(url);
        content.addView(copy);
        setContentView(content);
    }
}
