/*
 * Coordinates a bound audio playback service, its floating views and a playlist as a process-wide
 * singleton. connect binds the service, and once it is connected the float views are built and
 * callbacks are wired. startPlaylist or refreshPlaylist then load a list whose items play through
 * playAt, which fetches missing audio data from the loader first. Service callbacks drive
 * playState, window updates, saved positions and what plays after completion, guided by playMode,
 * loopEnabled and the shuffleOrder map. A main-thread countdown requests a stop when it reaches
 * zero, and a stop request disconnects everything and clears the singleton.
 */
package com.elnoren.mobile.audioplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.elnoren.library.app.AppLifecycleListener;
import com.elnoren.library.app.AppManager;
import com.elnoren.library.app.EmptyLifecycleListener;
import com.elnoren.library.log.CLog;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AudioPlayerManager {

    /***
     *
     * 静态常量定义
     */

    public static final int STATE_STOPPED = 0;

    public static final int STATE_PLAYING = 1;

    public static final int STATE_PAUSED = 2;

    /**
     * 列表循环
     */
    public static final int MODE_LIST_LOOP = 0;

    /**
     * 单曲循环
     */
    public static final int MODE_SINGLE_LOOP = 1;

    /**
     * 随机
     */
    public static final int MODE_SHUFFLE = 2;

    public static final int SOURCE_LOCAL = 0;

    public static final int SOURCE_ONLINE = 1;

    public static final int SOURCE_CACHE = 2;

    public static final int SOURCE_STREAM = 3;
    /**
     * Counts progress updates since the last save, so only every fifth non-immediate update writes
     * the position.
     */
    private int progressSaveCount;


    /***
     *
     * 单例对象
     */
    private static AudioPlayerManager instance;

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread; disconnect clears every
     * pending post on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Key for the position store, and the value the loader callbacks compare against to drop
     * results that arrive after another source has been set.
     */
    private long sourceId;

    private String sourceTitle;

    /**
     * 音频数据加载器
     */
    private AudioLoaderCallback audioDataLoader;

    /**
     * 播放记录器
     */
    private PlaybackPositionStore playRecorder;

    /**
     * 播放状态监听器
     */
    private PlayStateListener stateListener;

    private ActivityPauseListener pauseListener;


    /**
     * True from onServiceConnected until disconnect or an unexpected service disconnect; many
     * methods below use the service and windows only after this point.
     */
    private boolean connected;
    /**
     * True only while a bindService call is pending, so a second connect in that window does not
     * bind again.
     */
    private boolean binding;

    private PlayerServiceListener serviceListener;

    private AudioPlayerService playerService;

    private AudioPlayerFloatWindow floatWindow;
    private PlaylistFloatWindow playlistWindow;
    private AudioPlayerFloatSwitch floatSwitch;
    private TimerFloatWindow timerWindow;

    /**
     * 当前播放状态
     */
    private int playState;

    /**
     * 播放列表
     */
    private List<Audio> playlist = new ArrayList<>();

    /**
     * 播放顺序位置到播放列表下标的映射
     */
    private Map<Integer, Integer> shuffleOrder = new HashMap<>();
    /**
     * 当前播放的音频下标，即当播放列表变化时，更新此下标
     */
    private int activeIndex = -1;

    /**
     * 是否列表循环，当前播放状态为列表循环时有效
     */
    private boolean loopEnabled = true;

    /**
     * 播放模式，列表循环、随机播放、单曲循环
     */
    private int playMode = MODE_LIST_LOOP;
    /**
     * Non-zero for one stop only: releaseWithReason sets it before stopping the service, onStop
     * then skips the state listener and resets it to 0.
     */
    private int lastStopReason;

    /**
     * The cast expects the binder to be the service's own AudioBinder object.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlayerService.AudioBinder audioBinder = (AudioPlayerService.AudioBinder) service;
            playerService = audioBinder.getService();
            playerService.setPlaybackCallbacks(playerCallbacks);
            playerService.setErrorListener(errorListener);
            connected = true;
            binding = false;
            // The float views are created only here, so showFloatView, showPlaylistWindow and
            // showTimerWindow do nothing until the service connects.
            setupFloatViews(playerService.getApplicationContext());
            AppManager.getInstance().addLifecycleListener(appStateCallbacks);
            // The listener last passed to connect or setServiceListener is told only after the
            // service, windows and lifecycle listener are wired, so it can start a playlist at
            // once.
            if (serviceListener != null) {
                serviceListener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; the windows and lifecycle listener stay in place, and a later
            // disconnect does nothing because it requires connected.
            connected = false;
            if (serviceListener != null) {
                serviceListener.onDisconnected();
            }
        }
    };

    /**
     * Added on connect and removed on a stop request: coming to the foreground brings back only
     * the collapsed switch, while going to the background hides all four floating views.
     */
    private AppLifecycleListener appStateCallbacks = new EmptyLifecycleListener() {

        @Override
        public void onAppForeground(Activity activity) {
            if (floatSwitch != null) {
                floatSwitch.show();
            }
        }

        @Override
        public void onAppBackground(Activity activity) {
            if (floatSwitch != null) {
                floatSwitch.hide();
            }
            if (playlistWindow != null) {
                playlistWindow.hide();
            }
            if (floatWindow != null) {
                floatWindow.hide();
            }
            if (timerWindow != null) {
                timerWindow.hide();
            }
        }
    };

    private PlayCallbacks floatPlayCallbacks = new PlayCallbacks() {

        @Override
        public void onPlayPauseClick() {
            // While playing, stopPlayback pauses the service rather than stopping it.
            if (playState == STATE_PLAYING) {
                stopPlayback();
            } else if (playState == STATE_PAUSED) {
                // A service that reports paused is resumed; otherwise the item is started again
                // through playAt, which reloads its saved position.
                if (playerService.isPaused()) {
                    pausePlayback();
                } else {
                    playAt(activeIndex);
                }
            } else if (playState == STATE_STOPPED) {
                // playAt clamps an activeIndex of -1 to 0, so from a fresh stop the first item
                // plays.
                playAt(activeIndex);
            }
        }

        @Override
        public void onPlayIndex(int index) {
            playAt(index);
        }

        @Override
        public void onPreviousClick() {
            playPrevious();
        }

        @Override
        public void onSeekTo(int position) {
            seekTo(position);
        }

        @Override
        public void onNextClick() {
            playNext();
        }
    };

    private PlaybackOperationListener operationCallbacks = new PlaybackOperationListener() {
        @Override
        public void onOpenPlaylist() {
            if (playlistWindow != null) {
                playlistWindow.show();
            }
        }

        // Collapsing hides the full window and leaves the small switch as the only visible
        // control.
        @Override
        public void onCollapse() {
            floatWindow.hide();
            if (floatSwitch != null) {
                // 缩小，显示悬浮开关
                floatSwitch.show();
            }
        }

        @Override
        public void onStopRequested(boolean savePosition) {
            // Ignored when not connected, so a second stop request after the first has
            // disconnected does nothing.
            if (connected) {
                if (savePosition &&
                        activeIndex != -1 &&
                        playRecorder != null) {
                    int position = playerService.getCurrentPosition();
                    // Positions of 0 or less are not saved, so no zero is written over an earlier
                    // value.
                    if (position > 0) {
                        playRecorder.savePosition(sourceId, activeIndex, position);
                    }
                }
                if (stateListener != null) {
                    // Reports the state code 3, which is not one of the STATE_ constants.
                    stateListener.onPlayStateChanged(playerService.getApplicationContext(), 3);
                }
                // disconnect also nulls the singleton, so later getInstance calls build a fresh
                // manager; the lifecycle listener is then removed from this one.
                disconnect(playerService.getApplicationContext());
                AppManager.getInstance().removeLifecycleListener(appStateCallbacks);
            }
        }
    };

    PlaybackCallbacks playerCallbacks = new PlaybackCallbacks() {

        @Override
        public void onStart() {
            CLog.debug("onStart activeIndex : " + activeIndex);
            playState = STATE_PLAYING;
            if (stateListener != null) {
                stateListener.onPlayStateChanged(playerService.getApplicationContext(), playState);
            }
            updateUi();
            // Restarts the countdown from its remaining value; when that is 0 or less nothing is
            // posted and no stop is requested.
            setRemainingMillis(positionMillis);
        }

        @Override
        public void onPause() {
            CLog.debug("onPause activeIndex : " + activeIndex);
            // Unlike onStop, the position is saved here even when it is 0 or less.
            if (playRecorder != null) {
                playRecorder.savePosition(sourceId, activeIndex, playerService.getCurrentPosition());
            }
            playState = STATE_PAUSED;
            if (stateListener != null) {
                stateListener.onPlayStateChanged(playerService.getApplicationContext(), playState);
            }
            updateUi();
            // Freezes the countdown while paused; onStart resumes it from the same remaining
            // value.
            handler.removeCallbacks(timerTicker);
        }

        @Override
        public void onStop() {
            CLog.debug("onStop activeIndex : " + activeIndex);
            if (playRecorder != null) {
                int position = playerService.getCurrentPosition();
                if (position > 0) {
                    playRecorder.savePosition(sourceId, activeIndex, position);
                }
            }
            playState = STATE_STOPPED;
            // Skipped once when releaseWithReason passed a non-zero reason.
            if (lastStopReason == 0 &&
                    stateListener != null) {
                stateListener.onPlayStateChanged(playerService.getApplicationContext(), playState);
            }
            lastStopReason = 0;
            updateUi();
            handler.removeCallbacks(timerTicker);
        }

        @Override
        public void onProgressInit(int position, int duration) {
            floatWindow.initProgress(position, duration);
        }

        @Override
        public void onProgressUpdate(boolean immediate, int currentPosition, int duration) {
            floatWindow.updateProgress(currentPosition, duration);
            // Negative positions are never saved. With immediate false, updates 1 to 4 only count
            // and the fifth saves and resets; an immediate update saves at once and restarts the
            // count.
            if (currentPosition >= 0 && playRecorder != null) {
                if (immediate) {
                    playRecorder.savePosition(sourceId, activeIndex, currentPosition);
                    progressSaveCount = 0;
                } else {
                    progressSaveCount++;
                    if (progressSaveCount >= 5) {
                        playRecorder.savePosition(sourceId, activeIndex, currentPosition);
                        progressSaveCount = 0;
                    }
                }
            }
        }

        @Override
        public void onCompletion() {
            if (playRecorder != null) {
                // clearPosition takes only the source id, so saved positions are dropped for the
                // whole source, not just the finished item; the listener is told stopped before
                // the next item is chosen.
                playRecorder.clearPosition(sourceId);
            }
            if (stateListener != null) {
                stateListener.onPlayStateChanged(playerService.getApplicationContext(), STATE_STOPPED);
            }
            if (playMode == MODE_SINGLE_LOOP) {
                // Single loop replays the same index from the start of its stored position.
                playAt(activeIndex);
            } else if (playMode == MODE_LIST_LOOP) {
                // With loopEnabled, playNext runs forward and the last index ends playback, e.g.
                // with 5 items completing index 4 stops; without it playNext runs backward, so
                // index 0 ends playback instead.
                if (loopEnabled) {
                    if (activeIndex == playlist.size() - 1) {
                        operationCallbacks.onStopRequested(false);
                    } else {
                        playNext();
                    }
                } else {
                    if (activeIndex <= 0) {
                        operationCallbacks.onStopRequested(false);
                    } else {
                        playNext();
                    }
                }
            } else {
                // Shuffle never stops by itself, because playNextInOrder wraps from the last order
                // position to the first.
                playNext();
            }
        }
    };

    /**
     * Both error paths call stopPlayback, which pauses the service; onMediaError returns false to
     * its caller.
     */
    private PlayerErrorListener errorListener = new PlayerErrorListener() {
        @Override
        public boolean onMediaError(int what, int extra) {
            CLog.debug("onErrorWithMediaPlayer what : " + what + " extra : " + extra);
            stopPlayback();
            return false;
        }

        @Override
        public void onError(Exception e) {
            CLog.debug("onError : " + (e != null ? e.getMessage() : ""));
            stopPlayback();
        }
    };

    /**
     * Registered on connect; only onActivityPaused is used, forwarding to pauseListener when one
     * is set.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (pauseListener != null) {
                pauseListener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    /**
     * Tapping the collapsed switch hides it and expands the full window.
     */
    private AudioPlayerFloatSwitch.OnSwitchListener switchListener = new AudioPlayerFloatSwitch.OnSwitchListener() {

        @Override
        public void onSwitch() {
            floatSwitch.hide();
            if (floatWindow != null) {
                floatWindow.show();
            }
        }
    };

    /**
     * Remaining milliseconds of the countdown shown by the float window; each tick subtracts
     * tickIntervalMillis from it.
     */
    private long positionMillis = 0;
    private long tickIntervalMillis = 1000;
    /**
     * One tick subtracts the interval, then tickTimer shows the new value and either posts the
     * next tick or requests a stop.
     */
    private Runnable timerTicker = new Runnable() {
        @Override
        public void run() {
            positionMillis = positionMillis - tickIntervalMillis;
            tickTimer();
        }
    };


    private AudioPlayerManager() {

    }


    /**
     * Lazily creates the singleton with double-checked locking; after disconnect nulls it, the
     * next call builds a new manager with default state.
     */
    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            synchronized (AudioPlayerManager.class) {
                if (instance == null) {
                    instance = new AudioPlayerManager();
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The listener is replaced even while a bind is pending, so the latest caller receives
     * onConnected; when already connected only the listener changes and no onConnected follows.
     * Binding goes through the application context, not the caller's activity.
     */
    public synchronized void connect(Context context, PlayerServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        if (binding) {
            return;
        }
        if (!connected) {
            binding = true;
            Intent serviceIntent = new Intent(context.getApplicationContext(), AudioPlayerService.class);
            context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            AppManager.getInstance().getApplication()
                    .registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Only acts when connected: clears every handler post (the countdown), unbinds and stops the
     * service, destroys or detaches the four views and unregisters the activity callbacks. Nulling
     * instance means getInstance stops returning this object, while references already held keep
     * its old fields.
     */
    public void disconnect(Context context) {
        if (connected && serviceConnection != null) {
            handler.removeCallbacksAndMessages(null);
            context.getApplicationContext().unbindService(serviceConnection);
            connected = false;
            binding = false;
            playerService.stopSelf();
            if (floatWindow != null) {
                floatWindow.destroy();
            }
            if (playlistWindow != null) {
                playlistWindow.detach();
            }
            if (floatSwitch != null) {
                floatSwitch.release();
            }
            if (timerWindow != null) {
                timerWindow.detach();
            }
            AppManager.getInstance().getApplication()
                    .unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            instance = null;
        }
    }

    public void setServiceListener(PlayerServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    /**
     * Needs the views built on connect, and does nothing if the window or switch is already
     * visible. initState 0 opens the full window, 1 the collapsed switch, any other value nothing.
     */
    public void showFloatView(int initState) {
        if (floatWindow == null || floatSwitch == null || playlistWindow == null) {
            return;
        }
        if (floatWindow.isShowing() || floatSwitch.isViewVisible()) {
            return;
        }
        if (initState == 0) {
            floatWindow.show();
        } else if (initState == 1) {
            floatSwitch.show();
        }
    }

    /**
     * Builds the four floating views on the service's application context, wires their callbacks
     * and leaves each hidden until showFloatView, showWindows or the app returns to the
     * foreground.
     */
    private void setupFloatViews(final Context pluginContext) {
        floatWindow = new AudioPlayerFloatWindow(pluginContext.getApplicationContext());
        floatWindow.setup(this);
        floatWindow.setPlayCallbacks(floatPlayCallbacks);
        floatWindow.setOperationCallbacks(operationCallbacks);
        // Keeps the switch rotation and the playlist window's ascending flag in step with what the
        // float window shows as playing.
        floatWindow.setPlayingListener(new AudioPlayerFloatWindow.PlayingListener() {
            @Override
            public void onPlayingChanged(boolean showSwitch) {
                if (floatSwitch != null) {
                    if (showSwitch) {
                        floatSwitch.startRotation();
                        playlistWindow.setAscending(true);
                    } else {
                        floatSwitch.stopRotation();
                        playlistWindow.setAscending(false);
                    }
                }
            }
        });
        playlistWindow = new PlaylistFloatWindow(pluginContext.getApplicationContext());
        playlistWindow.showIn(this, false);
        playlistWindow.setPlayCallbacks(floatPlayCallbacks);
        floatSwitch = new AudioPlayerFloatSwitch(pluginContext.getApplicationContext());
        floatSwitch.setup(false);
        floatSwitch.setOnSwitchListener(switchListener);
        timerWindow = new TimerFloatWindow(pluginContext.getApplicationContext());
        timerWindow.setup(this);
        floatWindow.hide();
        playlistWindow.hide();
        floatSwitch.hide();
        timerWindow.hide();
    }

    /**
     * Collapses to the switch alone, hiding the other three views; ignored when not connected.
     */
    public void showWindows() {
        if (!connected) {
            return;
        }
        if (floatWindow != null) {
            floatWindow.hide();
        }
        if (playlistWindow != null) {
            playlistWindow.hide();
        }
        if (floatSwitch != null) {
            floatSwitch.show();
        }
        if (timerWindow != null) {
            timerWindow.hide();
        }
    }


    /**
     * 切换是否列表循环
     */
    public void toggleLoop() {
        // The playlist window reverses its order with the flag, matching playNext and
        // playPrevious, which swap direction in list loop when the flag is false; needs the views
        // created on connect.
        loopEnabled = !loopEnabled;
        playlistWindow.updateOrderIcon();
        playlistWindow.reverseOrder();
    }

    /***
     * 切换播放模式，列表循环、随机播放、单曲循环
     */
    public void switchPlayMode() {
        // Cycles list loop, single loop, shuffle, then back to list loop.
        if (playMode == MODE_LIST_LOOP) {
            playMode = MODE_SINGLE_LOOP;
        } else if (playMode == MODE_SINGLE_LOOP) {
            playMode = MODE_SHUFFLE;
        } else if (playMode == MODE_SHUFFLE) {
            playMode = MODE_LIST_LOOP;
        }
        // Rebuilding on each switch draws a new random order when entering shuffle and restores
        // the identity order when leaving it.
        rebuildShuffleOrder();
        playlistWindow.setRepeatMode(playMode);
    }

    /**
     * 开始播放index指定的音频
     *
     * @param index
     */
    private void playAt(int index) {
        // Negative indexes become 0 and an index past the end sets activeIndex to -1 with nothing
        // played; with 3 items, playAt(-1) plays index 0 and playAt(3) plays nothing.
        if (index < 0) index = 0;
        activeIndex = index >= playlist.size() ? -1 : index;
        if (activeIndex >= 0) {
            floatWindow.showStoppedState();
            // The playing state is set before audio starts, so updateUi shows the new title and
            // the loader callbacks can tell the request is still wanted.
            playState = STATE_PLAYING;
            updateUi();
            final Audio audio = playlist.get(activeIndex);
            if (audio.getData() == null) {
                // 音频数据为空，则向外部请求音频数据
                if (audioDataLoader != null) {
                    // Loader results are dropped when disconnected or when sourceId has changed
                    // since the request.
                    audioDataLoader.loadAudio(sourceId, activeIndex, new AudioLoadListener() {
                        @Override
                        public void onLoadStart(long sourceId, int index) {
                            if (!connected) {
                                return;
                            }
                            if (sourceId != AudioPlayerManager.this.sourceId) {
                                return;
                            }
                        }

                        @Override
                        public void onResult(long sourceId, int index, String data) {
                            Log.d("PLAYER_DEBUG", "onCompleted 1");
                            if (!connected) {
                                return;
                            }
                            if (playState != STATE_PLAYING) {
                                return;
                            }
                            if (sourceId != AudioPlayerManager.this.sourceId) {
                                return;
                            }
                            Log.d("PLAYER_DEBUG", "onCompleted 2");
                            // The loaded data is stored on its item even if another index is now
                            // active, so a later playAt on it skips the loader.
                            Audio obj = playlist.get(index);
                            obj.setData(data);
                            // Playback starts only if this index is still the active one and still
                            // playing; data that is blank after trimming pauses instead through
                            // stopPlayback.
                            if (activeIndex == index && playState == STATE_PLAYING) {
                                if (obj.getData() != null && obj.getData().trim().length() != 0) {
                                    int position = -1;
                                    if (playRecorder != null) {
                                        // Without a store the position stays -1 and is passed to
                                        // the service as is.
                                        position = playRecorder.getSavedPosition(AudioPlayerManager.this.sourceId, activeIndex);
                                    }
                                    CLog.debug("position play : " + position);
                                    AudioPlayerService.play(playerService.getApplicationContext(), obj, position);
                                } else {
                                    stopPlayback();
                                }
                            }
                        }

                        @Override
                        public void onError(long sourceId, int index, Exception e, String message) {
                            if (!connected) {
                                return;
                            }
                            if (sourceId != AudioPlayerManager.this.sourceId) {
                                return;
                            }
                            // A load error shows the message as a toast and pauses, but only for
                            // the still-active item.
                            if (activeIndex == index && playState == STATE_PLAYING) {
                                ToastUtils2.showToast(playerService.getApplicationContext(), message);
                                stopPlayback();
                            }
                        }
                    });
                }
            } else {
                // 音频数据不为空，直接播放
                int position = -1;
                // Items that already have data start at once from the stored position, or -1 when
                // no store is set.
                if (playRecorder != null) {
                    position = playRecorder.getSavedPosition(sourceId, activeIndex);
                }
                CLog.debug("position play : " + position);
                AudioPlayerService.play(playerService.getApplicationContext(), audio, position);
            }
        }
    }

    /**
     * 音频数据源下标发生变化
     *
     * @param sourceId
     * @param activeIndex
     */
    public void refreshPlaylist(long sourceId, String sourceTitle, List<Audio> playlist, int activeIndex) {
        // sourceId and title are kept even when disconnected, but the list and index are replaced
        // only while connected.
        this.sourceId = sourceId;
        this.sourceTitle = sourceTitle;
        if (!connected) {
            return;
        }
        this.activeIndex = activeIndex;
        this.playlist.clear();
        this.playlist.addAll(playlist);
        playlistWindow.setPlaylist(this.sourceTitle, this.playlist);
        rebuildShuffleOrder();
        // activeIndex must be a valid index of the new list, since get throws otherwise; the item
        // is played only when its data is empty, so an item that already has data is not
        // restarted.
        if (StringUtils.isEmpty(this.playlist.get(this.activeIndex).getData())) {
            playAt(this.activeIndex);
        }
    }

    /**
     * The playing branch reads playlist.get(activeIndex), so it needs a valid index; playAt calls
     * it only after its range check.
     */
    private void updateUi() {
        if (playState == STATE_PLAYING) {
            floatWindow.showPlayingState();
            Audio audio = playlist.get(activeIndex);
            floatWindow.setTitle(audio.getTitle());
            playlistWindow.refresh();
            floatSwitch.startRotation();
            playlistWindow.setAscending(true);
        } else if (playState == STATE_PAUSED) {
            floatWindow.showPausedState();
            floatSwitch.stopRotation();
            playlistWindow.setAscending(false);
        } else if (playState == STATE_STOPPED) {
            floatWindow.showStoppedState();
            playlistWindow.refresh();
            floatSwitch.stopRotation();
            playlistWindow.setAscending(false);
        }
    }


    /**
     * 重头开始播放
     *
     * @param sourceId
     * @param playlist
     */
    public void startPlaylist(long sourceId, String sourceTitle, List<Audio> playlist, int activeIndex) {
        // Each new list starts with loopEnabled reset to true, i.e. forward order in list loop.
        loopEnabled = true;
        this.sourceId = sourceId;
        this.sourceTitle = sourceTitle;
        if (!connected) {
            return;
        }
        this.playlist.clear();
        this.playlist.addAll(playlist);
        playlistWindow.setPlaylist(this.sourceTitle, this.playlist);
        playlistWindow.refresh();
        // The order map is rebuilt for the new list before playAt, so next and previous from the
        // first item use it.
        rebuildShuffleOrder();
        playAt(activeIndex);
    }

    /**
     * Fills shuffleOrder as order position to playlist index. In shuffle mode each position draws
     * a remaining index at random and removes it, giving a permutation: with 3 items, draws at 1,
     * 0, 0 from [0,1,2], [0,2], [2] yield {0:1, 1:0, 2:2}. Other modes map each position to
     * itself.
     */
    private void rebuildShuffleOrder() {
        List<Integer> integerList = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            integerList.add(i);
        }
        if (playMode == MODE_SHUFFLE) {
            Random random = new Random();
            Map<Integer, Integer> temp = new HashMap<>();
            for (int i = 0; i < playlist.size(); i++) {
                int position = random.nextInt(integerList.size());
                temp.put(i, integerList.get(position));
                integerList.remove(position);
            }
            shuffleOrder.clear();
            shuffleOrder.putAll(temp);
            temp.clear();
        } else {
            shuffleOrder.clear();
            for (int i = 0; i < playlist.size(); i++) {
                shuffleOrder.put(i, i);
            }
        }
    }

    /**
     * Linear search for the order position holding activeIndex; when none matches, as with -1, it
     * answers 0, so next then plays order position 1 and previous the last position.
     */
    private int findOrderIndex(int activeIndex) {
        for (int i = 0; i < shuffleOrder.size(); i++) {
            if (shuffleOrder.get(i) == activeIndex) {
                return i;
            }
        }
        return 0;
    }

    private void seekTo(int position) {
        playerService.seekTo(position);
    }

    public void setPlayRecorder(PlaybackPositionStore playRecorder) {
        this.playRecorder = playRecorder;
    }

    public void setAudioDataLoader(AudioLoaderCallback audioDataLoader) {
        this.audioDataLoader = audioDataLoader;
    }


    /**
     * Resumes the service only if it reports paused; otherwise does nothing.
     */
    public void pausePlayback() {
        if (playerService != null && playerService.isPaused()) {
            playerService.resume();
        }
    }

    /**
     * Pauses the service; this is the call used by the play/pause button and both error handlers.
     */
    public void stopPlayback() {
        if (playerService != null) {
            playerService.pause();
        }
    }

    public boolean isPausedOrStopped() {
        return playState == STATE_PAUSED || playState == STATE_STOPPED;
    }

    public void playPrevious() {
        if (playlist.isEmpty()) return;
        // With loopEnabled false in list loop, previous moves forward in the order; otherwise it
        // moves backward.
        if (!loopEnabled && playMode == MODE_LIST_LOOP) {
            playNextInOrder();
        } else {
            playPreviousInOrder();
        }
    }

    public void playPreviousInOrder() {
        if (playlist.isEmpty()) {
            return;
        }
        // Steps back one order position, wrapping from 0 to the last: with 4 entries and the
        // active item at position 0, position 3 is played.
        int position = findOrderIndex(activeIndex);
        position = position - 1;
        if (position < 0) {
            position = shuffleOrder.size() - 1;
        }
        int currentIndex = shuffleOrder.get(position);
        playAt(currentIndex);
    }

    public void playNext() {
        if (playlist.isEmpty()) return;
        // Mirror of playPrevious: loopEnabled false in list loop makes next move backward.
        if (!loopEnabled && playMode == MODE_LIST_LOOP) {
            playPreviousInOrder();
        } else {
            playNextInOrder();
        }
    }

    public void playNextInOrder() {
        if (playlist.isEmpty()) {
            return;
        }
        // Steps forward one order position, wrapping from the last to 0: with 4 entries and the
        // active item at position 3, position 0 is played.
        int position = findOrderIndex(activeIndex);
        position = position + 1;
        if (position >= shuffleOrder.size()) {
            position = 0;
        }
        int currentIndex = shuffleOrder.get(position);
        playAt(currentIndex);
    }

    public void release() {
        releaseWithReason(0);
    }

    public void releaseWithReason(int reason) {
        // The service is stopped only when an item is active, with the reason recorded for onStop;
        // the loader, store and both listeners are always detached, so no positions are saved
        // until setPlayRecorder is called again.
        if (activeIndex != -1) {
            lastStopReason = reason;
            playerService.stop();
            activeIndex = -1;
        }
        audioDataLoader = null;
        playRecorder = null;
        stateListener = null;
        pauseListener = null;
    }

    public int getPlayState() {
        return playState;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setStateListener(PlayStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setPauseListener(ActivityPauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    public void showPlaylistWindow() {
        if (playlistWindow != null) {
            playlistWindow.show();
        }
    }

    public void showTimerWindow() {
        if (timerWindow != null) {
            timerWindow.show();
        }
    }

    /**
     * A value of 0 or less cancels the pending tick and shows it without requesting a stop; a
     * positive one shows it and ticks each second. E.g. 3000 ticks to 2000, 1000, then 0, where
     * tickTimer requests a stop with position saving.
     */
    public void setRemainingMillis(long remainingMillis) {
        positionMillis = remainingMillis;
        if (positionMillis <= 0) {
            handler.removeCallbacks(timerTicker);
            floatWindow.setRemainingTime(positionMillis);
        } else {
            tickTimer();
        }
    }

    private void tickTimer() {
        floatWindow.setRemainingTime(positionMillis);
        // Removing before posting keeps at most one tick pending.
        handler.removeCallbacks(timerTicker);
        if (positionMillis > 0) {
            handler.postDelayed(timerTicker, tickIntervalMillis);
        } else {
            // 停止播放
            operationCallbacks.onStopRequested(true);
        }
    }

    public void finishPlayback() {
        // Same path as the countdown ending: save the position, notify, then disconnect.
        operationCallbacks.onStopRequested(true);
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    public List<Audio> getPlaylist() {
        // Returns the live internal list; changes made through it bypass shuffleOrder and the
        // playlist window.
        return playlist;
    }

    public interface ActivityPauseListener {

        void onActivityPaused(Activity activity);
    }


}
