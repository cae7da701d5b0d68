/*
 * Drives the office screens end to end under Robolectric against an in-process AppServer. Each
 * test starts the launcher, logs in, and opens a screen through the same entry the app uses.
 * Because Robolectric only records a started activity or service, the test pops the intent and
 * builds the component itself. Background work is awaited by loops that sleep 10 ms and idle the
 * main looper, then assertions check the local store, the views and the records OfficeRoutes holds
 * on the server. Each test gets a fresh server, but app singletons and databases persist between
 * tests, which the tests allow for.
 */
package com.elnoren.mobile.mobileoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDao;
import com.elnoren.mobile.webapp.WebAppJobsTest;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.landicorp.android.band.services.LDDeviceOperatorServices;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.mobile.wifi.WiFiPunchMainActivity;
import com.elnoren.mobile.wifi.location.WifiPunchUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.AppServer;
import server.OfficeRoutes;

/** The office jobs from the launcher: the me tab's to-do list; the punch clock's records, punching over Wi-Fi and reminders; the approval assistant. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {

    /**
     * Set up fresh for each test in setUp and stopped in tearDown; OfficeRoutes helpers read and
     * seed the records this instance holds.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before addAccount; office1 / pass-1 is the login most tests
        // use.
        server = AppServer.start();
        server.addAccount("office1", "pass-1", "Office One");
    }

    @After
    public void tearDown() {
        // AccountManager is a process-wide singleton, so without this logout the current account
        // would carry into the next test's launcher before its own login.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void aToDoAddedFromTheMeTabIsSavedAndListed() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "office1", "pass-1");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        // The tab is found by its tag rather than its position. The idle lets the tab switch and
        // its fragment transaction run before the to-do list is started.
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        // The me tab's to-do row (R.id.mySchedule) runs this once the user is logged in.
        com.elnoren.mobile.mobileoa.schedule.ScheduleHelper.startList(main);
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity pops the intent the app started; Robolectric does not run it, so
        // the next line builds ScheduleListActivity from that intent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScheduleListActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity list = Robolectric.buildActivity(ScheduleListActivity.class, opened).setup().get();
        list.findViewById(R.id.schedule_add).performClick();
        // The add button opens a dialog; the title field and the OK button are both looked up on
        // the latest dialog, so no other dialog may open in between.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_schedule_title).setText("Hand in the report");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_schedule_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        // State 0 selects the open to-dos (the next test reads state 1 as done), filtered by the
        // logged-in user's uid.
        List<ScheduleInfo> open = ScheduleDao.getInstance(list).listSchedulesByStateHappenTime(0, uid);
        assertEquals(1, open.size());
        assertEquals("Hand in the report", open.get(0).getTitle());
        // The list fragment's root view is itself the RecyclerView, so its adapter count is what
        // the screen shows.
        RecyclerView shown = (RecyclerView) list.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView();
        assertEquals(1, shown.getAdapter().getItemCount());
        // Synced to the to-do service (ScheduleLabelSync.addToServer): the row keeps the server's id.
        for (int i = 0; i < 500 && ScheduleDao.getInstance(list).getScheduleById(open.get(0).getCid()).getSid() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<java.util.Map<String, Object>> held = OfficeRoutes.todosOf(server, uid);
        assertEquals(1, held.size());
        assertEquals("Hand in the report", held.get(0).get("title"));
        // The server's id for the to-do must equal the sid stored on the local row, which shows
        // that the answer was written back to the row that was posted.
        assertEquals(held.get(0).get("id"), ScheduleDao.getInstance(list).getScheduleById(open.get(0).getCid()).getSid());
    }

    /** Of two open to-dos, the one ticked in the list is done and the other stays open. */
    @Test
    public void aToDoTickedInTheListIsDoneAndTheOtherStaysOpen() throws Exception {
        // office1's to-do from the previous test could still be in the table and would make the
        // open count 2 instead of 1, so this test uses its own account.
        server.addAccount("office2", "pass-2", "Office Two"); // a list of its own: the to-do table outlives a test
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "office2", "pass-2");
        com.elnoren.mobile.mobileoa.schedule.ScheduleHelper.startList(main);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity list = Robolectric.buildActivity(ScheduleListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        for (String title : new String[] {"Hand in the report", "Book the room"}) {
            list.findViewById(R.id.schedule_add).performClick();
            ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.et_schedule_title).setText(title);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_schedule_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView shown = (RecyclerView) list.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView();
        // Lays the list out so that findViewHolderForAdapterPosition(0) has a bound holder; before
        // layout no holder exists for the position.
        com.elnoren.mobile.AppStartTest.layOut(list);
        android.view.View first = shown.findViewHolderForAdapterPosition(0).itemView;
        // The ticked title is read from the row rather than assumed, because the order of the two
        // rows is the list's own choice.
        String ticked = ((android.widget.TextView) first.findViewById(R.id.schedule_title)).getText().toString();
        first.findViewById(R.id.schedule_done_state).performClick();
        com.elnoren.mobile.AppStartTest.layOut(list);

        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        List<ScheduleInfo> open = ScheduleDao.getInstance(list).listSchedulesByStateHappenTime(0, uid);
        List<ScheduleInfo> done = ScheduleDao.getInstance(list).listSchedulesByStateHappenTime(1, uid);
        assertEquals(1, done.size());
        assertEquals(ticked, done.get(0).getTitle());
        assertEquals(1, open.size());
        // Ticking changes the row's state but not its presence: the adapter still shows both
        // to-dos.
        assertEquals(2, shown.getAdapter().getItemCount());
    }

    @Test
    public void thePunchClockListsTheUsersPunchesOfToday() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "office1", "pass-1");
        Account me = AccountManager.getInstance().getCurrentAccount();
        // The punch time and date key use the same Beijing-time helpers the clock screen uses, so
        // the seeded record falls on the screen's "today".
        long now = WifiPunchUtil.getBeijingTimeMillis();
        OfficeRoutes.addPunch(server, me.getFid(), me.getPuid(), WifiPunchUtil.formatDate(now), now, "Office-5G");
        // A punch by another user in the same department. The list must leave it out, which makes
        // the expected count 1, not 2.
        OfficeRoutes.addPunch(server, me.getFid(), "someone-else", WifiPunchUtil.formatDate(now), now, "Office-5G");

        // As an attendance card (attachment type 43) opens it: the user's own records of today.
        WifiPunchUtil.startPunchMainActivity(main, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WiFiPunchMainActivity clock = Robolectric.buildActivity(WiFiPunchMainActivity.class, opened).setup().get();
        // The first RecyclerView in a depth-first walk of the window's views is taken as the punch
        // list.
        RecyclerView list = find(clock.getWindow().getDecorView(), RecyclerView.class);
        // Waits up to 3 s for the records to load; if none arrive, the count assertion below
        // fails.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theApprovalAssistantListsTheUsersApprovalsAndMarksAnOpenedOneRead() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "office1", "pass-1");
        Account me = AccountManager.getInstance().getCurrentAccount();
        // The returned map is the server's live record of the approval. The wait below reads its
        // readStatus directly, so it sees the app's mark-read call as soon as the server stores
        // it.
        java.util.Map<String, Object> leave = OfficeRoutes.addApproval(server, me.getFid(), me.getPuid(), "Leave request");
        // Another user's approval in the same department; it must not be listed, so exactly one
        // row is expected.
        OfficeRoutes.addApproval(server, me.getFid(), "someone-else", "Not mine");

        // As the messages tab's approval conversation (type 25) opens it (ConversationListFragment.openApproval).
        com.elnoren.mobile.app.ActivityLauncher.launchFragment(main,
                new Intent(main, com.elnoren.mobile.mobileoa.approval.ApprovalFragment.class));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity class comes from the intent's component because launchFragment picks the
        // host activity itself; the raw cast is unchecked.
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends android.app.Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
        android.widget.ListView list = (android.widget.ListView) host.findViewById(R.id.lv_approval);
        // The adapter's count includes header and footer views, so data has arrived only once the
        // count exceeds them. The wait is up to 3 s.
        for (int i = 0; i < 300 && list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The first data row sits right after the headers, so its position equals the header
        // count.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list, position, list.getItemIdAtPosition(position));
        for (int i = 0; i < 300 && !Boolean.TRUE.equals(leave.get("readStatus")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, leave.get("readStatus"));
    }

    @Test
    public void thePunchButtonSetsTheAlarmOfTheUsersDailyReminder() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "office1", "pass-1");
        Account me = AccountManager.getInstance().getCurrentAccount();
        com.elnoren.mobile.wifi.bean.RemindInfo remind = new com.elnoren.mobile.wifi.bean.RemindInfo();
        remind.setPuid(me.getPuid());
        remind.setTitle("Punch in");
        // The reminder repeats daily and was due an hour ago. Its next time must therefore fall
        // within the next 24 h: at 10:00 with a reminder time of 09:00, the next one is 09:00
        // tomorrow, 23 h ahead.
        remind.setLooperType(com.elnoren.mobile.wifi.bean.RemindInfo.Looper.EVERY_DAY.ordinal());
        remind.setRemindTime(System.currentTimeMillis() - 3600 * 1000);
        com.elnoren.mobile.wifi.datarepository.RemindRepository reminds =
                com.elnoren.mobile.wifi.datarepository.RemindRepository.getInstance(main);
        // The returned row id is used below to re-read the reminder's happen time.
        long id = reminds.insertRemindInfo(remind);

        WifiPunchUtil.startPunchMainActivity(main, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WiFiPunchMainActivity clock = Robolectric.buildActivity(WiFiPunchMainActivity.class, opened).setup().get();
        // The first Button in the window's view tree is taken as the punch button.
        find(clock.getWindow().getDecorView(), android.widget.Button.class).performClick();
        // Starting the service is only recorded, so the test checks its class and then creates it
        // and runs one start command (flags 0, startId 1) itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.elnoren.mobile.wifi.AutoSetReminderService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(com.elnoren.mobile.wifi.AutoSetReminderService.class, service).create().startCommand(0, 1);
        // A happen time of 0 means the service has not yet scheduled the reminder; this polls for
        // up to 3 s.
        for (int i = 0; i < 300 && reminds.getRemindInfo(id).getHappenTime() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long next = reminds.getRemindInfo(id).getHappenTime();
        org.junit.Assert.assertTrue(next > System.currentTimeMillis() && next < System.currentTimeMillis() + 24 * 3600 * 1000);
        android.app.AlarmManager alarms = (android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE);
        // The alarm the service set must fire at exactly the happen time it stored on the
        // reminder.
        assertEquals(next, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void thePunchButtonPunchesOverTheDepartmentsWifi() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "office1", "pass-1");
        Account me = AccountManager.getInstance().getCurrentAccount();
        long now = WifiPunchUtil.getBeijingTimeMillis();
        // An earlier punch today, so after the button the server should hold two punches for the
        // user, with the new one second.
        OfficeRoutes.addPunch(server, me.getFid(), me.getPuid(), WifiPunchUtil.formatDate(now), now, "Office-5G");
        // This BSSID is the department's Wi-Fi; the phone's connection below reports the same
        // value, and that match is the case under test.
        OfficeRoutes.addDeptWifi(server, me.getFid(), "aa:bb:cc:dd:ee:01");
        // The user's quick-punch setting, all day; the phone on the office Wi-Fi with location on.
        WifiPunchUtil.setQuickPunchEnabled(main, true);
        // Start "0,0" and end "23,59" span the whole day, so the quick-punch window is open
        // whatever the time the test runs.
        WifiPunchUtil.setQuickPunchStartTime(main, "0,0");
        WifiPunchUtil.setQuickPunchEndTime(main, "23,59");
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Both the active network and the Wi-Fi entry are set, so checks through either call see a
        // connected Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(info).setSSID("Office-5G");
        shadowOf((android.net.wifi.WifiManager) main.getApplicationContext()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
        android.location.LocationManager location = (android.location.LocationManager)
                main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is reported enabled to match the "location on" state the comment above describes.
        shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        WifiPunchUtil.startPunchMainActivity(main, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WiFiPunchMainActivity clock = Robolectric.buildActivity(WiFiPunchMainActivity.class, opened).setup().get();
        find(clock.getWindow().getDecorView(), android.widget.Button.class).performClick();
        // Waits up to 5 s for the second punch to reach the server.
        for (int i = 0; i < 500 && OfficeRoutes.punchesOf(server, me.getPuid()).size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, OfficeRoutes.punchesOf(server, me.getPuid()).size());
        // Index 1 is the punch just made; it carries the SSID set at the phone's connection.
        assertEquals("Office-5G", OfficeRoutes.punchesOf(server, me.getPuid()).get(1).get("wifiName"));
    }

    @Test
    public void thePagesBandProtocolReadsStepsSetsAnAlarmAndUpdatesTheBandsFirmware() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is set up before the band is touched: the connect permission is granted, the
        // BLE feature is present and the default adapter is on.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setState(android.bluetooth.BluetoothAdapter.STATE_ON);
        // band.tags maps a tag number to the bytes the band holds under it; the test seeds three
        // tags here and later reads and overwrites the alarm tag.
        BandStandIn band = new BandStandIn("00:11:22:33:44:55");
        band.tags.put(57099, new byte[] {0x1F, 0x40});       // today's steps: 8000
        band.tags.put(48904, new byte[] {0, 0, 0x01, 0x2C}); // calories: 300
        band.tags.put(48903, new byte[] {0, 0, 0x17, 0x70}); // distance: 6000
        // The system binds the band service for the SDK's messenger.
        android.os.IBinder binder = Robolectric.buildService(LDDeviceOperatorServices.class).create().get().onBind(null);
        // Registering the binder means a bindService call for this component returns it directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, LDDeviceOperatorServices.class), binder);
        WebAppViewerFragment page = WebAppJobsTest.homePage((FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher());

        WebAppJobsTest.postFromPage(page, "CLINE_WIDH_LAKALA_BAND", "{\"cmd\":65280,\"address\":\"00:11:22:33:44:55\"}");
        // Each command's answer is the script the page last evaluated that contains the command's
        // number; the command that names the address must report result 1 before the steps are
        // read.
        assertTrue(bandAnswer(page, "\"cmd\":65280").contains("\"result\":1"));
        WebAppJobsTest.postFromPage(page, "CLINE_WIDH_LAKALA_BAND", "{\"cmd\":71}");
        String steps = bandAnswer(page, "\"cmd\":71");
        // The band's data is a JSON string nested inside the answer's JSON, so its quotes show up
        // backslash-escaped, hence the escaped key in the check.
        assertTrue(steps, steps.contains("\"result\":1") && steps.contains("Steps\\\":8000"));

        // An alarm set from the page is kept on the band under its tag (ALARM1 = 0xDF60) and read back from there.
        WebAppJobsTest.postFromPage(page, "CLINE_WIDH_LAKALA_BAND", "{\"cmd\":40971,\"ldAlarmIdEnum\":\"ALARM1\","
                + "\"ldAlarmClockRecord\":{\"hour\":7,\"minute\":30,\"isOpen\":true,\"title\":\"Run\",\"alarmClockRepeats\":{}}}");
        assertTrue(bandAnswer(page, "\"cmd\":40971").contains("\"result\":1"));
        // The bytes the band now holds under the alarm tag are compared as upper-case hex, so the
        // write is checked on the band's side, not in the page's answer.
        assertEquals("0730800352756E", com.landicorp.robert.comm.util.StringUtil.byte2HexStr(band.tags.get(0xDF60)).toUpperCase());
        // The tag is overwritten after the write, so the values asserted on the next read can only
        // come from the band's stored bytes, not from the alarm just set.
        band.tags.put(0xDF60, new byte[] {0x06, 0x45, 0x00, 0x02, 'U', 'p'});
        WebAppJobsTest.postFromPage(page, "CLINE_WIDH_LAKALA_BAND", "{\"cmd\":40972,\"ldAlarmIdEnum\":\"ALARM1\"}");
        String alarm = bandAnswer(page, "\"cmd\":40972");
        assertTrue(alarm, alarm.contains("\\\"hour\\\":6") && alarm.contains("\\\"minute\\\":45") && alarm.contains("Up"));

        // The card side (job 6) over the linked band, from the secure-element service (nothing in the app starts it):
        // the reader sees the band, but no slot number is stated for the band's card commands, so no APDU reaches
        // the card and the CPLC read answers nothing.
        final Object[] card = {null, "unread"};
        com.landicorp.android.band.openmobileapi.LDSEServiceFactory.newInstance(app, service -> {
            card[0] = service.getReaders()[0].isSecureElementPresent();
            try {
                card[1] = new com.landicorp.android.band.unionpay.LDUnionPayServiceAPI().getCPLCInfo(service.getReaders());
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });
        // Waits up to 15 s for the callback to replace the "unread" marker.
        for (int i = 0; i < 1500 && "unread".equals(card[1]); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, card[0]);
        org.junit.Assert.assertNull(card[1]);

        // A firmware file in the bind-data folder goes to the band block by block (job 8).
        byte[] image = new byte[6000];
        // A fixed seed gives the same 6000-byte image on every run.
        new java.util.Random(8).nextBytes(image);
        // The name given in downloadDate is looked up in this folder, so the file must be written
        // there before the command is posted.
        java.io.File file = new java.io.File(com.elnoren.mobile.webapp.LakalaBandManager.BIND_DATA_PATH, "band.bin");
        // Creates the folder if it is missing; Files.write would fail without it.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), image);
        WebAppJobsTest.postFromPage(page, "CLINE_WIDH_LAKALA_BAND",
                "{\"cmd\":40966,\"address\":\"00:11:22:33:44:55\",\"downloadDate\":{\"name\":\"band.bin\"}}");
        // Waits for the event carrying status 3, then checks that it answers the firmware command
        // and that the band saw the transfer end.
        String update = bandAnswer(page, "status\\\":3");
        assertTrue(update, update.contains("\"cmd\":40966") && band.firmwareDone);
        // The blocks the band received, joined in order, must equal the image byte for byte.
        org.junit.Assert.assertArrayEquals(image, band.firmware.toByteArray());
        band.stop();
    }

    /** The page's last band event once it is the answer to the command (bounded wait). */
    private static String bandAnswer(WebAppViewerFragment page, String cmd) throws Exception {
        // Polls up to 1500 × 10 ms = 15 s, idling the looper each time and re-reading only the
        // last evaluated script. A matching answer that a later script replaces before the poll
        // reads it is missed.
        String script = null;
        for (int i = 0; i < 1500 && (script == null || !script.contains(cmd)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            script = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        }
        // String.valueOf turns a null script into "null", so a caller's contains check fails
        // instead of throwing.
        return String.valueOf(script);
    }

    /**
     * Depth-first and pre-order: the view itself is tested first, then each child subtree in child
     * order. The first match is returned, or null if the tree holds no view of the type.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
