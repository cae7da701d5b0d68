package com.elnoren.study.account;

import com.elnoren.study.account.model.Account;

/**
 * Decides, and may change, the current account before it is saved again.
 */
public interface AccountFilter {

    boolean isAllowed(Account account);
}
