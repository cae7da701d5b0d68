/*
 * Opens the wallet page in WebAppViewerActivity, passing WebViewerParams in the "webViewerParams"
 * extra.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class WalletLauncher {
    /**
     * Computed once, when the class is first initialised.
     */
    private static final String walletUrl = ApiUrls.myPurseUrl();

    public static void openWallet(Activity activity) {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(0);
        // The current millisecond time goes in the _st parameter, so each open requests a
        // different URL.
        params.setUrl(walletUrl + "?_st=" + System.currentTimeMillis());
        params.setTitle("钱包");
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    public static boolean isWalletResult(int requestCode, int resultCode, Intent data){
        // True only for request code 991 with RESULT_OK; data is not consulted.
        return requestCode == 991 && resultCode == Activity.RESULT_OK;
    }
}
