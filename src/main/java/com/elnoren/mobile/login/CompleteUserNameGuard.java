package com.elnoren.mobile.login;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.ToastUtils2;

/**
 * Lets a caller go on (true) only when the logged-in account carries a user name. Without one the
 * user is told to complete the name, in a dialog when showDialog is set, else in a toast, and the
 * result is false.
 */
public class CompleteUserNameGuard {

    public static boolean requireCompleteUserName(Context context, boolean showDialog) {
        if (hasCompleteUserName()) {
            return true;
        }
        if (context != null) {
            String message = "请先完善您的姓名";
            if (showDialog) {
                new ConfirmDialog(context).setMessageText(message).setPositiveButton("知道了", null).show();
            } else {
                ToastUtils2.showToast(context, message);
            }
        }
        return false;
    }

    public static boolean check(Context context, boolean showDialog) {
        return requireCompleteUserName(context, showDialog);
    }

    public static boolean hasCompleteUserName() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager == null || accountManager.isAccountIncomplete()) {
            return false;
        }
        Account account = accountManager.getCurrentAccount();
        return !TextUtils.isEmpty(account.getName()) && !TextUtils.equals(account.getName(), AccountManager.GUEST_NAME);
    }
}
