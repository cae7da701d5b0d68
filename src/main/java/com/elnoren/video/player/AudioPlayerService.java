/*
 * Bound service that plays a series of episodes through MediaPlayerWrapper while a
 * BasePlaylistLoader fetches the episode list in pages of PAGE_SIZE. Clients drive it through the
 * PlayerController binder: initPlayback reads seriesId and the loader set before it, works out the
 * saved episode and loads its page, and the first appended page then starts that episode. Episode
 * numbers run from 1 to N across the series, while episodeIndex points into the loaded playList,
 * which covers pages minPage to maxPage; toGlobalIndex and toLocalIndex convert between the two.
 * Player callbacks restore the saved position, pause for buffering and advance on completion,
 * phone calls and notification broadcasts feed back into the same controller, and releasePlayer
 * stores progress through PlayListDao.
 */
package com.elnoren.video.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

import com.elnoren.video.database.PlayListDao;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.PlayerActions;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.util.AppLog;
import com.gartetor.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayerService extends Service implements
        BasePlaylistLoader.PlaylistCallback,
        MediaPlayerWrapper.MediaPlayerCallback {

    public static final String TAG = AudioPlayerService.class.getName();

    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_COMPLETED = 5;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * Episodes per loader page. toGlobalIndex, toLocalIndex and initPlayback all assume that every
     * page before minPage held exactly this many entries.
     */
    public static final int PAGE_SIZE = 50;

    private BasePlaylistLoader playerController;
    private Context context;

    private List<SSVideoPlayListBean> playList;
    private MediaPlayerWrapper player;
    /**
     * Duration reported by the player, set in onPrepared. It stays 0 until then, which makes
     * onBufferingUpdate return early.
     */
    private int mediaLength;

    // current episode no. should count from 1 to N
    private int episodeNumber;
    // current index in the loaded play list
    private int episodeIndex;

    private int maxRetries = 3;

    /**
     * Last position reported by onProgress. It is used for the buffering comparison and saved by
     * releasePlayer.
     */
    private int position;

    private SSVideoPlayListBean currentVideo;
    private PlayerListener listener;

    /**
     * Set only by the controller's pause and resume, so a buffering pause in onBufferingUpdate
     * doesn't count as a user pause.
     */
    private boolean paused = false;

    private String seriesId;

    /**
     * The loaded playList spans pages minPage to maxPage. loadedPage holds the value onPlayListOk
     * receives as page, which hasMorePages compares with maxPage.
     */
    private int pageCount;
    private int minPage;
    private int maxPage;
    private int loadedPage;

    /**
     * pageSwitching stays true from requestPrevPage or requestNextPage until onPlayListOk
     * finishes. pendingNext asks onPlayListOk to advance once the next page arrives.
     */
    private boolean pageSwitching = false;
    private boolean pendingNext = false;

    /**
     * Makes the first appended page start playback of episodeNumber instead of growing maxPage.
     */
    private boolean firstLoad = true;

    public interface PlayerListener {
        void onReset();

        // when playback stalls for buffering
        void onLoading();

        // when playback is stopped
        void onStopped();

        // when another episode is loaded
        void onEpisodeChanged(int episode);

        // when play duration changed
        void onDurationChanged(int length);

        // when play position changed
        void onPositionChanged(int sec);

        // when a page of the play list has been loaded
        void onPlayListLoaded();

        // when the current episode has finished
        void onCompleted();

        // when playing now..
        void onPlaying();

        // when paused..
        void onPaused();

        // when switched to next video..
        void onNext();
    }

    /**
     * A drawable resource id reused as the notification id; notify and cancel must use the same
     * value so cancel removes what notify posted.
     */
    private int notificationId = R.drawable.video_view_play;

    public interface NotificationFactory {
        public Notification buildNotification(Context context);
    }

    private Notification notification;
    private NotificationManager notificationManager;

    private PlaylistListener playlistListener;

    public interface PlaylistListener {
        //first page
        void onPlayListReset();

        //one page added before
        void onPagePrepended();

        //one page added after
        void onPageAppended();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.controller;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Later player events no longer reach the client that unbound.
        listener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The binder must exist before the receiver is registered, because the receiver calls
        // straight into controller.
        controller = new PlayerController();

        context = this;
        database = PlayListDao.getInstance(context);
        playList = new ArrayList<SSVideoPlayListBean>();
        // The service registers itself for the wrapper's onPrepared, onProgress, onCompletion,
        // onBufferingUpdate and onRetry callbacks.
        player = new MediaPlayerWrapper(context);
        player.setCallback(this);

        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        telephonyManager.listen(
                phoneCallListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerActions.ACTION_PAUSE);
        intentFilter.addAction(PlayerActions.ACTION_RESUME);
        // Receives the pause and resume broadcasts, including the one sent by the notification's
        // control button.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the loader keeps a page that arrives after destruction from reaching
        // onPlayListOk.
        if (null != this.playerController) {
            playerController.setCallback(null);
        }

        // With context cleared, showNotification does nothing for the rest of teardown.
        this.context = null;
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        // Besides releasing the player, this writes the current episode and position to the
        // database and cancels the notification.
        releasePlayer();
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The notification button sets isStop to true, which turns a pause into a pause plus
            // stopping the service.
            boolean isStop = intent.getBooleanExtra("isStop", false);
            if (action.equals(PlayerActions.ACTION_PAUSE)) {
                // pause() also hides the notification.
                if (controller.isPlayingNow()) {
                    controller.pause();
                }
                if (isStop) {
                    AudioPlayerService.this.stopSelf();
                }
            } else if (action.equals(PlayerActions.ACTION_RESUME)) {
                if (controller.isReady()) {
                    controller.resume();
                }
            }
        }
    };

    private PlayListDao database;

    public class PlayerController extends PlayerInterface.PlayerBinder {

        /**
         * Order matters here: the saved episode is read before playList.clear(), since
         * getCurrentEpisodeFor may insert the old list's first entry, and minPage is set before
         * toLocalIndex uses it. Example: saved episode 120 gives 120 / 50 = 2, plus 1 for the
         * remainder, so page 3; minPage = maxPage = 3 and episodeIndex = 120 - 1 - 2 * 50 = 19.
         * Episode 100 lands on page 2 with no extra page.
         */
        public void initPlayback() {
            episodeNumber = 1;
            episodeIndex = 0;
            position = 0;
            episodeNumber = getCurrentEpisodeFor(seriesId);
            int lastPage = episodeNumber / PAGE_SIZE + (episodeNumber % PAGE_SIZE == 0 ? 0 : 1);
            pageCount = lastPage;
            minPage = maxPage = lastPage;
            // onPlayListOk overwrites this with the figure the loader reports.
            loadedPage = 1;
            episodeIndex = toLocalIndex(episodeNumber);
            firstLoad = true;

            playList.clear();
            if (null != playerController) {
                // Without a loader nothing is requested, so playback never starts.
                playerController.loadPage(pageCount);
            }
        }


        /**
         * Plays local index 0, the first entry of page minPage, which is episode 1 only when
         * minPage is 1.
         */
        public void playFirst() {
            this.playEpisode(0);
        }

        /**
         * Does nothing unless index is below playList.size(). Otherwise it opens the media,
         * reports the local index as the episode and rebuilds the notification; the saved position
         * is applied later in onPrepared.
         */
        public void playEpisode(int index) {

            if (playList != null && playList.size() > index) {

                episodeIndex = index;
                episodeNumber = toGlobalIndex(index);

                currentVideo = playList.get(index);
                AudioPlayerService.this.prepareMedia(currentVideo);

                if (null != listener) {
                    listener.onEpisodeChanged(index);
                }
                showNotification();
            }
        }

        /**
         * Example: with minPage 3, episode 121 maps to local index 121 - 1 - 100 = 20.
         */
        public void playEpisodeByNumber(int epNumber) {
            this.playEpisode(toLocalIndex(epNumber));
        }

        public void resume() {
            paused = false;

            player.start();
            if (null != listener) {
                listener.onPlaying();
            }
            showNotification();

        }

        public void pause() {
            player.pause();
            if (null != listener){
                listener.onPaused();
            }

            paused = true;

            hideNotification();
        }

        /**
         * Releases the player and saves progress. stopPlayer below only stops the player and saves
         * nothing.
         */
        public void stop() {
            releasePlayer();
            if (null != listener) {
                listener.onStopped();
            }
            hideNotification();
        }

        public void stopPlayer() {
            player.stop();
            if (null != listener) {
                listener.onStopped();
            }
            hideNotification();
        }

        public void seekTo(int position) {
            player.seekTo(position);
        }

        @Override
        public boolean isPlayingNow() {
            return player.isPlaying();
        }

        public boolean isReady() {
            return player.isReady();
        }

        public int getMediaLength() {
            return mediaLength;
        }

        public void setDisplay(SurfaceHolder holder) {
            player.setDisplay(holder);
        }

        /**
         * Replaces the list object, and later pages are appended to whatever list is set here.
         */
        public void setPlayList(List<SSVideoPlayListBean> playList) {
            AudioPlayerService.this.playList = playList;
        }

        public List<SSVideoPlayListBean> getPlayList() {
            return AudioPlayerService.this.playList;
        }

        public SSVideoPlayListBean getCurrentVideo() {
            return AudioPlayerService.this.currentVideo;
        }

        @Override
        public String getSeriesId() {
            return AudioPlayerService.this.seriesId;
        }

        public void setSeriesId(String seriesId) {
            AudioPlayerService.this.seriesId = seriesId;
        }

        public int getCurrentIndex() {
            return AudioPlayerService.this.episodeIndex;
        }

        public void setCurrentIndex(int index) {
            AudioPlayerService.this.episodeIndex = index;
        }

        public int getCurrentEpisode() {
            return AudioPlayerService.this.episodeNumber;
        }

        /**
         * index is 1-based. The number comes from parsing the entry's video name, so a non-numeric
         * name throws NumberFormatException; an empty list gives 0.
         */
        public int getEpisodeNumber(int index) {
            if (playList != null && playList.size() > 0 && index <= playList.size()) {
                return Integer.parseInt(playList.get(index - 1).getStrVideoName());
            }
            return 0;
        }

        public boolean isChannelOk() {
            // playListLoaded starts true, and onPlayListOk sets it true again.
            return playListLoaded;
        }

        public void setCurrentEpisode(int episode) {
            episodeNumber = episode;
        }

        public BasePlaylistLoader getPlayerController() {
            return playerController;
        }

        /**
         * Registers the service as the loader's callback. initPlayback and the page requests all
         * go through this loader.
         */
        public void setPlayerController(BasePlaylistLoader playerController) {
            AudioPlayerService.this.playerController = playerController;
            AudioPlayerService.this.playerController.setCallback(AudioPlayerService.this);
        }

        public void requestPage(int page) {
            playerController.loadPage(page);
        }

        /**
         * minPage - 1 falls into onPlayListOk's prepend branch, while maxPage + 1 below falls into
         * its append branch.
         */
        public void requestPrevPage() {
            AudioPlayerService.this.pageSwitching = true;
            playerController.loadPage(minPage - 1);
        }

        public void requestNextPage() {
            AudioPlayerService.this.pageSwitching = true;
            playerController.loadPage(maxPage + 1);
        }

        public int getLoadedPage() {
            return AudioPlayerService.this.loadedPage;
        }

        /**
         * True when the page figure from the last load exceeds the highest loaded page, for
         * example 5 against a maxPage of 3.
         */
        public boolean hasMorePages() {
            return AudioPlayerService.this.loadedPage > AudioPlayerService.this.maxPage;
        }

        /**
         * Page 1 is the first page, so any higher minPage means earlier episodes aren't loaded
         * yet.
         */
        public boolean hasPrevPages() {
            return AudioPlayerService.this.minPage > 1;
        }

        public boolean isPageSwitching() {
            return AudioPlayerService.this.pageSwitching;
        }

        public PlayerListener getListener() {
            return AudioPlayerService.this.listener;
        }

        public void setListener(PlayerListener listener) {
            AudioPlayerService.this.listener = listener;
        }

        public void setPlaylistListener(PlaylistListener playlistListener) {
            AudioPlayerService.this.playlistListener = playlistListener;
        }

        public void showNotification() {
            AudioPlayerService.this.showNotification();
        }

        public void hideNotification() {
            AudioPlayerService.this.cancelNotification();
        }

        public void setChannelInfo(AudioChannelInfo audioInfo) {
            channelInfo = audioInfo;
        }

        public void onIdle() {
        }
    }

    /**
     * Returns the saved time only when the stored record points at the episode now playing, and 0
     * otherwise. A missing record, or a query that throws SQLException and leaves it null, leads
     * to inserting currentVideo as the series' record.
     */
    private int getSavedPosition() {

        SSVideoPlayListBean playedRecord = null;
        int retval = 0;
        if (currentVideo == null) {
            return retval;
        }

        if (null != database) {
            try {
                playedRecord = database.queryBySeriesId(currentVideo.getStrSeriesId());
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

            if (playedRecord == null) {
                database.insert(currentVideo);
            } else {
                if (playedRecord.getnCurrentPlay() == episodeNumber) {
                    retval = playedRecord.getnCurrentPlayTime();
                }
            }
        }

        return retval;
    }

    private boolean playListLoaded = true;

    @Override
    public void onPlayListOk(List<SSVideoPlayListBean> list, VideoSeriesInfo series, int page, int pagecount) {
        AppLog.log("onPlayListOk");
        // From here isChannelOk reports true.
        playListLoaded = true;
        boolean changed = false;
        if (null != listener) {
            listener.onPlayListLoaded();
        }

        // A page that grows the list at the end (or the first page) is appended; a page below
        // minPage is prepended. BasePlaylistLoader hands the series' page count in page and the
        // number of the page just loaded in pagecount.
        this.loadedPage = page;
        //load more pages later, at end of list
        if (pagecount >= this.maxPage) {
            // An empty but non-null page still counts as a change.
            changed = this.appendPlayList(list);
            if (changed) {
                // The first page is the one initPlayback set as both minPage and maxPage, so it
                // starts the saved episode without widening the range.
                if (firstLoad) {
                    firstLoad = false;
                    controller.playEpisodeByNumber(episodeNumber);
                } else {
                    this.maxPage++;
                }
                if (null != playlistListener) {
                    playlistListener.onPageAppended();
                }
            }
            // Checked whether or not the page changed the list; playEpisode's size check skips
            // playback if the next entry still isn't there.
            if (this.pendingNext) {
                playNextEpisode();
            }
        // load more pages before, at begin of list
        } else if (pagecount < this.minPage) {
            changed = prependPlayList(list);
            if (changed) {
                this.minPage--;
                // Prepending shifts every local index by a page length, so the index is recomputed
                // from the episode number with the new minPage. Example: episode 120 moves from 19
                // to 69 when minPage drops from 3 to 2.
                this.episodeIndex = toLocalIndex(episodeNumber);
                if (null != playlistListener) {
                    playlistListener.onPagePrepended();
                }
            }
        }

        // Cleared even when the page changed nothing, so another page can be requested.
        this.pageSwitching = false;
    }

    private PlayerController controller;

    /**
     * False while playback is paused because of a call, which tells the idle state to resume.
     */
    private boolean notPausedByCall = true;

    private PhoneCallListener phoneCallListener;

    class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String ignored) {
            // Example: a ring during playback pauses and clears the flag. Answering (OFFHOOK)
            // finds nothing playing and no ring, so the flag stays false, and hanging up (IDLE)
            // resumes. A ring while already paused resets the flag, so the end of that call
            // doesn't start playback.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (controller != null && controller.isPlayingNow()) {
                        controller.pause();
                        notPausedByCall = false;
                    } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                        notPausedByCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (controller != null && controller.isReady() && !notPausedByCall) {
                        controller.resume();
                    }
                    notPausedByCall = true;
                    break;
            }
        }
    }

    private void prepareMedia(SSVideoPlayListBean vdo) {
        String path = getVideoPath(vdo);
        player.open(path);
    }

    private String getVideoPath(SSVideoPlayListBean videoData) {
        // A local file is preferred over the remote URL.
        if (null != videoData.getStrVideoLocalPath()) {
            return videoData.getStrVideoLocalPath();
        } else
            return videoData.getStrVideoRemoteUrl();
    }

    private void releasePlayer() {
        if (null != player) {
            player.release();
        }
        // Progress is saved only when a series is set, but the player is released either way.
        if (null != this.database && null != this.seriesId) {
            this.database.updateProgress(seriesId, episodeNumber, position, 0);
        }

        cancelNotification();
    }

    /**
     * Defaults to episode 1 when there is no database, no record, or a stored value below 1. When
     * no record exists and the current playList starts with this series, that entry is inserted as
     * the series' record.
     */
    private int getCurrentEpisodeFor(String seriesId) {
        int index = 1;

        if (null == database) {
            return index;
        }
        SSVideoPlayListBean record = null;
        try {
            record = this.database.queryBySeriesId(seriesId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (record != null) {
            index = record.getnCurrentPlay();
            if (index < 1)
                index = 1;
        } else if (!playList.isEmpty() && seriesId != null
                && seriesId.equals(playList.get(0).getStrSeriesId())) {
            this.database.insert(playList.get(0));
        }

        return index;
    }

    //get episode num by local list index
    private int toGlobalIndex(int index) {
        // Example: with minPage 3, index 19 gives 2 * 50 + 20 = 120.
        int page = this.minPage - 1;
        return page * PAGE_SIZE + (index + 1);
    }

    //get local list index by episode num
    private int toLocalIndex(int number) {
        int page = this.minPage - 1;
        // Inverse of toGlobalIndex. An episode that comes before the first one of page minPage
        // gives a negative index.
        return number - 1 - page * PAGE_SIZE;
    }

    private boolean appendPlayList(List<SSVideoPlayListBean> list) {
        // Copies the page into playList and empties the caller's list; only a null list reports no
        // change.
        if (null != list) {
            playList.addAll(list);
            list.clear();

            return true;
        }

        return false;
    }

    private boolean prependPlayList(List<SSVideoPlayListBean> list) {
        boolean retval = false;

        if (null != list) {
            // Inserted at the front, keeping the page's own order.
            playList.addAll(0, list);
            retval = true;
            list.clear();
        }

        return retval;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mediaLength == 0)
            return;

        // Played share of the media, compared with the reported percent. Example: position 30000
        // of 120000 gives 25; percent 25 pauses and reports loading, while percent 27 restarts
        // playback unless the user paused. A percent below the played share matches neither
        // branch. position * 100 is int arithmetic and holds only while position is below
        // 21474837.
        int bufferPercent = position * 100 / mediaLength;

        int temp = percent - bufferPercent;
        if (percent < 100 && temp == 0) {
            player.pause();
            if (null != listener){
                listener.onPaused();
                listener.onLoading();
            }
        } else if (temp>=1 && !player.isPlaying() && !paused) {
            player.start();
            if (null != listener) {
                listener.onPlaying();
            }
        }
    }

    @Override
    public void onCompletion() {
        if (null != this.listener) {
            listener.onCompleted();
        }
        this.playNextOrStop();
    }

    /**
     * Plays the next local entry if it is loaded. Otherwise, when no page load is running and more
     * pages exist, the next page is requested and onPlayListOk plays it through pendingNext; in
     * any other case playback goes back to local index 0.
     */
    private void playNextOrStop() {
        if (episodeIndex + 1 < playList.size()) {
            playNextEpisode();
        } else if (!this.controller.isPageSwitching() && this.controller.hasMorePages()) {
            // the next episode is on the next page: play it once that page is loaded
            this.pendingNext = true;
            this.controller.requestNextPage();
        } else {
            this.controller.playFirst();
        }
    }

    private void playNextEpisode() {
        // Advances by episode number, so this still works after a prepend or append has changed
        // the local indexes.
        this.controller.playEpisodeByNumber(episodeNumber + 1);
        if (null != listener) {
            listener.onNext();
        }
        this.refreshNotification();

        // Cleared here so a later onPlayListOk doesn't advance a second time.
        this.pendingNext = false;
        Log.e("wsg", "playNextEpisode() >>>>>> ");
    }

    @Override
    public void onRetry() {
        // Reopens the same episode, and onPrepared then seeks to the saved position again.
        this.prepareMedia(currentVideo);
    }

    @Override
    public void onPrepared() {
        mediaLength = player.getDuration();
        AppLog.log("mediaTotalLength = " + mediaLength);
        // The saved time, 0 for an episode without a record, is applied before listeners hear the
        // duration.
        int millis = getSavedPosition();
        player.seekTo(millis);
        if (null != listener) {
            listener.onDurationChanged(mediaLength);
            if (null != listener) {
                listener.onPlaying();
            }
        }
    }

    @Override
    public void onProgress(int position) {
        this.position = position;
        if (null != listener) {
            listener.onPositionChanged(this.position);
        }
    }

    @Override
    public void onError(int code) {
    }

    /**
     * Nothing is shown before setChannelInfo, since buildNotification returns null without channel
     * info.
     */
    public void showNotification() {
        if (context != null) {
            notification = buildNotification(context);
            if (notification != null) {
                notificationManager.notify(this.notificationId, notification);
            }
        }
    }

    public void refreshNotification() {
        // Only redraws a notification that is currently shown; a hidden one stays hidden.
        if (this.notification != null) {
            this.cancelNotification();
            this.showNotification();
        }
    }

    public void cancelNotification() {
        notificationManager.cancel(this.notificationId);

        this.notification = null;
    }

    private AudioChannelInfo channelInfo;

    /**
     * Builds a notification with a custom layout holding the app icon and label, the channel name
     * with the current episode number, and a control button. Tapping the body opens
     * AudioPlayerActivity3 with the channel info. The button broadcasts ACTION_PAUSE with isStop,
     * which the receiver turns into a pause and stopSelf.
     */
    public Notification buildNotification(Context context) {
        if (channelInfo == null) {
            return null;
        }
        // Passes the 1-based local position to getEpisodeNumber.
        String title = channelInfo.getName() +
                String.format(" 第%d集", controller.getEpisodeNumber(controller.getCurrentIndex() + 1));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent intent = new Intent(context, AudioPlayerActivity3.class) ;

        intent.putExtra("audioInfo", channelInfo);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // latest channel info is sent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        RemoteViews remote = new RemoteViews(getPackageName(),
                R.layout.audio_notify);

        remote.setImageViewResource(R.id.ivNotifyIcon,
                getApplicationInfo().icon);
        remote.setTextViewText(R.id.tvNotifyTitle,
                getApplicationInfo().loadLabel(getPackageManager()));

        remote.setTextViewText(R.id.tvNotifyText, title);
        remote.setImageViewResource(R.id.ivNotifyCtrl, R.drawable.video_view_pause);
        builder.setContent(remote);

        Intent actionIntent = new Intent(PlayerActions.ACTION_PAUSE);
        actionIntent.putExtra("isStop",true );
        PendingIntent operationIntent = PendingIntent.getBroadcast(context, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remote.setOnClickPendingIntent(R.id.ivNotifyCtrl, operationIntent);

        builder.setSmallIcon(getApplicationInfo().icon);
        Notification notification = builder.build();
        // Assigning replaces any flags the builder set, leaving only FLAG_NO_CLEAR, so clear-all
        // actions leave the notification in place.
        notification.flags = Notification.FLAG_NO_CLEAR;

        return notification;
    }
}
