package com.elnoren.mobile.chat;

/**
 * The reply of the "unfinished activities of a channel" request (noFinishActiveCount), read by
 * Gson and handed to the caller's callback as it is. No caller reads its fields yet, so it
 * declares none.
 */
public class NoFinishActiveInfo {
}
