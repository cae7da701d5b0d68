/*
 * Process-wide bounded cache from a uid string to its course info, created on first use with
 * maxSize 200 and retainSize 160.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.app.BoundedCache;
import com.elnoren.mobile.chat.ChatCourseInfo;

public class ChatCourseCache extends BoundedCache<String, ChatCourseInfo> {

    private static ChatCourseCache instance;

    protected ChatCourseCache(int maxSize, int retainSize) {
        super(maxSize, retainSize);
    }

    public static ChatCourseCache getInstance() {
        if (instance == null) {
            instance = new ChatCourseCache(200, 160);
        }
        return instance;
    }
}
