/* Stand-in for the CCB pay SDK (not served): no bank app or service here, so every payment fails unpaid. */
package com.ccb.ccbnetpay;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

public class CcbMorePay {
    private static final CcbMorePay INSTANCE = new CcbMorePay();

    public static CcbMorePay getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String params, CcbPayResultListener listener) {
        listener.onFailed("payment is not available");
    }
}
