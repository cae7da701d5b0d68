/*
 * Uploads the files attached to a note and then saves the note to a server. It runs as an
 * IntentService, so started intents are handled one at a time on a worker thread. Static helpers
 * build intents for three actions: upload one file, process a stored upload task, or save note
 * data directly. Upload callbacks lead into finishSyncTask on success or finishUploadTask on
 * failure, and both update the note and its tasks through NoteDataManager. When no task is left at
 * status 0 or 2, pushNoteToServer sends the note, and local broadcasts keyed by item or note id
 * report progress and outcomes.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.broadcast.UploadBroadCastReceiver;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadService extends IntentService {

    /**
     * Each action string picks one branch in onHandleIntent. Upload intents carry all three extras
     * below, while save-data intents carry only the note id.
     */
    private static final String ACTION_UPLOAD_FILE = "com.selnevio.recordereditor.service.action.UPLOAD_FILE";

    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.NOTE_ID";
    private static final String EXTRA_FILE_ID = "com.selnevio.recordereditor.service.extra.FILE_ID";
    private static final String EXTRA_FILE_PATH = "com.selnevio.recordereditor.service.extra.FILE_PATH";

    /**
     * Unlike ACTION_UPLOAD_FILE, this action first marks the stored upload task through
     * removeUploadTask and then uploads.
     */
    private static final String ACTION_SYNC_ALL = "com.selnevio.recordereditor.service.action.sync_all";
    private static final String ACTION_SAVE_DATA = "com.selnevio.recordereditor.service.action.save_data";

    /**
     * IntentService needs a no-argument constructor, and the name is given to its worker thread.
     */
    public UploadService() {
        super("UploadService");
    }

    /**
     * Uploads a file directly without marking any stored task first, though the upload result
     * still goes through finishSyncTask or finishUploadTask.
     */
    public static void enqueueUpload(Context ctx, String noteId, String fileId, String filePath) {
        Intent it = new Intent(ctx, UploadService.class);
        it.setAction(ACTION_UPLOAD_FILE);
        it.putExtra(EXTRA_NOTE_ID, noteId);
        it.putExtra(EXTRA_FILE_ID, fileId);
        it.putExtra(EXTRA_FILE_PATH, filePath);
        ctx.startService(it);
    }

    /**
     * 入口方法
     *  获取该笔记的上传任务，获取到则逐个开启service上传，否则，开启service直接保存数据
     */
    public static void syncNote(Context ctx, String noteId) {
        // A null note id does nothing: no task lookup and no intent.
        if (noteId != null) {
            NoteDataManager nm = new NoteDataManager(ctx);
            //获取该笔记的所有上传任务
            List<UploadTask> tasks = nm.getUploadTasks(noteId);
            //若此时有上传任务，开始enqueue
            if (tasks != null && tasks.size() > 0) {
                // One intent per stored task. The service handles them in the order they were
                // started, each going through processUploadTask.
                for (UploadTask task : tasks) {
                    Intent it = new Intent(ctx, UploadService.class);
                    it.setAction(ACTION_SYNC_ALL);
                    it.putExtra(EXTRA_NOTE_ID, noteId);
                    it.putExtra(EXTRA_FILE_ID, task.getItemId());
                    it.putExtra(EXTRA_FILE_PATH, task.getLocalFilePath());
                    ctx.startService(it);
                }
            } else {
                // With no upload tasks there is nothing to send first, so the note is saved
                // directly; onHandleIntent pushes it only when its status is 1 or 4.
                Intent it = new Intent(ctx, UploadService.class);
                it.setAction(ACTION_SAVE_DATA);
                it.putExtra(EXTRA_NOTE_ID, noteId);
                ctx.startService(it);
            }
        }
    }

    /**
     * Static synchronized locks the class, so it only serializes callers of this method while they
     * build and start the intent.
     */
    public static synchronized void enqueueSyncAll(Context ctx, String noteId, String audioPath, String uploadTaskFileId) {
        Intent it = new Intent(ctx, UploadService.class);
        it.setAction(ACTION_SYNC_ALL);
        it.putExtra(EXTRA_NOTE_ID, noteId);
        it.putExtra(EXTRA_FILE_ID, uploadTaskFileId);
        it.putExtra(EXTRA_FILE_PATH, audioPath);
        ctx.startService(it);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_UPLOAD_FILE.equals(action)) {
                final String fileId = intent.getStringExtra(EXTRA_FILE_ID);
                final String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                uploadFile(noteId, fileId, filePath);
            } else if (ACTION_SYNC_ALL.equals(action)) {
                final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                final String fileId = intent.getStringExtra(EXTRA_FILE_ID);
                final String filePath = intent.getStringExtra(EXTRA_FILE_PATH);
                processUploadTask(noteId, fileId, filePath);
            } else if (ACTION_SAVE_DATA.equals(action)) {
                final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                NoteDataManager nm = new NoteDataManager(this);
                NoteInfo note = nm.findNote(noteId);
                // Only notes at status 1 or 4 are pushed; a missing note or any other status is
                // ignored.
                if (note != null && (note.getStatu() == 1 || note.getStatu() == 4)) {
                    pushNoteToServer(note);
                }
            }
        }
    }

    /**
     * An empty note id skips the call, while an empty file id is passed on unchanged.
     */
    private synchronized void removeUploadTask(String noteId, String fileId) {
        if (!TextUtils.isEmpty(noteId)) {
            NoteDataManager nm = new NoteDataManager(this);
            nm.markUploadTaskDone(noteId, fileId);
        }
    }

    /**
     * Failure path for one uploaded item. For an audio task, a non-empty URL is written into the
     * content's recordFileUrl and the note returns to status 1. For other tasks, an item error is
     * broadcast. In both cases the task is set to status 2, the status finishSyncTask later counts
     * as failed.
     */
    private synchronized void finishUploadTask(String noteId, String uploadTaskFileId, String fileUrl) {
        if (!TextUtils.isEmpty(noteId) && !TextUtils.isEmpty(uploadTaskFileId)) {
            NoteDataManager nm = new NoteDataManager(this);
            //使用itemid获取任务
            UploadTask task = nm.getUploadTask(noteId, uploadTaskFileId);
            //获取note
            NoteInfo note = null;
            note = nm.findNote(noteId);
            if(task!=null && note!=null) {
                if (task.isNoteAudioFlag()) {
                    if (!TextUtils.isEmpty(note.getContent()) && !TextUtils.isEmpty(fileUrl)) {
                        // The non-empty content check keeps an empty string from being parsed as
                        // JSON.
                        JSONObject obj = JSONObject.parseObject(note.getContent());
                        obj.put("recordFileUrl", fileUrl);
                        note.setContent(obj.toJSONString());
                    }
                    note.setStatu(1);
                } else {
                    //发送广播通知上传失败
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                    Intent intent = new Intent();
                    intent.setAction(UploadBroadCastReceiver.ACTION_FINISH_ERROR);
                    intent.putExtra("itemId", uploadTaskFileId);
                    broadcastManager.sendBroadcast(intent);
                }
                // The note is saved even when its content was left unchanged, and this happens
                // before the task's own status change.
                nm.saveNote(note);
                task.setStatu(2);
                nm.updateUploadTask(task);
            }
            //若该笔记只剩一个上传任务，更新笔记状态
            List<UploadTask> tasks = nm.getUploadTasks(noteId);
            if(tasks!=null && tasks.size()==1 && note!=null){
                note.setStatu(1);
                nm.saveNote(note);
                //发送广播通知笔记保存失败了
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                Intent intent = new Intent();
                intent.setAction(UploadBroadCastReceiver.ACTION_ERROR_SAVE);
                intent.putExtra("noteId", noteId);
                broadcastManager.sendBroadcast(intent);
            }

        }
    }

    /**
     * Success path for one uploaded item. It locks the same monitor as the synchronized instance
     * methods above, so a success and a failure for this service cannot update tasks at the same
     * time.
     */
    private void finishSyncTask(String noteId, String uploadTaskFileId, String fileUrl) {
        synchronized (this) {
            if (!TextUtils.isEmpty(noteId) && !TextUtils.isEmpty(uploadTaskFileId)) {
                NoteDataManager nm = new NoteDataManager(this);
                UploadTask task = nm.getUploadTask(noteId, uploadTaskFileId);
                NoteInfo note = nm.findNote(noteId);
                if (task != null && note != null) {
                    if (task.isNoteAudioFlag()) {
                        // Unlike finishUploadTask, the content is parsed without an emptiness
                        // check; only the URL is checked.
                        if (!TextUtils.isEmpty(fileUrl)) {
                            JSONObject obj = JSONObject.parseObject(note.getContent());
                            obj.put("recordFileUrl", fileUrl);
                            note.setContent(obj.toJSONString());
                        }
                        note.setStatu(1);
                    } else if (note.getContent() != null) {
                        JSONObject obj = JSONObject.parseObject(note.getContent());
                        // Converting the JSON array back to text gives a typed VoiceNoteItem list.
                        List<VoiceNoteItem> objs = JSONArray.parseArray(obj.getJSONArray("noteObjects").toJSONString(), VoiceNoteItem.class);
                        JSONArray objValue = new JSONArray();
                        if (objs.size() > 0) {
                            // Trace: items [IMAGE, VOICE, IMAGE, VIDEO] yield previews IMAGE,
                            // VOICE, IMAGE. The VIDEO is skipped because one non-image preview is
                            // already taken.
                            int imgCount = 0;
                            int otherTypeCount = 0;
                            for (int i = 0; i < objs.size(); i++) {
                                VoiceNoteItem item = objs.get(i);
                                // Items are scanned in order and the uploaded item gets its url
                                // and status. Preview entries are built from every item, up to 3
                                // images and 1 item of another type.
                                if (item.getId().equals(uploadTaskFileId)) {
                                    // Every item whose id matches gets the URL and status 3, so
                                    // duplicate ids are all updated.
                                    item.setFileUrl(fileUrl);
                                    item.setStatu(3);
                                    objs.set(i, item);
                                }
                                if (imgCount < 3 && item.getFileType() == VoiceNoteItem.Type.IMAGE) {
                                    PreviewItem p = new PreviewItem(item);
                                    objValue.add(JSONObject.toJSON(p));
                                    imgCount++;
                                }
                                if (otherTypeCount < 1 && (item.getFileType() == VoiceNoteItem.Type.VIDEO
                                        || item.getFileType() == VoiceNoteItem.Type.VOICE
                                        || item.getFileType() == VoiceNoteItem.Type.ELNOREN_NOTE
                                        || item.getFileType() == VoiceNoteItem.Type.NEW_NOTE
                                        || item.getFileType() == VoiceNoteItem.Type.DOCUMENT)) {
                                    PreviewItem p = new PreviewItem(item);
                                    objValue.add(JSONObject.toJSON(p));
                                    otherTypeCount++;
                                }
                            }
                        }
                        // objectvalue holds the preview array, and an empty noteObjects list
                        // leaves it as an empty array string.
                        note.setObjectvalue(objValue.toJSONString());
                        // The updated list is written back as a JSON array so the content keeps
                        // the new URL and status.
                        obj.put("noteObjects", JSONArray.parseArray(JSONArray.toJSONString(objs)));
                        note.setContent(obj.toJSONString());
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Update time uses the same "yyyy-MM-dd HH:mm:ss" form that pushNoteToServer
                    // sends.
                    note.setUpdateTime(format.format(new Date()));
                    nm.saveNote(note);
                }
                // The finished task is deleted even when the task or note lookup returned null, so
                // it is never counted again below.
                nm.deleteUploadTask(noteId, uploadTaskFileId);
                // Tasks at status 0 are still waiting, and status 2 is what finishUploadTask sets
                // on a failed upload.
                List<UploadTask> taskList = nm.getUploadTasksByStatus(noteId, 0);
                List<UploadTask> errorList = nm.getUploadTasksByStatus(noteId, 2);

                //分别代表存在全部完成笔记和存在错误任务的笔记
                if (note != null && note.getStatu() == 1 &&
                        (taskList == null || taskList.size() == 0) && (errorList == null || errorList.size() == 0)) {
                    // The note is pushed only when it is at status 1 and no task is left at status
                    // 0 or 2. Example: the last of three attachments succeeds with no earlier
                    // failures, so both lists are empty and the push happens.
                    pushNoteToServer(note);
                    Log.i("test3333", JSONObject.toJSONString(note));
                }else if(note!=null && errorList!=null && errorList.size()>0 && (taskList==null || taskList.size()==0)){
                    // Some uploads failed and none are waiting, so the note returns to status 1
                    // and a save error is broadcast. While tasks remain at status 0, neither
                    // branch runs and a later completion re-checks.
                    note.setStatu(1);
                    nm.saveNote(note);
                    //发送广播通知笔记保存失败了
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                    Intent intent = new Intent();
                    intent.setAction(UploadBroadCastReceiver.ACTION_ERROR_SAVE);
                    intent.putExtra("noteId", noteId);
                    broadcastManager.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Builds the save request from the note's content: a preview list using the same three-image,
     * one-other rule as finishSyncTask, per-type presence flags, and a JSON body. The server reply
     * then decides whether the local note is deleted or marked saved.
     */
    private void pushNoteToServer(NoteInfo note) {
        // Keyed by item type, so repeated types collapse to one entry and containsKey later yields
        // the "1"/"0" flags.
        Map<Object, String> _flags = new HashMap<Object, String>();
        JSONObject content = JSONObject.parseObject(note.getContent());
        List<VoiceNoteItem> objs = JSONArray.parseArray(content.getJSONArray("noteObjects").toJSONString(), VoiceNoteItem.class);
        JSONArray obj_values = new JSONArray();
        if (objs != null) {
            int imgCount = 0;
            int otherTypeCount = 0;
            for (VoiceNoteItem item : objs) {
                //使用HashMap获取各种类型附件标志
                _flags.put(item.getFileType(), "1");

                if (imgCount < 3 && item.getFileType() == VoiceNoteItem.Type.IMAGE) {
                    PreviewItem p = new PreviewItem(item);
                    obj_values.add(JSONObject.toJSON(p));
                    imgCount++;
                }
                if (otherTypeCount < 1 && (item.getFileType() == VoiceNoteItem.Type.VIDEO
                        || item.getFileType() == VoiceNoteItem.Type.VOICE
                        || item.getFileType() == VoiceNoteItem.Type.ELNOREN_NOTE
                        || item.getFileType() == VoiceNoteItem.Type.NEW_NOTE
                        || item.getFileType() == VoiceNoteItem.Type.DOCUMENT)) {
                    PreviewItem p = new PreviewItem(item);
                    obj_values.add(JSONObject.toJSON(p));
                    otherTypeCount++;
                }

            }
        }

        //判断保存到服务器时，是要新增还是更新
        boolean voiceFlag = note.getNoteId().startsWith("voice_");

        RequestParams params = new RequestParams("http://notes.example/newnote/savenote");

        // The whole request is one JSON object with notetype and from fixed at "2".
        JSONObject p = new JSONObject();
        p.put("title", note.getTitle());
        p.put("content", note.getContent());
        p.put("notetype", "2");
        p.put("username", note.getUsername());
        p.put("userid", note.getUserId());
        p.put("userid", note.getUserId());
        p.put("abstracttext", note.getAbstractText());
        p.put("objectvalue", obj_values.toJSONString());
        p.put("from", "2");
        //更新时使用的是create time，
        String createTime = note.getCreateTime();
        // When the note has no create time, the current time is sent instead, so createtime is
        // never empty.
        if (TextUtils.isEmpty(createTime)) {
            Log.i("EditorActivityTimeTag", "createTime is null");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTime = format.format(new Date());
        }
        Log.i("EditorActivityTimeTag", createTime);
        p.put("createtime", createTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        p.put("updatetime", format.format(new Date()));
        // Each flag is "1" when at least one item has that type. islink is fixed at "0", and
        // NEW_NOTE items get a preview but no flag.
        p.put("isvideo", _flags.containsKey(VoiceNoteItem.Type.VIDEO) ? "1" : "0");
        p.put("isfile", _flags.containsKey(VoiceNoteItem.Type.DOCUMENT) ? "1" : "0");
        p.put("islink", "0");
        p.put("ispic", _flags.containsKey(VoiceNoteItem.Type.IMAGE) ? "1" : "0");
        p.put("isaudio", _flags.containsKey(VoiceNoteItem.Type.VOICE) ? "1" : "0");
        p.put("isnote", _flags.containsKey(VoiceNoteItem.Type.ELNOREN_NOTE) ? "1" : "0");
        p.put("isplaintext", _flags.containsKey(VoiceNoteItem.Type.TEXT) ? "1" : "0");
        p.put("noteid", note.getNoteId());
        // The JSON text is added as an unnamed body parameter, not as separate fields.
        params.addBodyParameter(null, p.toJSONString());
        // Held in a final local so the callbacks below can use it after this method returns.
        final String noteId = note.getNoteId();
        // Ids starting with "voice_" are sent with POST as new notes, and other ids with PUT.
        x.http().request(
                voiceFlag ? HttpMethod.POST : HttpMethod.PUT,//根据noteId，判断是否为新建笔记
                params, new Callback.CommonCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSaveResponse((String) result);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                    // Only a true "statu" counts as saved. A "voice_" note is then deleted locally
                    // and any other note is set to status 2, followed by a finish broadcast with
                    // allData set. A false "statu" changes nothing and sends no broadcast.
                    public void handleSaveResponse(String result) {
                        JSONObject ret = JSONObject.parseObject(result);
                        if (ret.getBoolean("statu")) {
                            NoteDataManager dataManager = new NoteDataManager(UploadService.this);
                            if (noteId.startsWith("voice_")) {

                                dataManager.deleteLocalNote(noteId);
                            } else {
                                dataManager.updateNoteStatus(noteId, 2);
                            }

                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
                            Intent intent = new Intent();
                            intent.setAction(UploadBroadCastReceiver.ACTION_FINISH_SAVE);
                            intent.putExtra("allData", true);
                            broadcastManager.sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed save puts the note back to status 1 and broadcasts a save error
                        // for its id.
                        NoteDataManager dataManager = new NoteDataManager(UploadService.this);
                        dataManager.updateNoteStatus(note.getNoteId(), 1);
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
                        Intent intent = new Intent();
                        intent.setAction(UploadBroadCastReceiver.ACTION_ERROR_SAVE);
                        intent.putExtra("noteId", noteId);
                        broadcastManager.sendBroadcast(intent);

                    }

                    @Override
                    public void onFinished() {

                    }


                });
    }

    /**
     * An empty path broadcasts an item error without touching tasks. A path whose file is missing
     * shows a toast and nothing else. Otherwise the file is posted as a multipart upload whose
     * callbacks report progress and hand the result to finishSyncTask or finishUploadTask.
     */
    private void uploadFile(final String noteId, final String itemId, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction(UploadBroadCastReceiver.ACTION_FINISH_ERROR);
            intent.putExtra("itemId", itemId);
            broadcastManager.sendBroadcast(intent);
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                // The file goes in a multipart body part named "file".
                RequestParams params = new RequestParams("http://203.0.113.10/file-apis/upload");
                params.addBodyParameter("file", new File(filePath));
                params.setMultipart(true);
                x.http().post(params, new Callback.ProgressCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleUploadResponse((String) result);
                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The item error is broadcast first, then the failure is recorded in the
                        // stored task through finishUploadTask.
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
                        Intent intent = new Intent();
                        intent.setAction(UploadBroadCastReceiver.ACTION_FINISH_ERROR);
                        intent.putExtra("itemId", itemId);
                        broadcastManager.sendBroadcast(intent);
                        finishUploadTask(noteId, itemId, filePath);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Progress is an integer percentage; for example, 512 of 2048 bytes gives
                        // 25.
                        int percent = (int) (current * 100 / total);
                        //send broadcast here
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
                        Intent intent = new Intent();
                        intent.setAction(UploadBroadCastReceiver.ACTION_UPLOADING);
                        intent.putExtra("itemId", itemId);
                        intent.putExtra("percent", percent);
                        broadcastManager.sendBroadcast(intent);
                    }

                    public void handleUploadResponse(String result) {
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UploadService.this);
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject ret = JSONObject.parseObject(result);
                            Log.i("test3333", result.toString());
                            // Both "success" and "exist" count as uploaded, and the download URL
                            // is built from the returned objectid.
                            if ("success".equals(ret.getString("status")) || "exist".equals(ret.getString("status"))) {
                                String objectid = ret.getString("objectid");
                                String fileUrl = "http://files.example/download/" + objectid;
                                //广播上传成功的消息
                                Intent intent = new Intent();
                                intent.setAction(UploadBroadCastReceiver.ACTION_FINISH_UPLOAD);
                                intent.putExtra("url", fileUrl);
                                intent.putExtra("itemId", itemId);
                                broadcastManager.sendBroadcast(intent);
                                // After the item broadcast, finishSyncTask updates the note and
                                // may push it to the server.
                                finishSyncTask(noteId, itemId, fileUrl);
                            } else {
                                // Any other status is treated as a failed upload: an item error is
                                // broadcast and the task is recorded through finishUploadTask.
                                Intent intent = new Intent();
                                intent.setAction(UploadBroadCastReceiver.ACTION_FINISH_ERROR);
                                intent.putExtra("itemId", itemId);
                                broadcastManager.sendBroadcast(intent);
                                finishUploadTask(noteId, itemId, filePath);
                            }
                        } else {
                            // An empty response is handled the same way as a failed status.
                            Intent intent = new Intent();
                            intent.setAction(UploadBroadCastReceiver.ACTION_FINISH_ERROR);
                            intent.putExtra("itemId", itemId);
                            broadcastManager.sendBroadcast(intent);
                            finishUploadTask(noteId, itemId, filePath);
                        }
                    }
                });
            } else {
                // No broadcast is sent and no task is changed here, so a missing file is shown to
                // the user and nothing else.
                Toast.makeText(this, "文件不存在，无法上传！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The stored task is marked through markUploadTaskDone before the upload starts, and the
     * upload's outcome is then recorded by finishSyncTask or finishUploadTask.
     */
    private void processUploadTask(String noteId, String fileId, String filePath) {
        removeUploadTask(noteId, fileId);
        uploadFile(noteId, fileId, filePath);
    }
}
