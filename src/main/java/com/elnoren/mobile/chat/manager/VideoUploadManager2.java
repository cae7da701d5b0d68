/*
 * Queues local video attachments for upload and sends each one with a cover frame taken from the
 * video. Callers go through enqueueUpload, enqueueAll or toggleAttachmentUpload, which add to
 * uploadQueue and call startUploads. uploadAttachment then grabs a frame, uploadWithCover sends it
 * on coverExecutor through CoverUploadTask, and the cover's callback starts the video's
 * CloudUploadTask on uploadExecutor with the cover id as coverUrl. A successful reply writes the
 * server ids into the queued AttVideo and into the matching attachment of the stored note, then
 * tells listeners onRemove; other replies give onRetry. The outer class keeps its state in static
 * fields shared by every caller, and appContext is set only by getInstance, so getInstance must
 * run before any upload starts.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.helper.EditorImageHelper;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.ui.NoteEditFragment2;
import com.elnoren.mobile.util.ImageUploader;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频上传管理器（单例）
 * 上传视频时同时上传从视频中截取的一帧作为封面
 */
public class VideoUploadManager2 {

    /**
     * Runs only CoverUploadTask jobs; video files go to uploadExecutor instead.
     */
    private static Executor coverExecutor = ExecutorFactory.newExecutor(99);
    private static Executor uploadExecutor = ExecutorFactory.newExecutor(99);
    /**
     * Entries are matched by attachment type, local file path, from and id. A successful upload
     * removes its entry; a failed one stays with isUploaded set to 1, which getUploadStatus
     * reports and toggleAttachmentUpload uses to restart it.
     */
    private static ArrayList<UploadAttachment> uploadQueue = new ArrayList<>();
    private static boolean uploading = false;
    private static String placeholder = "";
    private static VideoUploadManager2 instance;
    /**
     * Application context stored by the private constructor; the static upload paths read it for
     * NoteDao, CloudUploadTask and CoverUploadTask, so it is null until getInstance has run once.
     */
    private static Context appContext;
    /**
     * Receives onItemClick at start, onProgressChanged, onCancel, onRetry and onRemove; as a
     * HashSet it holds a listener once however often addListener is called, and null entries are
     * skipped at each call site.
     */
    private static Set<AttachmentListener> listeners = new HashSet<>();
    private static float progressRatio = 0.2F;


    private VideoUploadManager2(Context context) {
        appContext = context;
    }

    /**
     * Creates the single instance on the first call, using the application context; later calls
     * return it and ignore their context argument.
     */
    public static VideoUploadManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Uploads one video already in uploadQueue. When no file exists at the video's path, listeners
     * get onCancel, a note attachment with the same path is removed from the stored note, the note
     * is saved and re-synced, and the entry leaves the queue. Otherwise a frame is grabbed on the
     * calling thread and handed to uploadWithCover.
     */
    public static void uploadAttachment(final UploadAttachment uploadAttachment) {
        final String uploadPlaceHolder = uploadAttachment.getAttachment().getAtt_video().getFile_path();
        final File file = new File(uploadPlaceHolder);
        AttVideo attVideo = uploadAttachment.getAttachment().getAtt_video();
        if (!file.exists() || attVideo == null) {
            for (AttachmentListener listener : listeners) {
                if (listener != null) {
                    listener.onCancel(uploadAttachment);
                }
            }
            // The note cleanup runs only for attachments from FROM_NOTE with a non-empty id, and
            // that id is looked up as the note's cid.
            if (!TextUtils.isEmpty(uploadAttachment.getId())) {
                if (attVideo != null && uploadAttachment.getFrom() == CommonCodes.FROM_NOTE) {
                    Note note = NoteDao.getInstance(appContext).getNoteByCid(uploadAttachment.getId());
                    if (note != null) {
                        ArrayList<Attachment> attachmentList = note.getAttachment();
                        if (attachmentList != null) {
                            for (Attachment attachment : attachmentList) {
                                // Only attachments of type 29 are compared, the same type the rest
                                // of this class handles as video.
                                if (attachment.getAttachmentType() == 29) {
                                    AttVideo attVideo1 = attachment.getAtt_video();
                                    if (attVideo1 != null) {
                                        if (TextUtils.equals(attVideo1.getFile_path(), attVideo.getFile_path())) {
                                            // Removing inside the for-each works only because the
                                            // loop breaks right after; going on would throw
                                            // ConcurrentModificationException. Only the first
                                            // match is removed.
                                            attachmentList.remove(attachment);
                                            note.setAttachment(attachmentList);
                                            NoteDao.getInstance(appContext).saveNote(note, true);
                                            NoteSearchManager.getInstance(appContext).uploadNote(note.getCid(), (TaskCallback) null);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // ArrayList.remove(Object) drops the first entry equal to this one; nothing is removed
            // if it was never queued.
            uploadQueue.remove(uploadAttachment);
            return;
        }
        // extractVideoFrame can return null; uploadBitmap then fails at once and the video is
        // uploaded with an empty coverUrl.
        Bitmap bitmap = extractVideoFrame(file.getPath());
        uploadWithCover(file, bitmap, uploadAttachment, attVideo.getVideoLength(), attVideo.getFileLength(), attVideo.getFileTitle(), attVideo.getType());
    }

    /**
     * Asks MediaMetadataRetriever for the frame getFrameAtTime() gives with no time argument. Any
     * exception while setting the source or reading the frame returns null, and the finally block
     * releases the retriever on both paths.
     */
    public static Bitmap extractVideoFrame(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            // release() declares IOException on the SDK the app builds against.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void uploadFile(final File file, final UploadAttachment uploadAttachment, final long videoLength, final long fileLength, final String fileTitle, final String type, final String coverUrl) {
        // A start weight of 0 makes doUpload's onProgress pass the raw bytes sent as the progress
        // value.
        float percent = 0.0f;
        doUpload(file, uploadAttachment, videoLength, fileTitle, type, coverUrl, percent);
    }

    /**
     * Starts one CloudUploadTask for the video file and handles its result. On success it stores
     * the returned ids, length, type and coverUrl, updates the note and notifies onRemove; on any
     * failure it notifies onRetry. In every case isUploaded ends at 1.
     */
    private static void doUpload(File file, UploadAttachment uploadAttachment, long videoLength, String fileTitle, String type, String coverUrl, float percent) {
        // Each call replaces currentUploader; every started upload is also tracked in
        // activeUploaders so cancelAll can abort all of them.
        currentUploader = new CloudUploadTask(file, appContext);
        // The final local keeps this exact task for the callback to remove from activeUploaders,
        // even after a later doUpload has replaced currentUploader.
        final CloudUploadTask uploader = currentUploader;
        activeUploaders.add(uploader);
        final float currentPercent = percent;
        // Taken when the upload starts, not when it ends, and written as createTime on both the
        // queued and the stored AttVideo.
        final long createTime = System.currentTimeMillis();
        currentUploader.setUploadCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onResult(Result result) {
                activeUploaders.remove(uploader);
                // A null or empty body is treated as failure and leads to onRetry in the outer
                // else.
                String data = result.getRawData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // Malformed JSON throws JSONException, which is caught below and also
                        // leads to onRetry.
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
                        // optBoolean gives false when "result" is missing, so such a reply counts
                        // as failure.
                        boolean success = jsonObject.optBoolean("result");
                        if (success) {
                            String objectId = jsonObject.optString("objectId");
                            final String resid = jsonObject.optString("resid");
                            final String puid = jsonObject.optString("puid");
                            // A reply marked successful but without an objectId is treated as
                            // failure and gets onRetry.
                            if (!StringUtils.isEmpty(objectId)) {
                                Attachment attachment = uploadAttachment.getAttachment();
                                // If the attachment is null or not type 29, nothing happens here:
                                // there is no listener call, the entry stays queued, and only
                                // isUploaded is set at the end.
                                if (attachment != null && uploadAttachment.getAttachmentType() == 29) {
                                    final AttVideo attVideo = attachment.getAtt_video();
                                    if (attVideo != null) {
                                        // The queued AttVideo takes the server's resid and its
                                        // objectId, which is stored as objectId2, while url and
                                        // objectId are cleared. Its file_path is cleared later,
                                        // after listeners have seen onRemove.
                                        attVideo.setResid(resid);
                                        attVideo.setCreateTime(createTime);
                                        attVideo.setFileLength(file.length());
                                        attVideo.setVideoLength(videoLength);
                                        attVideo.setUrl(null);
                                        attVideo.setObjectId(null);
                                        attVideo.setObjectId2(objectId);
                                        attVideo.setFileTitle(fileTitle);
                                        attVideo.setType(type);
                                        attVideo.setCoverUrl(coverUrl);
                                        // With a non-empty id from FROM_NOTE, the stored note's
                                        // video with the same local path gets the same values, and
                                        // the note is then saved and synced.
                                        if (!TextUtils.isEmpty(uploadAttachment.getId())) {
                                            if (uploadAttachment.getFrom() == CommonCodes.FROM_NOTE) {
                                                Note note = NoteDao.getInstance(appContext).getNoteByCid(uploadAttachment.getId());
                                                String id = uploadAttachment.getId();
                                                if (note != null && note.getAttachment() != null) {
                                                    ArrayList<Attachment> attachmentList = note.getAttachment();
                                                    if (!attachmentList.isEmpty()) {
                                                        for (Attachment attachment1 : attachmentList) {
                                                            if (attachment1.getAttachmentType() == 29) {
                                                                AttVideo attVideo1 = attachment1.getAtt_video();
                                                                if (attVideo1 != null) {
                                                                    if (TextUtils.equals(attachment1.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                                                        attVideo1.setResid(resid);
                                                                        attVideo1.setUrl(null);
                                                                        attVideo1.setObjectId(null);
                                                                        attVideo1.setObjectId2(objectId);
                                                                        attVideo1.setType(type);
                                                                        // Clearing file_path on the stored copy, together
                                                                        // with the objectId2 now set, is what makes
                                                                        // enqueueUpload, enqueueAll and startUploads skip
                                                                        // this video later.
                                                                        attVideo1.setFile_path(null);
                                                                        attVideo1.setCoverUrl(coverUrl);
                                                                        attVideo1.setFileLength(file.length());
                                                                        attVideo1.setVideoLength(videoLength);
                                                                        attVideo1.setCreateTime(createTime);
                                                                        attachment1.setAtt_video(attVideo1);
                                                                        note.setAttachment(attachmentList);
                                                                        if (note.getEditorData() != null) {
                                                                            // The queued attachment, whose AttVideo already
                                                                            // holds the new ids, is passed in to rewrite its
                                                                            // entry in the editor content for this note's editor
                                                                            // data id.
                                                                            note.setEditorData(EditorImageHelper.getInstance(appContext).updateAttachmentInContent(note.getEditorData().getId(), attachment));
                                                                        }
                                                                        NoteDao.getInstance(appContext).saveNote(note, true);
                                                                        NoteSearchManager.getInstance(appContext).uploadNote(note.getCid(), (TaskCallback) null);
                                                                        // Stops at the first video with this path; any
                                                                        // others with the same path keep their old values.
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else if (id.startsWith(NoteEditFragment2.draftPrefix)) {
                                                    Note note1 = NoteDao.getInstance(appContext).getNoteByCid(id.replaceFirst(NoteEditFragment2.draftPrefix, ""));
                                                    if (note1 != null && note1.getAttachment() != null) {
                                                        ArrayList<Attachment> attachmentList = note1.getAttachment();
                                                        if (!attachmentList.isEmpty()) {
                                                            for (Attachment attachment1 : attachmentList) {
                                                                if (attachment1.getAttachmentType() == 29) {
                                                                    AttVideo attVideo1 = attachment1.getAtt_video();
                                                                    if (attVideo1 != null) {
                                                                        if (TextUtils.equals(attachment1.getAtt_video().getFile_path(), attVideo.getFile_path())) {
                                                                            attVideo1.setResid(resid);
                                                                            attVideo1.setUrl(null);
                                                                            attVideo1.setObjectId(null);
                                                                            attVideo1.setObjectId2(objectId);
                                                                            attVideo1.setType(type);
                                                                            attVideo1.setFile_path(null);
                                                                            attVideo1.setCoverUrl(coverUrl);
                                                                            attVideo1.setFileLength(file.length());
                                                                            attVideo1.setVideoLength(videoLength);
                                                                            attVideo1.setCreateTime(createTime);
                                                                            attachment1.setAtt_video(attVideo1);
                                                                            note1.setAttachment(attachmentList);
                                                                            if (note1.getEditorData() != null) {
                                                                                note1.setEditorData(EditorImageHelper.getInstance(appContext).updateAttachmentInContent(note1.getEditorData().getId(), attachment));
                                                                            }
                                                                            NoteDao.getInstance(appContext).saveNote(note1, true);
                                                                            NoteSearchManager.getInstance(appContext).uploadNote(note1.getCid(), (TaskCallback) null);
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                    attachment.setAtt_video(attVideo);
                                    // onRemove is sent before the queued path is cleared and the
                                    // entry leaves uploadQueue, so listeners still see the local
                                    // path.
                                    for (AttachmentListener listener : listeners) {
                                        if (listener != null) {
                                            listener.onRemove(uploadAttachment);
                                        }
                                    }
                                    uploadAttachment.getAttachment().getAtt_video().setFile_path(null);
                                    uploadQueue.remove(uploadAttachment);
                                }
                            } else {
                                for (AttachmentListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onRetry(uploadAttachment);
                                    }
                                }
                            }
                        } else {
                            for (AttachmentListener listener : listeners) {
                                if (listener != null) {
                                    listener.onRetry(uploadAttachment);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        for (AttachmentListener listener : listeners) {
                            if (listener != null) {
                                listener.onRetry(uploadAttachment);
                            }
                        }
                    }

                } else {
                    for (AttachmentListener listener : listeners) {
                        if (listener != null) {
                            listener.onRetry(uploadAttachment);
                        }
                    }
                }
                // Runs after every outcome. On success the entry has already left the queue; on
                // failure it stays with isUploaded 1, so getPendingCount stops counting it and
                // toggleAttachmentUpload can restart it.
                uploadAttachment.setIsUploaded(1);
            }

            @Override
            public void onProgress(int curFileSize, int fileLength) {
                int uploadPercent = (int) (currentPercent * fileLength + (1.0f - currentPercent) * curFileSize);
                for (AttachmentListener listener : listeners) {
                    if (listener != null) {
                        listener.onProgressChanged(uploadAttachment, uploadPercent, fileLength);
                    }
                }
            }

            @Override
            public void onStart() {

            }
        });
        // The callback is set before this call so the task has it when it runs on uploadExecutor.
        currentUploader.executeOnExecutor(uploadExecutor);
    }

    /**
     * The latest file upload started by doUpload; cancelAll cancels it along with the list below.
     */
    private static CloudUploadTask currentUploader;
    /**
     * File uploads that have started and are still waiting for onResult, which removes each one.
     */
    private static List<CloudUploadTask> activeUploaders = new ArrayList<>();

    /**
     * Sends the cover first and starts the video upload from its callback. Each returned file id
     * becomes a coverUrl, and a failed cover or a missing frame gives an empty coverUrl.
     */
    private static void uploadWithCover(final File file, Bitmap bitmap, final UploadAttachment uploadAttachment, final long videoLength, final long fileLength, final String fileTitle, final String type) {
        uploadBitmap(appContext, bitmap, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onUploadSuccess(List<String> fileIds) {
                // One video upload starts for each id in the list, each with that id as its
                // coverUrl.
                for (String fileId : fileIds) {
                    uploadFile(file, uploadAttachment, videoLength, fileLength, fileTitle, type, fileId);
                }
            }

            @Override
            public void onUploadFailed(String message) {
                uploadFile(file, uploadAttachment, videoLength, fileLength, fileTitle, type, "");
            }
        });
    }

    /**
     * A null bitmap fails on the caller's thread with an empty message and creates no task;
     * otherwise the upload is scheduled on coverExecutor.
     */
    public static void uploadBitmap(Context context, Bitmap bitmap, ImageUploader.ImageUploadCallback callback) {
        if (bitmap == null) {
            if (callback != null) {
                callback.onUploadFailed("");
            }
            return;
        }
        CoverUploadTask bitmapUploadTask = new CoverUploadTask(context, bitmap, callback);
        bitmapUploadTask.executeOnExecutor(coverExecutor);
    }

    public void addListener(AttachmentListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AttachmentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only videos with no objectId2 and a non-empty local path are taken. A queued entry with the
     * same type, path, from and id blocks the new one while its isUploaded is 0, and an entry with
     * any other value is replaced. The new entry is added and started right away.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueUpload(UploadAttachment attachment) {
        if (TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
            boolean isAdded = false;
            for (UploadAttachment uploadAttachment : uploadQueue) {
                if (uploadAttachment.getAttachmentType() == attachment.getAttachmentType() && TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
                    if (attachment.getFrom() == uploadAttachment.getFrom() && TextUtils.equals(uploadAttachment.getId(), attachment.getId())) {
                        // 同一附件尚未上传完成时不重复加入
                        if (uploadAttachment.getIsUploaded() == 0) {
                            isAdded = true;
                            break;
                        } else {
                            // The for-each survives this removal only because the loop breaks
                            // next; the new attachment then takes the old entry's place at the end
                            // of the queue.
                            uploadQueue.remove(uploadAttachment);
                            break;
                        }
                    }
                }
            }
            if (!isAdded) {
                uploadQueue.add(attachment);
                ArrayList<UploadAttachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                startUploads(attachments);
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void enqueueAll(ArrayList<UploadAttachment> attachments) {
        if (attachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            final UploadAttachment attachment = attachments.get(i);
            if (TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAttachment().getAtt_video().getFile_path())) {
                for (UploadAttachment uploadAttachment : uploadQueue) {
                    if (uploadAttachment.getAttachmentType() == attachment.getAttachmentType() && TextUtils.equals(attachment.getAttachment().getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
                        if (attachment.getFrom() == uploadAttachment.getFrom() && TextUtils.equals(uploadAttachment.getId(), attachment.getId())) {
                            // Decrementing keeps the loop on the element that slid into slot i:
                            // removing index 1 of [a, b, c] moves c to 1, and the loop's i++
                            // returns i to 1.
                            attachments.remove(i);
                            i--;
                            break;
                        }
                    }
                }
            } else {
                attachments.remove(i);
                i--;
            }
        }
        if (!attachments.isEmpty()) {
            uploadQueue.addAll(attachments);
            startUploads(attachments);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void startUploads(final ArrayList<UploadAttachment> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            final UploadAttachment attachment = attachments.get(i);
            if (attachment != null && attachment.getAttachmentType() == 29) {
                Attachment attachmentItem = attachment.getAttachment();
                AttVideo attVideo = attachmentItem.getAtt_video();
                if (attVideo != null && TextUtils.isEmpty(attVideo.getObjectId2()) && !TextUtils.isEmpty(attachmentItem.getAtt_video().getFile_path())) {
                    for (AttachmentListener listener : listeners) {
                        if (listener != null) {
                            listener.onItemClick(attachment);
                        }
                    }
                    uploadAttachment(attachment);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void toggleAttachmentUpload(Attachment attachment, String id, int from) {

        if (attachment != null && attachment.getAttachmentType() == 29 && !TextUtils.isEmpty(id)) {
            AttVideo attVideo = attachment.getAtt_video();
            if (TextUtils.isEmpty(attVideo.getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                for (int uploadIndex = 0; uploadIndex < uploadQueue.size(); uploadIndex++) {
                    final UploadAttachment uploadAttachment = uploadQueue.get(uploadIndex);
                    if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) && TextUtils.equals(attachment.getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
                        if (from == uploadAttachment.getFrom() && TextUtils.equals(id, uploadAttachment.getId())) {
                            if (uploadAttachment.getIsUploaded() == 0) {
                                return;
                            }
                            // Removing first means enqueueUpload finds no match and puts this same
                            // object back at the end of the queue.
                            uploadQueue.remove(uploadIndex);
                            uploadAttachment.setIsUploaded(0);
                            enqueueUpload(uploadAttachment);
                            return;
                        }
                    }
                }

                final UploadAttachment uploadAttachment = new UploadAttachment();
                uploadAttachment.setAttachment(attachment);
                uploadAttachment.setId(id);
                uploadAttachment.setFrom(from);
                uploadAttachment.setAttachmentType(29);
                uploadAttachment.setIsUploaded(0);
                enqueueUpload(uploadAttachment);
            }
        }
    }

    /**
     * Returns the isUploaded flag of the queued entry matching path, from and id: 0 while its
     * upload runs, and 1 once a reply has come and the entry is still queued. A successful upload
     * has already left the queue, so it reports -1, as do a missing match, an empty path or a type
     * other than 29.
     */
    public int getUploadStatus(Attachment attachment, int from, String id) {
        if (attachment != null && attachment.getAttachmentType() == 29) {
            for (int uploadIndex = 0; uploadIndex < uploadQueue.size(); uploadIndex++) {
                final UploadAttachment uploadAttachment = uploadQueue.get(uploadIndex);
                if (!TextUtils.isEmpty(attachment.getAtt_video().getFile_path()) && TextUtils.equals(attachment.getAtt_video().getFile_path(), uploadAttachment.getAttachment().getAtt_video().getFile_path())) {
                    if (uploadAttachment.getFrom() == from && TextUtils.equals(id, uploadAttachment.getId())) {
                        return uploadAttachment.getIsUploaded();
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    public static UploadAttachment createUploadAttachment(Context context, Uri uri, String createUID, int type) {
        return VideoUploadHelper.createFromUri(context, uri, createUID, type);
    }

    /**
     * Counts queued entries whose isUploaded isn't 1; an empty queue returns 0 without looping.
     */
    public int getPendingCount() {
        if (uploadQueue.isEmpty()) {
            return 0;
        }
        int pendingCount = 0;
        for (UploadAttachment uploadAttachment : uploadQueue) {
            if (uploadAttachment != null && uploadAttachment.getIsUploaded() != 1) {
                pendingCount++;
            }
        }
        return pendingCount;
    }

    /**
     * 取消所有活动的上传
     */
    public void cancelAll() {
        // Empties the queue and cancels currentUploader and every file upload in activeUploaders.
        // CoverUploadTask has no cancel, and listeners are not told. Any exception is printed and
        // swallowed.
        try {
            uploadQueue.clear();
            if (currentUploader != null) {
                currentUploader.cancel(true);
            }
            for (CloudUploadTask uploader : activeUploaders) {
                uploader.cancel(true);
            }
            activeUploaders.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a video's cover frame for {@link VideoUploadManager2#uploadBitmap}, on the cover executor; the callback
     * hears the cover's url or the failure. The last percent reported (through {@link CoverUploadProgressListener}) is kept.
     */
    static class CoverUploadTask {
        private final Context context;
        private final Bitmap bitmap;
        private final ImageUploader.ImageUploadCallback callback;
        /** Bytes of the cover, to turn bytes written into a percent. */
        final long totalLength;
        /**
         * Written by publishProgress and read by getPercent; volatile lets a value written on one
         * thread be seen by reads on another.
         */
        private volatile int percent;

        /**
         * bitmap must not be null, since getByteCount is read here; uploadBitmap checks for null
         * first. totalLength is the bitmap's pixel memory, not the encoded file size: a 100x100
         * ARGB_8888 bitmap gives 40000.
         */
        CoverUploadTask(Context context, Bitmap bitmap, ImageUploader.ImageUploadCallback callback) {
            this.context = context.getApplicationContext();
            this.bitmap = bitmap;
            this.callback = callback;
            this.totalLength = bitmap.getByteCount();
        }

        /**
         * Only the first value is kept; a null or empty array, or a null first value, leaves
         * percent as it was.
         */
        void publishProgress(Integer[] values) {
            if (values != null && values.length > 0 && values[0] != null) {
                percent = values[0];
            }
        }

        int getPercent() {
            return percent;
        }

        /**
         * Schedules one ImageUploader.uploadBitmap call with this task's context, bitmap and
         * callback; the result reaches the callback from ImageUploader, not from this class.
         */
        void executeOnExecutor(Executor executor) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageUploader.uploadBitmap(context, bitmap, callback);
                }
            });
        }
    }
}
