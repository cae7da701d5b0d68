package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.AppServer;
import server.LiveRoutes;

/**
 * The live jobs. The replay opens as a course's mission list opens it (GroupMissionFragment calls
 * LiveLauncher.startReplay with the live's JSON); the test starts there, from the launcher's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.addAccount("viewer1", "pass-1", "Viewer One");
        com.elnoren.mobile.AppStartTest.resetTapGuard(); // a tap of the test before must not pass for a second tap
    }

    @After
    public void tearDown() {
        com.elnoren.study.account.AccountManager.getInstance().logout();
        LivePlayer2.getInstance().release();
        // A replay left open stays a listener of the process-wide player, which keeps the last picture's size: the next
        // test's replay would take that size as its own and not lay its picture out.
        org.robolectric.util.ReflectionHelpers.<java.util.Set<?>>getField(LivePlayer2.getInstance(), "playerCallbacks").clear();
        LivePlayer2.getInstance().setVolume(0);
        LivePlayer2.getInstance().setPosition(0);
        LiveExitHelper.exitLive(RuntimeEnvironment.getApplication()); // a float window left open keeps a live active
        LiveStreamer.getInstance().release(); // the process-wide streamer would stay initialised and running
        server.stop();
    }

    /** ... and loads the danmaku history of its chat room (a message said at 30 s by a known person). The picture is
     * tall (720x1280): its zoom fills the portrait screen, the screen not turned, and back returns to the tabs. In the
     * normal style (loading, shown, and back from the zoom) the surface lies whole in the player area. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aReplayPlaysFromTheStartTimeTheServerHolds() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        LiveRoutes.addReplay(server, "stream-7", 90);
        com.elnoren.study.contacts.ContactPersonInfo ann = new com.elnoren.study.contacts.ContactPersonInfo();
        ann.setUid("u-55");
        ann.setName("Ann");
        com.elnoren.study.contacts.dao.ContactPersonInfoDao.getInstance(main).insertPerson(ann);
        com.ndk.cxim.CXIMMessage said = new com.ndk.cxim.CXIMMessage("m-1", "u-55", com.ndk.cxim.CXIMDefines.CXMessagetype
                .MT_Chat, new com.ndk.cxim.messageBody.CXIMTextMessageBody("Nice slide"));
        said.setAttribute("BarrageDelay", "30");
        com.ndk.cxim.CXIMClient.getInstance().chatRoomManager.SendChatroomMessage("407", said);
        String m3u8 = "http://replay.example/stream-7.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m3u8), new ShadowMediaPlayer.MediaInfo(3600000, 0));

        bindDanmakuService();

        LiveLauncher.startReplay(main, "{\"streamName\":\"stream-7\",\"liveState\":2,\"puid\":100,\"chatRoomId\":407,"
                + "\"downUrl\":{\"m3u8Url\":\"" + m3u8 + "\"}}", "Course one");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("replay", opened.getStringExtra("method"));
        LaunchLiveActivity replay = Robolectric.buildActivity(LaunchLiveActivity.class, opened).setup().get();
        java.lang.reflect.Field parserField = LiveReplay.class.getDeclaredField("danmakuAdapter");
        parserField.setAccessible(true);
        master.flame.danmaku.danmaku.parser.BaseDanmakuParser history = (master.flame.danmaku.danmaku.parser.BaseDanmakuParser)
                parserField.get(((ReplayController) ((android.view.ViewGroup) ((android.view.ViewGroup) replay.findViewById(
                android.R.id.content)).getChildAt(0)).getChildAt(0)).getReplay());
        java.lang.reflect.Field loaded = master.flame.danmaku.danmaku.parser.BaseDanmakuParser.class.getDeclaredField("mDataSource");
        loaded.setAccessible(true);
        for (int i = 0; i < 300 && (!LivePlayer2.getInstance().isPrepared() || loaded.get(history) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(m3u8, LivePlayer2.getInstance().getPlayer().getDataSource());
        // Playing on from the server's 90 s: the clock has run a little since the seek.
        long position = LivePlayer2.getInstance().getPlayer().getCurrentPosition();
        assertTrue("at " + position, position >= 90000 && position < 95000);
        assertEquals("Ann：Nice slide", history.getDanmakus().first().text.toString());
        assertEquals(30000, history.getDanmakus().first().getTime());

        // A line the viewer sends now, full screen, is kept in the room at the video time it is sent at.
        assertTrue(com.elnoren.mobile.AppStartTest.layOut(replay).findViewById(com.elnoren.mobile.R.id.ibtn_zoom).getHeight() >= 24); // a key one sees
        assertSurfaceInPlayerArea(replay, "target/i80-tall-loading.png"); // before the picture's size is known
        pictureSize(720, 1280);
        assertSurfaceInPlayerArea(replay, "target/i80-tall-normal.png");
        replay.findViewById(com.elnoren.mobile.R.id.ibtn_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, replay.getRequestedOrientation());
        assertSurfaceInPlayerArea(replay, "target/i75-tall-zoomed.png");
        assertTrue(replay.findViewById(com.elnoren.mobile.R.id.sv_player).getHeight() > 700); // the portrait screen, less its status bar
        ((android.widget.EditText) replay.findViewById(com.elnoren.mobile.R.id.live_chat_message)).setText("Me too");
        replay.findViewById(com.elnoren.mobile.R.id.btn_send).performClick();
        com.ndk.cxim.CXIMMessage sent = com.ndk.cxim.CXIMClient.getInstance().chatRoomManager
                .LoadNumbersChatroomOfMessagesAfterMessageId("407", 10, "m-1").get(0);
        float at = Float.parseFloat(sent.getStringAttribute("BarrageDelay"));
        assertTrue("at " + at, at >= 90 && at < 96);
        replay.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, replay.getRequestedOrientation());
        assertSurfaceInPlayerArea(replay, "target/i80-tall-back.png");
        com.elnoren.mobile.AppStartTest.saveScreen(replay, new java.io.File("target/i75-tall.png"));
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(replay.findViewById(com.elnoren.mobile.R.id.tv_live_cxim)));
    }

    /** A replay's danmaku history holds a line of a sender the phone does not know yet: his name is asked of the
     * server, and the line is drawn with it. */
    @Test
    public void aReplaysHistoryNamesASenderTheServerKnows() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        // The process-wide contacts loader would keep a look-up of this uid that an earlier test left unanswered.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.study.contacts.loader.ContactInfoLoader2.class, "instance", null);
        LiveRoutes.addReplay(server, "stream-19", 0);
        com.ndk.cxim.CXIMClient.getInstance().chatRoomManager.SendChatroomMessage("419", new com.ndk.cxim.CXIMMessage("m-9",
                server.addAccount("bob1", "pass-2", "Bob"), com.ndk.cxim.CXIMDefines.CXMessagetype.MT_Chat,
                new com.ndk.cxim.messageBody.CXIMTextMessageBody("Hi all")));
        String m3u8 = "http://replay.example/stream-19.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m3u8), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        bindDanmakuService();
        LiveLauncher.startReplay(main, "{\"streamName\":\"stream-19\",\"liveState\":2,\"puid\":100,\"chatRoomId\":419,"
                + "\"downUrl\":{\"m3u8Url\":\"" + m3u8 + "\"}}", "Course three");
        LaunchLiveActivity replay = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        master.flame.danmaku.danmaku.parser.BaseDanmakuParser history = org.robolectric.util.ReflectionHelpers.getField(((ReplayController)
                ((android.view.ViewGroup) ((android.view.ViewGroup) replay.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0)).getReplay(), "danmakuAdapter");
        for (int i = 0; i < 300 && org.robolectric.util.ReflectionHelpers.getField(history, "mDataSource") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Bob：Hi all", history.getDanmakus().first().text.toString());
    }

    /** A web page's CLIENT_OPEN_LIVE (OpenLive) opens a live: the player pulls the stream once the server
     * reports it live. */
    @Test
    public void aLivePullsTheStreamOnceTheServerReportsItLive() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-9");
        String rtmp = pullUrl("stream-9");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{"
                + "\"streamName\":\"stream-9\",\"liveState\":1,\"puid\":100,\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"}}}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("live", opened.getStringExtra("method"));
        Robolectric.buildActivity(LaunchLiveActivity.class, opened).setup();
        assertEquals(rtmp, playingStream());
    }

    /** A viewer of a live goes full screen and sends a line from the chat bar: the live's chat room keeps it under
     * the viewer's uid, the chat tab lists it, and its echo is drawn as the viewer's danmaku. */
    @Test
    public void aViewerSendsADanmakuIntoTheLivesChatRoom() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-14");
        String rtmp = pullUrl("stream-14");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{\"streamName\":"
                + "\"stream-14\",\"liveState\":1,\"puid\":100,\"chatRoomId\":414,\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"}}}");
        LaunchLiveActivity live = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        live.findViewById(com.elnoren.mobile.R.id.ibtn_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // full screen comes 200 ms later
        android.widget.EditText input = live.findViewById(com.elnoren.mobile.R.id.live_chat_message);
        input.setText("Hello all");
        live.findViewById(com.elnoren.mobile.R.id.btn_send).performClick();
        master.flame.danmaku.ui.widget.DanmakuView danmaku = live.findViewById(com.elnoren.mobile.R.id.danmaku_view);
        for (int i = 0; i < 300 && danmaku.getCurrentVisibleDanmakus().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // it shows 200 ms on
        }
        assertEquals("Hello all", danmaku.getCurrentVisibleDanmakus().first().text.toString());
        assertEquals("", input.getText().toString());
        java.util.List<com.ndk.cxim.CXIMMessage> room = com.ndk.cxim.CXIMClient.getInstance().chatRoomManager
                .LoadNumbersChatroomOfMessagesAfterMessageId("414", 10, "0");
        assertEquals(server.account("viewer1").uid, room.get(0).getSendUid());
        for (android.support.v4.app.Fragment tab : live.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (tab instanceof LiveChatFragment) {
                assertEquals(1, ((android.widget.ListView) tab.getView()).getAdapter().getCount());
            }
        }
    }

    /** A viewer watches a live's chat tab while another viewer (another client) says a line into its room: the line shows. */
    @Test
    public void aLineAnotherViewerSaysInTheLivesChatRoomShowsInTheChatTab() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-16");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{\"streamName\":"
                + "\"stream-16\",\"liveState\":1,\"puid\":100,\"chatRoomId\":416,\"pullUrl\":{\"rtmpPullUrl\":\"" + pullUrl("stream-16") + "\"}}}");
        LaunchLiveActivity live = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.net.HttpURLConnection say = (java.net.HttpURLConnection) new java.net.URL("http://cxim.example/cxim/room/send?room=416").openConnection();
        say.setDoOutput(true);
        try (java.io.OutputStream out = say.getOutputStream()) {
            out.write("{\"msgId\":\"o-1\",\"from\":\"u-66\",\"type\":\"MT_Chat\",\"text\":\"Great talk\"}".getBytes("UTF-8"));
        }
        assertEquals(200, say.getResponseCode());
        android.widget.ListView chat = null;
        for (android.support.v4.app.Fragment tab : live.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            chat = tab instanceof LiveChatFragment ? (android.widget.ListView) tab.getView() : chat;
        }
        for (int i = 0; i < 300 && chat.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the tab reads the room every 2 s
        }
        com.ndk.cxim.CXIMMessage shown = ((LiveChatMessage) chat.getAdapter().getItem(0)).getCximMessage();
        assertEquals("u-66", shown.getSendUid());
        assertEquals("Great talk", ((com.ndk.cxim.messageBody.CXIMTextMessageBody) shown.getMessageBodys()[0]).getTextContent());
    }

    /** A page's CLIENT_OPEN_LIVE_NATIVEUI (an invite to a live) opens the live of the invite's record. */
    @Test
    public void anInviteOpensItsLive() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-15");
        String rtmp = pullUrl("stream-15");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLiveNativeUi(main, null).handleProtocol("{\"showInvite\":{\"streamName\":"
                + "\"stream-15\",\"liveState\":1,\"puid\":100,\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"}},\"source\":\"s\"}");
        Robolectric.buildActivity(LaunchLiveActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(rtmp, playingStream());
    }

    /** A page's CLIENT_OPEN_LIVE for a cloud-video course live (isYunShi 1) opens it through RkLauncher. */
    @Test
    public void aCloudVideoCourseLiveOpensThroughRkLauncher() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-18");
        String rtmp = pullUrl("stream-18");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{\"streamName\":"
                + "\"stream-18\",\"liveState\":1,\"isYunShi\":1,\"puid\":100,\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"}}}");
        Robolectric.buildActivity(LaunchLiveActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(rtmp, playingStream());
    }

    /** A topic's live card, as TopicBodyFragment watches its attachments: one poll of the server brings the
     * live's state to the list (the topic page is reached from the group tab; the test starts at its poller). */
    @Test
    public void anAttachmentListLearnsItsLiveIsOn() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        LiveRoutes.setLiveStatus(server, "stream-3", 1);
        com.elnoren.mobile.attachment.Attachment card = com.gartetor.common.GsonProvider.getGson().fromJson(
                "{\"attachmentType\":15,\"att_chat_course\":{\"type\":4,\"description\":{\"streamName\":\"stream-3\"}}}",
                com.elnoren.mobile.attachment.Attachment.class);
        final int[] changes = {0};
        LiveStatusPoller poller = new LiveStatusPoller(main, () -> changes[0]++);
        poller.addLiveIdsFromAttachments(java.util.Collections.singletonList(card));
        for (int i = 0; i < 300 && changes[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, poller.getLiveStatusByStream("stream-3", null).getLivestatus());
        poller.release();
    }

    /** The owner of a live opens it from a page (CLIENT_OPEN_LIVE): the screen pushes to the live's push URL,
     * and its back key's end-live option ends the live on the server. */
    @Test
    public void theStreamerEndsItsLive() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://live.example/");
        String puid = server.account("viewer1").puid;
        LiveRoutes.openLive(server, "stream-5", puid);
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{"
                + "\"streamName\":\"stream-5\",\"liveState\":1,\"puid\":" + puid + ",\"pushUrl\":\"rtmp://push.example/live/stream-5\"}}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LaunchLiveActivity live = Robolectric.buildActivity(LaunchLiveActivity.class, opened).setup().get();
        assertTrue(LiveStreamer.getInstance().isRunning());

        live.onBackPressed();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.mobile.R.id.btn_option3).performClick();
        for (int i = 0; i < 300 && !live.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(live.isFinishing());
        for (int i = 0; i < 300 && LiveRoutes.liveStatus(server, "stream-5") != 4; i++) {
            Thread.sleep(10);
        }
        assertEquals(4, LiveRoutes.liveStatus(server, "stream-5"));
    }

    /** A viewer watching a live taps the top bar's more button, then the panel's report: the report screen
     * posts the live's id with the chosen reason, and the server records it under the viewer's account. */
    @Test
    public void aViewerReportsTheLive() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-12");
        String rtmp = pullUrl("stream-12");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{\"streamName\":"
                + "\"stream-12\",\"liveState\":1,\"puid\":100,\"liveId\":\"312\",\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"}}}");
        LaunchLiveActivity live = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        live.findViewById(com.elnoren.mobile.R.id.ibtn_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.mobile.R.id.report).performClick();
        android.app.Activity report = Robolectric.buildActivity(com.elnoren.mobile.group.ui.GroupReportActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        report.findViewById(1).performClick(); // the first reason
        report.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        for (int i = 0; i < 1500 && !report.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[live 312 " + report.getString(com.elnoren.mobile.R.string.report_reason_spam) + " by "
                + server.account("viewer1").puid + "]", LiveRoutes.reports(server).toString());
    }

    /** A viewer taps the chat bar's reward on a live the page gave no live id: the player asks the server for
     * the live's id and opens the pay host's reward page, posting the streamer, the live and the reward. */
    @Test
    public void aViewerOpensTheRewardPageOfTheLive() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-13");
        String rtmp = pullUrl("stream-13");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{\"streamName\":"
                + "\"stream-13\",\"liveState\":1,\"puid\":100,\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"}}}");
        LaunchLiveActivity live = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        live.findViewById(com.elnoren.mobile.R.id.btn_live_reward).performClick();
        Intent page = null;
        for (int i = 0; i < 1500 && page == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        com.elnoren.mobile.webapp.WebViewerParams params = page.getParcelableExtra("webViewerParams");
        assertEquals(com.elnoren.mobile.ApiUrls.getRewardUrl(), params.getUrl());
        assertTrue(params.getPostData(), params.getPostData().startsWith("category=12&puid=100&sid=live501&res="));
    }

    /** A page's CLIENT_OPEN_LIVE asking for the float window (config.isStartFloatView=1) opens the live in
     * LiveService's float window, which pulls the stream once the server reports it live. */
    @Test
    public void aLiveOpensInTheFloatWindow() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-11");
        String rtmp = pullUrl("stream-11");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);

        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"config\":{\"isStartFloatView\":\"1\"},"
                + "\"description\":{\"streamName\":\"stream-11\",\"liveState\":1,\"puid\":100,\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"}}}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LiveService service = Robolectric.buildService(LiveService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(rtmp, playingStream());
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                service.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().get(windows.getViews().size() - 1) instanceof LivePlayerFloatView);
    }

    /** A streamer's own live asked for the float window opens LiveService's streamer window: the live not yet started,
     * the window starts the camera, and once the streamer reports it is initialised, the next status poll pushes to
     * the live's push URL. */
    @Test
    public void aStreamersFloatWindowPushesToTheLivesUrl() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        String puid = server.account("viewer1").puid;
        LiveRoutes.openLive(server, "stream-12", puid);
        LiveRoutes.setLiveStatus(server, "stream-12", 0);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"config\":{\"isStartFloatView\":\"1\"},"
                + "\"description\":{\"streamName\":\"stream-12\",\"liveState\":0,\"puid\":" + puid + ",\"pushUrl\":\"rtmp://push.example/live/stream-12\"}}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LiveService service = Robolectric.buildService(LiveService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        for (int i = 0; i < 300 && !LiveStreamer.getInstance().isInitialized(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        for (int i = 0; i < 300 && !LiveStreamer.getInstance().isRunning(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("rtmp://push.example/live/stream-12", LiveStreamer.getInstance().getStreamer().getUrl());
    }

    /** The back key of a replay that plays moves it into LiveService's replay float window, which plays on. */
    @Test
    public void aPlayingReplayGoesOnInItsFloatWindowOnBack() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        LiveRoutes.addReplay(server, "stream-17", 0);
        String m3u8 = "http://replay.example/stream-17.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m3u8), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        bindDanmakuService();
        LiveLauncher.startReplay(main, "{\"streamName\":\"stream-17\",\"liveState\":2,\"puid\":100,"
                + "\"downUrl\":{\"m3u8Url\":\"" + m3u8 + "\"}}", "Course two");
        LaunchLiveActivity replay = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 300 && !(LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().getPlayer().isPlaying()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        replay.onBackPressed();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the danmaku service, bound
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("replay", started.getStringExtra("flag"));
        assertTrue(replay.isFinishing());
        LiveService service = Robolectric.buildService(LiveService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                service.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().get(windows.getViews().size() - 1) instanceof LiveReplayFloatView);
        assertEquals(m3u8, LivePlayer2.getInstance().getPlayer().getDataSource());
    }

    /** A playing replay pauses while its screen is away and plays on when the screen is back. */
    @Test
    public void aReplayPausesWhileItsScreenIsAwayAndPlaysOnWhenBack() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        LiveRoutes.addReplay(server, "stream-20", 0);
        String m3u8 = "http://replay.example/stream-20.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m3u8), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        bindDanmakuService();
        LiveLauncher.startReplay(main, "{\"streamName\":\"stream-20\",\"liveState\":2,\"puid\":100,"
                + "\"downUrl\":{\"m3u8Url\":\"" + m3u8 + "\"}}", "Course three");
        org.robolectric.android.controller.ActivityController<LaunchLiveActivity> opened = Robolectric.buildActivity(
                LaunchLiveActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        for (int i = 0; i < 300 && !(LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().getPlayer().isPlaying()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(LivePlayer2.getInstance().getPlayer().isPlaying());
        opened.pause();
        assertFalse(LivePlayer2.getInstance().getPlayer().isPlaying());
        opened.resume();
        assertTrue(LivePlayer2.getInstance().getPlayer().isPlaying());
        opened.pause().stop().destroy(); // the shared player is released for the cases after this one
    }

    /** The owner of a replay taps the chat bar's forbid button: the chat is silenced (the input's hint offers to
     * open it again), and a second tap opens it. */
    @Test
    public void theOwnerOfAReplayForbidsItsChat() throws Exception {
        String puid = server.addAccount("owner1", "pass-2", "Owner One");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "owner1", "pass-2");
        LiveRoutes.addReplay(server, "stream-18", 0);
        String m3u8 = "http://replay.example/stream-18.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m3u8), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        bindDanmakuService();
        LiveLauncher.startReplay(main, "{\"streamName\":\"stream-18\",\"liveState\":2,\"puid\":" + puid
                + ",\"downUrl\":{\"m3u8Url\":\"" + m3u8 + "\"}}", "Course three");
        LaunchLiveActivity replay = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.widget.TextView input = replay.findViewById(com.elnoren.mobile.R.id.live_chat_message);
        replay.findViewById(com.elnoren.mobile.R.id.btn_chat_forbidden).performClick();
        assertEquals(replay.getString(com.elnoren.mobile.R.string.open_silent), String.valueOf(input.getHint()));
        assertTrue(input.isEnabled());
        replay.findViewById(com.elnoren.mobile.R.id.btn_chat_forbidden).performClick();
        assertEquals(replay.getString(com.elnoren.mobile.R.string.topic_not_empty), String.valueOf(input.getHint()));
    }

    /** A course live (source 19, mode 1) watched by another user has the chat, courseware and introduction
     * tabs below the video: the courseware page is the server's page of the stream, the introduction the live's. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aCourseLiveShowsItsCoursewareAndIntroductionTabs() throws Exception {
        FragmentActivity main = viewerWithLiveOn("stream-6");
        String rtmp = pullUrl("stream-6");
        new com.elnoren.mobile.webapp.jsprotocal.OpenLive(main, null).handleProtocol("{\"description\":{\"streamName\":"
                + "\"stream-6\",\"liveState\":1,\"puid\":100,\"pullUrl\":{\"rtmpPullUrl\":\"" + rtmp + "\"},\"source\":\"19\",\"modeType\":1,"
                + "\"liveTitle\":\"Lesson six\",\"liveIntroduce\":\"About <b>waves</b>\"}}");
        LaunchLiveActivity live = Robolectric.buildActivity(LaunchLiveActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        live.findViewById(com.elnoren.mobile.R.id.tv_live_introduction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = live.findViewById(com.elnoren.mobile.R.id.live_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment courseware = (com.elnoren.mobile.webapp.ui.WebAppViewerFragment)
                ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        assertEquals("http://live.example/apis/live/liveCourseware?streamName=stream-6", ((com.elnoren.mobile.webapp.
                WebViewerParams) courseware.getArguments().getParcelable("webViewerParams")).getUrl());
        android.widget.TextView intro = live.findViewById(com.elnoren.mobile.R.id.live_introduction);
        assertEquals("About waves", intro.getText().toString());
        com.elnoren.mobile.AppStartTest.layOut(live); // the labelled tabs and the player's bar on screen, the introduction laid out
        android.widget.TextView chatTab = live.findViewById(com.elnoren.mobile.R.id.tv_live_cxim);
        assertTrue(chatTab.length() > 0 && com.elnoren.mobile.AppStartTest.onScreen(chatTab) && intro.getHeight() > 0
                && com.elnoren.mobile.AppStartTest.onScreen(live.findViewById(com.elnoren.mobile.R.id.ibtn_zoom)));
    }

    /** A page's CLIENT_CONTROL_VOICE_LIVE (status 1) starts a voice live: the floating ball pushes the audio.
     * A tap on the ball opens VoiceActivity, whose end button ends the live on the server. */
    @Test
    public void aVoiceLiveIsPushedAndEndedFromItsBall() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("https://live.voicecast.example/");
        LiveRoutes.openLive(server, "voice-1", server.account("viewer1").puid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);

        new com.elnoren.mobile.webapp.jsprotocal.VoiceLiveControl(main, null).handleProtocol("{\"audioLiveType\":1,"
                + "\"streamName\":\"voice-1\",\"pushUrl\":\"rtmp://push.example/voice-1\",\"status\":\"1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(LiveStateChecker.isEnabled());
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                main.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE));
        android.view.View ball = windows.getViews().get(windows.getViews().size() - 1);
        ball.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        android.app.Activity screen = Robolectric.buildActivity(com.elnoren.mobile.live.voicelive.VoiceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1).performClick();
        for (int i = 0; i < 300 && LiveRoutes.liveStatus(server, "voice-1") != 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, LiveRoutes.liveStatus(server, "voice-1"));
        assertTrue(!LiveStateChecker.isEnabled());
    }

    /** A page that ends its voice live (status 0) at once after starting it leaves no ball pushing. */
    @Test
    public void aVoiceLiveEndedAtOnceAfterItsStartPushesNothing() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.mobile.live.voicelive.VoiceFloatManager.class, "instance", null);
        com.elnoren.mobile.webapp.jsprotocal.VoiceLiveControl page = new com.elnoren.mobile.webapp.jsprotocal.VoiceLiveControl(main, null);
        page.handleProtocol("{\"audioLiveType\":1,\"streamName\":\"voice-2\",\"pushUrl\":\"rtmp://push.example/voice-2\",\"status\":\"1\"}");
        page.handleProtocol("{\"audioLiveType\":1,\"streamName\":\"voice-2\",\"status\":\"0\"}");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertFalse(LiveStateChecker.isEnabled());
    }

    /** A page's voice stream sent with no play URL leaves the next stream it sends to play. */
    @Test
    public void aVoiceStreamAfterOneWithoutAUrlPlays() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.webapp.jsprotocal.VoiceLiveControl page = new com.elnoren.mobile.webapp.jsprotocal.VoiceLiveControl(main, null);
        page.handleProtocol("{\"audioLiveType\":2,\"liveId\":\"voice-3\"}");
        page.handleProtocol("{\"audioLiveType\":2,\"liveId\":\"voice-3\",\"playUrl\":\"http://live.example/voice-3.m3u8\"}");
        com.ksyun.media.player.KSYMediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(
                com.elnoren.mobile.live.voicelive.VoicePlayer.getInstance(), "player");
        assertEquals("http://live.example/voice-3.m3u8", player.getDataSource());
    }

    /** A course page's CLIENT_CLASSICAL_COURSE_DOWNLOADED learns which of its chapters the account has
     * downloaded (RkChapterDao rows the download service completed); others' and unfinished ones are left out. */
    @Test
    public void aCoursePageLearnsItsDownloadedChapters() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        String puid = server.account("viewer1").puid;
        int done = com.liulishuo.okdownload.StatusUtil.Status.COMPLETED.ordinal();
        int running = com.liulishuo.okdownload.StatusUtil.Status.RUNNING.ordinal();
        Object[][] rows = {{puid, 7, 3, done}, {puid, 7, 4, running}, {puid, 8, 5, done}, {"other", 7, 6, done}};
        for (Object[] row : rows) {
            com.elnoren.mobile.rklive.RkChapterEntity chapter = new com.elnoren.mobile.rklive.RkChapterEntity();
            chapter.setPuid((String) row[0]);
            chapter.setCourseId((Integer) row[1]);
            chapter.setId((Integer) row[2]);
            chapter.setDownloadStatus((Integer) row[3]);
            com.elnoren.mobile.rklive.RkChapterDao.getInstance(main).saveChapter(chapter);
        }
        final String[] answer = {null};
        com.gartetor.ui.WebClient page = (com.gartetor.ui.WebClient) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {com.gartetor.ui.WebClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendJsResult")) {
                        answer[0] = (String) args[1];
                    }
                    return null;
                });
        new com.elnoren.mobile.webapp.jsprotocal.CourseChapterIdsProtocol(main, page).handleProtocol("{\"courseId\":7}");
        assertEquals("{\"chapterId\":[3]}", answer[0]);
    }

    /** A 1:1 call (job 11). Nothing in the app dials one, so the test starts at the call SDK's entry, RKCloudAV, with
     * the SDK given this test's own app id. The server hands the callee's relay to the engine, which registers
     * there; hanging up while the call is set up ends it with reason 3008, and a second dial meanwhile is refused. */
    @Test
    public void aDialledCallRegistersAtTheRelayAndEndsWhenHungUp() throws Exception {
        java.util.List<String> states = startCallSdk();
        com.zaldavia.jni.call.CallState engine = ((com.zaldavia.jni.call.CallEngine) com.zaldavia.jni.ZaldaViaJNI.getInstance()).getState();
        assertTrue(com.calvodor.av.RKCloudAV.rkCloudAVManager.dial("viewer1", false));
        assertFalse(com.calvodor.av.RKCloudAV.rkCloudAVManager.dial("viewer1", false));
        for (int i = 0; i < 500 && engine.signalServer == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("relay.rkcloud.example:4569", engine.signalServer);
        com.calvodor.av.RKCloudAV.rkCloudAVManager.hangup();
        assertEquals("[CALLING_PREPARE 0, HANGUP 3008]", waitForHangUp(states));
        assertEquals("[viewer1]", LiveRoutes.callees(server).toString());
    }

    /** A call to someone the server cannot reach (no such account) ends at once with reason 3003. */
    @Test
    public void aCallToAnUnknownAccountIsRefused() throws Exception {
        java.util.List<String> states = startCallSdk();
        assertTrue(com.calvodor.av.RKCloudAV.rkCloudAVManager.dial("nobody", true));
        assertEquals("[CALLING_PREPARE 0, HANGUP 3003]", waitForHangUp(states));
    }

    /** A page's CLIENT_JOIN_AV_MEETING (JoinAvMeeting) opens the meeting screen, which dials the room: the meeting
     * SDK asks the server for it (nothing in the app initialises the SDK: this test gives it its own app id). A room
     * the server does not hold ends the meeting, and the screen closes. */
    @Test
    public void joiningARoomTheServerDoesNotHoldClosesTheMeeting() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        com.elnoren.mobile.meeting.MeetingSdkInitializer.getInstance().init(main, "test-app", "test-secret");
        new com.elnoren.mobile.webapp.jsprotocal.JoinAvMeeting(main, null).handleProtocol("{\"id\":77,\"puid\":\"1\"}");
        // Not on Wi-Fi (mobile data): the user confirms the warning first.
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        android.app.Activity meeting = Robolectric.buildActivity(com.elnoren.mobile.meeting.MeetingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 500 && !meeting.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(meeting.isFinishing());
        assertEquals("", com.elnoren.mobile.meeting.MeetingWindowController.getMeetingId()); // hung up, as the end asks
        assertEquals("[77]", LiveRoutes.roomsAsked(server).toString());
    }

    /** Starts the app logged in as viewer1, with the live of the stream on at the server and its pull URL playable. */
    private FragmentActivity viewerWithLiveOn(String stream) throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        LiveRoutes.setLiveStatus(server, stream, 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pullUrl(stream)), new ShadowMediaPlayer.MediaInfo(-1, 0));
        return main;
    }

    private static String pullUrl(String stream) {
        return "http://pull.example/live/" + stream + ".flv";
    }

    /** Waits until the live player plays, and returns what it plays. */
    private static String playingStream() throws InterruptedException {
        for (int i = 0; i < 300 && !LivePlayerManager.getInstance().isPlaying(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return LivePlayerManager.getInstance().getPlayer().getDataSource();
    }

    /** The danmaku service binds for real: Robolectric hands its binder to the replay's connection. */
    private static void bindDanmakuService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), LiveDanmakuService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.buildService(LiveDanmakuService.class).create().get().onBind(bind));
    }

    private static java.util.List<String> startCallSdk() {
        com.calvodor.sdkbase.RKCloud.init(RuntimeEnvironment.getApplication(), "test-app", "test-secret", null);
        com.calvodor.av.RKCloudAV.init(null);
        java.util.List<String> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.calvodor.av.RKCloudAV.setRKCloudAVStateCallBack((state, reason) -> states.add(state + " " + reason));
        return states;
    }

    private static String waitForHangUp(java.util.List<String> states) throws InterruptedException {
        for (int i = 0; i < 500 && !states.toString().contains("HANGUP"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return states.toString();
    }

    /** A wide replay's (1280x720) zoom key turns the screen to landscape; its full screen shows the reward button, which
     * asks the server for the live's number (liveDetail) and opens the reward page for that room. Back turns the screen back.
     * The video surface lies within the player area at the size the replay gives it, before the zoom and on the turned screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aViewerOpensTheRewardPageOfAReplay() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "viewer1", "pass-1");
        LiveRoutes.addReplay(server, "stream-7", 90);
        String m3u8 = "http://replay.example/stream-7.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m3u8), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        bindDanmakuService();
        LiveLauncher.startReplay(main, "{\"streamName\":\"stream-7\",\"liveState\":2,\"puid\":100,\"chatRoomId\":407,"
                + "\"downUrl\":{\"m3u8Url\":\"" + m3u8 + "\"}}", "Course one");
        org.robolectric.android.controller.ActivityController<LaunchLiveActivity> opened = Robolectric.buildActivity(
                LaunchLiveActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        LaunchLiveActivity replay = opened.get();
        pictureSize(1280, 720);
        assertSurfaceInPlayerArea(replay, "target/i75-replay.png");
        replay.findViewById(com.elnoren.mobile.R.id.ibtn_zoom).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, replay.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land"); // the screen turns as asked
        opened.configurationChange();
        assertSurfaceInPlayerArea(replay, "target/i75-replay-zoomed.png");
        android.view.View controls = org.robolectric.util.ReflectionHelpers.getField(((ReplayController) ((android.view.ViewGroup)
                ((android.view.ViewGroup) replay.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getReplay(), "operationLayout");
        android.view.View reward = controls.findViewById(com.elnoren.mobile.R.id.btn_live_reward);
        com.elnoren.mobile.AppStartTest.layOut(replay);
        assertTrue(reward.isShown() && reward.getHeight() > 0);
        reward.performClick();
        Intent page = null;
        for (int i = 0; i < 1500 && page == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        com.elnoren.mobile.webapp.WebViewerParams params = page.getParcelableExtra("webViewerParams");
        assertTrue(params.getPostData(), params.getPostData().startsWith("category=12&puid=100&sid=live501&res="));
        replay.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, replay.getRequestedOrientation());
    }

    /** The replay's stream reports its picture's size, as the player does once it knows it. */
    private static void pictureSize(int width, int height) {
        android.media.MediaPlayer media = org.robolectric.util.ReflectionHelpers.getField(LivePlayer2.getInstance().getPlayer(), "player");
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(media), "videoWidth", width);
        org.robolectric.util.ReflectionHelpers.setField(shadowOf(media), "videoHeight", height);
        ((android.media.MediaPlayer.OnVideoSizeChangedListener) org.robolectric.util.ReflectionHelpers.getField(media,
                "mOnVideoSizeChangedListener")).onVideoSizeChanged(media, width, height);
    }

    /** Lays the screen out at its present size (turned or not), saves it, and checks that the video surface is drawn
     * at the size the replay gives it, within the part of its player area (player_content) that shows. */
    private static void assertSurfaceInPlayerArea(LaunchLiveActivity activity, String shot) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        int width = activity.getResources().getDisplayMetrics().widthPixels, height = activity.getResources().getDisplayMetrics().heightPixels;
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            screen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.view.View surface = activity.findViewById(com.elnoren.mobile.R.id.sv_player);
        assertEquals(surface.getLayoutParams().width + "x" + surface.getLayoutParams().height, surface.getWidth() + "x" + surface.getHeight());
        android.graphics.Rect area = new android.graphics.Rect();
        assertTrue(activity.findViewById(com.elnoren.mobile.R.id.player_content).getGlobalVisibleRect(area));
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        android.graphics.Rect drawn = new android.graphics.Rect(at[0], at[1], at[0] + surface.getWidth(), at[1] + surface.getHeight());
        assertTrue(drawn + " in " + area, surface.isShown() && surface.getWidth() > 0 && area.contains(drawn));
    }
}
