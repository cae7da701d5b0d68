/*
 * Runnable that switches the payment user through PayBusiness.changeUser("0"). On success it adds
 * the user token and its signature to the URL and loads the page on the UI thread. It loads by GET
 * or POST according to the activity's method field. If the switch returns false or throws, it
 * shows a dialog whose only button finishes the activity.
 */
package net.drarara.pay.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.UnsupportedEncodingException;

import net.drarara.pay.business.PayBusiness;
import net.drarara.pay.util.PayPrefs;

class UserCheckTask implements Runnable {
    final WebViewActivity activity;
    final String url;

    UserCheckTask(WebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            PayBusiness payBusiness = new PayBusiness(activity);
            if (payBusiness.changeUser("0")) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The same sign key is passed to both putUserParam calls, once for the
                        // token and once for the token signature.
                        String key = PayPrefs.getSignKey(activity);
                        activity.putUserParam(url, "drarara_payment_user_token",
                                PayPrefs.getUserToken(activity),
                                key);
                        activity.putUserParam(url, "drarara_payment_user_token_sign",
                                PayPrefs.getUserTokenSign(activity),
                                key);
                        // The comparison is case-sensitive. A method other than exactly "get" or
                        // "post" loads nothing.
                        if ("get".equals(activity.method)) {
                            activity.webView.loadUrl(url);
                        } else if ("post".equals(activity.method)) {
                            try {
                                // postUrl takes a byte body, so postData is encoded as UTF-8
                                // first.
                                activity.webView.postUrl(url, activity.postData.getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Returning here skips the failure dialog below. That dialog is reached only when
                // changeUser returns false or throws.
                return;

            }
        } catch (Exception e) {
            // 切换用户信息异常
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setMessage("抱歉！获取用户信息失败，请重新进入。");
                alertDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
                alertDialog.show();
            }
        });
    }
}
