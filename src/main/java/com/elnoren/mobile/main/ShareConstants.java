/*
 * Holds constants for sharing: link formats with one %s for an id, custom-scheme prefixes ending
 * in '?' so query parameters can be appended, numeric share types and key names for bundles and
 * messages.
 */
package com.elnoren.mobile.main;

public class ShareConstants {
    /**
     * Used with String.format to put the id in place of %s.
     */
    public static final String URL_SHARE_FORMAT = "http://links.share-service.example/url.ht?id=%s";

    /**
     * The same address as URL_HANDLE_FORMAT, without the "id=%s" part.
     */
    public static final String URL_HANDLE_PREFIX = "http://links.share-service.example/apis/other/getUrlHandle.jspx?";

    public static final String URL_HANDLE_FORMAT = "http://links.share-service.example/apis/other/getUrlHandle.jspx?id=%s";

    public static final String APP_SHARE_SCHEME = "appshare://info?";

    public static final String PROVINCE_SHARE_SCHEME = "provinceshare://info?";

    public static final String REGION_SHARE_SCHEME = "regionshare://info?";

    /**
     * Not final, so it starts as APP_SHARE_SCHEME and can be reassigned at runtime.
     */
    public static String defaultShareScheme = APP_SHARE_SCHEME;

    public static class ShareTypes {
        public static final int SHARE_TYPE_0 = 0;
        public static final int SHARE_TYPE_1 = 1;
        public static final int SHARE_TYPE_2 = 2;
        public static final int SHARE_TYPE_3 = 3;
        public static final int SHARE_TYPE_4 = 4;
        public static final int SHARE_TYPE_5 = 5;
        public static final int SHARE_TYPE_6 = 6;
        public static final int SHARE_TYPE_7 = 7;
        public static final int SHARE_TYPE_91 = 91;

        public static final String SHARE_MEDIA_TYPE_KEY = "shareMediaType";

        public static final String ID_KEY = "id";
    }

    public static class ShareMessageKeys{
        public static final String TITLE_KEY = "showmsg_title";
        public static final String MESSAGE_KEY = "showmsg_message";
        public static final String THUMB_DATA_KEY = "showmsg_thumb_data";
        public static final String EXT_INFO_KEY = "extInfo";
        public static final String MSG_TYPE_KEY = "wx_msg_type";
    }
}
