package com.elnoren.mobile.login;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ToastUtils2;

/**
 * Lets a caller go on only when the current account has passed real-name certification
 * (isCertify 1). Otherwise the user is told to certify first and the callback is not called.
 */
public class RealNameHelper {

    /**
     * Called once the account is certified. The helper calls onCertified, which by default passes
     * on to onCertifyPassed and then to onVerified, so a caller overrides whichever one it uses.
     */
    public abstract static class CertifyCallback {

        public void onCertified() {
            onCertifyPassed();
        }

        public void onCertifyPassed() {
            onVerified();
        }

        public void onVerified() {
        }
    }

    public static boolean isCertified() {
        AccountManager accountManager = AccountManager.getInstance();
        return accountManager != null && !accountManager.isAccountIncomplete()
                && accountManager.getCurrentAccount().getIsCertify() == 1;
    }

    public static void verifyRealName(Context context, CertifyCallback callback) {
        if (isCertified()) {
            if (callback != null) {
                callback.onCertified();
            }
        } else if (context != null) {
            ToastUtils2.showToast(context, "请先完成实名认证");
        }
    }

    public static void checkRealName(Context context, CertifyCallback callback) {
        verifyRealName(context, callback);
    }
}
