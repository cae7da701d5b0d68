/*
 * Every builder joins a host constant, a fixed path and its arguments through one of two private
 * url helpers. The varargs helper takes names and values in alternating order and appends each
 * value through its string form, untouched, so builders that carry free text wrap it in encode
 * first; the list helper encodes both the name and the value of each pair. encode maps null to an
 * empty string, so a null text gives an empty value, never the word null. buildParams makes the
 * pairs used for form posts.
 */
package com.elnoren.mobile;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取URL
 * Server URL builders of the app. Each builder appends its arguments as query parameters named after them;
 * free text (keywords, names, content) is URL-encoded here unless the caller already encodes it. A Context
 * argument only identifies the calling screen and adds nothing to the URL. ApiUrls2 holds the older portal URLs.
 */
public class ApiUrls {

    /**
     * Each builder prefixes one of these scheme-and-host strings to a path that begins with a
     * slash, so a service's address changes in one place.
     */
    private static final String MOBILE_HOST = "http://mobile.elnoren.example";
    private static final String NOTES_HOST = "http://notes.example";
    private static final String NOTICE_HOST = "http://notice.elnoren.example";
    private static final String GROUP_HOST = "http://group.example";
    private static final String CHAT_HOST = "http://im.elnoren.example";
    private static final String CONTACTS_HOST = "http://contacts.elnoren.example";
    private static final String RESOURCE_HOST = "http://resource.elnoren.example";
    private static final String MARKET_HOST = "http://market.example";
    private static final String COURSE_HOST = "http://mobile.example";
    private static final String SCREEN_HOST = "http://screen.elnoren.example";
    private static final String LIVE_HOST = "http://live.example";
    private static final String CLOUD_HOST = "http://pan.cloud-disk.example";
    private static final String PAY_HOST = "https://pay.elnoren.example";

    // Live streams and replays

    public static String getLiveIdUrl(String streamName, String vdoid) {
        // Example: getLiveIdUrl("s1", "v2") gives LIVE_HOST +
        // "/apis/live/liveId?streamName=s1&vdoid=v2"; a null vdoid leaves "vdoid=" with nothing
        // after the equals sign.
        return url(LIVE_HOST + "/apis/live/liveId", "streamName", streamName, "vdoid", vdoid);
    }

    public static String getLiveReplayUrl(String streamName) {
        return url(LIVE_HOST + "/apis/live/liveReplay", "streamName", streamName);
    }

    /**
     * Builds exactly the same string as liveReviewUrl for the same stream name.
     */
    public static String getLiveReviewUrl(String streamName) {
        return url(LIVE_HOST + "/apis/live/liveReview", "streamName", streamName);
    }

    /**
     * One of three overloads on the same path; each sends a different parameter set and Java picks
     * it by argument count and types.
     */
    public static String getLiveUrl(String liveId) {
        return url(LIVE_HOST + "/apis/live/live", "liveId", liveId);
    }

    public static String getLiveUrl(Context context, int type) {
        // type goes as its decimal digits; this overload sends no liveId at all.
        return url(LIVE_HOST + "/apis/live/live", "type", type);
    }

    public static String getLiveUrl(Object courseId, String clazzId, String puid, int type) {
        // courseId is an Object appended through its string form, so a Long 42 and a String "42"
        // both give "courseId=42"; a null gives an empty value.
        return url(LIVE_HOST + "/apis/live/live", "courseId", courseId, "clazzId", clazzId, "puid", puid, "type", type);
    }

    public static String liveCoursewareUrl(String streamName) {
        return url(LIVE_HOST + "/apis/live/liveCourseware", "streamName", streamName);
    }

    public static String liveDetailUrl(String streamName, String vdoid) {
        return url(LIVE_HOST + "/apis/live/liveDetail", "streamName", streamName, "vdoid", vdoid);
    }

    public static String liveImageUrl() {
        // The endpoint alone, with no query string.
        return LIVE_HOST + "/apis/live/liveImage";
    }

    public static String liveReplayTimeUrl(String streamName) {
        return url(LIVE_HOST + "/apis/live/liveReplayTime", "streamName", streamName);
    }

    public static String liveReviewUrl(String streamName) {
        return url(LIVE_HOST + "/apis/live/liveReview", "streamName", streamName);
    }

    public static String liveStatusUrl() {
        // The bare path; the overload below adds streamName and vdoid to the same path.
        return LIVE_HOST + "/apis/live/liveStatus";
    }

    public static String liveStatusUrl(String streamName, String vdoid) {
        return url(LIVE_HOST + "/apis/live/liveStatus", "streamName", streamName, "vdoid", vdoid);
    }

    public static String mobileSharePageLiveUrl(String streamName, String vdoid) {
        // Both identifiers are appended as given, with no encoding.
        return url(LIVE_HOST + "/apis/live/mobileSharePageLive", "streamName", streamName, "vdoid", vdoid);
    }

    public static String noteLiveUrl(Context context, int type) {
        return url(LIVE_HOST + "/apis/live/noteLive", "type", type);
    }

    public static String updateLiveStatusUrl(String streamName, String vdoid, int status, int endType) {
        // Example: ("s", "v", 1, 0) gives
        // "...updateLiveStatus?streamName=s&vdoid=v&status=1&endType=0".
        return url(LIVE_HOST + "/apis/live/updateLiveStatus", "streamName", streamName, "vdoid", vdoid, "status", status, "endType", endType);
    }

    public static String zhiboPathUrl(String id) {
        return url(LIVE_HOST + "/apis/live/zhiboPath", "id", id);
    }

    // Casting to the classroom screen

    public static String buildCourseChapterToScreenUrl(String courseId, String chapterId, int num, int direction, int opt) {
        // Same path and parameters as courseChapterToScreenUrl, with opt added as a fifth
        // parameter after direction.
        return url(SCREEN_HOST + "/apis/screen/courseChapterToScreen", "courseId", courseId, "chapterId", chapterId, "num", num, "direction", direction, "opt", opt);
    }

    public static String choiceClassUrl(String panelId, String baseUrl) {
        // baseUrl is appended as given, not encoded; any '&' or '=' inside it reaches the server
        // as parameter separators.
        return url(SCREEN_HOST + "/apis/screen/choiceClass", "panelId", panelId, "baseUrl", baseUrl);
    }

    public static String courseCatalogToScreenUrl() {
        return SCREEN_HOST + "/apis/screen/courseCatalogToScreen";
    }

    public static String courseChapterToScreenUrl(String courseId, String chapterId, int num, int direction) {
        // num and direction go as decimal ints; the four-argument form sends no opt parameter.
        return url(SCREEN_HOST + "/apis/screen/courseChapterToScreen", "courseId", courseId, "chapterId", chapterId, "num", num, "direction", direction);
    }

    public static String getScreenControlPageUrl(Object id) {
        // id is an Object appended through its string form; null gives "id=".
        return url(SCREEN_HOST + "/apis/screen/screenControlPage", "id", id);
    }

    public static String imMessageToScreenUrl() {
        return SCREEN_HOST + "/apis/screen/imMessageToScreen";
    }

    public static String noteToScreenUrl(String panelId, int page) {
        // page is appended as its decimal digits after panelId.
        return url(SCREEN_HOST + "/apis/screen/noteToScreen", "panelId", panelId, "page", page);
    }

    public static String noticeToScreenUrl(String panelId, int page) {
        // Same parameter shape as noteToScreenUrl on a different path.
        return url(SCREEN_HOST + "/apis/screen/noticeToScreen", "panelId", panelId, "page", page);
    }

    public static String resourceToScreenUrl() {
        return SCREEN_HOST + "/apis/screen/resourceToScreen";
    }

    public static String scrollUrl() {
        return SCREEN_HOST + "/apis/screen/scroll";
    }

    public static String sendCmdToClientUrl() {
        return SCREEN_HOST + "/apis/screen/sendCmdToClient";
    }

    public static String topicToScreenUrl(String panelId, String topicId, int direction) {
        // direction is a plain int appended as digits; no range is checked here.
        return url(SCREEN_HOST + "/apis/screen/topicToScreen", "panelId", panelId, "topicId", topicId, "direction", direction);
    }

    public static String videoControlPageUrl() {
        return SCREEN_HOST + "/apis/screen/videoControlPage";
    }

    // Wallet, red packets and rewards

    public static String alipayNotifyUrl() {
        // The endpoint alone, with no query string.
        return PAY_HOST + "/apis/pay/alipayNotify";
    }

    public static String getRewardListUrl(String uid, String sourceType, String sourceId, int page, int pageSize) {
        // sourceType as a String; the int overload below builds the same URL, so "3" and 3 give
        // the same string.
        return url(PAY_HOST + "/apis/pay/rewardList", "uid", uid, "sourceType", sourceType, "sourceId", sourceId, "page", page, "pageSize", pageSize);
    }

    public static String getRewardListUrl(String uid, int sourceType, String sourceId, int page, int pageSize) {
        // Overload picked when sourceType is an int; parameters and order match the String form.
        return url(PAY_HOST + "/apis/pay/rewardList", "uid", uid, "sourceType", sourceType, "sourceId", sourceId, "page", page, "pageSize", pageSize);
    }

    public static String getRewardUrl() {
        return PAY_HOST + "/apis/pay/reward";
    }

    public static String getRewardUsersUrl(String uid, String sourceType, String sourceId, int page, int pageSize) {
        // Same parameter list as getRewardListUrl but on the rewardUsers path.
        return url(PAY_HOST + "/apis/pay/rewardUsers", "uid", uid, "sourceType", sourceType, "sourceId", sourceId, "page", page, "pageSize", pageSize);
    }

    public static String myPurseUrl() {
        return PAY_HOST + "/apis/pay/myPurse";
    }

    public static String packetPayStatusUrl(String id) {
        // id is appended as given after the path.
        return url(PAY_HOST + "/apis/pay/packetPayStatus", "id", id);
    }

    public static String purseUrl(Context context) {
        return PAY_HOST + "/apis/pay/purse";
    }

    public static String redPacketPayStatusUrl(String redPacketId) {
        // redPacketId is appended as given.
        return url(PAY_HOST + "/apis/pay/redPacketPayStatus", "redPacketId", redPacketId);
    }

    public static String redPacketSplitUrl(String redPacketId, int type) {
        // type follows redPacketId as a decimal int.
        return url(PAY_HOST + "/apis/pay/redPacketSplit", "redPacketId", redPacketId, "type", type);
    }

    public static String rewardUserListUrl(String uid, int sourceType, String sourceId, int page, int pageSize) {
        // Same parameters as getRewardUsersUrl but on the rewardUserList path, and sourceType is
        // an int here.
        return url(PAY_HOST + "/apis/pay/rewardUserList", "uid", uid, "sourceType", sourceType, "sourceId", sourceId, "page", page, "pageSize", pageSize);
    }

    public static String selectMoneyUrl() {
        return PAY_HOST + "/apis/pay/selectMoney";
    }

    public static String signatureUrl() {
        return PAY_HOST + "/apis/pay/signature";
    }

    public static String updatePacketAttachsUrl() {
        return PAY_HOST + "/apis/pay/updatePacketAttachs";
    }

    // Cloud disk: files, shares, uploads and media status

    public static String ananasAudioStatusUrl(String objectId) {
        // objectId is appended as given; ananasStatusUrl uses the same parameter on a sibling
        // path.
        return url(CLOUD_HOST + "/api/ananasAudioStatus", "objectId", objectId);
    }

    public static String ananasStatusUrl(String objectId) {
        return url(CLOUD_HOST + "/api/ananasStatus", "objectId", objectId);
    }

    public static String ananasTokenStatusUrl(String token, String path) {
        // path is appended unencoded, so a value holding '&' or '=' would split into extra
        // parameters.
        return url(CLOUD_HOST + "/api/ananasTokenStatus", "token", token, "path", path);
    }

    public static String buildToolUrl(String folderId, int maxCount) {
        // maxCount is appended as its decimal digits after folderId.
        return url(CLOUD_HOST + "/api/tool", "folderId", folderId, "maxCount", maxCount);
    }

    public static String cloudObjectUrl(String objectId) {
        return url(CLOUD_HOST + "/api/cloudObject", "objectId", objectId);
    }

    public static String cloudRecsDefaultUrl(int type, Object groupId, Object cfid) {
        // groupId and cfid are Objects appended through their string forms; a null leaves an empty
        // value.
        return url(CLOUD_HOST + "/api/cloudRecsDefault", "type", type, "groupId", groupId, "cfid", cfid);
    }

    public static String cloudRecsUrl(int type, Object groupId, Object cfid, int page) {
        // Same as cloudRecsDefaultUrl's parameters with page added, on the cloudRecs path.
        return url(CLOUD_HOST + "/api/cloudRecs", "type", type, "groupId", groupId, "cfid", cfid, "page", page);
    }

    public static String cloudTokenUrl() {
        // Same string as getCloudTokenUrl.
        return CLOUD_HOST + "/api/cloudToken";
    }

    public static String cloudVideoUrl(String puid, String courseId, String objectId, String token) {
        // Same string as getCloudVideoUrl for the same arguments.
        return url(CLOUD_HOST + "/api/cloudVideo", "puid", puid, "courseId", courseId, "objectId", objectId, "token", token);
    }

    public static String defaultUploadKeyUrl() {
        return CLOUD_HOST + "/api/defaultUploadKey";
    }

    public static String extFilesInfoUrl(String resid, String token) {
        return url(CLOUD_HOST + "/api/extFilesInfo", "resid", resid, "token", token);
    }

    public static String getCloudTokenUrl() {
        return CLOUD_HOST + "/api/cloudToken";
    }

    public static String getCloudVideoUrl(String puid, String courseId, String objectId, String token) {
        return url(CLOUD_HOST + "/api/cloudVideo", "puid", puid, "courseId", courseId, "objectId", objectId, "token", token);
    }

    public static String getCreateShareUrl(String puid, String resids, String shareType, String validity, String panType, String token) {
        // All six values are appended as given; none passes through encode.
        return url(CLOUD_HOST + "/api/share/create", "puid", puid, "resids", resids, "shareType", shareType, "validity", validity, "panType", panType, "token", token);
    }

    public static String getPcFileUrl() {
        return CLOUD_HOST + "/api/pcFile";
    }

    public static String getPcFileUrl(String folderId, int maxSize) {
        // Overload of the bare getPcFileUrl that adds folderId and maxSize to the same path.
        return url(CLOUD_HOST + "/api/pcFile", "folderId", folderId, "maxSize", maxSize);
    }

    public static String getPcUploadUrl(int maxCount) {
        // maxCount is the only parameter, as decimal digits.
        return url(CLOUD_HOST + "/api/pcUpload", "maxCount", maxCount);
    }

    public static String getPersonalPcUploadUrl(String parentId, int maxCount) {
        // Personal upload sends parentId where getPcUploadUrl sends nothing before maxCount.
        return url(CLOUD_HOST + "/api/personalPcUpload", "parentId", parentId, "maxCount", maxCount);
    }

    public static String getPersonalSearchUrl(String puid, String keyword, int pageSize, String token, int page) {
        // Only keyword is encoded: "a b&c" becomes "a+b%26c", so the server still sees one keyword
        // parameter; page comes last.
        return url(CLOUD_HOST + "/api/search", "puid", puid, "keyword", encode(keyword), "pageSize", pageSize, "token", token, "page", page);
    }

    public static String getSaveFileUrl() {
        return CLOUD_HOST + "/api/sarepan/save";
    }

    public static String getSaveShareFileUrl() {
        return CLOUD_HOST + "/api/share/save";
    }

    public static String getShareFolderFilesUrl(String puid, Object shareId, String resid, int pageSize, String token, int page) {
        // shareId is an Object appended through its string form; page follows token.
        return url(CLOUD_HOST + "/api/share/content", "puid", puid, "shareId", shareId, "resid", resid, "pageSize", pageSize, "token", token, "page", page);
    }

    public static String getSharePcUploadUrl(String parentId, Object shareId, int maxCount) {
        // Same upload shape as getPersonalPcUploadUrl with shareId between parentId and maxCount.
        return url(CLOUD_HOST + "/api/sharePcUpload", "parentId", parentId, "shareId", shareId, "maxCount", maxCount);
    }

    public static String getUnitPcUploadUrl(String parentId, int maxCount) {
        return url(CLOUD_HOST + "/api/unitPcUpload", "parentId", parentId, "maxCount", maxCount);
    }

    public static String getUnitSearchUrl(String puid, String keyword, int pageSize, String token, int currentPage) {
        // Same as getPersonalSearchUrl but on the unit path and naming the page parameter
        // currentPage.
        return url(CLOUD_HOST + "/api/unitSearch", "puid", puid, "keyword", encode(keyword), "pageSize", pageSize, "token", token, "currentPage", currentPage);
    }

    public static String mediaUrl(String crc) {
        return url(CLOUD_HOST + "/api/media", "crc", crc);
    }

    public static String panFileUrl(String fileid, String name) {
        // name goes in unencoded, unlike the encoded names of the folder builders.
        return url(CLOUD_HOST + "/api/panFile", "fileid", fileid, "name", name);
    }

    public static String tokenUrl() {
        return CLOUD_HOST + "/api/token";
    }

    public static String uploadKeyType1Url(String folderId, int maxCount) {
        // folderId and maxCount, as in buildToolUrl, on the uploadKeyType1 path.
        return url(CLOUD_HOST + "/api/uploadKeyType1", "folderId", folderId, "maxCount", maxCount);
    }

    public static String yunPanLinkUrl(String puid, String resid, String objectId, String token) {
        // Four values appended as given in the order puid, resid, objectId, token.
        return url(CLOUD_HOST + "/api/yunPanLink", "puid", puid, "resid", resid, "objectId", objectId, "token", token);
    }

    public static String yunPanPreviewUrl(String objectId) {
        return url(CLOUD_HOST + "/api/yunPanPreview", "objectId", objectId);
    }

    // Notices, their replies, readers and folders

    public static String addOrCancelPraise(Context context, int sourceType, String sourceId, int praise) {
        // praise is an int appended as digits after sourceType and sourceId.
        return url(NOTICE_HOST + "/apis/notice/addOrCancelPraise", "sourceType", sourceType, "sourceId", sourceId, "praise", praise);
    }

    public static String cancelNoticeTop(Context context, int noticeId, String idCode) {
        // noticeId goes as digits and idCode as given; several notice builders below share this
        // pair.
        return url(NOTICE_HOST + "/apis/notice/cancelNoticeTop", "noticeId", noticeId, "idCode", idCode);
    }

    public static String deleteNotice(Context context, int noticeId) {
        return url(NOTICE_HOST + "/apis/notice/deleteNotice", "noticeId", noticeId);
    }

    public static String deleteNoticeFolders(Context context, String folderIds, String noticeIds) {
        // Both id lists are appended as given, so any separators inside them stay unencoded.
        return url(NOTICE_HOST + "/apis/notice/deleteNoticeFolders", "folderIds", folderIds, "noticeIds", noticeIds);
    }

    public static String deleteNoticeReply(int noticeId, int replyId, String puid) {
        // replyId and noticeId are ints; puid is appended as given.
        return url(NOTICE_HOST + "/apis/notice/deleteNoticeReply", "noticeId", noticeId, "replyId", replyId, "puid", puid);
    }

    public static String getCommonNoticeListUrl(Context context, String cur, String listType, String statusFilter, int loadMode, int pageIndex) {
        // Five parameters, all appended as given; loadMode and pageIndex are digits.
        return url(NOTICE_HOST + "/apis/notice/commonNoticeList", "cur", cur, "listType", listType, "statusFilter", statusFilter, "loadMode", loadMode, "pageIndex", pageIndex);
    }

    public static String getCourseNoticeListUrl(Context context, String listType, String courseId, String cur, int pageIndex) {
        return url(NOTICE_HOST + "/apis/notice/courseNoticeList", "listType", listType, "courseId", courseId, "cur", cur, "pageIndex", pageIndex);
    }

    public static String getCreateFolderUrl(Context context, String name) {
        // name is encoded; a null name gives "name=".
        return url(NOTICE_HOST + "/apis/notice/createFolder", "name", encode(name));
    }

    public static String getFilteredNoticeSearchUrl(Context context, String requestType, int pageSize, String keyword, String tag, int contentLength, String folderUuid, int top, int pageIndex, String cur, String extraFilter, String statusFilter, int loadMode) {
        // The parameters of getNoticeSearchUrl plus extraFilter, statusFilter and loadMode on a
        // different path; only keyword and tag are encoded.
        return url(NOTICE_HOST + "/apis/notice/filteredNoticeSearch", "requestType", requestType, "pageSize", pageSize, "keyword", encode(keyword), "tag", encode(tag), "contentLength", contentLength, "folderUuid", folderUuid, "top", top, "pageIndex", pageIndex, "cur", cur, "extraFilter", extraFilter, "statusFilter", statusFilter, "loadMode", loadMode);
    }

    public static String getMyNoticesV2(Context context, String lastId, String sendStatus, String sourceTypeFilter, int sortType, int top, int fid, String readFilter) {
        // Same path as myNoticesV2 below but a different parameter set, including sortType, top
        // and readFilter.
        return url(NOTICE_HOST + "/apis/notice/myNoticesV2", "lastId", lastId, "sendStatus", sendStatus, "sourceTypeFilter", sourceTypeFilter, "sortType", sortType, "top", top, "fid", fid, "readFilter", readFilter);
    }

    public static String getNotice(Context context, int noticeId, String idCode, String sid, int imageWidth) {
        // imageWidth is an int appended last, after sid.
        return url(NOTICE_HOST + "/apis/notice/notice", "noticeId", noticeId, "idCode", idCode, "sid", sid, "imageWidth", imageWidth);
    }

    public static String getNoticeListUrl(Context context, String requestType, int pageSize, String keyword, String tag, int loadMode, int pageIndex) {
        // One of two overloads on the noticeList path; this one sends the search-style parameters
        // with keyword and tag encoded.
        return url(NOTICE_HOST + "/apis/notice/noticeList", "requestType", requestType, "pageSize", pageSize, "keyword", encode(keyword), "tag", encode(tag), "loadMode", loadMode, "pageIndex", pageIndex);
    }

    public static String getNoticeListUrl(Context context, String cur, String listType, String statusFilter, int loadMode, int topFolderMode, int pageIndex, String extraFilter) {
        // The other noticeList overload: cursor-style parameters with nothing encoded, and
        // topFolderMode between loadMode and pageIndex.
        return url(NOTICE_HOST + "/apis/notice/noticeList", "cur", cur, "listType", listType, "statusFilter", statusFilter, "loadMode", loadMode, "topFolderMode", topFolderMode, "pageIndex", pageIndex, "extraFilter", extraFilter);
    }

    public static String getNoticeReaders(Context context, int noticeId, String idCode, boolean read, String keyword, int page, int pageSize) {
        // read is a boolean appended as "true" or "false"; keyword is encoded.
        return url(NOTICE_HOST + "/apis/notice/noticeReaders", "noticeId", noticeId, "idCode", idCode, "read", read, "keyword", encode(keyword), "page", page, "pageSize", pageSize);
    }

    public static String getNoticeRecall(Context context, int noticeId, String idCode) {
        // Same noticeId and idCode pair as cancelNoticeTop on the noticeRecall path.
        return url(NOTICE_HOST + "/apis/notice/noticeRecall", "noticeId", noticeId, "idCode", idCode);
    }

    public static String getNoticeSearchUrl(Context context, String requestType, int pageSize, String keyword, String tag, int contentLength, String folderUuid, int top, int pageIndex, String cur) {
        // The base search parameters; getFilteredNoticeSearchUrl extends this list.
        return url(NOTICE_HOST + "/apis/notice/noticeSearch", "requestType", requestType, "pageSize", pageSize, "keyword", encode(keyword), "tag", encode(tag), "contentLength", contentLength, "folderUuid", folderUuid, "top", top, "pageIndex", pageIndex, "cur", cur);
    }

    public static String getNoticeSendAuth(Context context, String type, String id) {
        return url(NOTICE_HOST + "/apis/notice/noticeSendAuth", "type", type, "id", id);
    }

    public static String getOtherReaders(Context context, int noticeId, String sessionId, int pageSize, String keyword, int page) {
        // sessionId and keyword both go in; only keyword is encoded.
        return url(NOTICE_HOST + "/apis/notice/otherReaders", "noticeId", noticeId, "sessionId", sessionId, "pageSize", pageSize, "keyword", encode(keyword), "page", page);
    }

    public static String getPraises(Context context, String noticeId, String pid, int num, int page) {
        // noticeId is a String here, unlike the int noticeId of most notice builders.
        return url(NOTICE_HOST + "/apis/notice/praises", "noticeId", noticeId, "pid", pid, "num", num, "page", page);
    }

    public static String moveNoticesToFolder(Context context, int folderId, String noticeIds) {
        // folderId is an int and noticeIds is appended as given.
        return url(NOTICE_HOST + "/apis/notice/moveNoticeFolder", "folderId", folderId, "noticeIds", noticeIds);
    }

    public static String getRenameFolderUrl(Context context, String folderUuid, String name) {
        // The folder name is encoded, the folder uuid is not.
        return url(NOTICE_HOST + "/apis/notice/renameFolder", "folderUuid", folderUuid, "name", encode(name));
    }

    public static String getSendNoticeParams(String puid, int noticeId) {
        // puid then noticeId as digits.
        return url(NOTICE_HOST + "/apis/notice/sendNoticeParams", "puid", puid, "noticeId", noticeId);
    }

    public static String markNoticeRead(Context context, int noticeId, String idCode) {
        // Same noticeId and idCode pair as cancelNoticeTop on the markNoticeRead path.
        return url(NOTICE_HOST + "/apis/notice/markNoticeRead", "noticeId", noticeId, "idCode", idCode);
    }

    public static String myNoticesV2(Context context, String type, String cid, String lastId, int fid) {
        // The short form of the myNoticesV2 path: type, cid, lastId and fid.
        return url(NOTICE_HOST + "/apis/notice/myNoticesV2", "type", type, "cid", cid, "lastId", lastId, "fid", fid);
    }

    public static String myNoticesV2ByLastId(Context context, String requestType, int pageSize, String keyword, String tag, int contentLength, String folderUuid, int top, int fid, String lastId) {
        // Paged by lastId rather than page index; keyword and tag are encoded.
        return url(NOTICE_HOST + "/apis/notice/myNoticesV2ByLastId", "requestType", requestType, "pageSize", pageSize, "keyword", encode(keyword), "tag", encode(tag), "contentLength", contentLength, "folderUuid", folderUuid, "top", top, "fid", fid, "lastId", lastId);
    }

    public static String myNoticesV2Full(Context context, String publishStatus, int pageSize, String keyword, String tag, int contentLength, String folderUuid, int top, int fid, String lastId, String readFilter, String sourceTypeFilter, int sortType) {
        // The longest notice list form; of its thirteen parameters only keyword and tag are
        // encoded.
        return url(NOTICE_HOST + "/apis/notice/myNoticesV2Full", "publishStatus", publishStatus, "pageSize", pageSize, "keyword", encode(keyword), "tag", encode(tag), "contentLength", contentLength, "folderUuid", folderUuid, "top", top, "fid", fid, "lastId", lastId, "readFilter", readFilter, "sourceTypeFilter", sourceTypeFilter, "sortType", sortType);
    }

    public static String recallNotice(Context context, int noticeId, String idCode) {
        // Same noticeId and idCode pair as markNoticeRead on the recallNotice path.
        return url(NOTICE_HOST + "/apis/notice/recallNotice", "noticeId", noticeId, "idCode", idCode);
    }

    public static String replyAdd(List<NameValuePair> nameValuePairs) {
        // Each pair becomes its own encoded parameter, so a reply text "a&b" reaches the server as
        // "a%26b"; an empty list leaves the bare path.
        return url(NOTICE_HOST + "/apis/notice/replyAdd", nameValuePairs);
    }

    public static String replyCancelTop(int replyId, String puid) {
        // replyId as digits, then puid.
        return url(NOTICE_HOST + "/apis/notice/replyCancelTop", "replyId", replyId, "puid", puid);
    }

    public static String replyListUrl(int noticeId, String idCode, String puid, int page, int pageSize, Object order, int imageWidth, String replyTo) {
        // order is an Object appended through its string form; replyTo comes last.
        return url(NOTICE_HOST + "/apis/notice/replyList", "noticeId", noticeId, "idCode", idCode, "puid", puid, "page", page, "pageSize", pageSize, "order", order, "imageWidth", imageWidth, "replyTo", replyTo);
    }

    public static String replyPageNumberUrl(String puid, String noticeId, int replyId, String from) {
        // noticeId is a String here, and from is appended as given.
        return url(NOTICE_HOST + "/apis/notice/replyPageNumber", "puid", puid, "noticeId", noticeId, "replyId", replyId, "from", from);
    }

    public static String replySetTop(int replyId, String puid) {
        // Same parameters as replyCancelTop on the replySetTop path.
        return url(NOTICE_HOST + "/apis/notice/replySetTop", "replyId", replyId, "puid", puid);
    }

    public static String replyUpdate(List<NameValuePair> nameValuePairs) {
        // Same encoding of every pair as replyAdd, on the replyUpdate path.
        return url(NOTICE_HOST + "/apis/notice/replyUpdate", nameValuePairs);
    }

    /** Where NoticeSender posts a notice (and ForwardSender a forward). */
    public static String sendNoticeUrl() {
        return NOTICE_HOST + "/apis/notice/sendNotice";
    }

    public static String setNoticeTop(Context context, int noticeId, String idCode) {
        // Same noticeId and idCode pair as cancelNoticeTop on the setNoticeTop path.
        return url(NOTICE_HOST + "/apis/notice/setNoticeTop", "noticeId", noticeId, "idCode", idCode);
    }

    public static String sortNoticeFolders(Context context, String data) {
        // The whole data text is encoded as one value, so a JSON text keeps its braces as %7B and
        // %7D.
        return url(NOTICE_HOST + "/apis/notice/sortNoticeFolders", "data", encode(data));
    }

    public static String updateNoticeApprove(Context context, String noticeId, int sourceType, int replyType, String message) {
        // Only message is encoded; noticeId is a String and the two types are ints.
        return url(NOTICE_HOST + "/apis/notice/updateNoticeApprove", "noticeId", noticeId, "sourceType", sourceType, "replyType", replyType, "message", encode(message));
    }

    public static String updateNoticeFolderTop(Context context, String folderUuid, String noticeIds, int top) {
        // top is an int; folderUuid and noticeIds are appended as given.
        return url(NOTICE_HOST + "/apis/notice/updateNoticeFolderTop", "folderUuid", folderUuid, "noticeIds", noticeIds, "top", top);
    }

    // Notes and notebooks

    public static String addNotePraise(Context context, String noteCid) {
        // noteCid is appended as given.
        return url(NOTES_HOST + "/apis/note/addNotePraise", "noteCid", noteCid);
    }

    public static String addUsersGroupUrl() {
        return NOTES_HOST + "/apis/note/addUsersGroup";
    }

    public static String bookNoteBookUrl(String uid, String objectId, String classId, int resourceType, String noteId) {
        // Every String argument is encoded, so null ids give empty values; resourceType is an int
        // and goes as digits.
        return url(NOTES_HOST + "/apis/note/bookNoteBook", "uid", encode(uid), "objectId", encode(objectId), "classId", encode(classId), "resourceType", resourceType, "noteId", encode(noteId));
    }

    public static String buildOpenedNoteListUrl(String puid, String cids, int maxWidth, int itemWidth) {
        // The per-user overload: puid and cids go unencoded.
        return url(NOTES_HOST + "/apis/note/openedNoteList", "puid", puid, "cids", cids, "maxWidth", maxWidth, "itemWidth", itemWidth);
    }

    public static String buildOpenedNoteListUrl(Context context, String puids, int maxWidth, int itemWidth) {
        // Chosen when the first argument is a Context; it sends puids encoded and no cids.
        return url(NOTES_HOST + "/apis/note/openedNoteList", "puids", encode(puids), "maxWidth", maxWidth, "itemWidth", itemWidth);
    }

    public static String cancelNotePraise(Context context, String noteCid) {
        return url(NOTES_HOST + "/apis/note/cancelNotePraise", "noteCid", noteCid);
    }

    public static String fixedNotebookUrl(String type, String noteId) {
        // type and noteId, both appended as given.
        return url(NOTES_HOST + "/apis/note/fixedNotebook", "type", type, "noteId", noteId);
    }

    public static String getCancelPraiseUrl(Context context, String noteCid) {
        // Same noteCid parameter as the other praise builders on the cancelPraise path.
        return url(NOTES_HOST + "/apis/note/cancelPraise", "noteCid", noteCid);
    }

    public static String getCreateNoteUrl() {
        return NOTES_HOST + "/apis/note/createNote";
    }

    public static String getDefaultNotebooks(Context context) {
        return NOTES_HOST + "/apis/note/defaultNotebooks";
    }

    public static String getDeleteNoteUrl(Context context, String noteId) {
        return url(NOTES_HOST + "/apis/note/deleteNote", "noteId", noteId);
    }

    public static String getImportNotesUrl() {
        return NOTES_HOST + "/apis/note/importNotes";
    }

    public static String getNewestNotes(Context context, int type, String fid, String puid, int order, int pageSize, String keyword, String extraParam, String tag, int imgSize, String lastUpdateTime, String lastId) {
        // Same parameter list as getDynamicListUrl but on the notes host; keyword and tag are
        // encoded, lastUpdateTime and lastId are not.
        return url(NOTES_HOST + "/apis/note/newestNotes", "type", type, "fid", fid, "puid", puid, "order", order, "pageSize", pageSize, "keyword", encode(keyword), "extraParam", extraParam, "tag", encode(tag), "imgSize", imgSize, "lastUpdateTime", lastUpdateTime, "lastId", lastId);
    }

    public static String getNoteActivities(Context context, String fpuid, String noteBookCid, String lastId, String keyword, int maxWidth, int itemWidth, int page, int pageSize) {
        // Paged by page and pageSize with lastId as well; only keyword is encoded.
        return url(NOTES_HOST + "/apis/note/noteActivities", "fpuid", fpuid, "noteBookCid", noteBookCid, "lastId", lastId, "keyword", encode(keyword), "maxWidth", maxWidth, "itemWidth", itemWidth, "page", page, "pageSize", pageSize);
    }

    public static String getNotebookList(Context context, String lastUpdateTime, String page, String pageSize) {
        // page and pageSize are Strings here and are appended as given.
        return url(NOTES_HOST + "/apis/note/notebookList", "lastUpdateTime", lastUpdateTime, "page", page, "pageSize", pageSize);
    }

    public static String getNoteCancelPraiseUrl(Context context, String noteCid) {
        return url(NOTES_HOST + "/apis/note/noteCancelPraise", "noteCid", noteCid);
    }

    public static String getNoteDetailUrl(Context context, String noteCid, int type, int maxWidth) {
        // type and maxWidth are ints after noteCid.
        return url(NOTES_HOST + "/apis/note/noteDetail", "noteCid", noteCid, "type", type, "maxWidth", maxWidth);
    }

    public static String getNoteListUrl(Context context, String notebookId) {
        return url(NOTES_HOST + "/apis/note/noteList", "notebookId", notebookId);
    }

    public static String getNotePraises(String noteId, int page, int pageSize) {
        // noteId then page and pageSize as digits.
        return url(NOTES_HOST + "/apis/note/notePraises", "noteId", noteId, "page", page, "pageSize", pageSize);
    }

    public static String getNotePraiseUrl(Context context, String noteCid) {
        return url(NOTES_HOST + "/apis/note/notePraise", "noteCid", noteCid);
    }

    public static String getNoteReadPersons(Context context, String noteId, int page, int pageSize) {
        // Same paging parameters as getNotePraises on the noteReadPersons path.
        return url(NOTES_HOST + "/apis/note/noteReadPersons", "noteId", noteId, "page", page, "pageSize", pageSize);
    }

    public static String getNoteRepliesUrl(Context context, String noteId, int page, int pageSize, Object order, int imageWidth) {
        // Same parameters as getNoteReplyListUrl on the noteReplies path; order is an Object.
        return url(NOTES_HOST + "/apis/note/noteReplies", "noteId", noteId, "page", page, "pageSize", pageSize, "order", order, "imageWidth", imageWidth);
    }

    public static String getNoteReplyListUrl(Context context, String noteId, int page, int pageSize, Object order, int imageWidth) {
        // Same parameters as getNoteRepliesUrl on the noteReplyList path.
        return url(NOTES_HOST + "/apis/note/noteReplyList", "noteId", noteId, "page", page, "pageSize", pageSize, "order", order, "imageWidth", imageWidth);
    }

    public static String getNotesVersion(Context context, String lastUpdateTime, String page, String pageSize) {
        // Same shape as getNotebookList, with Strings for page and pageSize, on the notesVersion
        // path.
        return url(NOTES_HOST + "/apis/note/notesVersion", "lastUpdateTime", lastUpdateTime, "page", page, "pageSize", pageSize);
    }

    public static String getNoteUnpraiseUrl(Context context, String noteCid) {
        return url(NOTES_HOST + "/apis/note/noteUnpraise", "noteCid", noteCid);
    }

    public static String getNoteUrl(Context context, String noteId, int maxWidth) {
        // noteId then maxWidth as digits.
        return url(NOTES_HOST + "/apis/note/note", "noteId", noteId, "maxWidth", maxWidth);
    }

    public static String getPraiseNoteUrl(Context context, String noteId) {
        return url(NOTES_HOST + "/apis/note/praiseNote", "noteId", noteId);
    }

    public static String getPraiseUrl(Context context, String noteCid) {
        return url(NOTES_HOST + "/apis/note/praise", "noteCid", noteCid);
    }

    public static String getSharedNoteUrl(Context context, String sharedNoteId, int maxWidth) {
        // sharedNoteId and maxWidth, as in getNoteUrl.
        return url(NOTES_HOST + "/apis/note/sharedNote", "sharedNoteId", sharedNoteId, "maxWidth", maxWidth);
    }

    public static String getShareNoteListUrl(Context context, String puid, String noteBookCid, String keyword, int type, String lastId, int maxWidth, int itemWidth, int page, int pageSize) {
        // Ten parameters; only keyword is encoded, and type sits between keyword and lastId.
        return url(NOTES_HOST + "/apis/note/shareNoteList", "puid", puid, "noteBookCid", noteBookCid, "keyword", encode(keyword), "type", type, "lastId", lastId, "maxWidth", maxWidth, "itemWidth", itemWidth, "page", page, "pageSize", pageSize);
    }

    public static String getUnpraiseNoteUrl(Context context, String noteId) {
        return url(NOTES_HOST + "/apis/note/unpraiseNote", "noteId", noteId);
    }

    public static String getUpdateNoteUrl(Context context, String noteCid, int type, int maxWidth) {
        // Same parameters as getNoteDetailUrl on the updateNote path.
        return url(NOTES_HOST + "/apis/note/updateNote", "noteCid", noteCid, "type", type, "maxWidth", maxWidth);
    }

    public static String groupUsersUrl(Context context, String usersGroupId, int page, int pageSize) {
        // usersGroupId then paging ints.
        return url(NOTES_HOST + "/apis/note/groupUsers", "usersGroupId", usersGroupId, "page", page, "pageSize", pageSize);
    }

    public static String uploadNotebook(Context context, String cid, String name, String parent, int openedState, int top, double sort, boolean deleted, String friendsGroupIds, String circleGroupIds, int version, String introduce, String usersGroupId, String deptIds, String extra) {
        // sort is a double, so 2 appears as "2.0" and 2.5 as "2.5"; deleted appears as "true" or
        // "false"; only name and introduce are encoded.
        return url(NOTES_HOST + "/apis/note/uploadNotebook", "cid", cid, "name", encode(name), "parent", parent, "openedState", openedState, "top", top, "sort", sort, "deleted", deleted, "friendsGroupIds", friendsGroupIds, "circleGroupIds", circleGroupIds, "version", version, "introduce", encode(introduce), "usersGroupId", usersGroupId, "deptIds", deptIds, "extra", extra);
    }

    // Chat groups and messages

    public static String addChatGroupUrl(Object groupId, String groupName, String logo) {
        // groupId is an Object appended through its string form; groupName is encoded, logo is
        // not.
        return url(CHAT_HOST + "/apis/chat/addChatGroup", "groupId", groupId, "groupName", encode(groupName), "logo", logo);
    }

    public static String addUsersToGroupBatchUrl(String hxGroupId) {
        // hxGroupId is the only parameter.
        return url(CHAT_HOST + "/apis/chat/addUsersToGroupBatch", "hxGroupId", hxGroupId);
    }

    public static String addUserToChatGroupUrl(String groupId) {
        return url(CHAT_HOST + "/apis/chat/addUserToChatGroup", "groupId", groupId);
    }

    public static String allLivingByChatIdUrl(String chatId) {
        return url(CHAT_HOST + "/apis/chat/allLivingByChatId", "chatId", chatId);
    }

    public static String circleGroupChatUrl(String uid, String groupId, String password, String checkInvite) {
        // All four values are appended as given, with no encoding.
        return url(CHAT_HOST + "/apis/chat/circleGroupChat", "uid", uid, "groupId", groupId, "password", password, "checkInvite", checkInvite);
    }

    /** The logos go as a JSON array. */
    public static String createChatGroupInviteCodeUrl(Object groupId, String groupName, List<String> logos, int type) throws JSONException {
        // logos must not be null, since the loop iterates it directly; an empty list gives "[]".
        JSONArray logoArray = new JSONArray();
        for (String logo : logos) {
            logoArray.put(logo);
        }
        // The array text is encoded as one value: logos ["a","b"] become %5B%22a%22%2C%22b%22%5D.
        return url(CHAT_HOST + "/apis/chat/createChatGroupInviteCode", "groupId", groupId, "groupName", encode(groupName), "logos", encode(logoArray.toString()), "type", type);
    }

    public static String createChatGroupsUrl(String uid, String type) {
        // uid and type, both appended as given.
        return url(CHAT_HOST + "/apis/chat/createChatGroups", "uid", uid, "type", type);
    }

    public static String createCustomDeptChatGroupsUrl(String uid, String groupName, Object deptId, String checkInvite, String logos, String extra) {
        // Same as createUnitDeptChatGroupsUrl plus extra, on its own path; logos here is a ready
        // string appended unencoded.
        return url(CHAT_HOST + "/apis/chat/createCustomDeptChatGroups", "uid", uid, "groupName", encode(groupName), "deptId", deptId, "checkInvite", checkInvite, "logos", logos, "extra", extra);
    }

    public static String createUnitDeptChatGroupsUrl(String uid, String groupName, Object deptId, String checkInvite, String logos) {
        // Only groupName is encoded; deptId is an Object.
        return url(CHAT_HOST + "/apis/chat/createUnitDeptChatGroups", "uid", uid, "groupName", encode(groupName), "deptId", deptId, "checkInvite", checkInvite, "logos", logos);
    }

    public static String delMessageNewsUrl(String puid, String msgId) {
        // puid then msgId, both as given.
        return url(CHAT_HOST + "/apis/chat/delMessageNews", "puid", puid, "msgId", msgId);
    }

    public static String delUnFidUsersFromGroupUrl(String groupId) {
        return url(CHAT_HOST + "/apis/chat/delUnFidUsersFromGroup", "groupId", groupId);
    }

    public static String getChatGroupUrl(Object groupId, String groupName, String logo) {
        // Same parameters as addChatGroupUrl on the chatGroup path.
        return url(CHAT_HOST + "/apis/chat/chatGroup", "groupId", groupId, "groupName", encode(groupName), "logo", logo);
    }

    public static String getCreateGroupChatUrl(String puid, Object groupId) {
        return url(CHAT_HOST + "/apis/chat/createGroupChat", "puid", puid, "groupId", groupId);
    }

    public static String getRemindUnreadUrl(Context context, int type, String msgKey, String content, String reminderType) {
        // content is encoded; msgKey and reminderType are not.
        return url(CHAT_HOST + "/apis/chat/remindUnread", "type", type, "msgKey", msgKey, "content", encode(content), "reminderType", reminderType);
    }

    public static String getShowGroupChatUrl(String puid, Object groupId, int flag) {
        // flag is an int after puid and groupId.
        return url(CHAT_HOST + "/apis/chat/showGroupChat", "puid", puid, "groupId", groupId, "flag", flag);
    }

    public static String getUserStatusUrl(int type) {
        return url(CHAT_HOST + "/apis/chat/userStatus", "type", type);
    }

    public static String helloInfoUrl(String timeRange) {
        return url(CHAT_HOST + "/apis/chat/helloInfo", "timeRange", timeRange);
    }

    public static String imUserInfoUrl(String puid) {
        return url(CHAT_HOST + "/apis/chat/imUserInfo", "puid", puid);
    }

    public static String msgListUrl(String chatId, int page) {
        // chatId then page as digits.
        return url(CHAT_HOST + "/apis/chat/msgList", "chatId", chatId, "page", page);
    }

    public static String phoneTimeListByChatUrl(Object groupId, int type) {
        return url(CHAT_HOST + "/apis/chat/phoneTimeListByChat", "groupId", groupId, "type", type);
    }

    public static String setNotificationUrl(String puid, int styleId) {
        // styleId is an int after puid.
        return url(CHAT_HOST + "/apis/chat/setNotification", "puid", puid, "styleId", styleId);
    }

    public static String updateChatAttachmentUrl(String cid) {
        return url(CHAT_HOST + "/apis/chat/updateChatAttachment", "cid", cid);
    }

    public static String updateChatGroupIncodeUrl(Object groupId, String inviteCode, long expire) {
        // expire is a long appended as its decimal digits.
        return url(CHAT_HOST + "/apis/chat/updateChatGroupIncode", "groupId", groupId, "inviteCode", inviteCode, "expire", expire);
    }

    public static String updateChatGroupInfoUrl(String groupId, String groupName, String spzt, Object maxUsers) {
        // groupName and spzt are encoded; maxUsers is an Object, so a null gives an empty value.
        return url(CHAT_HOST + "/apis/chat/updateChatGroupInfo", "groupId", groupId, "groupName", encode(groupName), "spzt", encode(spzt), "maxUsers", maxUsers);
    }

    public static String updateMessageReadStatusUrl(String uid, int msgId) {
        // msgId is an int after uid.
        return url(CHAT_HOST + "/apis/chat/updateMessageReadStatus", "uid", uid, "msgId", msgId);
    }

    public static String userByEmailOrPhoneUrl() {
        return CHAT_HOST + "/apis/chat/userByEmailOrPhone";
    }

    // Groups (circles), topics, replies and members

    public static String addPraiseUrl(String uuid, String puid) {
        // One of two addPraiseUrl overloads on the same path; this one sends uuid and puid.
        return url(GROUP_HOST + "/apis/group/addPraise", "uuid", uuid, "puid", puid);
    }

    public static String addPraiseUrl(String id, int type) {
        // Picked when the second argument is an int; it sends id and type instead.
        return url(GROUP_HOST + "/apis/group/addPraise", "id", id, "type", type);
    }

    public static String addTopicToFolderOrDefault(String puid, String topicUuid, String folderId, String folderUuid) {
        return url(GROUP_HOST + "/apis/group/addTopicToFolderOrDefault", "puid", puid, "topicUuid", topicUuid, "folderId", folderId, "folderUuid", folderUuid);
    }

    public static String addTopicUrl(Object params) {
        // The whole params object becomes one value through its string form, unencoded; a List
        // declared as Object lands here, not in the List overload.
        return url(GROUP_HOST + "/apis/group/addTopic", "params", params);
    }

    public static String addTopicUrl(List<NameValuePair> params) {
        // Each pair becomes its own encoded parameter, unlike the Object overload above.
        return url(GROUP_HOST + "/apis/group/addTopic", params);
    }

    public static String addTopicUrl(String puid, String topicUuid, String bbsid) {
        // A third shape on the addTopic path: puid, topicUuid and bbsid as given.
        return url(GROUP_HOST + "/apis/group/addTopic", "puid", puid, "topicUuid", topicUuid, "bbsid", bbsid);
    }

    public static String attentionCircle(Object circleId, String uid, int attention) {
        // circleId is an Object; attention is an int.
        return url(GROUP_HOST + "/apis/group/attentionCircle", "circleId", circleId, "uid", uid, "attention", attention);
    }

    public static String buildCircleMarketUrl(String title, String fid) {
        // title is encoded, fid is not.
        return url(GROUP_HOST + "/apis/group/circleMarket", "title", encode(title), "fid", fid);
    }

    public static String buildTopicFolderTreeUrl(Object groupId, String classId, String puid) {
        // groupId is an Object; classId and puid go as given.
        return url(GROUP_HOST + "/apis/group/topicFolderTree", "groupId", groupId, "classId", classId, "puid", puid);
    }

    public static String buildUpdateCircleExtendUrl(String puid, String groupId, int status) {
        return url(GROUP_HOST + "/apis/group/updateCircleExtend", "puid", puid, "groupId", groupId, "status", status);
    }

    public static String buildUpdateTopicFolderUrl(String folderUuid, int targetFolderId, String name, String puid, String bbsid) {
        // name is encoded; targetFolderId is an int.
        return url(GROUP_HOST + "/apis/group/updateTopicFolder", "folderUuid", folderUuid, "targetFolderId", targetFolderId, "name", encode(name), "puid", puid, "bbsid", bbsid);
    }

    public static String cancelPraiseUrl(String uuid, String puid) {
        // One of two cancelPraiseUrl overloads; this one sends uuid and puid.
        return url(GROUP_HOST + "/apis/group/cancelPraise", "uuid", uuid, "puid", puid);
    }

    public static String cancelPraiseUrl(String id, int type) {
        // The int overload sends id and type on the same path.
        return url(GROUP_HOST + "/apis/group/cancelPraise", "id", id, "type", type);
    }

    public static String checkCircleUrl(String inviteCode, String param) {
        return url(GROUP_HOST + "/apis/group/checkCircle", "inviteCode", inviteCode, "param", param);
    }

    public static String choiceCancelUrl(String topicUuid, String puid) {
        return url(GROUP_HOST + "/apis/group/choiceCancel", "topicUuid", topicUuid, "puid", puid);
    }

    public static String choiceSetUrl(String topicUuid, String puid) {
        return url(GROUP_HOST + "/apis/group/choiceSet", "topicUuid", topicUuid, "puid", puid);
    }

    public static String deleteBbsTopic(String uid, String circleId, String bbsid, String topicUuid, String topicId) {
        // Sends uid where getDeleteTopicUrl sends puid, and uses the deleteBbsTopic path.
        return url(GROUP_HOST + "/apis/group/deleteBbsTopic", "uid", uid, "circleId", circleId, "bbsid", bbsid, "topicUuid", topicUuid, "topicId", topicId);
    }

    public static String deleteTopicFolderUrl(Context context, String groupId, String folderId, int type) {
        // type is an int after groupId and folderId.
        return url(GROUP_HOST + "/apis/group/deleteTopicFolder", "groupId", groupId, "folderId", folderId, "type", type);
    }

    public static String deleteTopicUrl(String puid, String uuid) {
        // Same path as getDeleteTopicUrl but with only puid and uuid.
        return url(GROUP_HOST + "/apis/group/deleteTopic", "puid", puid, "uuid", uuid);
    }

    public static String getAttentionDynamicUrl(Context context, int pageSize, String keyword, int width, String lastUpdateTime, String lastIndexId) {
        // keyword is encoded; lastUpdateTime and lastIndexId page the feed and go as given.
        return url(GROUP_HOST + "/apis/group/attentionDynamic", "pageSize", pageSize, "keyword", encode(keyword), "width", width, "lastUpdateTime", lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getAttentionUrl(Object groupId, String puid, int flag) {
        // flag is an int; groupId is an Object.
        return url(GROUP_HOST + "/apis/group/attention", "groupId", groupId, "puid", puid, "flag", flag);
    }

    public static String getCancelPraiseTopicUrl(String topicUuid, String uid) {
        return url(GROUP_HOST + "/apis/group/cancelPraiseTopic", "topicUuid", topicUuid, "uid", uid);
    }

    public static String getCheckUrl(String uid, Object groupId, int flag) {
        // Same uid, groupId, flag shape as several member switches below.
        return url(GROUP_HOST + "/apis/group/check", "uid", uid, "groupId", groupId, "flag", flag);
    }

    public static String getCircleAttentionUrl(Object circleId, String uid, int attention) {
        return url(GROUP_HOST + "/apis/group/circleAttention", "circleId", circleId, "uid", uid, "attention", attention);
    }

    public static String getCircleByBbsOrCircle(String circleId, String bbsid, String puid, int maxWidth) {
        // maxWidth is an int after circleId, bbsid and puid.
        return url(GROUP_HOST + "/apis/group/circleByBbsOrCircle", "circleId", circleId, "bbsid", bbsid, "puid", puid, "maxWidth", maxWidth);
    }

    public static String getCircleUnreadUrl(Context context, String circleids) {
        // circleids is appended as given, so its separators stay unencoded.
        return url(GROUP_HOST + "/apis/group/circleUnread", "circleids", circleids);
    }

    public static String getCloseCircleUrl(Object circleId, String uid, int show) {
        // show is an int after circleId and uid.
        return url(GROUP_HOST + "/apis/group/closeCircle", "circleId", circleId, "uid", uid, "show", show);
    }

    public static String getDefaultGroupUrl(Context context) {
        return GROUP_HOST + "/apis/group/defaultGroup";
    }

    public static String getDeleteMemberUrl(Object groupId, String uid, String memberUid) {
        // Sends both the acting uid and the memberUid.
        return url(GROUP_HOST + "/apis/group/deleteMember", "groupId", groupId, "uid", uid, "memberUid", memberUid);
    }

    public static String getDeleteReplyMeUrl(String puid, String msgId) {
        return url(GROUP_HOST + "/apis/group/deleteReplyMe", "puid", puid, "msgId", msgId);
    }

    public static String getDeleteReplyMsgUrl(String puid, String msgId) {
        return url(GROUP_HOST + "/apis/group/deleteReplyMsg", "puid", puid, "msgId", msgId);
    }

    public static String getDeleteReplyUrl(String replyUuid) {
        // One of two deleteReply overloads: this one sends replyUuid only.
        return url(GROUP_HOST + "/apis/group/deleteReply", "replyUuid", replyUuid);
    }

    public static String getDeleteReplyUrl(long topicId, int replyId, String uid) {
        // The numeric overload: topicId as a long, replyId as an int, then uid.
        return url(GROUP_HOST + "/apis/group/deleteReply", "topicId", topicId, "replyId", replyId, "uid", uid);
    }

    public static String getDeleteTopicUrl(String puid, String circleId, String bbsid, String topicUuid, String topicId) {
        // Same path as deleteTopicUrl with the circle and bbs ids as well.
        return url(GROUP_HOST + "/apis/group/deleteTopic", "puid", puid, "circleId", circleId, "bbsid", bbsid, "topicUuid", topicUuid, "topicId", topicId);
    }

    public static String getDismissGroupUrl(String puid, Object groupId) {
        return url(GROUP_HOST + "/apis/group/dismissGroup", "puid", puid, "groupId", groupId);
    }

    public static String getDynamicListUrl(Context context, int type, String fid, String puid, int order, int pageSize, String keyword, String extraParam, String tag, int imgSize, String lastUpdateTime, String lastId) {
        // keyword and tag are encoded; same list as getNewestNotes on the group host.
        return url(GROUP_HOST + "/apis/group/dynamicList", "type", type, "fid", fid, "puid", puid, "order", order, "pageSize", pageSize, "keyword", encode(keyword), "extraParam", extraParam, "tag", encode(tag), "imgSize", imgSize, "lastUpdateTime", lastUpdateTime, "lastId", lastId);
    }

    public static String getFriendDynamicUrl(Context context, int pageSize, String keyword, int width, String lastUpdateTime, String lastIndexId) {
        // Same parameters as getAttentionDynamicUrl on the friendDynamic path.
        return url(GROUP_HOST + "/apis/group/friendDynamic", "pageSize", pageSize, "keyword", encode(keyword), "width", width, "lastUpdateTime", lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getGroupAttentionUrl(Object circleId, String uid, int tid) {
        return url(GROUP_HOST + "/apis/group/groupAttention", "circleId", circleId, "uid", uid, "tid", tid);
    }

    public static String getGroupCategoryUrl(String uid, Object groupId, long categoryId) {
        // categoryId is a long appended as digits.
        return url(GROUP_HOST + "/apis/group/groupCategory", "uid", uid, "groupId", groupId, "categoryId", categoryId);
    }

    public static String getGroupInfoUrl(Object groupId, String bbsid, String puid, int maxWidth) {
        // groupId is an Object; maxWidth is last.
        return url(GROUP_HOST + "/apis/group/groupInfo", "groupId", groupId, "bbsid", bbsid, "puid", puid, "maxWidth", maxWidth);
    }

    public static String getGroupResourceUrl(int type, Object groupId, long cfid, int page) {
        // cfid is a long here, unlike the Object cfid of cloudRecsUrl.
        return url(GROUP_HOST + "/apis/group/groupResource", "type", type, "groupId", groupId, "cfid", cfid, "page", page);
    }

    public static String getHiddenActivityCircles(Context context, int page, int pageSize, int maxWidth) {
        // Three ints: page, pageSize and maxWidth.
        return url(GROUP_HOST + "/apis/group/hiddenActivityCircles", "page", page, "pageSize", pageSize, "maxWidth", maxWidth);
    }

    public static String getHideGroupDynamicUrl(Object circleId, String uid, int show) {
        return url(GROUP_HOST + "/apis/group/hideGroupDynamic", "circleId", circleId, "uid", uid, "show", show);
    }

    public static String getHideUserDynamicUrl(String uid, String targetUid, String targetPuid, int type) {
        // type is an int after the three ids.
        return url(GROUP_HOST + "/apis/group/hideUserDynamic", "uid", uid, "targetUid", targetUid, "targetPuid", targetPuid, "type", type);
    }

    public static String getLockAddUrl(String uid, Object groupId, int flag) {
        return url(GROUP_HOST + "/apis/group/lockAdd", "uid", uid, "groupId", groupId, "flag", flag);
    }

    public static String getMemberListUrl(Object groupId, String bbsid, String puid, String lastJoinTime, String lastId, int page, int pageSize) {
        // Cursor paging through lastJoinTime and lastId alongside page and pageSize; none is
        // encoded.
        return url(GROUP_HOST + "/apis/group/memberList", "groupId", groupId, "bbsid", bbsid, "puid", puid, "lastJoinTime", lastJoinTime, "lastId", lastId, "page", page, "pageSize", pageSize);
    }

    public static String getMemberVisibleUrl(String uid, Object groupId, int flag) {
        return url(GROUP_HOST + "/apis/group/memberVisible", "uid", uid, "groupId", groupId, "flag", flag);
    }

    public static String getMyReplyListUrl(String uid, String keyword, int page, int pageSize) {
        // keyword is encoded; uid and paging are not.
        return url(GROUP_HOST + "/apis/group/myReplyList", "uid", uid, "keyword", encode(keyword), "page", page, "pageSize", pageSize);
    }

    public static String getMyTopicListUrl(String uid, int itemWidth, int type, int page, int pageSize, String searchContent) {
        // searchContent is encoded as the last parameter.
        return url(GROUP_HOST + "/apis/group/myTopicList", "uid", uid, "itemWidth", itemWidth, "type", type, "page", page, "pageSize", pageSize, "searchContent", encode(searchContent));
    }

    public static String getMyTopicListUrl(String uid, String viewerUid, int itemWidth, int type, int page, int pageSize, String searchContent) {
        // Adds viewerUid after uid; otherwise the same as the overload above.
        return url(GROUP_HOST + "/apis/group/myTopicList", "uid", uid, "viewerUid", viewerUid, "itemWidth", itemWidth, "type", type, "page", page, "pageSize", pageSize, "searchContent", encode(searchContent));
    }

    public static String getPersonGroupDynamicUrl(Context context, String groupId, int pageSize, String keyword, int width, String lastUpdateTime, String lastIndexId) {
        // groupId leads; keyword is encoded.
        return url(GROUP_HOST + "/apis/group/personGroupDynamic", "groupId", groupId, "pageSize", pageSize, "keyword", encode(keyword), "width", width, "lastUpdateTime", lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getPraiseReadCountUrl(String puid) {
        return url(GROUP_HOST + "/apis/group/praiseReadCount", "puid", puid);
    }

    public static String getPraiseReplyUrl(String replyUuid) {
        // One of two praiseReply overloads: replyUuid only.
        return url(GROUP_HOST + "/apis/group/praiseReply", "replyUuid", replyUuid);
    }

    public static String getPraiseReplyUrl(String puid, int replyId) {
        // The other sends puid and the int replyId.
        return url(GROUP_HOST + "/apis/group/praiseReply", "puid", puid, "replyId", replyId);
    }

    public static String getPraiseTopicUrl(String topicUuid, String uid) {
        return url(GROUP_HOST + "/apis/group/praiseTopic", "topicUuid", topicUuid, "uid", uid);
    }

    public static String getQuitGroupUrl(String uid, Object groupId) {
        return url(GROUP_HOST + "/apis/group/quitGroup", "uid", uid, "groupId", groupId);
    }

    public static String getRecommendDynamicUrl(Context context, String subTypes, String lastId, String pageSize, String keyword, String type, int page, int width) {
        // pageSize is a String here and page an int; keyword is encoded.
        return url(GROUP_HOST + "/apis/group/recommendDynamic", "subTypes", subTypes, "lastId", lastId, "pageSize", pageSize, "keyword", encode(keyword), "type", type, "page", page, "width", width);
    }

    public static String getRecommendUrl(String keyword, int count, int page, String lastId, int width, String subTypes, String puid, String fid, String extra) {
        // keyword is encoded and comes first; extra is appended as given.
        return url(GROUP_HOST + "/apis/group/recommend", "keyword", encode(keyword), "count", count, "page", page, "lastId", lastId, "width", width, "subTypes", subTypes, "puid", puid, "fid", fid, "extra", extra);
    }

    public static String getReplyListUrl(long topicId, String uid, int page, int pageSize, Object order, int imageWidth, String keyword, String classIds) {
        // topicId is a long; keyword is encoded and classIds is not.
        return url(GROUP_HOST + "/apis/group/replyList", "topicId", topicId, "uid", uid, "page", page, "pageSize", pageSize, "order", order, "imageWidth", imageWidth, "keyword", encode(keyword), "classIds", classIds);
    }

    public static String getReplyMeListUrl(String uid, String keyword, int page, int pageSize) {
        // Same shape as getMyReplyListUrl on the replyMeList path.
        return url(GROUP_HOST + "/apis/group/replyMeList", "uid", uid, "keyword", encode(keyword), "page", page, "pageSize", pageSize);
    }

    public static String getReplyPositionUrl(String uid, int replyId) {
        // One of two replyPosition overloads: uid and replyId.
        return url(GROUP_HOST + "/apis/group/replyPosition", "uid", uid, "replyId", replyId);
    }

    public static String getReplyPositionUrl(String puid, int replyId, String from, String targetId) {
        // The longer overload sends puid, replyId, from and targetId.
        return url(GROUP_HOST + "/apis/group/replyPosition", "puid", puid, "replyId", replyId, "from", from, "targetId", targetId);
    }

    public static String getReplyTopUrl(String uid, int replyId, int top) {
        // top is an int after uid and replyId.
        return url(GROUP_HOST + "/apis/group/replyTop", "uid", uid, "replyId", replyId, "top", top);
    }

    public static String getSearchGroupUrl(int puid, int count, int type, String keyword, int page, int pageSize) {
        // puid is an int here; only keyword is encoded.
        return url(GROUP_HOST + "/apis/group/searchGroup", "puid", puid, "count", count, "type", type, "keyword", encode(keyword), "page", page, "pageSize", pageSize);
    }

    public static String getSearchMemberListUrl(Object groupId, String bbsid, String puid, String keyword, String lastJoinTime, String lastId, int page, int pageSize) {
        // getMemberListUrl's parameters with an encoded keyword after puid.
        return url(GROUP_HOST + "/apis/group/searchMemberList", "groupId", groupId, "bbsid", bbsid, "puid", puid, "keyword", encode(keyword), "lastJoinTime", lastJoinTime, "lastId", lastId, "page", page, "pageSize", pageSize);
    }

    public static String getSetManagerUrl(Object groupId, String uid, String memberUid, int flag) {
        // flag is an int after the group and both user ids.
        return url(GROUP_HOST + "/apis/group/setManager", "groupId", groupId, "uid", uid, "memberUid", memberUid, "flag", flag);
    }

    public static String getSharedGroupInfoUrl(String uid, int maxWidth, String circleId) {
        // maxWidth sits between uid and circleId.
        return url(GROUP_HOST + "/apis/group/sharedGroupInfo", "uid", uid, "maxWidth", maxWidth, "circleId", circleId);
    }

    public static String getSharedTopicBodyUrl(String puid, int maxWidth, String sharedTopicId) {
        // maxWidth sits between puid and sharedTopicId.
        return url(GROUP_HOST + "/apis/group/sharedTopicBody", "puid", puid, "maxWidth", maxWidth, "sharedTopicId", sharedTopicId);
    }

    public static String getShowActivityUrl(Object groupId, String puid, int flag) {
        return url(GROUP_HOST + "/apis/group/showActivity", "groupId", groupId, "puid", puid, "flag", flag);
    }

    public static String getShowInListUrl(String uid, Object groupId, int flag) {
        return url(GROUP_HOST + "/apis/group/showInList", "uid", uid, "groupId", groupId, "flag", flag);
    }

    public static String getShowPicUrl(String puid, Object groupId, int flag) {
        return url(GROUP_HOST + "/apis/group/showPic", "puid", puid, "groupId", groupId, "flag", flag);
    }

    public static String getShowQrcodeUrl(String uid, Object groupId, int flag) {
        return url(GROUP_HOST + "/apis/group/showQrcode", "uid", uid, "groupId", groupId, "flag", flag);
    }

    public static String getTopFriendUrl(String puid, String uid, String targetPuid, String targetUid, int topSign) {
        // topSign is an int after four ids.
        return url(GROUP_HOST + "/apis/group/topFriend", "puid", puid, "uid", uid, "targetPuid", targetPuid, "targetUid", targetUid, "topSign", topSign);
    }

    public static String getTopicBodyUrl(String topicId, String topicUuid, String puid, int maxWidth) {
        // topicId and topicUuid are both sent; maxWidth is last.
        return url(GROUP_HOST + "/apis/group/topicBody", "topicId", topicId, "topicUuid", topicUuid, "puid", puid, "maxWidth", maxWidth);
    }

    public static String getTopicCancelPraiseUrl(String topicUuid, String puid) {
        return url(GROUP_HOST + "/apis/group/topicCancelPraise", "topicUuid", topicUuid, "puid", puid);
    }

    public static String getTopicDetailUrl(Context context, String topicId, int maxWidth) {
        // topicId then maxWidth as digits.
        return url(GROUP_HOST + "/apis/group/topicDetail", "topicId", topicId, "maxWidth", maxWidth);
    }

    public static String getTopicDynamicUrl(Context context, int pageSize, String keyword, int width, String lastUpdateTime, String lastIndexId) {
        // Same parameters as getAttentionDynamicUrl on the topicDynamic path.
        return url(GROUP_HOST + "/apis/group/topicDynamic", "pageSize", pageSize, "keyword", encode(keyword), "width", width, "lastUpdateTime", lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getTopicPraiseUrl(String topicUuid, String puid) {
        return url(GROUP_HOST + "/apis/group/topicPraise", "topicUuid", topicUuid, "puid", puid);
    }

    public static String getTopicReadPersons(Context context, String topicId, String keyword, int page) {
        // keyword is encoded; page is last.
        return url(GROUP_HOST + "/apis/group/topicReadPersons", "topicId", topicId, "keyword", encode(keyword), "page", page);
    }

    public static String getTopicUnpraiseUrl(String topicUuid, String puid) {
        return url(GROUP_HOST + "/apis/group/topicUnpraise", "topicUuid", topicUuid, "puid", puid);
    }

    public static String getTopReplyListUrl(String topicUuid, String puid, int imageWidth, int page, String classIds) {
        // imageWidth and page are ints; classIds is appended as given.
        return url(GROUP_HOST + "/apis/group/topReplyList", "topicUuid", topicUuid, "puid", puid, "imageWidth", imageWidth, "page", page, "classIds", classIds);
    }

    public static String getTopSignUrl(String puid, String uid, String targetPuid, String targetUid, int topSign) {
        // Same parameters as getTopFriendUrl on the topSign path.
        return url(GROUP_HOST + "/apis/group/topSign", "puid", puid, "uid", uid, "targetPuid", targetPuid, "targetUid", targetUid, "topSign", topSign);
    }

    public static String getTopTopicUrl(long topicId, String uid) {
        // topicId is a long.
        return url(GROUP_HOST + "/apis/group/topTopic", "topicId", topicId, "uid", uid);
    }

    public static String getUnitDynamicUrl(Context context, int pageSize, String keyword, int width, String lastUpdateTime, String lastIndexId) {
        // Same parameters as getAttentionDynamicUrl on the unitDynamic path.
        return url(GROUP_HOST + "/apis/group/unitDynamic", "pageSize", pageSize, "keyword", encode(keyword), "width", width, "lastUpdateTime", lastUpdateTime, "lastIndexId", lastIndexId);
    }

    public static String getUnpraiseReplyUrl(String replyUuid) {
        return url(GROUP_HOST + "/apis/group/unpraiseReply", "replyUuid", replyUuid);
    }

    public static String getUnpraiseReplyUrl(String puid, int replyId) {
        // The puid and int replyId overload of unpraiseReply.
        return url(GROUP_HOST + "/apis/group/unpraiseReply", "puid", puid, "replyId", replyId);
    }

    public static String getUnpraiseTopicUrl(String topicUuid, String puid) {
        return url(GROUP_HOST + "/apis/group/unpraiseTopic", "topicUuid", topicUuid, "puid", puid);
    }

    public static String getUntopTopicUrl(long topicId, String uid) {
        // topicId is a long, as in getTopTopicUrl.
        return url(GROUP_HOST + "/apis/group/untopTopic", "topicId", topicId, "uid", uid);
    }

    public static String getUploadGroupCoverUrl() {
        return GROUP_HOST + "/apis/group/uploadGroupCover";
    }

    public static String getUploadLogoUrl(String uid, Object groupId) {
        // groupId is an Object after uid.
        return url(GROUP_HOST + "/apis/group/uploadLogo", "uid", uid, "groupId", groupId);
    }

    public static String getUserAuthUrl(String uid, Object groupId, long topicId) {
        // topicId is a long appended last.
        return url(GROUP_HOST + "/apis/group/userAuth", "uid", uid, "groupId", groupId, "topicId", topicId);
    }

    public static String getWebTopicUrl(long id) {
        // id is a long appended as digits.
        return url(GROUP_HOST + "/apis/group/webTopic", "id", id);
    }

    public static String getWordCloudUrl(long id) {
        // Same long id as getWebTopicUrl on the wordCloud path.
        return url(GROUP_HOST + "/apis/group/wordCloud", "id", id);
    }

    public static String hideCircleDynamic(Object circleId, String uid, int show) {
        return url(GROUP_HOST + "/apis/group/hideCircleDynamic", "circleId", circleId, "uid", uid, "show", show);
    }

    public static String joinCircle(String puid, Object groupId) {
        // puid then groupId, an Object.
        return url(GROUP_HOST + "/apis/group/joinCircle", "puid", puid, "groupId", groupId);
    }

    public static String loadTopicUrl(String puid, Object circleId, String bbsid, String topicUuid, String topicId) {
        // circleId is an Object; the other ids go as given.
        return url(GROUP_HOST + "/apis/group/loadTopic", "puid", puid, "circleId", circleId, "bbsid", bbsid, "topicUuid", topicUuid, "topicId", topicId);
    }

    public static String quitCircleToCreaterUrl(String puid, Object groupId) {
        return url(GROUP_HOST + "/apis/group/quitCircleToCreater", "puid", puid, "groupId", groupId);
    }

    public static String quitCircleUrl(String uid, Object groupId) {
        // uid then groupId.
        return url(GROUP_HOST + "/apis/group/quitCircle", "uid", uid, "groupId", groupId);
    }

    public static String replyMeListUrl(String uid, int type, String searchContent, int width, int page, int pageSize) {
        // searchContent is encoded; width sits between it and page.
        return url(GROUP_HOST + "/apis/group/replyMeList", "uid", uid, "type", type, "searchContent", encode(searchContent), "width", width, "page", page, "pageSize", pageSize);
    }

    public static String setUserDynamicHidden(String uid, String targetPuid, String targetUid, int hidden) {
        // hidden is an int after three ids.
        return url(GROUP_HOST + "/apis/group/setUserDynamicHidden", "uid", uid, "targetPuid", targetPuid, "targetUid", targetUid, "hidden", hidden);
    }

    public static String showCircleActivity(Object circleId, String uid, int show) {
        return url(GROUP_HOST + "/apis/group/showCircleActivity", "circleId", circleId, "uid", uid, "show", show);
    }

    public static String topCancelUrl(long topicId, String uid) {
        // Same topicId and uid as topSetUrl on the topCancel path.
        return url(GROUP_HOST + "/apis/group/topCancel", "topicId", topicId, "uid", uid);
    }

    public static String topicCheckListUrl(String bbsid, String puid, int itemWidth, String groupId, String keyword, int pageSize, String pageCursor) {
        // keyword is encoded; pageCursor is appended as given and carries the position.
        return url(GROUP_HOST + "/apis/group/topicCheckList", "bbsid", bbsid, "puid", puid, "itemWidth", itemWidth, "groupId", groupId, "keyword", encode(keyword), "pageSize", pageSize, "pageCursor", pageCursor);
    }

    public static String topicListWithPoffUrl(String bbsid, String puid, String folderUuid, int itemWidth, String lastValue, int pageSize, String order, String groupIds) {
        // lastValue pages the list; order is a String here and goes unencoded.
        return url(GROUP_HOST + "/apis/group/topicListWithPoff", "bbsid", bbsid, "puid", puid, "folderUuid", folderUuid, "itemWidth", itemWidth, "lastValue", lastValue, "pageSize", pageSize, "order", order, "groupIds", groupIds);
    }

    public static String topSetUrl(long topicId, String uid) {
        return url(GROUP_HOST + "/apis/group/topSet", "topicId", topicId, "uid", uid);
    }

    public static String topTopicListUrl(String bbsid, String puid, String folderUuid, int itemWidth, int page, int type, String groupIds) {
        // page and type are ints; groupIds is appended as given.
        return url(GROUP_HOST + "/apis/group/topTopicList", "bbsid", bbsid, "puid", puid, "folderUuid", folderUuid, "itemWidth", itemWidth, "page", page, "type", type, "groupIds", groupIds);
    }

    public static String unreadPraiseCountUrl(String puid) {
        // puid is the only parameter.
        return url(GROUP_HOST + "/apis/group/unreadPraiseCount", "puid", puid);
    }

    // Contacts: units, departments, people, friends and invitations

    public static String addUserDeptUrl(String parentId) {
        // parentId is the only parameter.
        return url(CONTACTS_HOST + "/apis/contacts/addUserDept", "parentId", parentId);
    }

    public static String attentionStatusUrl(String targetUid, String targetPuid) {
        // Both target ids, appended as given.
        return url(CONTACTS_HOST + "/apis/contacts/attentionStatus", "targetUid", targetUid, "targetPuid", targetPuid);
    }

    public static String buildFollowStatusUrl(String uid) {
        return url(CONTACTS_HOST + "/apis/contacts/followStatus", "uid", uid);
    }

    public static String closeDeptInviteCodeUrl(String deptid) {
        // deptid is the only parameter, as in createDeptInviteCodeUrl.
        return url(CONTACTS_HOST + "/apis/contacts/closeDeptInviteCode", "deptid", deptid);
    }

    public static String createDeptInviteCodeUrl(String deptid) {
        return url(CONTACTS_HOST + "/apis/contacts/createDeptInviteCode", "deptid", deptid);
    }

    public static String deleteDeptUrl(Object id) {
        // Same string as getDeleteDeptUrl for the same id.
        return url(CONTACTS_HOST + "/apis/contacts/deleteDept", "id", id);
    }

    public static String deleteUserDeptUrl(String id) {
        return url(CONTACTS_HOST + "/apis/contacts/deleteUserDept", "id", id);
    }

    public static String getCreateDeptGroupUrl(Object deptId, String deptName) {
        // deptName is encoded; deptId is an Object.
        return url(CONTACTS_HOST + "/apis/contacts/createDeptGroup", "deptId", deptId, "deptName", encode(deptName));
    }

    public static String getCustomDeptsUrl(Context context) {
        return CONTACTS_HOST + "/apis/contacts/customDepts";
    }

    public static String getDeleteDeptUrl(Object id) {
        // Same string as deleteDeptUrl.
        return url(CONTACTS_HOST + "/apis/contacts/deleteDept", "id", id);
    }

    public static String getDeleteGroupUrl(Context context, String groupId) {
        return url(CONTACTS_HOST + "/apis/contacts/deleteGroup", "groupId", groupId);
    }

    /** Creates a person group of the user's contacts with this name. */
    public static String getCreateGroupUrl(String name) {
        return url(CONTACTS_HOST + "/apis/contacts/createGroup", "name", encode(name));
    }

    /** Renames a person group. */
    public static String getRenameGroupUrl(String groupId, String name) {
        return url(CONTACTS_HOST + "/apis/contacts/renameGroup", "groupId", groupId, "name", encode(name));
    }

    public static String getDeptConfigUrl(String deptId) {
        return url(CONTACTS_HOST + "/apis/contacts/deptConfig", "deptId", deptId);
    }

    public static String getDeptMembersUrl(Context context, String deptId, String keyword, String lastId) {
        // keyword is appended here without encoding, unlike the encoded keyword of
        // getSearchPersonsUrl.
        return url(CONTACTS_HOST + "/apis/contacts/deptMembers", "deptId", deptId, "keyword", keyword, "lastId", lastId);
    }

    public static String getDeptMembersUrlInFolder(Context context, String deptId, String keyword, String lastId, String folderId) {
        // Same as getDeptMembersUrl with folderId last; keyword again goes unencoded.
        return url(CONTACTS_HOST + "/apis/contacts/deptMembersUrlInFolder", "deptId", deptId, "keyword", keyword, "lastId", lastId, "folderId", folderId);
    }

    public static String getDeptPersonsUrl(Context context, String deptId, String lastId) {
        // deptId then lastId.
        return url(CONTACTS_HOST + "/apis/contacts/deptPersons", "deptId", deptId, "lastId", lastId);
    }

    public static String getDeptsByUidUrl(Context context, Object deptId, int level) {
        // deptId is an Object; level is an int.
        return url(CONTACTS_HOST + "/apis/contacts/deptsByUid", "deptId", deptId, "level", level);
    }

    public static String getDeptsUrl(Context context, String fid) {
        return url(CONTACTS_HOST + "/apis/contacts/depts", "fid", fid);
    }

    public static String getFollowersByUserUrl(int followerFlag, int groupId, String puid, String uid, int page, int pageSize) {
        // followerFlag and groupId are ints; page and pageSize are last.
        return url(CONTACTS_HOST + "/apis/contacts/followersByUser", "followerFlag", followerFlag, "groupId", groupId, "puid", puid, "uid", uid, "page", page, "pageSize", pageSize);
    }

    public static String getFriendFlowerUrl(String uid) {
        return url(CONTACTS_HOST + "/apis/contacts/friendFlower", "uid", uid);
    }

    public static String getFriendGroupsUrl(Context context, int page, int pageSize) {
        return url(CONTACTS_HOST + "/apis/contacts/friendGroups", "page", page, "pageSize", pageSize);
    }

    public static String getFriendSharedUrl(String uid, String puid, int page, int pageSize) {
        // uid and puid before the paging ints.
        return url(CONTACTS_HOST + "/apis/contacts/friendShared", "uid", uid, "puid", puid, "page", page, "pageSize", pageSize);
    }

    public static String getGroupMembersUrl(Context context, String groupId, int page, int pageSize) {
        // groupId then page and pageSize.
        return url(CONTACTS_HOST + "/apis/contacts/groupMembers", "groupId", groupId, "page", page, "pageSize", pageSize);
    }

    public static String getInviteUrl(String uid, String phone, String email) {
        // phone and email are appended as given.
        return url(CONTACTS_HOST + "/apis/contacts/invite", "uid", uid, "phone", phone, "email", email);
    }

    public static String getRemoveDeptMembersUrl(String id) {
        return url(CONTACTS_HOST + "/apis/contacts/removeDeptMembers", "id", id);
    }

    public static String getSearchPersonsUrl(String keyword, int page, int pageSize) {
        // Encoded keyword on the searchPersons path.
        return url(CONTACTS_HOST + "/apis/contacts/searchPersons", "keyword", encode(keyword), "page", page, "pageSize", pageSize);
    }

    public static String getSearchPersonUrl(String keyword, int page, int pageSize) {
        // Same as getSearchPersonsUrl on the searchPerson path.
        return url(CONTACTS_HOST + "/apis/contacts/searchPerson", "keyword", encode(keyword), "page", page, "pageSize", pageSize);
    }

    public static String getShieldingUsers(Context context, int page, int pageSize) {
        return url(CONTACTS_HOST + "/apis/contacts/shieldingUsers", "page", page, "pageSize", pageSize);
    }

    public static String getShieldUserUrl(String uid, String targetUid, String targetPuid, int topSign) {
        // topSign is an int after three ids.
        return url(CONTACTS_HOST + "/apis/contacts/shieldUser", "uid", uid, "targetUid", targetUid, "targetPuid", targetPuid, "topSign", topSign);
    }

    public static String getSignInUrl(String content, String puid) {
        // content is appended as given, not encoded.
        return url(CONTACTS_HOST + "/apis/contacts/signIn", "content", content, "puid", puid);
    }

    public static String getSubDeptsUrl(Context context, String deptId, int level) {
        // deptId then level.
        return url(CONTACTS_HOST + "/apis/contacts/subDepts", "deptId", deptId, "level", level);
    }

    public static String getSuperFlowerConfigs(int type, int level, int flowerVersion) {
        // Three ints in the order type, level, flowerVersion.
        return url(CONTACTS_HOST + "/apis/contacts/superFlowerConfigs", "type", type, "level", level, "flowerVersion", flowerVersion);
    }

    public static String getTalentListUrl(int page, int pageSize, int type) {
        // type follows the paging ints.
        return url(CONTACTS_HOST + "/apis/contacts/talentList", "page", page, "pageSize", pageSize, "type", type);
    }

    public static String getUnitPortalUrl() {
        return CONTACTS_HOST + "/apis/contacts/unitPortal";
    }

    public static String getUnitUrl(Context context) {
        return CONTACTS_HOST + "/apis/contacts/unit";
    }

    public static String getUpdateGroupMembersUrl(Context context, String groupId, String addIds, String deleteIds) {
        // addIds and deleteIds go as given, with their separators unencoded.
        return url(CONTACTS_HOST + "/apis/contacts/updateGroupMembers", "groupId", groupId, "addIds", addIds, "deleteIds", deleteIds);
    }

    public static String getUser4CUrl() {
        return CONTACTS_HOST + "/apis/contacts/user4C";
    }

    public static String getUserRights(String uid, String puid, String rightType) {
        // rightType is appended as given.
        return url(CONTACTS_HOST + "/apis/contacts/userRights", "uid", uid, "puid", puid, "rightType", rightType);
    }

    public static String getUsersByCataUrl(Context context, String deptId, String lastUpdateTime, String deptMd5, String fid) {
        // Four values as given, with deptMd5 between lastUpdateTime and fid.
        return url(CONTACTS_HOST + "/apis/contacts/usersByCata", "deptId", deptId, "lastUpdateTime", lastUpdateTime, "deptMd5", deptMd5, "fid", fid);
    }

    public static String getUsersByDeptUrl(Context context, String deptId, String keyword, String lastId) {
        // keyword goes unencoded, as in getDeptMembersUrl.
        return url(CONTACTS_HOST + "/apis/contacts/usersByDept", "deptId", deptId, "keyword", keyword, "lastId", lastId);
    }

    public static String getUsersByUidUrl(Context context, Object deptId, String lastId) {
        // deptId is an Object; lastId follows.
        return url(CONTACTS_HOST + "/apis/contacts/usersByUid", "deptId", deptId, "lastId", lastId);
    }

    public static String getUsersPagedUrl(Context context, String deptId, String lastUpdateTime, String deptMd5) {
        // Same as getUsersByCataUrl without fid, on the usersPaged path.
        return url(CONTACTS_HOST + "/apis/contacts/usersPaged", "deptId", deptId, "lastUpdateTime", lastUpdateTime, "deptMd5", deptMd5);
    }

    public static String getFollowUrl(String targetUid, String targetPuid) {
        // Same target ids as getCancelFollowUrl on the follow path.
        return url(CONTACTS_HOST + "/apis/contacts/follow", "targetUid", targetUid, "targetPuid", targetPuid);
    }

    public static String getCancelFollowUrl(String targetUid, String targetPuid) {
        return url(CONTACTS_HOST + "/apis/contacts/cancelFollow", "targetUid", targetUid, "targetPuid", targetPuid);
    }

    public static String getSortFriendGroupsUrl(String groupIds) {
        // groupIds is appended as given.
        return url(CONTACTS_HOST + "/apis/contacts/sortGroups", "groupIds", groupIds);
    }

    public static String getUserStatsUrl(String puid, String targetPuid) {
        return url(CONTACTS_HOST + "/apis/contacts/userStats", "puid", puid, "targetPuid", targetPuid);
    }

    public static String getUserTong(String tongId) {
        return url(CONTACTS_HOST + "/apis/contacts/userTong", "tongId", tongId);
    }

    public static String getUserUnitListUrl() {
        return CONTACTS_HOST + "/apis/contacts/userUnitList";
    }

    public static String getUserUrl(String uid, String puid, String targetPuid) {
        // Same path as getUserByUidUrl; this one names the target by targetPuid.
        return url(CONTACTS_HOST + "/apis/contacts/user", "uid", uid, "puid", puid, "targetPuid", targetPuid);
    }

    public static String getUserByUidUrl(String uid, String puid, String targetUid) {
        // Same path as getUserUrl but names the target by targetUid.
        return url(CONTACTS_HOST + "/apis/contacts/user", "uid", uid, "puid", puid, "targetUid", targetUid);
    }

    public static String praiseStatusUrl(String talentId, int type) {
        // talentId then type.
        return url(CONTACTS_HOST + "/apis/contacts/praiseStatus", "talentId", talentId, "type", type);
    }

    public static String quitGridCode(String uid) {
        return url(CONTACTS_HOST + "/apis/contacts/quitGridCode", "uid", uid);
    }

    public static String searchUserWithCntUrl(String keyword, int page, int pageSize) {
        // keyword is encoded.
        return url(CONTACTS_HOST + "/apis/contacts/searchUserWithCnt", "keyword", encode(keyword), "page", page, "pageSize", pageSize);
    }

    public static String sendInviteMsgUrl(String uid, String phone, String email) {
        // Same parameters as getInviteUrl on the sendInviteMsg path.
        return url(CONTACTS_HOST + "/apis/contacts/sendInviteMsg", "uid", uid, "phone", phone, "email", email);
    }

    public static String updateFollowTopsign(String puid, String uid, String targetPuid, String targetUid, int topSign) {
        // Same parameters as getTopFriendUrl on the updateFollowTopsign path.
        return url(CONTACTS_HOST + "/apis/contacts/updateFollowTopsign", "puid", puid, "uid", uid, "targetPuid", targetPuid, "targetUid", targetUid, "topSign", topSign);
    }

    public static String updateShieldingUser(String uid, String targetUid, String targetPuid, int objType) {
        // objType is an int after three ids.
        return url(CONTACTS_HOST + "/apis/contacts/updateShieldingUser", "uid", uid, "targetUid", targetUid, "targetPuid", targetPuid, "objType", objType);
    }

    // Courses, classes and teaching tools

    public static String addCourseMemberUrl() {
        return COURSE_HOST + "/apis/course/addCourseMember";
    }

    public static String addCourseMemberWithVerifyUrl() {
        return COURSE_HOST + "/apis/course/addCourseMemberWithVerify";
    }

    public static String buildClassInviteCodeUrl(String id, String uid) {
        // id and uid, both as given.
        return url(COURSE_HOST + "/apis/course/classInviteCode", "id", id, "uid", uid);
    }

    public static String buildParticipateClsUrl(String invitecode) {
        // invitecode is appended as given.
        return url(COURSE_HOST + "/apis/course/participateCls", "invitecode", invitecode);
    }

    public static String courseUpdateUrl(String courseId, String clazzId, long cfid, int type, String cpi) {
        // cfid is a long and type an int; cpi comes last.
        return url(COURSE_HOST + "/apis/course/courseUpdate", "courseId", courseId, "clazzId", clazzId, "cfid", cfid, "type", type, "cpi", cpi);
    }

    public static String courseUrl() {
        return COURSE_HOST + "/apis/course/course";
    }

    public static String createCourseTaskUrl() {
        return COURSE_HOST + "/apis/course/createCourseTask";
    }

    public static String createCourseTaskUrl(String courseId, String classId) {
        // Overload of the bare createCourseTaskUrl with courseId and classId.
        return url(COURSE_HOST + "/apis/course/createCourseTask", "courseId", courseId, "classId", classId);
    }

    public static String createStuFeedbackUrl(String courseId, String classId, String puid) {
        // courseId, classId and puid as given.
        return url(COURSE_HOST + "/apis/course/createStuFeedback", "courseId", courseId, "classId", classId, "puid", puid);
    }

    public static String deleteMyCoursesUrl() {
        return COURSE_HOST + "/apis/course/deleteMyCourses";
    }

    public static String electiveCourseUrl() {
        return COURSE_HOST + "/apis/course/electiveCourse";
    }

    public static String fetchStuDetailUrl(String classId, String courseId, String inputType) {
        // inputType is appended as given after the ids.
        return url(COURSE_HOST + "/apis/course/fetchStuDetail", "classId", classId, "courseId", courseId, "inputType", inputType);
    }

    public static String getAddMemberUrl() {
        return COURSE_HOST + "/apis/course/addMember";
    }

    public static String getAddMemberVerifyUrl() {
        return COURSE_HOST + "/apis/course/addMemberVerify";
    }

    public static String getClazzPersons(String clazzId, int offset, int pageSize) {
        // Paged by offset rather than page number.
        return url(COURSE_HOST + "/apis/course/clazzPersons", "clazzId", clazzId, "offset", offset, "pageSize", pageSize);
    }

    public static String getControlListUrl(String mcode) {
        // mcode is the only parameter, as in myCourseListUrl.
        return url(COURSE_HOST + "/apis/course/controlList", "mcode", mcode);
    }

    public static String getCourseAppUrl(Context context, int appType, String courseId) {
        // appType is an int before courseId.
        return url(COURSE_HOST + "/apis/course/courseApp", "appType", appType, "courseId", courseId);
    }

    public static String getCourseListUrl() {
        return COURSE_HOST + "/apis/course/courseList";
    }

    public static String getEditorDataUrl(String knowledgeId, String courseId) {
        // knowledgeId then courseId.
        return url(COURSE_HOST + "/apis/course/editorData", "knowledgeId", knowledgeId, "courseId", courseId);
    }

    /** The user's course missions, one page (MissionStatusTask: puid, type 1 under way or 2 finished, page, size). */
    public static String getMissionStatusUrl(String puid, String type, String page, String pageSize) {
        return url(COURSE_HOST + "/apis/course/missionStatus", "puid", puid, "type", type, "page", page, "pageSize", pageSize);
    }

    public static String getPersonClazzFields(Context context, String puid) {
        // puid is the only parameter.
        return url(COURSE_HOST + "/apis/course/personClazzFields", "puid", puid);
    }

    public static String getPptViewUrl(String aid) {
        return url(COURSE_HOST + "/apis/course/pptView", "aid", aid);
    }

    public static String getQaUrl(Context context, int type) {
        return url(COURSE_HOST + "/apis/course/qa", "type", type);
    }

    public static String getSaveCardUrl() {
        return COURSE_HOST + "/apis/course/saveCard";
    }

    public static String getTaskGroupUrl(int mode, Object courseId, String uid, long groupId) {
        // mode is an int, courseId an Object and groupId a long.
        return url(COURSE_HOST + "/apis/course/taskGroup", "mode", mode, "courseId", courseId, "uid", uid, "groupId", groupId);
    }

    public static String getTeachPlanUrl(String courseId, String uuid) {
        // courseId then uuid.
        return url(COURSE_HOST + "/apis/course/teachPlan", "courseId", courseId, "uuid", uuid);
    }

    public static String groupRecentDataUrl(String puid, String uid, String bbsid, String clazzId) {
        // Four ids, all as given.
        return url(COURSE_HOST + "/apis/course/groupRecentData", "puid", puid, "uid", uid, "bbsid", bbsid, "clazzId", clazzId);
    }

    public static String iCourseListUrl() {
        return COURSE_HOST + "/apis/course/iCourseList";
    }

    public static String importCourseTrustUrl() {
        return COURSE_HOST + "/apis/course/importCourseTrust";
    }

    public static String importCourseUrl() {
        return COURSE_HOST + "/apis/course/importCourse";
    }

    public static String importCourseV11Url() {
        return COURSE_HOST + "/apis/course/importCourseV11";
    }

    public static String myClassListUrl(Context context, String ver, int pageSize, String keyword) {
        // keyword is encoded; ver is a String.
        return url(COURSE_HOST + "/apis/course/myClassList", "ver", ver, "pageSize", pageSize, "keyword", encode(keyword));
    }

    public static String myCourseListUrl(String mcode) {
        return url(COURSE_HOST + "/apis/course/myCourseList", "mcode", mcode);
    }

    public static String newMobileCoursesUrl() {
        return COURSE_HOST + "/apis/course/newMobileCourses";
    }

    public static String noFinishActiveCountUrl(Context context, String channelId) {
        // channelId is the only parameter.
        return url(COURSE_HOST + "/apis/course/noFinishActiveCount", "channelId", channelId);
    }

    public static String preAddQuestionUrl(Context context, int type) {
        // type is the only parameter, as in preAddTestQuestionUrl.
        return url(COURSE_HOST + "/apis/course/preAddQuestion", "type", type);
    }

    public static String preAddTestQuestionUrl(Context context, int type) {
        return url(COURSE_HOST + "/apis/course/preAddTestQuestion", "type", type);
    }

    public static String produceSignViewUrl(Context context, int type) {
        return url(COURSE_HOST + "/apis/course/produceSignView", "type", type);
    }

    public static String renwuTitleUrl(String key) {
        // key is appended as given.
        return url(COURSE_HOST + "/apis/course/renwuTitle", "key", key);
    }

    public static String setRenwuTitleUrl() {
        return COURSE_HOST + "/apis/course/setRenwuTitle";
    }

    public static String verifyBindStatusUrl(String token, String puid) {
        // token then puid.
        return url(COURSE_HOST + "/apis/course/verifyBindStatus", "token", token, "puid", puid);
    }

    // Subject market

    public static String getMarketUrl(Context context, int type) {
        // type is an int on the market path.
        return url(MARKET_HOST + "/circlemarket/market", "type", type);
    }

    public static String getRecMarkets(Context context, long folderId) {
        // folderId is a long.
        return url(MARKET_HOST + "/circlemarket/recMarkets", "folderId", folderId);
    }

    public static String getSubjectMarketUrl(String title, String fid) {
        // title is encoded, fid is not.
        return url(MARKET_HOST + "/circlemarket/subjectMarket", "title", encode(title), "fid", fid);
    }

    // Resources, subscriptions and folders

    public static String addShare(String uid, int type) {
        // uid then type as an int.
        return url(RESOURCE_HOST + "/apis/resource/addShare", "uid", uid, "type", type);
    }

    public static String appInfos(Context context, String type) {
        return url(RESOURCE_HOST + "/apis/resource/appInfos", "type", type);
    }

    public static String buildAddCommendUrl() {
        return RESOURCE_HOST + "/apis/resource/addCommend";
    }

    public static String buildAddRecommendUrl() {
        return RESOURCE_HOST + "/apis/resource/addRecommend";
    }

    public static String cancelStickSubscribeUrl(String uid, String key, String cataid, Object cfid) {
        // cfid is an Object; key and cataid go as given.
        return url(RESOURCE_HOST + "/apis/resource/cancelStickSubscribe", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    public static String checkResdataRightsUrl(String key, String cataid) {
        // key and cataid, as in several resource builders below.
        return url(RESOURCE_HOST + "/apis/resource/checkResdataRights", "key", key, "cataid", cataid);
    }

    public static String dataActivity(String uid, String puid, int page, int pageSize) {
        // uid and puid before the paging ints.
        return url(RESOURCE_HOST + "/apis/resource/dataActivity", "uid", uid, "puid", puid, "page", page, "pageSize", pageSize);
    }

    public static String defaultUrl() {
        return RESOURCE_HOST + "/apis/resource/default";
    }

    public static String deleteFromFolderUrl(Context context, Object cfid, String key, String cataid) {
        // cfid is an Object first here.
        return url(RESOURCE_HOST + "/apis/resource/deleteFromFolder", "cfid", cfid, "key", key, "cataid", cataid);
    }

    public static String getAddResInfoUrl() {
        return RESOURCE_HOST + "/apis/resource/addResInfo";
    }

    public static String getCancelResourceUrl(String uid, String key, String cataid) {
        // uid, key and cataid as given.
        return url(RESOURCE_HOST + "/apis/resource/cancelResource", "uid", uid, "key", key, "cataid", cataid);
    }

    public static String getCancelTopUrl(String uid, String key, String cataid, Object cfid) {
        // Same parameters as stickSubscribeUrl on the cancelTop path.
        return url(RESOURCE_HOST + "/apis/resource/cancelTop", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    public static String getCataResourceUrl(Context context, String cataId) {
        // cataId is the only parameter.
        return url(RESOURCE_HOST + "/apis/resource/cataResource", "cataId", cataId);
    }

    public static String getCollectResourcesUrl() {
        return RESOURCE_HOST + "/apis/resource/collectResources";
    }

    public static String getCollectResourceUrl() {
        return RESOURCE_HOST + "/apis/resource/collectResource";
    }

    public static String getDeleteResourcesUrl() {
        return RESOURCE_HOST + "/apis/resource/deleteResources";
    }

    public static String getDeleteResourcesUrl(String uid) {
        // Overload of the bare getDeleteResourcesUrl adding uid.
        return url(RESOURCE_HOST + "/apis/resource/deleteResources", "uid", uid);
    }

    public static String getDeleteResourceUrl() {
        return RESOURCE_HOST + "/apis/resource/deleteResource";
    }

    public static String getDeleteResourceUrl(String key, String cataid) {
        // Overload of the bare getDeleteResourceUrl adding key and cataid.
        return url(RESOURCE_HOST + "/apis/resource/deleteResource", "key", key, "cataid", cataid);
    }

    public static String getMoveResourcesUrl() {
        return RESOURCE_HOST + "/apis/resource/moveResources";
    }

    public static String getMoveResourceUrl() {
        return RESOURCE_HOST + "/apis/resource/moveResource";
    }

    public static String getMoveResourceUrl(Context context, long cfid, String key, String cataid) {
        // cfid is a long here, unlike the Object cfid of deleteFromFolderUrl.
        return url(RESOURCE_HOST + "/apis/resource/moveResource", "cfid", cfid, "key", key, "cataid", cataid);
    }

    public static String getPublicCountUrl(String puids) {
        // puids is encoded whole, so "1,2" becomes "1%2C2".
        return url(RESOURCE_HOST + "/apis/resource/publicCount", "puids", encode(puids));
    }

    public static String getReadingOrderUrl() {
        return RESOURCE_HOST + "/apis/resource/readingOrder";
    }

    public static String getReadReportUrl() {
        return RESOURCE_HOST + "/apis/resource/readReport";
    }

    public static String getRecDatasCnts(String cataId) {
        // cataId is the only parameter.
        return url(RESOURCE_HOST + "/apis/resource/recDatasCnts", "cataId", cataId);
    }

    public static String getRecommendResourcesUrl(String puid, int page, int pageSize) {
        // Same parameters as getRecommendResourceUrl on the plural path.
        return url(RESOURCE_HOST + "/apis/resource/recommendResources", "puid", puid, "page", page, "pageSize", pageSize);
    }

    public static String getRecommendResourceUrl(String puid, int page, int pageSize) {
        return url(RESOURCE_HOST + "/apis/resource/recommendResource", "puid", puid, "page", page, "pageSize", pageSize);
    }

    public static String getRemoveCollectionUrl(String uid, String key, String cataid) {
        // Same uid, key, cataid shape as getCancelResourceUrl.
        return url(RESOURCE_HOST + "/apis/resource/removeCollection", "uid", uid, "key", key, "cataid", cataid);
    }

    public static String getRemoveResourcesUrl() {
        return RESOURCE_HOST + "/apis/resource/removeResources";
    }

    public static String getRenameResourceUrl() {
        return RESOURCE_HOST + "/apis/resource/renameResource";
    }

    public static String getResetTopSignUrl(String uid, String key, String cataid, Object cfid) {
        // Same parameters as getSetTopSignUrl on the resetTopSign path.
        return url(RESOURCE_HOST + "/apis/resource/resetTopSign", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    public static String getResourceDetailUrl(String key) {
        // key is the only parameter.
        return url(RESOURCE_HOST + "/apis/resource/resourceDetail", "key", key);
    }

    public static String getResourceListUrl(String puid) {
        return url(RESOURCE_HOST + "/apis/resource/resourceList", "puid", puid);
    }

    public static String getResourcePickerUrl() {
        return RESOURCE_HOST + "/apis/resource/resourcePicker";
    }

    public static String getResourceSyncUrl(String timestamp) {
        // timestamp is a String appended as given.
        return url(RESOURCE_HOST + "/apis/resource/resourceSync", "timestamp", timestamp);
    }

    public static String getScribeCataRes(String cataId, int type, int page) {
        // cataId then two ints.
        return url(RESOURCE_HOST + "/apis/resource/scribeCataRes", "cataId", cataId, "type", type, "page", page);
    }

    public static String getScribeCatas(int type) {
        return url(RESOURCE_HOST + "/apis/resource/scribeCatas", "type", type);
    }

    public static String getSetTopSignUrl(String uid, String key, String cataid, Object cfid) {
        // cfid is an Object; a null gives an empty value.
        return url(RESOURCE_HOST + "/apis/resource/setTopSign", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    public static String getSetTopUrl(String uid, String key, String cataid, Object cfid) {
        // Same parameters as getSetTopSignUrl on the setTop path.
        return url(RESOURCE_HOST + "/apis/resource/setTop", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    public static String getSharedDataUrl(String uid, String puid, int page, int pageSize) {
        // Same shape as dataActivity on the sharedData path.
        return url(RESOURCE_HOST + "/apis/resource/sharedData", "uid", uid, "puid", puid, "page", page, "pageSize", pageSize);
    }

    public static String getSubscribeCountUrl(String keys) {
        // keys is encoded whole.
        return url(RESOURCE_HOST + "/apis/resource/subscribeCount", "keys", encode(keys));
    }

    public static String getSubscribedSources(long cfid) {
        // cfid is a long.
        return url(RESOURCE_HOST + "/apis/resource/subscribedSources", "cfid", cfid);
    }

    public static String getSubscribeUrl(String uid, long cfid, int flag) {
        // flag is an int after uid and the long cfid.
        return url(RESOURCE_HOST + "/apis/resource/subscribe", "uid", uid, "cfid", cfid, "flag", flag);
    }

    public static String getUpdateResourceUrl() {
        return RESOURCE_HOST + "/apis/resource/updateResource";
    }

    public static String getUserScribes(Context context, int resourceType) {
        // resourceType is an int.
        return url(RESOURCE_HOST + "/apis/resource/userScribes", "resourceType", resourceType);
    }

    public static String insertRecsUrl() {
        return RESOURCE_HOST + "/apis/resource/insertRecs";
    }

    public static String moveFolderUserSubs(Context context, long cfid, String key, String cataid) {
        // Same parameters as getMoveResourceUrl on the moveFolderUserSubs path.
        return url(RESOURCE_HOST + "/apis/resource/moveFolderUserSubs", "cfid", cfid, "key", key, "cataid", cataid);
    }

    public static String rankListUrl() {
        return RESOURCE_HOST + "/apis/resource/rankList";
    }

    public static String resourceLibraryUrl() {
        return RESOURCE_HOST + "/apis/resource/resourceLibrary";
    }

    public static String sharedSubscribeExistsUrl(String uid, String cataId) {
        // uid then cataId.
        return url(RESOURCE_HOST + "/apis/resource/sharedSubscribeExists", "uid", uid, "cataId", cataId);
    }

    public static String specialChaptersUrl(String specialId) {
        return url(RESOURCE_HOST + "/apis/resource/specialChapters", "specialId", specialId);
    }

    public static String stickSubscribeUrl(String uid, String key, String cataid, Object cfid) {
        // Same parameters as getCancelTopUrl on the stickSubscribe path.
        return url(RESOURCE_HOST + "/apis/resource/stickSubscribe", "uid", uid, "key", key, "cataid", cataid, "cfid", cfid);
    }

    public static String subscribeByUidUrl(String uid, String puid) {
        return url(RESOURCE_HOST + "/apis/resource/subscribeByUid", "uid", uid, "puid", puid);
    }

    public static String updateTopicCountUrl(Context context, long cfid) {
        // cfid is a long.
        return url(RESOURCE_HOST + "/apis/resource/updateTopicCount", "cfid", cfid);
    }

    public static String getScanCodeUrl(String uid, String puid, String code) {
        // code is encoded, so a scanned text holding '&' or '?' stays one value.
        return url(RESOURCE_HOST + "/apis/resource/scanCode", "uid", uid, "puid", puid, "code", encode(code));
    }

    // Home, tools, push and app update

    public static String app1IndexUrl() {
        return MOBILE_HOST + "/apis/common/app1Index";
    }

    public static String getAddClientUrl(String uid, String puid, String fid, String versionCode, String token) {
        // Five Strings, all as given; getCancelClientUrl sends the same set.
        return url(MOBILE_HOST + "/apis/common/addClient", "uid", uid, "puid", puid, "fid", fid, "versionCode", versionCode, "token", token);
    }

    public static String getCancelClientUrl(String uid, String puid, String fid, String versionCode, String token) {
        // Same parameters as getAddClientUrl on the cancelClient path.
        return url(MOBILE_HOST + "/apis/common/cancelClient", "uid", uid, "puid", puid, "fid", fid, "versionCode", versionCode, "token", token);
    }

    public static String getHomeUrl() {
        return MOBILE_HOST + "/apis/common/home";
    }

    public static String getUpdateCheckUrl(String appId, String puid) {
        // appId then puid.
        return url(MOBILE_HOST + "/apis/common/updateCheck", "appId", appId, "puid", puid);
    }

    public static String meetUrl() {
        return MOBILE_HOST + "/apis/common/meet";
    }

    public static String searchBoxUrl() {
        return MOBILE_HOST + "/apis/common/searchBox";
    }

    public static String toolsCreativeUrl() {
        return MOBILE_HOST + "/apis/common/toolsCreative";
    }

    public static String toolsInteractUrl() {
        return MOBILE_HOST + "/apis/common/toolsInteract";
    }

    public static String toolsMoreUrl() {
        return MOBILE_HOST + "/apis/common/toolsMore";
    }

    public static String toolsMoreV2Url() {
        return MOBILE_HOST + "/apis/common/toolsMoreV2";
    }

    public static String updateOnlineCountUrl() {
        return MOBILE_HOST + "/apis/common/updateOnlineCount";
    }

    // Request parameters for form posts

    /**
     * Pairs names[i] with values[i]; a null value is sent as an empty string.
     */
    public static ArrayList<NameValuePair> buildParams(String[] names, Object[] values) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Stops at the shorter array: three names and two values give two pairs; a null array
        // throws NullPointerException.
        for (int i = 0; i < names.length && i < values.length; i++) {
            // Non-null values go through String.valueOf, so 5 becomes "5" and true becomes "true".
            params.add(new BasicNameValuePair(names[i], values[i] == null ? "" : String.valueOf(values[i])));
        }
        return params;
    }

    public static ArrayList<NameValuePair> toNameValuePairs(String[] names, Object[] values) {
        // Same result as buildParams for the same arrays.
        return buildParams(names, values);
    }

    /**
     * Appends name/value pairs to base as a query string; a null value is sent empty. Values are appended as given.
     */
    private static String url(String base, Object... namesAndValues) {
        // base must carry no query string of its own, since the first pair always opens with '?'.
        StringBuilder sb = new StringBuilder(base);
        // Walks pairs; with an odd count the last name has no value and is dropped, and with no
        // pairs base comes back unchanged.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=');
            if (namesAndValues[i + 1] != null) {
                // Appended through its string form with no encoding; a null leaves "name=" with
                // nothing after it.
                sb.append(namesAndValues[i + 1]);
            }
        }
        return sb.toString();
    }

    private static String url(String base, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder(base);
        for (int i = 0; i < params.size(); i++) {
            // Name and value are both encoded, and a null value becomes an empty one; a null list
            // throws NullPointerException.
            sb.append(i == 0 ? '?' : '&').append(encode(params.get(i).getName())).append('=').append(encode(params.get(i).getValue()));
        }
        return sb.toString();
    }

    private static String encode(String text) {
        // A null text becomes an empty string, so callers append "name=" with no value.
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder turns a space into '+' and '&' into %26: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw text is not
            // reached in practice.
            return text;
        }
    }
}
