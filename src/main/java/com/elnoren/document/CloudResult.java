package com.elnoren.document;

/**
 * The outcome of one request to the note cloud.
 */
public class CloudResult {

    /** 0 when the server answered; any other value means the request failed. */
    public int result = -1;
    /** The server's answer: 1 success, 0 nothing done (for example, nothing newer to download). */
    public int resultCode;
    /** 1 when the services should tell listeners (broadcast CLOUD_NOTIFY). */
    public int sendBroadcast;
    /** Whether the user shares the book's notes (share queries). */
    public int share_status;
    /** Text the server sent: bookmarks, a share list, or a downloaded file's text. */
    public String content;
    /** The revision the server holds after the request. */
    public int newRevision;
}
