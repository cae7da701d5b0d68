package com.elnoren.mobile.study.account;

/**
 * The user-rights reply UserRightsApi fetches (apis/service/userRights), inside the Data envelope.
 * No present caller reads its fields yet.
 */
public class CheckPhoneResult {
}
