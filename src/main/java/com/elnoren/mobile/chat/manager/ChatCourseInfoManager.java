/*
 * Stores and looks up course info per uid in two tiers: the in-memory ChatCourseCache in front,
 * and ChatFromInfo rows of type TYPE_COURSE_INFO holding the info as JSON behind it. getCourseInfo
 * fills the cache from the database on a miss. saveCourseInfo writes both tiers unless the stored
 * class id is unchanged.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatFromInfo;
import com.elnoren.mobile.chat.dao.ChatFromInfoDao;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ContextHolder;
import com.gartetor.common.GsonProvider;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ChatCourseInfoManager extends ContextHolder {

    public static ChatCourseInfoManager instance;

    public static synchronized ChatCourseInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCourseInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    protected ChatCourseInfoManager(Context context) {
        super(context);
    }

    public void saveCourseInfo(String uid, String puid, ChatCourseInfo chatCourseInfo) {
        if (TextUtils.isEmpty(uid)) return;
        // This lookup may read the database and fill the cache before the comparison.
        ChatCourseInfo compareCourseInfo = getCourseInfo(uid);
        // A record whose class id equals the stored one writes nothing, even when its other fields
        // differ; chatCourseInfo must be non-null because its class id is read.
        if (compareCourseInfo != null && TextUtils.equals(compareCourseInfo.getClassid(), chatCourseInfo.getClassid())) {
            return;
        }
        if (TextUtils.isEmpty(chatCourseInfo.getClazzName())) {
            chatCourseInfo.setClazzName("默认班级");
        }
        // The cache is updated before the database row is saved.
        ChatCourseCache.getInstance().put(uid, chatCourseInfo);
        ChatFromInfo chatFromInfo = new ChatFromInfo();
        chatFromInfo.setUid(uid);
        chatFromInfo.setPuid(puid);
        chatFromInfo.setType(CommonCodes.TYPE_COURSE_INFO);
        chatFromInfo.setDataInfo(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), chatCourseInfo));
        ChatFromInfoDao.getInstance(context).saveInfo(chatFromInfo);
    }

    public ChatCourseInfo getCourseInfo(String uid) {
        if (TextUtils.isEmpty(uid)) return null;
        ChatCourseInfo chatCourseInfo = ChatCourseCache.getInstance().get(uid);
        if (chatCourseInfo == null) {
            ChatFromInfo chatFromInfo = ChatFromInfoDao.getInstance(context).getByUid(uid);
            if (chatFromInfo == null) {
                // A uid with no row is cached as an empty ChatCourseInfo, so later lookups skip
                // the database, and its null classid makes them return null.
                chatCourseInfo = new ChatCourseInfo();
            } else {
                String dataInfo = chatFromInfo.getDataInfo();
                chatCourseInfo = NBSGsonInstrumentation.fromJson(GsonProvider.getGson(), dataInfo, ChatCourseInfo.class);
            }
            ChatCourseCache.getInstance().put(uid, chatCourseInfo);
        }
        // A null classid counts as no course info, which also covers the empty placeholder cached
        // above.
        if (chatCourseInfo.classid == null) return null;
        return chatCourseInfo;
    }
}
