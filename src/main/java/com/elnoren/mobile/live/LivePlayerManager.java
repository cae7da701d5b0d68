/*
 * Process-wide singleton that owns one KSYMediaPlayer, acts as every one of its listeners, and
 * fans each event out to registered PlayerListener objects. init must run before setDataSource.
 * Until init runs, and again after release, calls that need the player do nothing. Callers keep
 * playback state in atomic flags through the setters. loadLiveStatus and reportViewStatus run HTTP
 * requests on two background single-thread executors and post their results through mainHandler to
 * status and view listeners. A per-kind running flag drops overlapping calls of the same kind.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elnoren.library.network.NetworkHeaders;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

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

// 直播播放器
public class LivePlayerManager implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Two separate single-thread queues, so a slow status poll never delays a view report. The
     * same pair is shared by every call, because they are static.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final ExecutorService viewExecutor = Executors.newSingleThreadExecutor();

    /**
     * Null until init and again after release; setDataSource and the reload branch in onInfo skip
     * their work while it is null.
     */
    private KSYMediaPlayer player;
    private LivePlayerFloatView floatView;

    /**
     * Set by callers through the setters, and reset together in resetFlags. Only firstLoad is also
     * changed inside this class: reportViewStatus clears it after a post succeeds.
     */
    private final AtomicBoolean playing = new AtomicBoolean();
    private final AtomicBoolean buffering = new AtomicBoolean();
    private final AtomicBoolean seeking = new AtomicBoolean();
    private final AtomicBoolean firstLoad = new AtomicBoolean(true);
    /**
     * Make loadLiveStatus and reportViewStatus drop a call while the previous call of the same
     * kind is still running; resetFlags does not touch them.
     */
    private final AtomicBoolean statusRequestRunning = new AtomicBoolean();
    private final AtomicBoolean viewRequestRunning = new AtomicBoolean();

    /**
     * Held for callers only; this class reads and writes them solely through the accessors.
     */
    private final AtomicInteger statusCode = new AtomicInteger();
    private final AtomicInteger statusExtra = new AtomicInteger();

    /**
     * Copy-on-write sets let a listener add or remove itself during a callback without breaking
     * the loop. They ignore duplicate registrations, so each listener is called once per event.
     */
    private final Set<PlayerListener> playerListeners = new CopyOnWriteArraySet<>();
    private final Set<LiveStatusListener2> statusListeners = new CopyOnWriteArraySet<>();
    private final Set<SimpleCallback> viewListeners = new CopyOnWriteArraySet<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * every listener post from the executors lands on that thread.
     */
    private final Handler mainHandler = new Handler();

    private LivePlayerManager() {
    }

    public static LivePlayerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Repeat calls do nothing while a player exists. The player is built from the application
     * context rather than the given one. All seven listener interfaces are routed to this
     * singleton.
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
            // 保持屏幕常亮
            player.setScreenOnWhilePlaying(true);
            // 设置缓冲区最大缓冲时长（秒）
            player.setBufferTimeMax(3.0F);
            // 设置读流和建联超时时间
            player.setTimeout(30, 50);
        }
    }

    /**
     * Flags are reset first. Then the player is released and dropped, and only the float view
     * reference is cleared. Last, every pending mainHandler post is removed, including listener
     * notifications queued by a request still in flight. A later init builds a fresh player.
     */
    public void release() {
        resetFlags();
        if (player != null) {
            player.release();
            player = null;
        }
        if (floatView != null) {
            floatView = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets only the four playback flags; status codes and the request-running flags keep their
     * values.
     */
    public void resetFlags() {
        playing.set(false);
        buffering.set(false);
        seeking.set(false);
        firstLoad.set(true);
    }

    public void addPlayerListener(PlayerListener listener) {
        playerListeners.add(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        playerListeners.remove(listener);
    }

    public void addStatusListener(LiveStatusListener2 listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(LiveStatusListener2 listener) {
        statusListeners.remove(listener);
    }

    public void addViewListener(SimpleCallback listener) {
        viewListeners.add(listener);
    }

    public void removeViewListener(SimpleCallback listener) {
        viewListeners.remove(listener);
    }

    public KSYMediaPlayer getPlayer() {
        return player;
    }

    public LivePlayerFloatView getFloatView() {
        return floatView;
    }

    public void setFloatView(LivePlayerFloatView floatView) {
        this.floatView = floatView;
    }

    /**
     * Adds default User-Agent and Accept-Language headers before delegating.
     */
    public void setDataSource(String src) {
        Map<String, String> headers = new HashMap<>(2);
        headers.put("User-Agent", NetworkUtils.USER_AGENT);
        headers.put("Accept-Language", NetworkHeaders.getAcceptLanguage());
        this.setDataSource(src, headers);
    }

    /**
     * Does nothing before init or after release. Any exception from the player is printed and
     * swallowed, so the caller gets no signal here.
     */
    public void setDataSource(String src, Map<String, String> headers) {
        try {
            if (player != null) {
                if (headers == null) {
                    player.setDataSource(src);
                } else {
                    player.setDataSource(src, headers);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlaying() {
        return playing.get();
    }

    public void setPlaying(boolean playing) {
        this.playing.set(playing);
    }

    public boolean isBuffering() {
        return buffering.get();
    }

    public void setBuffering(boolean buffering) {
        this.buffering.set(buffering);
    }

    public boolean isSeeking() {
        return seeking.get();
    }

    public void setSeeking(boolean seeking) {
        this.seeking.set(seeking);
    }

    public boolean isFirstLoad() {
        return firstLoad.get();
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad.set(firstLoad);
    }

    public int getStatusCode() {
        return statusCode.get();
    }

    public void setStatusCode(int code) {
        statusCode.set(code);
    }

    public int getStatusExtra() {
        return statusExtra.get();
    }

    public void setStatusExtra(int extra) {
        statusExtra.set(extra);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        Log.i("live_tag", "onCompletion()");
        for (PlayerListener listener : playerListeners) {
            listener.onPlaybackCompleted();
        }
    }

    /**
     * The switch only picks the log text. Every code, in whichever branch, is then passed to all
     * player listeners.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case -1004:
                Log.e("live_tag", "网络连接超时" + what + ",extra:" + extra);
                break;
            case KSYMediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.e("live_tag", "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                break;
            default:
                Log.e("live_tag", "OnErrorListener, Error:" + what + ",extra:" + extra);
        }
        for (PlayerListener listener : playerListeners) {
            listener.onError(what, extra);
        }
        return false;
    }

    /**
     * Turns player info codes into listener calls; rendering-start codes and any unlisted code are
     * ignored, and false is returned in every branch.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case KSYMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Log.d("live_tag", "Buffering Start.");
                for (PlayerListener listener : playerListeners) {
                    listener.onBufferingStart();
                }
                break;
            case KSYMediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.d("live_tag", "Buffering End.");
                for (PlayerListener listener : playerListeners) {
                    listener.onBufferingEnd();
                }
                break;
            case KSYMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case KSYMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                break;
            // For this code the manager itself reloads the current data source in accurate mode,
            // then tells listeners onReloading. 50001 below is logged as a reload success.
            case 40020:
                Log.d("live_tag", "reload video");
                if (player != null) {
                    player.reload(player.getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
                }
                for (PlayerListener listener : playerListeners) {
                    listener.onReloading();
                }
                break;
            case 50001:
                Log.d("live_tag", "Succeed to reload video.");
                for (PlayerListener listener : playerListeners) {
                    listener.onReloadSucceeded();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.d("live_tag", "onPrepared()");
        for (PlayerListener listener : playerListeners) {
            listener.onPrepared();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.e("live_tag", "onSeekComplete()");
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        Log.d("live_tag", "onVideoSizeChanged()");
        for (PlayerListener listener : playerListeners) {
            listener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
        }
    }


    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    /**
     * Fetches the live status for one stream on the status executor and reports it to status
     * listeners on the main-handler thread. Calls made while a request is running are dropped, not
     * queued.
     */
    public void loadLiveStatus(final String streamName, final String vdoId) {
        if (statusRequestRunning.get()) {
            return;
        }
        statusRequestRunning.set(true);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.liveStatusUrl(streamName, vdoId);
                Map<String, Integer> statusMap = null;
                try {
                    String result = NetworkUtils.httpGet(url);
                    Log.d("live_tag", "Live Response Live Status : result = " + result);
                    // Returning here still runs the finally block. An empty body, a missing
                    // livestatus field, a non-numeric value, or any network or JSON exception all
                    // end with the fallback status.
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                    String value = jsonObject.optString("livestatus");
                    if (StringUtils.isEmpty(value)) {
                        return;
                    }
                    int parseInt = Integer.parseInt(value);
                    statusMap = new HashMap<>();
                    statusMap.put(streamName, parseInt);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Listeners always get exactly one entry for streamName: the parsed value, or
                    // 3856 when nothing was parsed. For example, {"livestatus":"2"} yields
                    // (streamName, 2).
                    if (statusMap == null) {
                        statusMap = new HashMap<>();
                        statusMap.put(streamName, 3856);
                    }
                    final Map<String, Integer> snapshot = statusMap;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Map.Entry<String, Integer> entry = snapshot.entrySet().iterator().next();
                            for (LiveStatusListener2 l : statusListeners) {
                                l.onLiveStatusChanged(entry.getKey(), entry.getValue());
                            }
                        }
                    });
                    // Cleared on the worker thread right after posting, so a new request may start
                    // before listeners have run.
                    statusRequestRunning.set(false);
                }
            }
        });
    }

    /**
     * Posts the viewer's stream, video id and account details to the online-count endpoint, then
     * notifies view listeners. courseId is sent only when non-empty. Calls made while a report is
     * running are dropped.
     */
    public void reportViewStatus(final Account account, final String streamName,
                                 final String vdoid, final String courseId) {
        if (viewRequestRunning.get()) {
            return;
        }
        viewRequestRunning.set(true);
        viewExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ApiUrls.updateOnlineCountUrl();
                    MultipartEntity entity = new MultipartEntity();
                    entity.addPart("streamName", new StringBody(streamName, Charset.forName("UTF-8")));
                    entity.addPart("vdoid", new StringBody(vdoid, Charset.forName("UTF-8")));
                    entity.addPart("puid", new StringBody(account.getPuid(), Charset.forName("UTF-8")));
                    entity.addPart("iconUrl", new StringBody(account.getPic(), Charset.forName("UTF-8")));
                    entity.addPart("userName", new StringBody(account.getName(), Charset.forName("UTF-8")));
                    // isStart is "0" until a post succeeds after resetFlags, then "1". firstLoad
                    // is cleared only when httpPost returns without throwing, so a failed first
                    // report is sent again as "0".
                    entity.addPart("isStart", new StringBody((firstLoad.get() ? "0" : "1") + "", Charset.forName("UTF-8")));
                    if (!StringUtils.isEmpty(courseId)) {
                        entity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
                    }
                    final String result = NetworkUtils.httpPost(url, entity);
                    firstLoad.set(false);
                    Log.d("live_tag", "Live Response View Status : result = " + result);
                } catch (Exception e) {
                    Log.e("live_tag", Log.getStackTraceString(e));
                } finally {
                    // View listeners run on the main-handler thread after every attempt, whether
                    // it succeeded or failed, and receive no result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (SimpleCallback l : viewListeners) {
                                l.invoke();
                            }
                        }
                    });
                    viewRequestRunning.set(false);
                }
            }
        });
    }

    /**
     * Holder idiom: the instance, and with it mainHandler, is created on the first getInstance
     * call, and class initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static final LivePlayerManager INSTANCE = new LivePlayerManager();
    }
}
