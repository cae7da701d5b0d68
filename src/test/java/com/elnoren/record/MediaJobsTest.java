package com.elnoren.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerManager;
import com.elnoren.mobile.audioplayer.AudioPlayerService;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.record.manager.RecordManager2;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem.Type;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;
import server.CloudDiskRoutes;
import server.FanyaRoutes;
import server.MediaRoutes;

/**
 * The media jobs. Voice recording opens from the home page's CLIENT_AUDIO_RECORD
 * (AudioRecordProtocol starts AudioRecordActivity with "from" and "audioType").
 * The microphone is Robolectric's MediaRecorder shadow, which writes nothing: the test writes the
 * segment's AMR bytes as the microphone would.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /** Holds the AsyncTasks started meanwhile (the recorder's on-screen clock): under Robolectric its
     * SystemClock.sleep returns at once, so left running it would flood the main looper. */
    private final java.util.List<Runnable> heldTasks = new java.util.ArrayList<>();

    @Before
    public void setUp() {
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    @After
    public void tearDown() {
        RecordManager2.release();
        ShadowPausedAsyncTask.overrideExecutor(null);
        com.elnoren.study.account.AccountManager.getInstance().logout();
    }

    @Test
    public void aVoiceRecordingIsCapturedAndKeptWhenPaused() throws Exception {
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_AUDIO_RECORD", "{\"from\":0,\"audioType\":0}");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class, open).setup().get();

        activity.findViewById(R.id.vPlayProgressView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordManager2 recorder = RecordManager2.getInstance();
        assertEquals(1, recorder.getState());
        try (FileOutputStream mic = new FileOutputStream(recorder.getFilePath())) {
            mic.write("#!AMR-WB\n".getBytes("US-ASCII"));
            mic.write(new byte[640]);
        }
        Thread.sleep(30);
        activity.findViewById(R.id.vPlayProgressView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, recorder.getState());
        File recording = recorder.getFile();
        assertEquals(649, recording.length());
        assertTrue(recorder.getRecordedMillis() >= 30);
    }

    /** A segment the microphone gives no audio for (as when its permission is gone) is not counted: the
     * recording keeps its length and the user is told that it recorded without permission. */
    @Test
    public void aSegmentWithoutAudioIsNotCountedAndTheUserIsTold() throws Exception {
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_AUDIO_RECORD", "{\"from\":0,\"audioType\":0}");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        AudioRecordActivity activity = Robolectric.buildActivity(AudioRecordActivity.class, open).setup().get();
        activity.findViewById(R.id.vPlayProgressView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordManager2 recorder = RecordManager2.getInstance();
        try (FileOutputStream mic = new FileOutputStream(recorder.getFilePath())) {
            mic.write("#!AMR-WB\n".getBytes("US-ASCII"));
            mic.write(new byte[640]);
        }
        Thread.sleep(30);
        activity.findViewById(R.id.vPlayProgressView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long recorded = recorder.getRecordedMillis();

        Thread.sleep(1000); // a segment's file is named by the second it starts in
        activity.findViewById(R.id.vPlayProgressView).performClick(); // resumes; the microphone writes nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.getState());
        activity.findViewById(R.id.vPlayProgressView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, recorder.getState());
        assertEquals(recorded, recorder.getRecordedMillis());
        assertEquals(649, recorder.getFile().length());
        assertEquals(activity.getString(com.elnoren.libhtmleditor.R.string.recording_without_permission),
                ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** A web page's CLIENT_AUDIO_PLAYER (AudioPlayerProtocol) plays a list: the player asks the item's
     * mediaInfoUrl for its mp3, and the player service plays that on Robolectric's MediaPlayer shadow. */
    @Test
    public void theAudioPlayerPlaysTheMp3TheServerNames() throws Exception {
        AppServer server = AppServer.start();
        try {
            playAudioList(server, "listener1");
            assertEquals("http://audio.example/a1.mp3", AudioPlayerManager.getInstance().getPlaylist().get(0).getData());
        } finally {
            stopAudioPlayer();
            server.stop();
        }
    }

    /** The page's CLIENT_AUDIO_CONTROL (AudioControlProtocol) on the home page's bridge: playState 0 pauses the
     * playing list, 1 resumes it, and the float window's play key shows it playing (darker than its own hue). */
    @Test
    public void thePageControlsTheAudioPlaying() throws Exception {
        AppServer server = AppServer.start();
        try {
            playAudioList(server, "listener2");
            assertTrue(homePage().handleProtocol("CLIENT_AUDIO_CONTROL", "{\"controlConfig\":{\"playState\":0}}"));
            assertEquals(AudioPlayerManager.STATE_PAUSED, AudioPlayerManager.getInstance().getPlayState());
            assertTrue(!audioService.isPlaying());
            homePage().handleProtocol("CLIENT_AUDIO_CONTROL", "{\"controlConfig\":{\"playState\":1}}");
            assertEquals(AudioPlayerManager.STATE_PLAYING, AudioPlayerManager.getInstance().getPlayState());
            assertTrue(audioService.isPlaying());
            assertEquals(0xff7f0c0c, ((android.graphics.drawable.ColorDrawable) org.robolectric.util.ReflectionHelpers.<android.view.View>getField(
                    AudioPlayerManager.getInstance(), "floatWindow").<android.widget.ImageView>findViewById(R.id.iv_play_pause).getDrawable().getCurrent()).getColor());
        } finally {
            stopAudioPlayer();
            server.stop();
        }
    }

    /** The float window's timer button opens the timer window; 10 minutes set there stop the player when they run
     * out (the manager unbinds and the service stops itself). */
    @Test
    public void aTimerSetInTheFloatWindowStopsThePlayer() throws Exception {
        AppServer server = AppServer.start();
        try {
            playAudioList(server, "listener3");
            AudioPlayerManager player = AudioPlayerManager.getInstance();
            org.robolectric.util.ReflectionHelpers.<android.view.View>getField(player, "floatWindow")
                    .findViewById(R.id.iv_timer).performClick();
            android.view.View timer = org.robolectric.util.ReflectionHelpers.getField(player, "timerWindow");
            timer.measure(0, 0);
            timer.layout(0, 0, 480, 2000);
            android.support.v7.widget.RecyclerView times = timer.findViewById(R.id.rv_time);
            times.getLayoutManager().findViewByPosition(1).performClick(); // 10 minutes
            timer.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(9));
            assertTrue(player.isConnected() && audioService.isPlaying());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
            assertTrue(!player.isConnected() && shadowOf(audioService).isStoppedBySelf());
        } finally {
            stopAudioPlayer();
            server.stop();
        }
    }

    /** The float window's list button opens the playlist window; a tap on the second lesson there plays its mp3. */
    @Test
    public void thePlaylistWindowPlaysTheTappedLesson() throws Exception {
        AppServer server = AppServer.start();
        try {
            playAudioList(server, "listener4");
            AudioPlayerManager player = AudioPlayerManager.getInstance();
            org.robolectric.util.ReflectionHelpers.<android.view.View>getField(player, "floatWindow")
                    .findViewById(R.id.iv_playlist).performClick();
            com.elnoren.mobile.audioplayer.PlaylistFloatWindow window =
                    org.robolectric.util.ReflectionHelpers.getField(player, "playlistWindow");
            assertTrue(window.isShowing());
            android.widget.ListView lessons = window.findViewById(R.id.lv_playlist);
            com.elnoren.mobile.AppStartTest.resetTapGuard();
            lessons.performItemClick(null, 1, 1);
            runUntil(() -> player.getActiveIndex() == 1 && "http://audio.example/a2.mp3".equals(player.getPlaylist().get(1).getData())
                    && audioService.isPlaying());
            assertEquals("http://audio.example/a2.mp3", player.getPlaylist().get(player.getActiveIndex()).getData());
            assertTrue(audioService.isPlaying());
        } finally {
            stopAudioPlayer();
            server.stop();
        }
    }

    /** The float window's collapse folds the player into the float switch, and a tap on the switch opens the window
     * again; the list plays on meanwhile. */
    @Test
    public void theFloatWindowFoldsIntoTheSwitchAndReopensOnItsTap() throws Exception {
        AppServer server = AppServer.start();
        try {
            playAudioList(server, "listener5");
            AudioPlayerManager player = AudioPlayerManager.getInstance();
            com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow window = org.robolectric.util.ReflectionHelpers.getField(player, "floatWindow");
            com.elnoren.mobile.audioplayer.AudioPlayerFloatSwitch fold = org.robolectric.util.ReflectionHelpers.getField(player, "floatSwitch");
            window.findViewById(R.id.iv_collapse).performClick();
            assertTrue(!window.isShowing() && fold.isViewVisible() && audioService.isPlaying());
            fold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            fold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
            assertTrue(window.isShowing() && !fold.isViewVisible());
        } finally {
            stopAudioPlayer();
            server.stop();
        }
    }

    private android.support.v4.app.FragmentActivity main;
    private AudioPlayerService audioService;

    /** Logs the user in and plays a two-lesson list as the home page's CLIENT_AUDIO_PLAYER plays it (the first). */
    private void playAudioList(AppServer server, String user) throws Exception {
        server.addAccount(user, "pass-1", "Listener");
        main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, user, "pass-1");
        for (String id : new String[] {"a1", "a2"}) {
            MediaRoutes.addAudio(server, id, "http://audio.example/" + id + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
        bindAudioService();
        assertTrue(homePage().handleProtocol("CLIENT_AUDIO_PLAYER", "{\"title\":\"Course\","
                + "\"list\":[{\"mediaId\":\"a1\",\"mediaTitle\":\"Lesson 1\",\"mediaInfoUrl\":"
                + "\"http://audio.example/apis/audio/mediaInfo?mediaId=a1\"},{\"mediaId\":\"a2\",\"mediaTitle\":\"Lesson 2\","
                + "\"mediaInfoUrl\":\"http://audio.example/apis/audio/mediaInfo?mediaId=a2\"}]}"));
        awaitPlaying();
    }

    /** Wi-fi on, and the player service bound for real: Robolectric hands its binder to the manager's connection. */
    private void bindAudioService() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState
                .CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
        audioService = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), audioService.onBind(bind));
    }

    /** Hands the service the play command the manager starts it with, until it plays. */
    private void awaitPlaying() throws Exception {
        runUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && AudioPlayerService.ACTION_PLAY.equals(started.getAction())) {
                audioService.onStartCommand(started, 0, 1);
            }
            return audioService.isPlaying();
        });
        assertTrue(audioService.isPlaying());
    }

    /** A voice card (type 26, as a note or topic shows it) whose voice is a stored object plays the mp3 the server
     * holds for it (AttachmentOpener -> AttachmentAudioPlayer asks api/ananasAudioStatus). */
    @Test
    public void aVoiceCardPlaysTheMp3TheServerHoldsForIt() throws Exception {
        AppServer server = AppServer.start();
        try {
            main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
            MediaRoutes.addAudio(server, "voice-3", "http://audio.example/voice-3.mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/voice-3.mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            bindAudioService();
            com.elnoren.mobile.note.bean.AttVoice voice = new com.elnoren.mobile.note.bean.AttVoice();
            voice.setObjectId2("voice-3");
            com.elnoren.mobile.attachment.Attachment card = new com.elnoren.mobile.attachment.Attachment();
            card.setAttachmentType(26);
            card.setAtt_voice(voice);
            com.elnoren.mobile.attachment.AttachmentOpener.openAttachment(main, card);
            awaitPlaying();

            assertEquals("http://audio.example/voice-3.mp3", AudioPlayerManager.getInstance().getPlaylist().get(0).getData());
        } finally {
            stopAudioPlayer();
            server.stop();
        }
    }

    /** Stops the player as its float window's stop does: the manager unbinds and drops its windows, so the next
     * test binds its own service. */
    private static void stopAudioPlayer() {
        AudioPlayerManager.getInstance().finishPlayback();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private com.elnoren.mobile.webapp.ui.WebAppViewerFragment homePage() {
        for (android.support.v4.app.Fragment child : main.getSupportFragmentManager().findFragmentByTag("home")
                .getChildFragmentManager().getFragments()) {
            if (child instanceof com.elnoren.mobile.webapp.ui.WebAppViewerFragment) {
                return (com.elnoren.mobile.webapp.ui.WebAppViewerFragment) child;
            }
        }
        return null;
    }

    /** A series audio (an audio channel, as ResourceOpener opens one in AudioPlayerActivity3; the test starts
     * at that screen) plays the server's first episode; the next episode is kept in the play-list database,
     * and the channel opens at it again. */
    @Test
    public void aSeriesAudioReopensAtTheEpisodeLastPlayed() throws Exception {
        AppServer server = AppServer.start();
        try {
            com.elnoren.mobile.AppStartTest.startLauncher();
            String[] episodes = {"http://audio.example/s1-1.mp3", "http://audio.example/s1-2.mp3"};
            MediaRoutes.addChannel(server, "series-1", episodes);
            for (String mp3 : episodes) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
            com.elnoren.video.document.AudioChannelInfo channel = new com.elnoren.video.document.AudioChannelInfo();
            channel.setDxid("series-1");
            Intent open = new Intent(RuntimeEnvironment.getApplication(), com.elnoren.video.player.AudioPlayerActivity3.class)
                    .putExtra(com.elnoren.video.player.AudioPlayerActivity3.EXTRA_AUDIO_INFO, channel);

            openSeries(open, episodes[0]);
            android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup)
                    seriesScreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
            bar.getChildAt(1).performClick();
            runUntil(() -> episodes[1].equals(seriesPlayer.getCurrentVideo().getStrVideoRemoteUrl()));
            seriesService.destroy();
            assertEquals(2, (int) com.elnoren.video.database.PlayListDao.getInstance(RuntimeEnvironment.getApplication())
                    .queryBySeriesId("series-1").getnCurrentPlay());

            openSeries(open, episodes[1]);
            seriesService.destroy();
        } finally {
            server.stop();
        }
    }

    /** A phone call that rings and is answered pauses the series audio, which plays on when the call ends. */
    @Test
    public void aSeriesAudioPlaysOnAfterAnAnsweredCall() throws Exception {
        AppServer server = AppServer.start();
        try {
            com.elnoren.mobile.AppStartTest.startLauncher();
            String mp3 = "http://audio.example/s2-1.mp3";
            MediaRoutes.addChannel(server, "series-2", mp3);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
            com.elnoren.video.document.AudioChannelInfo channel = new com.elnoren.video.document.AudioChannelInfo();
            channel.setDxid("series-2");
            openSeries(new Intent(RuntimeEnvironment.getApplication(), com.elnoren.video.player.AudioPlayerActivity3.class)
                    .putExtra(com.elnoren.video.player.AudioPlayerActivity3.EXTRA_AUDIO_INFO, channel), mp3);
            runUntil(() -> seriesPlayer.isPlayingNow());
            org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((android.telephony.TelephonyManager)
                    seriesService.get().getSystemService(android.content.Context.TELEPHONY_SERVICE));

            phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
            assertFalse(seriesPlayer.isPlayingNow());
            phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
            phone.setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
            assertTrue(seriesPlayer.isPlayingNow());
            seriesService.destroy();
        } finally {
            server.stop();
        }
    }

    private android.app.Activity seriesScreen;
    private org.robolectric.android.controller.ServiceController<com.elnoren.video.player.AudioPlayerService> seriesService;
    private com.elnoren.video.player.AudioPlayerService.PlayerController seriesPlayer;

    /** Opens the series screen on a new player service and waits until it plays the address. */
    private void openSeries(Intent open, String mp3) throws Exception {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.elnoren.video.player.AudioPlayerService.class);
        seriesService = Robolectric.buildService(com.elnoren.video.player.AudioPlayerService.class).create();
        seriesPlayer = (com.elnoren.video.player.AudioPlayerService.PlayerController) seriesService.get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), seriesPlayer);
        seriesScreen = Robolectric.buildActivity(com.elnoren.video.player.AudioPlayerActivity3.class, open).setup().get();
        runUntil(() -> seriesPlayer.getCurrentVideo() != null && seriesPlayer.isReady());
        assertEquals(mp3, seriesPlayer.getCurrentVideo().getStrVideoRemoteUrl());
    }

    /** Runs the held background tasks and the main looper until the condition holds (bounded). */
    private void runUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            for (Runnable task : new java.util.ArrayList<>(heldTasks)) {
                heldTasks.remove(task);
                task.run();
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A video attachment opens as a card's tap opens it (AttachmentOpener -> AttachmentVideoActivity): it
     * streams from its address, and plays the cached copy once the video is cached. */
    @Test
    public void aVideoAttachmentPlaysItsCachedCopyFirst() throws Exception {
        android.app.Activity main = com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.note.bean.AttVideo video = new com.elnoren.mobile.note.bean.AttVideo();
        video.setObjectId("obj-1");
        video.setUrl("http://video.example/v1.mp4");
        com.elnoren.mobile.attachment.Attachment card = new com.elnoren.mobile.attachment.Attachment();
        card.setAttachmentType(com.elnoren.mobile.attachment.Attachment.TYPE_VIDEO);
        card.setAtt_video(video);

        assertEquals("http://video.example/v1.mp4", playedVideo(main, card));
        File cached = new File(com.gartetor.cache.CachePaths.getVideoPath(video.getUrl()));
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        assertEquals("file://" + cached.getAbsolutePath(), playedVideo(main, card));
    }

    /** A topic's video card (group ViewAttachment's ViewAttachmentVideo) whose video has only its cloud object id asks
     * the object's play state (VideoUrlTask) and plays the address the server holds for it. */
    @Test
    public void aTopicsCloudVideoCardPlaysTheAddressTheServerHolds() throws Exception {
        AppServer server = AppServer.start();
        try {
            MediaRoutes.addCloudVideo(server, "obj-9", "http://video.example/t9-hd.mp4", "http://video.example/t9-sd.mp4");
            android.app.Activity main = com.elnoren.mobile.AppStartTest.startLauncher();
            com.elnoren.mobile.note.bean.AttVideo video = new com.elnoren.mobile.note.bean.AttVideo();
            video.setObjectId2("obj-9");
            video.setFileTitle("talk.mp4");
            com.elnoren.mobile.attachment.Attachment card = new com.elnoren.mobile.attachment.Attachment();
            card.setAttachmentType(com.elnoren.mobile.attachment.Attachment.TYPE_VIDEO);
            card.setAtt_video(video);
            com.elnoren.mobile.note.widget.ViewAttachmentVideo view = new com.elnoren.mobile.note.widget.ViewAttachmentVideo(main);
            view.bindAttachment(card, true);
            view.getChildAt(0).performClick();
            Intent[] started = new Intent[1];
            runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);

            assertEquals("http://video.example/t9-sd.mp4", started[0].getStringExtra("attVideo_path"));
        } finally {
            server.stop();
        }
    }

    private String playedVideo(android.app.Activity main, com.elnoren.mobile.attachment.Attachment card) {
        com.elnoren.mobile.AppStartTest.resetTapGuard(); // the card is tapped twice
        com.elnoren.mobile.attachment.AttachmentOpener.openAttachment(main, card);
        android.app.Activity screen = Robolectric.buildActivity(com.elnoren.mobile.player.attachment.AttachmentVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.widget.VideoView view = (android.widget.VideoView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        return String.valueOf(shadowOf(view).getVideoURIString());
    }

    /** The meeting-record tile (ResourceOpener, appId site_id_metting_record) opens the voice-note list, which
     * shows the signed-in user's notes the server holds. */
    @Test
    public void theMeetingRecordTileListsTheUsersVoiceNotes() throws Exception {
        AppServer server = AppServer.start();
        try {
            String puid = server.addAccount("recorder1", "pass-1", "Recorder One");
            android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
            com.elnoren.mobile.AppStartTest.login(main, "recorder1", "pass-1");
            MediaRoutes.addVoiceNote(server, puid, "vn-1", "Weekly meeting");
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(
                    android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState
                    .CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
            com.elnoren.mobile.app.AppInfo tile = new com.elnoren.mobile.app.AppInfo();
            tile.setAppId(main.getString(R.string.site_id_metting_record));
            new com.elnoren.mobile.resource.ResourceOpener().openAppInfo(main, tile);
            com.selnevio.recordereditor.NoteListActivity list = Robolectric.buildActivity(
                    com.selnevio.recordereditor.NoteListActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            java.util.List<NoteInfo> shown =
                    org.robolectric.util.ReflectionHelpers.getField(list, "noteList");
            runUntil(() -> shown.size() == 1);
            assertEquals("Weekly meeting", shown.get(0).getTitle());
        } finally {
            server.stop();
        }
    }

    /** A voice note recorded offline (status 1, kept in the local table as the recorder keeps it) is uploaded
     * from the note list's "tap to upload": UploadService saves it on the server. */
    @Test
    public void aLocalVoiceNoteIsUploadedFromTheList() throws Exception {
        AppServer server = AppServer.start();
        try {
            String puid = server.addAccount("recorder2", "pass-2", "Recorder Two");
            android.app.Activity main = com.elnoren.mobile.AppStartTest.startLauncher();
            NoteInfo note = new NoteInfo();
            note.setNoteId("voice_1");
            note.setTitle("Offline talk");
            note.setUserId(puid);
            note.setStatu(1);
            note.setContent("{\"noteObjects\":[]}");
            com.selnevio.core.xutils.x.getDb(com.selnevio.database.VoiceNoteDatabase.getInstance().getDatabase(main)).replace(note);
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(
                    android.content.Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState
                    .CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
            Intent open = new Intent(main, com.selnevio.recordereditor.NoteListActivity.class).putExtra("userId", puid);
            android.app.Activity list = Robolectric.buildActivity(com.selnevio.recordereditor.NoteListActivity.class, open).setup().get();
            android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) view(list, 1);
            runUntil(() -> rows.getAdapter().getItemCount() == 1);
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 2000);
            rows.getChildAt(0).findViewById(com.selnevio.recordereditor.R.id.statu_layout).performClick();
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(com.selnevio.recordereditor.service.UploadService.class, upload).create().startCommand(0, 1);
            runUntil(() -> !MediaRoutes.voiceNoteTitles(server, puid).isEmpty());
            assertEquals(java.util.Arrays.asList("Offline talk"), MediaRoutes.voiceNoteTitles(server, puid));
        } finally {
            server.stop();
        }
    }

    /** An image of a local note uploaded (UploadService, as syncNote starts it) leaves the note's preview listing all
     * its images, the uploaded one and those after it. */
    @Test
    public void anUploadedImageKeepsEveryImageInTheNotesPreview() throws Exception {
        AppServer server = AppServer.start();
        try {
            String puid = server.addAccount("recorder5", "pass-5", "Recorder Five");
            android.app.Activity main = com.elnoren.mobile.AppStartTest.startLauncher();
            java.util.List<VoiceNoteItem> items = new java.util.ArrayList<>();
            for (String id : new String[] {"img-1", "img-2"}) {
                File image = new File(main.getCacheDir(), id + ".jpg");
                try (FileOutputStream out = new FileOutputStream(image)) {
                    out.write(id.getBytes());
                }
                VoiceNoteItem item = new VoiceNoteItem();
                item.setId(id);
                item.setFileType(Type.IMAGE);
                item.setLocalFileUrl(image.getAbsolutePath());
                items.add(item);
            }
            NoteInfo note = new NoteInfo();
            note.setNoteId("voice_5");
            note.setTitle("Slides");
            note.setUserId(puid);
            note.setStatu(1);
            note.setContent("{\"noteObjects\":" + com.alibaba.fastjson.JSONArray.toJSONString(items) + "}");
            com.selnevio.core.xutils.x.getDb(com.selnevio.database.VoiceNoteDatabase.getInstance().getDatabase(main)).replace(note);
            com.selnevio.recordereditor.data.NoteDataManager local = new com.selnevio.recordereditor.data.NoteDataManager(main);
            for (VoiceNoteItem item : items) {
                local.addUploadTask("voice_5", item.getId(), item.getLocalFileUrl(), false);
            }
            com.selnevio.recordereditor.service.UploadService.syncNote(main, "voice_5");
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!upload.getComponent().getClassName().endsWith("UploadService")) {
                upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            Robolectric.buildService(com.selnevio.recordereditor.service.UploadService.class, upload).create().startCommand(0, 1);
            runUntil(() -> local.findNote("voice_5").getObjectvalue() != null);
            assertEquals(2, com.alibaba.fastjson.JSONArray.parseArray(local.findNote("voice_5").getObjectvalue()).size());
        } finally {
            new com.selnevio.recordereditor.data.NoteDataManager(RuntimeEnvironment.getApplication()).deleteLocalNote("voice_5");
            server.stop();
        }
    }

    /** A recorded voice note plays from the note list a web page's CLIENT_OPEN_HYNOTE (OpenNoteList) opens for
     * the signed-in user: its row opens the player, which opens the note's recording (recordFileUrl) on the
     * bound MediaPlayerService; the play button starts it. */
    @Test
    public void aVoiceNotePlaysItsRecordingFromTheList() throws Exception {
        AppServer server = AppServer.start();
        try {
            String puid = server.addAccount("recorder3", "pass-3", "Recorder Three");
            android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
            com.elnoren.mobile.AppStartTest.login(main, "recorder3", "pass-3");
            NoteInfo note = new NoteInfo();
            note.setNoteId("voice_2");
            note.setTitle("Talk to play");
            note.setUserId(puid);
            note.setStatu(1);
            note.setContent("{\"recordFileUrl\":\"http://audio.example/voice_2.m4a\",\"noteObjects\":[]}");
            com.selnevio.core.xutils.x.getDb(com.selnevio.database.VoiceNoteDatabase.getInstance().getDatabase(main)).replace(note);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/voice_2.m4a"),
                    new ShadowMediaPlayer.MediaInfo(90000, 0));
            new com.elnoren.mobile.webapp.jsprotocal.OpenNoteList(main, null).handleProtocol("{}");
            android.app.Activity list = Robolectric.buildActivity(com.selnevio.recordereditor.NoteListActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) view(list, 1);
            runUntil(() -> rows.getAdapter().getItemCount() == 1);
            com.elnoren.mobile.AppStartTest.layOut(list); // the row's tap target on screen
            assertTrue(rows.getChildAt(0).findViewById(com.selnevio.recordereditor.R.id.root_view).getHeight() > 0);
            rows.getChildAt(0).findViewById(com.selnevio.recordereditor.R.id.root_view).performClick();
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.selnevio.recordereditor.service.MediaPlayerService.class);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    Robolectric.buildService(com.selnevio.recordereditor.service.MediaPlayerService.class).create().get().onBind(bind));
            com.selnevio.recordereditor.PlayerActivity player = Robolectric.buildActivity(com.selnevio.recordereditor.PlayerActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            runUntil(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(player, "isLoaded"));
            org.robolectric.util.ReflectionHelpers.<android.view.View>getField(player, "playButton").performClick();
            assertEquals(com.selnevio.playerUtils.PlayerUtils.Status.PLAYING, com.selnevio.playerUtils.PlayerUtils.getInstance().getStatus());
            assertEquals(90000, com.selnevio.playerUtils.PlayerUtils.getInstance().getDuration());
            // The menu's edit pauses the note and opens it in the editor with the length the player shows.
            org.robolectric.util.ReflectionHelpers.setStaticField(com.selnevio.util.ClickThrottle.class, "lastClickTime", 0L);
            row(player, 0).getChildAt(0).performClick();
            Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("voice_2", edit.getStringExtra("noteId"));
            assertEquals(90000, edit.getLongExtra("mediaTime", 0));
            assertEquals(com.selnevio.playerUtils.PlayerUtils.Status.PAUSE, com.selnevio.playerUtils.PlayerUtils.getInstance().getStatus());
        } finally {
            com.selnevio.playerUtils.PlayerUtils.getInstance().release();
            server.stop();
        }
    }

    /** Signs the user in, keeps a local note of his (when noteId is given) and opens the voice-note list as a page's
     * CLIENT_OPEN_HYNOTE opens it. */
    private static android.app.Activity openNoteList(AppServer server, String user, String noteId, String noteType) throws Exception {
        String puid = server.addAccount(user, "pass-1", "Note Taker");
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, user, "pass-1");
        if (noteId != null) {
            com.selnevio.recordereditor.entity.NoteInfo note = new com.selnevio.recordereditor.entity.NoteInfo();
            note.setNoteId(noteId);
            note.setTitle("Old talk");
            note.setUserId(puid);
            note.setNoteType(noteType);
            note.setStatu(1);
            note.setContent("{\"noteObjects\":[]}");
            com.selnevio.core.xutils.x.getDb(com.selnevio.database.VoiceNoteDatabase.getInstance().getDatabase(main)).replace(note);
        }
        new com.elnoren.mobile.webapp.jsprotocal.OpenNoteList(main, null).handleProtocol("{}");
        return Robolectric.buildActivity(com.selnevio.recordereditor.NoteListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Taps the list's row of the note and returns the screen the tap opens. */
    private <T extends android.app.Activity> T openNote(android.app.Activity list, String noteId, Class<T> screen) throws Exception {
        java.util.List<com.selnevio.recordereditor.entity.NoteInfo> shown = org.robolectric.util.ReflectionHelpers.getField(list, "noteList");
        int[] at = {-1};
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) row(list, 1);
        // The row is awaited until the list, scrolled to it, shows it.
        runUntil(() -> {
            for (int i = 0; i < shown.size(); i++) if (noteId.equals(shown.get(i).getNoteId())) at[0] = i;
            if (at[0] >= 0) rows.scrollToPosition(at[0]);
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 4000);
            return at[0] >= 0 && rows.getLayoutManager().findViewByPosition(at[0]) != null;
        });
        rows.getLayoutManager().findViewByPosition(at[0]).findViewById(com.selnevio.recordereditor.R.id.root_view).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    private static android.view.ViewGroup row(android.app.Activity screen, int index) {
        return (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(
                android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    /** The note list's search keeps each keyword searched; its history manager deletes the tapped one. */
    @Test
    public void aKeywordIsDeletedFromTheSearchHistory() throws Exception {
        AppServer server = AppServer.start();
        try {
            android.app.Activity list = openNoteList(server, "searcher1", null, null);
            row(list, 0).getChildAt(1).performClick();
            android.app.Activity search = Robolectric.buildActivity(com.selnevio.recordereditor.SearchActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            for (String word : new String[] {"budget", "travel"}) {
                ((android.widget.EditText) row(search, 0).getChildAt(1)).setText(word);
                row(search, 0).getChildAt(2).performClick();
            }
            row(search, 0).getChildAt(3).performClick();
            android.app.Activity history = Robolectric.buildActivity(com.selnevio.recordereditor.HistoryManagementActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            android.view.ViewGroup tags = row(history, 1);
            for (int i = 0; i < tags.getChildCount(); i++) {
                if ("budget".equals(((android.widget.TextView) tags.getChildAt(i)).getText().toString())) {
                    tags.getChildAt(i).performClick();
                }
            }
            row(history, 0).getChildAt(2).performClick();
            assertEquals(java.util.Collections.singleton("travel"), history.getSharedPreferences(
                    "elnoren_userinfo_share_prefrence", 0).getStringSet("history_datas", null));
            assertEquals(1, tags.getChildCount());
        } finally {
            server.stop();
        }
    }

    /** A search that fails (the server is gone) leaves no earlier keyword's matches on the list and says why. */
    @Test
    public void aFailedSearchLeavesNoEarlierMatches() throws Exception {
        AppServer server = AppServer.start();
        try {
            android.app.Activity list = openNoteList(server, "searcher2", "voice_found", null);
            row(list, 0).getChildAt(1).performClick();
            android.app.Activity search = Robolectric.buildActivity(com.selnevio.recordereditor.SearchActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            android.support.v7.widget.RecyclerView results =
                    (android.support.v7.widget.RecyclerView) search.findViewById(com.selnevio.recordereditor.R.id.widthout_loc_data);
            ((android.widget.EditText) row(search, 0).getChildAt(1)).setText("talk");
            row(search, 0).getChildAt(2).performClick();
            runUntil(() -> results.getAdapter().getItemCount() == 1);
            server.stop();
            int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            ((android.widget.EditText) row(search, 0).getChildAt(1)).setText("budget");
            row(search, 0).getChildAt(2).performClick();
            runUntil(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
            assertEquals(0, results.getAdapter().getItemCount());
        } finally {
            // The local table outlives the test, and the next server hands out the same user ids.
            new com.selnevio.recordereditor.data.NoteDataManager(RuntimeEnvironment.getApplication()).deleteLocalNote("voice_found");
            server.stop();
        }
    }

    /** The player's menu deletes the note it plays (a local note: from the local table) and closes. */
    @Test
    public void thePlayerMenuDeletesTheNote() throws Exception {
        AppServer server = AppServer.start();
        try {
            android.app.Activity list = openNoteList(server, "deleter1", "voice_del", null);
            android.app.Activity player = openNote(list, "voice_del", com.selnevio.recordereditor.PlayerActivity.class);
            row(player, 0).getChildAt(1).performClick(); // Delete
            assertEquals(null, new com.selnevio.recordereditor.data.NoteDataManager(list).findNote("voice_del"));
            assertTrue(player.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** The player's menu copies an uploaded note's link: the note id in Base64 on one line, then the time played. */
    @Test
    public void thePlayerMenuCopiesTheNotesLinkOnOneLine() throws Exception {
        AppServer server = AppServer.start();
        try {
            android.app.Activity list = openNoteList(server, "copier1", "voice_link", null);
            NoteInfo note = new com.selnevio.recordereditor.data.NoteDataManager(list).findNote("voice_link");
            note.setStatu(2); // uploaded
            com.selnevio.core.xutils.x.getDb(com.selnevio.database.VoiceNoteDatabase.getInstance().getDatabase(list)).replace(note);
            android.app.Activity player = openNote(list, "voice_link", com.selnevio.recordereditor.PlayerActivity.class);
            row(player, 0).getChildAt(2).performClick(); // Copy link
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) player.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            assertEquals("http://recordnote.example/viewRecordNote/dm9pY2VfbGluaw==?duration=0",
                    clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            // The local table outlives the test, and the next server hands out the same user ids.
            new com.selnevio.recordereditor.data.NoteDataManager(RuntimeEnvironment.getApplication()).deleteLocalNote("voice_link");
            server.stop();
        }
    }

    /** The note screen's menu shares an uploaded note's link: the note id in Base64, as it is, on one line. */
    @Test
    public void theNoteScreenSharesTheNotesLinkOnOneLine() throws Exception {
        AppServer server = AppServer.start();
        try {
            android.app.Activity list = openNoteList(server, "sharer1", "voice_share", "4");
            NoteInfo note = new com.selnevio.recordereditor.data.NoteDataManager(list).findNote("voice_share");
            note.setStatu(2); // uploaded
            com.selnevio.core.xutils.x.getDb(com.selnevio.database.VoiceNoteDatabase.getInstance().getDatabase(list)).replace(note);
            android.app.Activity detail = openNote(list, "voice_share", com.selnevio.recordereditor.NoteDetailActivity.class);
            row(detail, 0).getChildAt(3).performClick(); // Share
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("http://notes.example/viewnote/dm9pY2Vfc2hhcmU=", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                    .getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            // The local table outlives the test, and the next server hands out the same user ids.
            new com.selnevio.recordereditor.data.NoteDataManager(RuntimeEnvironment.getApplication()).deleteLocalNote("voice_share");
            server.stop();
        }
    }

    /** A written note (a comment note, type 4) opens from the list in the note screen, whose menu deletes it. */
    @Test
    public void aWrittenNoteOpensInTheNoteScreenAndIsDeleted() throws Exception {
        AppServer server = AppServer.start();
        try {
            android.app.Activity list = openNoteList(server, "deleter2", "voice_text", "4");
            android.app.Activity detail = openNote(list, "voice_text", com.selnevio.recordereditor.NoteDetailActivity.class);
            row(detail, 0).getChildAt(1).performClick(); // Delete
            assertEquals(null, new com.selnevio.recordereditor.data.NoteDataManager(list).findNote("voice_text"));
            assertTrue(detail.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** The editor's comment screen: a phrase saved with Enter, another deleted in the phrase manager; the kept
     * phrase, picked and sent, comes back into the note as an item. */
    @Test
    public void aPickedPhraseComesBackAsTheComment() throws Exception {
        AppServer server = AppServer.start();
        try {
            server.addAccount("recorder6", "pass-6", "Recorder Six");
            android.app.Activity editor = newVoiceNote("recorder6", "pass-6");
            child(editor, 0).getChildAt(3).performClick(); // comment
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            org.robolectric.android.controller.ActivityController<com.selnevio.recordereditor.CommentActivity> comment =
                    Robolectric.buildActivity(com.selnevio.recordereditor.CommentActivity.class, open).setup();
            android.support.v7.widget.RecyclerView picked = (android.support.v7.widget.RecyclerView) row(comment.get(), 2);
            for (String phrase : new String[] {"Well said", "Too fast"}) {
                picked.measure(0, 0);
                picked.layout(0, 0, 480, 200);
                android.widget.EditText input = picked.getChildAt(0).findViewById(com.selnevio.recordereditor.R.id.edit_mode_et);
                input.setText(phrase);
                input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
            }
            row(comment.get(), 4).getChildAt(0).performClick(); // manage phrases
            Intent manage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            android.app.Activity words = Robolectric.buildActivity(com.selnevio.recordereditor.WordManageActivity.class, manage).setup().get();
            android.support.v7.widget.RecyclerView saved = (android.support.v7.widget.RecyclerView) row(words, 1);
            saved.measure(0, 0);
            saved.layout(0, 0, 480, 2000);
            saved.getChildAt(1).findViewById(com.selnevio.recordereditor.R.id.phrase_layout).performClick(); // Too fast
            row(words, 0).getChildAt(1).performClick();
            shadowOf(comment.get()).receiveResult(manage, shadowOf(words).getResultCode(), null);

            android.support.v7.widget.RecyclerView phrases = (android.support.v7.widget.RecyclerView) row(comment.get(), 3);
            phrases.measure(0, 0);
            phrases.layout(0, 0, 480, 200);
            assertEquals(1, phrases.getAdapter().getItemCount());
            phrases.getChildAt(0).findViewById(com.selnevio.recordereditor.R.id.phrase_layout).performClick();
            row(comment.get(), 4).getChildAt(1).performClick(); // send
            shadowOf(editor).receiveResult(open, shadowOf(comment.get()).getResultCode(), shadowOf(comment.get()).getResultIntent());
            VoiceNoteItem item = items(saveVoiceNote(editor)).get(0);
            assertEquals("Well said", item.getFileContent());
            assertEquals(Type.PHRASE, item.getFileType());
        } finally {
            server.stop();
        }
    }

    /** A synced class's slides (PptListActivity; no present screen starts it, so the test starts there): the
     * list shows the slides the server holds for the sync code, and returns the ticked one's picture. */
    @Test
    public void aSyncedClassReturnsTheTickedSlide() throws Exception {
        AppServer server = AppServer.start();
        try {
            com.elnoren.mobile.AppStartTest.startLauncher();
            MediaRoutes.addSlides(server, "sc-1", "http://ppt.example/1.png", "http://ppt.example/2.png");
            Intent open = new Intent(RuntimeEnvironment.getApplication(), com.selnevio.recordereditor.syncClass.PptListActivity.class)
                    .putExtra("synccode", "sc-1");
            org.robolectric.android.controller.ActivityController<com.selnevio.recordereditor.syncClass.PptListActivity> screen =
                    Robolectric.buildActivity(com.selnevio.recordereditor.syncClass.PptListActivity.class, open).setup();
            android.support.v7.widget.RecyclerView list = screen.get().findViewById(com.selnevio.recordereditor.R.id.ppt_list);
            runUntil(() -> list.getAdapter().getItemCount() == 2);
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            list.getLayoutManager().findViewByPosition(1).findViewById(com.selnevio.recordereditor.R.id.root_view).performClick();
            screen.get().findViewById(com.selnevio.recordereditor.R.id.ppt_submit).performClick();
            assertEquals(java.util.Arrays.asList("http://ppt.example/2.png"),
                    shadowOf(screen.get()).getResultIntent().getStringArrayListExtra("pptList"));
        } finally {
            server.stop();
        }
    }

    /** A new voice note from the list's "new note" button: the editor records (Robolectric's AudioRecord is the
     * microphone, a pass-through codec the AAC encoder), a swipe up on the gesture pad marks a favour after a time
     * divider, a swipe right a task that DEL on its row drops again, a shake a key point; save keeps the titled note with its
     * items in the local table as combining and hands the recorded segment to the merge, which muxes it into the
     * note's recording and queues that for upload. */
    @Test
    public void aNewVoiceNoteIsRecordedMarkedSavedAndMerged() throws Exception {
        AppServer server = AppServer.start();
        String tmpDir = System.getProperty("java.io.tmpdir");
        try {
            String puid = server.addAccount("recorder4", "pass-4", "Recorder Four");
            // On a device java.io.tmpdir is the app's cache folder; the recorder keeps its files beside it.
            System.setProperty("java.io.tmpdir", RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
            org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
                    new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.selnevio.recordereditor.service.RecorderService.class);
            com.selnevio.recordereditor.service.RecorderService recorder =
                    Robolectric.buildService(com.selnevio.recordereditor.service.RecorderService.class).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    recorder.onBind(bind));
            android.app.Activity editor = newVoiceNote("recorder4", "pass-4");
            android.view.View record = child(editor, 0).getChildAt(0);
            ((android.widget.EditText) view(editor, 1)).setText("Weekly meeting");
            android.hardware.SensorManager sensors = (android.hardware.SensorManager) editor.getSystemService(android.content.Context.SENSOR_SERVICE);
            android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
            shadowOf(sensors).addSensor(accelerometer);
            record.performClick();
            String noteId = org.robolectric.util.ReflectionHelpers.getField(editor, "noteId");
            File segment = new File(com.selnevio.recorderUtils.PathUtils.getSegmentPath(noteId, ".aac"));
            runUntil(() -> segment.length() > 0);
            swipe(view(editor, 3), 0, -80); // up: favour
            swipe(view(editor, 3), 80, 0); // right: task
            row(view(editor, 2), 3, com.selnevio.recordereditor.R.id.edit_mode_et).dispatchKeyEvent(
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {0, 30, 0}).build()); // a shake well beyond gravity: a key point after a time divider
            record.performClick(); // pause
            runUntil(() -> recorder.getRecorder().getSegmentCount() == 1); // the segment is written out

            child(editor, 0).getChildAt(1).performClick(); // save: the note stays in the table until the server holds it
            NoteInfo saved = new com.selnevio.recordereditor.data.NoteDataManager(editor).findNote(noteId);
            assertEquals("Weekly meeting", saved.getTitle());
            assertEquals(0, saved.getStatu());
            assertEquals(java.util.Arrays.asList(Type.DIVIDER, Type.FAVOUR, Type.DIVIDER, Type.DIVIDER, Type.KEYPOINT),
                    items(saved).stream().map(VoiceNoteItem::getFileType).collect(java.util.stream.Collectors.toList()));
            Intent merge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!merge.getComponent().getClassName().endsWith("CombineAudioService")) {
                merge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            assertEquals(java.util.Arrays.asList(segment.getAbsolutePath()),
                    merge.getStringArrayListExtra("com.selnevio.recordereditor.service.extra.audio_path"));
            assertTrue(editor.isFinishing());

            // The merge (CombineAudioService) muxes the segment's samples into the note's m4a and queues its upload.
            org.robolectric.shadows.ShadowMediaExtractor.addTrack(DataSource.toDataSource(segment.getAbsolutePath()),
                    android.media.MediaFormat.createAudioFormat(android.media.MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), new byte[300]);
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(Robolectric.buildService(
                    com.selnevio.recordereditor.service.CombineAudioService.class, merge).create().get(), "onHandleIntent",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, merge));
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            String merged = merge.getStringExtra("com.selnevio.recordereditor.service.extra.out.url");
            assertEquals(merged, upload.getStringExtra("com.selnevio.recordereditor.service.extra.FILE_PATH"));
            assertEquals(300, new File(merged).length());
            assertTrue(!segment.exists());
            // The upload (to the fixed address the code names, which the JVM proxy brings to the server stand-in)
            // takes the recording; the note, with its recording's address, is then saved on the server.
            Robolectric.buildService(com.selnevio.recordereditor.service.UploadService.class, upload).create().startCommand(0, 1);
            runUntil(() -> !MediaRoutes.voiceNoteTitles(server, puid).isEmpty());
            assertEquals(java.util.Arrays.asList("Weekly meeting"), MediaRoutes.voiceNoteTitles(server, puid));
            assertEquals(1, MediaRoutes.uploads(server).size());
            com.selnevio.recordereditor.data.NoteDataManager local = new com.selnevio.recordereditor.data.NoteDataManager(editor);
            runUntil(() -> local.findNote(noteId) == null);
            assertEquals(null, local.findNote(noteId)); // saved: no longer kept locally
        } finally {
            System.setProperty("java.io.tmpdir", tmpDir);
            server.stop();
        }
    }

    /** The editor records one channel (mono) and writes its segment as ADTS frames that say so. */
    @Test
    public void aVoiceNotesSegmentIsWrittenAsMono() throws Exception {
        AppServer server = AppServer.start();
        String tmpDir = System.getProperty("java.io.tmpdir");
        try {
            server.addAccount("recorder5", "pass-5", "Recorder Five");
            System.setProperty("java.io.tmpdir", RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
            org.robolectric.shadows.ShadowMediaCodec.addEncoder(android.media.MediaFormat.MIMETYPE_AUDIO_AAC,
                    new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.selnevio.recordereditor.service.RecorderService.class);
            com.selnevio.recordereditor.service.RecorderService recorder =
                    Robolectric.buildService(com.selnevio.recordereditor.service.RecorderService.class).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    recorder.onBind(bind));
            android.app.Activity editor = newVoiceNote("recorder5", "pass-5");
            android.view.View record = child(editor, 0).getChildAt(0);
            record.performClick();
            String noteId = org.robolectric.util.ReflectionHelpers.getField(editor, "noteId");
            File segment = new File(com.selnevio.recorderUtils.PathUtils.getSegmentPath(noteId, ".aac"));
            runUntil(() -> segment.length() > 0);
            record.performClick(); // pause
            runUntil(() -> recorder.getRecorder().getSegmentCount() == 1);
            byte[] header = java.nio.file.Files.readAllBytes(segment.toPath());
            assertEquals(1, ((header[2] & 1) << 2) | ((header[3] & 0xC0) >> 6)); // the ADTS channel configuration
        } finally {
            System.setProperty("java.io.tmpdir", tmpDir);
            server.stop();
        }
    }

    /** A web page's CLIENT_VIDEO_PLAYER hands a series by its list's address (VideoPlayerProtocol ->
     * SsvideoPlayerActivity -> VideoSeriesParser): the player fetches the list the server holds and plays the
     * episode the page names (playPosition 1, the second). */
    @Test
    public void aPagesVideoSeriesPlaysFromTheListTheServerHolds() throws Exception {
        AppServer server = AppServer.start();
        try {
            MediaRoutes.addVideoSeries(server, "s-1", "http://video.example/e1.mp4", "http://video.example/e2.mp4");
            android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
            com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                    "CLIENT_VIDEO_PLAYER", "{\"videoList\":{\"title\":\"Course\",\"playPosition\":1,"
                            + "\"videoItemUrl\":\"http://media.example/apis/video/seriesList?seriesid=s-1\"}}");
            android.app.Activity screen = Robolectric.buildActivity(com.elnoren.video.player.SsvideoPlayerActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            android.widget.VideoView view = (android.widget.VideoView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                    screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
            runUntil(() -> shadowOf(view).getVideoURIString() != null);
            assertEquals("http://video.example/e2.mp4", shadowOf(view).getVideoURIString());
        } finally {
            server.stop();
        }
    }

    /** A swipe over the gesture pad by (dx, dy); the pad's double-tap check runs out before the next one. */
    private static void swipe(android.view.View pad, float dx, float dy) {
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** A class activity that hands over a cloud-disk video (type 44, resourceData of catalogue 100000019) opens the
     * course player (ClassTaskFragment -> ExtendPlayerActivity) with the clarities the server holds for it: HD plays,
     * SD takes over from the same point, a speed chosen in the speed list plays at once, and the screen closes when
     * the video ends. */
    @Test
    public void aClassActivitysVideoPlaysAndSwitchesClarityAndSpeed() throws Exception {
        String hd = "http://video.example/c7-hd.mp4", sd = "http://video.example/c7-sd.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hd), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sd), new ShadowMediaPlayer.MediaInfo(60000, 0));
        android.app.Activity screen = Robolectric.buildActivity(com.elnoren.videoplayer.simple.ExtendPlayerActivity.class,
                openClassVideo(hd, sd)).setup().get();
        android.view.ViewGroup player = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(
                android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.TextureView picture = (android.view.TextureView) ((android.view.ViewGroup) player.findViewById(
                R.id.surface_container)).getChildAt(0);
        picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 1, 1);
        assertEquals(DataSource.toDataSource(hd), shadowOf(enginePlayer()).getDataSource());
        assertTrue(enginePlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));

        player.findViewById(R.id.clarity).performClick();
        pick(player, 1);
        runUntil(() -> shadowOf(enginePlayer()).getDataSource().equals(DataSource.toDataSource(sd)));
        assertEquals(10000, enginePlayer().getCurrentPosition(), 500);
        assertEquals(screen.getString(R.string.clarity_SD),
                ((android.widget.TextView) player.findViewById(R.id.clarity)).getText().toString());

        player.findViewById(R.id.speed).performClick();
        pick(player, 3); // 1.5X
        assertEquals(1.5f, (float) org.robolectric.util.ReflectionHelpers.getField(
                com.elnoren.videoplayer.engine.PlayerEngine.getInstance(), "speed"), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        assertTrue(screen.isFinishing());
    }

    /** Signs a student in, gives his class an activity handing over a cloud video with the two addresses, taps it
     * on the class page (the server's activity JSON carries no type, so the test sets 44 on the row) and returns
     * the player screen it starts. */
    private Intent openClassVideo(String hd, String sd) throws Exception {
        AppServer server = AppServer.start();
        try {
            MediaRoutes.addCloudVideo(server, "obj-7", hd, sd);
            String res = new org.json.JSONObject().put("cataid", "100000019").put("key", "obj-7").put("content",
                    new org.json.JSONObject().put("name", "lesson.mp4").put("objectId", "obj-7").toString()).toString();
            tapClassActivity(server, "student7", res, false);
            Intent[] started = new Intent[1];
            runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            return started[0];
        } finally {
            com.elnoren.fanya.common.UrlConfig.setMoocApiUrl(null);
            server.stop();
        }
    }

    /** Signs the student in, gives his class an activity handing over the resource (its resourceData JSON) and taps
     * it on the class page (the server's activity JSON carries no type, so the test sets 44 on the row); with
     * audioPlayer, the audio player's service is bound first. */
    private void tapClassActivity(AppServer server, String student, String res, boolean audioPlayer) throws Exception {
        server.addAccount(student, "pass-7", "Student Seven");
        FanyaRoutes.of(server).addClassActivity("401", "501", "Lesson", 1,
                new org.json.JSONObject().put("resourceData", res).toString());
        com.elnoren.fanya.common.UrlConfig.setMoocApiUrl("http://mooc1-api.example");
        main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        if (audioPlayer) {
            bindAudioService();
        }
        com.elnoren.mobile.AppStartTest.login(main, student, "pass-7");
        com.elnoren.mobile.AppStartTest.shareSession("http://pan.cloud-disk.example/"); // a cloud file's token and link
        com.elnoren.mobile.fanya.ui.ClassTaskActivity.start(main, "501", "401", 2);
        android.support.v4.app.FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTaskActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        com.elnoren.mobile.fanya.ui.ClassTaskAdapter rows = (com.elnoren.mobile.fanya.ui.ClassTaskAdapter)
                ((com.yanzhenjie.recyclerview.SwipeRecyclerView) page.findViewById(R.id.rv_task)).getOriginAdapter();
        com.elnoren.mobile.fanya.ClassTaskItem[] row = new com.elnoren.mobile.fanya.ClassTaskItem[1];
        runUntil(() -> {
            for (int i = 0; i < rows.getItemCount(); i++) {
                if (rows.getItem(i).getClassTask() != null) row[0] = rows.getItem(i);
            }
            return row[0] != null;
        });
        row[0].getClassTask().setActiveType(44);
        ((com.elnoren.mobile.fanya.ui.ClassTaskFragment) page.getSupportFragmentManager().findFragmentById(
                R.id.fragment_container)).onTaskItemClick(row[0]);
    }

    /** A class activity handing over an audio file of the teacher's cloud disk (with its resid) asks a cloud token
     * and the file's link (api/token, api/yunPanLink), then the cloud audio player plays the mp3 the server holds. */
    @Test
    public void aClassActivitysCloudAudioPlaysFromTheTeachersDisk() throws Exception {
        AppServer server = AppServer.start();
        try {
            String teacher = server.addAccount("teacher7", "pass-t", "Teacher Seven");
            CloudDiskRoutes.Res file = CloudDiskRoutes.of(server).add(teacher, "", "lesson.mp3", true);
            MediaRoutes.addAudio(server, file.objectId, "http://audio.example/lesson.mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/lesson.mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            String res = new org.json.JSONObject().put("cataid", "100000019").put("key", file.objectId).put("content",
                    new org.json.JSONObject().put("name", "lesson.mp3").put("objectId", file.objectId)
                            .put("resid", file.resid).toString()).toString();
            tapClassActivity(server, "student8", res, true);
            awaitPlaying();

            assertEquals("http://audio.example/lesson.mp3", AudioPlayerManager.getInstance().getPlaylist().get(0).getData());
        } finally {
            com.elnoren.fanya.common.UrlConfig.setMoocApiUrl(null);
            stopAudioPlayer();
            server.stop();
        }
    }

    private static android.media.MediaPlayer enginePlayer() {
        return org.robolectric.util.ReflectionHelpers.getField(com.elnoren.videoplayer.engine.PlayerEngine.getInstance(),
                "mediaPlayer");
    }

    /** Taps a row of the list the player shows in its right-hand panel. */
    private static void pick(android.view.ViewGroup player, int row) {
        android.view.View panel = ((android.view.ViewGroup) player.findViewById(R.id.right_container)).getChildAt(0);
        android.support.v7.widget.RecyclerView list = panel.findViewById(panel instanceof
                com.elnoren.videoplayer.view.CXSpeedView ? R.id.rvSpeed : R.id.rvClarity);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getLayoutManager().findViewByPosition(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The voice-note editor a new note opens in (the note list's "new note", the list as a page's CLIENT_OPEN_HYNOTE
     * opens it) for a signed-in user; the recorder service is not bound. */
    private static android.app.Activity newVoiceNote(String user, String pass) throws Exception {
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, user, pass);
        new com.elnoren.mobile.webapp.jsprotocal.OpenNoteList(main, null).handleProtocol("{}");
        android.app.Activity list = Robolectric.buildActivity(com.selnevio.recordereditor.NoteListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        child(list, 0).getChildAt(2).performClick();
        return Robolectric.buildActivity(com.selnevio.recordereditor.RecorderEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The index-th view of a screen built in code. */
    private static android.view.View view(android.app.Activity screen, int index) {
        return ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static android.view.ViewGroup child(android.app.Activity screen, int index) {
        return (android.view.ViewGroup) view(screen, index);
    }

    /** Saves the editor's note and returns it as stored (the note leaves the table again: the table outlives the
     * test, and the next server hands out the same user ids). */
    private static NoteInfo saveVoiceNote(android.app.Activity editor) {
        child(editor, 0).getChildAt(1).performClick();
        com.selnevio.recordereditor.data.NoteDataManager notes = new com.selnevio.recordereditor.data.NoteDataManager(editor);
        NoteInfo note = notes.findNote(org.robolectric.util.ReflectionHelpers.getField(editor, "noteId"));
        notes.deleteLocalNote(note.getNoteId());
        return note;
    }

    private static java.util.List<VoiceNoteItem> items(NoteInfo note) {
        return com.alibaba.fastjson.JSONArray.parseArray(com.alibaba.fastjson.JSONObject.parseObject(note.getContent())
                .getJSONArray("noteObjects").toJSONString(), VoiceNoteItem.class);
    }

    /** The view id of the list's row at position. */
    private static android.view.View row(android.view.View list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((android.support.v7.widget.RecyclerView) list).getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    /** The editor's "cloud file" opens the user's cloud disk (NetResourceActivity): a folder opened, the document
     * filter chosen and the file ticked, confirm hands it back; its row's menu views it, and the saved note holds it
     * as a document item. */
    @Test
    public void aCloudDiskFileIsAttachedToAVoiceNote() throws Exception {
        AppServer server = AppServer.start();
        try {
            String puid = server.addAccount("recorder5", "pass-5", "Recorder Five");
            android.app.Activity editor = newVoiceNote("recorder5", "pass-5");
            com.elnoren.mobile.AppStartTest.shareSession("https://pan.cloud.example/");
            CloudDiskRoutes disk = CloudDiskRoutes.of(server);
            String lectures = disk.add(puid, "", "Lectures", false).resid;
            disk.add(puid, lectures, "photo.jpg", true);
            String slides = disk.add(puid, lectures, "slides.pdf", true).objectId;
            child(editor, 0).getChildAt(2).performClick();
            Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            android.app.Activity picker = Robolectric.buildActivity(com.selnevio.recordereditor.NetResourceActivity.class, pick).setup().get();
            java.util.List<com.selnevio.recordereditor.entity.NetResource> shown =
                    org.robolectric.util.ReflectionHelpers.getField(picker, "resourceList");
            runUntil(() -> shown.size() == 1);
            row(view(picker, 2), 0, com.selnevio.recordereditor.R.id.root_view).performClick(); // the folder
            runUntil(() -> shown.size() == 2);
            child(picker, 1).getChildAt(2).performClick(); // documents
            runUntil(() -> shown.size() == 1);
            row(view(picker, 2), 0, com.selnevio.recordereditor.R.id.root_view).performClick(); // tick slides.pdf
            child(picker, 0).getChildAt(2).performClick(); // confirm
            shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            row(view(editor, 2), 0, com.selnevio.recordereditor.R.id.root_view).performClick();
            child(editor, 5).getChildAt(0).performClick(); // its menu's view opens it from the disk
            assertEquals("http://files.example/download/" + slides,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));

            VoiceNoteItem file = items(saveVoiceNote(editor)).get(0);
            assertEquals("slides.pdf", file.getFileName());
            assertEquals(Type.DOCUMENT, file.getFileType());
            assertEquals("http://files.example/download/" + slides, file.getFileUrl());
        } finally {
            server.stop();
        }
    }

    /** A png picked under the image filter comes into the note as an image item. */
    @Test
    public void aCloudDiskPngIsAttachedAsAnImage() throws Exception {
        AppServer server = AppServer.start();
        try {
            String puid = server.addAccount("recorder6", "pass-6", "Recorder Six");
            android.app.Activity editor = newVoiceNote("recorder6", "pass-6");
            com.elnoren.mobile.AppStartTest.shareSession("https://pan.cloud.example/");
            CloudDiskRoutes.of(server).add(puid, "", "board.png", true);
            child(editor, 0).getChildAt(2).performClick();
            Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            android.app.Activity picker = Robolectric.buildActivity(com.selnevio.recordereditor.NetResourceActivity.class, pick).setup().get();
            java.util.List<com.selnevio.recordereditor.entity.NetResource> shown =
                    org.robolectric.util.ReflectionHelpers.getField(picker, "resourceList");
            child(picker, 1).getChildAt(1).performClick(); // images
            runUntil(() -> shown.size() == 1);
            row(view(picker, 2), 0, com.selnevio.recordereditor.R.id.root_view).performClick(); // tick board.png
            child(picker, 0).getChildAt(2).performClick(); // confirm
            shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            VoiceNoteItem file = items(saveVoiceNote(editor)).get(0);
            assertEquals("board.png", file.getFileName());
            assertEquals(Type.IMAGE, file.getFileType());
        } finally {
            server.stop();
        }
    }

    /** A row's tap in the editor opens its menu; delete asks first and drops the row once confirmed. */
    @Test
    public void aVoiceNoteRowIsDeletedFromItsMenu() throws Exception {
        AppServer server = AppServer.start();
        try {
            server.addAccount("recorder6", "pass-6", "Recorder Six");
            android.app.Activity editor = newVoiceNote("recorder6", "pass-6");
            swipe(view(editor, 3), 0, -80); // a favour after a time divider
            row(view(editor, 2), 1, com.selnevio.recordereditor.R.id.root_view).performClick();
            child(editor, 5).getChildAt(1).performClick(); // delete
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            java.util.List<VoiceNoteItem> items = items(saveVoiceNote(editor));
            assertEquals(1, items.size());
            assertEquals(Type.DIVIDER, items.get(0).getFileType());
        } finally {
            server.stop();
        }
    }

    /** A page's CLIENT_SPEECH_RECOGNIZER opens the speech panel (SpeechActivity's RecordPanelDialog). Held, it records
     * the microphone into its file and feeds the engine; the engine (not served) answers error 20001, so the panel
     * stops the microphone, keeps the recording and shows no text with "done"; done hands the page an empty message. */
    @Test
    public void theSpeechPanelKeepsTheRecordingWhenTheEngineIsUnreachable() throws Exception {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20); // the microphone's pace: silence, a buffer every 20 ms
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        try {
            android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
            com.elnoren.mobile.webapp.ui.WebAppViewerFragment page = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
            com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(page, "CLIENT_SPEECH_RECOGNIZER", "{}");
            Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
            android.app.Activity speech = Robolectric.buildActivity(com.gartetor.ui.SpeechActivity.class, open).setup().get();
            com.elnoren.libspeechrecognizer.widget.RecordPanelView panel = ((com.elnoren.libspeechrecognizer.widget.RecordPanelDialog)
                    org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPanel();
            panel.findViewById(com.elnoren.libspeechrecognizer.R.id.rbvRecord).dispatchTouchEvent(
                    android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            File audio = new File(speech.getCacheDir(), "speech.pcm");
            for (int i = 0; i < 300 && audio.length() == 0; i++) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle(); // the engine's answer
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));

            android.widget.TextView text = panel.findViewById(com.elnoren.libspeechrecognizer.R.id.tvVoiceText);
            assertEquals("", text.getText().toString());
            assertEquals(speech.getString(com.elnoren.libspeechrecognizer.R.string.no_content), text.getHint().toString());
            assertTrue(!com.elnoren.libspeechrecognizer.PcmRecorder.getInstance().isRecording());
            assertTrue(audio.length() > 0);
            panel.findViewById(com.elnoren.libspeechrecognizer.R.id.btnRecordRight).performClick(); // done
            assertTrue(speech.isFinishing());
            shadowOf(main).receiveResult(open, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
            assertEquals("jsBridge.trigger('CLIENT_SPEECH_RECOGNIZER', {\"message\" : \"\"})",
                    shadowOf(page.getWebView()).getLastEvaluatedJavascript());
        } finally {
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
        }
    }
}
