/* Stand-in for the ABC bank app caller (not served): the bank app is never installed here, so callers take their web path. */
package com.example.caller;

import android.app.Activity;

public class BankABCCaller {
    public static boolean isBankABCAvaiable(Activity activity) {
        return false;
    }

    public static void startBankABC(Activity activity, String packageName, String resultActivity, String method, String tokenId) {
    }
}
