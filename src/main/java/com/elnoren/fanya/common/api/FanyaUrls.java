/*
 * Builds the web addresses the app uses to reach its course, class, activity, login and
 * office-attendance services. Many methods return a template that still holds %s and %d slots, and
 * the caller fills those slots in order with String.format. Others format the caller's arguments
 * straight away and return a finished address. Several return a prefix ending in "?", to which
 * callers add their own parameters. Most addresses are joined onto a base from UrlConfig, while
 * some use a fixed host. knowledgeCardsUrl also reads AppConfig, and two punch builders read the
 * current account from AccountManager. The later methods are aliases that return an earlier
 * method's result.
 */
package com.elnoren.fanya.common.api;

import com.elnoren.fanya.common.AppConfig;
import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.mobile.wifi.bean.PunchRecord;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds only static members and keeps no state of its own. Each result depends only on the
 * arguments and on whatever UrlConfig, AppConfig or AccountManager hold at that moment. Apart from
 * the punch add, edit and validate builders and fetchClsDetailHistoryStudentUrl, values are
 * inserted as given with no URL encoding. So a caller passing text that holds &, # or spaces must
 * encode it first.
 */
public class FanyaUrls {
    public static final String ssoLoginBase = "http://sso.courses.eduportal.example/sso/fycaslogin";
    public static final String officeBase = "http://support.office.eduportal.example";
    /**
     * Template with a single slot for fid. For example, String.format(schoolApiBase, "123") ends
     * with "stype?fid=123".
     */
    public static final String schoolApiBase = "http://www.courses.eduportal.example/schoolapi/stype?fid=%s";
    /**
     * Only the query part, starting with "?", so it has to be appended to a base path. Its ten
     * slots are filled in this order: otherInfo, playingTime, duration, jobid, clipTime, clazzId,
     * objectId, userid, isdrag and enc. duration and isdrag use %d and need integral arguments; a
     * String there makes String.format throw IllegalFormatConversionException. akid=null, dtype
     * and view are fixed text.
     */
    public static final String videoReportQuery = "?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&dtype=Video&view=json";
    public static final String serviceChatUrl = "http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1";
    public static final String serviceChatUrlAlt = "http://www15.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID_2";
    /**
     * This and the following fields are joined from a UrlConfig base once, when the class
     * initializes, whereas the methods below join on every call. The slots here take schoolid,
     * name and pwd in that order. They are inserted unencoded, so a name or password containing &
     * or # would split the query unless the caller encodes it first.
     */
    public static final String fanyaApiBase = UrlConfig.PASSPORT_URL + "api/login?schoolid=%s&name=%s&pwd=%s";
    public static final String gasBase = UrlConfig.MOOC_URL + "gas/";
    /**
     * The single slot follows the fixed path segment u/28/, so the result is MOOC_URL, then
     * "u/28/", then the value.
     */
    public static final String uBase = UrlConfig.MOOC_URL + "u/28/%s";
    public static final String addDiscussUrl = UrlConfig.MOOC_URL + "bbsapi/addDiscuss";
    public static final String addClassDiscussReplyUrl = UrlConfig.MOOC_URL + "bbsapi/addClassDiscussReply";
    /**
     * Slots take schoolid, discussid and userid in that order. type=0 and view=json are fixed.
     */
    public static final String addBbsPraiseUrl = UrlConfig.MOOC_URL + "bbsapi/addBBSPraise?schoolid=%s&discussid=%s&type=0&userid=%s&view=json";
    public static final String allCityUrl = UrlConfig.PASSPORT_URL + "org/allcity";
    /**
     * Slots take cityid and then pid. letter and allowjoin are always sent with empty values.
     */
    public static final String orgFromsUrl = UrlConfig.PASSPORT_URL + "org/froms?cityid=%s&letter=&allowjoin=&pid=%s";
    public static final String schoolInfoUrl = UrlConfig.PASSPORT_URL + "api/schoolinfo?schoolid=%s&enc=%s";
    public static final String courseHomeUrl = UrlConfig.MOOC_URL + "phone/course/%s.html";
    /**
     * phoneStatsUrl and officePhoneStatsUrl share the same path and the same four slots (courseId,
     * classId, schoolid, userid) but use different UrlConfig bases. The list variants below take
     * only the first three slots and have no userid.
     */
    public static final String phoneStatsUrl = UrlConfig.MOOC_PHONE_URL + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
    public static final String officePhoneStatsUrl = UrlConfig.MOOC1_API_URL + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s&userid=%s";
    public static final String phoneStatsListUrl = UrlConfig.MOOC_PHONE_URL + "phone/getphonetjs?courseId=%s&classId=%s&schoolid=%s";
    public static final String officePhoneStatsListUrl = UrlConfig.MOOC1_API_URL + "phone/getphonetj?courseId=%s&classId=%s&schoolid=%s";

    /**
     * String.format writes a null uid as the text "null", so a missing uid gives "uid=null" rather
     * than an empty value.
     */
    public static String mobileVersionUrl(String uid) {
        return String.format(UrlConfig.PASSPORT_URL + "api/mobile-version?uid=%s&view=json", uid);
    }

    public static String monitorVersionUrl(String uid, String version) {
        return String.format(UrlConfig.PASSPORT_URL + "api/monitor-version?uid=%s&version=%s&view=json", uid, version);
    }

    /**
     * Returned unformatted. The caller fills six slots in order: clazzid, courseid, knowledgeid,
     * cardid, userid, then control. view=json sits between userid and control but is fixed.
     */
    public static String knowledgeMargUrl() {
        return UrlConfig.MOOC_URL + "knowledge/marg?clazzid=%s&courseid=%s&knowledgeid=%s&cardid=%s&userid=%s&view=json&control=%s";
    }

    public static String submitStudyJobUrl() {
        return UrlConfig.MOOC_URL + "job/submitstudy?node=%s&userid=%s&clazzid=%s&courseid=%s&view=json";
    }

    /**
     * Six slots in order: workid, schoolid, knowledgeid, courseid, curschoolid, userid.
     * needRedirect=true is fixed text between schoolid and knowledgeid.
     */
    public static String mobileWorkSpecialUrl() {
        return UrlConfig.GAS_URL_PLACEHOLDER + "android/mworkspecial?workid=%s&schoolid=%s&needRedirect=true&knowledgeid=%s&courseid=%s&curschoolid=%s&userid=%s";
    }

    public static String moocStatisticsStdUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/statistics-std?courseId=%s&classId=%s";
    }

    public static String eryaSavePhoneUrl() {
        return UrlConfig.MOOC_URL + "erya/savephone";
    }

    /**
     * The signature takes courseId before classId, but the query puts classId first, so the format
     * arguments are swapped to match. For example, courseId "c1" and classId "k9" give
     * "classId=k9&courseId=c1&ut=…".
     */
    public static String fetchClassDetailUrl(String courseId, String classId, String ut) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetail_client?classId=%s&courseId=%s&ut=%s", classId, courseId, ut);
    }

    /**
     * The fields parameter is a fixed selection that includes a nested course.fields(...) entry,
     * so only id varies. The id is inserted as given.
     */
    public static String classGasUrl(String id) {
        return String.format(UrlConfig.MOOC1_API_URL + "gas/clazz?id=%s&fields=id,bbsid,classscore,isstart,chatid,name,state,isthirdaq,isfiled,information,discuss,course.fields(id,name,imageurl)&view=json", id);
    }

    /**
     * The numeric arguments are boxed so that their %d slots receive integral values. require is
     * inserted unencoded, unlike in fetchClsDetailHistoryStudentUrl, which encodes it. For
     * example, innerGroupId 0, page 1, pageSize 20 and getAllStudent 1 yield
     * "innerGroupId=0&require=…&page=1&pageSize=20&getAllStudent=1".
     */
    public static String fetchClassDetailHistoryUrl(String courseId, String classId, String require, long innerGroupId, int page, int pageSize, int getAllStudent) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&getAllStudent=%d", classId, courseId, Long.valueOf(innerGroupId), require, Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(getAllStudent));
    }

    /**
     * lastClazzPersonId goes through %s, so a null value appears as "lastClazzPersonId=null"
     * rather than being left out. The argument order is classId, courseId, innerGroupId, page,
     * pageSize, getAllStudent, lastClazzPersonId, which differs from the signature.
     */
    public static String classPersonUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, int getAllStudent, String lastClazzPersonId) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&getAllStudent=%d&lastClazzPersonId=%s", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(getAllStudent), lastClazzPersonId);
    }

    /**
     * Like classPersonUrl but without getAllStudent, and with an integer order slot placed last
     * after lastClazzPersonId.
     */
    public static String classPersonOrderScoreUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId, int order) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&order=%d", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), lastClazzPersonId, Integer.valueOf(order));
    }

    /**
     * This prefix and the similar ones below end in "?" and have no slots. Callers append their
     * own key=value pairs, joined with "&", directly after it.
     */
    public static String createInnerGroupUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/createClsInnerGroup?";
    }

    public static String clsGroupSettingUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/clsGroupSetting?";
    }

    public static String dismissInnerGroupUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/disMissClsInnerGroup?";
    }

    public static String deleteStudentUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/deleteStu?";
    }

    public static String updateGroupUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/updateGroup?";
    }

    public static String integralDetailUrl(String classId, String uid) {
        return String.format(UrlConfig.STUDY_API_URL + "integral/getIntegraldetail?classId=%s&uid=%s", classId, uid);
    }

    /**
     * type is boxed for its %d slot, so the query ends in a plain integer such as "type=2".
     */
    public static String intoClassInviteCodeUrl(String classId, int type) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/intoClassInvitecode?classId=%s&type=%d", classId, Integer.valueOf(type));
    }

    public static String updateClassStateUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassManage/updateClassState?";
    }

    public static String updateRetireUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassManage/updateRetire?";
    }

    public static String updateCustomPointsUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/updateCustomPoints?";
    }

    /**
     * All five values, including score, are Strings inserted as given. A score such as "1.5" is
     * passed through unchanged.
     */
    public static String changeScoreUrl(String classid, String fid, String tid, String uid, String score) {
        return String.format(UrlConfig.ACTIVE_API_URL + "apis/active/courseintegral/changeScore?classid=%s&fid=%s&tid=%s&uid=%s&score=%s", classid, fid, tid, uid, score);
    }

    public static String userStudyInfoUrl(String classId, String courseId, String uid, String ut) {
        return String.format(UrlConfig.STUDY_API_URL + "widget/userStudyInfo/studyInfo?classId=%s&courseId=%s&uid=%s&ut=%s", classId, courseId, uid, ut);
    }

    /**
     * A null chapterId selects the shorter form, which leaves chapterId out entirely rather than
     * writing "chapterId=null". An empty chapterId is not null, so it takes the first branch and
     * produces "chapterId=&encode=…".
     */
    public static String setLogUrl(String uid, String courseId, String classId, String chapterId, String encode) {
        if (chapterId != null) {
            return String.format(UrlConfig.LOG_URL + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid, courseId, classId, chapterId, encode);
        }
        return String.format(UrlConfig.LOG_URL + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid, courseId, classId, encode);
    }

    public static String setLogDefaultUrl(String uid, String courseId, String classId, String chapterId, String encode) {
        if (chapterId != null) {
            return String.format(UrlConfig.LOG_URL + "log/setlog?uid=%s&courseId=%s&classId=%s&chapterId=%s&encode=%s&view=json", uid, courseId, classId, chapterId, encode);
        }
        return String.format(UrlConfig.LOG_URL + "log/setlog?uid=%s&courseId=%s&classId=%s&encode=%s&view=json", uid, courseId, classId, encode);
    }

    public static String richVideoSubtitleUrl() {
        return UrlConfig.MOOC_URL + "richvideo/subtitle?mid=%s&view=json";
    }

    public static String eryaFeedbackUrl() {
        return UrlConfig.MOOC_URL + "erya/feedback";
    }

    /**
     * Six slots in order: courseId, classId, schoolId, userId, ut and enc.
     */
    public static String simulateLoginUrl() {
        return UrlConfig.MOOC_PHONE_URL + "android/simulateLogin?courseId=%s&classId=%s&schoolId=%s&userId=%s&ut=%s&enc=%s";
    }

    public static String analysisJobByNodeUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/analysisJobByNode?courseId=%s&classId=%s&chapterId=%s";
    }

    public static String statisticsTchUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/statistics-tch?classId=%s&courseId=%s";
    }

    /**
     * Differs from courseGasFieldsUrl only by the clazz.fields(...).rankid(1) entry in the field
     * list. courseClazzUrl requests only that entry.
     */
    public static String courseGasUrl(String id, String userid) {
        return String.format(UrlConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&fields=role,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,name,mappingcourseid,classscore,imageurl,isfiled,createrid,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(1),coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json", id, userid);
    }

    public static String courseGasFieldsUrl(String id, String userid) {
        return String.format(UrlConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&fields=role,bbsid,bulletformat,teacherfactor,objectid,id,infocontent,name,mappingcourseid,classscore,imageurl,isfiled,createrid,coursesetting.fields(id,courseid,hiddencoursecover)&isteachcourse=true&view=json", id, userid);
    }

    public static String joinCourseUrl(String courseId, String puid) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/course/joincourse?courseId=%s&puid=%s&view=json", courseId, puid);
    }

    public static String courseAccessUrl(String courseId, String puid) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/course/courseaccess?courseId=%s&puid=%s&view=json", courseId, puid);
    }

    public static String courseClazzUrl(String id, String userid) {
        return String.format(UrlConfig.MOOC1_API_URL + "gas/course?id=%s&userid=%s&fields=clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(1)&view=json", id, userid);
    }

    /**
     * The "#INNER" fragment stays at the end after formatting. Everything after "#" is a fragment,
     * so parameters appended with "&" afterwards would land in the fragment rather than the query.
     * These templates should therefore be completed only through their two slots, courseId then
     * classId.
     */
    public static String analysisScoreNewUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/analysisScore_new?courseId=%s&classId=%s#INNER";
    }

    public static String statisticChartUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/statistic-chart?courseId=%s&classId=%s#INNER";
    }

    public static String analysisScoreV2Url() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/analysisScoreV2?courseId=%s&classId=%s#INNER";
    }

    public static String teachProgressUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/tch-progress?courseId=%s&classId=%s#INNER";
    }

    public static String visitStatisticNewUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/visitStatistic_new?courseId=%s&classId=%s#INNER";
    }

    /**
     * Six slots in order: id, userid, type, limit, offset and orderway. order=time and the long
     * field list are fixed.
     */
    public static String taskMsgUrl() {
        return UrlConfig.MOOC1_API_URL + "gas/taskmsg?id=%s&userid=%s&type=%s&limit=%s&offset=%s&order=time&orderway=%s&fields=id,userid,taskrefid,classid,courseid,taskcreatetime,taskopentime,taskendtime,status,type,coursename,coursecover,title,dotaskurl,clientexam,finishstandard&view=json";
    }

    /**
     * Two slots, userid then type. The unfinish=true flag and a short field list of id and
     * taskcreatetime are fixed.
     */
    public static String unfinishedTaskMsgUrl() {
        return UrlConfig.MOOC1_API_URL + "gas/taskmsg?userid=%s&type=%s&view=json&unfinish=true&fields=id,taskcreatetime";
    }

    public static String isPassFinishStandardUrl() {
        return UrlConfig.MOOC1_API_URL + "exam/test/isPassFinishStandard?examid=%s&courseid=%s&classid=%s&view=json";
    }

    public static String updateMsgStatusUrl() {
        return UrlConfig.MOOC1_API_URL + "api/phone/updateOneMsgStatus?userid=%s&id=%s&view=json";
    }

    public static String deleteMsgUrl() {
        return UrlConfig.MOOC1_API_URL + "api/phone/deleteOneMsg?userid=%s&id=%s&view=json";
    }

    public static String selfServiceUrl(String clazzid, String nodeid, String code, String userid) {
        return String.format(UrlConfig.MOOC1_API_URL + "courseapi/selfservice?clazzid=%s&nodeid=%s&code=%s&userid=%s", clazzid, nodeid, code, userid);
    }

    /**
     * Only classId varies. qtype is always "work,exam", with the comma left unencoded.
     */
    public static String taskStatusUrl() {
        return UrlConfig.MOOC1_API_URL + "api/task-status?classId=%s&qtype=work,exam&view=json";
    }

    public static String workPublishListUrl() {
        return UrlConfig.MOOC1_API_URL + "work/phone/publish-list?courseId=%s";
    }

    public static String examTchUrl() {
        return UrlConfig.MOOC1_API_URL + "exam/phone/exam-tch?courseId=%s";
    }

    public static String phoneDataUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/data?courseId=%s&ut=t";
    }

    public static String moocWorkListUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/workList?courseId=%s&classId=%s";
    }

    public static String moocExamListUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/examList?courseId=%s&classId=%s";
    }

    public static String visitArchiveStudentUrl() {
        return UrlConfig.MOOC1_API_URL + "visit/doarchive/student?clazzid=%s";
    }

    public static String thirdAqUrl() {
        return UrlConfig.MOOC1_API_URL + "third/aq?courseid=%s&isphone=true";
    }

    public static String wrongCollectionTypeUrl() {
        return UrlConfig.MOOC1_API_URL + "wrong-collection/type?courseId=%s";
    }

    /**
     * Formats both ids and fixes ut=s. phoneDataUrl, by contrast, is a template with only courseId
     * and fixes ut=t.
     */
    public static String phoneDataClassUrl(String courseId, String classId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data?courseId=%s&classId=%s&&ut=s", courseId, classId);
    }

    /**
     * pageNum is boxed and written through %s, which still gives plain decimal text, for example
     * "pageNum=3".
     */
    public static String dataListUrl(String courseId, String rootId, String require, int pageNum) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s", courseId, rootId, require, Integer.valueOf(pageNum));
    }

    public static String courseResourceDataListUrl(String courseId, String rootId, String require, int pageNum, int pageSize) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/courseresource/datalist?courseId=%s&rootId=%s&require=%s&pageNum=%s&pageSize=%s", courseId, rootId, require, Integer.valueOf(pageNum), Integer.valueOf(pageSize));
    }

    public static String fetchClassStuListUrl(String courseId, String classId) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClassStuList?classId=%s&courseId=%s", classId, courseId);
    }

    /**
     * String.format with no arguments returns the joined text unchanged, provided the UrlConfig
     * base holds no percent sign, which would be read as a format specifier.
     */
    public static String forwardDataUrl() {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/forwardData?");
    }

    /**
     * The signature takes courseId first, while the query puts dataId first; the format arguments
     * are reordered to match.
     */
    public static String deleteDataUrl(String courseId, String dataId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/delete?dataId=%s&courseId=%s", dataId, courseId);
    }

    public static String deleteDataPrefixUrl() {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/delete?");
    }

    /**
     * withIsOpen decides whether isOpen appears at all. When it is false, the isOpen argument is
     * ignored and the query stops after dataName.
     */
    public static String renameDataUrl(String dataId, String dataName, String isOpen, boolean withIsOpen) {
        if (withIsOpen) {
            return String.format(UrlConfig.MOOC1_API_URL + "phone/data/dataReNameNew?dataId=%s&dataName=%s&isOpen=%s", dataId, dataName, isOpen);
        }
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/dataReNameNew?dataId=%s&dataName=%s", dataId, dataName);
    }

    /**
     * A rootId of -1 sends an empty "rootId=" value; any other value is written as a number. For
     * example, 42 gives "rootId=42", while -1 gives "rootId=".
     */
    public static String moveDataUrl(String dataId, long rootId) {
        if (rootId != -1) {
            return String.format(UrlConfig.MOOC1_API_URL + "phone/data/dataMove?dataId=%s&rootId=%s", dataId, Long.valueOf(rootId));
        }
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/dataMove?dataId=%s&rootId=", dataId);
    }

    public static String sortDataUrl(String dataId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/dataSort?dataId=%s", dataId);
    }

    /**
     * dataType=afolder and source=1 are fixed. dataName and courseName are inserted unencoded, so
     * names with spaces or & must be encoded by the caller.
     */
    public static String mkdirUrl(String courseId, String dataName, String courseName, String rootId, String isOpen) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/mkdir?courseId=%s&dataName=%s&courseName=%s&rootId=%s&dataType=afolder&source=1&isOpen=%s", courseId, dataName, courseName, rootId, isOpen);
    }

    public static String allFolderUrl(String courseId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/data/allFolder?courseId=%s", courseId);
    }

    public static String publishNodeUrl(String courseId, String clazzId, String chapterId) {
        return String.format(UrlConfig.MOOC1_API_URL + "course/phone/node/publish?courseId=%s&clazzid=%s&chapterId=%s", courseId, clazzId, chapterId);
    }

    public static String publishSettingUrl() {
        return UrlConfig.MOOC1_API_URL + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true";
    }

    public static String courseIndexUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/courseindex?courseid=%s";
    }

    public static String clazzPersonUrlByCourse() {
        return UrlConfig.MOOC1_API_URL + "gas/clazzperson?courseid=%s&clazzid=%s&userid=%s&view=json&fields=clazzid,clazzname";
    }

    public static String loginIndexUrl() {
        return UrlConfig.STUDY_API_URL + "login/index?type=1&app=4&courseId=%s";
    }

    /**
     * A formatted counterpart of moocStatisticsStdUrl, with the same path and the same slot order,
     * courseId then classId.
     */
    public static String moocStatisticsStdClassUrl(String courseId, String classId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/statistics-std?courseId=%s&classId=%s", courseId, classId);
    }

    /**
     * Six slots: courseid, clazzid, knowledgeid, jobid, page and pageSize. jobUnfinishedListUrl
     * uses the same order.
     */
    public static String jobFinishedListUrl() {
        return UrlConfig.MOOC1_API_URL + "api/phone/jobfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
    }

    public static String jobUnfinishedListUrl() {
        return UrlConfig.MOOC1_API_URL + "api/phone/jobunfinishedList?courseid=%s&clazzid=%s&knowledgeid=%s&jobid=%s&page=%s&pageSize=%s&view=json";
    }

    public static String coursecontrollerFactorsUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/coursecontroller/factors";
    }

    public static String coursecontrollerFactorsZtUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/coursecontroller/factors?type=zt";
    }

    public static String teachingPlanListUrl() {
        return UrlConfig.STUDY_API_URL + "teachingPlanAPI/list?uid=%s&courseId=%s";
    }

    public static String pptPlanListUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/planAPI/list?uid=%s&courseId=%s";
    }

    public static String activeSimpleUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/activeAPI/getSimpleActive?bsid=%s&uid=%s&clazzid=%s";
    }

    public static String saveTeachingPlanUrl() {
        return UrlConfig.STUDY_API_URL + "teachingPlanAPI/savetp?uid=%s&courseId=%s&mastSort=%s&fid=%s";
    }

    public static String jumpPlanUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/planAPI/jumptp?uid=%s&courseId=%s&tpid=%s&fid=%s";
    }

    public static String deleteTeachingPlanUrl() {
        return UrlConfig.STUDY_API_URL + "teachingPlanAPI/deletetp?id=%s";
    }

    public static String deletePptPlanUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/planAPI/deletetp?tpid=%s";
    }

    public static String isUpCourseUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/beginsAPI/isupCrouse?tpid=%s&chartId=%s";
    }

    public static String activeListUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/activeAPI/getActiveList?bsid=%s";
    }

    public static String activeListSftpUrl(int sftp) {
        return UrlConfig.STUDY_API_URL + "ppt/activeAPI/getActiveList?bsid=%s&sftp=%s";
    }

    public static String userCountUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/beginsAPI/getUsercount?bsid=%s&uid=%s";
    }

    public static String setCurrentStatusUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/activeAPI/setcurrentstatus?aid=%s&oid=%s&cstatus=%s";
    }

    public static String setBeginsStatusUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/beginsAPI/setStatus?bsid=%s&isbegins=%s&tpid=%s";
    }

    /**
     * Three slots: id, then offset and limit. The last two sit inside the
     * person.fields(...).offset().limit() expression, so offset 0 and limit 20 give
     * ".offset(0).limit(20)".
     */
    public static String clazzPersonPagingUrl() {
        return UrlConfig.MOOC1_API_URL + "gas/clazz?id=%s&fields=person.fields(userId,username,avatarurl).offset(%s).limit(%s)&isteachcourse=true&view=json";
    }

    public static String loginV6Url() {
        return UrlConfig.PASSPORT_URL + "v6/login";
    }

    public static String registerUrl() {
        return UrlConfig.PASSPORT_URL + "v9/register?toIndex=true";
    }

    public static String forgotPwdUrl() {
        return UrlConfig.PASSPORT_URL + "pwd/getpwdforapp?t=1&v=9";
    }

    public static String toCustomerUrl() {
        return UrlConfig.PASSPORT_URL + "v5/toCustomer";
    }

    public static String stuSettingUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/stu-setting-tch?courseId=%s";
    }

    public static String fetchClsDetailUrl(String classId, String courseId) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetail?classId=%s&courseId=%s&ut=t", classId, courseId);
    }

    public static String courseManageUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/courseManage?courseId=%s";
    }

    public static String teachSettingUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/teach-setting-tch?courseId=%s&ut=t";
    }

    public static String planJumpUrl() {
        return UrlConfig.STUDY_API_URL + "teachingPlanAPI/jumptp?courseId=%s&uid=%s&fid=%s&tpid=%s";
    }

    public static String editCourseInfoUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/coursecontroller/editcourseinfo?courseId=%s";
    }

    public static String ananasStatusUrl() {
        return UrlConfig.MOOC1_API_URL + "ananas/status/";
    }

    public static String classThemeInfoUrl() {
        return UrlConfig.STUDY_API_URL + "classroomapi/classtheme/info?chatId=%s";
    }

    public static String allActivesUrl() {
        return UrlConfig.STUDY_API_URL + "classroomModel/allActives?classroomId=%s&tuid=%s&chatId=%s";
    }

    public static String activeListByChatUrl() {
        return UrlConfig.STUDY_API_URL + "classroomapi/active/list?chatId=%s&uid=%s&courseId=%s&classId=%s";
    }

    public static String thesisHistoryListUrl() {
        return UrlConfig.STUDY_API_URL + "thesis/history/list?courseId=%s&classId=%s&uid=%s&tid=%s";
    }

    public static String thesisExistUrl() {
        return UrlConfig.STUDY_API_URL + "thesisapi/exist?classId=%s";
    }

    public static String tocatelogUrl() {
        return UrlConfig.MOOC1_API_URL + "tocatelog?courseId=%s";
    }

    public static String loginBindUrl() {
        return UrlConfig.PASSPORT_URL + "v5/login?status=bind&retainStatus=1";
    }

    public static String gotoAddClsUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/gotoAddCls?courseId=%s&onlyOneCls=true&ut=t";
    }

    /**
     * Six slots in order: courseId, classId, uid, tid, source and showSaveBtn. The last is %d and
     * needs an integral argument. appType=15 is fixed.
     */
    public static String preAddQuestionUrl() {
        return UrlConfig.STUDY_API_URL + "pptTestPaper/preAddQuestion?courseId=%s&classId=%s&uid=%s&tid=%s&appType=15&source=%s&showSaveBtn=%d";
    }

    public static String goQVoteUrl() {
        return UrlConfig.STUDY_API_URL + "widget/quickvote/goQVote?courseId=%s&classId=%s";
    }

    /**
     * Five slots in order: courseId, classId, puid, source and an integral showSaveBtn. The other
     * task-creation templates below also end with a %d showSaveBtn slot.
     */
    public static String goTaskSignUrl() {
        return UrlConfig.STUDY_API_URL + "pptSign/gotasksign?courseId=%s&classId=%s&puid=%s&source=%s&showSaveBtn=%d";
    }

    public static String createTaskAnswerUrl() {
        return UrlConfig.STUDY_API_URL + "pptAnswer/createTaskAnswer?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
    }

    public static String goDiscussPageUrl() {
        return UrlConfig.STUDY_API_URL + "newdiscuss/godiscuspage?courseId=%s&classId=%s&puid=%s&type=%s&activePriId=%s&source=%s";
    }

    public static String goSelectPersonUrl() {
        return UrlConfig.STUDY_API_URL + "selectperson/goselectperson?courseId=%s&classId=%s&source=%s&uid=%s&activePrimaryId=%s&showSaveBtn=%d";
    }

    public static String groupAddUiUrl() {
        // Uses a fixed host rather than a UrlConfig base. Four slots: courseId, classId, puid and
        // source.
        return "http://yz6.eduportal.example/group/addUI?courseId=%s&classId=%s&puid=%s&source=%s";
    }

    public static String createTaskGradeUrl() {
        return UrlConfig.STUDY_API_URL + "pptPingFen/createTaskGrade?courseId=%s&classId=%s&source=%s&puid=%s&activePrimary=%s&showSaveBtn=%d";
    }

    public static String addPlanUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskPlanAPI/addPlan?courseId=%s&classId=%s&puid=%s&source=%s#INNER";
    }

    public static String taskThesisStartUrl() {
        return UrlConfig.STUDY_API_URL + "taskthesis/teacher/start?courseId=%s&classId=%s&source=%s&puid=%s&activePrimaryId=%s";
    }

    public static String goAddZjPageUrl() {
        return UrlConfig.STUDY_API_URL + "zj/goAddZjPage?courseId=%s&classId=%s&puid=%s&source=%s";
    }

    public static String createTaskDataUrl() {
        // Four slots: courseId, classId, source and puid. logId=0 is fixed.
        return UrlConfig.STUDY_API_URL + "information/createTaskData?courseId=%s&classId=%s&source=%s&puid=%s&logId=0";
    }

    public static String workLibraryUrl() {
        return UrlConfig.STUDY_API_URL + "pptTest/workLibrary?courseId=%s&classId=%s&uid=%s&appType=15&source=%s";
    }

    public static String preSignUrl() {
        return UrlConfig.STUDY_API_URL + "pptSign/preSign?activePrimaryId=%s&sys=1&chatId=%s&general=%s&ls=1&appType=15&classId=%s&uid=%s";
    }

    /**
     * role is boxed for its %d slot.
     */
    public static String taskStatusByRoleUrl(String courseId, String classId, String uid, int role) {
        return String.format(UrlConfig.STUDY_API_URL + "ppt/taskAPI/getTaskStatus?courseId=%s&classId=%s&uid=%s&role=%d", courseId, classId, uid, Integer.valueOf(role));
    }

    /**
     * status, type and role use %d and are boxed, while mcode is a String placed between type and
     * role.
     */
    public static String taskListUrl(String courseId, String classId, String uid, int status, int type, String mcode, int role) {
        return String.format(UrlConfig.STUDY_API_URL + "ppt/taskAPI/getList?courseId=%s&classId=%s&uid=%s&status=%d&type=%d&mcode=%s&role=%d", courseId, classId, uid, Integer.valueOf(status), Integer.valueOf(type), mcode, Integer.valueOf(role));
    }

    /**
     * The three integers go through %s and are written as plain decimals. The endpoint spelling
     * "getClassroonPlans" is part of the path as it stands.
     */
    public static String classroomPlansUrl(String courseId, String classId, String puid, int page, int pageSize, int ifPPTList) {
        return String.format(UrlConfig.STUDY_API_URL + "widget/teachingPlan/getClassroonPlans?courseId=%s&classId=%s&puid=%s&page=%s&pageSize=%s&ifPPTList=%s", courseId, classId, puid, Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(ifPPTList));
    }

    public static String teacherActiveListUrl(String courseId, String classId, String uid, String mcode, String status) {
        return String.format(UrlConfig.STUDY_API_URL + "ppt/taskAPI/getTeacherActiveListV2?courseId=%s&classId=%s&uid=%s&mcode=%s&status=%s", courseId, classId, uid, mcode, status);
    }

    public static String phoneTimeListUrl() {
        return UrlConfig.STUDY_API_URL + "phoneactivehistory/phonetimelist?courseId=%s&classId=%s";
    }

    public static String setDelActiveUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/setdel?aid=%s&status=%s";
    }

    public static String setActiveStatusUrl() {
        // Seven slots: aid, classId, status, uid, title, url and courseId. Values for title and
        // url are inserted raw; a url value containing "?" or "&" must be encoded first, or its
        // parts will be read as separate parameters of this query.
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/setstatus?aid=%s&classId=%s&status=%s&uid=%s&title=%s&url=%s&courseId=%s";
    }

    public static String editClazzNameUrl() {
        // Four slots: courseid, clazzid, clazzname and an integral checkClazzName. createClazzUrl
        // uses the same shape without clazzid.
        return UrlConfig.MOOC1_API_URL + "clazz/editclazzname?courseid=%s&clazzid=%s&clazzname=%s&checkClazzName=%d";
    }

    public static String createClazzUrl() {
        return UrlConfig.MOOC1_API_URL + "clazz/createclazz?courseid=%s&clazzname=%s&checkClazzName=%d";
    }

    public static String toClsSettingUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/toClsSetting?courseId=%s&classId=%s&ut=t&editClsName=true";
    }

    public static String updateClassFieldUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/updateClassFiled";
    }

    public static String taskActiveListUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/activeAPI/taskactivelist?courseId=%s&classId=%s&uid=%s";
    }

    public static String liveStatusUrl(String streamName, String vdoid) {
        // Uses a fixed host. streamName and vdoid are inserted as given.
        return String.format("https://live.streamhub.example/liveAPI/getlivestatus?streamName=%s&vdoid=%s", streamName, vdoid);
    }

    public static String deleteChapterUrl(String courseid, String nodeid) {
        return String.format(UrlConfig.MOOC1_API_URL + "edit/deletechapter?courseid=%s&nodeid=%s", courseid, nodeid);
    }

    public static String deleteCardUrl(String id, String courseId, String userId, String enc) {
        // The four values go in the order of the signature: id, courseId, userId, enc.
        return String.format(UrlConfig.MOOC1_API_URL + "courseapi/deletecard?id=%s&courseId=%s&userId=%s&enc=%s", id, courseId, userId, enc);
    }

    public static String chapterRenameUrl(String courseId, String chapterId, String chapterName, String courseName) {
        // chapterName and courseName are inserted unencoded, so names with spaces or & must be
        // encoded first.
        return String.format(UrlConfig.MOOC1_API_URL + "course/phone/chapterrename?courseId=%s&chapterId=%s&chapterName=%s&coursename=%s", courseId, chapterId, chapterName, courseName);
    }

    public static String publishSettingChapterUrl(String courseId, String chapterId, int isChapter) {
        // A formatted form of publishSettingUrl that also adds an integral isChapter. edit=true is
        // fixed.
        return String.format(UrlConfig.MOOC1_API_URL + "course/phone/node/publish-setting?courseId=%s&chapterId=%s&edit=true&isChapter=%d", courseId, chapterId, Integer.valueOf(isChapter));
    }

    public static String createChapterUrl(String courseId, String knowledgeId) {
        return String.format(UrlConfig.MOOC1_API_URL + "createnewchapter?specialType=newMag&courseId=%s&layer=1&knowledgeId=%s", courseId, knowledgeId);
    }

    public static String editCatelogUrl(String courseId, String chapterId, int layer) {
        // specialType=new is fixed, and layer goes through %d. createChapterUrl, by contrast,
        // fixes layer=1.
        return String.format(UrlConfig.MOOC1_API_URL + "editnewcatelog2?specialType=new&courseId=%s&chapterId=%s&layer=%d", courseId, chapterId, Integer.valueOf(layer));
    }

    public static String addLibResourceUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/data/addlibresource";
    }

    public static String importZtChapterUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/data/import-ztchapter-zt";
    }

    public static String addZtChapterUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/data/addztchapter";
    }

    public static String exportZtFactorsUrl(String appCourseId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/coursecontroller/factors?type=exportZT&appCourseId=%s", appCourseId);
    }

    public static String uploadFileUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/uploadfile";
    }

    public static String sortChapterUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/edit/sortchapter";
    }

    public static String moveActiveUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/moveActive?";
    }

    public static String updateTpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/updatetp?";
    }

    public static String deleteTpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/deltp?";
    }

    public static String saveTpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/savetp?";
    }

    public static String moveTpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/movetp?";
    }

    public static String moveActiveSortUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/moveActivesort?";
    }

    public static String activeLibraryPublishSettingUrl() {
        return UrlConfig.STUDY_API_URL + "widget/renwu/activeLibraryPublishSetting?";
    }

    public static String publishSettingRenwuUrl() {
        return UrlConfig.STUDY_API_URL + "widget/renwu/publishSetting?";
    }

    public static String folderListUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/data/api/getfolderlist?";
    }

    public static String getActiveUrl(String aid, int isclone) {
        // isclone is boxed but written through %s, giving plain decimal text such as "isclone=1".
        return String.format(UrlConfig.STUDY_API_URL + "ppt/renwuAPI/getActive?aid=%s&isclone=%s", aid, Integer.valueOf(isclone));
    }

    public static String getAttendUrl(String id) {
        return String.format(UrlConfig.STUDY_API_URL + "ppt/renwuAPI/getAttend?id=%s", id);
    }

    public static String groupAnswerUrl(String groupId) {
        return String.format(UrlConfig.STUDY_API_URL + "widget/apis/renwu/groupAnswer?groupId=%s", groupId);
    }

    public static String stuSubmitUrl() {
        return String.format(UrlConfig.STUDY_API_URL + "task/stuSubmit?");
    }

    public static String studentSaveRenwuUrl() {
        return String.format(UrlConfig.STUDY_API_URL + "widget/apis/renwu/studentSaveRenwu?");
    }

    public static String studentSubmitRenwuUrl() {
        return String.format(UrlConfig.STUDY_API_URL + "widget/apis/renwu/studentSubmitRenwu?");
    }

    public static String editConfigUrl(int type) {
        // Uses a fixed host rather than STUDY_API_URL; only the integral type varies.
        return String.format("http://mobilelearn3.courses.eduportal.example/ppt/renwuAPI/geteditconfig?type=%s", Integer.valueOf(type));
    }

    public static String updateIsLookUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/updateIsLook?activeId=%s&uid=%s";
    }

    public static String updateNoticeUrl() {
        return UrlConfig.STUDY_API_URL + "notice/updateNotice?uid=%s&nid=%s";
    }

    public static String groupActiveDetailUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/getActiveDetail?uid=%s&groupId=%s";
    }

    public static String planListCountUrl(String uid, String courseId) {
        // Uses a fixed host. uid and courseId are inserted as given.
        return String.format("http://mobilelearn.courses.eduportal.example/ppt/planAPI/listCount?uid=%s&courseId=%s", uid, courseId);
    }

    public static String createGroupUrl(String courseId) {
        return String.format(UrlConfig.MOOC1_API_URL + "courseapi/createGroup?courseId=%s", courseId);
    }

    public static String courseRoleUrl(String courseId, String userId) {
        // Built by string concatenation rather than String.format, so percent signs in the values
        // are not interpreted. A null id becomes the text "null".
        return UrlConfig.MOOC1_API_URL + "courseapi/courseRole?courseId=" + courseId + "&userId=" + userId;
    }

    public static String groupListUrl() {
        // Six slots in order: groupId, uid, status, type, pstart and pconut.
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/getList?groupId=%s&uid=%s&status=%s&type=%s&pstart=%s&pconut=%s";
    }

    public static String groupTaskStatusUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/getTaskStatus?groupId=%s&uid=%s&tuid=%s";
    }

    public static String groupSavetpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/savetp?";
    }

    public static String groupMovetpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/movetp?";
    }

    public static String groupDeltpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/deltp?";
    }

    public static String groupMoveActiveUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/moveActive?";
    }

    public static String groupUpdatetpUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/updatetp?";
    }

    public static String groupMoveActiveSortUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/moveActivesort?";
    }

    public static String groupSetDelUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/groupAPI/setdel?aid=%s&status=%s";
    }

    public static String setStatusRenwuUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/setstatus?";
    }

    public static String toCreateWorkUrl() {
        return UrlConfig.MOOC1_API_URL + "work/phone/toCreateWork?GroupId=%s";
    }

    public static String groupGradeUrl() {
        return UrlConfig.STUDY_API_URL + "pptPingFen/groupGrade?courseId=%s&activePrimaryId=%s&source=%s";
    }

    public static String groupAnswerPptUrl() {
        return UrlConfig.STUDY_API_URL + "pptAnswer/groupAnswer?courseId=%s&source=%s";
    }

    public static String preAddQuestionCircleUrl() {
        return UrlConfig.STUDY_API_URL + "pptTestPaper/preAddQuestion?circleId=%s&uid=%s&tid=%s&appType=17";
    }

    public static String newSignUrl() {
        return UrlConfig.STUDY_API_URL + "newsign/gotasksign?circleId=%s&uid=%s&tid=%s&appType=%s";
    }

    public static String assistantAuthSettingUrl(String courseid, String userid) {
        // The field list is fixed, so only courseid and userid vary.
        return String.format(UrlConfig.MOOC1_API_URL + "gas/assistant-authsetting?courseid=%s&userid=%s&fields=statistics,information,notice,homework,discuss,courseset,knowledge,examine,editChapter", courseid, userid);
    }

    public static String ktListUrl(String classId, String puid, String courseId) {
        return String.format(UrlConfig.STUDY_API_URL + "kthd/ktlist?classId=%s&puid=%s&courseId=%s", classId, puid, courseId);
    }

    public static String batchSetDelUrl(String aids) {
        // aids fills one slot and is inserted as given, so the caller passes the whole id list
        // already joined. status=-1 is fixed.
        return String.format(UrlConfig.STUDY_API_URL + "ppt/taskAPI/batchsetdel?aids=%s&status=-1", aids);
    }

    public static String deleteCPlansUrl() {
        // String.format with no arguments returns the joined text unchanged, as in forwardDataUrl.
        return String.format(UrlConfig.STUDY_API_URL + "widget/CWareDataController/deleteCPlansById");
    }

    public static String sortCPlansUrl() {
        return UrlConfig.STUDY_API_URL + "widget/CWareDataController/sortCPlans";
    }

    public static String studyRecordUrl(String courseId, String classId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/stu/studyRecord?courseId=%s&classId=%s", courseId, classId);
    }

    public static String activeLibraryCountUrl(String courseId, String uid, String classId) {
        return String.format(UrlConfig.STUDY_API_URL + "ppt/taskAPI/getActiveLibraryCount?courseId=%s&uid=%s&classId=%s", courseId, uid, classId);
    }

    public static String toScreenSwitchStatusUrl() {
        return UrlConfig.JOIN_URL_PLACEHOLDER + "apis/toScreen/toScreenSwitchStatus?";
    }

    public static String createPptUrl() {
        return UrlConfig.STUDY_API_URL + "widget/teachingPlan/createPPT?";
    }

    public static String createChapterPptUrl() {
        return UrlConfig.STUDY_API_URL + "widget/teachingPlan/createChapterPPT";
    }

    public static String asyncActiveLibDataUrl(String courseId, String uid, String classId) {
        return String.format(UrlConfig.STUDY_API_URL + "ppt/taskAPI/asyncActiveLibdata?courseId=%s&uid=%s&classId=%s", courseId, uid, classId);
    }

    public static String asyncActivePageUrl(String courseId, String uid, String classId) {
        return String.format(UrlConfig.STUDY_API_URL + "ppt/taskAPI/asyncActivePage?courseId=%s&uid=%s&classId=%s", courseId, uid, classId);
    }

    public static String addIosUnintUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/addIosUnint?";
    }

    public static String addIosUnintForStuUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/addIosUnintForStu?";
    }

    public static String jobUrl(String jobid, String knowledgeid, String courseid, String clazzid, String jtoken) {
        return String.format(UrlConfig.MOOC1_API_URL + "ananas/job?jobid=%s&knowledgeid=%s&courseid=%s&clazzid=%s&jtoken=%s", jobid, knowledgeid, courseid, clazzid, jtoken);
    }

    public static String fullTextChapterUrl(String courseId, String searchValue, int st, int sz, int level, String dts, String reqENC, int published) {
        // Uses a fixed host. st, sz, level and published are boxed for their %d slots. searchValue
        // and the other Strings are inserted unencoded.
        return String.format("http://yz4.eduportal.example/service/fullTextSearchInterface/getChapter?courseId=%s&searchValue=%s&st=%d&sz=%d&level=%d&dts=%s&reqENC=%s&published=%d", courseId, searchValue, Integer.valueOf(st), Integer.valueOf(sz), Integer.valueOf(level), dts, reqENC, Integer.valueOf(published));
    }

    public static String studyRecordV3Url(String courseId, String classId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/stu/study-record-v3?courseId=%s&classId=%s", courseId, classId);
    }

    public static String courseDetailsStdUrl(String courseId, String classId) {
        return String.format(UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/coursedetails-std-client?courseId=%s&classId=%s", courseId, classId);
    }

    public static String knowledgeCardsUrl(String clazzId, String courseId, String knowledgeId, int num, int isPhone, String control) {
        // AppConfig.USE_MOOC1_API is read on every call and chooses the base; the path and query
        // are identical either way. For example, num 0, isPhone 1 and control "true" give
        // "num=0&isPhone=1&control=true" on whichever base is chosen.
        if (AppConfig.USE_MOOC1_API) {
            return String.format(UrlConfig.MOOC1_API_URL + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s", clazzId, courseId, knowledgeId, Integer.valueOf(num), Integer.valueOf(isPhone), control);
        }
        return String.format(UrlConfig.MOOC_URL + "knowledge/cards?clazzid=%s&courseid=%s&knowledgeid=%s&num=%s&isPhone=%d&control=%s", clazzId, courseId, knowledgeId, Integer.valueOf(num), Integer.valueOf(isPhone), control);
    }

    public static String getTeacherUrl(String courseId) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getTeacher?courseId=%s", courseId);
    }

    public static String courseOfferedUrl(String courseId) {
        return String.format(UrlConfig.COURSE_OFFERED_API_URL + "apis/active/courseOffered/getCourseOffered?courseId=%s", courseId);
    }

    public static String updateCourseOfferedUrl(String courseId, int activityTranMode) {
        return String.format(UrlConfig.COURSE_OFFERED_API_URL + "apis/active/courseOffered/updateCourseOffered?courseId=%s&activityTranMode=%d", courseId, Integer.valueOf(activityTranMode));
    }

    public static String getTeacherNoticeUrl(String courseId) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getTeacher_notice?courseId=%s", courseId);
    }

    public static String permissionSettingsUrl(String courseId, String teacherId) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s", courseId, teacherId);
    }

    public static String activeDataV2Url(int activeId) {
        // Takes an int activeId and a fixed https host. activeDetailUrl builds the same path from
        // UrlConfig.MOBILE_LEARN_URL and accepts a long.
        return String.format("https://mobilelearn.eduportal.example/ppt/taskAPI/getActiveDataV2?activeId=%d", Integer.valueOf(activeId));
    }

    public static String permissionSettingsJsonUrl(String courseId, String teacherId) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId=%s&teacherId=%s&view=json", courseId, teacherId);
    }

    public static String assistantAuthSettingClassUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassManage/assistantAuthSetting?";
    }

    public static String punchUserAddUrl(PunchRecord record, String enc) throws UnsupportedEncodingException {
        // Address and device are UTF-8 URL-encoded only when they pass StringUtils.isEmpty;
        // otherwise an empty value is sent. lanLat uses the isBlank check instead. URLEncoder
        // turns spaces into "+" and & into "%26", so "Main Hall" becomes "Main+Hall".
        String address = !StringUtils.isEmpty(record.getClockinAddress()) ? URLEncoder.encode(record.getClockinAddress(), "utf-8") : "";
        String device = !StringUtils.isEmpty(record.getDevice()) ? URLEncoder.encode(record.getDevice(), "utf-8") : "";
        String lanLat = !StringUtils.isBlank(record.getLanLat()) ? URLEncoder.encode(record.getLanLat(), "utf-8") : "";
        // wifiMac and wifiName are encoded with no emptiness check, so getWifiMac and getWifiName
        // must not return null; URLEncoder.encode throws NullPointerException on null.
        String wifimac = URLEncoder.encode(record.getWifiMac(), "utf-8");
        String wifiname = URLEncoder.encode(record.getWifiName(), "utf-8");
        // duty, automatic and wifiId are boxed for their %d slots. deptId, uid, msign, datetime
        // and enc are inserted as given. The encoded lanLat fills the lngLat parameter.
        // sign=officeApp is fixed.
        return String.format("http://support.office.eduportal.example/api/apps/punch/user/add?deptId=%s&uid=%s&device=%s&msign=%s&duty=%d&address=%s&automatic=%d&lngLat=%s&wifiId=%d&wifiName=%s&wifiMac=%s&datetime=%s&sign=officeApp&enc=%s", record.getDeptId(), record.getUid(), device, record.getMsign(), Integer.valueOf(record.getDuty()), address, Integer.valueOf(record.getAutomatic()), lanLat, Integer.valueOf(record.getWifiId()), wifiname, wifimac, record.getDatetime(), enc);
    }

    /**
     * Same as punchUserAddUrl, plus three parameters at the end. code=-1 is fixed, remark is
     * encoded only when it passes the isBlank check, and objectId is inserted as given.
     * UnsupportedEncodingException is declared only because URLEncoder's charset-name overload
     * requires it; UTF-8 is always available in Java.
     */
    public static String punchUserAddRemarkUrl(PunchRecord record, String enc, String remark, String objectId) throws UnsupportedEncodingException {
        String address = !StringUtils.isEmpty(record.getClockinAddress()) ? URLEncoder.encode(record.getClockinAddress(), "utf-8") : "";
        String device = !StringUtils.isEmpty(record.getDevice()) ? URLEncoder.encode(record.getDevice(), "utf-8") : "";
        String lanLat = !StringUtils.isBlank(record.getLanLat()) ? URLEncoder.encode(record.getLanLat(), "utf-8") : "";
        String remarkStr = !StringUtils.isBlank(remark) ? URLEncoder.encode(remark, "utf-8") : "";
        String wifimac = URLEncoder.encode(record.getWifiMac(), "utf-8");
        String wifiname = URLEncoder.encode(record.getWifiName(), "utf-8");
        return String.format("http://support.office.eduportal.example/api/apps/punch/user/add?deptId=%s&uid=%s&device=%s&msign=%s&duty=%d&address=%s&automatic=%d&lngLat=%s&wifiId=%d&wifiName=%s&wifiMac=%s&datetime=%s&sign=officeApp&enc=%s&code=-1&remark=%s&objectId=%s", record.getDeptId(), record.getUid(), device, record.getMsign(), Integer.valueOf(record.getDuty()), address, Integer.valueOf(record.getAutomatic()), lanLat, Integer.valueOf(record.getWifiId()), wifiname, wifimac, record.getDatetime(), enc, remarkStr, objectId);
    }

    public static String punchUserListUrl(String deptId, String uid, String clockinDate, String datetime, String enc) {
        // No value is encoded here; deptId, uid, clockinDate, datetime and enc are all inserted as
        // given.
        return String.format("http://support.office.eduportal.example/api/apps/punch/user/list?deptId=%s&uid=%s&clockinDate=%s&datetime=%s&sign=officeApp&enc=%s", deptId, uid, clockinDate, datetime, enc);
    }

    public static String punchValidateUrl(String deptId, String wifimac, String xy, String datetime, String enc) throws UnsupportedEncodingException {
        // wifimac and xy are each encoded only when non-empty, otherwise sent empty. The encoded
        // xy fills latLng, whereas the add and edit builders use the name lngLat.
        String wifiMac = !StringUtils.isEmpty(wifimac) ? URLEncoder.encode(wifimac, "utf-8") : "";
        return String.format("http://support.office.eduportal.example/api/apps/punch/user/validate?deptId=%s&wifiMac=%s&latLng=%s&datetime=%s&sign=officeApp&enc=%s", deptId, wifiMac, !StringUtils.isEmpty(xy) ? URLEncoder.encode(xy, "utf-8") : "", datetime, enc);
    }

    public static String punchUserEditUrl(PunchRecord record, String enc) throws UnsupportedEncodingException {
        // Like punchUserAddUrl but without the automatic parameter. It also appends the record's
        // integral id as id=%d, placed after enc.
        String address = !StringUtils.isEmpty(record.getClockinAddress()) ? URLEncoder.encode(record.getClockinAddress(), "utf-8") : "";
        String device = !StringUtils.isEmpty(record.getDevice()) ? URLEncoder.encode(record.getDevice(), "utf-8") : "";
        String lanLat = !StringUtils.isBlank(record.getLanLat()) ? URLEncoder.encode(record.getLanLat(), "utf-8") : "";
        String wifimac = URLEncoder.encode(record.getWifiMac(), "utf-8");
        String wifiname = URLEncoder.encode(record.getWifiName(), "utf-8");
        return String.format("http://support.office.eduportal.example/api/apps/punch/user/edit?deptId=%s&uid=%s&device=%s&msign=%s&duty=%d&address=%s&lngLat=%s&wifiId=%d&wifiName=%s&wifiMac=%s&datetime=%s&sign=officeApp&enc=%s&id=%d", record.getDeptId(), record.getUid(), device, record.getMsign(), Integer.valueOf(record.getDuty()), address, lanLat, Integer.valueOf(record.getWifiId()), wifiname, wifimac, record.getDatetime(), enc, Integer.valueOf(record.getId()));
    }

    public static String punchUserEditRemarkUrl(PunchRecord record, String enc, String remark, String objectId) throws UnsupportedEncodingException {
        // Combines the edit form with the remark tail of punchUserAddRemarkUrl. id comes before
        // code=-1, remark and objectId.
        String address = !StringUtils.isEmpty(record.getClockinAddress()) ? URLEncoder.encode(record.getClockinAddress(), "utf-8") : "";
        String device = !StringUtils.isEmpty(record.getDevice()) ? URLEncoder.encode(record.getDevice(), "utf-8") : "";
        String lanLat = !StringUtils.isBlank(record.getLanLat()) ? URLEncoder.encode(record.getLanLat(), "utf-8") : "";
        String remarkStr = !StringUtils.isBlank(remark) ? URLEncoder.encode(remark, "utf-8") : "";
        String wifimac = URLEncoder.encode(record.getWifiMac(), "utf-8");
        String wifiname = URLEncoder.encode(record.getWifiName(), "utf-8");
        return String.format("http://support.office.eduportal.example/api/apps/punch/user/edit?deptId=%s&uid=%s&device=%s&msign=%s&duty=%d&address=%s&lngLat=%s&wifiId=%d&wifiName=%s&wifiMac=%s&datetime=%s&sign=officeApp&enc=%s&id=%d&code=-1&remark=%s&objectId=%s", record.getDeptId(), record.getUid(), device, record.getMsign(), Integer.valueOf(record.getDuty()), address, lanLat, Integer.valueOf(record.getWifiId()), wifiname, wifimac, record.getDatetime(), enc, Integer.valueOf(record.getId()), remarkStr, objectId);
    }

    public static String punchDeptWifiListUrl(String datetime, String enc) {
        // deptId is not an argument. It is read from the account AccountManager reports as current
        // at call time, so the result depends on which account is signed in.
        return String.format("http://support.office.eduportal.example/api/apps/punch/dept/wifi/list?deptId=%s&datetime=%s&sign=officeApp&enc=%s", AccountManager.getInstance().getCurrentAccount().getFid(), datetime, enc);
    }

    public static String punchMonthListUrl(String yearMonth, String datetime, String enc) {
        // uid is taken from the current account's puid at call time, and only yearMonth, datetime
        // and enc come from the caller.
        return String.format("http://support.office.eduportal.example/api/apps/punch/user/month/list?uid=%s&yearMonth=%s&datetime=%s&sign=officeApp&enc=%s", AccountManager.getInstance().getCurrentAccount().getPuid(), yearMonth, datetime, enc);
    }

    public static String newPublishSettingUrl(String courseId, String classId) {
        return String.format(UrlConfig.STUDY_API_URL + "widget/renwu/newPublishSetting?courseId=%s&classId=%s", courseId, classId);
    }

    public static String newActiveLibraryPublishSettingUrl(String aid, String courseId, String classId) {
        return String.format(UrlConfig.STUDY_API_URL + "widget/renwu/newActiveLibraryPublishSetting?aid=%s&courseId=%s&classId=%s&activeLibraryOrNotBegin=1", aid, courseId, classId);
    }

    public static String endActiveUrl(long activeId, String classId, String courseId) {
        // activeId is a long boxed for %d. classId comes before courseId in the query, matching
        // the argument order.
        return String.format(UrlConfig.ACTIVE_API_URL + "apis/active/common/endActive?activeId=%d&classId=%s&courseId=%s", Long.valueOf(activeId), classId, courseId);
    }

    public static String restartActiveUrl(long activePrimaryId) {
        // Uses a fixed https host. activePrimaryId goes through %s, and timeLong is always sent
        // empty.
        return String.format("https://mobilelearn.eduportal.example/widget/active/restartActive?activePrimaryId=%s&timeLong=", Long.valueOf(activePrimaryId));
    }

    public static String coursebulletFormatUrl() {
        return String.format("https://mooc1-api.eduportal.example/edit/coursebulletFormat");
    }

    public static String classPersonOrderScoreByIdUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId, int order) {
        // Keeps the argument order of classPersonOrderScoreUrl but puts order before
        // lastClazzPersonId in the query, so the format arguments are reordered. It also adds
        // isStudent=1 and view=json.
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getclassperson_orderactiveScore?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&order=%d&lastClazzPersonId=%s&isStudent=1&view=json", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), Integer.valueOf(order), lastClazzPersonId);
    }

    public static String classPersonStudentUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId) {
        // The isStudent=1 and view=json variant of classPersonUrl, without the getAllStudent slot.
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/getclassperson?classId=%s&courseId=%s&innerGroupId=%d&page=%d&pageSize=%d&lastClazzPersonId=%s&isStudent=1&view=json", classId, courseId, Long.valueOf(innerGroupId), Integer.valueOf(page), Integer.valueOf(pageSize), lastClazzPersonId);
    }

    public static String fetchClsDetailHistoryStudentUrl(String classId, String courseId, String require, long innerGroupId, int page, int pageSize) {
        try {
            // The parameter is replaced by its UTF-8 encoded form before formatting, so spaces
            // become "+". A null require makes URLEncoder.encode throw NullPointerException. If
            // UnsupportedEncodingException were thrown, the catch prints it and the raw value is
            // used.
            require = URLEncoder.encode(require, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/fetchClsDetailByHistory_client?classId=%s&courseId=%s&innerGroupId=%d&require=%s&page=%d&pageSize=%d&isStudent=1", classId, courseId, Long.valueOf(innerGroupId), require, Integer.valueOf(page), Integer.valueOf(pageSize));
    }

    public static String inviteCodeStatusUrl(String courseId, String uid) {
        return String.format("https://x.eduportal.example/apis/connectInviteCode/getInviteCodeStatus?courseId=%s&uid=%s", courseId, uid);
    }

    public static String updateHidCoverUrl(String courseId, int hiddenCourseCover) {
        return String.format(UrlConfig.MOOC1_API_URL + "teachingClassPhoneManage/phone/update-hidcoucover?courseId=%s&hiddenCourseCover=%s", courseId, Integer.valueOf(hiddenCourseCover));
    }

    public static String setInviteCodeStatusUrl(String courseId, String uid, int status) {
        return String.format("https://x.eduportal.example/apis/connectInviteCode/setInviteCodeStatus?courseId=%s&uid=%s&status=%d", courseId, uid, Integer.valueOf(status));
    }

    public static String synActiveEnableUrl(String courseId, int enable) {
        // An enable of -1 selects the read endpoint, which takes only courseId; any other value
        // selects the write endpoint with that value. For example, 1 gives
        // "setSynActiveToOtherClassEnable?courseId=…&enable=1".
        if (enable == -1) {
            return String.format("http://study-api.eduportal.example/apis/config/courseClass/getSynActiveToOtherClassEnable?courseId=%s", courseId);
        }
        return String.format("http://study-api.eduportal.example/apis/config/courseClass/setSynActiveToOtherClassEnable?courseId=%s&enable=%s", courseId, Integer.valueOf(enable));
    }

    public static String cookiesUrl() {
        return "https://passport2.eduportal.example/api/cookies";
    }

    public static String preAddQuestion2quizUrl() {
        return "https://mobilelearn.eduportal.example/pptTestPaper/preAddQuestion2quiz?courseId=%s&classId=%s&uid=%s&appType=15&source=1&showSaveBtn=0";
    }

    public static String cookieUrl() {
        return "https://passport2.eduportal.example/api/cookie";
    }

    public static String newResourceActiveUrl() {
        return "http://study-api.eduportal.example/apis/active/resource/newResourceActive";
    }

    public static String punchUserListTemplateUrl() {
        // The unformatted template for punchUserListUrl, with the same five slots in the same
        // order.
        return "http://support.office.eduportal.example/api/apps/punch/user/list?deptId=%s&uid=%s&clockinDate=%s&datetime=%s&sign=officeApp&enc=%s";
    }

    public static String liveTelecastUrl() {
        return "https://live.streamhub.example/liveTelecast";
    }

    public static String liveTelecastAltUrl() {
        return "https://live.streamhub.example/liveTelecast";
    }

    public static String libArmSoUrl() {
        return "http://tmc.m.readhub.example/so/libarm.so";
    }

    // Names the course screens call; most share an endpoint written above.

    public static String activeDetailUrl(long aid) {
        // MOBILE_LEARN_URL is read on each call. The long aid is boxed for %d, so ids above the
        // int range are written in full.
        return String.format(UrlConfig.MOBILE_LEARN_URL + "ppt/taskAPI/getActiveDataV2?activeId=%d", Long.valueOf(aid));
    }

    public static String addToGroupUrl() {
        // Returns the moveActiveUrl prefix itself, so a change to that path also reaches this
        // name. The next three aliases return the updatetp, deltp and savetp prefixes in the same
        // way.
        return moveActiveUrl();
    }

    public static String renameGroupUrl() {
        return updateTpUrl();
    }

    public static String deleteGroupUrl() {
        return deleteTpUrl();
    }

    public static String getAddTaskGroupUrl() {
        return saveTpUrl();
    }

    public static String deleteActiveUrl() {
        // deleteActiveUrl and getDeleteMissionUrl both return the setDelActiveUrl template, with
        // slots aid then status. getDeleteActiveUrl returns the group variant with the same two
        // slots.
        return setDelActiveUrl();
    }

    public static String getDeleteMissionUrl() {
        return setDelActiveUrl();
    }

    public static String getDeleteActiveUrl() {
        return groupSetDelUrl();
    }

    public static String deletePptUrl() {
        return deleteCPlansUrl();
    }

    public static String syncActivitiesUrl(String courseId, String uid, String classId) {
        return asyncActiveLibDataUrl(courseId, uid, classId);
    }

    public static String taskCountUrl(String courseId, String uid, String classId) {
        return activeLibraryCountUrl(courseId, uid, classId);
    }

    public static String buildKnowledgeUrl(String clazzId, String courseId, String knowledgeId, int num, int isPhone, String control) {
        return knowledgeCardsUrl(clazzId, courseId, knowledgeId, num, isPhone, control);
    }

    public static String getKnowledgeUrl(String courseId, String classId, String knowledgeId) {
        // The signature takes courseId before classId, while knowledgeCardsUrl expects clazzId
        // first, so the arguments are passed swapped. num 0, isPhone 1 and control "true" are
        // fixed.
        return knowledgeCardsUrl(classId, courseId, knowledgeId, 0, 1, "true");
    }

    public static String getSearchKnowledgeUrl(String courseId, String searchValue, int st, int sz, int level, String dts, String reqENC, int published) {
        return fullTextChapterUrl(courseId, searchValue, st, sz, level, dts, reqENC, published);
    }

    public static String getChapterInfoUrl(String courseId, String chapterId, int isChapter) {
        return publishSettingChapterUrl(courseId, chapterId, isChapter);
    }

    public static String getDeleteChapterUrl(String courseId, String nodeId) {
        return deleteChapterUrl(courseId, nodeId);
    }

    public static String getRenameUnitUrl(String courseId, String chapterId, String chapterName, String courseName) {
        return chapterRenameUrl(courseId, chapterId, chapterName, courseName);
    }

    public static String getImportChaptersUrl() {
        return importZtChapterUrl();
    }

    public static String getImportResourcesUrl() {
        return addLibResourceUrl();
    }

    public static String getExportChaptersUrl(String courseId) {
        return exportZtFactorsUrl(courseId);
    }

    public static String getUploadCoverUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/coursecontroller/uploadcover";
    }

    public static String getCourseDataUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/coursecontroller/coursedata?courseId=%s&classId=%s&userId=%s&view=json";
    }

    public static String getCourseListUrl(String courseId, String userId) {
        // Returns courseGasUrl, including its clazz.fields(...) entry, rather than the shorter
        // courseGasFieldsUrl.
        return courseGasUrl(courseId, userId);
    }

    public static String getCourseAuthorityUrl(String courseId, String userId) {
        return courseRoleUrl(courseId, userId);
    }

    public static String getMirrorCourseManageUrl() {
        return courseManageUrl();
    }

    public static String getArchiveClazzUrl() {
        return UrlConfig.MOOC1_API_URL + "teachingClassManage/archiveClass?";
    }

    public static String getUploadClazzIdsUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/taskAPI/uploadClassIds?";
    }

    public static String getClazzAnswerUrl(String classId, String puid, String courseId) {
        return ktListUrl(classId, puid, courseId);
    }

    public static String getScreenControlUrl() {
        return toScreenSwitchStatusUrl();
    }

    public static String getStatisticsUrl() {
        // Same path as statisticsTchUrl, but the slots are courseId then classId, the reverse of
        // that template. Callers must fill them in the order of whichever of the two they use.
        return UrlConfig.MOOC1_API_URL + "phone/moocAnalysis/statistics-tch?courseId=%s&classId=%s";
    }

    public static String getHomeworkUrl() {
        return workPublishListUrl();
    }

    public static String getExamUrl() {
        return examTchUrl();
    }

    public static String getTopicListUrl() {
        return UrlConfig.MOOC1_API_URL + "bbscircle/phone/topiclist?courseId=%s";
    }

    public static String getDiscussCheckUrl(String courseId) {
        return String.format(UrlConfig.MOOC1_API_URL + "bbscircle/phone/checkdiscuss?courseId=%s", courseId);
    }

    public static String getStartMissionUrl() {
        return setActiveStatusUrl();
    }

    public static String getChangeActiveStatusUrl() {
        return setStatusRenwuUrl();
    }

    public static String getMissionListUrl() {
        return groupListUrl();
    }

    public static String getEndMissionUrl(long activeId, String classId, String courseId) {
        return endActiveUrl(activeId, classId, courseId);
    }

    public static String getRestartMissionUrl(long activePrimaryId) {
        return restartActiveUrl(activePrimaryId);
    }

    public static String getActiveDetailUrl(String aid, int isclone) {
        return getActiveUrl(aid, isclone);
    }

    public static String getActiveSaveUrl() {
        return studentSaveRenwuUrl();
    }

    public static String getStudentSubmitUrl() {
        return studentSubmitRenwuUrl();
    }

    public static String getGroupSubmitUrl() {
        return stuSubmitUrl();
    }

    public static String getNewMissionUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/renwuAPI/newRenwu?";
    }

    public static String getEditMissionUrl() {
        return UrlConfig.STUDY_API_URL + "ppt/renwuAPI/editRenwu?";
    }

    public static String getStudentMissionUrl(String id) {
        return getAttendUrl(id);
    }

    public static String getGroupMissionUrl(String groupId) {
        // Overloaded by arity. With a groupId it formats groupAnswerUrl; the no-argument
        // getGroupMissionUrl below returns the unformatted groupAddUiUrl template.
        return groupAnswerUrl(groupId);
    }

    // The mission-type pages of the teacher's "new activity" menu.

    public static String getGroupMissionUrl() {
        return groupAddUiUrl();
    }

    public static String getTestMissionUrl() {
        return preAddQuestion2quizUrl();
    }

    public static String getVoteMissionUrl() {
        // Appends four more slots to goQVoteUrl's template. The caller then formats six values in
        // order: courseId, classId, puid, uid, source and an integral showSaveBtn.
        return goQVoteUrl() + "&puid=%s&uid=%s&source=%s&showSaveBtn=%d";
    }

    public static String getSignInMissionUrl() {
        return goTaskSignUrl();
    }

    public static String getPreemptiveAnswerUrl() {
        return createTaskAnswerUrl();
    }

    public static String getDiscussMissionUrl() {
        return goDiscussPageUrl();
    }

    public static String getSelPersonMissionUrl() {
        return goSelectPersonUrl();
    }

    public static String getGradeMissionUrl() {
        return createTaskGradeUrl();
    }

    public static String getThesisMissionUrl() {
        return taskThesisStartUrl();
    }

    public static String getKnowledgeMissionUrl() {
        return goAddZjPageUrl();
    }

    public static String getDatumMissionUrl() {
        return createTaskDataUrl();
    }

    public static String getPptMissionUrl() {
        return addPlanUrl();
    }

    // Class members.

    public static String getClassMembersUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId) {
        // Chooses the isStudent=1 variant of the member list, so it passes no getAllStudent value.
        return classPersonStudentUrl(courseId, classId, innerGroupId, page, pageSize, lastClazzPersonId);
    }

    public static String getSortedClassMembersUrl(String courseId, String classId, long innerGroupId, int page, int pageSize, String lastClazzPersonId, int order) {
        return classPersonOrderScoreByIdUrl(courseId, classId, innerGroupId, page, pageSize, lastClazzPersonId, order);
    }

    public static String getSearchMembersUrl(String classId, String courseId, String require, long innerGroupId, int page, int pageSize) {
        // Goes through fetchClsDetailHistoryStudentUrl, so require arrives URL-encoded.
        // fetchClassDetailHistoryUrl leaves it as given.
        return fetchClsDetailHistoryStudentUrl(classId, courseId, require, innerGroupId, page, pageSize);
    }

    public static String getMemberPageUrl(String classId, String courseId, String uid, String ut) {
        return userStudyInfoUrl(classId, courseId, uid, ut);
    }

    public static String moveOutGroupUrl() {
        return updateGroupUrl();
    }

    // The student's course page.

    public static String getCourseWebUrl() {
        return courseIndexUrl();
    }

    public static String getQaUrl() {
        return thirdAqUrl();
    }

    public static String questionUrl() {
        return thirdAqUrl();
    }

    public static String getCourseDetailUrl(String courseId, String classId) {
        return courseDetailsStdUrl(courseId, classId);
    }

    public static String getChapterUrl(String clazzId, String courseId, String userId, String ut) {
        // Four slots in order: clazzid, courseid, userid and ut. The values are inserted as given.
        return String.format(UrlConfig.MOOC1_API_URL + "phone/courseshare?clazzid=%s&courseid=%s&userid=%s&ut=%s", clazzId, courseId, userId, ut);
    }

    public static String courseInfoUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/courseinfo?courseid=%s&clazzid=%s";
    }

    public static String courseDoorUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/coursedoor?courseid=%s";
    }

    public static String datumUrl(String courseId, String classId) {
        // Returns the formatted phoneDataClassUrl, which fixes ut=s.
        return phoneDataClassUrl(courseId, classId);
    }

    public static String workUrl() {
        return UrlConfig.MOOC1_API_URL + "work/phone/work-std?courseId=%s&classId=%s";
    }

    public static String examUrl() {
        return UrlConfig.MOOC1_API_URL + "exam/phone/exam-std?courseId=%s&classId=%s";
    }

    public static String thesisUrl() {
        return UrlConfig.STUDY_API_URL + "thesis/student/list?courseId=%s&classId=%s&uid=%s&token=%s";
    }

    public static String classmatesUrl(String courseId, String chatId) {
        return String.format(UrlConfig.STUDY_API_URL + "classroomapi/classmates?courseId=%s&chatId=%s", courseId, chatId);
    }

    public static String chatStatusUrl() {
        return UrlConfig.STUDY_API_URL + "classroomapi/classtheme/status?uid=%s&chatId=%s";
    }

    public static String lessonStatusUrl() {
        return UrlConfig.STUDY_API_URL + "classroomapi/lesson/status?chatId=%s";
    }

    public static String lessonUrl() {
        return UrlConfig.STUDY_API_URL + "classroomapi/lesson/view?ctId=%s&token=%s&chatId=%s";
    }

    public static String missionListUrl() {
        return taskActiveListUrl();
    }

    public static String missionVisitUrl() {
        return updateIsLookUrl();
    }

    public static String verifyCodeCheckUrl(String clazzId, String nodeId, String code, String userId) {
        // Returns selfServiceUrl with the same argument order: clazzId, nodeId, code, userId.
        return selfServiceUrl(clazzId, nodeId, code, userId);
    }

    public static String getChatAttachmentsUrl() {
        return UrlConfig.STUDY_API_URL + "classroomapi/attachment/list?chatId=%s&uid=%s&courseId=%s&classId=%s";
    }

    public static String getClazzStatusUrl() {
        // Same gas/clazz endpoint as classGasUrl but requests only id, state and isfiled, and
        // returns the template unformatted.
        return UrlConfig.MOOC1_API_URL + "gas/clazz?id=%s&fields=id,state,isfiled&view=json";
    }

    public static String getCreateCourseUrl() {
        return UrlConfig.MOOC1_API_URL + "phone/coursecontroller/createcourse";
    }

    // Office punch.

    public static String getClockinListUrl(String deptId, String uid, String clockinDate, String datetime, String enc) {
        return punchUserListUrl(deptId, uid, clockinDate, datetime, enc);
    }

    public static String getPunchCheckUrl(String deptId, String wifiMac, String xy, String datetime, String enc) throws UnsupportedEncodingException {
        // Passes the values straight to punchValidateUrl, so wifiMac and xy are encoded there when
        // non-empty.
        return punchValidateUrl(deptId, wifiMac, xy, datetime, enc);
    }

    public static String getPunchSubmitUrl(PunchRecord record, String enc) throws UnsupportedEncodingException {
        // Returns the add form without a remark. A remark or objectId needs punchUserAddRemarkUrl.
        return punchUserAddUrl(record, enc);
    }
}
