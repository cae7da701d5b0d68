/*
 * Gives the statistics base class the current account's uid and fid, asking AccountManager afresh
 * on each call and ignoring the Context.
 */
package com.elnoren.mobile.statistics;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.gartetor.statistics.BaseStatistics;

public class AccountStatisticsHelper extends BaseStatistics {

    @Override
    public String getUid(Context context) {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    @Override
    public String getFid(Context context) {
        return AccountManager.getInstance().getCurrentAccount().getFid();
    }
}
