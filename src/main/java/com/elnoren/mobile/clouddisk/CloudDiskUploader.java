/*
 * Uploads a local file to the cloud disk and, when the server reports success, opens the forward
 * screen with that file as a cloud attachment. uploadFile checks the path, builds a
 * CloudDiskUploadTask for a fixed target folder, and turns the task's raw result into
 * UploadCallback calls. A blank path or a missing file returns without any callback.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人空间文件上传
 * 上传成功后转发该文件
 */

public class CloudDiskUploader {
    /**
     * Request code passed to the forward Activity launch.
     */
    private static final int REQUEST_CODE = 43723;

    private CloudDiskUploader(){}

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, with thread
     * safety from class initialization.
     */
    private static class InstanceHolder{
        private static final CloudDiskUploader INSTANCE = new CloudDiskUploader();
    }

    public static CloudDiskUploader getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void uploadFile(final Context context, final String path, final UploadCallback callback){
        if(StringUtils.isBlank(path)){
            return;
        }
        final File file = new File(path);
        if(!file.exists()){
            return;
        }
        // Upload target folder name passed to the task as given.
        CloudDiskUploadTask uploadTask = new CloudDiskUploadTask(file, "\\Upload-Files", context);
        uploadTask.setCallback(new CloudDiskUploadTask.TaskCallback() {
            @Override
            public void onStart() {
                if(callback != null){
                    callback.onStart();
                }
            }

            // Progress and speed are dropped; UploadCallback has no progress method.
            @Override
            public void onProgress(int progress, int speed) {

            }

            @Override
            public void onResult(Result result) {
                String raw = result.getRawData();
                // Blank raw data returns with neither onComplete nor onError, so the caller gets
                // no final callback.
                if(StringUtils.isBlank(raw)){
                    return;
                }
                try{
                    JSONObject object = new JSONObject(raw);
                    int status = object.optInt("result");
                    // Result 1 builds the cloud attachment from the local file and current
                    // account, launches forwarding with source type 18, then calls onComplete. Any
                    // other value, or JSON that fails to parse, calls onError with the failure
                    // text.
                    if(status == 1){
                        Attachment attachment = new Attachment();
                        AttCloudDiskFile cdFile = CloudDiskFileUtils2.fromLocalFile(file, path, AccountManager.getInstance().getCurrentAccount());
                        attachment.setAtt_clouddisk(cdFile);
                        attachment.setAttachmentType(Attachment.TYPE_CLOUD_FILE);
                        ArrayList<Attachment> aList = new ArrayList<>();
                        aList.add(attachment);
                        SourceData sourceData = new SourceData();
                        sourceData.setForwardCloudFile(CloudDiskFileUtils2.toForwardFile(cdFile));
                        sourceData.setSourceType(18);
                        sourceData.setUser(AccountManager.getInstance().getCurrentAccount());
                        ForwardHelper2.launchForwardActivity(context, 1, sourceData, aList, REQUEST_CODE);
                        if(callback != null){
                            callback.onComplete();
                        }
                    }else{
                        if(callback != null){
                            callback.onError("上传失败!");
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(callback != null){
                        callback.onError("上传失败!");
                    }
                }
            }
        });
        uploadTask.execute();
    }

    public static interface UploadCallback{
        void onStart();
        void onError(String err);
        void onComplete();
    }
}
