/*
 * Tracks the live status of course attachments by cid in a bounded cache and forwards changes to
 * one optional StatusListener. subscribeAttachment creates a LiveStatusHolder for each attachment
 * that carries live parameters, stores it under its cid and registers the holder's callback with
 * the live controller. Each callback writes the latest status into its holder and stores the
 * holder again. getStatus reads that cached value, and clear unregisters every cached holder's
 * callback before emptying the cache.
 */
package com.elnoren.libhtmleditor.helper;

import android.content.Context;

import com.elnoren.mobile.app.BoundedCache;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;

import java.util.List;

public class LiveStatusManager extends BoundedCache<String, LiveStatusManager.LiveStatusHolder> {

    private Context context;
    private StatusListener listener;

    public LiveStatusManager(Context context) {
        // Capacity 1000 and retain size 800 are passed straight to BoundedCache.
        this(1000, 800);
        this.context = context;
    }

    protected LiveStatusManager(int maxSize, int retainSize) {
        super(maxSize, retainSize);
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void subscribeAttachment(Attachment attChatCourseAttachment) {
        if (attChatCourseAttachment != null && attChatCourseAttachment.getAtt_chat_course() != null) {
            LiveParams liveParams = attChatCourseAttachment.getAtt_chat_course().getLiveParams();
            if (liveParams != null) {
                String cid = attChatCourseAttachment.getCid();
                LiveStatusHolder holder = new LiveStatusHolder(cid);
                // Subscribing the same cid again stores a fresh holder under that key.
                put(cid, holder);
                CallbackRegistry.getLiveController().addListener(liveParams, holder.callback);
            }
        }
    }

    public void subscribeAttachments(List<Attachment> attList) {
        if (attList != null && !attList.isEmpty()) {
            for (Attachment attachment : attList) {
                subscribeAttachment(attachment);
            }
        }
    }

    /**
     * Null when the cid is not cached or no status has arrived for it yet.
     */
    public LiveStatus getStatus(String cid) {
        LiveStatusHolder holder = get(cid);
        return holder != null ? holder.status : null;
    }

    @Override
    public void clear() {
        // Callbacks are removed first, while the holders can still be reached through values().
        for (LiveStatusHolder holder : values()) {
            CallbackRegistry.getLiveController().removeListener(holder.callback);
        }
        super.clear();
    }

    public interface StatusListener {
        void onStatusChanged(String cid, LiveStatus status);
    }

    protected class LiveStatusHolder {
        LiveStatusListener callback;
        public LiveStatus status;

        public LiveStatusHolder(final String cid) {
            this.callback = new LiveStatusListener() {
                @Override
                public void onStatusChanged(LiveStatus status) {
                    LiveStatusHolder.this.status = status;
                    // Writes the holder back under its cid after each change. The status is stored
                    // even when null, but the listener only hears about non-null ones.
                    getOuter().put(cid, LiveStatusHolder.this);
                    if (listener != null && status != null) {
                        listener.onStatusChanged(cid, status);
                    }
                }
            };
        }

        final LiveStatusManager getOuter() {
            return LiveStatusManager.this;
        }
    }
}
