/*
 * Wraps a single process-wide KSYMediaPlayer for live playback and passes its callbacks on to
 * registered PlayerListener objects. A caller runs init to build the player and attach this object
 * to every player callback, then setDataSource, and later release to drop the player. The started,
 * prepared, buffering and paused flags and the volume and position values only store what callers
 * set through the setters. Separately, uploadViewStatus posts the viewer's details to the server
 * on a shared single-thread executor, then notifies SimpleCallback listeners through the handler
 * after each attempt, whether it succeeded or failed.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elnoren.library.network.LanguageUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class LivePlayer2 implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * One static background thread, so uploads run one at a time and off the caller's thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Null until init and again after release; every method that touches it checks for null first.
     */
    private KSYMediaPlayer player;

    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean prepared = new AtomicBoolean();
    private final AtomicBoolean buffering = new AtomicBoolean();
    /**
     * Starts true and is cleared only after a POST returns without throwing, which picks the
     * isStart value sent. release does not reset it, so it keeps its value for the life of the
     * process.
     */
    private final AtomicBoolean viewStart = new AtomicBoolean(true);

    /**
     * Guards uploadViewStatus, so a call made while an upload is in flight is dropped instead of
     * queued.
     */
    private final AtomicBoolean uploading = new AtomicBoolean();
    private final AtomicBoolean paused = new AtomicBoolean();
    private final AtomicInteger volume = new AtomicInteger();
    private final AtomicInteger position = new AtomicInteger();

    /**
     * Copy-on-write sets let the callbacks iterate while listeners are added or removed on another
     * thread, and a listener added twice is stored once.
     */
    private final Set<PlayerListener> playerCallbacks = new CopyOnWriteArraySet<>();
    private final Set<SimpleCallback> viewStatusListeners = new CopyOnWriteArraySet<>();

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that first
     * loads the singleton; listener calls are posted to that thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * The JVM initializes SingletonHolder on the first call, which creates exactly one instance
     * without explicit locking.
     */
    public static LivePlayer2 getInstance() {
        return SingletonHolder.instance;
    }

    private LivePlayer2() {

    }

    /**
     * Only builds a player when none exists, so later calls change nothing and settings here are
     * not reapplied until after release. The application context keeps the player from holding an
     * Activity.
     */
    public void init(Context context) {
        if (player == null) {
            player = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnInfoListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);

            player.setScreenOnWhilePlaying(true);
            player.setBufferTimeMax(3);
            player.setTimeout(30, 50);
        }
    }

    /**
     * Clears the state flags before releasing the player, leaving volume and position as they
     * were. Afterwards setDataSource does nothing until init runs again.
     */
    public void release() {
        started.set(false);
        prepared.set(false);
        buffering.set(false);
        paused.set(false);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public KSYMediaPlayer getPlayer() {
        return player;
    }

    public void addPlayerCallback(PlayerListener listener) {
        playerCallbacks.add(listener);
    }

    public void removePlayerCallback(PlayerListener listener) {
        playerCallbacks.remove(listener);
    }

    public void addViewStatusListener(SimpleCallback listener) {
        viewStatusListeners.add(listener);
    }

    public void removeViewStatusListener(SimpleCallback listener) {
        viewStatusListeners.remove(listener);
    }

    /**
     * Builds default headers from the shared user agent and the current Accept-Language value,
     * then delegates to the two-argument overload.
     */
    public void setDataSource(String url) {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("User-Agent", NetworkUtils.USER_AGENT);
        headers.put("Accept-Language", LanguageUtils.getAcceptLanguage());
        setDataSource(url, headers);
    }

    /**
     * Does nothing when init has not been called, and a null map selects the header-less overload.
     * Any exception from the player is printed and swallowed, so callers get no sign of failure.
     */
    public void setDataSource(String url, Map<String, String> headers) {
        try {
            if (player != null) {
                if (headers == null) {
                    player.setDataSource(url);
                } else {
                    player.setDataSource(url, headers);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isStarted() {
        return started.get();
    }

    public void setStarted(boolean started) {
        this.started.set(started);
    }

    public boolean isPrepared() {
        return prepared.get();
    }

    public void setPrepared(boolean prepared) {
        this.prepared.set(prepared);
    }

    public boolean isBuffering() {
        return buffering.get();
    }

    public void setBuffering(boolean buffering) {
        this.buffering.set(buffering);
    }

    public boolean isPaused() {
        return paused.get();
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }

    public int getVolume() {
        return volume.get();
    }

    public void setVolume(int volume) {
        this.volume.set(volume);
    }

    public int getPosition() {
        return position.get();
    }

    public void setPosition(int position) {
        this.position.set(position);
    }

    /**
     * Buffering percentages are ignored.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer ikPlayer, int percent) {

    }

    @Override
    public void onCompletion(IMediaPlayer ikPlayer) {
        Log.i("live_tag", "onCompletion()");
        for (PlayerListener callback : playerCallbacks) {
            callback.onCompletion();
        }
    }

    /**
     * Logs by error code, with -1004 logged as a connection timeout, then forwards what and extra
     * to every listener. It returns false for every code.
     */
    @Override
    public boolean onError(IMediaPlayer ikPlayer, int what, int extra) {
        switch (what) {
            case 1:
                Log.e("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            case -1004://网络连接超时
                Log.e("live_tag", "网络连接超时" + what + ",extra:" + extra);
                break;
            default:
                Log.e("live_tag", "OnErrorListener, Error:" + what + ",extra:" + extra);
        }

        for (PlayerListener callback : playerCallbacks) {
            callback.onError(what, extra);
        }
        return false;
    }

    /**
     * Only codes 701, 702, 40020 and 50001 reach listeners, as buffering start, buffering end, a
     * reload suggestion and a successful reload. Codes 3 and 10002 are matched but ignored, and
     * other codes fall through. It returns false in every case.
     */
    @Override
    public boolean onInfo(IMediaPlayer ikPlayer, int what, int extra) {
        switch (what) {
            case 3:
                break;
            case 701:
                Log.d("live_tag", "Buffering Start.");
                for (PlayerListener callback : playerCallbacks) {
                    callback.onBufferingStart();
                }
                break;
            case 702:
                Log.d("live_tag", "Buffering End.");
                for (PlayerListener callback : playerCallbacks) {
                    callback.onBufferingEnd();
                }
                break;
            case 10002:
                break;
            case 40020:
                Log.d("live_tag", "reload video");
                for (PlayerListener callback : playerCallbacks) {
                    callback.onSuggestReload();
                }
                break;
            case 50001:
                Log.d("live_tag", "Succeed to reload video.");
                for (PlayerListener callback : playerCallbacks) {
                    callback.onReloaded();
                }
                return false;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.d("live_tag", "onPrepared()");
        for (PlayerListener callback : playerCallbacks) {
            callback.onPrepared();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.e("live_tag", "onSeekComplete()");
    }

    /**
     * Passes the width, height and sample aspect ratio numerator and denominator to every listener
     * unchanged.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayer ikPlayer, int width, int height, int sarNum, int sarDen) {
        for (PlayerListener callback : playerCallbacks) {
            callback.onVideoSizeChanged(ikPlayer, width, height, sarNum, sarDen);
        }
    }

    /**
     * A call made while an upload is in flight is dropped. The account getters and courseId are
     * read on the executor thread when the task runs, not when this method is called.
     */
    public void uploadViewStatus(final Account account, final String streamName, final String vdoid, final String courseId) {
        if (!uploading.get()) {
            uploading.set(true);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = ApiUrls.updateOnlineCountUrl();
                        MultipartEntity multipartEntity = new MultipartEntity();
                        // Each field is sent as a UTF-8 multipart string part, and courseId is
                        // added only when it is non-empty.
                        multipartEntity.addPart("streamName", new StringBody(streamName, Charset.forName("UTF-8")));
                        multipartEntity.addPart("vdoid", new StringBody(vdoid, Charset.forName("UTF-8")));
                        multipartEntity.addPart("puid", new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                        multipartEntity.addPart("iconUrl", new StringBody(account.getPic(), Charset.forName("UTF-8")));
                        multipartEntity.addPart("userName", new StringBody(account.getName(), Charset.forName("UTF-8")));
                        multipartEntity.addPart("isStart", new StringBody((viewStart.get() ? "0" : "1") + "", Charset.forName("UTF-8")));//首次上报成功前为0，之后为1
                        if (!StringUtils.isEmpty(courseId)) {
                            multipartEntity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
                        }
                        // Blocks the executor thread. The response is only logged, and any result
                        // that does not throw counts as a completed first report for viewStart.
                        String result = NetworkUtils.doPost(url, multipartEntity);
                        viewStart.set(false);
                        Log.d("live_tag", "Live Response View Status : result = " + result);
                    } catch (Exception e) {
                        // An exception leaves viewStart unchanged, so the next upload still sends
                        // the first-report value.
                        Log.e("live_tag", Log.getStackTraceString(e));
                    } finally {
                        // Listeners are notified through the handler after every attempt, whether
                        // it succeeded or failed.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (SimpleCallback listener : viewStatusListeners) {
                                    listener.invoke();
                                }
                            }
                        });
                        // Cleared on the executor thread right after posting, so a new upload can
                        // start before the listeners have run.
                        uploading.set(false);
                    }
                }
            });
        }
    }

    /**
     * Holder class whose static field is created on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final LivePlayer2 instance = new LivePlayer2();
    }
}
