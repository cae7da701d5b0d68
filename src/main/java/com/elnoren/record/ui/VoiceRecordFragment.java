/*
 * Drives a shared RecordManager2 voice recorder from one screen and keeps the views in step with
 * it. The recorder's integer state is read before every action: 0 not started, 1 recording, 2
 * paused, 3 playing, 4 stopped. onActivityCreated reads the arguments and either creates and
 * configures the recorder singleton or reuses the existing instance, then registers this fragment
 * as its callback. Taps reach onClick, which starts, pauses, plays, uploads or deletes. Recorder
 * callbacks redraw the UI and are passed on to a host VoiceRecordCallback, and EventBus delivers
 * RecordStateEvent (float view) and NoteFlag (upload or save).
 */
package com.elnoren.record.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.UploadCallback;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.model.NoteFlag;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.record.view.VoicePlayProgressView;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class VoiceRecordFragment extends BaseFragment implements View.OnClickListener, RecordManager2.RecordCallback {

    /**
     * Implemented by the hosting screen. The recorder events handled below are forwarded to these
     * methods, sometimes under a different name, so check the mapping in each handler before
     * changing either side.
     */
    public interface VoiceRecordCallback {
        void onRecordStart();
        void onRecordPause();
        void onRecordResume();
        void onRecordStop();
        void onRecordCancel();
        void onPlayStart();
        void onPlayStop();
        void onPlayFinish();
        void onPlayPause();
        void onAttachmentReady(Attachment attachment);
        /**
         * Receives false when recording has started or was already running, and true when the
         * permission request failed and nothing is recording.
         */
        void onRecordingChanged(boolean can);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvTag;
    private VoicePlayProgressView vPlayProgressView;
    private Button btnCancel;
    private Button btnOk;
    private View llBottom;
    private View llTime;
    private TextView tvTagRemind;
    private TextView tvNotice;

    /**
     * Either created here or taken from RecordManager2.getInstance(), so a recording already in
     * progress elsewhere is picked up instead of replaced.
     */
    private RecordManager2 recorder;
    // 录音状态：0 未开始，1 录音中，2 已暂停，3 播放中，4 已停止
    private int recordState = 0;

    /**
     * Only handed to the recorder when this fragment creates it, so it must be set before
     * onActivityCreated to have any effect.
     */
    private String savePath;// 附件保存路径
    /**
     * Read from the "from" argument; the value 1 sends the finished file through the cloud-disk
     * helper instead of recorder.upload().
     */
    private int from;
    private VoiceRecordCallback callback;//和所在界面交互

    private AnimationDrawable leftAnimation;
    private AnimationDrawable rightAnimation;

    /**
     * Read from the "imedite" argument. It makes the first successful start also show the float
     * view, and is then cleared so that happens only once.
     */
    private boolean fromImEdit = false;

    /**
     * 是否保存录音
     */
    private boolean keepRecord = false;

    /**
     * Reused by formatTime, which switches its pattern per call. The UTC zone is set in
     * onActivityCreated so that elapsed milliseconds format as a duration and not as a local clock
     * time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

    private Handler handler = new Handler();

    /**
     * Passed to the recorder as its mode. The value 1 starts recording as soon as the fragment is
     * set up and finishes the activity after the first toggle action.
     */
    private int audioType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record_voice, null);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        tvTag = ViewFinder.findView(v, R.id.tvTag);
        vPlayProgressView = ViewFinder.findView(v, R.id.vPlayProgressView);
        btnCancel = ViewFinder.findView(v, R.id.btnCancal);
        btnOk = ViewFinder.findView(v, R.id.btnOk);
        llBottom = ViewFinder.findView(v, R.id.llbottom);
        tvTagRemind = ViewFinder.findView(v, R.id.tvTagRemind);
        llTime = ViewFinder.findView(v, R.id.lltime);
        tvNotice = ViewFinder.findView(v, R.id.tvNotice);
        ivLeft = ViewFinder.findView(v, R.id.iv1);
        ivRight = ViewFinder.findView(v, R.id.iv2);

        // Starts the views in the layout refreshUi uses for state 0, so the screen looks right
        // before the first refresh.
        llBottom.setVisibility(View.GONE);
        llTime.setVisibility(View.INVISIBLE);
        tvTagRemind.setVisibility(View.VISIBLE);

        // The progress ring stays hidden until onPlayStart turns it on for playback.
        vPlayProgressView.setShowProgress(false);
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            from = args.getInt("from");
            fromImEdit = args.getBoolean("imedite", false);
            audioType = args.getInt("audioType");
        }

        // Without UTC, a local offset would be added to the value, e.g. 65000 ms would no longer
        // print as "01:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Needed for the @Subscribe methods showFloatView and directUpload; onDestroy unregisters.
        EventBus.getDefault().register(this);

        vPlayProgressView.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // No live instance exists, so a new one is built and given the keep flag, mode and
        // attachment path that were set earlier.
        if (RecordManager2.getInstance() == null) {
            recorder = RecordManager2.create(getActivity());
            recorder.setSaveLocal(keepRecord); //设置是否保存录音
            recorder.setMode(audioType);
            recorder.setAttachPath(savePath);
            // Auto-start case: opened from the IM editor, or in mode 1.
            if (fromImEdit || audioType == 1) {
                // 启动就开始录音
                toggleRecord();
            }
            // In mode 1 this return skips setCallback and refreshUi; toggleRecord finishes the
            // activity after the start attempt.
            if (audioType == 1) return;

        } else {
            recorder = RecordManager2.getInstance();
        }
        // From here on, recorder events call this fragment's RecordCallback methods, which redraw
        // the UI and notify the host.
        recorder.setCallback(this);
        refreshUi();
    }

    public void setCallback(VoiceRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Acts on the recorder's current state. States 0 and 4 request permission and then start
     * recording, 1 pauses, 2 plays back, and 3 stops playback. In mode 1 the activity is finished
     * after the action; for 0 and 4 that happens inside the permission result.
     */
    public void toggleRecord() {
        recordState = recorder.getState();
        if (recordState == 0) {
            recorder.startWithPermission(this, new RecordManager2.PermissionResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        recorder.start();
                        if (callback != null) {
                            callback.onRecordingChanged(false);
                        }

                        if (fromImEdit || audioType == 1) {
                            showFloatView(new RecordStateEvent(false));
                            fromImEdit = false;
                        }

                    } else {
                        // The permission request failed, but a recording is already running, so it
                        // is reported as started. Only when nothing is recording does the host get
                        // true.
                        if (RecordManager2.isRecording()) {
                            if (callback != null) {
                                callback.onRecordingChanged(false);
                            }

                            if (fromImEdit || audioType == 1) {
                                showFloatView(new RecordStateEvent(false));
                                fromImEdit = false;
                            }

                        } else {
                            if (callback != null) {
                                callback.onRecordingChanged(true);
                            }
                        }
                    }

                    // Runs whatever the permission outcome was.
                    if (audioType == 1){
                        getActivity().finish();
                    }
                }
            });
        } else if (recordState == 1) {
            recorder.pause();
            if (audioType == 1){
                getActivity().finish();
            }
        } else if (recordState == 2) {
            recorder.play();
            if (audioType == 1){
                getActivity().finish();
            }
        } else if (recordState == 3) {
            recorder.stopPlaying();
            if (audioType == 1){
                getActivity().finish();
            }
        } else if (recordState == 4) {
            // Resumes recording from the stopped state. This branch also tells the host when
            // playback is finished if recordings are kept.
            recorder.startWithPermission(this, new RecordManager2.PermissionResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        recorder.start();
                        if (callback != null) {
                            callback.onRecordingChanged(false);
                        }

                        if (fromImEdit || audioType == 1) {
                            showFloatView(new RecordStateEvent(false));
                            fromImEdit = false;
                        }

                        if (keepRecord && callback != null) { //如果保存，则关闭播放图标
                            callback.onPlayFinish();
                        }
                    } else {
                        if (RecordManager2.isRecording()) {
                            if (callback != null) {
                                callback.onRecordingChanged(false);
                            }

                            if (fromImEdit || audioType == 1) {
                                showFloatView(new RecordStateEvent(false));
                                fromImEdit = false;
                            }

                            if (keepRecord && callback != null) { //如果保存，则关闭播放图标
                                callback.onPlayFinish();
                            }
                        } else {
                            if (callback != null) {
                                callback.onRecordingChanged(true);
                            }
                        }
                    }

                    if (audioType == 1){
                        getActivity().finish();
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Clicks are ignored while an upload is running. The instrumentation exit call must still
        // be made before returning.
        if (recorder.isUploading()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        } else if (v == btnOk) {
            // The state is captured before pause/stopPlaying, so the checks below use the old
            // value. For example, tapping OK while recording (1) only pauses, and tapping it
            // during playback (3) only stops playback; neither uploads.
            recordState = recorder.getState();
            if (recordState == 1) {
                recorder.pause();
            }
            if (recordState == 3) {
                recorder.stopPlaying();
            }

            // Nothing has been recorded yet, so the host is asked to begin instead.
            if (recordState == 0) {
                if (callback != null) {
                    callback.onRecordStart();
                }
            } else if (recordState == 2 || recordState == 4) {
                // Only paused (2) or stopped (4) recordings are sent. For from == 1 the recorder's
                // file goes to the cloud disk, where uploadFiles finishes the activity.
                if (from == 1) {
                    File file = recorder.getFile();
                    List<String> list = new ArrayList<>();
                    list.add(file.getAbsolutePath());
                    uploadFiles(list);
                } else {
                    recorder.upload();
                }
            }
        } else if (v == btnCancel) {
            recordState = recorder.getState();
            if (recordState == 1) {
                recorder.pause();
            }
            if (recordState == 3) {
                recorder.stopPlaying();
            }
            // Recording or playback is halted first, so the confirmation dialog is not shown over
            // running audio.
            showDeleteDialog();
        } else if (v == vPlayProgressView) {
            togglePlay();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Same state dispatch as toggleRecord, but it never finishes the activity, and the float view
     * is shown only when fromImEdit is set, not for mode 1.
     */
    public void togglePlay() {
        recordState = recorder.getState();
        if (recordState == 0) {
            recorder.startWithPermission(this, new RecordManager2.PermissionResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        recorder.start();
                        if (callback != null) {
                            callback.onRecordingChanged(false);
                        }

                        if (fromImEdit) {
                            showFloatView(new RecordStateEvent(false));
                            fromImEdit = false;
                        }
                    } else {
                        if (RecordManager2.isRecording()) {
                            if (callback != null) {
                                callback.onRecordingChanged(false);
                            }

                            if (fromImEdit) {
                                showFloatView(new RecordStateEvent(false));
                                fromImEdit = false;
                            }
                        } else {
                            if (callback != null) {
                                callback.onRecordingChanged(true);
                            }
                        }
                    }
                }
            });
        } else if (recordState == 1) {
            recorder.pause();
        } else if (recordState == 2) {
            recorder.play();
        } else if (recordState == 3) {
            recorder.stopPlaying();
        } else if (recordState == 4) {
            recorder.startWithPermission(this, new RecordManager2.PermissionResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        recorder.start();
                        if (callback != null) {
                            callback.onRecordingChanged(false);
                        }
                        if (fromImEdit) {
                            showFloatView(new RecordStateEvent(false));
                            fromImEdit = false;
                        }
                        if (keepRecord && callback != null) { //如果保存，则关闭播放图标
                            callback.onPlayFinish();
                        }
                    } else {
                        if (RecordManager2.isRecording()) {
                            if (callback != null) {
                                callback.onRecordingChanged(false);
                            }

                            if (fromImEdit) {
                                showFloatView(new RecordStateEvent(false));
                                fromImEdit = false;
                            }

                            if (keepRecord && callback != null) { //如果保存，则关闭播放图标
                                callback.onPlayFinish();
                            }

                        } else {
                            if (callback != null) {
                                callback.onRecordingChanged(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancel has no listener and only dismisses. Delete releases the recorder singleton and
     * reports it to the host as onRecordPause.
     */
    private void showDeleteDialog() {
        ConfirmDialog cd = new ConfirmDialog(getActivity());
        cd.setMessage(R.string.delete_recode_not_recover);
        cd.setNegativeButton(R.string.cancel, null);
        cd.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecordManager2.release();
                if (callback != null) {
                    callback.onRecordPause();
                }
            }
        });
        cd.show();
    }

    /**
     * Used both as an EventBus subscriber and as a direct call. Showing is skipped when a float
     * view is already up, so a repeat event does not add a second one.
     */
    @Subscribe
    public void showFloatView(RecordStateEvent event) {
        if (event.isHideFloatView()) {
            recorder.removeFloatView();
        } else {
            if (!RecordManager2.isFloatShowing()) {
                recorder.showFloatView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Recorder callbacks can arrive after the fragment has been detached, and the isAdded guard
     * stops getString and the view updates in that case. Each call first resets the bottom bar,
     * notice and text size, then applies the layout for the current state.
     */
    public void refreshUi() {
        if (!isAdded()) return;
        recordState = recorder.getState();
        llBottom.setVisibility(View.GONE);
        tvNotice.setVisibility(View.GONE);
        tvTag.setTextSize(22);
        String time = formatTime(recorder.getRecordedMillis());
        tvTag.setText(time);
        if (recordState == 0) {
            vPlayProgressView.setImageResource(R.drawable.icon_record_voice_pause);
            llTime.setVisibility(View.INVISIBLE);
            stopRecordAnimation();
            tvTagRemind.setVisibility(View.VISIBLE);
            tvTagRemind.setText(getString(R.string.record_click_record));
        } else if (recordState == 1) {
            vPlayProgressView.setImageResource(R.drawable.icon_record_voice_recording);
            startRecordAnimation();
            llTime.setVisibility(View.VISIBLE);
            tvTagRemind.setText(getString(R.string.record_click_record_pause));
            tvTagRemind.setVisibility(View.VISIBLE);
        } else if (recordState == 2) {
            llBottom.setVisibility(View.VISIBLE);
            vPlayProgressView.setImageResource(R.drawable.icon_voice_play_start);
            stopRecordAnimation();
            llTime.setVisibility(View.VISIBLE);
            tvTagRemind.setVisibility(View.GONE);
        } else if (recordState == 3) {
            vPlayProgressView.setImageResource(R.drawable.icon_record_voice_stop);
            startRecordAnimation();
            llTime.setVisibility(View.VISIBLE);
            tvTagRemind.setVisibility(View.GONE);
        }else if (recordState == 4) {
            // In the stopped state the smaller text leaves room for the notice shown below.
            tvTag.setTextSize(14);
            llBottom.setVisibility(View.VISIBLE);
            vPlayProgressView.setImageResource(R.drawable.icon_record_voice_pause);
            stopRecordAnimation();
            tvNotice.setVisibility(View.VISIBLE);
            llTime.setVisibility(View.VISIBLE);
            tvTagRemind.setVisibility(View.VISIBLE);
            tvTagRemind.setText(getString(R.string.record_click_continue));
        }

    }

    /**
     * Durations of one hour (3600000 ms) or more use H:mm:ss, e.g. 3725000 ms gives "1:02:05".
     * Shorter ones use mm:ss, e.g. 65000 ms gives "01:05".
     */
    private String formatTime(long time) {
        String dateString;
        if (time >= 3600000L){
            timeFormat.applyPattern("H:mm:ss");
            dateString = timeFormat.format(time);
        } else {
            timeFormat.applyPattern("mm:ss");
            dateString = timeFormat.format(time);
        }
        return dateString;
    }

    /**
     * The casts need these drawable resources to be animation lists. The references are stored so
     * stopRecordAnimation can stop them.
     */
    private void startRecordAnimation() {
        ivLeft.setImageResource(R.drawable.voice_recording_animation_left);
        ivRight.setImageResource(R.drawable.voice_recording_animation_right);
        leftAnimation = (AnimationDrawable) ivLeft.getDrawable();
        leftAnimation.start();
        rightAnimation = (AnimationDrawable) ivRight.getDrawable();
        rightAnimation.start();
    }

    /**
     * The null checks cover a stop call made before any animation has started, e.g. a refresh in
     * state 0.
     */
    private void stopRecordAnimation() {
        if (leftAnimation != null) {
            leftAnimation.stop();
        }
        if (rightAnimation != null) {
            rightAnimation.stop();
        }
        ivLeft.setImageResource(R.drawable.ic_record_voice_pause_left);
        ivRight.setImageResource(R.drawable.ic_record_voice_pause_right);
    }


    /**
     * An empty or null list does nothing, and the activity is left open. Otherwise the result
     * handler releases the recorder and finishes the activity whatever the outcome.
     */
    private void uploadFiles(List<String> filePathList) {
        if (filePathList != null && !filePathList.isEmpty()) {
            CallbackRegistry.getCloudDiskHelper().upload(filePathList, new UploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int total, int uploaded) {

                }

                @Override
                public void onResult(Result result) {
                    // Captured once and checked for null, since the fragment may be detached by
                    // the time the upload returns.
                    Activity activity = getActivity();
                    // Only status 1 with non-empty data sets RESULT_OK, using the first item. In
                    // every other case the activity closes with no result set here.
                    if (result.getStatus() == 1) {
                        ArrayList<ThirdCloudData> list = (ArrayList<ThirdCloudData>) result.getData();
                        if (list != null && !list.isEmpty()) {
                            Bundle bundle = new Bundle();
                            ThirdCloudData thirdCloudData = list.get(0);
                            // A missing or zero duration is replaced with the recorder's own
                            // elapsed millis.
                            if (thirdCloudData.getDuration() <= 0) {
                                thirdCloudData.setDuration(recorder.getRecordedMillis());
                            }
                            bundle.putParcelable("resultData", thirdCloudData);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK, intent);
                            }
                        }
                    }
                    RecordManager2.release();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Balances the registration in onActivityCreated, so the bus does not keep delivering to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onRecordReset() {
        if (!isAdded()) return;
        if (callback != null) {
            callback.onRecordCancel();
        }
        refreshUi();
    }

    /**
     * Returns null when the recorder has no path or the file is missing. Otherwise it builds a
     * local-only voice attachment: zero sizes, empty URL and ids, and the recorder's start time as
     * the creation time.
     */
    public Attachment buildAttachment() {
        String savePath = recorder.getFilePath();
        if (!StringUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            if (file.exists()) {
                AttVoice attVoice = new AttVoice();
                attVoice.setCreateTime(recorder.startTime);
                attVoice.setFileLength(0);
                attVoice.setVoiceLength(0);
                attVoice.setUrl("");
                attVoice.setObjectId("");
                attVoice.setObjectId2("");
                attVoice.setFileTitle(file.getName());
                attVoice.setLocal_Path(file.getAbsolutePath());

                Attachment att = new Attachment();
                att.setAttachmentType(Attachment.TYPE_VOICE);
                att.setAtt_voice(attVoice);
                return att;
            }
        }
        return null;
    }


    @Override
    public void onProgress(long millis) {
        String time = formatTime(millis);
        tvTag.setText(time);
        if (vPlayProgressView.isShowProgress()) {
            vPlayProgressView.setCurLength(millis / 1000);
        }
    }

    @Override
    public void onRecordResumed() {
        if (callback != null) {
            callback.onRecordResume();
        }
    }

    @Override
    public void onRecordStopped() {
        refreshUi();
    }

    @Override
    public void onUploadStart() {
        if (callback != null) {
            callback.onRecordStop();
        }
    }

    @Override
    public void onSaved(Attachment attachment) {
        if (callback != null) {
            callback.onAttachmentReady(attachment);
        }
    }

    @Override
    public void onUploadFailed() {
        if (callback != null) {
            callback.onPlayStart();
        }
    }

    @Override
    public void onPlayStart() {
        refreshUi();
        vPlayProgressView.setShowProgress(true);
        vPlayProgressView.setMaxLength(recorder.getRecordedMillis() / 1000);
        vPlayProgressView.setCurLength(0);
    }

    @Override
    public void onPlayStop() {
        refreshUi();
        vPlayProgressView.setShowProgress(false);
        vPlayProgressView.setMaxLength(0);
        vPlayProgressView.setCurLength(0);
    }

    @Override
    public void onFloatClick() {
        if (callback != null) {
            callback.onPlayStop();
        }
    }

    @Subscribe
    public void directUpload(NoteFlag flag) {
        recordState = recorder.getState();
        recorder.removeFloatView();

        if (recordState == 1) {
            recorder.pause();
        }
        if (recordState == 3) {
            recorder.stopPlaying();
        }
        if (from == 1) {
            File file = recorder.getFile();
            List<String> list = new ArrayList<>();
            list.add(file.getAbsolutePath());
            uploadFiles(list);
        } else {
            if (flag.getFlag()) {
                recorder.upload();
            } else {
                recorder.saveRecording();
            }
        }

    }

    @Override
    public void onRecordStart() {
        refreshUi();
    }

    @Override
    public void onRecordPause() {
        refreshUi();
    }

    @Override
    public void onUploadCancel() {
        if (callback != null) {
            callback.onPlayPause();
        }
    }

    /**
     * Can be called before or after the recorder exists. Before, the value is applied when
     * onActivityCreated creates the recorder; after, it is pushed straight away.
     */
    public void setKeepRecord(boolean keepRecord) {
        this.keepRecord = keepRecord;
        //修改对象参数
        if (recorder != null) {
            recorder.setSaveLocal(this.keepRecord);
        }
    }
}
