/*
 * Turns a course group's class id and course id into a gId string, chosen by a numeric mode.
 * buildGroupId is the only public entry: it returns an empty string for a null item or an unknown
 * mode, and otherwise delegates to a private builder. The default mode reuses the full builder and
 * the fallback mode reuses the primary one.
 */
package com.elnoren.mobile.group.topic;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.gartetor.util.StringUtils;

public class GroupIdUtil {

    /**
     * gId 的生成方式
     */
    public static class IdMode {
        /**
         * Values 0 to 3 equal those in IdKind, and buildGroupId compares against IdKind, so either
         * set of constants selects the same builder.
         */
        public static final int ALT_PRIMARY = 0;
        public static final int ALT_FULL = 1;
        public static final int ALT_DEFAULT = 2;
        public static final int ALT_FALLBACK = 3;
    }

    public static class IdKind {
        public static final int KIND_PRIMARY = 0;
        public static final int KIND_FULL = 1;
        public static final int KIND_DEFAULT = 2;
        public static final int KIND_FALLBACK = 3;
    }

    static class IdKeys {
        public static final String SEPARATOR = ",";
        public static final String COURSE_ID_PREFIX = "courseId";
        public static final String CLASS_ID_PREFIX = "classId";
        public static final String DEFAULT_CLASS_ID = CLASS_ID_PREFIX + "0000001";
    }

    /**
     * 按指定方式生成群 gId，未知方式或群信息为空时返回空串
     */
    public static String buildGroupId(CourseGroupClassItem groupClassItem, int mode) {
        if (groupClassItem == null) {
            return "";
        }
        // Example with classId "42" and courseId "c1": primary and fallback give "classId42",
        // while full and default give "classId0000001,classId42,courseIdc1".
        if (mode == IdKind.KIND_PRIMARY) {
            return buildPrimaryId(groupClassItem);
        } else if (mode == IdKind.KIND_DEFAULT) {
            return buildDefaultId(groupClassItem);
        } else if (mode == IdKind.KIND_FULL) {
            return buildFullId(groupClassItem);
        } else if (mode == IdKind.KIND_FALLBACK) {
            return buildPrimaryId(groupClassItem);
        }
        return "";
    }

    /**
     * @param groupClassItem 群信息
     * @return 与 {@link #buildFullId} 相同的 gId
     */
    private static String buildDefaultId(CourseGroupClassItem groupClassItem) {
        return buildFullId(groupClassItem);
    }

    /**
     * @param groupClassItem 群信息
     * @return 由 DEFAULT_CLASS_ID、classId 和 courseId 组成的 gId；classId 为 "-1" 时返回空串
     */
    private static String buildFullId(CourseGroupClassItem groupClassItem) {
        // A class id of "-1" yields no full id, so full and default modes return an empty string
        // for such items.
        if (StringUtils.isEqual(groupClassItem.getClassId(), "-1")) {
            return "";
        }
        StringBuilder uid = new StringBuilder();
        uid.append(IdKeys.DEFAULT_CLASS_ID)
                .append(IdKeys.SEPARATOR).append(IdKeys.CLASS_ID_PREFIX)
                .append(groupClassItem.getClassId()).append(IdKeys.SEPARATOR)
                .append(IdKeys.COURSE_ID_PREFIX).append(groupClassItem.getCourseId());
        return uid.toString();
    }

    private static String buildPrimaryId(CourseGroupClassItem groupClassItem) {
        // With class id "-1" the id is built from the course instead, so courseId "c1" gives
        // "courseIdc1".
        if (StringUtils.isEqual(groupClassItem.getClassId(), "-1")) {
            return IdKeys.COURSE_ID_PREFIX + groupClassItem.getCourseId();
        }
        return IdKeys.CLASS_ID_PREFIX + groupClassItem.getClassId();
    }

}
