/*
 * Callback interface that receives a single flag saying whether note sync is running.
 */
package com.elnoren.mobile.note;

public interface SyncStateListener {

    void onSyncStateChanged(boolean syncing);

}
