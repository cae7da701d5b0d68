package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The speech-to-text state of voice messages in this run, by message id: the transcript once it arrived, or the
 * request still running, so bubbles redrawn meanwhile show it.
 */
public class VoiceToTextCacheManager {
    private static final VoiceToTextCacheManager instance = new VoiceToTextCacheManager();

    private final Map<String, VoiceToTextCacheBean> caches = new ConcurrentHashMap<>();

    private VoiceToTextCacheManager() {
    }

    public static VoiceToTextCacheManager getInstance() {
        return instance;
    }

    public VoiceToTextCacheBean get(String msgId) {
        return msgId == null ? null : caches.get(msgId);
    }

    public void put(String msgId, VoiceToTextCacheBean cache) {
        if (msgId == null) {
            return;
        }
        if (cache == null) {
            caches.remove(msgId);
        } else {
            caches.put(msgId, cache);
        }
    }

    public void remove(String msgId) {
        if (msgId != null) {
            caches.remove(msgId);
        }
    }
}
