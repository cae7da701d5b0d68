package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.manager.UnreadCountManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The unopened red packet ("redPacketId"): tapping open marks it opened here and hands it to the server's packet
 * page, which splits the packet and shows what the user got. No money is handled on the device.
 */
public class OpenRedPacketActivity extends SwipeBackActivity {
    public static final String EXTRA_RED_PACKET_ID = "redPacketId";

    private String redPacketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redPacketId = getIntent().getStringExtra(EXTRA_RED_PACKET_ID);
        if (TextUtils.isEmpty(redPacketId)) {
            finish();
            return;
        }
        Button openButton = new Button(this);
        openButton.setText(R.string.attach_red_packet);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        setContentView(openButton);
    }

    void open() {
        UnreadCountManager.getInstance(this).setUnreadCount(redPacketId, 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.redPacketSplitUrl(redPacketId, 1));
        params.setUseClientTool(3);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        finish();
    }
}
