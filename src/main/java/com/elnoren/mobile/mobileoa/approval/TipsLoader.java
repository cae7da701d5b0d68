/*
 * Starts a TipsTask that fetches and parses the department's and user's tips and reports them to
 * the callback.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;

public class TipsLoader {

    public static void loadTips(Context context, String deptId, String userId, TipsCallback callback) {
        new TipsTask(deptId, userId, callback).execute();
    }
}
