package com.elnoren.mobile.rss;

/**
 * A user's sync settings (a row of the usersetting table, keyed by username = the user's uid) and
 * the state of the first cloud sync of the user's subscriptions (synced / initialSynced 0 until
 * the local subscriptions have been queued for upload once).
 */
public class SyncState {
    private String username;
    private int wifiOnly;
    private int rssUpdated;
    private int rssFontLevel;
    private int syncMode;
    private int syncVersion;
    private int synced;
    private int initialSynced;
    private int status;
    private int type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The settings are stored under the user's uid as username. */
    public void setUid(String uid) {
        this.username = uid;
    }

    public int getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(int wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public int getRssUpdated() {
        return rssUpdated;
    }

    public void setRssUpdated(int rssUpdated) {
        this.rssUpdated = rssUpdated;
    }

    public int getRssFontLevel() {
        return rssFontLevel;
    }

    public void setRssFontLevel(int rssFontLevel) {
        this.rssFontLevel = rssFontLevel;
    }

    /** 1: sync over any network; otherwise only over Wi-Fi. */
    public int getSyncMode() {
        return syncMode;
    }

    public void setSyncMode(int syncMode) {
        this.syncMode = syncMode;
    }

    public int getSyncVersion() {
        return syncVersion;
    }

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }

    public int getSynced() {
        return synced;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public int getInitialSynced() {
        return initialSynced;
    }

    public void setInitialSynced(int initialSynced) {
        this.initialSynced = initialSynced;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
