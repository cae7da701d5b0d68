package com.elnoren.mobile.account;

/**
 * 用作账号模块占位
 */

public class AccountPlaceholder {
}
