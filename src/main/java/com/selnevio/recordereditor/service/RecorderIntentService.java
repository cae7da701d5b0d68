/*
 * Turns a note's recorded audio tasks into one combined file on the IntentService worker thread.
 * Each task still at status 0 is converted from PCM to WAV, encoded to AAC in an MPEG-4 container
 * through MediaCodec and MediaMuxer, and marked done. The tasks are then reloaded. Only when every
 * task is done does the service pick an output path, set the note status, replace the upload tasks
 * and hand the file list to CombineAudioService. Encoding must therefore finish before the merge
 * step reads the task statuses.
 */
package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Message;
import android.util.Log;

import com.selnevio.recorderUtils.FileUtils2;
import com.selnevio.recorderUtils.PathUtils;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.AudioTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * AudioTask 组合为最终文件的service
 */
public class RecorderIntentService extends IntentService {
    private static final String ACTION_COMBINE_AUDIO_TASK = "com.selnevio.recordereditor.service.action.combine.audio.task";

    public RecorderIntentService() {
        super("RecorderIntentService");
    }

    /**
     * The literal extra keys written here must match the keys read back in onHandleIntent.
     */
    public static void startCombineAudio(Context context, String note_id, String localUrl, String remoteUrl) {
        Intent intent = new Intent(context, RecorderIntentService.class);
        intent.setAction(ACTION_COMBINE_AUDIO_TASK);
        intent.putExtra("NOTE_ID", note_id);
        intent.putExtra("LOCALURL", localUrl);
        intent.putExtra("REMOTEURL", remoteUrl);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_COMBINE_AUDIO_TASK.equals(action)) {
                final String note_id = intent.getStringExtra("NOTE_ID");
                final String localUrl = intent.getStringExtra("LOCALURL");
                final String remoteUrl = intent.getStringExtra("REMOTEURL");
                combineAudioTasks(note_id, localUrl, remoteUrl);
            }
        }
    }


    /**
     * Encoder settings: 64 kbps AAC at 44,100 Hz, a 48,000-byte read buffer, and a 5,000 µs (5 ms)
     * wait on each dequeue call.
     */
    int bitrate = 64000;
    int sampleRate = 44100;
    int bufferSize = 48000;
    int timeoutUs = 5000;
    String mimeType = "audio/mp4a-latm";
    String logTag = "WAV编码AAC";

    /**
     * 编码为aac，mypeType如果要编码其他音频，在此修改
     */
    private void encodeAudio(final NoteDataManager noteManager, final String noteId,
                             String in, final String out, final String audioId) {
        MediaMuxer mux = null;
        FileInputStream fis = null;
        MediaCodec codec = null;
        boolean lastEncode = false;
        int count = 0;
        int percent = 0;
        int soundTrackIndex = 0;
        try {
            // The worker thread drops to background priority so that encoding competes less with
            // foreground work.
            Runtime.getRuntime().gc();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            final File wavfile = new File(in);
            fis = new FileInputStream(wavfile);
            File aacfile = new File(out);
            if (aacfile.exists()) {
                aacfile.delete();
            }
            // Format 0 is MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4. The output path is the task
            // file itself, with no extension added.
            mux = new MediaMuxer(aacfile.getAbsolutePath(),
                    0);

            // The channel count of 1 makes the stream mono. The timestamp math below also assumes
            // one channel.
            MediaFormat outputFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, 1);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            codec = MediaCodec.createEncoderByType(mimeType);
            codec.configure(outputFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // These are the array-based buffer APIs. The output array is fetched again when
            // INFO_OUTPUT_BUFFERS_CHANGED is reported.
            ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = codec
                    .getOutputBuffers();
            final MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();

            byte[] tempBuffer = new byte[bufferSize];
            boolean hasMoreData = true;
            double presentationTimeUs = 0;
            int audioTrackIdx = 0;
            int totalBytesRead = 0;
            do {
                int inputBufIndex = 0;
                // Input buffers are filled until the codec has none free within the timeout (-1)
                // or the file is used up, and only then is output drained.
                while (inputBufIndex != -1 && hasMoreData) {
                    inputBufIndex = codec.dequeueInputBuffer(timeoutUs);

                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                        dstBuf.clear();

                        int bytesRead = fis.read(tempBuffer, 0, dstBuf.limit());
                        // At end of file an empty buffer carrying END_OF_STREAM is queued, which
                        // tells the encoder to flush and finally emit an end-of-stream output.
                        if (bytesRead == -1) { // -1 implies EOS
                            hasMoreData = false;
                            codec.queueInputBuffer(inputBufIndex, 0, 0,
                                    (long) presentationTimeUs,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            totalBytesRead += bytesRead;
                            dstBuf.put(tempBuffer, 0, bytesRead);
                            codec.queueInputBuffer(inputBufIndex, 0,
                                    bytesRead,
                                    (long) presentationTimeUs, 0);
                            // Time is updated after queueing, so each buffer carries the time of
                            // the audio before it, and the first buffer is at 0. With 16-bit mono,
                            // 88,200 bytes is 44,100 samples, which gives 1,000,000 µs.
                            presentationTimeUs = 1000000l
                                    * (totalBytesRead / 2) / sampleRate;
                        }
                    }
                }
                // Drain audio
                int outputBufIndex = 0;
                // Output is drained until the codec reports nothing ready, and then the loop goes
                // back to feeding input.
                while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo,
                            timeoutUs);
                    if (outputBufIndex >= 0) {
                        ByteBuffer encodedData = codecOutputBuffers[outputBufIndex];
                        // Position and limit restrict the buffer to the valid encoded range
                        // described by outBuffInfo.
                        encodedData.position(outBuffInfo.offset);
                        encodedData.limit(outBuffInfo.offset
                                + outBuffInfo.size);
                        // Codec-config data is not written as a sample. The muxer gets it through
                        // the format passed to addTrack.
                        if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                                && outBuffInfo.size != 0) {
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        } else {
                            mux.writeSampleData(soundTrackIndex, codecOutputBuffers[outputBufIndex], outBuffInfo);
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        }

                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat format = codec.getOutputFormat();
                        Log.v(logTag, "Output format changed - " + format);
                        // The track must be added and the muxer started before any writeSampleData
                        // call. The codec reports its output format before the first encoded
                        // buffer.
                        soundTrackIndex = mux.addTrack(format);
                        mux.start();
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.e(logTag, "Output buffers changed during encode!");
                        codecOutputBuffers = codec.getOutputBuffers();
                    } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // nothing to drain yet
                    } else {
                        Log.e(logTag, "Unknown return code from dequeueOutputBuffer - "
                                + outputBufIndex);
                    }
                }
                // Progress as a percentage of the WAV size. For example, 441,000 of 882,044 bytes
                // gives 50. count only moves on a jump of more than 2 points or on reaching 100.
                percent = (int) Math.round(((double) totalBytesRead / wavfile
                        .length()) * 100);

                if (percent - count > 2 || percent == 100) {
                    count = percent;
                }
                // outBuffInfo holds the info of the last dequeued buffer, so the loop ends once a
                // drained buffer's flags equal END_OF_STREAM exactly.
                if (outBuffInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    hasMoreData = false;
                    lastEncode = true;

                }
            } while (!lastEncode);
            fis.close();

            // The muxer is stopped to finish the MPEG-4 file before the intermediate WAV is
            // deleted.
            mux.stop();
            mux.release();
            Runtime.getRuntime().gc();
            wavfile.exists();
            wavfile.delete();
            Message msg = new Message();
            msg.obj = out;
            // The task is marked done only after a complete encode. Any exception skips this, so
            // the task stays at status 0 and the merge step returns without merging.
            noteManager.markAudioTaskDone(noteId, audioId);
        } catch (FileNotFoundException e) {
            // encoding failed, the task is left unfinished
        } catch (IOException e) {
            // encoding failed, the task is left unfinished
        } finally {
            // Codec, muxer and input stream are released on every path, including failures.
            if (codec != null) {
                codec.release();
            }
            if (mux != null) {
                mux.release();
            }
            IOUtils.closeQuietly(fis);
        }
    }


    //合并任务--------------------------------------------------------------
    private void combineAudioTasks(String noteId, String saveLocalUrl, String saveRemoteUrl) {
        // Status 0 marks a task that has not been encoded yet. Tasks that are already done are
        // skipped, so a rerun only encodes the ones still pending.
        final NoteDataManager noteManager = new NoteDataManager(this);
        //1先检查出未合并的编码任务
        List<AudioTask> needCompressTasks = noteManager.getAudioTasks(noteId);
        if (needCompressTasks != null && needCompressTasks.size() > 0) {
            for (AudioTask needCompressTask : needCompressTasks) {
                if (needCompressTask.getStatu() == 0) {
                    // The WAV intermediate sits next to the task file with ".wav" appended, and
                    // the AAC encode then writes to the task's own path.
                    boolean merged = FileUtils2.convertPcmToWav(needCompressTask.getLocalPcmFilePath(),
                            needCompressTask.getLocalFilePath() + ".wav", true);
                    if (merged) {
                        encodeAudio(noteManager, noteId, needCompressTask.getLocalFilePath() + ".wav"
                                , needCompressTask.getLocalFilePath(), needCompressTask.getAudioId());
                    }
                }
            }
        }
        // Reloaded after encoding so the merge list reflects statuses updated above; a task still
        // at 0 was not encoded, and then nothing is merged.
        List<AudioTask> songs = noteManager.getAudioTasks(noteId);
        if (songs != null && songs.size() > 0) {
            // File paths are collected in the order getAudioTasks returns them, and that order is
            // the order handed to the combiner.
            ArrayList<String> toMerge = new ArrayList<>();
            for (AudioTask audioTask : songs) {
                if (audioTask.getStatu() == 0) {
                    return;
                }
                toMerge.add(audioTask.getLocalFilePath());
            }

            // The name joins the note id, a random integer below 1,000,000 and a minute-resolution
            // timestamp, with ".m4a" added by PathUtils.
            String combineAudioPath = PathUtils.getFilePath(noteId
                            + (int) (Math.random() * 1000000)
                            + (new SimpleDateFormat("yyyyMMddhhmm")).format(new Date())
                    , ".m4a");
            noteManager.updateNoteStatus(noteId, 0); // 设置合并状态
            // The note's earlier audio upload tasks are removed before the new combined-file task
            // is recorded.
            noteManager.removeAudioUploadTasks(noteId);
            // UUID with dashes stripped gives 32 hex characters after the "task_" prefix.
            String taskId = "task_" + UUID.randomUUID().toString().replaceAll("-", "");
            noteManager.addUploadTask(noteId, taskId, combineAudioPath, true);
            // The same taskId goes to CombineAudioService, which ties its work to the upload task
            // recorded just above.
            CombineAudioService.startCombine(this, toMerge, saveRemoteUrl,
                    saveLocalUrl, combineAudioPath, noteId, taskId);
        }
    }

}
