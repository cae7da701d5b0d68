package com.elnoren.mobile.attention.sharedlist;

import android.os.Bundle;
import android.view.View;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils;

/**
 * A user's action track: the shared-data list (SharedDataFragment) of the user named by the
 * arguments "uid" and "puid" (the current account when they are missing), under the argument
 * "title" when one is given.
 */
public class ActionTrackFragment extends SharedDataFragment {

    @Override
    protected void initView(View v) {
        super.initView(v);
        Bundle args = getArguments();
        String title = args != null ? args.getString("title") : null;
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    protected Account getListAccount() {
        Bundle args = getArguments();
        String uid = args != null ? args.getString("uid") : null;
        String puid = args != null ? args.getString("puid") : null;
        if (StringUtils.isEmpty(uid) && StringUtils.isEmpty(puid)) {
            return super.getListAccount();
        }
        Account account = new Account();
        account.setUid(uid != null ? uid : "");
        account.setPuid(puid != null ? puid : "");
        return account;
    }
}
