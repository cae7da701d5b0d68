package com.elnoren.mobile.hooks.callbacks;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.callback.TaskCallback;

/**
 * 附件持有者接口
 */
public interface AttachmentHolder {
    
    /**
     * 获取附件
     */
    Attachment getAttachment();
    
    /**
     * 添加回调
     */
    void addListener(TaskCallback callback);
    
    /**
     * 获取附件数量
     */
    int getAttachmentCount();
    
    /**
     * 移除回调
     */
    void removeListener(TaskCallback callback);
    
    /**
     * The attachment now playing, as getAttachment gives it.
     */
    default Attachment getPlayingAttachment() {
        return getAttachment();
    }

    /**
     * The player's state, which getAttachmentCount gives.
     */
    default int getPlayState() {
        return getAttachmentCount();
    }

    /**
     * 空实现
     */
    AttachmentHolder DEFAULT = new NoOpAttachmentHolder();
    
    /**
     * The default holds nothing: the attachment is null and the count is 0.
     */
    class NoOpAttachmentHolder implements AttachmentHolder {
        @Override
        public Attachment getAttachment() {
            // Callers must null-check before use.
            return null;
        }
        
        /**
         * The callback is not stored, so removeListener has nothing to remove.
         */
        @Override
        public void addListener(TaskCallback callback) {
            // no-op
        }
        
        @Override
        public int getAttachmentCount() {
            return 0;
        }
        
        @Override
        public void removeListener(TaskCallback callback) {
            // no-op
        }
    };
}
