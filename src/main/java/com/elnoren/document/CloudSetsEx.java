/*
 * Holds note-cloud settings in one lazily created instance and builds every request URL from its
 * serverUrl. url() appends the action as a path segment and adds user_token and ssid when they are
 * non-null, and with() appends one more parameter. The note, "ex" and bookmark families reuse the
 * query, upload and download actions, adding note_type=1 or up_type=1 last. The sharing URLs use
 * their own actions. A call to setServerUrl changes every URL built after it.
 */
package com.elnoren.document;

import android.net.Uri;

/**
 * Settings of the note cloud: whether notes and bookmarks sync (1) or not (0), whether the GY
 * cloud server is used, and the addresses of that server's requests.
 */
public class CloudSetsEx {

    public static final String GY_CLOUD_URL = "http://gycloud.example/notecloud";

    /**
     * Created on the first get() call; get() is synchronized, so concurrent first calls still end
     * up with one instance.
     */
    private static CloudSetsEx instance;

    public int cloudNote = 1;
    public int cloudBookMark = 1;
    private boolean isGyCloud = false;
    /**
     * Starts at GY_CLOUD_URL; setServerUrl replaces it as given.
     */
    private String serverUrl = GY_CLOUD_URL;

    public static synchronized CloudSetsEx get() {
        if (instance == null) {
            instance = new CloudSetsEx();
        }
        return instance;
    }

    public boolean getIsGyCloud() {
        return isGyCloud;
    }

    public void setIsGyCloud(boolean isGyCloud) {
        this.isGyCloud = isGyCloud;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    private String url(String action, String userToken, String ssid) {
        // The action is joined with "/", so a base that already ends in "/" yields "//" before the
        // action.
        Uri.Builder builder = Uri.parse(serverUrl + "/" + action).buildUpon();
        // A null token is left out entirely rather than sent empty; getQuerySharedUrl relies on
        // this to send no token.
        if (userToken != null) {
            builder.appendQueryParameter("user_token", userToken);
        }
        if (ssid != null) {
            builder.appendQueryParameter("ssid", ssid);
        }
        return builder.build().toString();
    }

    private static String with(String url, String name, Object value) {
        // Parses and rebuilds the URL for each added parameter. String.valueOf turns an int into
        // decimal text and a null into "null", and the builder encodes the value.
        return Uri.parse(url).buildUpon().appendQueryParameter(name, String.valueOf(value)).build().toString();
    }

    /** Text notes. */
    public String getQueryNoteUrl(String userToken, String ssid, String md5) {
        // Token t, ssid s and md5 m give base/query?user_token=t&ssid=s&content_md5=m.
        return with(url("query", userToken, ssid), "content_md5", md5);
    }

    public String getUploadNoteUrl(String userToken, String ssid, String md5) {
        return with(url("upload", userToken, ssid), "content_md5", md5);
    }

    public String getDownloadUrl(String userToken, String ssid, String md5, int revision) {
        // Download sends file_md5 rather than content_md5. With revision 3 the URL ends
        // ...&file_md5=m&local_revision=3.
        return with(with(url("download", userToken, ssid), "file_md5", md5), "local_revision", revision);
    }

    /** PDF notes ("ex"). */
    public String getQueryNoteUrlex(String userToken, String ssid, String md5) {
        // Wraps the plain note URL, so note_type=1 is always the last parameter.
        return with(getQueryNoteUrl(userToken, ssid, md5), "note_type", 1);
    }

    public String getUploadNoteUrlex(String userToken, String ssid, String md5) {
        return with(getUploadNoteUrl(userToken, ssid, md5), "note_type", 1);
    }

    public String getDownloadUrlex(String userToken, String ssid, String md5, int revision) {
        return with(getDownloadUrl(userToken, ssid, md5, revision), "note_type", 1);
    }

    /** Bookmarks. */
    public String getQueryBookMarkUrl(String userToken, String ssid, String md5) {
        // Bookmarks use the same actions with up_type=1 appended and no note_type.
        return with(getQueryNoteUrl(userToken, ssid, md5), "up_type", 1);
    }

    public String getUploadBookMarkUrl(String userToken, String ssid, String md5) {
        return with(getUploadNoteUrl(userToken, ssid, md5), "up_type", 1);
    }

    public String getDownloadBookMarkUrl(String userToken, String ssid, String md5, int revision) {
        return with(getDownloadUrl(userToken, ssid, md5, revision), "up_type", 1);
    }

    /** Sharing. */
    public String getQuerySharedUrl(String ssid) {
        // Sends only ssid, with no user token.
        return url("sharelist", null, ssid);
    }

    public String getQueryUserSharedUrl(String userToken, String ssid) {
        return url("sharestatus", userToken, ssid);
    }

    public String getUpdateSharedUrl(String userToken, String ssid, int share) {
        // share is written as its decimal text.
        return with(url("updateshare", userToken, ssid), "share", share);
    }

    public String getDownloadSharedNoteUrl(String userToken, String ssid) {
        return url("downloadshare", userToken, ssid);
    }

    public String getDownloadSharedNoteUrlex(String userToken, String ssid) {
        // Adds note_type=1 after the shared-note download URL, as the other "ex" variants do.
        return with(getDownloadSharedNoteUrl(userToken, ssid), "note_type", 1);
    }
}
