package com.elnoren.mobile.login;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.study.account.AccountManager;

/**
 * Checks, before the user posts, that a phone number is bound to the account. Only a logged-in
 * account with a phone number passes (result 0); every other case is result 1, after which the
 * caller shows showBindPhoneDialog.
 */
public class PhoneBindHelper {

    /** Told that the check started (onBound) and how it ended: 0 bound, 1 not bound. */
    public interface PhoneBindCallback {

        void onCheckResult(int result);

        void onBound();
    }

    /**
     * Runs the check for the current account; nothing is reported once the owner is destroyed.
     */
    public void checkPhoneBinding(Context context, LifecycleOwner owner, PhoneBindCallback callback) {
        if (callback == null) {
            return;
        }
        if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        callback.onBound();
        callback.onCheckResult(isPhoneBound() ? 0 : 1);
    }

    public static boolean isPhoneBound() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager == null || accountManager.isAccountIncomplete()) {
            return false;
        }
        return !TextUtils.isEmpty(accountManager.getCurrentAccount().getPhone());
    }

    /** Tells the user to bind a phone number first. */
    public static void showBindPhoneDialog(Context context) {
        if (context == null) {
            return;
        }
        new ConfirmDialog(context)
                .setMessageText("发布内容前请先绑定手机号")
                .setPositiveButton("知道了", null)
                .show();
    }
}
