/*
 * Bound service that forwards playback calls to the single PlayerUtils instance. A client binds,
 * takes the service from MediaPlayerBinder, sets a listener and a data source, calls prepare, then
 * controls play, pause, seek and track selection. The player is released by both stop and
 * onDestroy.
 */
package com.selnevio.recordereditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.listener.RecordingCallback;

public class MediaPlayerService extends Service {

    private RecordingCallback listener;
    private String dataSource;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a new binder, but each binder returns this same service instance.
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
        PlayerUtils.getInstance().play(this);
    }

    // 暂停
    public void pause() {
        PlayerUtils.getInstance().pause(this);
    }

    // 播放进度跳转
    public void seekTo(long p) {
        PlayerUtils.getInstance().seekTo(p);
    }

    public long getCurrentPosition() {
        return PlayerUtils.getInstance().getPosition();
    }

    /**
     * Without a data source the player is left untouched and false is returned. Otherwise true is
     * returned once prepare has been requested.
     */
    public boolean prepare() {
        if (dataSource == null) {
            return false;
        }
        PlayerUtils.getInstance().prepare(dataSource);
        return true;
    }

    public void setDataSource(String fileUrl) {
        dataSource = fileUrl;
        // The listener is handed to the player only here, so setListener must be called before
        // setDataSource for a new callback to take effect; prepare() then opens the address.
        PlayerUtils.getInstance().setCallback(listener);
    }

    public void stop() {
        PlayerUtils.getInstance().release();
    }

    public void setListener(RecordingCallback onRecordingListener) {
        this.listener = onRecordingListener;
    }

    public PlayerUtils.Status getStatus() {
        return PlayerUtils.getInstance().getStatus();
    }

    @Override
    public void onDestroy() {
        // The shared player is released before the service goes away, so it does not outlive its
        // owner.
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
