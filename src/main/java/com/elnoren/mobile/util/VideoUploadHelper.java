package com.elnoren.mobile.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVideo;

import java.io.File;

/**
 * Builds the pending upload of a picked video: a video attachment (type 29) holding the file's
 * path, title, size and length, marked as not yet uploaded.
 */
public class VideoUploadHelper {

    public static final int ATTACHMENT_TYPE_VIDEO = 29;

    /** The pending upload, or null when the video's file cannot be found. */
    public static UploadAttachment createFromUri(Context context, Uri uri, String createUID, int from) {
        String path = null;
        String title = null;
        long duration = 0;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                }
            } catch (Exception e) {
                path = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            path = uri.getPath();
        }
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        if (duration == 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = time == null ? 0 : Long.parseLong(time) / 1000;
            } catch (Exception e) {
                duration = 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        AttVideo video = new AttVideo();
        video.setFile_path(path);
        video.setFileTitle(TextUtils.isEmpty(title) ? file.getName() : title);
        video.setFileLength(file.length());
        video.setVideoLength(duration);
        video.setCreateTime(System.currentTimeMillis());
        String name = file.getName();
        video.setType(name.substring(name.lastIndexOf('.') + 1));

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(ATTACHMENT_TYPE_VIDEO);
        attachment.setAtt_video(video);

        UploadAttachment upload = new UploadAttachment();
        upload.setId(createUID);
        upload.setFrom(from);
        upload.setAttachmentType(ATTACHMENT_TYPE_VIDEO);
        upload.setAttachment(attachment);
        upload.setIsUploaded(0);
        return upload;
    }

    public static UploadAttachment createUploadAttachment(Context context, Uri uri, String createUID, int from) {
        return createFromUri(context, uri, createUID, from);
    }
}
