/*
 * Wraps one MediaPlayer for audio playback behind a lazily created shared instance, and keeps its
 * own Status, position and duration. It reports events to a RecordingCallback. prepare must run
 * first: it builds the player, registers listeners that change the status on prepared, error, seek
 * and completion events, and starts a one-second timer. The timer thread advances the stored
 * position while playing and posts it to PlayerProgressHandler, which passes position, formatted
 * time and percent to the callback. The seek methods, play, pause and release change the same
 * fields that the listeners and the timer read.
 */
package com.selnevio.playerUtils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selnevio.util.TimeUtils;
import com.selnevio.recordereditor.listener.RecordingCallback;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerUtils {

    private static PlayerUtils instance = null;

    private Status status = Status.NOT_READY;
    private RecordingCallback callback;
    private MediaPlayer player;

    /**
     * Milliseconds, kept here rather than read from the player: the timer adds 1000 per tick and
     * the seek methods overwrite it.
     */
    private long position = 0; // 当前播放位置
    /**
     * Filled from the player in onPrepared, and the seek methods clamp against it, so it is 0
     * until the first preparation finishes; release does not reset it.
     */
    private long duration = 0; // 总播放时长

    private Timer timer; // 定时器
    private TimerTask progressTask; // 进度任务
    private Handler progressHandler;
    private static final int PROGRESS_MESSAGE = 1000; // 更新进度消息

    /**
     * Creates the shared object on the first call; every later call returns that same object.
     */
    public static PlayerUtils getInstance() {
        if (instance == null) {
            instance = new PlayerUtils();
        }
        return instance;
    }

    public long getPosition() {
        return position;
    }

    /**
     * Each call builds a new MediaPlayer and replaces the field. onPrepared only moves status to
     * READY if it is still NOT_READY, so release is what returns it there between files.
     */
    public void prepare(String dataSource) {
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.reset();
            player.setDataSource(dataSource);
            // Preparation finishes later, in the prepared listener below; until then play refuses
            // to start because status is still NOT_READY.
            player.prepareAsync();

            // 准备监听
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // 准备状态
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (status == Status.NOT_READY) {
                        status = Status.READY;
                    }
                    // Duration arrives in milliseconds and is handed, formatted by TimeUtils, to
                    // the callback's onFailed method.
                    duration = mp.getDuration();
                    if (callback != null) {
                        callback.onFailed(TimeUtils.formatDuration(duration));
                    }
                }
            });
            // 播放错误监听
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // After ERROR, play shows a toast and returns false until release sets the
                    // status back to NOT_READY.
                    status = Status.ERROR;
                    if (callback != null) {
                        callback.onStop();
                    }
                    return true;
                }
            });
            // 播放位置改变监听
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (callback != null && mp != null && mp.getDuration() > 0) {
                        // The duration check avoids dividing by zero, and the percent uses integer
                        // division: position 30000 in a 120000 ms file gives 25.
                        callback.onSaved(position, TimeUtils.formatDuration(position), (int) (position * 100 / mp.getDuration()));
                    }
                }
            });

            // 播放完成监听
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Only a completion while PLAYING rewinds: status becomes PAUSE and position
                    // 0, so the next play starts from the beginning.
                    if (status == Status.PLAYING) {
                        status = Status.PAUSE;
                        position = 0;
                        mp.seekTo(0);
                        mp.pause();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                }
            });

            // Starts at once; the task does nothing until status is PLAYING and the player reports
            // isPlaying.
            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    /**
     * The Handler is built on the thread that calls prepare, so progress messages are delivered on
     * that thread's Looper.
     */
    private void createTasks() {
        progressHandler = new PlayerProgressHandler(this);
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Position is counted, not queried: each tick adds 1000 ms and wraps to 0 past
                // duration, so with duration 3500 the ticks give 1000, 2000, 3000, then 0.
                if (status == Status.PLAYING && player.isPlaying()) {
                    // Same lock as the synchronized seek methods, so a tick and a seek do not
                    // interleave their updates of position.
                    synchronized (PlayerUtils.this) {
                        position += 1000;
                        if (position > duration) {
                            position = 0;
                        }
                        Message message = new Message();
                        message.what = PROGRESS_MESSAGE;
                        message.obj = position;
                        progressHandler.sendMessage(message);
                    }
                }
            }
        };
        timer = new Timer();
    }

    private void startProgressTimer() {
        cancelTimers();
        createTasks();
        // No initial delay and one tick every 1000 ms; the preceding cancelTimers leaves only one
        // timer running across repeated prepare calls.
        timer.schedule(progressTask, 0, 1000);
    }

    public synchronized void seekToPercent(long percent) {
        // percent is taken as 0 to 100 of the stored duration: 25 with duration 200000 seeks to
        // 50000 ms, and while duration is 0 every call seeks to 0.
        position = (percent * duration / 100);
        player.seekTo((int) position);
    }

    /**
     * value is in milliseconds and is cast to int because MediaPlayer.seekTo takes an int.
     */
    public synchronized void seekTo(long value) {
        position = value;
        player.seekTo((int) position);
    }

    public void selectTrack(int index) {
        if (player != null) {
            player.selectTrack(index);
        }
    }

    public long getDuration() {
        return duration;
    }

    public Status getStatus() {
        return status;
    }

    public synchronized void fastForward() {
        // Jumps 10000 ms ahead, clamped to duration: from 95000 in a 100000 ms file it lands at
        // 100000.
        if (position + 10000 <= duration) {
            position += 10000;
        } else {
            position = duration;
        }
        player.seekTo((int) position);
    }

    public synchronized void rewind() {
        // Jumps 10000 ms back, clamped at 0: from 4000 it lands at 0.
        if (position - 10000 >= 0) {
            position -= 10000;
        } else {
            position = 0;
        }
        player.seekTo((int) position);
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
     * Returns false with a toast when unprepared or after an error. Otherwise it returns true, but
     * only starts the player from READY or PAUSE, so a call while PLAYING changes nothing.
     */
    public boolean play(Context context) {
        if (player == null || status == Status.NOT_READY) {
            Toast.makeText(context, "音频还未初始化！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (status == Status.ERROR) {
            Toast.makeText(context, "音频播放错误！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (player != null && (status == Status.READY || status == Status.PAUSE)) {
                player.start();
                status = Status.PLAYING;
                // Sets normal audio mode and turns the speakerphone on each time playback starts.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            }
            return true;
        }
    }

    /**
     * Only a PLAYING player is paused; every other status is left as it is.
     */
    public void pause(Context context) {
        if (player != null && status != Status.NOT_READY) {
            if (player != null && status == Status.PLAYING) {
                player.pause();
                status = Status.PAUSE;
            }
        }
    }

    /**
     * Cancels the timer before releasing, so no tick reaches the player after release; position
     * and status return to their initial values.
     */
    public void release() {
        cancelTimers();
        if (player != null) {
            player.release();
            player = null;
        }
        status = Status.NOT_READY;
        position = 0;
    }

    public void setCallback(RecordingCallback callback) {
        this.callback = callback;
    }

    public RecordingCallback getCallback() {
        return callback;
    }

    public enum Status {
        NOT_READY, READY, PLAYING, PAUSE, ERROR
    }

    /**
     * The weak reference only gates delivery; callback and player are read directly from the
     * enclosing instance.
     */
    class PlayerProgressHandler extends Handler {
        private final WeakReference<PlayerUtils> utilsRef;

        public PlayerProgressHandler(PlayerUtils activity) {
            utilsRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerUtils playUtils = utilsRef.get();
            if (playUtils != null) {
                if (msg.what == PROGRESS_MESSAGE) {
                    long position = (long) msg.obj;
                    // The percent uses the player's own duration, and nothing is sent once release
                    // has set player to null.
                    if (callback != null && player != null && player.getDuration() > 0) {
                        callback.onSaved(position, TimeUtils.formatDuration(position), (int) (position * 100 / player.getDuration()));
                    }
                }
            }
        }
    }
}
