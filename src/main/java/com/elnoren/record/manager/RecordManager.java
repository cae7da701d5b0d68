/*
 * Records voice in takes behind a floating overlay button, joins the takes into one file and hands
 * the result on as a voice attachment, either as a local file or after a cloud-disk upload. A
 * static instance is built by create and torn down by release. Each start and stop cycle adds the
 * recorder's duration to elapsedBase, while a background timer publishes the running total to the
 * overlay and the listener. The first take with audio becomes the output file; later takes are
 * queued and appended to it by a background merge that skips the first 9 bytes of each. When a
 * merge finishes with a stop pending, the upload path runs, and that path may show a cellular-data
 * warning first. Ringing or answered calls stop a take, and sending the app to the background
 * hides the overlay.
 */
package com.elnoren.record.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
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
import com.elnoren.record.AudioRecorder;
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
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordManager {

    /**
     * Shared manager replaced by create and cleared by release; the static helpers such as
     * isRecording and hideFloatView read it and treat null as no session.
     */
    private static RecordManager instance;

    /**
     * Both the timer task and the merge task are started with executeOnExecutor on this executor.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    /**
     * Static, so the overlay is shared across instances; isFloatShowing reports whether one is
     * currently attached to the window manager.
     */
    private static FloatRecordView floatView = null;

    /**
     * Added to AppManager in every init and removed in release; only the background transition
     * acts, hiding the overlay of whichever instance is current.
     */
    private static AppLifecycleListener appStateListener = new EmptyLifecycleListener() {
        @Override
        public void onAppForeground(Activity activity) {
        }

        @Override
        public void onAppBackground(Activity activity) {
            RecordManager.hideFloatView();
        }
    };

    private RecordStateListener listener;

    /**
     * Passed to AudioRecorder in init; the no-argument Handler binds to the looper of the thread
     * that constructs the manager.
     */
    private Handler handler = new Handler();

    // 当前状态
    private int state = IDLE;

    /**
     * Zeroed by reset and also stored as the attachment's create time, so after several takes it
     * holds the moment the latest take began.
     */
    public long startTime = 0; // 最近一次开启录音时间
    // 已录制的累计时长（毫秒）
    private long elapsedBase = 0;

    /**
     * Recreated by init; getDirectoryPath gives the file path of the current take, which stop
     * turns into either the output file or a queued segment.
     */
    private AudioRecorder recorder;

    private AsyncTask<Void, Long, Void> timerTask;

    /**
     * Null until the first take with audio stops; from then on every later segment is appended to
     * this file, and isRecording treats a non-null value as an active session.
     */
    private File outputFile;
    private File lastSegment;
    /**
     * Later takes waiting to be appended; the merge removes and deletes each one once copied, so a
     * non-empty list makes both upload paths merge first.
     */
    private List<File> segments;

    /**
     * Paused when a call arrives in the PLAYING state and released in reset.
     */
    private MediaPlayer player;

    // 是否在上传语音
    private boolean uploading = false;

    private boolean stopAfterMerge = false;

    /**
     * Always the application context taken in create, so dialogs look up the current activity from
     * ActivityStack instead of using it.
     */
    protected Context context;

    /**
     * Obtained lazily in removeFloatView and again in showFloatView.
     */
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Last total published by the timer in milliseconds, including earlier takes; zeroed by reset.
     */
    long displayTime = 0;

    private AsyncTask<Void, Void, Void> mergeTask;
    /**
     * While set, mergeSegments returns early, so a second request only updates the pending flags
     * that the running task reads when it completes.
     */
    private boolean merging = false;
    /**
     * True hands the finished recording to the listener as a local file via uploadVoice; false
     * sends it to cloud disk through uploadFile.
     */
    private boolean uploadOnStop = false;

    /**
     * The pattern is swapped by formatTime; the GMT zone set in init makes a millisecond duration
     * format as hours, minutes and seconds instead of a local clock time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    private Handler timerHandler = new Handler();

    // 合并完成后是否上传
    private boolean stopPending = false;

    /**
     * Only create calls this, always with the application context.
     */
    private RecordManager(Context enclosingContext) {
        context = enclosingContext;
    }

    public void setListener(RecordStateListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public long getRecordedMillis() {
        return elapsedBase;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Before the first take has stopped there is no output file, so the path of the recorder's
     * current take is returned instead.
     */
    public String getOutputPath() {
        return outputFile == null ? recorder.getDirectoryPath()
                : outputFile.getPath();
    }

    public static RecordManager create(Context ctx) {
        // Each call replaces the singleton and registers listeners again. Older instances stop
        // listening for calls but are not otherwise released here.
        if (instance != null) {
            instance.stopListeningCalls();
        }
        instance = new RecordManager(ctx.getApplicationContext());
        instance.init();
        return instance;
    }

    public static RecordManager getInstance() {
        return instance;
    }

    /**
     * Creates the recorder, empties the segment queue and registers both the call-state and the
     * lifecycle listener; calling it again on one instance registers them again.
     */
    public void init() {
        recorder = new AudioRecorder(handler);
        if (segments == null) {
            segments = new ArrayList<File>();
        } else {
            segments.clear();
        }

        // GMT+0 keeps formatTime exact: 3,725,000 ms formats as 1:02:05 instead of being shifted
        // by the local offset.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Routes call-state changes to phoneStateListener so that ringing or answering a call
        // stops the current take.
        tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        AppManager.getInstance().addLifecycleListener(appStateListener);
    }

    /**
     * Cancels and resets the current instance, which deletes queued segment files, removes the
     * overlay and drops the listener, then stops call listening and unregisters the lifecycle
     * listener. Upload paths call it right after onAttachmentReady, so listener callbacks must
     * come before it.
     */
    public static void release() {
        if (instance != null) {
            instance.cancel();
            instance.stopListeningCalls();
        }
        if (appStateListener != null) {
            AppManager.getInstance().removeLifecycleListener(appStateListener);
        }

        instance = null;
    }
    /**
     * Uses the same listener object that init registered, so LISTEN_NONE unregisters exactly that
     * one.
     */
    private void stopListeningCalls() {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    // 录音计时器开始

    private void startTimer() {
        // The timer restarts from now and earlier takes enter through elapsedBase, so the shown
        // time is cumulative; a previous loop is cancelled first so only the new one publishes.
        startTime = System.currentTimeMillis();
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(true);
        }

        timerTask = new AsyncTask<Void, Long, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                while (!isCancelled()) {
                    long millis = elapsedBase + System.currentTimeMillis() - startTime;
                    publishProgress(millis);
                    // Sleeps to the next whole second of the total, e.g. at 2,350 ms it sleeps 650
                    // ms so the next publish lands near 3,000.
                    SystemClock.sleep(1000 - millis % 1000);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Long... displayTime) {
                // Updates reach the main thread after the background loop, so ones arriving after
                // stop cancelled the task are dropped here.
                if (!isCancelled()) {
                    RecordManager.this.displayTime = displayTime[0];

                    if (floatView != null) {
                        floatView.updateTime(RecordManager.this.displayTime);
                    }
                    if (listener != null) {
                        listener.onProgress(RecordManager.this.displayTime);
                    }

                    // 5 × 60 × 60 × 1000 = 18,000,000 ms, five hours counted across all takes;
                    // reaching it while recording stops without upload and then shows a dialog.
                    if (state == RecordManager.RECORDING && RecordManager.this.displayTime >= 5 * 60 * 60 * 1000) {
                        stop(false);

                        showTimeLimitDialog();
                    }
                }
            }
        };
        timerTask.executeOnExecutor(executor);
    }

    // 录音计时器结束
    // 录音控制
    public void stop(boolean uploadAfterMerge) {
        // If the recorder throws, the duration stays 0 and the take is treated as one without
        // audio.
        long durationInMillis = 0l;
        try {
            durationInMillis = recorder.getDurationMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fetched up front but shown only in the 401 branch below.
        String message = context.getResources().getString(
                R.string.recording_without_permission);       //检查是否有权限录音
        // STOPPING is set before any merge starts and doubles as the paused state in which an
        // overlay click starts a new take.
        state = RecordManager.STOPPING;
        if (timerTask != null) {
            timerTask.cancel(true);
        }
        // A positive duration other than the 401 permission code means the recorder produced
        // audio. The first recording becomes the output file itself, and later recordings are
        // queued as segments to be appended to it.
        if (durationInMillis > 0 && durationInMillis != 401) {
            elapsedBase += durationInMillis;
            if (outputFile == null) {
                outputFile = new File(recorder.getDirectoryPath());
                if (uploadAfterMerge) {
                    // The queue is empty here, so the merge appends nothing; it only reaches
                    // onPostExecute, where the pending stop starts the upload.
                    mergeSegments(true, false);
                }
            } else {
                lastSegment = new File(recorder.getDirectoryPath());
                this.segments.add(lastSegment);
                // Each later take triggers a merge, passing on whether an upload should follow it.
                mergeSegments(uploadAfterMerge, false);
            }
        } else {
            // The permission toast shows when earlier audio exists and the recorder reports 401, its
            // code for a segment without audio.
            if (elapsedBase > 0 && durationInMillis == 401) {
                ToastUtils2.showToast(context, message);
            }
        }
        // The overlay stays attached but switches to its paused look, whatever the duration was.
        if (floatView != null) {
            floatView.setPause(true);
            floatView.showPausedState();
        }

        if (listener != null) {
            listener.onRecordStopped();
        }
    }

    /**
     * Static so the lifecycle listener can hide the overlay without holding an instance; does
     * nothing before create or after release.
     */
    public static void hideFloatView() {
        if (instance != null)
            instance.removeFloatView();
    }

    /**
     * Needs the app in the foreground and a live current activity; otherwise only the overlay is
     * removed. The dialog's upload button uploads only when the output file exists on disk.
     */
    private void showTimeLimitDialog() {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (!EasyUtils.isAppRunningForeground(context) || activity == null || activity.isFinishing()) {
            removeFloatView();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage("录音时间达到5小时上限，已停止录音。");
            dialog.setNegativeButton(R.string.comment_ok, null);
            dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (outputFile == null || !outputFile.exists()) {
                        removeFloatView();
                    } else {
                        upload();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Recording starts only on a granted result; denial paths inside requestPermission may release
     * the manager.
     */
    public void startWithPermission(Fragment fragment) {
        requestPermission(fragment, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    startRecording();
                }
            }
        });
    }

    /**
     * 检查到有权限之后才继续执行
     */
    public void startRecording() {
        // The title is kept across takes, so every segment of one session shares the first take's
        // 14-digit timestamp, while sessionName is renewed for each take and passed to the
        // recorder.
        if (TextUtils.isEmpty(fileTitle)) {
            fileTitle = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        }
        sessionName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        if (floatView != null) {
            floatView.setPause(false);
            floatView.resumeAnimation();
        } else {
            showFloatView();
        }

        try {
            // If start returns false or anything throws, the overlay is removed and a toast shown,
            // and state is left as it was.
            recorder.prepare(null, sessionName, context);
            if (recorder.start()) {
                // The timer starts before state becomes RECORDING; the time-limit check in the
                // timer reads state on later updates.
                startTimer();
                state = RECORDING;
                if (floatView != null) {
                    floatView.setPause(false);
                }
            } else {
                if (floatView != null) {
                    removeFloatView();
                }
                ToastUtils2.showToast(context, "开启录音失败!");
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
     * 这个方法只判断状态， 不会判断录音权限
     *
     * @return boolean
     */
    public static boolean isRecording() {
        // True from the first stop with audio until reset clears outputFile, so a paused session
        // still counts.
        return instance != null && instance.outputFile != null;
    }

    /**
     * The flags are stored before the early return, so a request made during a running merge still
     * changes what that merge does when it finishes.
     */
    private void mergeSegments(boolean shouldStop, boolean upload) {
        stopPending = shouldStop;
        stopAfterMerge = upload;
        if (merging) {
            return;
        }
        if (mergeTask != null && mergeTask.isCancelled()) {
            merging = false;
            mergeTask.cancel(true);
        }

        mergeTask = new AsyncTask<Void, Void, Void>() {
            private boolean failed = false;

            @Override
            protected Void doInBackground(Void... params) {
                // Set from the background thread once the task begins to run.
                merging = true;
                FileOutputStream output = null;
                RandomAccessFile mergeSegment = null;
                try {
                    // Opened in append mode so segment bytes land after the audio already in the
                    // output file.
                    output = new FileOutputStream(outputFile, true);
                    while (segments.size() > 0) {
                        // Always copies the head of the queue and removes it only after a full
                        // copy, so an exception leaves that segment queued for the next merge.
                        mergeSegment = new RandomAccessFile(segments.get(0), "r");
                        // 跳过分段文件头
                        mergeSegment.seek(9);
                        byte[] b = new byte[8192];
                        int read = -1;
                        while ((read = mergeSegment.read(b)) != -1) {
                            output.write(b, 0, read);
                        }
                        mergeSegment.close();
                        // remove returns the copied file, which is then deleted from disk.
                        segments.remove(0).delete();
                    }
                    if (mergeSegment != null) {
                        mergeSegment.close();
                    }
                    output.close();
                } catch (Exception e) {
                    // Any exception ends the loop; onPostExecute reads failed to skip the pending
                    // upload.
                    merging = false;
                    failed = true;
                } finally {
                    IOUtils.closeQuietly(mergeSegment);
                    IOUtils.closeQuietly(output);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                merging = false;
                // A failure is reported only when a stop was pending, and clearing the flag then
                // keeps the upload branch below from running.
                if (failed) {
                    if (stopPending && listener != null) {
                        listener.onUploadFailed();
                    }
                    stopPending = false;
                }
                // With uploadOnStop, upload() re-checks the queue and file size before handing the
                // file over; otherwise uploadFile runs, which also merges first if new segments
                // arrived meanwhile.
                if (stopPending) {
                    if (uploadOnStop) {
                        upload();
                    } else {
                        uploadFile(outputFile);
                    }
                    stopPending = false;
                }
                if (segments.isEmpty()) {
                    merging = false;
                    mergeTask.cancel(true);
                }
            }
        };
        mergeTask.executeOnExecutor(executor);
    }

    /**
     * Both answering and ringing stop a take without upload or pause playback; returning to idle
     * does nothing, so recording does not resume by itself after a call.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    //挂断
                    break;
                // No break here: an answered call takes the same path as a ringing one.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //接听
                case TelephonyManager.CALL_STATE_RINGING:
                    //响铃
                    if (RecordManager.this.state == RECORDING) {
                        stop(false);
                    } else if (RecordManager.this.state == PLAYING) {
                        player.pause();
                    }
                    break;
            }
        }
    };

    /**
     * Clearing the static reference is what isFloatShowing and the null checks in stop and
     * startRecording rely on.
     */
    public void removeFloatView() {
        if (floatView != null) {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Any existing overlay is removed first so only one is attached; the initial text is computed
     * from startTime plus earlier takes.
     */
    public void showFloatView() {
        removeFloatView();
        floatView = new FloatRecordView(context);
        long temp = elapsedBase + System.currentTimeMillis() - startTime;
        floatView.setText(formatTime(temp));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any state other than STOPPING a click removes the overlay and stops with
                // upload after merge; in STOPPING it starts a new take after a permission check,
                // unless a live session is running.
                if (state != STOPPING) {
                    removeFloatView();
                    RecordManager.this.stop(true);
                } else {
                    if (CallbackRegistry.getLiveController().isLiving()) {
                        ToastUtils2.showToast(context, "正在直播请稍后再试");
                        return;
                    }
                    // A null fragment makes requestPermission use the current activity from
                    // ActivityStack.
                    requestPermission(null, new PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                startRecording();
                            }
                        }
                    });
                }
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取LayoutParams对象
        layoutParams = CallbackRegistry.getLayoutParamsProvider().getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // TYPE_APPLICATION_OVERLAY only exists from Android O, so older versions use TYPE_PHONE.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so touches outside the 72 dp square still reach the
        // app beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y offsets from the top-left corner: x is the screen width
        // minus 68 dp and y is 60 dp.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //悬浮窗默认显示的位置
        layoutParams.x = DensityUtils.getScreenWidth(context) -
                DensityUtils.dp2px(context, 68);
        layoutParams.y = DensityUtils.dp2px(context, 60);
        layoutParams.width = DensityUtils.dp2px(context, 72);
        layoutParams.height = DensityUtils.dp2px(context, 72);

        // An overlay shown after a stop starts in its paused look.
        if (state == STOPPING) {
            floatView.setPause(true);
        } else {
            floatView.setPause(false);
        }
        windowManager.addView(floatView, layoutParams);

    }

    /**
     * Under the GMT zone, 125,000 ms gives "02:05" and 3,725,000 ms reaches the hour branch and
     * gives "1:02:05".
     */
    private String formatTime(long time) {
        String ts = "";
        if (time >= 60 * 60 * 1000) {
            timeFormat.applyPattern("H:mm:ss");
            ts = timeFormat.format(time);
        } else {
            timeFormat.applyPattern("mm:ss");
            ts = timeFormat.format(time);
        }
        return ts;
    }

    /**
     * Used by release; the listener is cleared before reset, so no further callbacks are
     * delivered.
     */
    public void cancel() {
        if (timerTask != null) {
            timerTask.cancel(true);
        }
        listener = null;
        reset();
    }

    /**
     * With queued segments it only merges with a stop pending; that merge's completion calls back
     * into upload or uploadFile with the complete file.
     */
    public void upload() {
        if (!segments.isEmpty()) {
            mergeSegments(true, false);
            return;
        }
        // The local hand-over skips the network and uploading checks, but files at or above the
        // threshold on mobile data still get the warning.
        if (uploadOnStop) {
            if (NetworkUtils.isMobile(context) && outputFile != null && outputFile.length() >= MINIMUM_THRESHOLD) {
                showCellularWarning(outputFile.length());
            } else {
                uploadVoice();
            }
            return;
        }
        // Guards against a second upload; set just before uploadFile and cleared on every result
        // path.
        if (uploading) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.showToast(context, "网络已断开");
            return;
        }
        if (NetworkUtils.isMobile(context) && outputFile != null && outputFile.length() >= MINIMUM_THRESHOLD) {
            showCellularWarning(outputFile.length());
        } else {
            uploading = true;
            uploadFile(outputFile);
        }
    }

    /**
     * Builds an attachment pointing at the local file, with voice length in whole seconds, e.g.
     * elapsedBase 95,600 ms gives 95. A null or missing file does nothing and leaves uploading
     * unchanged.
     */
    private void uploadVoice() {
        if (outputFile != null) {
            if (outputFile.exists()) {
                AttVoice voice = new AttVoice();
                voice.setCreateTime(startTime);
                voice.setFileLength(outputFile.length());
                voice.setVoiceLength(elapsedBase / 1000);
                voice.setUrl("");
                voice.setObjectId("");
                voice.setObjectId2("");
                voice.setFileTitle(fileTitle);
                voice.setLocal_Path(outputFile.getAbsolutePath());
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(Attachment.TYPE_VOICE);
                attachment.setAtt_voice(voice);
                if (listener != null) {
                    listener.onAttachmentReady(attachment);
                }
                uploading = false;

                // Runs after the listener has the attachment, because release drops the listener.
                release();
            }
        }
    }

    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes; files this large or larger prompt a confirmation on
     * mobile data.
     */
    private static final long MINIMUM_THRESHOLD = 2 * 1024 * 1024;

    /**
     * Confirming takes the same path as when no warning is needed; cancelling only notifies
     * onUploadCancelled.
     */
    private void showCellularWarning(final long size) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("正在使用非WiFi环境，上传将消耗" + formatSize(size) + "流量，是否继续上传?");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onUploadCancelled();
            }
        });
        dialog.setPositiveButton(R.string.record_upload, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (uploadOnStop) {
                    uploadVoice();
                } else {
                    uploading = true;
                    uploadFile(outputFile);
                }
            }
        });

        dialog.show();
    }

    /**
     * Truncates to one decimal: 3,407,872 bytes gives m = 3 and b = 262,144 × 10 / 1,048,576 = 2,
     * so "3.2MB"; 1,536 gives "1.5KB"; under 1,024 gives the plain byte count, e.g. "0B".
     */
    protected String formatSize(long size) {
        String fsize = "0B";
        long k = size / 1024;
        if (k > 0) {
            long m = size / (1024 * 1024);
            if (m > 0) {
                long b = (size % (1024 * 1024) * 10) / (1024 * 1024);
                fsize = m + "." + b + "MB";
            } else {
                long b = (size % 1024 * 10) / 1024;
                fsize = k + "." + b + "KB";
            }
        } else {
            fsize = size + "B";
        }
        return fsize;
    }

    // 开始上传云盘
    private void uploadFile(final File file) {
        // Queued segments are merged first, and the merge's completion re-enters the upload path
        // with the complete file.
        if (!segments.isEmpty()) {
            mergeSegments(true, false);
            return;
        }
        // A null or missing file only clears the flag; the listener is not told.
        if (file == null || !file.exists()) {
            uploading = false;
        } else {
            if (listener != null) {
                listener.onUploadStart();
            }
            String path = file.getPath();
            // Takes whatever follows the last dot, e.g. "rec/a.amr" gives "amr"; a path without a
            // dot yields the whole path.
            final String extension = path.substring(path.lastIndexOf(".") + 1);
            // Only onResult is handled; start and progress callbacks are ignored.
            CallbackRegistry.getCloudDiskHelper().upload(file, new UploadCallback() {

                @Override
                public void onResult(Result result) {
                    // Success needs non-empty raw data holding JSON with result true and a
                    // non-empty objectId; every other outcome notifies onUploadFailed, clears
                    // uploading and shows a toast.
                    String rawResult = result.getRawData();
                    if (!TextUtils.isEmpty(rawResult)) {
                        try {
                            JSONObject jresult = new JSONObject(rawResult);
                            boolean ret = jresult
                                    .optBoolean("result");
                            if (ret) {
                                String objectId = jresult
                                        .optString("objectId");
                                if (!StringUtils.isEmpty(objectId)) {
                                    uploading = false;
                                    AttVoice voice = new AttVoice();
                                    voice.setCreateTime(startTime);
                                    voice.setFileLength(file.length());
                                    voice.setVoiceLength(elapsedBase / 1000);
                                    voice.setUrl("");
                                    voice.setObjectId("");
                                    // The server's objectId is stored as objectId2, while url and
                                    // objectId stay empty.
                                    voice.setObjectId2(objectId);
                                    voice.setFileTitle(fileTitle);
                                    voice.setType(extension);

                                    Attachment attachment = new Attachment();
                                    attachment
                                            .setAttachmentType(Attachment.TYPE_VOICE);
                                    attachment.setAtt_voice(voice);
                                    if (listener != null) {
                                        listener.onAttachmentReady(attachment);
                                    }

                                    // Runs after delivery, since release clears the listener and
                                    // resets all state.
                                    release();
                                } else {
                                    if (listener != null) {
                                        listener.onUploadFailed();
                                    }
                                    uploading = false;
                                    ToastUtils2.showToast(context, "录音上传失败!");
                                }
                            } else {
                                if (listener != null) {
                                    listener.onUploadFailed();
                                }
                                uploading = false;
                                ToastUtils2.showToast(context, "录音上传失败!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onUploadFailed();
                            }
                            uploading = false;
                            ToastUtils2.showToast(context, "录音上传失败!");
                        }
                    } else {
                        if (listener != null) {
                            listener.onUploadFailed();
                        }
                        uploading = false;
                        ToastUtils2.showToast(context, "录音上传失败!");
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int max, int progress) {
                }
            });
        }
    }

    /**
     * Returns to IDLE: drops the file references, zeroes counters and flags, cancels the merge,
     * releases the player and removes the overlay.
     */
    private void reset() {
        if (recorder != null) {
            recorder.reset();
        }
        if (outputFile != null) {
            outputFile = null;
        }
        if (lastSegment != null) {
            lastSegment = null;
        }
        // Queued segment files are deleted from disk, while the output file is only dereferenced,
        // not deleted.
        for (File f : segments) {
            if (f != null && f.exists()) {
                f.delete();
            }
        }
        state = RecordManager.IDLE;
        startTime = 0;
        elapsedBase = 0;
        displayTime = 0;
        merging = false;

        fileTitle = "";
        sessionName = ""; // == start time timestamp!

        uploading = false;

        stopAfterMerge = false;
        stopPending = false;

        if (mergeTask != null) {
            mergeTask.cancel(true);
        }
        if (player != null) {
            player.release();
            player = null;
        }

        removeFloatView();
    }

    public static boolean isFloatShowing() {
        return floatView != null;
    }

    /**
     * Returns the live queue, so callers see the merge removing entries.
     */
    public List<File> getSegments() {
        return segments;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Read when upload runs and when a merge completes, so it must be set before stopping with
     * upload.
     */
    public void setUploadOnStop(boolean uploadOnStop) {
        this.uploadOnStop = uploadOnStop;
    }

    /**
     * STOPPING also marks the paused state between takes, and PLAYING is only checked by the call
     * listener.
     */
    private final static int IDLE = 0;
    private final static int RECORDING = 1;
    private final static int PLAYING = 3;
    private final static int STOPPING = 4;

    /**
     * The manager calls onProgress from the timer on the main thread, and onRecordStopped,
     * onUploadStart, onUploadFailed, onUploadCancelled and onAttachmentReady from the stop and
     * upload paths.
     */
    public interface RecordStateListener {

        void onProgress(long millis);

        void onRecordStarted();

        void onRecordPrepared();

        void onRecordResumed();

        void onRecordPaused();

        void onRecordStopped();

        void onRecordError();

        void onRecordReset();

        void onUploadFailed();

        void onUploadCancelled();

        void onUploadStart();

        void onAttachmentReady(Attachment attachment);
    }

    /**
     * fileTitle is kept across takes and cleared by reset; sessionName is renewed for every take.
     */
    private String fileTitle;
    private String sessionName;

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Prefers the fragment's activity unless the fragment is null or its context destroyed, then
     * falls back to the current activity from ActivityStack.
     */
    public void requestPermission(Fragment fragment, final PermissionCallback callback) {
        FragmentActivity activity;
        RxPermissions rxPermissions = null;
        if (fragment == null || ActivityUtils.isDestroyed(fragment.getContext())) {
            activity = (FragmentActivity) ActivityStack.getInstance().getCurrentActivity();
        } else {
            activity = fragment.getActivity();
            rxPermissions = new RxPermissions(fragment);
        }
        if (activity == null) {
            if (callback != null) {
                callback.onResult(false);
                // In this branch release runs only when a callback was given and no audio has been
                // kept, so a session with a stopped take survives.
                if (!isRecording()) {
                    release();
                }
            }
            return;
        }
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(activity);
        }
        // The RxPermissions Boolean is true only when both the storage and microphone permissions
        // are granted.
        if (PermissionHelper.getInstance().hasPermission(activity)) {
            rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO")
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (callback != null) {
                                callback.onResult(aBoolean);
                            }
                            if (!aBoolean) {
                                if (!isRecording()) {
                                    release();
                                }
                                ToastUtils2.showToast(context,
                                        context.getResources().getString(
                                                R.string.public_permission_record_audio));
                            }
                        }
                    });
        } else {
            // In this branch the caller's callback gets false whatever the helper reports, and the
            // manager is released when no audio has been kept.
            PermissionHelper.getInstance().requestPermission(
                    activity, new PermissionHelper.PermissionResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (callback != null) {
                                callback.onResult(false);
                                if (!isRecording()) {
                                    release();
                                }
                            }
                        }
                    });
        }
    }
}
