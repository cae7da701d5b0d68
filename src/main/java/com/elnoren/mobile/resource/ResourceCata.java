/*
 * Gives readable names to resource category ids and classifies Resource objects by their category
 * id and, for some categories, by their key or content object. The names sit in a static map that
 * starts empty and is filled only when a ResourceCata is constructed, so all instances share one
 * map. The predicates compare ids with String.equals or StringUtils.isEqual. isDisplayableResource
 * combines the course, bookshelf and library-app checks, and two of those read the content object
 * through ResourceUtils2.
 */
package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ResourceCata {
    public static final String CATA_TAG_KEY = "CATA_TAG";

    public static final String SHAREDDATA_TAG_KEY = "SHAREDDATA_TAG";

    public static final String CATA_APP = "0";
    public static final String CATA_SPECIAL = "100000001";
    public static final String CATA_COURSE = "100000002";
    public static final String CATA_LIBRARY = "100000003";
    public static final String CATA_BOOKSHELF = "100000004";
    public static final String CATA_NEWSPAPER = "100000005"; // 报纸
    public static final String CATA_JOURNAL = "100000006"; // 期刊
    public static final String CATA_OPEN_COURSE = "100000007"; // 公开课
    public static final String CATA_ONLINE_READING = "100000008"; // 网络阅读
    public static final String CATA_APP_ALT = "100000009";
    public static final String CATA_VIDEO = "100000011";
    public static final String CATA_AUDIO_BOOK = "100000012"; // 有声读物
    public static final String CATA_GROUP = "100000013";
    public static final String CATA_CLOUD_DISK = "100000019"; // 云盘

    public static final String CATA_MICRO_COURSE = "100000026"; // 微课
    public static final String CATA_FINE_COURSE = "100000027"; // 精品课

    public static final String CATA_CLASS_COURSE = "100000032";
    public static final String CATA_CLASS_COURSE_ALT = "100000020";
    public static final String CATA_ACTIVITY = "100000033";


    public static final String CATA_14 = "100000014";
    public static final String CATA_15 = "100000015";
    public static final String CATA_16 = "100000016";
    public static final String CATA_17 = "100000017";
    public static final String CATA_18 = "100000018";
    public static final String CATA_21 = "100000021";
    public static final String CATA_22 = "100000022";
    public static final String CATA_23 = "100000023";
    public static final String CATA_24 = "100000024";
    public static final String CATA_28 = "100000028";

    /**
     * Each constructor call writes the same entries again, so constructing twice leaves the map
     * unchanged. Ids without an entry, such as CATA_CLASS_COURSE_ALT and the numbered CATA_
     * constants, give null from get.
     */
    public static Map<String, String> cataNames = new HashMap<String, String>();

    // 栏目名称在创建实例时填充
    public ResourceCata() {
        cataNames.put(CATA_APP, "应用");
        cataNames.put(CATA_SPECIAL, "专题");
        cataNames.put(CATA_COURSE, "课程");
        cataNames.put(CATA_LIBRARY, "图书馆");
        cataNames.put(CATA_BOOKSHELF, "书架");
        cataNames.put(CATA_NEWSPAPER, "报纸");
        cataNames.put(CATA_JOURNAL, "期刊");
        cataNames.put(CATA_OPEN_COURSE, "公开课");
        cataNames.put(CATA_ONLINE_READING, "网络阅读");
        cataNames.put(CATA_APP_ALT, "应用");
        cataNames.put(CATA_VIDEO, "视频");
        cataNames.put(CATA_AUDIO_BOOK, "有声读物");
        cataNames.put(CATA_GROUP, "小组");
        cataNames.put(CATA_CLOUD_DISK, "云盘");
        cataNames.put(CATA_MICRO_COURSE, "微课");
        cataNames.put(CATA_FINE_COURSE, "精品课");

        cataNames.put(CATA_CLASS_COURSE, "班课");
        cataNames.put(CATA_ACTIVITY, "活动");
    }

    // 是否是可以根据key浏览的栏目
    public static boolean isBrowsableCataId(String cataid) {
        // The argument is the receiver of equals, so a null cataid throws NullPointerException.
        // Any id outside these five returns false.
        return cataid.equals(ResourceCata.CATA_APP)
                || cataid.equals(ResourceCata.CATA_SPECIAL)
                || cataid.equals(ResourceCata.CATA_JOURNAL)
                || cataid.equals(ResourceCata.CATA_APP_ALT)
                || cataid.equals(ResourceCata.CATA_LIBRARY);
    }

    // 报纸、网络阅读、视频、有声读物
    public static boolean isMediaResource(Resource res) {
        // Checks the same four ids as isMediaCataId but reads them from the resource. getCataid()
        // is called up to four times, and a null id throws NullPointerException.
        return res.getCataid().equals(ResourceCata.CATA_NEWSPAPER)
                || res.getCataid().equals(ResourceCata.CATA_ONLINE_READING)
                || res.getCataid().equals(ResourceCata.CATA_VIDEO)
                || res.getCataid().equals(ResourceCata.CATA_AUDIO_BOOK);
    }

    public static boolean isMediaCataId(String cata) {
        return cata.equals(ResourceCata.CATA_NEWSPAPER)
                || cata.equals(ResourceCata.CATA_ONLINE_READING)
                || cata.equals(ResourceCata.CATA_VIDEO)
                || cata.equals(ResourceCata.CATA_AUDIO_BOOK);
    }

    /**
     * 排除课程、书架和图书应用，教师课程和班级课程除外
     */
    public static boolean isDisplayableResource(Resource res) {
        // Because && binds tighter than ||, this reads as (not course and not bookshelf and not
        // library app) or teacher course or class course. For example, a resource with cataid
        // CATA_COURSE and key "tea_12" fails the first group but passes isTeacherCourse, so it is
        // displayed. With key "stu_12" and content that is not a Clazz, it is hidden.
        return !StringUtils.isEqual(res.getCataid(), CATA_COURSE)
                && !StringUtils.isEqual(res.getCataid(), CATA_BOOKSHELF)
                && !ResourceCata.isTushuApp(res)
                || ResourceCata.isTeacherCourse(res)
                || ResourceCata.isClazzCourse(res);
    }

    // 是否是教师课程
    public static boolean isTeacherCourse(Resource rs) {
        if (StringUtils.isEqual(rs.getCataid(), CATA_COURSE)) {
            // Any key containing the substring "tea" counts, wherever the substring appears.
            return rs.getKey().contains("tea");
        }
        return false;
    }

    // 是否是班级课程
    public static boolean isClazzCourse(Resource rs) {
        // The && short-circuits, so the content object is read only for course resources.
        return StringUtils.isEqual(rs.getCataid(), CATA_COURSE)
                && ResourceUtils2.getContentObject(rs) instanceof Clazz;
    }

    public static boolean isLibraryResource(Resource res) {
        return isTushuApp(res);
    }

    public static boolean isTushuApp(Resource res) {
        // Returns true only when the category is CATA_APP, the content object is an AppInfo and
        // its app id equals "tushu". Every other combination falls through to false.
        if (StringUtils.isEqual(res.getCataid(), CATA_APP)) {
            Object content = ResourceUtils2.getContentObject(res);
            if (content instanceof AppInfo) {
                return StringUtils.isEqual(((AppInfo) content).getAppId(), "tushu");
            }
        }
        return false;
    }

}
