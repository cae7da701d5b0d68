/*
 * Hook for cloud disk work. It uploads single files or lists of paths, uploads voice and video
 * attachments, starts and cancels uploads, and keeps upload and status listeners. It also fetches
 * a user token through a lifecycle Observer and maps cloud files to attachments, icons and
 * thumbnail URLs. needsThumbnail is the only default method and combines isImage with isVideo.
 * DEFAULT never calls the UploadCallback or Observer it is given, and returns 0, false or null, so
 * list, URL and token callers must cope with null or no reply.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.UploadCallback;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.study.account.model.Account;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 云盘助手接口
 */
public interface CloudDiskHelper {
    
    /**
     * 上传文件
     */
    void upload(File file, UploadCallback callback);
    
    /**
     * 获取云盘状态
     */
    int getDefaultIconResId(Context context, AttCloudDiskFile attachment);
    
    /**
     * 检查文件是否可以打开
     */
    boolean isImage(AttCloudDiskFile attachment);
    
    /**
     * 移除附件
     */
    void uploadVoice(Attachment attachment, String params, int type);
    
    /**
     * 获取附件
     */
    List<Attachment> createFileAttachments(ArrayList<CloudDiskFile1> files);
    
    /**
     * 查找云盘文件
     */
    ArrayList<CloudDiskFile1> parseCloudFiles(String id, Account params);
    
    /**
     * 生成云盘URL
     */
    String getThumbnailUrl(String id, int type, int format, int page);
    
    /**
     * 上传多个文件
     */
    void upload(List<String> files, UploadCallback callback);
    
    /**
     * 观察用户令牌
     */
    void fetchUserToken(Context context, Observer<ApiResponse<UserToken>> observer);
    
    /**
     * 检查文件是否已缓存
     */
    boolean isVideo(AttCloudDiskFile attachment);
    
    /**
     * 取消上传
     */
    void cancelUpload(UploadAttachment attachment);
    
    /**
     * 注册附件监听器
     */
    void addUploadListener(AttachmentListener listener);
    
    /**
     * 取消注册附件监听器
     */
    void addStatusListener(AttachmentListener listener);
    
    /**
     * 通知附件添加
     */
    void removeUploadListener(AttachmentListener listener);
    
    /**
     * 通知附件移除
     */
    void removeStatusListener(AttachmentListener listener);
    
    /**
     * 添加附件
     */
    void uploadVideo(Attachment attachment, String params, int type);
    
    /**
     * 开始上传
     */
    void startUpload(UploadAttachment attachment);
    
    /**
     * Images and videos are shown by a thumbnail; other files by their type's icon.
     */
    default boolean needsThumbnail(AttCloudDiskFile file) {
        // Short-circuits, so isVideo is not called when isImage is true. With DEFAULT both are
        // false, so the result is false for every file.
        return isImage(file) || isVideo(file);
    }

    CloudDiskHelper DEFAULT = new NoOpCloudDiskHelper();
    
    /**
     * The two upload overloads differ only by File versus List<String>. Both are empty here, like
     * every other void method.
     */
    class NoOpCloudDiskHelper implements CloudDiskHelper {
        
        @Override
        public void upload(File file, UploadCallback callback) {}
        
        @Override
        public int getDefaultIconResId(Context context, AttCloudDiskFile attachment) {
            // 0 is not a valid Android resource id, so it must not be passed to a view as an icon.
            return 0;
        }
        
        @Override
        public boolean isImage(AttCloudDiskFile attachment) {
            return false;
        }
        
        @Override
        public void uploadVoice(Attachment attachment, String params, int type) {}
        
        @Override
        public List<Attachment> createFileAttachments(ArrayList<CloudDiskFile1> files) {
            // null, not an empty list, so check for null before iterating.
            return null;
        }
        
        @Override
        public ArrayList<CloudDiskFile1> parseCloudFiles(String id, Account params) {
            return null;
        }
        
        @Override
        public String getThumbnailUrl(String id, int type, int format, int page) {
            // No URL is built for any id, type, format or page.
            return null;
        }
        
        @Override
        public void upload(List<String> files, UploadCallback callback) {}
        
        /**
         * Nothing is ever delivered to the observer, so no token arrives from DEFAULT.
         */
        @Override
        public void fetchUserToken(Context context, Observer<ApiResponse<UserToken>> observer) {}
        
        @Override
        public boolean isVideo(AttCloudDiskFile attachment) {
            return false;
        }
        
        @Override
        public void cancelUpload(UploadAttachment attachment) {}
        
        /**
         * Listeners are not kept, so a later remove call has nothing to undo.
         */
        @Override
        public void addUploadListener(AttachmentListener listener) {}
        
        @Override
        public void addStatusListener(AttachmentListener listener) {}
        
        @Override
        public void removeUploadListener(AttachmentListener listener) {}
        
        @Override
        public void removeStatusListener(AttachmentListener listener) {}
        
        @Override
        public void uploadVideo(Attachment attachment, String params, int type) {}
        
        @Override
        public void startUpload(UploadAttachment attachment) {}
    }
}
