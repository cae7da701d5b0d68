/*
 * Told when the playback service binding connects or disconnects.
 */
package com.elnoren.mobile.audioplayer;

public interface PlayerServiceListener {

    void onConnected();

    void onDisconnected();
}
