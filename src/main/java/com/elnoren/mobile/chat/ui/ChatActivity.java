package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.common.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a red packet: the packet's parameters ("attachs") are posted to the server's money page, where the user
 * chooses the amount and pays. Whatever that page answers (the packet attachment on a paid packet, nothing when
 * the user leaves) is handed back to the caller unchanged.
 */
public class ChatActivity extends SwipeBackActivity {
    private static final int REQUEST_PAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        RedPaperParam param = getIntent().getParcelableExtra("attachs");
        if (param == null) {
            param = new RedPaperParam();
        }
        WebViewerParams webParams = new WebViewerParams();
        webParams.setTitle(getString(R.string.attach_red_packet));
        webParams.setUrl(ApiUrls.selectMoneyUrl());
        webParams.setUseClientTool(1);
        try {
            webParams.setPostData("res=" + URLEncoder.encode(GsonProvider.getGson().toJson(param), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            setResult(resultCode, data);
            finish();
        }
    }
}
