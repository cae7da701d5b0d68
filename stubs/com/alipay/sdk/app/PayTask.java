/* Stand-in for the Alipay SDK (served only as a newer AAR): no Alipay app or service here, so every payment ends unpaid (cancelled). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers in the SDK's result format; status 6001 is "cancelled by the user", so nothing is paid. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={payment is not available};result={}";
    }
}
