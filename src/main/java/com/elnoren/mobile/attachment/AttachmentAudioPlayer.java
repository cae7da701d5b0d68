/*
 * Plays voice attachments from a caller's list through the shared AudioPlayerManager, using one
 * process-wide instance. A play call checks the overlay permission first. checkAndPlay then drops
 * fast repeat taps and refuses during a voice call, and on a mobile network it may ask before
 * continuing. startPlayback keeps only voice attachments and either prepares the player at once or
 * connects first and prepares from onConnected. The manager then calls back into the listener
 * fields: loadListener turns each entry into a local file or remote URL on a background task,
 * progressListener keeps one resume position per account in SharedPreferences, and stateListener
 * tracks the current attachment and notifies registered PlayStateListeners. The queue, startIndex
 * and sessionId must be set before preparePlayer runs, because every callback indexes into that
 * queue.
 */
package com.elnoren.mobile.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioLoadListener;
import com.elnoren.mobile.audioplayer.AudioLoaderCallback;
import com.elnoren.mobile.audioplayer.AudioPlayStateListener;
import com.elnoren.mobile.audioplayer.AudioPlayerManager;
import com.elnoren.mobile.audioplayer.PlaybackPositionStore;
import com.elnoren.mobile.audioplayer.PlayerServiceListener;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.listener.PlayStateListener;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.data.FileRelationDao;
import com.elnoren.mobile.study.launcher.PermissionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one playback session at a time; each successful startPlayback replaces the
 * queue, the start index and the Activity name.
 */
@NBSInstrumented
public class AttachmentAudioPlayer {
    /**
     * Base name of the preferences file; getPreferences appends an underscore and the account uid,
     * so each account keeps its own resume position.
     */
    public static final String PREF_NAME = "subject_audio";
    /**
     * Key of a single entry holding a JSON object with an audio id and a position; there is one
     * entry per account, so saving for one audio replaces the position saved for any other.
     */
    public static final String PLAY_POSITION_KEY = "subject_audio_play_position";
    private static final AttachmentAudioPlayer INSTANCE = new AttachmentAudioPlayer();
    /**
     * Class name of the Activity that started playback, or null when playback was started from a
     * non-Activity context; activityListener compares against it.
     */
    private String activityClassName;
    private Context appContext;
    /**
     * Allows one automatic pause per session; startPlayback resets it to true and activityListener
     * clears it after pausing.
     */
    private boolean autoPauseEnabled = true;
    /**
     * Set by stateListener for states 1 and 2 and cleared to null on every other state.
     */
    private Attachment currentAttachment;
    /**
     * Playlist id taken from the clock in preparePlayer; it stays -1 until the first playlist, and
     * position saves carrying any other id are ignored.
     */
    private long sessionId = -1L;
    /**
     * Last state reported to stateListener, returned as is by getPlayState.
     */
    private int playState = 0;
    /**
     * Position of the requested item within the voice-only queue, not within the caller's list.
     */
    private int startIndex;
    /**
     * Voice-only queue for the current session; the manager's indexes in loadListener,
     * progressListener and stateListener all refer to this list.
     */
    private List<Attachment> attachments = new ArrayList();

    public static AttachmentAudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Playback needs the overlay permission for the floating player view. Without it the user sees
     * a tip, the system settings screen is requested and nothing plays, so the caller has to call
     * play again once permission is granted.
     */
    public void play(Activity activity, List<Attachment> attachments, int index) {
        if (!PermissionUtils.canDrawOverlays(activity)) {
            Toaster.showText(activity, R.string.public_permission_tip_allow_system_alert_window);
            PermissionUtils.requestPermission(activity, "android.settings.action.MANAGE_OVERLAY_PERMISSION");
        } else {
            checkAndPlay(activity, attachments, index);
        }
    }

    /**
     * Same flow as the Activity variant, but it takes the context from the fragment and requests
     * the permission through the fragment.
     */
    public void play(Fragment fragment, List<Attachment> attachments, int index) {
        if (!PermissionUtils.canDrawOverlays(fragment.getContext())) {
            Toaster.showText(fragment.getContext(), R.string.public_permission_tip_allow_system_alert_window);
            PermissionUtils.requestPermission(fragment, "android.settings.action.MANAGE_OVERLAY_PERMISSION");
        } else {
            checkAndPlay(fragment.getContext(), attachments, index);
        }
    }

    /**
     * Calls within 500 ms of the previous click and null lists are ignored. The file size is read
     * only when index points to a voice attachment with at least one non-blank object id, so a
     * local-only voice keeps size 0 and never triggers the dialog.
     */
    private void checkAndPlay(final Context context, final List<Attachment> attachments, final int index) {
        if (!CommonUtils.isFastClick(500L) && attachments != null) {
            if (VoiceCallManager.isInstanceActive()) {
                ToastUtils2.showToastRes(context, R.string.on_voice_call);
                return;
            }
            long audioFileLength = 0;
            if (index < attachments.size() && index >= 0) {
                Attachment att = attachments.get(index);
                if (att != null && att.getAttachmentType() == Attachment.TYPE_VOICE) {
                    AttVoice av = att.getAtt_voice();
                    if (!StringUtils.isBlank(av.getObjectId()) || !StringUtils.isBlank(av.getObjectId2())) {
                        audioFileLength = av.getFileLength();
                    }
                }
            }
            // Ask for confirmation before loading files over 2 MB
            if (!NetworkUtils.isMobileNetwork(context) || audioFileLength <= 2097152) {
                startPlayback(context, attachments, index);
                return;
            }
            // The dialog cannot be cancelled from outside its buttons. Only the positive button
            // goes on to startPlayback, with the same list and index.
            com.elnoren.core.widget.ConfirmDialog audioConfirmDialog = new com.elnoren.core.widget.ConfirmDialog(context);
            audioConfirmDialog.setMessage(R.string.comment_no_wifi_message_without_size);
            audioConfirmDialog.setCancelable(false);
            audioConfirmDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            audioConfirmDialog.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AttachmentAudioPlayer.this.startPlayback(context, attachments, index);
                }
            });
            audioConfirmDialog.show();
        }
    }

    /**
     * Only attachments of type 26 are queued, and index, which counts positions in the caller's
     * full list, is mapped to its position among the queued audio entries.
     */
    private void startPlayback(Context context, List<Attachment> attachments, int index) {
        if (attachments != null) {
            List<Attachment> audioAttachments = new ArrayList();
            int audioIndex = 0;
            // Worked example: for types [image, voice, voice, image, voice] and index 2, the only
            // voice before position 2 is position 1, so audioIndex is 1. That selects the voice at
            // position 2 in the queue [1, 2, 4]. If index points to a non-voice entry, audioIndex
            // lands on the next voice after it, when one exists.
            for (int i = 0; i < attachments.size(); i++) {
                Attachment att = attachments.get(i);
                if (att != null && att.getAttachmentType() == Attachment.TYPE_VOICE) {
                    if (i < index) {
                        audioIndex++;
                    }
                    audioAttachments.add(att);
                }
            }
            // A list without voice attachments changes nothing, and any current session keeps
            // playing.
            if (!audioAttachments.isEmpty()) {
                this.activityClassName = null;
                this.autoPauseEnabled = true;
                if (context instanceof Activity) {
                    this.activityClassName = ((Activity) context).getComponentName().getClassName();
                }
                // The application context is kept because loadListener and getPreferences use it
                // later, after the calling screen may be gone.
                this.appContext = context.getApplicationContext();
                // The manager releases current playback before the shared queue is replaced.
                AudioPlayerManager.getInstance().releaseWithReason(0);
                this.attachments.clear();
                this.attachments.addAll(audioAttachments);
                this.startIndex = audioIndex;
                // When already connected, the playlist starts at once; otherwise
                // playerListener.onConnected calls preparePlayer after the service connects.
                if (AudioPlayerManager.getInstance().isConnected()) {
                    preparePlayer();
                } else {
                    AudioPlayerManager.getInstance().connect(context, this.playerListener);
                }
            }
        }
    }

    /**
     * All callbacks are registered before the playlist starts, so the manager's first load and
     * state calls reach this instance. Each Audio carries only a title and a duration, for example
     * a voice length of 45 gives 45000. The actual source is resolved per index later by
     * loadListener.
     */
    private void preparePlayer() {
        AudioPlayerManager.getInstance().showFloatView(1);
        AudioPlayerManager.getInstance().setAudioDataLoader(this.loadListener);
        AudioPlayerManager.getInstance().setPlayRecorder(this.progressListener);
        AudioPlayerManager.getInstance().setStateListener(this.stateListener);
        AudioPlayerManager.getInstance().setPauseListener(this.activityListener);
        List<Audio> dataList = new ArrayList();
        for (Attachment att : this.attachments) {
            AttVoice av = att.getAtt_voice();
            Audio audio = new Audio();
            audio.setTitle(av.getFileTitle());
            audio.setDuration(av.getVoiceLength() * 1000);
            dataList.add(audio);
        }
        // A fresh timestamp per playlist lets progressListener drop saves and clears that come
        // from an older playlist.
        this.sessionId = System.currentTimeMillis();
        AudioPlayerManager.getInstance().startPlaylist(this.sessionId, null, dataList, this.startIndex);
    }

    /**
     * This and the next two controls each ignore fast repeated clicks and otherwise forward to one
     * manager call: stopPlayback, release and finishPlayback respectively.
     */
    public void pausePlayback() {
        if (!CommonUtils.isFastClick()) {
            AudioPlayerManager.getInstance().stopPlayback();
        }
    }

    public void playNextAudio() {
        if (!CommonUtils.isFastClick()) {
            AudioPlayerManager.getInstance().release();
        }
    }

    public void playPreviousAudio() {
        if (!CommonUtils.isFastClick()) {
            AudioPlayerManager.getInstance().finishPlayback();
        }
    }

    /**
     * The manager calls loadAudio for each index it needs. Only one load runs at a time, because a
     * new request cancels any unfinished earlier task.
     */
    private AudioLoaderCallback loadListener = new AudioLoaderCallback() {
        AsyncTask<Attachment, Integer, Result> task;

        @Override
        public void loadAudio(final long sessionId, final int index, final AudioLoadListener callback) {
            // cancel(true) may interrupt the older task's thread, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so the older callback never gets a result.
            if (!(this.task == null || this.task.isCancelled())) {
                this.task.cancel(true);
            }
            this.task = new AsyncTask<Attachment, Integer, Result>() {
                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before the background work starts.
                    if (callback != null) {
                        callback.onLoadStart(sessionId, index);
                    }
                }

                @Override
                protected Result doInBackground(Attachment... params) {
                    return loadAttachment(params);
                }

                protected Result loadAttachment(Attachment... params) {
                    Result result = new Result();
                    try {
                        // Checks run in this order. A non-empty objectId2 always goes to the
                        // status endpoint. Otherwise a blank local path goes to the media endpoint
                        // using objectId. Otherwise the local file is used if it exists, and if
                        // not the result gets status 0 with the fixed message.
                        Attachment att = params[0];
                        AttVoice voice = att.getAtt_voice();
                        String path = voice.getLocal_Path();
                        if (!StringUtils.isEmpty(voice.getObjectId2()) || StringUtils.isBlank(path)) {
                            String url;
                            if (StringUtils.isEmpty(voice.getObjectId2())) {
                                url = ApiUrls.mediaUrl(voice.getObjectId());
                                // The fetch runs on the background thread; handleMsgResult then
                                // fills in the status and data from the reply.
                                result.setRawData(NetworkUtils.fetchString(url));
                                AttachmentAudioPlayer.this.handleMsgResult(att, result);
                            } else {
                                url = ApiUrls.ananasAudioStatusUrl(att.getAtt_voice().getObjectId2());
                                result.setRawData(NetworkUtils.fetchString(url));
                                AttachmentAudioPlayer.this.handleUrlResult(att, result);
                            }
                        } else if (new File(path).exists()) {
                            result.setStatus(1);
                            result.setData(path);
                        } else {
                            result.setStatus(0);
                            result.setMessage("\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DataParser.processError(AttachmentAudioPlayer.this.appContext, result, e, null);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    deliverResult(result);
                }

                // Status 1 means the data holds either a local path or a remote URL, and it goes
                // to onResult. Every other status goes to onError with the result's message.
                protected void deliverResult(Result result) {
                    if (result.getStatus() == 1) {
                        String audioPath = (String) result.getData();
                        if (callback != null) {
                            callback.onResult(sessionId, index, audioPath);
                            return;
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(sessionId, index, null, result.getMessage());
                    }
                }
            };
            // The attachment is read from the current queue on the main thread when the task
            // starts, so index must be within that queue.
            this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Attachment[]{AttachmentAudioPlayer.this.attachments.get(index)});
        }
    };
    /**
     * Saves and clears apply only to the current sessionId. Restore ignores sessionId and matches
     * by audio id instead.
     */
    private PlaybackPositionStore progressListener = new PlaybackPositionStore() {
        @Override
        public void savePosition(long sessionId, int index, int position) {
            // A position of zero or less is never saved on this path.
            if (AttachmentAudioPlayer.this.sessionId != -1 && sessionId == AttachmentAudioPlayer.this.sessionId && position > 0) {
                AttachmentAudioPlayer.this.savePlayPosition(index, position);
            }
        }

        @Override
        public void clearPosition(long sessionId) {
            if (AttachmentAudioPlayer.this.sessionId != -1 && sessionId == AttachmentAudioPlayer.this.sessionId) {
                AttachmentAudioPlayer.this.clearPlayPosition();
            }
        }

        @Override
        public int getSavedPosition(long sessionId, int index) {
            return AttachmentAudioPlayer.this.restorePlayPosition(index);
        }
    };
    /**
     * Pauses only when the paused Activity has the same class name as the one that started
     * playback. It does this once per session, because autoPauseEnabled is cleared afterwards.
     */
    private AudioPlayerManager.ActivityPauseListener activityListener = new AudioPlayerManager.ActivityPauseListener() {
        @Override
        public void onActivityPaused(Activity activity) {
            if (AttachmentAudioPlayer.this.autoPauseEnabled && StringUtils.isEqual(activity.getComponentName().getClassName(), AttachmentAudioPlayer.this.activityClassName)) {
                AudioPlayerManager.getInstance().pausePlayback();
                AttachmentAudioPlayer.this.autoPauseEnabled = false;
            }
        }
    };
    /**
     * Completes the connect path started in startPlayback; nothing happens on disconnect.
     */
    private PlayerServiceListener playerListener = new PlayerServiceListener() {
        @Override
        public void onConnected() {
            AttachmentAudioPlayer.this.preparePlayer();
        }

        @Override
        public void onDisconnected() {
        }
    };
    /**
     * States 1 and 2 first set currentAttachment from the manager's active index when that index
     * is inside the queue, then notify. Every other state notifies first and clears
     * currentAttachment afterwards, so listeners that call getCurrentAttachment during that
     * callback still see the previous attachment.
     */
    private AudioPlayStateListener stateListener = new AudioPlayStateListener() {
        @Override
        public void onPlayStateChanged(Context context, int playState) {
            AttachmentAudioPlayer.this.playState = playState;
            if (playState == 1 || playState == 2) {
                int index = AudioPlayerManager.getInstance().getActiveIndex();
                if (index >= 0 && AttachmentAudioPlayer.this.attachments != null && index < AttachmentAudioPlayer.this.attachments.size()) {
                    AttachmentAudioPlayer.this.currentAttachment = AttachmentAudioPlayer.this.attachments.get(index);
                }
                for (PlayStateListener listener : AttachmentAudioPlayer.this.listeners) {
                    if (listener != null) {
                        listener.onStateChanged();
                    }
                }
                return;
            }
            for (PlayStateListener listener2 : AttachmentAudioPlayer.this.listeners) {
                if (listener2 != null) {
                    listener2.onStateChanged();
                }
            }
            AttachmentAudioPlayer.this.currentAttachment = null;
        }
    };
    /**
     * As a HashSet it registers a repeated listener only once and calls listeners in no fixed
     * order. A listener must not add or remove listeners inside onStateChanged, because that
     * changes the set while stateListener iterates it and throws ConcurrentModificationException.
     */
    private Set<PlayStateListener> listeners = new HashSet();

    public interface AudioCallback {
        void onCallback();
    }

    /**
     * Depends on appContext, which only startPlayback sets, so no position method may run before a
     * session has started. For example, uid 12345 gives the file subject_audio_12345.
     */
    private SharedPreferences getPreferences() {
        return this.appContext.getSharedPreferences(PREF_NAME + "_" + AccountManager.getInstance().getAccount().getUid(), Context.MODE_PRIVATE);
    }

    private void clearPlayPosition() {
        // commit writes synchronously on the calling thread.
        getPreferences().edit().remove("subject_audio_play_position").commit();
    }

    /**
     * The id is chosen in this order: objectId, then objectId2, then the local path.
     * restorePlayPosition uses the same order, and the two must stay in step. The entry then looks
     * like {"id":"abc","position":30500}.
     */
    private void savePlayPosition(int index, int position) {
        if (index >= 0 && index < this.attachments.size()) {
            SharedPreferences sp = getPreferences();
            if (position <= 0) {
                sp.edit().remove("subject_audio_play_position").commit();
                return;
            }
            try {
                AttVoice av = this.attachments.get(index).getAtt_voice();
                String id;
                if (!StringUtils.isEmpty(av.getObjectId())) {
                    id = av.getObjectId();
                } else if (!StringUtils.isEmpty(av.getObjectId2())) {
                    id = av.getObjectId2();
                } else {
                    id = av.getLocal_Path();
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("position", position);
                sp.edit().putString("subject_audio_play_position", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject)).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the saved position only when the stored id matches the audio at index, and -1
     * otherwise. Index 0 passes the first check even with an empty queue; there, and for negative
     * indexes, the list access throws, the exception is caught, and -1 is returned.
     */
    private int restorePlayPosition(int index) {
        if (index > 0 && index >= this.attachments.size()) {
            return -1;
        }
        SharedPreferences sp = getPreferences();
        try {
            AttVoice av = this.attachments.get(index).getAtt_voice();
            String id;
            if (!StringUtils.isEmpty(av.getObjectId())) {
                id = av.getObjectId();
            } else if (!StringUtils.isEmpty(av.getObjectId2())) {
                id = av.getObjectId2();
            } else {
                id = av.getLocal_Path();
            }
            String json = sp.getString("subject_audio_play_position", null);
            if (!StringUtils.isEmpty(json)) {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
                String savedId = jsonObject.optString("id");
                int position = jsonObject.optInt("position");
                if (StringUtils.isEqual(savedId, id)) {
                    return position;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Parses the status endpoint reply. Only result 1 with a non-empty data.mp3 succeeds, and a
     * cached local file is preferred over the URL. Empty raw data leaves the result untouched. A
     * missing or non-object data field throws JSONException, which the catch below turns into the
     * fixed message.
     */
    private void handleUrlResult(Attachment att, Result result) {
        if (!StringUtils.isEmpty(result.getRawData())) {
            try {
                JSONObject object = NBSJSONObjectInstrumentation.init(result.getRawData());
                if (object.optInt("result") == 1) {
                    JSONObject dataObj = object.getJSONObject("data");
                    if (dataObj != null) {
                        String url = dataObj.optString("mp3");
                        if (StringUtils.isEmpty(url)) {
                            result.setMessage("\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!");
                            return;
                        }
                        File targetFile = resolveLocalFile(findOrCreateRelation(att.getAtt_voice().getObjectId2(), url));
                        if (targetFile == null || !targetFile.exists()) {
                            result.setData(url);
                        } else {
                            result.setData(targetFile.getAbsolutePath());
                        }
                        result.setStatus(1);
                        return;
                    }
                    result.setMessage("\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!");
                    return;
                }
                // A missing errorMsg falls back to the fixed message.
                result.setMessage(object.optString("errorMsg", "\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!"));
            } catch (JSONException e) {
                e.printStackTrace();
                result.setMessage("\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!");
            }
        }
    }

    /**
     * Parses the media endpoint reply, where the URL is in the msg field and the relation is
     * looked up by objectId. Unlike handleUrlResult, it catches every exception, not just
     * JSONException.
     */
    private void handleMsgResult(Attachment att, Result result) {
        if (!StringUtils.isEmpty(result.getRawData())) {
            try {
                JSONObject object = NBSJSONObjectInstrumentation.init(result.getRawData());
                if (object.optInt("result") == 1) {
                    String url = object.optString("msg");
                    if (StringUtils.isEmpty(url)) {
                        result.setMessage("\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!");
                        return;
                    }
                    File targetFile = resolveLocalFile(findOrCreateRelation(att.getAtt_voice().getObjectId(), url));
                    if (targetFile == null || !targetFile.exists()) {
                        result.setData(url);
                    } else {
                        result.setData(targetFile.getAbsolutePath());
                    }
                    result.setStatus(1);
                    return;
                }
                String errorMsg = object.optString("errorMsg");
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!";
                }
                result.setMessage(errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                result.setMessage("\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!");
            }
        }
    }

    /**
     * A blank id yields a new relation with a random UUID as crc, so it cannot match a stored
     * record. Otherwise a stored relation is returned when the DAO finds one. Failing that, a new
     * relation with the objectId as crc is built. No new relation is saved here.
     */
    private FileRelation findOrCreateRelation(String objectId, String url) {
        if (StringUtils.isBlank(objectId)) {
            FileRelation relation = new FileRelation();
            relation.setUrl(url);
            relation.setCrc(UUID.randomUUID().toString());
            return relation;
        }
        FileRelation relation = FileRelationDao.getInstance(this.appContext).queryByObjectId(objectId);
        if (relation != null) {
            return relation;
        }
        relation = new FileRelation();
        relation.setUrl(url);
        relation.setCrc(objectId);
        return relation;
    }

    /**
     * Tries the relation's recorded local path first and then the voice cache path derived from
     * its URL. It returns null when neither file exists, and callers then stream the URL instead.
     */
    private File resolveLocalFile(FileRelation relation) {
        if (relation == null) {
            return null;
        }
        String localPath = relation.getLocalPath();
        if (!StringUtils.isBlank(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                return file;
            }
        }
        if (StringUtils.isBlank(relation.getUrl())) {
            return null;
        }
        File result = new File(CachePaths.getVoicePath(relation.getUrl()));
        if (result.exists()) {
            return result;
        }
        return null;
    }

    /**
     * Valid only while stateListener's last state was 1 or 2; otherwise null.
     */
    public Attachment getCurrentAttachment() {
        return this.currentAttachment;
    }

    public int getPlayState() {
        return this.playState;
    }

    /**
     * Registered listeners are called on every state change reported to stateListener until
     * removed.
     */
    public void addListener(PlayStateListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(PlayStateListener listener) {
        this.listeners.remove(listener);
    }
}
