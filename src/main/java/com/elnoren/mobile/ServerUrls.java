/*
 * Holds server base addresses and builds circle request URLs by appending an endpoint name and a
 * query string to a private base. Three of the builders delegate to ApiUrls instead. Parameters
 * are joined by plain string concatenation without URL encoding, so a null value appears as the
 * text "null".
 */
package com.elnoren.mobile;

/**
 * URL 常量
 */

public class ServerUrls {
    public static final String moocBaseUrl = "http://mooc1-gray.study.example/";

    /**
     * Base addresses for Retrofit services; they end with a slash as Retrofit requires.
     */
    public static final String commonUrl = "https://mobile.elnoren.example/";
    public static final String learnUrl = "http://learn.example/";

    /**
     * Prefix shared by the circle URLs that this class builds itself.
     */
    private static final String circleBaseUrl = "http://group.example/apis/group/";

    public static String resourceCenterUrl() {
        return commonUrl + "apis/resource/resourceCenter";
    }

    public static String buildCircleListUrl(String puid) {
        return circleBaseUrl + "circleList?puid=" + puid;
    }

    public static String buildMyCircleListUrl(String puid) {
        return circleBaseUrl + "myCircleList?puid=" + puid;
    }

    /**
     * This builder and the two after it return the URL made by ApiUrls unchanged.
     */
    public static String joinCircle(String puid, Object groupId) {
        return ApiUrls.joinCircle(puid, groupId);
    }

    public static String quitCircleUrl(String uid, Object groupId) {
        return ApiUrls.quitCircleUrl(uid, groupId);
    }

    public static String quitCircleToCreaterUrl(String puid, Object groupId) {
        return ApiUrls.quitCircleToCreaterUrl(puid, groupId);
    }

    public static String deleteCircleFolderUrl(String uid, Object folderId) {
        return circleBaseUrl + "deleteCircleFolder?uid=" + uid + "&folderId=" + folderId;
    }

    public static String circleTopSetUrl(String uid, Object groupId) {
        return circleBaseUrl + "circleTopSet?uid=" + uid + "&groupId=" + groupId;
    }

    public static String circleTopCancelUrl(String uid, Object groupId) {
        return circleBaseUrl + "circleTopCancel?uid=" + uid + "&groupId=" + groupId;
    }

    /**
     * top is appended as a number; uid "u", folderId 7 and top 1 give
     * "...circleFolderTop?uid=u&folderId=7&top=1".
     */
    public static String circleFolderTopUrl(String uid, Object folderId, int top) {
        return circleBaseUrl + "circleFolderTop?uid=" + uid + "&folderId=" + folderId + "&top=" + top;
    }
}
