/*
 * An IntentService that merges a note's recorded audio segments into one MPEG-4 file on its worker
 * thread. startCombine queues a merge that can first place a leading audio file ahead of the given
 * segment list: a local file, one converted from WAV, or one downloaded from a remote URL. It
 * saves that list through NoteDataManager and then merges. startRecombine merges whatever segments
 * are already saved for the note. mergeAudioTracks reads the saved segments back and copies each
 * file's audio samples into a MediaMuxer. It broadcasts progress and the result through
 * LocalBroadcastManager, then deletes the merged segments, updates the note and queues an upload.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.notification.NotificationHelper;
import com.selnevio.recorderUtils.AudioRecorder;
import com.selnevio.recorderUtils.FileUtils2;
import com.selnevio.recorderUtils.SegmentRecorder;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.CombineTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CombineAudioService extends IntentService {
    private static final String ACTION_COMBINE_AUDIO = "com.selnevio.recordereditor.service.combine.audio";
    private static final String ACTION_RECOMBINE_AUDIO = "com.selnevio.recordereditor.service.recombine.audio";
    private static final String EXTRA_AUDIO_PATH = "com.selnevio.recordereditor.service.extra.audio_path";
    private static final String EXTRA_REMOTE_AUDIO = "com.selnevio.recordereditor.service.extra.remote.audio";
    private static final String EXTRA_LOCAL_AUDIO = "com.selnevio.recordereditor.service.extra.local.audio";
    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.note_id";
    private static final String EXTRA_OUT_URL = "com.selnevio.recordereditor.service.extra.out.url";
    private static final String EXTRA_TASK_ID = "com.selnevio.recordereditor.service.extra.task_id";
    private float progressRatio;
    /**
     * Written on the download callback thread and read on the worker after the latch await;
     * countDown before await gives the read a view of the write.
     */
    private boolean remoteAudioReady;
    private SegmentRecorder recorder;
    /**
     * The denominator for progress percentages, recomputed by computeTotalSize at the start of
     * each merge.
     */
    private long totalBytes = 0;


    public CombineAudioService() {
        // The name is given to the IntentService worker thread; intents are handled one at a time
        // on it, so instance fields are reused from merge to merge.
        super("CombineAudioService");
    }

    /**
     * audioList is the segment paths in merge order. localAudioUrl is where the leading file lives
     * or is downloaded to; remoteAudioUrl is fetched only when that local file is missing.
     */
    public static void startCombine(Context context, ArrayList<String> audioList, String remoteAudioUrl, String localAudioUrl, String outUrl, String noteId, String taskId) {
        Intent intent = new Intent(context, CombineAudioService.class);
        intent.setAction(ACTION_COMBINE_AUDIO);
        intent.putStringArrayListExtra(EXTRA_AUDIO_PATH, audioList);
        intent.putExtra(EXTRA_REMOTE_AUDIO, remoteAudioUrl);
        intent.putExtra(EXTRA_LOCAL_AUDIO, localAudioUrl);
        intent.putExtra(EXTRA_OUT_URL, outUrl);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_TASK_ID,taskId);
        context.startService(intent);
    }

    public static void startRecombine(Context context, String outUrl, String noteId, String taskId) {
        Intent intent = new Intent(context, CombineAudioService.class);
        intent.setAction(ACTION_RECOMBINE_AUDIO);
        intent.putExtra(EXTRA_OUT_URL, outUrl);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_TASK_ID,taskId);
        context.startService(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the system restarts the service.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_COMBINE_AUDIO.equals(action)) {
                ArrayList<String> audioPaths = intent.getStringArrayListExtra(EXTRA_AUDIO_PATH);
                String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                String remoteAudioPath = intent.getStringExtra(EXTRA_REMOTE_AUDIO);
                String localAudioPath = intent.getStringExtra(EXTRA_LOCAL_AUDIO);
                String outputPath = intent.getStringExtra(EXTRA_OUT_URL);
                String taskId = intent.getStringExtra(EXTRA_TASK_ID);
                // Three cases: no local path merges the list as given; an existing local file is
                // put first; a given but missing local file is downloaded and then put first.
                if (!TextUtils.isEmpty(localAudioPath)) {
                    File localAudioFile = new File(localAudioPath);
                    if (localAudioFile.exists()) {
                        // The check ignores case, so "a.WAV" also goes through conversion.
                        if (localAudioFile.getName().toLowerCase().endsWith(".wav")) {
                            // If conversion fails nothing is saved or merged, and an error
                            // broadcast is sent.
                            if (FileUtils2.convertWavToM4a(localAudioPath, localAudioPath + ".m4a")) {//wav文件转为m4a文件
                                // The converted file is named by appending ".m4a", for example
                                // rec.wav becomes rec.wav.m4a. Index 0 makes it the first segment
                                // merged.
                                audioPaths.add(0, localAudioPath + ".m4a");
                                NoteDataManager dataManager = new NoteDataManager(this);
                                // Saved before the merge because mergeAudioTracks reads the
                                // segments back from NoteDataManager, not from this list.
                                dataManager.saveNoteSegments(audioPaths, noteId);
                                mergeAudioTracks(outputPath, noteId,taskId);
                            } else {
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                                Intent errorIntent = new Intent();
                                errorIntent.setAction(RecordBroadCastReceiver.ACTION_ERROR_RECORDING);
                                errorIntent.putExtra("errorCode", "1003");
                                errorIntent.putExtra("noteId", noteId);
                                localBroadcastManager.sendBroadcast(errorIntent);
                            }
                        } else {
                            // Any file not ending in .wav is merged as it is, without conversion.
                            audioPaths.add(0, localAudioPath);
                            NoteDataManager dataManager = new NoteDataManager(this);
                            dataManager.saveNoteSegments(audioPaths, noteId);
                            mergeAudioTracks(outputPath, noteId,taskId);
                        }
                    } else {
                        //下载远程文件
                        downloadThenCombine(remoteAudioPath, localAudioPath, audioPaths, outputPath, noteId,taskId);
                    }
                } else {
                    NoteDataManager dataManager = new NoteDataManager(this);
                    dataManager.saveNoteSegments(audioPaths, noteId);
                    mergeAudioTracks(outputPath, noteId,taskId);
                }
            }
            // The two actions are distinct strings, so at most one of the two branches runs for an
            // intent.
            if (ACTION_RECOMBINE_AUDIO.equals(action)) {
                String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                String outputPath = intent.getStringExtra(EXTRA_OUT_URL);
                String taskId = intent.getStringExtra(EXTRA_TASK_ID);
                // Depends on segments saved by an earlier combine for the same noteId.
                mergeAudioTracks(outputPath, noteId,taskId);
            }
        }
    }

    private void broadcastProgress(long currentBytes, String noteId) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction(RecordBroadCastReceiver.ACTION_FINISH_COMBING);
        // Example: 512,000 of 1,024,000 bytes gives 50. An estimate that overshoots, such as
        // 1,100,000, gives 107 and is sent as 99. Completion itself is announced by
        // ACTION_FINISH_RECORDING, not by a 100 here.
        int progress = (int) (currentBytes * 100 / totalBytes);
        intent.putExtra("percent", progress >= 100 ? 99 : progress);
        intent.putExtra("noteId", noteId);
        localBroadcastManager.sendBroadcast(intent);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void downloadThenCombine(String playUrl, final String localFilePath, final ArrayList<String> audioPaths, final String outputPath, final String noteId, final String taskId) {
        // Reset so that an earlier download's success cannot trigger this merge.
        remoteAudioReady = false;
        // Released once, by onFinished, after either success or failure.
        final CountDownLatch downloadDone = new CountDownLatch(1);
        RequestParams params = new RequestParams(playUrl);
        params.setSaveFilePath(localFilePath);
        params.addHeader("User-Agent", "ElnoRenStudy");
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback() {

            @Override
            public void onSuccess(Object result) {
                File file = (File) result;
                onFileDownloaded(file);
            }

            public void onFileDownloaded(File file) {
                // Marks success so the merge runs only after a successful download.
                remoteAudioReady = true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Sends error 1005 and removes the notification. onFinished still releases the
                // latch, and the flag stays false, so no merge follows.
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CombineAudioService.this);
                Intent intent = new Intent();
                intent.setAction(RecordBroadCastReceiver.ACTION_ERROR_RECORDING);
                intent.putExtra("errorCode", "1005");
                intent.putExtra("noteId", noteId);
                localBroadcastManager.sendBroadcast(intent);
                NotificationHelper.getInstance().cancelNotification(CombineAudioService.this, AudioRecorder.NOTIFICATION_ID);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {//下载完成
                // Runs on the download callback thread; the merge itself runs on the
                // IntentService worker once this signals the end of the download.
                downloadDone.countDown();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
        try {
            // Has no timeout; the worker waits here until onFinished counts down.
            downloadDone.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and skips the merge.
            Thread.currentThread().interrupt();
            return;
        }
        if (remoteAudioReady) {
            // The downloaded file goes first, ahead of the recorded segments.
            audioPaths.add(0, localFilePath);
            NoteDataManager dataManager = new NoteDataManager(this);
            dataManager.saveNoteSegments(audioPaths, noteId);
            mergeAudioTracks(outputPath, noteId,taskId);
        }
    }

    /**
     * Sets totalBytes to the sum of the sizes of the existing segment files of this merge.
     */
    private void computeTotalSize(List<CombineTask> combineTasks) {
        // Missing files add nothing, matching the merge loop, which skips them. For example, files
        // of 300,000 and 700,000 bytes plus one missing file give 1,000,000.
        totalBytes = 0;
        if (combineTasks != null && combineTasks.size() > 0) {
            for (int i = 0; i < combineTasks.size(); i++) {
                CombineTask item = combineTasks.get(i);
                File audioFile = new File(item.getLocalFilePath());
                if (audioFile.exists()) {
                    totalBytes += audioFile.length();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void mergeAudioTracks(String outputPath, String noteId, String taskId) {
        // The notification stays up for the whole merge and is cancelled on success or on
        // IOException.
        NotificationHelper.getInstance().showAlertNotification(this, "会议速记保存中...", null, AudioRecorder.NOTIFICATION_ID, true, 32, null);
        NoteDataManager dataManager = new NoteDataManager(this);
        try {
            // Creates the output file at outputPath; an IOException here ends in the error
            // broadcast below.
            MediaMuxer mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int audioTrack = 0;
            boolean audioTrackConfigured = false;
            boolean mediaMuxerStarted = false;
            List<CombineTask> segments = dataManager.getNoteSegments(noteId);
            List<String> deletePaths = new ArrayList<>();//合并完成文件路径
            // With no saved segments the loop is skipped, the muxer never starts, and the merge
            // ends with error 1003.
            if (segments != null && segments.size() > 0) {
                computeTotalSize(segments);
                long currentSize = 0;
                for (int k = 0; k < segments.size(); k++) {//遍历所有音轨
                    CombineTask item = segments.get(k);
                    File audioFile = new File(item.getLocalFilePath());
                    if (audioFile.exists()) {
                        MediaExtractor extractor = new MediaExtractor();
                        try {
                            // A file that cannot be opened ends the whole merge with error 1003,
                            // and the remaining segments are not merged.
                            extractor.setDataSource(item.getLocalFilePath());
                        } catch (IOException ex) {
                            extractor.release();
                            mediaMuxer.release();
                            throw ex;
                        }
                        // Find and select an audio track in the file; a failure skips this segment.
                        try {
                            // Only the first audio track of each file is selected, and the loop
                            // stops there.
                            for (int i = 0; i < extractor.getTrackCount(); ++i) {
                                MediaFormat trackFormat = extractor.getTrackFormat(i);
                                if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                                    extractor.selectTrack(i);
                                    if (!audioTrackConfigured) {
                                        // MediaMuxer accepts addTrack only before start, which is
                                        // why only the first audio segment adds a track.
                                        audioTrack = mediaMuxer.addTrack(trackFormat);
                                        audioTrackConfigured = true;
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            extractor.release();
                            continue;
                        }
                        // The muxer is started once, after its single track has been added.
                        if (!mediaMuxerStarted) {
                            try {
                                mediaMuxer.start();
                                mediaMuxerStarted = true;
                            } catch (Exception ex) {
                                mediaMuxer.release();
                                extractor.release();
                                // If start fails, a fresh muxer is made and this segment is
                                // skipped; the next segment adds its track to the new muxer.
                                audioTrackConfigured = false;
                                mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                                continue;
                            }
                        }
                        // Allocated per segment; it holds one sample at a time, up to 1,024,000
                        // bytes.
                        ByteBuffer inputBuffer = ByteBuffer.allocate(1024000);
                        int sampleCount = 0;
                        long presentationTimeUs = 0;
                        long presentationLastTime = 0;
                        while (true) {
                            info.offset = 0;
                            info.size = extractor.readSampleData(inputBuffer, info.offset);
                            // A negative size means the extractor has no more samples in this
                            // segment.
                            if (info.size < 0) {
                                // End of stream -- next segment.
                                extractor.release();
                                // Only a fully copied segment is marked merged, queued for
                                // deletion and counted toward progress at its real file size.
                                dataManager.updateSegmentStatus(item.getAudioId(),1);
                                deletePaths.add(item.getLocalFilePath());
                                currentSize += audioFile.length();
                                broadcastProgress(currentSize,noteId);
                                break;
                            } else {
                                presentationTimeUs = extractor.getSampleTime();
                                info.flags = extractor.getSampleFlags();
                                // info is shared across segments and only deltas are added, so
                                // output time keeps rising. If segment one's last sample was at
                                // 4,976,000 µs, segment two's samples at 0 and 23,000 µs are
                                // written at 4,976,000 and 4,999,000.
                                info.presentationTimeUs += (presentationTimeUs - presentationLastTime);
                                // Write the sample data.
                                mediaMuxer.writeSampleData(audioTrack, inputBuffer, info);
                                // Move to the next sample.
                                extractor.advance();
                                // Fires at samples 0, 20, 40 and so on of each segment.
                                if(sampleCount %20 ==0) {
                                    // An estimate assuming about 1024 bytes per sample, added to
                                    // the bytes of earlier segments.
                                    broadcastProgress(currentSize + sampleCount * 1024, noteId);
                                }
                                sampleCount++;
                                // Each segment starts this at 0, so a new segment's first delta is
                                // measured from its own start.
                                presentationLastTime = presentationTimeUs;
                            }
                        }
                    }
                }
            }
            // Reports an error if the muxer never started, for example when no segment file
            // exists or every segment was skipped.
            if (!mediaMuxerStarted) {
                mediaMuxer.release();
                throw new IOException("no segment was merged");
            }
            // stop finalizes the file before receivers are given its path.
            mediaMuxer.stop();

            mediaMuxer.release();
            //发送广播
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_FINISH_RECORDING);
            intent.putExtra("audioPath", outputPath);
            intent.putExtra("noteId", noteId);
            localBroadcastManager.sendBroadcast(intent);
            //删除音轨
            FileUtils2.deleteFiles(deletePaths);
            dataManager.deleteNoteSegments(noteId);
            dataManager.deleteAudioTasks(noteId);
            // The note's status is set to 4 only after a successful merge.
            dataManager.updateNoteStatus(noteId, 4);
            // The merged file is queued for upload under the same note and task ids.
            UploadService.enqueueUpload(this, noteId, taskId, outputPath);
            NotificationHelper.getInstance().cancelNotification(this, AudioRecorder.NOTIFICATION_ID);
        } catch (IOException e) {
            e.printStackTrace();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent();
            intent.setAction(RecordBroadCastReceiver.ACTION_ERROR_RECORDING);
            intent.putExtra("errorCode", "1003");
            intent.putExtra("noteId", noteId);
            localBroadcastManager.sendBroadcast(intent);
            NotificationHelper.getInstance().cancelNotification(this,AudioRecorder.NOTIFICATION_ID);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the segment recorder if one is held when the service is destroyed.
        if(recorder!=null){
            recorder.release();
            recorder = null;
        }
    }
}
