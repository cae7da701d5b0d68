/* Stand-in for the BestPay SDK (not served): no wallet app or service here, so a payment is never made and no result comes. */
package com.bestpay.app;

import android.app.Activity;

public class PaymentTask {
    public PaymentTask(Activity activity) {
    }

    public void pay(String orderParams) {
    }
}
