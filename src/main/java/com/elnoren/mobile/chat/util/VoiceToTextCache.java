/*
 * A process-wide BoundedCache mapping string keys to voice-to-text results. It is created lazily
 * on the first getInstance call with max_size 3000 and retain_num 2500.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.app.BoundedCache;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;

public class VoiceToTextCache extends BoundedCache<String, VoiceToTextCacheBean> {
    private static VoiceToTextCache instance;

    protected VoiceToTextCache(int max_size, int retain_num) {
        super(max_size, retain_num);
    }

    public static VoiceToTextCache getInstance() {
        if (instance == null) {
            instance = new VoiceToTextCache(3000, 2500);
        }
        return instance;
    }
}
