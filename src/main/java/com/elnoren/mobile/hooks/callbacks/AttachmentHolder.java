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
    void addCallback(TaskCallback callback);
    
    /**
     * 获取附件数量
     */
    int getAttachmentCount();
    
    /**
     * 移除回调
     */
    void removeCallback(TaskCallback callback);
    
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
         * The callback is not stored, so removeCallback has nothing to remove.
         */
        @Override
        public void addCallback(TaskCallback callback) {
            // no-op
        }
        
        @Override
        public int getAttachmentCount() {
            return 0;
        }
        
        @Override
        public void removeCallback(TaskCallback callback) {
            // no-op
        }
    };
}
