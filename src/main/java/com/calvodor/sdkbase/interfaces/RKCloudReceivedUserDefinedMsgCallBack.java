package com.calvodor.sdkbase.interfaces;

/**
 * Hears the user-defined messages the SDK receives: one at a time, or several at once as a JSON array of
 * {"sender","content","time"} objects.
 */
public interface RKCloudReceivedUserDefinedMsgCallBack {
    void onReceivedUserDefinedMsg(String sender, String content, long time);

    void onReceivedUserDefinedMsgs(String messagesJson);
}
