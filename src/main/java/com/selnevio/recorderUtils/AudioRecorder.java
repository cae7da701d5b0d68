/*
 * Records microphone audio as AAC segment files, one for each stretch between a start and a pause,
 * and hands them on for merging when recording stops. prepare sets up an AudioRecord and a
 * MediaCodec AAC encoder. startRecord then runs two executor tasks joined by a bounded queue:
 * readPcm copies PCM chunks into it, and encodeToFile feeds them to the encoder and writes
 * ADTS-framed output to the segment file. The volatile status drives both loops, so pauseRecord
 * and stopRecord end a segment just by changing it. A one-second timer counts elapsed time while
 * recording and reports it to the ProgressListener through AudioRecorderProgressHandler.
 */
package com.selnevio.recorderUtils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selnevio.util.TimeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioRecorder {
    public static int instanceId = 10000012;

    /**
     * Volatile because the read and encode tasks poll it from executor threads while the caller's
     * thread changes it.
     */
    private volatile Status status = AudioRecorder.Status.STATUS_NO_READY;

    private Context context;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cached pool: each startRecord adds a reader task and an encoder task, and mergeSegments and
     * convertToWav submit further tasks to it.
     */
    private ExecutorService executor;
    private AudioRecord audioRecord;
    private MediaCodec encoder;
    /**
     * Holds at most 10 PCM chunks; when full, readPcm blocks in put until encodeToFile takes one.
     */
    private ArrayBlockingQueue<byte[]> pcmQueue;
    /**
     * Future of the latest encodeToFile task, which awaitEncoder waits on so a segment is finished
     * before the next step.
     */
    private Future<?> encodeFuture;

    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Fetched once after encoder.start; indexes returned by dequeueInputBuffer and
     * dequeueOutputBuffer select entries in these arrays.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private ProgressListener listener;
    private String baseName = null; // 存储文件名字
    private String outputPath;
    private String tempPath;
    /**
     * Name of the segment being encoded; encodeToFile adds it to segments after its loop ends.
     */
    private String segmentName;

    /**
     * The timer adds 1000 only while status is STATUS_START, so paused time is not counted.
     */
    private long elapsedMillis;
    private Timer timer;
    private TimerTask progressTask;
    private Handler progressHandler;

    /** Id of the notification shown while a recording is saved and merged. */
    public static final int NOTIFICATION_ID = 0x5e6;

    private static final int CHANNEL_COUNT = 1;
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO; // 单声道

    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT; // PCM 16Bit
    private static final int PROGRESS_MESSAGE = 1000;

    // 录制开始时间
    private long startTime = 0;

    /**
     * Set by configure or prepare and used both as the AudioRecord buffer size and as readPcm's
     * chunk size.
     */
    private int minBufferSize = 0;

    // 录制的片段，生成临时文件名
    private List<String> segments = new ArrayList<>();

    /**
     * Set only by finish and never cleared here, so once it is true every later mergeSegments call
     * takes the finish branch.
     */
    private boolean cancelled = false;

    public enum Status {
        // 未开始
        STATUS_NO_READY,
        // 预备
        STATUS_READY,
        // 录制
        STATUS_START,
        // 暂停
        STATUS_PAUSE,
        // 停止
        STATUS_STOP
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public AudioRecorder(Context context) {
        this.context = context;
        executor = Executors.newCachedThreadPool();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * 配置
     *
     * @param baseName:    记录文件名
     * @param audioSource: 音源
     * @param sampleRate:  记录的采样率
     * @param channelConf: 记录的声道设置
     * @param format:      记录数据的格式
     */
    public void configure(String baseName, int audioSource, int sampleRate, int channelConf, int format) {
        // Builds the AudioRecord from the given settings but leaves status and the encoder as they
        // are; prepare sets both, and startRecord returns early while status is STATUS_NO_READY.
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConf, format);
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConf, format, minBufferSize);
        this.baseName = baseName;
        createTimers();
    }

    /**
     * 预备录制
     *
     * @param baseName: 保存录音文件名
     */
    public void prepare(String baseName) {
        // The platform's minimum buffer for 44100 Hz mono 16-bit PCM; readPcm reads chunks of
        // exactly this size.
        minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSize);
        this.baseName = baseName;
        // STATUS_READY is what lets startRecord proceed.
        status = Status.STATUS_READY;
        createTimers();
        initEncoder();
    }

    private void initEncoder() {
        try {
            String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
            // Mono AAC at 96000 bit/s and 44100 Hz, with input buffers allowed up to 512000 bytes.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 512000);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the encoder could not be created, nothing below runs, so the buffer arrays and
        // pcmQueue stay unset as well.
        if (encoder == null) {
            return;
        }
        encoder.start();
        inputBuffers = encoder.getInputBuffers();
        outputBuffers = encoder.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();

        // The queue exists only after this point, so startRecord relies on prepare having run.
        pcmQueue = new ArrayBlockingQueue<>(10);
    }

    private void enqueuePcm(byte[] pcmData) {
        try {
            // put blocks on a full queue, which holds the reader to the encoder's pace.
            pcmQueue.put(pcmData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private byte[] dequeuePcm() {
        try {
            // Returns null at once on an empty queue instead of blocking in take, so encodeToFile
            // keeps re-checking status and can leave its loop when recording ends.
            if (pcmQueue.isEmpty()) {
                return null;
            } else {
                return pcmQueue.take();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the first seven bytes of header. packetLength must include those seven bytes and is
     * split over three bytes: bits from 11 up into byte 3, bits 3 to 10 into byte 4, the low three
     * into byte 5. For 300 this gives 0x40, 37 and (4 << 5) + 0x1F = 159.
     */
    public static void writeAdtsHeader(int samplingFrequencyIndex, byte[] header, int packetLength) {
        int profile = 2; // AAC LC
        header[0] = (byte) 0xFF;
        header[1] = (byte) 0xF9; // MPEG-2, no CRC
        // profile - 1 goes in the top two bits and samplingFrequencyIndex in the four bits above
        // the lowest two.
        header[2] = (byte) (((profile - 1) << 6) + (samplingFrequencyIndex << 2) + 0);
        header[3] = (byte) ((packetLength >> 11) + 0x40);
        header[4] = (byte) ((packetLength & 0x7FF) >> 3);
        header[5] = (byte) (((packetLength & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
    }

    /**
     * The Handler is built on the calling thread, so progress messages arrive on that thread's
     * Looper.
     */
    private void createTimers() {
        progressHandler = new AudioRecorderProgressHandler(this);
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Counts only while recording; ticks during a pause leave elapsedMillis unchanged.
                if (status == Status.STATUS_START) {
                    elapsedMillis += 1000;
                    Message message = new Message();
                    message.what = PROGRESS_MESSAGE;
                    message.obj = elapsedMillis;
                    progressHandler.sendMessage(message);
                }
            }
        };
        timer = new Timer();
    }

    private void startProgressTimer() {
        cancelTimers();
        createTimers();
        // The first tick comes one second after the start, then one every 1000 ms.
        timer.schedule(progressTask,
                1000, 1000);
    }

    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Blocks until the last encodeToFile task returns, by which point its file is closed and its
     * name is in segments; failures are only printed.
     */
    private void awaitEncoder() {
        if (encodeFuture == null) {
            return;
        }
        try {
            encodeFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    public void startRecord(String path) {
        // prepare must run first: with STATUS_NO_READY or no AudioRecord nothing starts, and a
        // second call while recording is ignored.
        if (status == Status.STATUS_NO_READY || audioRecord == null) {
            return;
        }
        if (status == Status.STATUS_START) {
            return;
        } else {
            Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
            if (status == Status.STATUS_PAUSE) {
                // Waits for the previous segment's encoder task, so two encode loops never use the
                // encoder and queue at once, and so segments.size() below already counts that
                // segment.
                awaitEncoder();
            }
            // Start of this stretch, used by pauseRecord to add to accumulatedTime.
            startTime = System.currentTimeMillis();
            audioRecord.startRecording();
            startProgressTimer();
            segmentName = baseName;
            if (status == Status.STATUS_PAUSE) {
                // On resume, the segment count is appended: with baseName note, the first segment
                // is note, then note1, then note2.
                segmentName = segmentName + segments.size();
            }

            // Set before the tasks are launched, because both loops run only while status is
            // STATUS_START.
            status = AudioRecorder.Status.STATUS_START;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    readPcm();
                }
            });
            // Only the encoder task's Future is kept; the reader ends on its own once status
            // leaves STATUS_START.
            encodeFuture = executor.submit(new Runnable() {
                @Override
                public void run() {
                    encodeToFile(path);
                }
            });
        }
    }

    /**
     * Loops until recording leaves STATUS_START and the queue is drained, so chunks read just
     * before a pause or stop still reach the file.
     */
    private void encodeToFile(String path) {
        FileOutputStream os = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            File file = new File(PathUtils.getSegmentPath(segmentName, ".aac"));
            // A file with this segment name is deleted and written again from the start.
            if (file.exists()) {
                file.delete();
            }

            os = new FileOutputStream(file);
            // A 200 KB buffer collects many small AAC frames before each write to disk.
            bufferedOutputStream = new BufferedOutputStream(os, 200 * 1024);
            byte[] data;
            while (status == Status.STATUS_START || !pcmQueue.isEmpty()) {
                data = dequeuePcm();
                if (data == null) {
                    continue;
                }
                // 将pcm数据送入编码器
                int inputBufferIndex = encoder.dequeueInputBuffer(-1);
                // dequeueInputBuffer(-1) waits for a free buffer; the chunk is then queued with
                // presentation time 0 and no flags.
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();
                    inputBuffer.limit(data.length);
                    inputBuffer.put(data);
                    encoder.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
                }
                // 取出编码后的aac数据，加上ADTS头后写入文件
                int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                // Each wait lasts up to 10000 microseconds. Any negative result, such as no output
                // yet or a format or buffer change notice, ends this drain until the next chunk.
                while (outputBufferIndex >= 0) {
                    int outBitsSize = bufferInfo.size;
                    int outPacketSize = outBitsSize + 7; // ADTS头为7字节
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + outBitsSize);
                    byte[] outData = new byte[outPacketSize];
                    // The length covers header plus payload, so a 300-byte AAC frame gives a
                    // 307-byte packet.
                    writeAdtsHeader(4, outData, outPacketSize);
                    // Copies the payload from the offset-to-size window set above into the array
                    // after the seven header bytes.
                    outputBuffer.get(outData, 7, outBitsSize);
                    outputBuffer.position(bufferInfo.offset);
                    try {
                        bufferedOutputStream.write(outData, 0, outData.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Hands the buffer back to the codec so it can be filled again; false means it
                    // is not rendered.
                    encoder.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                }
            }
            bufferedOutputStream.close();
        } catch (IllegalStateException t) {
            Log.e("AudioRecorder", t.getMessage());
        } catch (FileNotFoundException t) {
            Log.e("AudioRecorder", t.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when an exception ended the loop: the segment name is added either way, and if
        // stop has already set STATUS_NO_READY, this task starts the merge.
        try {
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            segments.add(segmentName);
            Log.i("AudioRecorder", "录音文件生成");
            if (status == AudioRecorder.Status.STATUS_NO_READY) {
                mergeSegments(path);
            }
        } catch (IOException e) {
            Log.e("AudioRecorder", e.getMessage());
        }
    }

    /**
     * Stops and releases the encoder on the executor. With segments recorded, a non-empty path and
     * finish not yet run, it clears the list and leaves the files on disk; otherwise it calls
     * finish, which merges them through FileUtils2.
     */
    private void mergeSegments(String path) {
        // 在后台停止编码器并处理录制的片段
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (encoder != null) {
                    encoder.stop();
                    encoder.release();
                }
                try {
                    if (segments.size() > 0 && !TextUtils.isEmpty(path) && !cancelled) {
                        List<String> segmentPath = new ArrayList<>();
                        for (String name : segments) {
                            segmentPath.add(PathUtils.getSegmentPath(name, ".aac"));
                        }
                        // The segment files stay in place: the editor hands them to
                        // CombineAudioService, which merges them into the note's recording.
                        segments.clear();
                    } else {
                        finish();
                    }
                } catch (IllegalStateException e) {
                    // Thrown inside the submitted task, so the exception is held by the Future
                    // that submit returns and does not reach the caller.
                    throw new IllegalStateException(e.getMessage());
                }
            }
        });
    }

    /**
     * Acts only while recording. Stopping the AudioRecord and setting STATUS_PAUSE ends readPcm,
     * and encodeToFile ends once the queue is empty, which closes the current segment.
     */
    public void pauseRecord() {
        Log.d("AudioRecorder", "===pauseRecord===");
        if (status != Status.STATUS_START) {
            return;
        } else {
            audioRecord.stop();
            // Only the timer is cancelled here; startProgressTimer in the next startRecord
            // replaces both the timer and the task.
            timer.cancel();
            status = Status.STATUS_PAUSE;
            // Adds this stretch's wall-clock length: started at 1000 and paused at 6000 adds 5000.
            accumulatedTime = System.currentTimeMillis() - startTime + accumulatedTime;
        }
    }

    // 累计录制时长
    private long accumulatedTime = 0;

    /**
     * From STATUS_NO_READY or STATUS_READY it only cancels the timer and clears elapsed time.
     */
    public void stopRecord(String path) {
        cancelTimers();
        elapsedMillis = 0;
        Log.d("AudioRecorder", "===stopRecord===");
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            return;
        } else {
            audioRecord.stop();
            // Captured before status is overwritten. After a pause, the last encode task ended
            // while status was STATUS_PAUSE and so never saw STATUS_NO_READY; awaitEncoder makes
            // sure it has added its segment before the merge.
            boolean wasPaused = status == Status.STATUS_PAUSE;
            if (wasPaused) {
                awaitEncoder();
            }
            status = Status.STATUS_STOP;
            // Moves status on to STATUS_NO_READY, which ends both worker loops and makes a
            // running encode thread call mergeSegments; after a pause it is called here.
            resetState(path);
            if (wasPaused) {
                mergeSegments(path);
            }
        }
    }

    /**
     * Milliseconds counted by the timer; stopRecord and release reset it to 0.
     */
    public long getElapsedMillis() {
        return elapsedMillis;
    }

    /**
     * Same teardown as a stop, without a path and without a merge.
     */
    public void release() {
        resetState(null);
    }

    /**
     * Because audioRecord is released and nulled here, readPcm reads a local copy of the field;
     * setting STATUS_NO_READY ends both worker loops.
     */
    private void resetState(String path) {
        Log.d("AudioRecorder", "===release===");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        cancelTimers();
        elapsedMillis = 0;
        status = Status.STATUS_NO_READY;
    }

    /**
     * 完成录制
     */
    public void finish() {
        // Merges every recorded segment file through FileUtils2, then clears the list and the base
        // name and releases the AudioRecord.
        if (segments.size() > 0) {
            List<String> segmentPath = new ArrayList<>();
            for (String name : segments) {
                segmentPath.add(PathUtils.getSegmentPath(name, ".aac"));
            }
            FileUtils2.mergeFiles(segmentPath); // 合并文件
        }
        segments.clear();
        baseName = null;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        // Stays true for this object, so later stops go through finish again.
        cancelled = true;
        status = Status.STATUS_NO_READY;
    }

    // 读取录音数据并放入队列等待编码
    private void readPcm() {
        // Reused for every read; each chunk is copied out before queueing because the encoder task
        // may still hold earlier chunks.
        byte[] data_pcm = new byte[minBufferSize];
        int readSize;

        while (status == AudioRecorder.Status.STATUS_START) {
            // A local copy, so a concurrent resetState that nulls the field does not change which
            // object this read uses.
            AudioRecord record = audioRecord;
            if (record == null) {
                break;
            }
            readSize = record.read(data_pcm, 0, minBufferSize);
            // Negative results are error codes and are skipped; a read of 0 bytes still queues an
            // empty chunk.
            if (readSize >= 0) {
                byte[] cloneData = new byte[readSize];
                System.arraycopy(data_pcm, 0, cloneData, 0, readSize);
                enqueuePcm(cloneData);
                if (listener != null) {
                }
            }
        }
        if (listener != null) {
        }
    }

    /**
     * 将pcm文件转化为wav文件
     */
    private void convertToWav() {
        // Converts baseName's PCM file to WAV on the executor; a failed conversion throws on that
        // executor thread, not to the caller.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!FileUtils2.pcmToWav(PathUtils.getPcmPath(baseName), PathUtils.getWavPath(baseName), true)) {
                    Log.e("AudioRecorder", "makePCMFileToWAVFile fail");
                    throw new IllegalStateException("makePCMFileToWAVFile fail");
                }
            }
        });
    }

    public Status getStatus() {
        return status;
    }


    public int getSegmentCount() {
        return segments.size();
    }

    public ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Allowed only before recording starts or after it ends, so the timer continues counting from
     * the given value; calls while recording or paused are ignored.
     */
    public void setElapsedMillis(long elapsedMillis) {
        if (status == Status.STATUS_READY || status == Status.STATUS_NO_READY) {
            this.elapsedMillis = elapsedMillis;
        }
    }

    /**
     * Passes elapsed milliseconds and their TimeUtils format to the enclosing recorder's listener,
     * on the Looper of the thread that ran createTimers.
     */
    class AudioRecorderProgressHandler extends Handler {
        private final WeakReference<AudioRecorder> recorderRef;

        public AudioRecorderProgressHandler(AudioRecorder recorder) {
            recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioRecorder recorder = recorderRef.get();
            if (recorder != null) {
                if (msg.what == PROGRESS_MESSAGE) {
                    long position = (long) msg.obj;
                    if (listener != null) {
                        String time = TimeUtils.formatDuration(position);
                        listener.onProgress(position, time);
                    }
                }
            }
        }
    }
}
