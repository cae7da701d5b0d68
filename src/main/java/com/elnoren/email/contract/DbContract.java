package com.elnoren.email.contract;

/**
 * The mail cache DB's names, under the package MailDao imports them from; the names are kept
 * once, in {@link com.elnoren.email.dao.DbContract}.
 */
public interface DbContract extends com.elnoren.email.dao.DbContract {
}
