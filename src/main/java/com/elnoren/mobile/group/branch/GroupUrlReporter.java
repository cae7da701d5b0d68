/*
 * Reports a visit to a group by requesting a URL built from the current account's puid and the
 * group id.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NetworkUtils;

public class GroupUrlReporter {

    /**
     * 上报圈子访问记录
     */
    public static void reportVisitAsync(Context context, final String groupId) {
        // The URL is built on the caller's thread, so a current account must exist; the request
        // runs on a new thread and failures are only printed.
        final String url = ApiUrls.buildUpdateCircleExtendUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), groupId, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkUtils.requestUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }
}
