/*
 * Runs PCM audio jobs on the IntentService worker thread, one queued intent at a time.
 * startCombinePcm packs a PCM path list, output name, note id and optional original audio path
 * into an intent. onHandleIntent routes that intent by its action string. When original audio is
 * present the job goes to mixPcmWithAudio, otherwise to combinePcmToFile. mergePcmFiles
 * concatenates raw PCM files byte for byte into one target and deletes the sources once the copy
 * succeeds.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnevio.recorderUtils.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FfmpegService extends IntentService {
    /**
     * The action strings select the branch in onHandleIntent, so a starter and the handler must
     * use the same constant.
     */
    private static final String ACTION_COMPRESS_VIDEO = "com.selnevio.recordereditor.service.action.compress.video";
    private static final String ACTION_COMBINE_PCM = "com.selnevio.recordereditor.service.action.combine.pcm";

    /**
     * The extra keys are shared by the starter and onHandleIntent, and a value put under one key
     * can only be read back under that same key.
     */
    private static final String EXTRA_VIDEO_PATH = "com.selnevio.recordereditor.service.extra.video_path";
    private static final String EXTRA_PCM_PATH = "com.selnevio.recordereditor.service.extra.pcm_path";
    private static final String EXTRA_ORIGINAL_AUDIO = "com.selnevio.recordereditor.service.extra.original.audio";
    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.note_id";
    private static final String EXTRA_OUT_NAME = "com.selnevio.recordereditor.service.extra.out_name";

    public FfmpegService() {
        super("FfmpegService");
    }

    /**
     * Starts this service to combine the given pcm files. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startCombinePcm(Context context, ArrayList<String> pcmPathList, String outName, String originalAudio, String noteId) {
        // The explicit component targets this service, and startService queues the intent behind
        // any job already running.
        Intent intent = new Intent(context, FfmpegService.class);
        intent.setAction(ACTION_COMBINE_PCM);
        intent.putStringArrayListExtra(EXTRA_PCM_PATH, pcmPathList);
        intent.putExtra(EXTRA_ORIGINAL_AUDIO,originalAudio);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_OUT_NAME, outName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_COMPRESS_VIDEO.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_VIDEO_PATH);
            }
            // The two actions are distinct strings, so at most one of these branches runs for a
            // given intent.
            if (ACTION_COMBINE_PCM.equals(action)) {
                final ArrayList<String> pcmPathList = intent.getStringArrayListExtra(EXTRA_PCM_PATH);
                final String outName = intent.getStringExtra(EXTRA_OUT_NAME);
                final String noteId = intent.getStringExtra(EXTRA_NOTE_ID);
                final String originalAudio = intent.getStringExtra(EXTRA_ORIGINAL_AUDIO);
                // TextUtils.isEmpty is true for both null and "", so an intent with no
                // original-audio extra takes the combine branch.
                if (!TextUtils.isEmpty(originalAudio)) {
                    mixPcmWithAudio(pcmPathList,originalAudio, outName, noteId);
                } else {
                    combinePcmToFile(pcmPathList, outName, noteId);
                }
            }
        }
    }

    /**
     * The files are copied in list order with no header written, so the target is only a valid
     * stream when all inputs are headerless PCM in the same format.
     */
    private boolean mergePcmFiles(ArrayList<String> pcmFiles, String targetFile) {
        File[] audios = new File[pcmFiles.size()];
        int len = pcmFiles.size();
        for (int i = 0; i < len; i++) {
            audios[i] = new File(pcmFiles.get(i));
        }
        // Any existing target is removed first, so the result holds only this run's bytes.
        File target = new File(targetFile);
        if (target.exists()) {
            target.delete();
        }
        byte[] buffer = new byte[4096];
        BufferedOutputStream output = null;
        BufferedInputStream input = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(targetFile));
            int i = 0;
            while (i < len) {
                input = new BufferedInputStream(new FileInputStream(audios[i]));
                // read returns -1 at end of file, and otherwise the count j of bytes filled. Only
                // those j bytes are written, so a short final read of, say, 1000 bytes appends
                // exactly 1000.
                for (int j = input.read(buffer); j != -1; j = input.read(buffer)) {
                    output.write(buffer, 0, j);
                }
                // Each input is closed and set to null once copied, so the finally block only
                // closes a stream that was left open by a failure.
                input.close();
                input = null;
                i += 1;
            }
            // The output is flushed and closed before the sources are deleted, so the sources are
            // removed only after the whole merge has been written.
            output.close();
            output = null;
            FileUtils2.deleteFiles(pcmFiles);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            // Other I/O errors fall through to the final return false after the streams are
            // closed.
            e.printStackTrace();
        } finally {
            // closeQuietly ignores null and swallows close errors, so cleanup cannot mask the
            // method's result.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        return false;
    }

    /**
     * 保存原始音频的合成工作
     *
     * @param pcmFiles     pcm文件列表
     * @param originalFile aac原始音频
     * @param outName      输出文件名
     * @param noteId       笔记id
     */
    public void mixPcmWithAudio(ArrayList<String> pcmFiles, String originalFile, final String outName, String noteId) {


    }


    private void combinePcmToFile(ArrayList<String> arrayList, String outName, String noteId) {


    }


}
