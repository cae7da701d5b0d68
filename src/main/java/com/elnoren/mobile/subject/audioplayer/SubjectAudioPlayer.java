/*
 * Singleton that plays a list of subject audio items through AudioPlayerManager, loading each
 * item's stream address on demand and reporting play state to the rest of the app by broadcast.
 * play stores the list and connects to the player service if needed; startPlayback then registers
 * the loader, position store and state listener, starts a playlist, and fetches a fuller list from
 * a per-URL cache or the network. Each start or update stamps a new playlistId, and every async
 * callback compares its captured id with the current one so results from an older playlist are
 * dropped. The profiles field is kept index-aligned with the Audio list the player holds, and
 * updatePlaylist keeps the current item playing when it is still in the new list.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.log.CLog;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.Audio;
import com.elnoren.mobile.audioplayer.AudioLoadListener;
import com.elnoren.mobile.audioplayer.AudioLoaderCallback;
import com.elnoren.mobile.audioplayer.AudioPlayerManager;
import com.elnoren.mobile.audioplayer.PlayStateListener;
import com.elnoren.mobile.audioplayer.PlayerServiceListener;
import com.elnoren.mobile.audioplayer.PlaybackPositionStore;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.study.launcher.PermissionUtils;
import com.elnoren.mobile.webapp.jsprotocal.TopicTurnPageProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 专题里音频播放控制
 */
public class SubjectAudioPlayer {
    /**
     * Eagerly created single instance; all state below is shared by every caller of getInstance.
     */
    private static final SubjectAudioPlayer INSTANCE = new SubjectAudioPlayer();

    /**
     * Key under which a single JSON object holding one media id and one position is stored, so
     * saving for a new item overwrites the previous item's entry.
     */
    public static final String PLAY_POSITION_KEY = "subject_audio_play_position";

    /**
     * Base name of the position preferences file; getPreferences appends "_" and the current
     * account uid, so each account keeps its own saved position.
     */
    public static final String SUBJECT_AUDIO_PREFS = "subject_audio";

    /**
     * Prefix for one preferences file per playlist URL, suffixed with url.hashCode();
     * writePlaylistCache clears the file before storing, so each file holds only the latest list.
     */
    private static final String PLAYLIST_CACHE_PREFIX = "subjectPlaylistCache2_";
    private static final String PLAYLIST_CACHE_KEY = "playlistCache";

    public static SubjectAudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Application context captured in play; readPlaylistCache, getPreferences and error handling
     * use it, so they rely on play having run first.
     */
    private Context context;
    /**
     * Token of the current playlist, -1 until the first start; the position store ignores
     * callbacks while it is -1.
     */
    private long playlistId = -1;
    private AudioList audioList;

    /**
     * Copy of the current profiles whose indices match the player's Audio list, used to map the
     * player's active index back to a profile.
     */
    private List<SubjectAudioProfile> profiles = new ArrayList<>();

    /**
     * 播放一组音频
     */
    public void playFromActivity(Activity activity, AudioList audioList) {
        // Playback shows a float view, so without overlay permission it tells the user, broadcasts
        // status 3 (sent as play state 2) and opens the overlay permission settings instead of
        // playing.
        if (PermissionUtils.hasOverlayPermission(activity)) {
            play(activity, audioList);
        } else {
            Toaster.showText(activity, R.string.public_permission_tip_allow_system_alert_window);

            // With no active item, broadcastPlayStatus still sends a status carrying only play
            // state 2 because the status here is 3.
            getInstance().broadcastPlayStatus(activity, 3);

            PermissionUtils.openSettings(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }

    }

    /**
     * Same flow as playFromActivity, but the permission check, toast and broadcast use the
     * fragment's context and the settings screen is opened from the fragment.
     */
    public void playFromFragment(Fragment fragment, AudioList audioList) {
        if (PermissionUtils.hasOverlayPermission(fragment.getContext())) {
            play(fragment.getContext(), audioList);
        } else {
            Toaster.showText(fragment.getContext(), R.string.public_permission_tip_allow_system_alert_window);

            getInstance().broadcastPlayStatus(fragment.getContext(), 3);

            PermissionUtils.openSettings(fragment, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        }

    }

    /**
     * 播放一组音频
     */
    public void play(Context context, AudioList audioList) {

        // Drops the call when CommonUtils.isFastClick reports a repeat within the 500 ms window,
        // so rapid taps don't restart playback twice.
        if (CommonUtils.isFastClick(500L)) {
            return;
        }

        // Application context is kept instead of the caller's, so the singleton does not hold on
        // to an activity.
        this.context = context.getApplicationContext();

        // stop if playing
        AudioPlayerManager.getInstance().releaseWithReason(-1);

        // set data before start
        this.audioList = audioList;

        // create player
        if (!AudioPlayerManager.getInstance().isConnected()) {
            // When not yet connected, playback continues later in playerStateListener.onConnected,
            // which calls startPlayback; audioList is already set so that deferred call sees it.
            AudioPlayerManager.getInstance().connect(context, playerStateListener);
        } else {
            startPlayback();
        }
    }

    /**
     * 在服务启动后继续完成播放
     */
    private void startPlayback() {

        // show float view
        AudioPlayerManager.getInstance().showFloatView(0);

        // add url loader
        AudioPlayerManager.getInstance().setAudioDataLoader(audioUrlListener);

        // add progress listener
        AudioPlayerManager.getInstance().setPlayRecorder(playbackProgressListener);

        // add play status listener
        AudioPlayerManager.getInstance().setStateListener(playStatusListener);

        // create audio list
        List<Audio> audios = new ArrayList<>();
        // Builds one Audio per profile in the same order, so player index i always refers to
        // profiles.get(i).
        for (SubjectAudioProfile profile : audioList.getList()) {
            audios.add(toAudio(profile));
        }

        // profiles is refilled from the new list so lookups by the player's index stay aligned
        // with the audios just built.
        profiles.clear();
        profiles.addAll(audioList.getList());

        // start play
        playlistId = System.currentTimeMillis();
        // A fresh timestamp becomes the playlist token; earlier async callbacks carrying the old
        // id are then ignored.
        AudioPlayerManager.getInstance().startPlaylist(playlistId, audioList.getTitle(), audios,
                audioList.getActiveIndex());

        // fetch playlist
        fetchPlaylist(playlistId, audioList.getPlaylist());
    }

    /**
     * Only one playlist fetch runs at a time; a new fetch cancels the previous task.
     */
    private AsyncTask<String, Integer, Result<List<SubjectAudioProfile>>> playlistTask;

    private void fetchPlaylist(long playlistId, String url) {
        // Skips the fetch if another playlist has started since this id was issued.
        if (playlistId != this.playlistId) {
            return;
        }

        if (StringUtils.isEmpty(url)) {
            return;
        }

        // Cancelling with interruption keeps an older fetch's result from reaching handleResult.
        if (playlistTask != null && !playlistTask.isCancelled()) {
            playlistTask.cancel(true);
        }

        playlistTask = new AsyncTask<String, Integer, Result<List<SubjectAudioProfile>>>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Result<List<SubjectAudioProfile>> doInBackground(String... args) {
                Result<List<SubjectAudioProfile>> result = new Result<>();
                try {
                    // Reads the cache on the worker thread; a cached list for this URL is used as
                    // is and the network is not contacted for it.
                    String data = readPlaylistCache(url);

                    // remote marks network data so that only freshly downloaded text is later
                    // written back to the cache.
                    boolean remote = StringUtils.isEmpty(data);
                    if (remote) {
                        data = NetworkUtils.requestString(args[0]);
                    }

                    if (!StringUtils.isEmpty(data)) {
                        Gson gson = GsonProvider.getGson();
                        Type lt = new TypeToken<List<SubjectAudioProfile>>() {}.getType();
                        List<SubjectAudioProfile> profiles = gson.fromJson(data, lt);
                        if (profiles != null && !profiles.isEmpty()) {

                            // Raw text is kept only for network data that parsed into a non-empty
                            // list, which makes handleResult cache only usable lists.
                            if (remote) {
                                result.setRawData(data);
                            }

                            result.setData(profiles);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or network failures are recorded in the result through DataParser,
                    // leaving its data null so handleResult makes no playlist change.
                    DataParser.processError(context, result, e, null);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Result<List<SubjectAudioProfile>> result) {
                // Runs on the main thread with the id and URL captured when the fetch started.
                handleResult(playlistId, url, result);
            }
        };

        playlistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private void handleResult(long playlistId, String url, Result<List<SubjectAudioProfile>> result) {
        // A result arriving after a newer playlist began is discarded, including its cache write.
        if (playlistId != this.playlistId) {
            return;
        }

        // rawData is non-empty only for a network list that parsed with items, so cached text
        // always held a non-empty list.
        if (!StringUtils.isEmpty(result.getRawData())) {
            writePlaylistCache(url, result.getRawData());
        }

        List<SubjectAudioProfile> profiles = result.getData();
        if (profiles != null && !profiles.isEmpty()) {
            updatePlaylist(playlistId, profiles);
        }
    }

    private void updatePlaylist(long playlistId, List<SubjectAudioProfile> list) {
        if (playlistId != this.playlistId) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        // get current playing media id
        String curMediaId = null;
        // The active index is resolved against the old profiles before they are replaced, keeping
        // the media id of the item that was playing.
        int curIndex = AudioPlayerManager.getInstance().getActiveIndex();
        if (curIndex >= 0 && curIndex < profiles.size()) {
            curMediaId = profiles.get(curIndex).getMediaId();
        }

        // update audio list profiles
        if (audioList.getList() == null) {
            audioList.setList(new ArrayList<>());
        }
        // Replaces the contents of the AudioList passed to play in place, so the caller's object
        // sees the new list too.
        audioList.getList().clear();
        audioList.getList().addAll(list);

        profiles.clear();
        profiles.addAll(list);

        // create player list
        List<Audio> audios = new ArrayList<>();
        for (SubjectAudioProfile profile : list) {
            audios.add(toAudio(profile));
        }

        // find index again
        int activePosition = -1;
        // Finds the playing item in the new list by media id; for example old [a, b, c] playing
        // index 1 and new [x, b, c, d] gives activePosition 1.
        if (!StringUtils.isEmpty(curMediaId)) {
            for (int i = 0; i < profiles.size(); i++) {
                SubjectAudioProfile ap = profiles.get(i);
                if (!StringUtils.isEmpty(ap.getMediaId()) && StringUtils.isEquals(ap.getMediaId(), curMediaId)) {
                    activePosition = i;
                    break;
                }
            }
        }

        // restart or refresh
        if (activePosition == -1) {
            // The playing item is gone or unknown, so playback stops and a new playlist starts
            // with index -1 under a new token.
            AudioPlayerManager.getInstance().stopPlayback();

            this.playlistId = System.currentTimeMillis();
            AudioPlayerManager.getInstance()
                    .startPlaylist(this.playlistId, audioList.getTitle(), audios, activePosition);
        } else {
            // The playing item is still present, so the player list is refreshed at its new index;
            // the new token also invalidates loads started for the old list.
            this.playlistId = System.currentTimeMillis();
            AudioPlayerManager.getInstance()
                    .refreshPlaylist(this.playlistId, audioList.getTitle(), audios, activePosition);
        }
    }

    private Audio toAudio(SubjectAudioProfile ap) {
        Audio audio = new Audio();
        audio.setTitle(ap.getMediaTitle());
        audio.setDurationStr(ap.getDuration());
        String data = null;
        if (!StringUtils.isEmpty(ap.getMediaLocalPath())) {
            // For source type 2 the local path is resolved against a download or offline root;
            // other types use the local path unchanged.
            if (audioList.getSourceType() == 2) {
                if (TopicTurnPageProtocol.offlineMode) {
                    String localPath = ap.getMediaLocalPath();
                    if (!StringUtils.isEmpty(localPath)) {
                        // Keeps the part after "/chapters", whose 9 characters are skipped:
                        // "/x/chapters/a.mp3" gives "/a.mp3" appended to offlineRoot; without
                        // "/chapters" only offlineRoot is used.
                        int index = localPath.indexOf("/chapters");
                        String file = "";
                        if (index >= 0) {
                            file = localPath.substring(index + 9);
                        }
                        data = DownloadPaths.offlineRoot + file;
                    }
                } else {
                    data = DownloadPaths.downloadRoot + ap.getMediaLocalPath();
                }
            } else {
                data = ap.getMediaLocalPath();
            }

        } else if (!StringUtils.isEmpty(ap.getMediaPath())) {
            // Without a local path the remote media path is used, which loadAudio may have filled
            // with an mp3 address; if both are empty the Audio's data is null.
            data = ap.getMediaPath();
        }
        audio.setData(data);
        return audio;
    }

    private String readPlaylistCache(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // Different URLs map to separate files by hash, so two URLs with the same hashCode share a
        // cache file.
        String key = PLAYLIST_CACHE_PREFIX + url.hashCode();
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        return prefs.getString(PLAYLIST_CACHE_KEY, null);
    }

    private void writePlaylistCache(String url, String data) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        String key = PLAYLIST_CACHE_PREFIX + url.hashCode();
        SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // commit writes synchronously, after clear removes any earlier value in this file.
        prefs.edit().clear().putString(PLAYLIST_CACHE_KEY, data).commit();
    }

    /**
     * Resumes play once the player service connects; disconnects are not handled.
     */
    private PlayerServiceListener playerStateListener = new PlayerServiceListener() {
        @Override
        public void onConnected() {
            startPlayback();
        }

        @Override
        public void onDisconnected() {

        }
    };

    /**
     * 音频播放信息回调
     */
    private AudioLoaderCallback audioUrlListener = new AudioLoaderCallback() {

        // Holds the latest media-info request, so only one address lookup is in flight at a time.
        private AsyncTask<SubjectAudioProfile, Integer, Result<AudioContentResult>> mediaUrlTask;

        @Override
        public void loadAudio(final long playlistId, final int index, final AudioLoadListener listener) {
            // A newer load cancels the previous one, so only the most recent item's result is
            // delivered.
            if (mediaUrlTask != null && !mediaUrlTask.isCancelled()) {
                mediaUrlTask.cancel(true);
            }
            mediaUrlTask = new AsyncTask<SubjectAudioProfile, Integer, Result<AudioContentResult>>() {
                @Override
                protected void onPreExecute() {
                    // Tells the player the load began, on the main thread before the request runs.
                    if (listener != null) {
                        listener.onLoadStart(playlistId, index);
                    }
                }

                @Override
                protected Result<AudioContentResult> doInBackground(SubjectAudioProfile... audioProfiles) {
                    return fetchMediaUrl(audioProfiles);
                }

                @Override
                protected void onPostExecute(Result<AudioContentResult> result) {
                    handleMediaUrlResult(result);
                }

                protected Result<AudioContentResult> fetchMediaUrl(SubjectAudioProfile... params) {
                    Result<AudioContentResult> result = new Result<>();
                    try {
                        String data = NetworkUtils.requestString(params[0].getMediaInfoUrl());
                        result.setRawData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DataParser.processError(context, result, e, null);
                    }
                    return result;
                }

                protected void handleMediaUrlResult(Result<AudioContentResult> result) {

                    // Ignores results for a playlist that was replaced while the request ran.
                    if (playlistId != SubjectAudioPlayer.this.playlistId) {
                        return;
                    }

                    // Parsing sets status 1 and the data only when the response has result 1 and a
                    // non-null mp3; otherwise status 0 with the server message, and empty or
                    // unparsable text leaves the status as the fetch set it.
                    parseAudioResult(result);

                    if (result.getStatus() == 1) {
                        AudioContentResult data = result.getData();

                        if (listener != null) {
                            // The address is saved into the matching profile so later rebuilds of
                            // the Audio list can use it when no local path exists.
                            String mp3 = data.getData().getMp3();
                            if (index < profiles.size() && index >= 0) {
                                profiles.get(index).setMediaPath(mp3);
                            }
                            listener.onResult(playlistId, index, mp3);
                        }
                    } else {
                        if (listener != null) {
                            // Reports failure with the parsed or error message and no exception.
                            listener.onError(playlistId, index, null, result.getMessage());
                        }
                    }
                }
            };

            // The profile is taken from profiles at call time, so index must be a valid position
            // in the current list.
            SubjectAudioProfile ap = profiles.get(index);
            mediaUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ap);
        }

    };

    private PlaybackPositionStore playbackProgressListener = new PlaybackPositionStore() {

        @Override
        public void clearPosition(long id) {
            // Clears the single stored position only for the current playlist, and never before a
            // playlist has started.
            if (playlistId != -1) {
                if (id == playlistId) {
                    clearPlayPosition();
                }
            }
        }

        @Override
        public void savePosition(long id, int index, int position) {
            if (playlistId != -1) {
                if (id == playlistId) {
                    // Only positive positions are saved, so a reset to zero leaves the previous
                    // saved value in place.
                    if (position > 0) {
                        savePlayPosition(index, position);
                    }
                }
            }
        }

        @Override
        public int getSavedPosition(long id, int index) {
            // Looks up by index only, ignoring the playlist id; a return of -1 means nothing is
            // saved for that item.
            return loadPlayPosition(index);
        }
    };

    /**
     * Forwards every player state change as an app broadcast.
     */
    private PlayStateListener playStatusListener = new PlayStateListener() {
        @Override
        public void onPlayStateChanged(Context context, int state) {
            broadcastPlayStatus(context, state);
        }
    };

    /**
     * Turns the raw media-info response into a status and data on the same Result object.
     */
    private void parseAudioResult(Result<AudioContentResult> result) {
        String data = result.getRawData();
        if (!StringUtils.isEmpty(data)) {
            Gson gson = GsonProvider.getGson();
            AudioContentResult acr = gson.fromJson(data, AudioContentResult.class);
            if (acr != null) {
                if (acr.getResult() == 1 && acr.getData() != null && acr.getData().getMp3() != null) {
                    result.setStatus(1);
                    result.setData(acr);
                } else {
                    result.setStatus(0);
                    result.setMessage(acr.getMsg());
                }
            }
        }
    }

    /**
     * 播放起始位置
     */
    private SharedPreferences getPreferences() {
        // The account's uid is read on each call, so positions follow whichever account is
        // current.
        return context
                .getSharedPreferences(SUBJECT_AUDIO_PREFS + "_" + AccountManager.getInstance().getCurrentAccount().getUid(),
                        Context.MODE_PRIVATE);
    }

    private void clearPlayPosition() {
        getPreferences().edit().remove(PLAY_POSITION_KEY).commit();
    }

    private void savePlayPosition(int playIndex, int playPosition) {
        List<SubjectAudioProfile> list = audioList.getList();
        // Indices outside the current list are ignored and nothing is written.
        if (playIndex >= 0 && playIndex < list.size()) {
            SharedPreferences prefs = getPreferences();
            if (playPosition <= 0) {
                prefs.edit().remove(PLAY_POSITION_KEY).commit();
            } else {
                try {
                    // Stored as JSON text, for example {"id":"m7","position":42000}, keyed by
                    // media id rather than index so it survives list reordering.
                    String id = list.get(playIndex).getMediaId();
                    JSONObject obj = new JSONObject();
                    obj.put("id", id);
                    obj.put("position", playPosition);
                    prefs.edit().putString(PLAY_POSITION_KEY, obj.toString()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the saved position only when the stored media id matches the item at playIndex,
     * otherwise -1.
     */
    private int loadPlayPosition(int playIndex) {
        int position = -1;
        List<SubjectAudioProfile> list = audioList.getList();
        if (playIndex >= 0 && playIndex < list.size()) {
            SharedPreferences prefs = getPreferences();
            try {
                String id = list.get(playIndex).getMediaId();
                String data = prefs.getString(PLAY_POSITION_KEY, null);
                if (!StringUtils.isEmpty(data)) {
                    JSONObject obj = new JSONObject(data);
                    String mediaId = obj.optString("id");
                    int pos = obj.optInt("position");
                    // With the example above, an item whose media id is m7 returns 42000 and any
                    // other item returns -1.
                    if (StringUtils.isEquals(mediaId, id)) {
                        position = pos;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    /**
     * 获取当前播放音频状态信息
     */
    public PlayStatus getPlayStatus() {
        // Returns null unless the service is connected and the active index points into the
        // current list.
        boolean connectState = AudioPlayerManager.getInstance().isConnected();
        if (connectState) {
            int position = AudioPlayerManager.getInstance().getActiveIndex();
            if (position >= 0 && audioList != null) {
                List<SubjectAudioProfile> profiles = audioList.getList();
                if (position >= 0 && position < profiles.size()) {
                    SubjectAudioProfile ap = profiles.get(position);
                    PlayStatus status = new PlayStatus();
                    status.setSourceType(audioList.getSourceType());
                    status.setMediaId(ap.getMediaId());
                    ControlConfig config = new ControlConfig();

                    int currentState = AudioPlayerManager.getInstance().getPlayState();
                    // Collapses the player state to 1 when the player reports 1 and 0 for any
                    // other state.
                    if (currentState == 1) {
                        config.setPlayState(1);
                    } else {
                        config.setPlayState(0);
                    }
                    status.setControlConfig(config);
                    return status;
                }
            }
        }
        return null;
    }

    /**
     * 应用播放信息
     */
    public void applyPlayStatus(PlayStatus status) {
        // Acts only when connected: play state 1 pauses playback, any other value stops it.
        if (status == null) {
            return;
        }
        boolean connectState = AudioPlayerManager.getInstance().isConnected();
        if (!connectState) {
            return;
        }
        ControlConfig cc = status.getControlConfig();
        if (cc != null) {
            if (cc.getPlayState() == 1) {
                AudioPlayerManager.getInstance().pausePlayback();
            } else {
                AudioPlayerManager.getInstance().stopPlayback();
            }
        }
    }

    /**
     * Sends the state of the current item as a PlayStatus extra under "status"; player state 1
     * maps to play state 1, status 3 to 2, and anything else to 0.
     */
    public void broadcastPlayStatus(Context context, int status) {
        if (context == null) {
            return;
        }
        CLog.debug("play status : " + status);
        PlayStatus ps = null;
        int position = AudioPlayerManager.getInstance().getActiveIndex();
        if (position >= 0) {
            if (audioList != null) {
                List<SubjectAudioProfile> list = audioList.getList();
                // No status is built when nothing is active or the index is out of range, so most
                // such calls send nothing.
                if (!list.isEmpty() && position < list.size()) {
                    SubjectAudioProfile ap = list.get(position);
                    ps = new PlayStatus();
                    ps.setSourceType(audioList.getSourceType());
                    ps.setMediaId(ap.getMediaId());
                    if (status == 1) {
                        ControlConfig config = new ControlConfig();
                        config.setPlayState(1);
                        ps.setControlConfig(config);
                    } else if (status == 3) {
                        ControlConfig config = new ControlConfig();
                        config.setPlayState(2);
                        ps.setControlConfig(config);
                    } else {
                        ControlConfig config = new ControlConfig();
                        config.setPlayState(0);
                        ps.setControlConfig(config);
                    }
                }
            }
        }
        // Status 3 is always broadcast, even without an active item, as a status with no media id
        // and play state 2.
        if (ps == null && status == 3) {
            ps = new PlayStatus();
            ControlConfig config = new ControlConfig();
            config.setPlayState(2);
            ps.setControlConfig(config);
        }
        if (ps != null) {
            CLog.info("audio player status : " + (ps.getControlConfig() != null ? ps.getControlConfig().getPlayState() : -1));
            // Sent as a global broadcast from the given context, so any registered receiver can
            // read the status.
            Intent intent = new Intent("com.elnoren.mobile.broadcast.audio_play_status");
            intent.putExtra("status", ps);
            context.sendBroadcast(intent);
        }
    }
}
