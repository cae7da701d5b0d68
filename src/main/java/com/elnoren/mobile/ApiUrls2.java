/*
 * Holds the client's server endpoint addresses as strings, most of them format templates whose %s
 * and %d slots are filled with String.format-style calls. Most fields are built once, during
 * static initialization, by joining a domain field or baseUrl with a path, so later changes to
 * those domain fields do not reach strings already built. The builder methods read mcDomain each
 * time they are called and fill their templates through formatUrl. A %d slot needs an integer
 * argument, such as an Integer or Long, while a %s slot takes any object.
 */
package com.elnoren.mobile;

import com.gartetor.util.ActivityUtils;
import com.gartetor.util.AppVersion;

/**
 * 获取URL
 */
public class ApiUrls2 {

    // 频道文章摘要长度
    public static String descripLen = "100";

    /**
     * Takes a single %s unit id; clientType=android is fixed in the text, so callers only supply
     * that one value.
     */
    public static final String menusUrl = "http://mc.m.portal.example/apis/message/menus.jspx?unitid=%s&clientType=android";

    /**
     * Needs eight arguments in this exact order: cataid (%d), then clientid, areaid, unitid, uid
     * and time (all %s), then cpage and pageSize (both %d).
     */
    public static final String messageListUrl = "http://mc.m.portal.example/apis/message/messageList.jspx?cataid=%d&clientid=%s&areaid=%s&unitid=%s&uid=%s&time=%s&cpage=%d&pageSize=%d&clientType=android";

    /**
     * The id slot is %d, so the message id must be passed as a number, while uid and receiver may
     * be any object.
     */
    public static final String messageDetailUrl = "http://mc.m.portal.example/apis/message/messageDetail.jspx?id=%d&uid=%s&receiver=%s&clientType=android";

    /**
     * Only this one and commonUrl in the final group carry no clientType parameter.
     */
    public static final String epubBookDetailUrl = "http://mc.m.portal.example/apis/bookrack/epubBookDetail.jspx?dxid=%s";

    /**
     * Here time is a %s slot, so any object fits; unreadCountDetailUrl below uses %d for time
     * instead.
     */
    public static final String unreadCountUrl = "http://mc.m.portal.example/apis/message/unreadCount.jspx?clientid=%s&time=%s&areaid=%s&unitid=%s&uid=%s&clientType=android";

    /**
     * The msgids value is inserted as one %s, so a caller wanting several ids must join them into
     * a single string first.
     */
    public static final String readReceiptsUrl = "http://mc.m.portal.example/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android";

    /**
     * Has no placeholders and is used as a fixed address.
     */
    public static final String commonUrl = "http://mc.m.portal.example/apis/common/common.jspx";
    ///////////////////////////
    //                       //
    //   常用变量定义        //
    //                       //
    ///////////////////////////

    // 域名设置
    public static String mainDomain = "m.portal.example";
    /**
     * These domain fields are mutable, but only the strings built after them, and only at class
     * load, pick up their values.
     */
    public static String bookDomain = "book.m.portal.example";
    public static String engDomain = "eng.m.portal.example";
    public static String journDomain = "jour.m.portal.example";
    public static String newspaperDomain = "newspaper.m.portal.example";
    public static String qwDomain = "qw.m.portal.example";

    /**
     * Most endpoints below and both push builders derive from this host, so it has to be declared
     * before the fields that join it.
     */
    public static String mcDomain = "mc.m.portal.example";

    /**
     * mcDomain is read when this line runs at class load, so assigning a new mcDomain later leaves
     * this string unchanged.
     */
    public static String loginKeyUrl = "http://" + mcDomain + "/apis/user/getLoginKey.jspx";
    /**
     * Four slots: areaid and schoolid as %d, then username and password as %s, which are placed
     * into the query exactly as String.format renders them.
     */
    public static String userLoginUrl = "https://" + mcDomain + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s";
    /**
     * Same slots and order as userLoginUrl; the only difference is the fixed encPwd=1 flag at the
     * end.
     */
    public static String userLoginEncUrl = "https://" + mcDomain + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s&encPwd=1";

    /**
     * Turns a null or "guest" opacCode into an empty value, so the request then carries opacCode=
     * with nothing after it. Other null arguments are not replaced, and %s writes them as the text
     * null. For example, areaId "12", schoolId "34", opacCode "guest" and token "t" give
     * ...xinAddClient.jspx?productId=<productId>&areaId=12&schoolId=34&opacCode=&token=t&clientType=3.
     */
    public static String buildPushAddClientUrl(String areaId, String schoolId, String opacCode, String token) {
        if ((opacCode == null) || (opacCode.equals("guest"))) {
            opacCode = "";
        }
        // mcDomain is read here on each call, unlike the fields; productId is boxed because its
        // slot is %d.
        return formatUrl("http://%s/apis/push/xinAddClient.jspx?productId=%d&areaId=%s&schoolId=%s&opacCode=%s&token=%s&clientType=3", new Object[]{
                mcDomain, Integer.valueOf(AppVersion.productId), areaId, schoolId, opacCode, token});
    }

    /**
     * Mirrors buildPushAddClientUrl with the same opacCode rule and argument order, so add and
     * cancel requests for one client carry the same identifying values.
     */
    public static String buildPushCancelClientUrl(String areaId, String schoolId, String opacCode, String token) {
        if ((opacCode == null) || (opacCode.equals("guest"))) {
            opacCode = "";
        }
        // Only the path differs from the add request: xinCancelClient instead of xinAddClient.
        return formatUrl("http://%s/apis/push/xinCancelClient.jspx?productId=%d&areaId=%s&schoolId=%s&opacCode=%s&token=%s&clientType=3", new Object[]{
                mcDomain, Integer.valueOf(AppVersion.productId), areaId, schoolId, opacCode, token});
    }

    /**
     * Built from mainDomain rather than mcDomain; schoolid is %d, so it needs a number.
     */
    public static String extendFieldUrl = "http://" + mainDomain + "/apis/duxiu/extendfield.jspx?schoolid=%d";

    /** 我的 */
    public static String showUserScribesUrl = "http://" + mcDomain + "/api/ird/showUserScribes.jspx";
    /**
     * Three %s slots in the order type, cataid, uuid; the dxid variants below swap in dxid and
     * drop cataid.
     */
    public static String addScribeUrl = "http://" + mcDomain + "/api/ird/addScribe.jspx?type=%s&cataid=%s&uuid=%s";
    public static String cancelScribeUrl = "http://" + mcDomain + "/api/ird/cancelScribe.jspx?type=%s&uuid=%s";
    /**
     * Same addScribe path as addScribeUrl, told apart only by the dxid parameter name.
     */
    public static String addScribeDxidUrl = "http://" + mcDomain + "/api/ird/addScribe.jspx?type=%s&dxid=%s";
    public static String cancelScribeDxidUrl = "http://" + mcDomain + "/api/ird/cancelScribe.jspx?type=%s&dxid=%s";
    /**
     * Four %s values in the order phone, email, displayname, department, with regtype=2 fixed.
     */
    public static String userPerfectUrl = "http://" + mcDomain + "/apis/user/userPerfect.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
    /**
     * Like userPerfectUrl but with a leading code slot, which makes five arguments.
     */
    public static String userPerfectCodeUrl = "http://" + mcDomain + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";
    /**
     * Sends only an email, with regtype=3.
     */
    public static String userPerfectEmailUrl = "http://" + mcDomain + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";
    /**
     * Six slots: code (%s), schoolid (%d), then opacCode, opacPin, phone and email (%s), with
     * regtype=1.
     */
    public static String userPerfectOpacUrl = "http://" + mcDomain + "/apis/user/userPerfect.jspx?code=%s&schoolid=%d&userinfo.opacCode=%s&userinfo.opacPin=%s&userinfo.phone=%s&userinfo.email=%s&regtype=1";

    /**
     * Uses a fixed host instead of the domain fields, so changing mcDomain does not move it.
     */
    public static String updateUserUrl = "http://learn.vendor.example/apis/user/updateUser?uid=%s&name=%s&nick=%s&phone=%s&email=%s&sex=%s";
    public static String uploadHeadUrl = "http://learn.vendor.example/apis/user/uploadhead";
    /**
     * Takes one %s phone value.
     */
    public static String sendCheckCodeUrl = "http://" + mcDomain + "/apis/user/sendCheckCode.jspx?userinfo.phone=%s";
    public static String apkInfoUrl = "http://" + mcDomain + "/apis/other/apkInfo.jspx?apkid=%s";
    /**
     * Page and pageSize are both %d; myPostersUrl and newPostersUrl share this two-number pattern.
     */
    public static String superPostersUrl = "http://" + mcDomain + "/apis/activity/superPosters.jspx?page=%d&pageSize=%d";
    public static String addGoodPosterUrl = "http://" + mcDomain + "/apis/activity/addGoodPoster.jspx?posterId=%d";
    public static String myPostersUrl = "http://" + mcDomain + "/apis/activity/myPosters.jspx?page=%d&pageSize=%d";
    public static String newPostersUrl = "http://" + mcDomain + "/apis/activity/newPosters.jspx?page=%d&pageSize=%d";
    /**
     * The search word comes after the two page numbers, so it is the third argument.
     */
    public static String searchPostersUrl = "http://" + mcDomain + "/apis/activity/searchPosters.jspx?page=%d&pageSize=%d&sw=%s";
    public static String canUploadUrl = "http://" + mcDomain + "/apis/activity/canUpload.jspx";
    /**
     * fileLength is a %s slot, so a numeric length is written in its default decimal text.
     */
    public static String canUploadFileUrl = "http://" + mcDomain + "/apis/activity/canUpload.jspx?fileLength=%s";
    public static String uploadPosterUrl = "http://" + mcDomain + "/apis/activity/uploadPoster.jspx";
    public static String rewardsUrl = "http://" + mcDomain + "/apis/activity/rewards.jspx";
    /**
     * Takes one %d poster id.
     */
    public static String delMyPosterUrl = "http://" + mcDomain + "/apis/activity/delMyPoster.jspx?&id=%d";
    public static String describeUrl = "http://" + mcDomain + "/apis/activity/describe.jspx";

    public static String customUploadUrl = "http://" + mcDomain + "/apis/custom/upload.jspx";
    /**
     * Both restype and cpage are %d slots.
     */
    public static String uploadHistoryUrl = "http://" + mcDomain + "/apis/custom/uploadHistory.jspx?restype=%d&cpage=%d";

    /**
     * A hard-coded value, not built from mainDomain, so the two can hold different hosts without
     * either affecting the other.
     */
    public static String baseUrl = "http://m.portal.example";

    /**
     * Joined to baseUrl at class load, like every baseUrl-based field below it.
     */
    public static String resourceCataListUrl = baseUrl + "/api/rss/resourceCataList.jspx";

    /**
     * cataid is %s and cpage is %d; the paged variant below adds a third %d for the page size.
     */
    public static String rssCataChannelListUrl = baseUrl + "/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d";

    public static String rssCataChannelListPagedUrl = baseUrl + "/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=%d";

    /**
     * 获取频道下的文章列表
     */
    public static String channelUrl = "http://content.m.portal.example/rss/channel.jspx?uuid=%s&cpage=%d&pageSize=20&descripLen=" + descripLen;

    /**
     * 获取文章内容页面
     */
    public static String itemUrl = "http://content.m.portal.example/rss/item.jspx?id=%s";

    /**
     * A fixed address with no placeholders.
     */
    public static String bookVaultUrl = "http://www.bookvault.example/s/index.php";

    /**
     * 获取频道最新封面
     */
    public static String channelNewCoverUrl = "http://content.m.portal.example/rss/channelNewCover.jspx?uuid=%s";

    ////////////////////////////////////////////////////////
    //                                                    //
    // 报纸数据库                                         //
    //                                                    //
    ////////////////////////////////////////////////////////
    public static String emptyUrl = "";

    /**
     * 获取报纸列表
     */
    public static String npDetailListUrl = "http://" + mcDomain + "/apis/newspaper/getNpDetailList.jspx?dxid=%s&page=%d&pageSize=20&revision=%s&trimon=n";

    /**
     * 获取最近一份报纸
     */
    public static String searchLastNpDetailUrl = "http://" + newspaperDomain + "/views/specific/mobilejson/searchlastnpdetail.jsp?newid=%s&id=%s&unitid=4518&enc=ENC_TOKEN_PLACEHOLDER&json=mjson";

    /**
     * 报纸查询后缀
     */
    public static String npQuerySuffix = "&unitid=4518&enc=ENC_TOKEN_PLACEHOLDER&json=mjson";

    /**
     * 把所有报纸列出来
     */
    public static String showAllNpUrl = baseUrl + "/api/ird/showAllNP.jspx";

    /**
     * 查询所有报纸(分页)
     */
    public static String showAllNpPagedUrl = baseUrl + "/api/ird/showAllNP.jspx?cpage=%d&pagesHelper.pageSize=24";

    /**
     * 查询所有热点报纸
     */
    public static String showAllHotNpUrl = baseUrl + "/api/ird/showAllNP.jspx?hot=true&cpage=%d&pagesHelper.pageSize=24";

    /**
     * No placeholders; the region list it addresses feeds the areaid value of npsByAreaidUrl.
     */
    public static String areasUrl = "http://" + mcDomain + "/apis/newspaper/getAreas.jspx";

    /**
     * Page size is fixed at 24 in the text, so callers pass only areaid (%s) and page (%d).
     */
    public static String npsByAreaidUrl = "http://" + mcDomain + "/apis/newspaper/getNpsByAreaid.jspx?areaid=%s&page=%d&pageSize=24";

    /**
     * The search word comes first here, then the page number.
     */
    public static String mnpSearchUrl = "http://" + mcDomain + "/apis/newspaper/mnpSearch.jspx?sw=%s&page=%d";

    public static String npsRecsUrl = "http://" + mcDomain + "/apis/newspaper/getNpsRecs.jspx";

    /**
     * top=1 is fixed in the text, so this takes no arguments.
     */
    public static String npsScsUrl = "http://" + mcDomain + "/apis/newspaper/getNpsScs.jspx?top=1";

    /**************************************************************************************/
    //////////////////////////////////////
    //                                  //
    // 专用于显示视频操作接口            //
    //                                  //
    //////////////////////////////////////

    /** 查询视频栏目 */
    public static String showVideoCataUrl = baseUrl + "/api/ird/showVideoCata.jspx";

    /**
     * 根据栏目编号查询该栏目下的所有视频信息
     */
    public static String showVideoListUrl = baseUrl + "/api/ird/showVideoList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20&type=android";

    /**
     * 根据视频dxID查询视频
     */
    public static String showVideoUrl = baseUrl + "/api/ird/showVideo.jspx?videoDxid=%s&type=android";

    /**************************************************************************************/
    //////////////////////////////////////
    //                                  //
    // 专用于显示音频操作接口            //
    //                                  //
    //////////////////////////////////////

    /** 查询音频栏目 */
    public static String showAudioCataUrl = baseUrl + "/api/ird/showAudioCata.jspx";

    /**
     * 根据栏目编号查询该栏目下的所有音频
     */
    public static String showAudioListUrl = baseUrl + "/api/ird/showAudioList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20";

    /**
     * 根据音频dxID查询音频(分页)
     */
    public static String showAudioPagedUrl = baseUrl + "/api/ird/showAudio.jspx?audioDxid=%s&pageAble=true&cpage=%d&pagesHelper.pageSize=20";

    /** 根据音频dxID查询音频 */
    public static String showAudioUrl = baseUrl + "/api/ird/showAudio.jspx?audioDxid=%s";

    /** 音频预置列表 */
    public static String audioPresetListUrl = "http://" + mcDomain + "/apis/audio/audioPresetList.jspx";

    /** 根据音频Name模糊查询音频列表 */
    public static String searchAudiosUrl = baseUrl + "/api/ird/searchAudios.jspx?audioName=%s&cpage=%d";

    /*************************************************************************************/
    //////////////////////////////////////
    //                                  //
    // 专用于搜索操作接口                //
    //                                  //
    //////////////////////////////////////

    /** 搜索文字 */
    public static String searchUrl = "http://" + bookDomain + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";

    /**
     * Ends with a slash, so a relative path can be appended directly.
     */
    public static String catalogIphoneUrl = "http://book1.m.catalog.example/views/specific/iphone/";
    public static String catalogUrl = "http://m.catalog.example/";

    /**
     * Ends with a bare newSign flag and has no placeholders.
     */
    public static String showOpacLinkUrl = "http://" + mcDomain + "/api/opac/showOpacLink.jspx?newSign";

    /**
     * Four %s slots in the order dxNumber, d, unitid, with json=mjson and showdown=1 fixed.
     */
    public static String searchBookForIphoneUrl = "http://" + bookDomain + "/views/specific/mobilejson/searchbookforiphone.jsp?json=mjson&dxNumber=%s&d=%s&unitid=%s&showdown=1";

    /** 产品过程页 */
    public static String productProcessUrl = "http://" + mcDomain + "/other/process?productId=%d";

    /**
     * 意见反馈
     */
    public static String feedbackUrl = "http://" + mcDomain + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

    /**
     * Three %s values (uid, ssid, id) followed by productId as %d.
     */
    public static String getFeedsUrl = "http://feedback.vendor.example/apis/feedback/getFeeds?uid=%s&ssid=%s&id=%s&productId=%d";

    /**
     * A fixed address with no placeholders.
     */
    public static String upFeedbackUrl = "http://feedback.vendor.example/apis/feedback/upFeedback";

    /**
     * Same four arguments in the same order as getFeedsUrl, so one argument list can fill either;
     * only the fixed dataType=2&type=2 pair is added.
     */
    public static String getFeedsTypeUrl = "http://feedback.vendor.example/apis/feedback/getFeeds?dataType=2&type=2&uid=%s&ssid=%s&id=%s&productId=%d";

    /**
     * id is %s but productId is %d, so the two must not be swapped.
     */
    public static String markFeedUrl = "http://feedback.vendor.example/apis/feedback/mark?id=%s&productId=%d";

    /**
     * Hosted on mcDomain, unlike uploadHeadUrl, which uses the fixed host.
     */
    public static String uploadHeadPicUrl = "http://" + mcDomain + "/apis/user/uploadHeadPic.jspx";

    /////////////////////////////////////
    //                                 //
    // 专用于微视频                     //
    //                                 //
    /////////////////////////////////////

    public static String videoRecomsUrl = "http://" + mcDomain + "/apis/video/videoRecoms.jspx?page=%d&pageSize=%d";

    /**
     * Two %d slots for page and pageSize.
     */
    public static String videoCatasUrl = "http://" + mcDomain + "/apis/video/videoCatas.jspx?page=%d&pageSize=%d";

    /**
     * cataid is %s and comes before the two page numbers.
     */
    public static String videosUrl = "http://" + mcDomain + "/apis/video/videos.jspx?cataid=%s&page=%d&pageSize=%d";

    /**
     * Takes a single %s dxid.
     */
    public static String videoVoUrl = "http://" + mcDomain + "/apis/video/videoVo.jspx?dxid=%s";

    /**
     * Search word first, then page and pageSize as %d.
     */
    public static String searchVideosUrl = "http://" + mcDomain + "/apis/video/searchVideos.jspx?sw=%s&page=%d&pageSize=%d";

    /**
     * microVideosByScanUrl below shares this page and pageSize pair of slots.
     */
    public static String microVideosByDownloadUrl = "http://" + mcDomain + "/apis/microVideo/microVideosByDownload.jspx?page=%d&pageSize=%d";

    /**
     * Same two %d slots as the download-ordered list.
     */
    public static String microVideosByScanUrl = "http://" + mcDomain + "/apis/microVideo/microVideosByScan.jspx?page=%d&pageSize=%d";

    /**
     * 微视频列表接口
     */
    public static String microVideosUrl = "http://" + mcDomain + "/apis/microVideo/microVideos.jspx?cataid=&page=%d&pageSize=%d";

    /**
     * 获得最近所在区域和学校
     */
    public static String schoolsLocateUrl = "http://" + mcDomain + "/apis/unit/schools4Locate.jspx?location=%s,%s";

    /////////////////////////////
    //                         //
    // 专用于Push操作接口      //
    //                         //
    /////////////////////////////
    /**
     * 获得栏目列表
     */
    public static String menusNoParamUrl = " http://" + mcDomain + "/apis/message/menus.jspx";

    /**
     * 获得消息列表
     */
    public static String messageListPagedUrl = "http://" + mcDomain + "/apis/message/messageList.jspx?cpage=%d&cataid=%d&clientid=%s&areaid=%d&unitid=%d&uid=%s&time=%d";

    /**
     * 获得消息详情
     */
    public static String messageDetailByClientUrl = "http://" + mcDomain + "/apis/message/messageDetail.jspx?id=%d&clientid=%s&receiver=%s";

    /**
     * 根据消息列表上报消息已读
     */
    public static String readReceiptsByMsgUrl = "http://" + mcDomain + "/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s";

    /**
     * Here time, cataid and typeid are %d, so they need numeric arguments; for example, a long
     * time 1500 with cataid 2 and typeid 3 renders time=1500&cataid=2&typeid=3.
     */
    public static String unreadCountDetailUrl = "http://" + mcDomain + "/apis/message/unreadCount.jspx?clientid=%s&time=%d&cataid=%d&typeid=%d&areaid=%s&unitid=%s&uid=%s";

    /**
     * uuid is %s and page is %d.
     */
    public static String rssChannelItemListUrl = "http://" + mcDomain + "/apis/rss/rssChannelItemList.jspx?uuid=%s&page=%d";

    /**
     * rssChannelItemInfoSiteUrl below targets the same path and adds a siteID slot before id.
     */
    public static String rssChannelItemInfoUrl = "http://" + mcDomain + "/apis/rss/rssChannelItemInfo.jspx?id=%s";

    /**
     * Two %s slots in the order siteID, id.
     */
    public static String rssChannelItemInfoSiteUrl = "http://" + mcDomain + "/apis/rss/rssChannelItemInfo.jspx?siteID=%s&id=%s";

    /**
     * noContent=true is fixed; dxid and id are both %s.
     */
    public static String npDetailContentUrl = "http://" + mcDomain + "/apis/newspaper/getDetailContent.jspx?dxid=%s&id=%s&noContent=true";

    /**
     * The two string pieces are joined at class load into one template with four %s slots:
     * dxNumber, d, unitid, uid.
     */
    public static String searchNpDetailUrl = "http://" + newspaperDomain + "/views/specific/mobilejson/searchnpdetailjson.jsp?dxNumber=%s&d=%s" + "&unitid=%s&uid=%s";

    /**
     * Unlike the userLoginUrl field, the username and password text comes from
     * ActivityUtils.buildQuery, which receives names and values as arrays paired by index. That
     * result fills the final %s after userType=0&.
     */
    public static String buildUserLoginUrl(int areaId, int schoolId, String userName, String pwd) {
        return formatUrl("https://%s/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&%s", new Object[]{
                mcDomain, Integer.valueOf(areaId), Integer.valueOf(schoolId), ActivityUtils.buildQuery(new String[]{"username", "password"}, new String[]{userName, pwd})});
    }

    /**
     * Passes its arguments straight to String.format. Callers give an explicit Object[], which
     * Java passes as the varargs array itself. A %d slot given a String makes String.format throw,
     * a missing argument also throws, and extra arguments are ignored.
     */
    private static String formatUrl(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Joins the fixed prefix and the buildQuery result by plain concatenation, with no formatting
     * step. Only uid and name are sent, not the other fields of updateUserUrl.
     */
    public static String buildUpdateUserUrl(String uid, String name) {
        return "http://learn.vendor.example/apis/user/updateUser?" + ActivityUtils.buildQuery(new String[]{"uid", "name"}, new String[]{
                uid, name});
    }
}
