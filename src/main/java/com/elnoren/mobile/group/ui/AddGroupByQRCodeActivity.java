package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.util.QrCodeUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Joins a group from a scanned group QR code (the "CaptureIsbn" extra, "GROUP:" and the code): the
 * code goes unread to the group service's check page, which shows the group and its join button.
 */
public class AddGroupByQRCodeActivity extends KeyboardAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra("CaptureIsbn");
        if (!TextUtils.isEmpty(content) && content.startsWith(QrCodeUtils.PREFIX_GROUP)) {
            String code = content.substring(QrCodeUtils.PREFIX_GROUP.length());
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(1);
            params.setUrl(ApiUrls.checkCircleUrl(code, ""));
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
        finish();
    }
}
