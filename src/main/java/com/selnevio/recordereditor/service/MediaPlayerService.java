package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.listener.RecordingCallback;

/**
 * Thin bound-service facade: every call forwards to the single PlayerUtils instance, so all
 * clients bound to it share one player state.
 */
public class MediaPlayerService extends Service {

    private RecordingCallback listener;

    @Override
    public IBinder onBind(Intent intent) {
        return new MediaPlayerBinder();
    }

    // 创建
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void selectTrack(int index){
        PlayerUtils.getInstance().selectTrack(index);
    }

    // 播放
    public void play() {
        PlayerUtils.getInstance().play();
    }

    // 暂停
    public void pause() {
        PlayerUtils.getInstance().pause();
    }

    // 播放进度跳转
    public void seekTo(long p) {
        PlayerUtils.getInstance().seekTo(p);
    }

    public long getCurrentPosition() {
        return PlayerUtils.getInstance().getCurrentPosition();
    }

    public boolean prepare() {
        return PlayerUtils.getInstance().prepare(this);
    }

    public void setDataSource(String fileUrl) {
        PlayerUtils.getInstance().setDataSource(fileUrl);
        // The listener is handed to the player only here, so setListener must be called before
        // setDataSource for a new callback to take effect.
        PlayerUtils.getInstance().setListener(listener);
    }

    public void stop() {
        PlayerUtils.getInstance().stop(this);
    }

    public void setListener(RecordingCallback onRecordingListener) {
        this.listener = onRecordingListener;
    }

    public PlayerUtils.Status getStatus() {
        return PlayerUtils.getInstance().getStatus();
    }

    @Override
    public void onDestroy() {
        // Releases the shared player when the service dies; any later use must prepare it again.
        PlayerUtils.getInstance().release();
        super.onDestroy();
    }

    // binder
    public class MediaPlayerBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
}
