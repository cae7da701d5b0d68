/*
 * Manages one process-wide audio recording session. It starts, pauses and resumes capture through
 * Recorder, stitches the captured segments into one file, plays that file back, and then either
 * saves it as a local voice attachment or uploads it to cloud disk. Each pause stores the segment
 * just captured: the first becomes currentFile, and later ones are queued and appended by a
 * background merge task, which play, upload and save wait for before they act. A background timer
 * publishes elapsed time to a floating overlay and to the callback about once a second, while
 * call-state and app-background listeners pause recording, stop playback or hide the overlay.
 */
package com.elnoren.record.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.event.RecordFloatClickEvent;
import com.elnoren.library.app.AppLifecycleListener;
import com.elnoren.library.app.AppManager;
import com.elnoren.library.app.EmptyLifecycleListener;
import com.elnoren.mobile.app.ActivityStack;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.UploadCallback;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.hooks.permission.PermissionHelper;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.record.Recorder;
import com.elnoren.record.view.FloatRecordView;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.util.EasyUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one live instance is kept, in a static field. The numeric state field decides which branch
 * the phone listener, the timer, the float view click and startTimer take.
 */
public class RecordManager2 {

    /**
     * Built anew by each init() call and released by reset().
     */
    private Recorder recorder;
    /**
     * Segments recorded after the first pause that are still waiting to be appended to
     * currentFile. The merge task takes them from the front and deletes each file once it has been
     * copied; reset() deletes any left over.
     */
    private List<File> segmentFiles;
    private Handler handler = new Handler();
    // 0 idle, 1 recording, 2 playback stopped, 3 playing, 4 recording paused
    private int state = 0;
    /**
     * At most one timer publishes at a time, because startTimer() cancels the previous one before
     * it creates a new one.
     */
    private AsyncTask<Void, Long, Void> timerTask;
    /**
     * Wall-clock time at which the timer last started. It is also used as the create time of the
     * saved attachment.
     */
    public long startTime = 0;
    /**
     * Sum of the durations of all finished segments, added in pause(). The playback timer ignores
     * it.
     */
    private long recordedMillis = 0;
    /**
     * Set when an upload begins and cleared on every upload outcome, so that upload() ignores
     * repeated requests in between.
     */
    private boolean uploading = false;
    private boolean resumeAfterMerge = false;
    /**
     * Null until the first pause stores a segment; after that it holds the whole recording.
     * isRecording() tests only this field.
     */
    private File currentFile;
    private File lastFile;
    private String attachPath;
    private String fileTitle;
    private String fileName;
    /**
     * Chooses what a float-view click does: mode 1 also posts a RecordFloatClickEvent.
     */
    private int mode;
    protected Context context;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Static, so isFloatShowing() can answer without an instance and the same overlay can be
     * removed by whichever instance is current.
     */
    private static FloatRecordView floatView = null;
    long displayMillis = 0;
    private MediaPlayer mediaPlayer;
    private AsyncTask<Void, Void, Void> mergeTask;
    /**
     * True while the merge task runs. Further merge requests then only update pendingSave and
     * resumeAfterMerge, which the running task reads when it finishes.
     */
    private boolean merging = false;
    /**
     * When true, a finished recording becomes a local attachment instead of being uploaded.
     */
    private boolean saveLocal = false;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    private static RecordManager2 instance;
    private RecordCallback callback;
    private Handler uiHandler = new Handler();
    /**
     * One shared executor runs both the timer task and the merge task for every instance.
     */
    private static Executor executor = ExecutorFactory.newExecutor();
    /**
     * Tells the merge task to save or upload once it has finished appending.
     */
    private boolean pendingSave = false;

    /**
     * Only create() builds instances, and it passes the application context.
     */
    private RecordManager2(Context context) {
        this.context = context;
    }

    public void setCallback(RecordCallback recordCallback) {
        callback = recordCallback;
    }

    /**
     * 获取当前录音状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取当前已录制的时长
     */
    public long getRecordedMillis() {
        return recordedMillis;
    }

    /**
     * 获取当前文件
     */
    public File getFile() {
        return currentFile;
    }

    /**
     * 获取当前文件路径
     */
    public String getFilePath() {
        // Before the first pause currentFile is still null, so the path comes from the recorder's
        // in-progress file.
        return currentFile == null ? recorder.getFilePath() : currentFile.getPath();
    }

    /**
     * Stops call listening on the previous instance so that only the new one reacts to calls.
     * Keeping the application context means the manager holds no Activity.
     */
    public static RecordManager2 create(Context context) {
        if (instance != null) {
            instance.stopCallListening();
        }
        instance = new RecordManager2(context.getApplicationContext());
        instance.init();
        return instance;
    }

    /**
     * Returns null before create() and after release().
     */
    public static RecordManager2 getInstance() {
        return instance;
    }

    /**
     * 录音模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 写在manager需要使用的地方，用于初始化录音的manager。
     */
    public void init() {
        // Each init() replaces the recorder but reuses the segment list, emptying it.
        recorder = new Recorder(handler);
        if (segmentFiles == null) {
            segmentFiles = new ArrayList<>();
        } else {
            segmentFiles.clear();
        }
        // The UTC zone makes formatDuration() render a millisecond count as elapsed time rather
        // than as a local clock time.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // 监听来电和去电
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing or answered call pauses an active recording or stops playback.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        // 监听App前后台
        AppManager.getInstance().addLifecycleListener(foregroundListener);
    }

    /**
     * Reacts to call-state changes registered in init() and removed in stopCallListening().
     */
    PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Returning to idle does nothing: a recording paused by a call stays paused until
                // the user resumes it.
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    // The outer class name is needed here because the parameter named state hides
                    // the field.
                    if (RecordManager2.this.state == 1) {
                        RecordManager2.this.pause();
                    } else if (RecordManager2.this.state == 3) {
                        RecordManager2.this.stopPlaying();
                    }
                    break;
            }
        }
    };

    /**
     * 销毁录音资源
     */
    public static void release() {
        // Detaching cancels the timer, drops the callback and resets all recording state before
        // the static instance is cleared.
        if (instance != null) {
            instance.stopCallListening();
            instance.detach();
        }
        // Removes the app-background listener that init() registered.
        if (foregroundListener != null) {
            AppManager.getInstance().removeLifecycleListener(foregroundListener);
        }
        // After this, getInstance() returns null and isRecording() is false.
        instance = null;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }

    /**
     * 播放录音文件
     */
    public void play() {
        // Unmerged segments must be appended first. The merge finishes by calling play() again
        // with the resume flag set, and by then the list is empty.
        if (!segmentFiles.isEmpty()) {
            mergeSegments(false, true);
            return;
        }
        if (!currentFile.exists()) {
            return;
        }
        if (CallbackRegistry.getContactPicker().isOnVoiceCall()) {
            ToastUtils2.showToastRes(context, R.string.on_voice_call);
            return;
        }
        // A player left from an earlier run is reused: stopPlaying() releases it only while it is
        // still playing, so after playback completes the same prepared player is started again
        // from the beginning.
        if (mediaPlayer == null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            // Routes playback through normal audio mode with the speakerphone off, on the music
            // stream.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                // setDataSource takes the descriptor, so the stream is closed right afterwards and
                // before prepare().
                FileInputStream fis = new FileInputStream(currentFile);
                try {
                    player.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                // prepare() runs synchronously on the calling thread.
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopPlaying();
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        stopPlaying();
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                mediaPlayer = null;
                return;
            }
        }
        // state must be 3 before startTimer() so that the timer counts from zero instead of from
        // recordedMillis.
        state = 3;
        startTimer();
        if (callback != null) {
            callback.onPlayStart();
        }
        mediaPlayer.start();
    }

    /**
     * Starts a timer whose base is read once, here. While recording, the base is the total of
     * finished segments; during playback it is zero.
     */
    private void startTimer() {
        startTime = System.currentTimeMillis();
        final long baseMillis = state == 3 ? 0 : recordedMillis;
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(true);
        }
        timerTask = new AsyncTask<Void, Long, Void>() {

            protected Void doInBackground(Void... params) {
                while (true) {
                    if (isCancelled()) {
                        return null;
                    }
                    // While recording, the shown time is the total of all finished segments plus the
                    // time since the last start; playback counts from zero. Example: with 65000 ms
                    // recorded and 2500 ms since the start, it reads 67500.
                    long recordTime = baseMillis + (System.currentTimeMillis() - startTime);
                    // Each tick sleeps until the next whole second of recordTime: at 67500 it
                    // sleeps 500 ms, so the next value falls near 68000.
                    publishProgress(recordTime);
                    // Sync the update interval to the "real" second
                    SystemClock.sleep(1000 - recordTime % 1000);
                }
            }

            // Runs on the main thread, which lets it update the overlay view and the callback
            // directly.
            protected void onProgressUpdate(Long... values) {
                if (!isCancelled()) {
                    displayMillis = values[0];
                    if (floatView != null) {
                        floatView.updateTime(displayMillis);
                    }
                    if (callback != null) {
                        callback.onProgress(displayMillis);
                    }
                    // 300 * 60 * 1000 = 18,000,000 ms, that is five hours. The limit is checked
                    // only while recording, not during playback.
                    if (state == 1 && displayMillis >= 300 * 60 * 1000) {
                        pause();
                        showLimitDialog();
                    }
                }
            }
        };
        // Runs on the shared executor, not on the default serial one.
        timerTask.executeOnExecutor(executor);
    }

    public String getAttachPath() {
        return attachPath;
    }

    /**
     * 暂停录音
     */
    public void pause() {
        // If the recorder throws, duration stays 0 and no segment is stored.
        long duration = 0;
        try {
            duration = recorder.getDurationMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String noPermission_prompt = context.getResources().getString(R.string.recording_without_permission);
        // The paused state is set even when nothing was captured.
        this.state = 4;
        if (timerTask != null) timerTask.cancel(true);
        // A positive duration other than the 401 permission code means a segment was captured. The
        // first segment becomes currentFile, and each later one is queued and merged onto it, so
        // currentFile always holds the whole recording so far.
        if (duration > 0 && duration != 401) {
            recordedMillis += duration;
            if (currentFile == null) {
                currentFile = new File(recorder.getFilePath());
            } else {
                lastFile = new File(recorder.getFilePath());
                segmentFiles.add(lastFile);
                mergeSegments(false, false);
            }
        } else if (recordedMillis > 0 && duration == 401) {
            ToastUtils2.showToast(context, noPermission_prompt);
        }
        if (floatView != null) {
            floatView.setPause(true);
            floatView.showPausedState();
        }
        if (callback != null) {
            callback.onRecordPause();
        }
    }

    /**
     * App切换到后台
     */
    public static void onAppBackground() {
        // Called through the static lifecycle listener. Only the overlay is removed; recording and
        // playback go on.
        if (instance != null) {
            instance.removeFloatView();
        }
    }

    /**
     * The dialog appears only while the app is in the foreground with a live activity. Its
     * positive button uploads the current file if it exists.
     */
    private void showLimitDialog() {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        boolean isRunningForeground = EasyUtils.isAppRunningForeground(context);
        if (isRunningForeground && activity != null && !activity.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("录音时间达到5小时上限，已停止录音。");
            dialog.setNegativeButton(R.string.comment_ok, null);
            dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (currentFile != null && currentFile.exists()) {
                        upload();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 开始录音
     */
    public void start() {
        // Once set, the title stays for the whole session; reset() empties it so the next session
        // gets a new one.
        if (TextUtils.isEmpty(fileTitle)) {
            fileTitle = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
        }
        // Each start passes the recorder a new timestamp name to the second.
        fileName = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        if (floatView != null) {
            floatView.setPause(false);
            floatView.resumeAnimation();
        }
        try {
            recorder.start(null, fileName, context);
            // The recorder can return without starting. The overlay is then removed, a toast is
            // shown, and state stays unchanged.
            if (!recorder.isStarted()) {
                if (floatView != null) {
                    removeFloatView();
                }
                ToastUtils2.showToast(context, "开启录音失败!");
                return;
            }
            // startTimer() runs while state is still idle or paused, so the count continues from
            // recordedMillis.
            startTimer();
            state = 1;
            if (callback != null) {
                callback.onRecordStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (floatView != null) {
                removeFloatView();
            }
            ToastUtils2.showToast(context, "开启录音失败!");
        }
    }

    /**
     * The permission prompt uses the fragment while its context is valid; otherwise it uses the
     * current activity, cast to FragmentActivity.
     */
    public void startWithPermission(Fragment fragment, PermissionResultListener listener) {
        FragmentActivity activity = null;
        RxPermissions mRxPermission = null;
        if (fragment != null && !ActivityUtils.isContextInvalid(fragment.getContext())) {
            activity = fragment.getActivity();
            mRxPermission = new RxPermissions(fragment);
        } else {
            activity = (FragmentActivity) ActivityStack.getInstance().getCurrentActivity();
        }
        // With no activity the result is false, and the manager is released unless a recording
        // already exists.
        if (activity == null) {
            if (listener != null) {
                if (!isRecording()) release();
                listener.onResult(false);
            }
            return;
        }
        if (mRxPermission == null) {
            mRxPermission = new RxPermissions(activity);
        }
        // The RxPermissions request for storage and audio emits one Boolean, true only if both are
        // granted.
        if (PermissionHelper.getInstance().canRequest(activity)) {
            mRxPermission
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {

                        @Override
                        public void accept(Boolean t) throws Exception {
                            onPermissionResult(t);
                        }

                        public void onPermissionResult(Boolean granted) throws Exception {
                            if (listener != null) {
                                listener.onResult(granted);
                            }
                            // A denial releases the manager unless a recording already exists,
                            // then shows the permission toast.
                            if (!granted) {
                                if (!isRecording()) release();
                                ToastUtils2.showToast(context,
                                        context.getResources().getString(R.string.public_permission_record_audio));
                            }
                        }
                    });
        } else {
            PermissionHelper.getInstance().requestAuthorization(activity, new PermissionHelper.PermissionResultCallback() {

                @Override
                public void onResult(boolean grant) {
                    if (listener != null) {
                        if (!isRecording()) release();
                        listener.onResult(false);
                    }
                }
            });
        }
    }

    /**
     * 是否正在录音
     */
    public static boolean isRecording() {
        // This stays false while the first segment is being captured, because currentFile is set
        // only by the first pause.
        return instance != null && instance.currentFile != null;
    }

    /**
     * Each call overwrites both flags, so the latest request decides what happens when a running
     * merge completes.
     */
    private void mergeSegments(boolean saveToActivity, boolean resume) {
        pendingSave = saveToActivity;
        resumeAfterMerge = resume;
        if (merging) return;
        if (mergeTask != null && mergeTask.isCancelled()) {
            merging = false;
            mergeTask.cancel(true);
        }
        mergeTask = new AsyncTask<Void, Void, Void>() {

            private boolean failed = false;

            protected Void doInBackground(Void... params) {
                merging = true;
                FileOutputStream stream = null;
                RandomAccessFile oraf = null;
                try {
                    // Opens currentFile in append mode so each segment's body is added after the
                    // existing bytes.
                    stream = new FileOutputStream(currentFile, true);
                    // A segment is removed and deleted only after all its bytes have been copied.
                    // If an error occurs, the remaining segments stay queued.
                    while (segmentFiles.size() > 0) {
                        oraf = new RandomAccessFile(segmentFiles.get(0), "r");
                        // skip the 9-byte header of each appended segment
                        oraf.seek(9);
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = oraf.read(buffer)) != -1) {
                            stream.write(buffer, 0, bytesRead);
                        }
                        oraf.close();
                        segmentFiles.remove(0).delete();
                    }
                    if (oraf != null) {
                        oraf.close();
                    }
                    stream.close();
                } catch (Exception e) {
                    merging = false;
                    failed = true;
                } finally {
                    IOUtils.closeQuietly(oraf);
                    IOUtils.closeQuietly(stream);
                }
                return null;
            }

            // Runs on the main thread after the copy.
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                merging = false;
                if (failed) {
                    if (pendingSave && callback != null) {
                        callback.onUploadFailed();
                    }
                    pendingSave = false;
                    resumeAfterMerge = false;
                }
                // In local mode this calls upload(), which checks mobile data before saving.
                // Otherwise the merged file goes straight to uploadFile().
                if (pendingSave) {
                    if (saveLocal) {
                        upload();
                    } else {
                        uploadFile(currentFile);
                    }
                    pendingSave = false;
                }
                // The resume flag is set by play() and is cleared after play() runs again on the
                // merged file, or when the merge fails.
                if (resumeAfterMerge) {
                    play();
                    resumeAfterMerge = false;
                }
                if (segmentFiles.isEmpty()) {
                    merging = false;
                    mergeTask.cancel(true);
                }
            }
        };

        mergeTask.executeOnExecutor(executor);
    }

    /**
     * 停止播放录音文件
     */
    public void stopPlaying() {
        // Cancels the timer first so that no further progress reaches the overlay or the callback.
        timerTask.cancel(true);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // State 2 marks stopped playback and is set whether or not a player existed.
        state = 2;
        if (callback != null) {
            callback.onPlayStop();
        }
    }

    /**
     * 移除悬浮窗
     */
    public void removeFloatView() {
        // Does nothing without an overlay. The window manager is fetched lazily because reset()
        // can run before showFloatView().
        if (floatView != null) {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatView() {
        // Removes any existing overlay first, so at most one is ever attached.
        removeFloatView();
        floatView = new FloatRecordView(context);
        // Text shown before the first timer tick: with 65000 ms recorded and 5000 ms since
        // startTime, it reads "01:10".
        floatView.setText(formatDuration(recordedMillis + (System.currentTimeMillis() - startTime)));
        floatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While paused, a click resumes recording after the permission check, unless a
                // live broadcast is running.
                if (state == 4) {
                    if (CallbackRegistry.getLiveController().isLiving()) {// 正在直播
                        ToastUtils2.showToast(context, "正在直播请稍后再试");
                        return;
                    }
                    startWithPermission(null, new PermissionResultListener() {

                        @Override
                        public void onResult(boolean grant) {
                            if (grant) {
                                // Mode 1 also posts the click event and hides the overlay before
                                // starting; mode 0 and any other mode only start.
                                switch (mode) {
                                    case 0:
                                        start();
                                        break;
                                    case 1:
                                        EventBus.getDefault().post(new RecordFloatClickEvent());
                                        removeFloatView();
                                        start();
                                        break;
                                    default:
                                        start();
                                        break;
                                }
                            }
                        }
                    });
                } else {
                    // When not paused, a click hides the overlay; local-save mode also pauses the
                    // recording first.
                    removeFloatView();
                    if (saveLocal) {
                        pause();
                    }
                    if (mode == 1) {
                        EventBus.getDefault().post(new RecordFloatClickEvent());
                    }
                    if (callback != null) {
                        callback.onFloatClick();
                    }
                }
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = CallbackRegistry.getLayoutParamsProvider().getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // From API level O the overlay uses the application overlay type; earlier levels use the
        // phone type.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = 1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Places the view's left edge 68 dp in from the right side of the screen and 60 dp from
        // the top, in a 72 dp square.
        layoutParams.x = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 68);
        layoutParams.y = DensityUtils.dp2px(context, 60);
        layoutParams.width = DensityUtils.dp2px(context, 72);
        layoutParams.height = DensityUtils.dp2px(context, 72);
        if (state == 4) {
            floatView.setPause(true);
        } else {
            floatView.setPause(false);
        }
        windowManager.addView(floatView, layoutParams);
    }

    /**
     * One hour or more uses H:mm:ss; anything shorter uses mm:ss. Example: 3,725,000 ms gives
     * "1:02:05" and 65,000 ms gives "01:05".
     */
    private String formatDuration(long millis) {
        if (millis >= 60 * 60 * 1000) {
            timeFormat.applyPattern("H:mm:ss");
            return timeFormat.format(millis);
        } else {
            timeFormat.applyPattern("mm:ss");
            return timeFormat.format(millis);
        }
    }

    /**
     * 释放录音资源
     */
    public void detach() {
        // Clears the callback before reset(), so the reset itself fires no callbacks.
        if (timerTask != null) {
            timerTask.cancel(true);
        }
        callback = null;
        reset();
    }

    /**
     * LISTEN_NONE removes the call-state listener that init() registered.
     */
    private void stopCallListening() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * 上传录音文件
     */
    public void upload() {
        // Merges first; the merge's completion then calls upload() or uploadFile() itself.
        if (!segmentFiles.isEmpty()) {
            mergeSegments(true, false);
            return;
        }
        // In local mode the file is saved on the device, but at 2048 * 1024 = 2,097,152 bytes or
        // more on mobile data the warning dialog is shown first.
        if (saveLocal) {
            if (NetworkUtils.isMobileNetwork(context) && currentFile != null) {
                if (currentFile.length() >= 2048 * 1024) {
                    showMobileDataWarning(currentFile.length());
                    return;
                }
            }
            saveLocally();
            return;
        }
        // The uploading flag is set at the end of this method and cleared on every result in
        // uploadFile().
        if (uploading) { //正在上传
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.showToast(context, "网络已断开");
            return;
        }
        if (NetworkUtils.isMobileNetwork(context) && currentFile != null) {
            if (currentFile.length() >= 2048 * 1024) {
                showMobileDataWarning(currentFile.length());
                return;
            }
        }
        uploading = true;
        uploadFile(currentFile);
    }

    /**
     * Works like upload() but without network or size checks. When saveLocal is false and no
     * segments are queued, it does nothing.
     */
    public void saveRecording() {
        if (!segmentFiles.isEmpty()) {
            mergeSegments(true, false);
            return;
        }
        if (saveLocal) {
            saveLocally();
        }
    }

    /**
     * Builds the same attachment as a successful upload, but with the local path and empty object
     * ids. The voice length is in whole seconds; for example, 67,900 ms gives 67. It then releases
     * the manager.
     */
    private void saveLocally(){
        if (currentFile != null && currentFile.exists()) {
            AttVoice voice = new AttVoice();
            voice.setCreateTime(startTime);
            voice.setFileLength(currentFile.length());
            voice.setVoiceLength(recordedMillis / 1000L);
            voice.setUrl("");
            voice.setObjectId("");
            voice.setObjectId2("");
            voice.setFileTitle(fileTitle);
            voice.setLocal_Path(currentFile.getAbsolutePath());
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(26);
            attachment.setAtt_voice(voice);
            setAttachPath((String) null);
            if (callback != null) {
                callback.onSaved(attachment);
            }
            uploading = false;
            release();
        }
    }

    /**
     * The cancel button only notifies the callback. The positive button saves locally or starts
     * the upload, depending on saveLocal.
     */
    private void showMobileDataWarning(long size) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("正在使用非WiFi环境，上传将消耗" + formatSize(size) + "流量，是否继续上传?");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onUploadCancel();
                }
            }
        });
        dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (saveLocal) {
                    saveLocally();
                } else {
                    uploading = true;
                    uploadFile(currentFile);
                }
            }
        });
        dialog.show();
    }

    /**
     * Gives one decimal, truncated, not rounded: 2,621,440 bytes give "2.5MB", 1,536 give "1.5KB"
     * and 500 give "500B".
     */
    protected String formatSize(long fileSize) {
        long b = 1;
        long kb = b << 10;
        long mb = b << 20;
        if (fileSize / kb > 0) {
            if (fileSize / mb > 0) {
                return "" + fileSize / mb + "." + (fileSize % mb) * 10 / mb + "MB";
            } else {
                return "" + fileSize / kb + "." + (fileSize % kb) * 10 / kb + "KB";
            }
        } else {
            return "" + fileSize + "B";
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile(File file) {
        // Queued segments are merged first, and the merge's completion calls uploadFile() again.
        if (!segmentFiles.isEmpty()) {
            mergeSegments(true, false);
            return;
        }
        if (file == null || !file.exists()) {
            uploading = false;
            return;
        }
        if (callback != null) {
            callback.onUploadStart();
        }
        final String path = file.getPath();
        // The text after the last dot is stored as the voice type; a path with no dot yields the
        // whole path.
        final String extension = path.substring(path.lastIndexOf(".") + 1);
        CallbackRegistry.getCloudDiskHelper().upload(file, new UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int size) {
            }

            // An upload counts as successful only when the JSON has result true and a non-empty
            // objectId. Every other outcome notifies the callback, clears uploading and shows the
            // failure toast.
            @Override
            public void onResult(Result result) {
                String rawData = result.getRawData();
                if (TextUtils.isEmpty(rawData)) {
                    if (callback != null) {
                        callback.onUploadFailed();
                    }
                    uploading = false;
                    ToastUtils2.showToast(context, "上传失败!");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(rawData);
                    if (object.optBoolean("result")) {
                        String objectId = object.optString("objectId");
                        if (!StringUtils.isEmpty(objectId)) {
                            uploading = false;
                            AttVoice voice = new AttVoice();
                            voice.setCreateTime(startTime);
                            voice.setFileLength(file.length());
                            voice.setVoiceLength(recordedMillis / 1000L);
                            voice.setUrl("");
                            voice.setObjectId("");
                            voice.setObjectId2(objectId);
                            voice.setFileTitle(fileTitle);
                            voice.setType(extension);
                            Attachment attachment = new Attachment();
                            attachment.setAttachmentType(26);
                            attachment.setAtt_voice(voice);
                            if (callback != null) {
                                callback.onSaved(attachment);
                            }
                            // After a successful upload the whole manager is released, so a new
                            // session needs create() again.
                            release();
                        } else {
                            if (callback != null) {
                                callback.onUploadFailed();
                            }
                            uploading = false;
                            ToastUtils2.showToast(context, "上传失败!");
                        }
                    } else {
                        if (callback != null) {
                            callback.onUploadFailed();
                        }
                        uploading = false;
                        ToastUtils2.showToast(context, "上传失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onUploadFailed();
                    }
                    uploading = false;
                    ToastUtils2.showToast(context, "上传失败!");
                }
            }
        });
    }

    /**
     * Returns every field to its idle value. currentFile is only dereferenced, not deleted;
     * unmerged segment files are deleted from disk.
     */
    private void reset() {
        if (recorder != null) {
            recorder.release();
        }
        if (currentFile != null) {
            currentFile = null;
        }
        if (lastFile != null) {
            lastFile = null;
        }
        for (File file : segmentFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        state = 0;
        startTime = 0;
        recordedMillis = 0;
        displayMillis = 0;
        fileTitle = "";
        fileName = "";
        merging = false;
        uploading = false;
        resumeAfterMerge = false;
        pendingSave = false;
        // Cancels any running merge after the flags are cleared, so its completion finds nothing
        // to save or resume.
        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        removeFloatView();
    }

    /**
     * 判断是否显示悬浮窗
     */
    public static boolean isFloatShowing() {
        return floatView != null;
    }

    /**
     * Static, so the same listener object is added in init() and removed in release() whichever
     * instance is current.
     */
    private static AppLifecycleListener foregroundListener = new EmptyLifecycleListener() {

        @Override
        public void onAppBackground(Activity activity) {
            RecordManager2.onAppBackground();
        }

        @Override
        public void onAppForeground(Activity activity) {
        }
    };

    /**
     * 获取录音片段组成的列表
     */
    public List<File> getSegmentFiles() {
        // Returns the live list that the merge task empties, not a copy.
        return segmentFiles;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setSaveLocal(boolean local) {
        saveLocal = local;
    }

    /**
     * Receives the outcome of the permission request made in startWithPermission().
     */
    public interface PermissionResultListener {
        void onResult(boolean isGranted);
    }

    /**
     * Notifications about recording, playback, upload and overlay events. Calls arrive on the main
     * thread from the timer and the merge task, and from the caller's thread elsewhere.
     */
    public interface RecordCallback {
        void onRecordStart();

        void onProgress(long millis);

        void onRecordPause();

        void onSaved(Attachment attachment);

        void onUploadStart();

        void onUploadFailed();

        void onRecordStopped();

        void onRecordResumed();

        void onRecordReset();

        void onPlayStart();

        void onPlayStop();

        void onFloatClick();

        void onUploadCancel();
    }

}
