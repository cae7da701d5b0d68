/*
 * Plays chat voice messages one at a time through one shared static MediaPlayer, and sends
 * recorded or stored audio files to speech-to-text. playVoiceMessage is the entry point: it stops
 * any current playback, starts a background download when a received file is missing or failed, or
 * hands the local file to startPlayer. startPlayer holds a proximity wake lock, mutes the
 * microphone and marks the message read and listened. stopPlayback undoes the wake lock and mute
 * and clears the static playingMessageId and mediaPlayer pair. State changes are broadcast as
 * VoicePlayStateEvent on EventBus, and a message not yet listened is announced one second after
 * its playback completes.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.LabelHolder;
import com.elnoren.mobile.chat.event.VoicePlayStateEvent;
import com.elnoren.mobile.chat.util.AudioRecorder2;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ToastUtils2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VoicePlayer {
    /**
     * What-code for handler messages whose obj is the id of a message that has just finished its
     * first listen.
     */
    private static final int MSG_POST_LISTENED_EVENT = 1;

    /**
     * Id of the message whose player is live, or null when idle; it drives the tap-again-to-stop
     * toggle and the early return in stopPlayback.
     */
    public static String playingMessageId;

    private static MediaPlayer mediaPlayer;
    private static PowerManager.WakeLock wakeLock;
    /**
     * Bound to the main looper, so the delayed listened event and the pause-resume runnable both
     * run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_LISTENED_EVENT:
                    String messageId = (String) msg.obj;
                    if (!TextUtils.isEmpty(messageId)) EventBus.getDefault().post(new LabelHolder(messageId));
                    break;
            }
        }
    };

    public static void playVoiceMessage(final Context context, final EMMessage message) {
        // Cancels any listened event still waiting from an earlier playback before a new one
        // begins.
        handler.removeMessages(MSG_POST_LISTENED_EVENT);
        boolean needDownload = false;
        String download = context.getResources().getString(R.string.is_download_voice_click_later);
        // check if in process of playing voice
        if (playingMessageId != null) {
            // Tapping the message that is already playing acts as a stop toggle; tapping a
            // different one stops the old playback and carries on.
            if (playingMessageId.equals(message.getMsgId())) {
                stopPlayback(context);
                return;
            }
            stopPlayback(context);
        }
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // Sent messages play straight from their local path; startPlayer returns quietly if that
        // file is missing.
        if (message.direct() == EMMessage.Direct.SEND) {
            startPlayer(context, message, voiceBody.getLocalUrl());
        } else {
            // receive message
            if (message.status() == EMMessage.Status.SUCCESS) {
                File file = new File(voiceBody.getLocalUrl());
                // A received message marked SUCCESS whose file is gone is treated as needing a
                // fresh download.
                if (file != null && file.exists() && file.isFile()) {
                    startPlayer(context, message, voiceBody.getLocalUrl());
                } else {
                    needDownload = true;
                    System.err.println("file not exist");
                    Toast.makeText(context, download, Toast.LENGTH_SHORT).show();
                }
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
                Toast.makeText(context, download, Toast.LENGTH_SHORT).show();
            } else if (message.status() == EMMessage.Status.FAIL) {
                Toast.makeText(context, download, Toast.LENGTH_SHORT).show();
                needDownload = true;
            }
            if (needDownload) {
                // downloadAttachment runs off the main thread, and onPostExecute posts a state
                // event so the list can refresh once it returns.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // download voice file
                        EMClient.getInstance().chatManager().downloadAttachment(message);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        notifyVoiceStateChanged();
                    }
                }.execute();
            }
        }
        // Reached on every path except the stop toggle, where stopPlayback has already posted the
        // event.
        notifyVoiceStateChanged();
    }

    private static void startPlayer(final Context context, final EMMessage message, String localUrl) {
        File file = new File(localUrl);
        if (!file.exists()) {
            return;
        }
        // Playback is refused during a voice call; isInstanceActive is checked first so
        // getInstance is only called when a call manager already exists.
        if (VoiceCallManager.isInstanceActive() && VoiceCallManager.getInstance(context).isInCall()) {
            ToastUtils2.show(context, R.string.on_voice_call);
            return;
        }
        // The wake lock is created once and reused; a proximity lock turns the screen off while
        // the phone is held to the ear, and stopPlayback releases it.
        if (wakeLock == null) wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "playMessageVoice");
        if (!wakeLock.isHeld()) wakeLock.acquire();
        playingMessageId = message.getMsgId();
        // Captured before playback because setVoiceMessageListened below changes the message's
        // flag while the audio is still playing.
        final boolean listened = message.isListened();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        // The microphone stays muted for the whole playback; stopPlayback unmutes it.
        audioManager.setMicrophoneMute(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(localUrl);
            // prepare is synchronous, so an unreadable file throws here and falls into the outer
            // catch that stops playback.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and nulled first, so the stopPlayback call below
                    // skips its own stop and release but still clears the id and notifies.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    if (!listened) {
                        Message m = new Message();
                        m.what = MSG_POST_LISTENED_EVENT;
                        // playingMessageId is read before stopPlayback sets it to null, so the
                        // delayed event carries the finished message's id.
                        m.obj = playingMessageId;
                        handler.sendMessageDelayed(m, 1000);
                    }
                    stopPlayback(context);
                }

            });
            mediaPlayer.start();
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                try {
                    if (!message.isAcked()) {
                        // One-to-one chats send the read ack straight to the sender, while group
                        // chats route it through MessageListManager.
                        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } else {
                            MessageListManager.sendReadAckFor(context, message);
                        }
                    }
                } catch (Exception e) {
                    // A failed ack leaves the message marked unacked, so a later play tries again.
                    message.setAcked(false);
                }
                if (!listened) EMClient.getInstance().chatManager().setVoiceMessageListened(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while preparing or starting tears the state down through stopPlayback,
            // which also releases the wake lock and unmutes the microphone.
            stopPlayback(context);
        }
    }

    /**
     * 暂停播放，回退50毫秒后延迟继续播放
     */
    public static void pausePlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                int pausePosition = mediaPlayer.getCurrentPosition();
                // Rewinds 50 ms clamped at zero: a pause at 1200 ms seeks to 1150, and one at 30
                // ms seeks to 0.
                if (pausePosition > 50) {
                    pausePosition = pausePosition - 50;
                } else {
                    pausePosition = 0;
                }
                mediaPlayer.seekTo(pausePosition);
                // 延迟后继续播放
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Resumes 1700 ms later only if a player still exists and is not
                            // already playing, so a stop or a new playback in the meantime is left
                            // alone.
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1700);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * True whenever a player exists but is not playing, which covers the 1700 ms window after
     * pausePlayback.
     */
    public static boolean isPaused() {
        return mediaPlayer != null && !mediaPlayer.isPlaying();
    }

    private static void recognizeSpeech(Context context, String path, TaskCallback callback) {
        // Recorded audio is sent as raw PCM at 8000 Hz, whereas convertToText sends AMR.
        VoiceToTextClient.getInstance(context).recognize(null, null, new File(path), 8000, "pcm", callback);
    }

    /** Sends a received or sent voice message's file (AMR, 8000 Hz) to the speech service; the callback hears its answer. */
    public static void convertToText(Context context, String path, TaskCallback callback) {
        VoiceToTextClient.getInstance(context).recognize(null, null, new File(path), 8000, "amr", callback);
    }

    public static void transcribeRecording(final Context context, final String path, final TaskCallback callback) {
        final AudioRecorder2 audioRecorder = AudioRecorder2.getInstance();
        audioRecorder.setFilePath(path);
        // The callback is attached after prepare and before start, so it is already in place when
        // recording begins.
        audioRecorder.prepare();
        audioRecorder.setRecordCallback(new AudioRecorder2.RecordCallback() {
            @Override
            public void onRecordFinished(ArrayList<byte[]> datas) {
                boolean recognize = false;
                if (datas != null) {
                    // Recorded chunks are concatenated into a sibling file with a .pcm suffix, so
                    // voice.amr becomes voice.amr.pcm.
                    final File file = new File(path + ".pcm");
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        for (byte[] bb : datas) {
                            fOut.write(bb);
                        }
                        fOut.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Recognition runs only if the write produced a non-empty file; a null chunk
                    // list or a failed write falls through to the null result below.
                    if (file.isFile() && file.length() > 0) {
                        recognize = true;
                        // 语音识别
                        recognizeSpeech(context, file.getPath(), new TaskCallbackAdapter() {
                            @Override
                            public void onPreExecute() {
                                if (callback != null) callback.onPreExecute();
                            }

                            @Override
                            public void onPostExecute(Object o) {
                                if (callback != null) callback.onPostExecute(o);
                                // The temporary PCM file is deleted once the recognition result
                                // has been passed to the caller.
                                file.delete();
                            }
                        });
                    }
                }
                // The recorder is released whether or not recognition was started.
                audioRecorder.release();
                // When nothing was sent for recognition, the caller still receives a completion
                // with a null result.
                if (!recognize && callback != null) callback.onPostExecute(null);
            }
        });
        audioRecorder.start();
    }

    public static void stopPlayback(final Context context) {
        // The wake lock release and microphone unmute run even when nothing is playing, since they
        // come before the idle check.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        if (playingMessageId == null) return;
        // Any existing player is stopped if playing and released here, whatever its state.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The id is cleared before the event is posted, so listeners that read playingMessageId
        // see the idle state.
        playingMessageId = null;
        notifyVoiceStateChanged();
    }

    private static void notifyVoiceStateChanged() {
        EventBus.getDefault().post(new VoicePlayStateEvent());
    }
}
