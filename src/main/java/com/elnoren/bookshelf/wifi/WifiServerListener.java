/*
 * Callbacks the server receives as its listener; WifiSendFragment implements them, turning most
 * into handler messages that update its screen.
 */
package com.elnoren.bookshelf.wifi;

public interface WifiServerListener {
    void onIdle();
    void onPortReady(int port);
    void onUploadStart(long fileSize);
    void onUploadProgress(long loaded, long total);
    void onFileStatus(String text);
    void onUploadFailed(Throwable e, String tag);
    void stopServer();
    void onUploadSuccess(String fileName);
    void onWifiConnected();
}
