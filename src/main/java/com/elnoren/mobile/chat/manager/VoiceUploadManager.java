/*
 * Queues voice attachments for upload and runs one CloudUploadTask per local file on a shared
 * executor, keeping all state in static fields shared by every caller. enqueue, enqueueAll and
 * enqueueVoice drop voices that already have objectId2, check pendingAttachments for duplicates,
 * add the rest and call uploadVoices, which starts the tasks. Registered listeners hear
 * onItemClick when a task starts, then progress, then onRemove on success or onRetry on failure; a
 * missing file gives onCancel instead. On success the returned objectId is written into the voice
 * and into the matching voice of the stored note, or of the note behind a draft id, which is then
 * saved and synced.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.helper.EditorImageHelper;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.note.ui.NoteEditFragment2;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记中语音上传管理类
 */
public class VoiceUploadManager {

    private static VoiceUploadManager instance;
    /**
     * Set by the first getInstance call; the static uploadVoices uses it, so getInstance must run
     * before any upload starts.
     */
    private static Context context;
    /**
     * Entries stay here while waiting or running. A successful upload or a missing file removes
     * them, and an entry whose upload finished without success stays with isUploaded 1 until a
     * later enqueue replaces it.
     */
    private static ArrayList<UploadAttachment> pendingAttachments = new ArrayList<>();//待上传附件列表
    /**
     * A copy-on-write set, so the per-upload wrappers added by upload can remove themselves while
     * a notification loop is running over it.
     */
    private static Set<AttachmentListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Every upload task in this class runs on this one shared executor.
     */
    private static Executor uploadExecutor = ExecutorFactory.newExecutor(99);
    /**
     * The most recently started task; every task not yet completed is also held in uploaders,
     * so cancelAll can stop all of them.
     */
    private static CloudUploadTask uploader;
    private static Set<CloudUploadTask> uploaders = new HashSet<>();
    /**
     * Extension of the most recently started upload; each upload keeps its own copy for its
     * onComplete.
     */
    private static String fileType = "";
    private static boolean needsSync;

    private VoiceUploadManager(Context context) {
        // The context is stored in a static field, so the static upload code and every caller
        // share it.
        VoiceUploadManager.context = context;
    }

    public static VoiceUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each entry is skipped unless it is a voice attachment whose voice has no objectId2 and a
     * non-empty local path; an existing file starts an upload, and a missing file is cancelled and
     * dropped.
     */
    public static void uploadVoices(ArrayList<UploadAttachment> uploadAttachments) {
        if (uploadAttachments != null && !uploadAttachments.isEmpty()) {
            for (int i = 0; i < uploadAttachments.size(); i++) {
                final UploadAttachment uploadAttachment = uploadAttachments.get(i);
                if (uploadAttachment != null && uploadAttachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                    //附件存在，且为语音附件
                    final Attachment attachment = uploadAttachment.getAttachment();
                    final AttVoice attVoice = attachment.getAtt_voice();
                    if (attVoice != null && TextUtils.isEmpty(attVoice.getObjectId2())) {
                        //语音附件不存在，需要上传处理
                        String filePath = attVoice.getLocal_Path();
                        if (!TextUtils.isEmpty(filePath)) {
                            final File file = new File(filePath);
                            if (file.exists()) {
                                //已开始执行上传，置上传状态为正在上传中
                                for (AttachmentListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onItemClick(uploadAttachment);
                                    }
                                }
                                // The task enters uploaders before it is started, so cancelAll can
                                // reach it at any time until onComplete removes it.
                                uploader = new CloudUploadTask(file, context);
                                final CloudUploadTask task = uploader;
                                uploaders.add(task);
                                String filePathT = file.getPath();
                                // The extension is what follows the last '/' and then the last
                                // '.': "/rec/a.b.amr" gives "a.b.amr" and then "amr", while a name
                                // with no dot, such as "voice", is kept whole.
                                fileType = filePathT.substring(filePathT.lastIndexOf("/") + 1, filePathT.length());
                                fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileType.length());
                                final String voiceType = fileType;
                                uploader.setCallback(new CloudUploadTask.UploadCallback() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onProgress(int progress, int max) {

                                        for (AttachmentListener listener : listeners) {
                                            if (listener != null) {
                                                listener.onProgressChanged(uploadAttachment, progress, max);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onComplete(Result result) {
                                        // Removed first, before any early return, so a finished
                                        // task is never cancelled later by cancelAll.
                                        uploaders.remove(task);
                                        // Returning here also skips setIsUploaded(1) at the end,
                                        // so the entry keeps whatever status it had and no
                                        // listener hears of the result.
                                        if (ActivityUtils.isActivityFinished(context)) {
                                            return;
                                        }

                                        // Success needs a JSON body with result true and a
                                        // non-empty objectId; an empty body, result false, an
                                        // empty objectId or unparseable JSON each lead to onRetry
                                        // instead.
                                        String rawData = result.getRawData();
                                        if (TextUtils.isEmpty(rawData)) {
                                            for (AttachmentListener listener : listeners) {
                                                if (listener != null) {
                                                    listener.onRetry(uploadAttachment);
                                                }
                                            }
                                        } else {
                                            try {
                                                JSONObject json = new JSONObject(rawData);
                                                if (json.optBoolean("result")) {
                                                    String objId = json.optString("objectId");
                                                    if (!StringUtils.isEmpty(objId)) {
                                                        // Url and objectId are cleared so that objectId2
                                                        // alone identifies the uploaded voice, and its type
                                                        // is set from the file extension.
                                                        attVoice.setUrl(null);
                                                        attVoice.setObjectId(null);
                                                        attVoice.setObjectId2(objId);
                                                        attVoice.setType(voiceType);

                                                        //更新笔记
                                                        if (!TextUtils.isEmpty(uploadAttachment.getId()) && uploadAttachment.getFrom() == CommonCodes.FROM_NOTE) {
                                                            // The stored note's voice is found by a local path
                                                            // equal to the uploaded one, and only the first
                                                            // match is updated before the loop breaks.
                                                            Note note = NoteDao.getInstance(context).getNoteByCid(uploadAttachment.getId());
                                                            String noteCid = uploadAttachment.getId();
                                                            if (note != null) {
                                                                ArrayList<Attachment> attachments = note.getAttachment();
                                                                if (attachments != null && !attachments.isEmpty()) {
                                                                    for (Attachment noteAttachment : attachments) {
                                                                        if (noteAttachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                                                                            AttVoice noteVoice = noteAttachment.getAtt_voice();
                                                                            if (null != noteVoice && TextUtils.equals(noteAttachment.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
                                                                                noteVoice.setUrl(null);
                                                                                noteVoice.setObjectId(null);
                                                                                noteVoice.setObjectId2(objId);
                                                                                noteVoice.setType(voiceType);
                                                                                // The stored copy loses its local path here, while
                                                                                // the in-memory attVoice keeps it until after
                                                                                // listeners have run.
                                                                                noteVoice.setLocal_Path(null);
                                                                                noteAttachment.setAtt_voice(noteVoice);

                                                                                note.setAttachment(attachments);

                                                                                if (note.getEditorData() != null) {
                                                                                    // The note's editor content is rebuilt through
                                                                                    // EditorImageHelper so that it refers to the
                                                                                    // uploaded attachment.
                                                                                    note.setEditorData(EditorImageHelper.getInstance(context)
                                                                                            .updateAttachmentInContent(note.getEditorData().getId(), attachment));
                                                                                }

                                                                                // The note is saved locally first and then handed to
                                                                                // uploadNote with no callback, so the result of that
                                                                                // sync is not awaited.
                                                                                NoteDao.getInstance(context).saveNoteDefault(note);

                                                                                NoteSearchManager.getInstance(context).uploadNote(note.getCid(), (TaskCallback) null);

                                                                                break;

                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else if (noteCid.startsWith(NoteEditFragment2.draftPrefix)) {
                                                                //说明当前为草稿，需更新本地笔记库对应草稿笔记
                                                                Note localNote = NoteDao.getInstance(context).getNoteByCid(noteCid.replaceFirst(NoteEditFragment2.draftPrefix, ""));
                                                                // This branch runs only when no note has the draft
                                                                // id itself: the note whose cid is that id with its
                                                                // first draftPrefix removed gets the same voice
                                                                // update as above.
                                                                if (localNote != null) {
                                                                    ArrayList<Attachment> attachments = localNote.getAttachment();
                                                                    if (attachments != null && !attachments.isEmpty()) {
                                                                        for (Attachment noteAttachment : attachments) {
                                                                            if (noteAttachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                                                                                AttVoice noteVoice = noteAttachment.getAtt_voice();
                                                                                if (null != noteVoice && TextUtils.equals(noteAttachment.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
                                                                                    noteVoice.setUrl(null);
                                                                                    noteVoice.setObjectId(null);
                                                                                    noteVoice.setObjectId2(objId);
                                                                                    noteVoice.setType(voiceType);
                                                                                    noteVoice.setLocal_Path(null);
                                                                                    noteAttachment.setAtt_voice(noteVoice);

                                                                                    localNote.setAttachment(attachments);

                                                                                    if (localNote.getEditorData() != null) {
                                                                                        localNote.setEditorData(EditorImageHelper.getInstance(context)
                                                                                                .updateAttachmentInContent(localNote.getEditorData().getId(), attachment));
                                                                                    }

                                                                                    NoteDao.getInstance(context).saveNoteDefault(localNote);

                                                                                    NoteSearchManager.getInstance(context).uploadNote(localNote.getCid(), (TaskCallback) null);

                                                                                    break;

                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        attachment.setAtt_voice(attVoice);
                                                        // Listeners hear onRemove before the local path is
                                                        // cleared below, so they can still read it from the
                                                        // attachment.
                                                        for (AttachmentListener listener : listeners) {
                                                            if (listener != null) {
                                                                listener.onRemove(uploadAttachment);
                                                            }
                                                        }
                                                        attachment.getAtt_voice().setLocal_Path(null);
                                                        //上传成功后，移除上传附件列表中已上传项
                                                        pendingAttachments.remove(uploadAttachment);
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
                                        }

                                        // Every completion that gets past the finished-activity
                                        // check ends here, success or not, so 1 means the attempt
                                        // finished; only successful entries have already left
                                        // pendingAttachments.
                                        uploadAttachment.setIsUploaded(1);

                                    }
                                });
                                // The task starts only after its callback is in place.
                                uploader.executeOnExecutor(uploadExecutor);
                            } else {
                                //本地从未存在过的音频，出现此状态清处理，也不保存，移除上传附件列表中该专题
                                for (AttachmentListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onCancel(uploadAttachment);
                                    }
                                }
                                // For a note, the voice with this local path is taken out of the
                                // stored note, which is then saved and synced.
                                if (!TextUtils.isEmpty(uploadAttachment.getId()) && uploadAttachment.getFrom() == CommonCodes.FROM_NOTE) {
                                    Note note = NoteDao.getInstance(context).getNoteByCid(uploadAttachment.getId());
                                    if (note != null) {
                                        ArrayList<Attachment> attachments = note.getAttachment();
                                        for (Attachment attachmentT : attachments) {
                                            if (attachmentT.getAttachmentType() == Attachment.TYPE_VOICE) {
                                                if (attachmentT.getAtt_voice() != null && TextUtils.equals(attachmentT.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
                                                    // Breaking right after this removal keeps the
                                                    // for-each from advancing over the list it just
                                                    // changed.
                                                    attachments.remove(attachmentT);

                                                    note.setAttachment(attachments);

                                                    NoteDao.getInstance(context).saveNoteDefault(note);

                                                    NoteSearchManager.getInstance(context).uploadNote(note.getCid(), (TaskCallback) null);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Dropped from the queue so that getPendingCount and
                                // getUploadStatus no longer see it.
                                pendingAttachments.remove(uploadAttachment);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listeners live in the static set, so they receive events for every upload until they are
     * removed.
     */
    public void addListener(AttachmentListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AttachmentListener listener) {
        listeners.remove(listener);
    }

    /**
     * 上传附件
     *
     * @param uploadAttachment 待上传音频附件
     */
    public void upload(final UploadAttachment uploadAttachment, final AttachmentListener listener) {
        // With a listener, a wrapper forwards only events whose attachment is this exact object,
        // compared by reference. It removes itself after its first onRemove, onRetry or onCancel,
        // while progress and item-click events keep it registered.
        if (listener != null) {
            addListener(new AttachmentListener() {
                @Override
                public void onItemClick(UploadAttachment uploadAttachmentT) {
                    if (uploadAttachment == uploadAttachmentT) {
                        listener.onItemClick(uploadAttachmentT);
                    }
                }

                @Override
                public void onRemove(UploadAttachment uploadAttachmentT) {
                    if (uploadAttachment == uploadAttachmentT) {
                        listener.onRemove(uploadAttachmentT);
                        // removeListener is given the wrapper added above, so it leaves the
                        // static set.
                        removeListener(this);
                    }
                }

                @Override
                public void onRetry(UploadAttachment uploadAttachmentT) {
                    if (uploadAttachment == uploadAttachmentT) {
                        listener.onRetry(uploadAttachmentT);
                        removeListener(this);
                    }
                }

                @Override
                public void onCancel(UploadAttachment uploadAttachmentT) {
                    if (uploadAttachment == uploadAttachmentT) {
                        listener.onCancel(uploadAttachmentT);
                        removeListener(this);
                    }
                }

                @Override
                public void onProgressChanged(UploadAttachment uploadAttachmentT, int progress, int max) {
                    if (uploadAttachment == uploadAttachmentT) {
                        listener.onProgressChanged(uploadAttachmentT, progress, max);
                    }
                }
            });
        }
        // The wrapper is registered before enqueue, so it also hears the onItemClick or onCancel
        // raised synchronously inside uploadVoices.
        enqueue(uploadAttachment);
    }

    /**
     * 将待上传附件入等待队列
     */
    public void enqueue(UploadAttachment uploadAttachment) {
        // The attachment and its voice must be non-null, and a voice that already has objectId2 is
        // ignored.
        if (!TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_voice().getObjectId2())) {
            return;
        }
        boolean isExist = false;
        //先判断待上传队列是否已存在该上传附件，存在则直接移除之后重新加入队尾
        for (UploadAttachment attachment : pendingAttachments) {
            // Entries match only when type, local path, from and id are all equal.
            if (attachment.getAttachmentType() == uploadAttachment.getAttachmentType() && TextUtils.equals(uploadAttachment.getAttachment().getAtt_voice().getLocal_Path(), attachment.getAttachment().getAtt_voice().getLocal_Path())
                    && uploadAttachment.getFrom() == attachment.getFrom() && TextUtils.equals(attachment.getId(), uploadAttachment.getId())) {
                // A match still at 0 is in flight and blocks a new upload; a finished match is
                // replaced by the new object at the end of the queue and uploaded again.
                if (attachment.getIsUploaded() == 0) {
                    //当前已正在上传中，直接return
                    isExist = true;
                    break;
                }
                // The break right after remove keeps the for-each from advancing over the changed
                // list.
                pendingAttachments.remove(attachment);
                break;
            }
        }
        if (!isExist) {
            pendingAttachments.add(uploadAttachment);
            ArrayList<UploadAttachment> uploadAttachments = new ArrayList<>();
            uploadAttachments.add(uploadAttachment);
            // uploadVoices gets a one-element list, so only this attachment starts.
            uploadVoices(uploadAttachments);
        }
    }

    /**
     * 将音频附件列表加入等待队列
     */
    public void enqueueAll(ArrayList<UploadAttachment> uploadAttachments) {
        // The list must be non-null, and it is edited in place, so dropped entries are removed
        // from the caller's list too.
        if (uploadAttachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < uploadAttachments.size(); i++) {
            UploadAttachment uploadAttachment = uploadAttachments.get(i);
            boolean isExist = false;
            // An entry stays only if it has no objectId2, has a local path and matches no queued
            // entry in any state; enqueue, by contrast, replaces matches that have finished.
            if (TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(uploadAttachment.getAttachment().getAtt_voice().getLocal_Path())) {
                //当前新加入待上传队列的项尚未上传
                //判断该上传附件是否已存在于待上传队列中
                for (UploadAttachment attachment : pendingAttachments) {
                    if (attachment.getAttachmentType() == uploadAttachment.getAttachmentType() && TextUtils.equals(uploadAttachment.getAttachment().getAtt_voice().getLocal_Path(), attachment.getAttachment().getAtt_voice().getLocal_Path())
                            && uploadAttachment.getFrom() == attachment.getFrom() && TextUtils.equals(attachment.getId(), uploadAttachment.getId())) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    // With [A, B, C] where B is already queued, i=1 removes B, i-- makes it 0 and
                    // the loop's i++ brings it back to 1, which is now C, so no entry is skipped.
                    uploadAttachments.remove(i);
                    i--;
                }
            } else {
                uploadAttachments.remove(i);
                i--;
            }
        }
        if (!uploadAttachments.isEmpty()) {
            // The remaining entries are queued and then uploaded as one batch.
            pendingAttachments.addAll(uploadAttachments);
            uploadVoices(uploadAttachments);
        }
    }

    /**
     * 将音频加入上传队列等待上传
     *
     * @param id         附件所属 专属id
     * @param from       附件所在 专属位置 详见个各code
     * @param attachment 附件
     */
    public void enqueueVoice(Attachment attachment, String id, int from) {
        // A non-empty id is required here, unlike in enqueue, and the attachment's voice must be
        // non-null.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_VOICE || TextUtils.isEmpty(id)) {
            return;
        }
        if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
            return;
        }
        boolean isExist = false;
        //先判断待上传队列是否已存在该待上传附件，存在则直接移除之后重新加入队尾
        for (int i = 0; i < pendingAttachments.size(); i++) {
            UploadAttachment attachmentT = pendingAttachments.get(i);
            // Matching here uses local path, from and id, without the type check that enqueue
            // adds.
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), attachmentT.getAttachment().getAtt_voice().getLocal_Path())
                    && from == attachmentT.getFrom() && TextUtils.equals(id, attachmentT.getId())) {
                // An entry still at 0 is in flight, so nothing is queued again.
                if (attachmentT.getIsUploaded() == 0) {
                    return;
                }
                isExist = true;
                // Because the entry is removed before enqueue runs, enqueue does not find it again
                // and appends it with status 0, which starts a fresh upload.
                pendingAttachments.remove(i);
                attachmentT.setIsUploaded(0);
                enqueue(attachmentT);
                break;
            }
        }
        if (!isExist) {
            // A new entry is built with status 0 and voice type and is queued the same way.
            UploadAttachment uploadAttachment = new UploadAttachment();
            uploadAttachment.setAttachment(attachment);
            uploadAttachment.setId(id);
            uploadAttachment.setFrom(from);
            uploadAttachment.setAttachmentType(Attachment.TYPE_VOICE);
            uploadAttachment.setIsUploaded(0);
            enqueue(uploadAttachment);
        }
    }

    /**
     * @param attachment 查询某个特定音频附件上传状态
     */
    public int getUploadStatus(Attachment attachment, int from, String id) {
        // Returns -1 for a non-voice attachment or one not in the queue. Successful uploads leave
        // the queue, so 1 here marks a finished attempt that did not succeed, and 0 marks an entry
        // not yet marked finished.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_VOICE) {
            return -1;
        }

        for (int i = 0; i < pendingAttachments.size(); i++) {
            UploadAttachment attachmentT = pendingAttachments.get(i);
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), attachmentT.getAttachment().getAtt_voice().getLocal_Path())
                    && attachmentT.getFrom() == from && TextUtils.equals(id, attachmentT.getId())) {
                return attachmentT.getIsUploaded();
            }
        }
        return -1;
    }

    /**
     * 获取待同步数据总数
     */
    public int getPendingCount() {
        // Counts entries not marked 1, that is those waiting or running; null entries are skipped.
        if (pendingAttachments.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (UploadAttachment attachment : pendingAttachments) {
            if (attachment != null && attachment.getIsUploaded() != 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Empties the queue and stops every started task that has not yet completed.
     */
    public void cancelAll() {
        pendingAttachments.clear();
        if (uploader != null) {
            uploader.cancel(true);
        }
        // A copy of the set is iterated, so the loop never runs over a set that is being changed.
        for (CloudUploadTask task : new ArrayList<>(uploaders)) {
            task.cancel(true);
        }
        uploaders.clear();
    }

}
