package com.elnoren.mobile.study.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.gartetor.util.StringUtils;

/**
 * Asks the user to bind a student number to the account (JS CLIENT_BIND_XUEHAO). Binding opens the page's binding
 * page (bindUrl) in the web viewer, where the server takes the number; putting it off opens ignoreUrl. The dialog
 * binds nothing itself.
 */
public class StudentIdBindDialog {

    public static void show(Fragment fragment, final String bindUrl, final String ignoreUrl) {
        final Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("请先绑定学号")
                .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(activity, bindUrl);
                    }
                })
                .setNegativeButton("暂不绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(activity, ignoreUrl);
                    }
                });
        dialog.show();
    }

    private static void open(Activity activity, String url) {
        if (!StringUtils.isBlank(url)) {
            WebAppLauncher.open(activity, url);
        }
    }
}
