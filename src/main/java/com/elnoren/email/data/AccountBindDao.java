/*
 * Reads and writes account bindings and their users by handing each call to the MailDao singleton,
 * keyed by the account string. Its only logic of its own is counting how many bindings of an
 * account use a given login name.
 */
package com.elnoren.email.data;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.email.bean.AccountBind;
import com.elnoren.email.bean.User;
import com.elnoren.email.dao.DbContract;
import com.elnoren.email.database.MailDao;

import java.util.List;

public class AccountBindDao extends ForwardSender implements DbContract {

    public AccountBindDao(Context mContext) {
        super(mContext);
    }

    public void saveAccountBind(AccountBind accountBind) {
        MailDao.getInstance().saveAccountBind(accountBind);
    }

    public void updateAccountBind(AccountBind accountBind) {
        MailDao.getInstance().updateAccountBind(accountBind);
    }

    public void deleteAccountBind(AccountBind accountBind) {
        // Only the study uid and login name of the given binding select the row to delete, so its
        // other fields have no effect here.
        MailDao.getInstance().deleteAccountBind(accountBind.getStudyUid(), accountBind.getLoginName());
    }

    /**
     * The lock is on this instance only, so two separate AccountBindDao objects can still query at
     * the same time.
     */
    public synchronized  List<User> getUsers(String account) {
        return MailDao.getInstance().getUsersByStudyUid(account);
    }

    public String getAccountToken(String account) {
        return MailDao.getInstance().getCurrentLoginName(account);
    }

    public List<AccountBind> getAccountBinds(String account) {
        return MailDao.getInstance().getAccountBinds(account);
    }

    /**
     * Counts the account's bindings whose login name matches, and TextUtils.equals treats two
     * nulls as equal. Example: bindings named a, b and a give 2 for a and 0 for c.
     */
    public int countBindings(String loginName, String account) {
        int count = 0;
        for (AccountBind bind : MailDao.getInstance().getAccountBinds(account)) {
            if (TextUtils.equals(loginName, bind.getLoginName())) {
                count++;
            }
        }
        return count;
    }
}
