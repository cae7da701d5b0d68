/*
 * Builds and recognizes a folder-type group with a fixed id, and stores one integer order value
 * per account in private shared preferences. The preference key is prefixed with the account uid,
 * so each account on the device keeps its own value. saveOrder does nothing while logged out, and
 * getOrder returns -1 when no value is stored for the current uid.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;

public class CourseGroupHelper {
    /**
     * isMyCourseGroup matches a group only when its id is exactly this string.
     */
    public static final String MY_COURSE_GROUP_ID = "-1000";
    private static final String PREF_NAME = "course_group";
    private static final String KEY_ORDER = "order";

    public static Group createMyCourseGroup() {
        Group myCourse = new Group();
        myCourse.setId(MY_COURSE_GROUP_ID);
        myCourse.setName("我的课程");
        // The group starts as a pinned folder with an empty child list, which callers can fill.
        myCourse.setIsFolder(1);
        myCourse.setList(new ArrayList<>());
        myCourse.setTop(1);
        return myCourse;
    }

    public static boolean isMyCourseGroup(Group group) {
        return StringUtils.isEqual(group.getId(), MY_COURSE_GROUP_ID);
    }

    public static void saveOrder(Context context, int order) {
        if (AccountManager.getInstance().isLoggedOut()) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The key is the uid plus "_order", e.g. uid 42 gives "42_order". commit writes
        // synchronously before returning.
        pref.edit().putInt(AccountManager.getInstance().getAccount().getUid() + "_" + KEY_ORDER, order).commit();
    }

    public static int getOrder(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(AccountManager.getInstance().getAccount().getUid() + "_" + KEY_ORDER, -1);
    }
}
