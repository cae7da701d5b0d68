/*
 * Plays a list of cloud-disk files in the shared floating audio player window. Callers enter
 * through playFromActivity or playFromFragment, which check overlay permission. play() then
 * debounces taps and may ask for confirmation on a mobile network. startPlayback copies the list
 * into this singleton and either connects the player service or calls startPlaylist directly;
 * startPlaylist registers four callbacks and starts a playlist under a fresh session id. The
 * player then asks loaderListener for each index's source, which is a local path or a URL from a
 * status JSON request. Playback position is kept as a single per-account SharedPreferences record,
 * and state changes update currentFile and notify registered PlayStateListeners.
 */
package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioLoadListener;
import com.elnoren.mobile.audioplayer.AudioLoaderCallback;
import com.elnoren.mobile.audioplayer.AudioPlayerManager;
import com.elnoren.mobile.audioplayer.AudioStateListener;
import com.elnoren.mobile.audioplayer.PlaybackPositionStore;
import com.elnoren.mobile.audioplayer.PlayerServiceListener;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.study.launcher.PermissionUtils;
import com.elnoren.mobile.subject.audioplayer.SubjectAudioPlayer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人空间音频播放器
 * 在悬浮播放器窗口播放指定的文件列表
 */
public class CloudDiskAudioPlayer {
    /**
     * Prefix of the preferences file name; getPreferences appends "_" and the account uid, so each
     * account reads and writes its own file.
     */
    public static final String SUBJECT_AUDIO = "subject_audio";
    /**
     * Key of the single position record, a JSON object with "id" and "position"; every save
     * overwrites it, so at most one file's position is kept per account.
     */
    public static final String PLAY_POSITION_KEY = "subject_audio_play_position";
    /**
     * Eager singleton; the callback objects below all read and write this instance's fields.
     */
    private static final CloudDiskAudioPlayer INSTANCE = new CloudDiskAudioPlayer();
    /**
     * Set only in startPlayback, so getPreferences and error processing rely on a playback having
     * been started first.
     */
    private Context appContext;
    /**
     * Owned list that startPlayback clears and refills; the indexes the player manager passes to
     * the callbacks are positions in this list.
     */
    private List<CloudDiskFile1> fileList = new ArrayList<>();
    private int startIndex;       //启动时加载的文件索引
    /**
     * Current playlist id, set to the current millisecond time in startPlaylist and -1 before the
     * first start; the position store ignores callbacks carrying any other id.
     */
    private long sessionId = -1;
    /**
     * Class name of the Activity that started playback, or null when a non-Activity context was
     * used; activityListener compares against it.
     */
    private String className;
    private boolean resumePending = true;  //是否需要显示音频悬浮窗口
    /**
     * File at the manager's active index while the state is 1 or 2, otherwise null.
     */
    private CloudDiskFile1 currentFile;

    public static CloudDiskAudioPlayer getInstance() {
        return INSTANCE;
    }

    //播放服务连接监听
    private PlayerServiceListener playerListener = new PlayerServiceListener() {
        @Override
        public void onConnected() {
            startPlaylist();
        }

        @Override
        public void onDisconnected() {

        }
    };

    //音频地址加载监听
    private AudioLoaderCallback loaderListener = new AudioLoaderCallback() {
        // Most recent load task; starting a new load cancels the previous one, and a cancelled
        // AsyncTask skips onPostExecute, so only the latest requested index reports a result.
        private AsyncTask<CloudDiskFile1, Integer, Result> task;

        @Override
        public void loadAudio(final long p, final int index, final AudioLoadListener l) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
            task = new AsyncTask<CloudDiskFile1, Integer, Result>() {

                @Override
                protected void onPreExecute() {
                    if (l != null) {
                        l.onLoadStart(p, index);
                    }
                }

                @Override
                protected Result doInBackground(CloudDiskFile1... params) {
                    return loadUrl(params);
                }

                @Override
                protected void onPostExecute(Result c) {
                    handleResult(c);
                }

                // Status 1 with the path or URL in data marks a playable source. A non-empty local
                // path wins, so a file that has both plays locally with no network call. A file
                // with neither leaves the Result as constructed.
                protected Result loadUrl(CloudDiskFile1... file) {
                    Result c = new Result();
                    try {
                        CloudDiskFile1 diskFile = file[0];
                        if (!StringUtils.isEmpty(diskFile.getLocal_path())) {  //存在本地文件
                            c.setData(diskFile.getLocal_path());
                            c.setStatus(1);

                        } else if (!StringUtils.isEmpty(diskFile.getObjectId())) {  //云盘文件
                            // Fetches the processing status for the object; resolveAudioUrl turns
                            // the raw JSON into data, status and message.
                            String url = ApiUrls.ananasStatusUrl(diskFile.getObjectId());
                            String raw = NetworkUtils.fetchString(url);
                            c.setRawData(raw);
                            resolveAudioUrl(diskFile, c);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions, network failures included, go to DataParser.processError on
                        // the same Result, so the listener is called through handleResult and does
                        // not see a thrown exception.
                        DataParser.processError(appContext, c, e, null);
                    }
                    return c;
                }

                // Runs on the main thread. Status 1 sends the source to onResult; any other status
                // sends the Result message to onError with a null third argument.
                protected void handleResult(Result c) {
                    if (c.getStatus() == 1) {
                        String url = (String) c.getData();
                        if (l != null) {
                            l.onResult(p, index, url);
                        }
                    } else {
                        if (l != null) {
                            l.onError(p, index, null, c.getMessage());
                        }
                    }
                }

            };
            // The thread pool executor lets this load run beside other AsyncTasks rather than
            // queue on the default serial executor; the index must be valid for fileList, or get
            // throws here on the calling thread.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileList.get(index));
        }


    };

    //播放进度存储处理器
    private PlaybackPositionStore progressListener = new PlaybackPositionStore() {
        @Override
        public void savePosition(long p, int index, int position) {
            // Drops saves made before any playlist has started and saves tagged with an earlier
            // session id.
            if (sessionId == -1 || p != sessionId) {
                return;
            }
            // Non-positive positions are not written, so the previous record stays in place.
            if (position > 0) {
                savePlayPosition(index, position);
            }
        }

        @Override
        public int getSavedPosition(long p, int index) {
            // Reads without any session check and returns -1 when no stored record matches the
            // file at index.
            return loadPlayPosition(index);
        }

        @Override
        public void clearPosition(long p) {
            if (sessionId == -1 || p != sessionId) {
                return;
            }
            clearPlayPosition();
        }
    };

    /**
     * Only the first pause of the starting Activity after startPlayback shows the floating window;
     * pauses of other activities are ignored, and startPlayback re-arms resumePending.
     */
    private AudioPlayerManager.ActivityPauseListener activityListener = new AudioPlayerManager.ActivityPauseListener() {
        @Override
        public void onActivityPaused(Activity activity) {
            if (resumePending) {
                if (StringUtils.isEqual(activity.getComponentName().getClassName(), className)) {
                    AudioPlayerManager.getInstance().showWindows();
                    resumePending = false;
                }
            }
        }
    };

    /**
     * Last state reported by the player manager; 0 until the first change.
     */
    private int playState = 0;
    private AudioStateListener stateListener = new AudioStateListener() {
        @Override
        public void onPlayStateChanged(Context context, int state) {
            // Stores the raw state, then sets currentFile for states 1 and 2 only when the active
            // index is inside fileList, clears it for any other state, and notifies every
            // registered listener.
            CloudDiskAudioPlayer.this.playState = state;
            if (state == 1 || state == 2) {
                int curIdx = AudioPlayerManager.getInstance().getActiveIndex();
                if (curIdx >= 0 && fileList != null && curIdx < fileList.size()) {
                    currentFile = fileList.get(curIdx);
                }
            } else {
                currentFile = null;
            }
            for (PlayStateListener listener : stateListeners) {
                if (listener != null) {
                    listener.onStateChanged();
                }
            }
        }
    };

    /**
     * Playback uses a floating window, so overlay permission is checked first. Without it, a toast
     * is shown, status 3 is broadcast through SubjectAudioPlayer, overlay settings are opened, and
     * this play request is dropped.
     */
    public void playFromActivity(Activity activity, List<CloudDiskFile1> files, int startIndex) {
        if (PermissionUtils.canDrawOverlays(activity)) {
            play(activity, files, startIndex);
        } else {
            Toaster.showText(activity, R.string.public_permission_tip_allow_system_alert_window);
            SubjectAudioPlayer.getInstance().broadcastPlayStatus(activity, 3);
            PermissionUtils.openSettingsAction(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
    }

    /**
     * Same flow as playFromActivity, using the fragment's context and letting the fragment open
     * the settings screen.
     */
    public void playFromFragment(Fragment fragment, List<CloudDiskFile1> files, int startIndex) {
        if (PermissionUtils.canDrawOverlays(fragment.getContext())) {
            play(fragment.getContext(), files, startIndex);
        } else {
            Toaster.showText(fragment.getContext(), R.string.public_permission_tip_allow_system_alert_window);
            SubjectAudioPlayer.getInstance().broadcastPlayStatus(fragment.getContext(), 3);
            PermissionUtils.openSettingsAction(fragment, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }
    }

    /**
     * Taps within 500 ms of the previous one are ignored, and an empty list returns silently. On a
     * mobile network, only the first file's size is checked, not the file at startIndex; the
     * confirmation dialog appears when that size exceeds 2 MiB (2,097,152). For example, "3145728"
     * shows the dialog, while "1048576" plays at once.
     */
    public void play(final Context context, final List<CloudDiskFile1> files, final int startIndex) {
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        if (files.isEmpty()) {
            return;
        }
        if (!NetworkUtils.isMobileNetwork(context)) {
            startPlayback(context, files, startIndex);
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            CloudDiskFile1 firstFile = files.get(0);
            dialog.setTitle(context.getString(R.string.hint));
            // A size string that does not parse as a number leaves 0, so playback starts without
            // the dialog.
            double fsize = 0;
            try {
                fsize = Double.parseDouble(firstFile.getSize());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fsize > 2 * 1024 * 1024) {
                dialog.setMessage(String.format(context.getString(R.string.net_work_no_wifi_cloud_play), FileSizeFormatter.format(fsize)));
                // The dialog is not cancelable, so the user has to choose one of the two buttons.
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.downloadres_notAllow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
                dialog.setPositiveButton(R.string.comment_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayback(context, files, startIndex);
                    }
                });
                dialog.show();
            } else {
                startPlayback(context, files, startIndex);
            }
        }
    }

    /**
     * Copies the caller's list so later changes to it do not alter the playlist. The current
     * playback is released (reason 0) before fileList is replaced. If the service is not connected
     * yet, the playlist starts from playerListener.onConnected instead of here.
     */
    private void startPlayback(Context context, List<CloudDiskFile1> list, int startIndex) {
        if (list == null) {
            return;
        }
        List<CloudDiskFile1> resList = new ArrayList<>();
        for (CloudDiskFile1 file : list) {
            resList.add(file);
        }
        if (resList.isEmpty()) {
            return;
        }
        // Reset on every start so that the next pause of the starting Activity shows the window
        // again.
        this.className = null;
        this.resumePending = true;
        if (context instanceof Activity) {
            this.className = ((Activity) context).getComponentName().getClassName();
        }
        this.appContext = context.getApplicationContext();
        AudioPlayerManager.getInstance().releaseWithReason(0);
        this.fileList.clear();
        this.fileList.addAll(resList);
        this.startIndex = startIndex;
        if (!AudioPlayerManager.getInstance().isConnected()) {
            AudioPlayerManager.getInstance().connect(context, playerListener);
        } else {
            startPlaylist();
        }
    }

    /**
     * Registers all callbacks before starting so that the first load request and state change
     * reach this instance. Audio items carry only titles; sources are resolved lazily per index by
     * loaderListener.
     */
    private void startPlaylist() {
        AudioPlayerManager.getInstance().showFloatView(1);
        AudioPlayerManager.getInstance().setAudioDataLoader(loaderListener);
        AudioPlayerManager.getInstance().setPlayRecorder(progressListener);
        AudioPlayerManager.getInstance().setStateListener(stateListener);
        AudioPlayerManager.getInstance().setPauseListener(activityListener);
        List<Audio> list = new ArrayList<Audio>();
        for (CloudDiskFile1 file : fileList) {
            Audio audio = new Audio();
            audio.setTitle(file.getName());
            list.add(audio);
        }
        // A new session id on each start makes position callbacks from any earlier playlist fail
        // the sessionId check.
        sessionId = System.currentTimeMillis();
        AudioPlayerManager.getInstance().startPlaylist(sessionId, null, list, startIndex);
    }

    /**
     * Debounced with the utility's default interval, then stops whatever playlist the manager is
     * playing.
     */
    public void pause() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        AudioPlayerManager.getInstance().stopPlayback();
    }

    /**
     * Takes the raw status JSON. "success" with a non-empty "http" gives status 1 and that URL.
     * "converting" or "waiting" gives the processing message. Any other status, an empty URL or
     * malformed JSON gives the address-error message. Empty raw data leaves the Result untouched.
     */
    private void resolveAudioUrl(CloudDiskFile1 audio, Result c) {
        if (StringUtils.isEmpty(c.getRawData())) {
            return;
        }
        try {
            JSONObject json = new JSONObject(c.getRawData());
            String status = json.optString("status");
            if (status.equals("success")) {  //音频处理成功可以播放
                String url = json.optString("http");
                if (!StringUtils.isEmpty(url)) {
                    c.setData(url);
                    c.setStatus(1);
                } else {
                    c.setMessage("音频播放地址错误!");
                }
            } else if (StringUtils.isEqual("converting", status) || StringUtils.isEqual("waiting", status)) {  //音频转码、等待中
                c.setMessage("音频处理中…");
            } else {
                c.setMessage("音频播放地址错误!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            c.setMessage("音频播放地址错误!");
        }

    }

    /**
     * Needs appContext from startPlayback and a current account, since the file name includes the
     * account uid.
     */
    private SharedPreferences getPreferences() {
        return appContext.getSharedPreferences(SUBJECT_AUDIO + "_" + AccountManager.getInstance().getCurrentAccount().getUid(), Context.MODE_PRIVATE);
    }

    //清除播放记录
    private void clearPlayPosition() {
        // commit() writes synchronously on the calling thread.
        getPreferences().edit().remove(CloudDiskAudioPlayer.PLAY_POSITION_KEY).commit();
    }

    /**
     * Stores the file's objectId, or no id for a local-only file, together with the position,
     * replacing the earlier record; for example {"id":"abc","position":42}. Indexes outside
     * fileList are ignored.
     */
    private void savePlayPosition(int index, int position) {
        if (index >= 0 && index < fileList.size()) {
            SharedPreferences preferences = getPreferences();
            if (position <= 0) {
                preferences.edit().remove(PLAY_POSITION_KEY).commit();
            } else {
                try {
                    CloudDiskFile1 file = fileList.get(index);
                    String audioId = null;
                    if (!StringUtils.isEmpty(file.getObjectId())) {
                        audioId = file.getObjectId();

                    }
                    JSONObject audioObject = new JSONObject();
                    audioObject.put("id", audioId);
                    audioObject.put("position", position);
                    preferences.edit().putString(PLAY_POSITION_KEY, audioObject.toString()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stored position only when the record's id matches the file's objectId under
     * StringUtils.isEqual. A missing record, a different id, or any exception, including an index
     * outside the list, gives -1.
     */
    private int loadPlayPosition(int cur) {
        if (cur <= 0 || cur < fileList.size()) {
            SharedPreferences preferences = getPreferences();
            try {
                CloudDiskFile1 file = fileList.get(cur);
                String audioId = null;
                if (!StringUtils.isEmpty(file.getObjectId())) {
                    audioId = file.getObjectId();
                }
                String k = preferences.getString(PLAY_POSITION_KEY, null);
                if (!StringUtils.isEmpty(k)) {
                    JSONObject obj = new JSONObject(k);
                    // isNull keeps a missing or JSON-null id as Java null instead of whatever
                    // string optString would return for it.
                    String lastId = obj.isNull("id") ? null : obj.optString("id");
                    int position = obj.optInt("position");
                    if (StringUtils.isEqual(lastId, audioId)) {
                        return position;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Null whenever the last reported state was neither 1 nor 2.
     */
    public CloudDiskFile1 getCurrentFile() {
        return currentFile;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Set semantics mean adding the same listener twice registers it once; listeners keep getting
     * onStateChanged until removeListener is called.
     */
    private Set<PlayStateListener> stateListeners = new HashSet<PlayStateListener>();

    public void addListener(PlayStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeListener(PlayStateListener listener) {
        stateListeners.remove(listener);
    }

    public static interface PlayStateListener {
        void onStateChanged();
    }

}
