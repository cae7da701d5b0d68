/*
 * Drives the cloud disk end to end under Robolectric, against an in-process AppServer whose
 * CloudDiskRoutes hold the files, shares, chapters and packages each test sets up and then
 * inspects. Each test logs in through the launcher and copies the session cookie to the disk's
 * hosts. It then reaches a screen by tapping the app's own views. Activities the app starts are
 * built from their recorded intents with Robolectric.buildActivity, and their results are handed
 * back with receiveResult. Network work is awaited with settle or with loops that poll a condition
 * for a bounded number of rounds.
 */
package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elnoren.mobile.AppStartTest;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudFileSelector;
import com.elnoren.mobile.clouddisk.ui.CloudBatchEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDiskListAdapter;
import com.elnoren.mobile.clouddisk.ui.CloudEditActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudSearchActivity;
import com.elnoren.mobile.clouddisk.ui.CloudSharePersonListActivity;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.library.widget.CToolbar;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import server.AppServer;
import server.CloudDiskRoutes;

/**
 * The cloud disk's jobs from the launcher: the "me" tab's cloud row opens CloudFileListActivity, whose
 * CloudFragment lists the user's folders over https (AppServer's TLS tunnel).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobsTest {

    /**
     * A fresh in-process server for each test, started in setUp and stopped in tearDown.
     */
    private AppServer server;
    /**
     * Id of the account cloud1, which owns most of the files the tests add with disk.add.
     */
    private String puid;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // The login helper signs in with these credentials, so every test runs as this account.
        puid = server.addAccount("cloud1", "pass-1", "Cloud One");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app, logs in and copies the session cookie to the cloud disk's hosts. */
    private static FragmentActivity loginAndShareSession() throws Exception {
        // The launcher's main activity hosts the me and home tabs that the helpers below look up.
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "cloud1", "pass-1");
        // The disk talks to three hosts, and each one is given the login cookie here.
        AppStartTest.shareSession("https://pan.cloud.example/");
        AppStartTest.shareSession("https://clouddisk.example/"); // the upload and download host
        AppStartTest.shareSession("https://pan.cloud-disk.example/"); // the folder chooser's host
        return main;
    }

    /** Logs in, copies the session cookie to the cloud hosts, and opens the cloud disk from the me tab. */
    private FragmentActivity openCloudDisk() throws Exception {
        FragmentActivity main = loginAndShareSession();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        // Checks the me tab's radio button, found by its tag. The idle() that follows runs the
        // queued main-thread work, so the me fragment exists before it is looked up.
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        // The tab ignores a tap within 500 ms of the last (a static time); Robolectric's clock restarts each
        // test, so it moves on by the JVM's real uptime, keeping taps of successive tests apart as in real time.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(
                java.time.Duration.ofMillis(java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime()));
        // Tapping the cloud row starts CloudFileListActivity through the application. Robolectric
        // only records that start, so the test checks the intent and builds the activity itself.
        main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.yunPan).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudFileListActivity.class.getName(), opened.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its fragment begins
        // loading the list.
        return Robolectric.buildActivity(CloudFileListActivity.class, opened).setup().get();
    }

    /**
     * Lets background threads and the main thread both move forward. Each round sleeps 10 ms of
     * real time so network threads can run, then runs the main looper's tasks due within the next
     * 10 ms of the paused clock. For example, settle(100) gives about a second to each.
     */
    private static void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the clock keeps pace
        }
    }

    /** The names the cloud list shows, in order. */
    private static java.util.List<String> shown(FragmentActivity cloud) {
        // getOriginAdapter returns the adapter beneath the header and footer wrapper. Index 0 is
        // therefore the first item, not the search bar that heads the list.
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        CloudDiskListAdapter adapter = (CloudDiskListAdapter) list.getOriginAdapter();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    @Test
    public void browseListsTheUsersTopFolders() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // The user gets two root folders, Docs and Photos, plus a file inside Docs; another
        // account gets a root folder of its own. Only the user's two root folders must show, Docs
        // before Photos.
        String docs = disk.add(puid, "", "Docs", false).resid;
        disk.add(puid, docs, "inner.txt", true);
        disk.add(puid, "", "Photos", false);
        disk.add("someone-else", "", "Not mine", false);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        assertEquals(Arrays.asList("Docs", "Photos"), shown(cloud));
    }

    /** Clicks the item text of the add menu (the toolbar's second right action). */
    private static void addMenu(FragmentActivity cloud, int text) {
        // The activity's decor view contains its own toolbar, so the page form of addMenu can
        // search it.
        addMenu(cloud, cloud.getWindow().getDecorView(), text);
    }

    /** Clicks the item text of the add menu of the page (the toolbar in it). */
    private static void addMenu(FragmentActivity cloud, View page, int text) {
        ((CToolbar) page.findViewById(R.id.title_bar)).getRightAction2().performClick();
        // Tapping the toolbar's second right action opens a popup. Robolectric keeps the latest
        // popup window, and its lv_menu lists the menu labels as strings.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_menu);
        // Walks the positions until the item equals the label text of the given string resource.
        int item = 0;
        while (!cloud.getString(text).equals(menu.getItemAtPosition(item))) {
            item++;
        }
        // performItemClick with a null view still fires the list's item-click listener for that
        // position and id.
        menu.performItemClick(null, item, item);
    }

    /** Types name into the edit screen the cloud list started, saves, and hands its result back. */
    private static void saveInEditor(FragmentActivity cloud, String name) throws Exception {
        // The cloud list starts the editor for a result. The shadow records that start instead of
        // launching the activity.
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(CloudEditActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(CloudEditActivity.class, started.intent).setup().get();
        // The editor's content root holds a form: child 0 is the name field and child 1 is the
        // save control.
        ViewGroup form = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        // Saving goes through the server. The loop waits up to 300 settle rounds for the editor to
        // finish.
        for (int i = 0; i < 300 && !edit.isFinishing(); i++) {
            settle(1);
        }
        // Delivers the editor's result code and intent to the cloud list as onActivityResult
        // would. The settle afterwards lets the list take in the change.
        shadowOf(cloud).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle(50);
    }

    /** Logs in and opens the unit disk as a home page's CLIENT_OPEN_CLOUD_DISK opens it. */
    private static FragmentActivity openUnitDisk() throws Exception {
        FragmentActivity main = loginAndShareSession();
        // Keeps the last WebAppViewerFragment found among the home tab's child fragments.
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = null;
        for (android.support.v4.app.Fragment child : main.getSupportFragmentManager().findFragmentByTag("home")
                .getChildFragmentManager().getFragments()) {
            home = child instanceof com.elnoren.mobile.webapp.ui.WebAppViewerFragment ? (com.elnoren.mobile.webapp.ui.WebAppViewerFragment) child : home;
        }
        // handleProtocol reports whether the page call was handled. With cloudType 0 it opens the
        // unit disk, as the tests that use this helper show.
        assertTrue(home.handleProtocol("CLIENT_OPEN_CLOUD_DISK", "{\"cloudType\":0}"));
        FragmentActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settle(100);
        return cloud;
    }

    /**
     * A page's CLIENT_OPEN_CLOUD_DISK opens the unit disk: the unit's folders, not the user's own; a folder made from
     * its add menu goes onto the unit disk, and a name the disk holds already is refused with the server's reason.
     */
    @Test
    public void theUnitDiskListsAndMakesTheUnitsFolders() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        String colleague = server.addAccount("cloud2", "pass-2", "Cloud Two");
        // addUnit files Timetables under the unit id (fid) of cloud1's account at parent "0",
        // added by the colleague. Private belongs to the user alone and must not appear on the
        // unit disk.
        disk.addUnit(server.account("cloud1").fid, colleague, "0", "Timetables", false);
        disk.add(puid, "", "Private", false);
        FragmentActivity cloud = openUnitDisk();
        assertEquals(Arrays.asList("Timetables"), shown(cloud));
        addMenu(cloud, R.string.create_folder);
        saveInEditor(cloud, "Exams");
        // The newest server resource is the folder just made. Its unit id and parent "0" show it
        // went to the unit disk's top level.
        CloudDiskRoutes.Res made = disk.files.get(disk.files.size() - 1);
        assertEquals("Exams|" + server.account("cloud1").fid + "|0", made.name + "|" + made.unit + "|" + made.parentId);
        assertTrue(shown(cloud).contains("Exams"));

        // Tries the same name again, this time without waiting for a result. The server's refusal
        // should arrive as a toast, and the editor must stay open.
        addMenu(cloud, R.string.create_folder);
        Intent started = shadowOf(cloud).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(CloudEditActivity.class, started).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Exams");
        form.getChildAt(1).performClick();
        // Polls for the exact toast text for at most 300 rounds, then asserts it once more so that
        // a timeout fails the test.
        for (int i = 0; i < 300 && !org.robolectric.shadows.ShadowToast.showedToast("a folder of that name exists here"); i++) {
            settle(1);
        }
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("a folder of that name exists here"));
        assertTrue(!edit.isFinishing());
    }

    /** The unit disk's add menu is there at once: a document upload picked before its list has come goes to the top ("0"). */
    @Test
    public void theUnitDisksDocumentUploadBeforeItsListCameGoesToTheTop() throws Exception {
        // Nothing is settled after opening, so the add menu and the upload popup are used before
        // the list request has answered.
        FragmentActivity main = loginAndShareSession();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
        assertTrue(home.handleProtocol("CLIENT_OPEN_CLOUD_DISK", "{\"cloudType\":0}"));
        FragmentActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        addMenu(cloud, R.string.cloud_upload_file);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.document).performClick();
        // Even with no folder loaded yet, the document picker is started with folderId "0", the
        // unit disk's top level.
        assertEquals("0", shadowOf(cloud).getNextStartedActivityForResult().intent.getStringExtra("folderId"));
    }

    @Test
    public void createFolderFromTheAddMenu() throws Exception {
        CloudDiskRoutes.of(server).add(puid, "", "Docs", false);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        addMenu(cloud, R.string.create_folder);
        saveInEditor(cloud, "Reports");

        // Docs is entry 0 on the server, so entry 1 is the new folder.
        CloudDiskRoutes.Res made = CloudDiskRoutes.of(server).files.get(1);
        assertEquals("Reports", made.name);
        assertEquals(false, made.isfile);
        // The new folder is listed first, ahead of the existing Docs.
        assertEquals(Arrays.asList("Reports", "Docs"), shown(cloud));
    }

    @Test
    public void renameFromTheRowsSwipeMenu() throws Exception {
        // Keeps the server's Res object itself. The rename changes that object's name in place,
        // which is why docs.name can be checked afterwards.
        CloudDiskRoutes.Res docs = CloudDiskRoutes.of(server).add(puid, "", "Docs", false);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        // Swipe menu item 1 is rename, and it opens the same editor that create does.
        swipeMenu(cloud, 1);
        saveInEditor(cloud, "Documents");

        assertEquals("Documents", docs.name);
        assertEquals(Arrays.asList("Documents"), shown(cloud));
    }

    /** Taps the swipe menu item (move, rename, delete) of the first row. */
    private static void swipeMenu(FragmentActivity cloud, int item) {
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        // getHeaderCount skips the search bar row, giving the first item's row. Its swipe_right
        // container holds the menu buttons in order: move, rename, delete.
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView;
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(item).performClick();
    }

    @Test
    public void deleteFromTheSwipeMenuTakesWhatTheFolderHolds() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        String docs = disk.add(puid, "", "Docs", false).resid;
        // Docs holds inner.txt. Deleting Docs must remove inner.txt on the server too, leaving
        // Photos as the one resource.
        disk.add(puid, docs, "inner.txt", true);
        disk.add(puid, "", "Photos", false);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        // Item 2 is delete. It asks first in a ConfirmDialog, and the dialog's positive button
        // sends the request.
        swipeMenu(cloud, 2);
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getPositiveButton().performClick();
        settle(100);

        assertEquals(1, disk.files.size());
        assertEquals("Photos", disk.files.get(0).name);
        assertEquals(Arrays.asList("Photos"), shown(cloud));
    }

    @Test
    public void moveIntoAFolderPickedInTheChooser() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // Photos is added first, so it is the first row that swipeMenu acts on.
        CloudDiskRoutes.Res photos = disk.add(puid, "", "Photos", false);
        String docs = disk.add(puid, "", "Docs", false).resid;
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        swipeMenu(cloud, 0); // Photos
        Intent started = shadowOf(cloud).getNextStartedActivityForResult().intent;
        assertEquals(CloudChooseFolderActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, started).setup().get();
        // The chooser lists a root row and then the user's folders. Tapping a folder returns it as
        // the move target, and the move is sent.
        settle(100);
        android.support.v7.widget.RecyclerView folders = (android.support.v7.widget.RecyclerView) chooser.findViewById(R.id.recycler_view);
        folders.findViewHolderForAdapterPosition(2).itemView.performClick(); // the root row, Photos, Docs
        settle(100);

        // Once the move is done, the chooser has closed, Photos' parent on the server is Docs, and
        // the root list shows Docs alone.
        assertTrue(chooser.isFinishing());
        assertEquals(docs, photos.parentId);
        assertEquals(Arrays.asList("Docs"), shown(cloud));
    }

    @Test
    public void searchFindsNamesInAnyFolder() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        String docs = disk.add(puid, "", "Docs", false).resid;
        // The matches differ in letter case, and one sits inside Docs. Another account's
        // report.pdf must not match, and the Photos folder has no match in its name.
        disk.add(puid, docs, "Report 2026.txt", true);
        disk.add(puid, "", "old report.doc", true);
        disk.add(puid, "", "Photos", false);
        disk.add("someone-else", "", "report.pdf", true);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        assertEquals(Arrays.asList("Report 2026.txt", "old report.doc"), shown(search(cloud, "report")));
    }

    /** Taps the search bar heading the cloud list, searches the keyword; returns the search screen. */
    private static FragmentActivity search(FragmentActivity cloud, String keyword) throws Exception {
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        // The search screen is started for a result, and the test builds it from that recorded
        // intent.
        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // the search bar heads the list
        Intent started = shadowOf(cloud).getNextStartedActivityForResult().intent;
        FragmentActivity search = Robolectric.buildActivity(CloudSearchActivity.class, started).setup().get();
        // Lets the search screen finish starting before the keyword is typed.
        settle(20);
        ViewGroup root = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the root's first row holds the keyword field.
        EditText field = (EditText) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        field.setText(keyword);
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle(100);
        return search;
    }

    /** The unit disk's search finds the unit's items in any of its folders, and none of the user's own. */
    @Test
    public void theUnitDisksSearchFindsTheUnitsItems() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        String fid = server.account("cloud1").fid;
        // Terms is a unit folder at the top, and one of the two matches sits inside it. Matches in
        // another unit and in the user's own disk must both be left out.
        String terms = disk.addUnit(fid, puid, "0", "Terms", false).resid;
        disk.addUnit(fid, puid, terms, "Timetable autumn.xls", true);
        disk.addUnit(fid, puid, "0", "Exam timetable.doc", true);
        disk.addUnit("another-unit", puid, "0", "Old timetable.doc", true);
        disk.add(puid, "", "my timetable.txt", true);
        FragmentActivity search = search(openUnitDisk(), "timetable");

        assertEquals(Arrays.asList("Timetable autumn.xls", "Exam timetable.doc"), shown(search));
    }

    /** Taps download in the details screen started by intent; returns the file it hands the player. */
    private static java.io.File downloadInDetails(Intent started) throws Exception {
        // The path of the opening Intent's data URI is the downloaded file on disk.
        return new java.io.File(openedInDetails(started).getData().getPath());
    }

    /** Taps download in the details screen started by intent; returns the Intent it opens the file with. */
    private static Intent openedInDetails(Intent started) throws Exception {
        // The downloader keeps its _token for the process's life; each test's server issues its own.
        java.lang.reflect.Field token = com.elnoren.mobile.clouddisk.invite.CloudFileDownloader.class.getDeclaredField("token");
        token.setAccessible(true);
        // Setting the static field to null clears the token left by an earlier test in this
        // process.
        token.set(null, null);
        Activity details = Robolectric.buildActivity(CloudDetailsActivity.class, started).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        // The manifest declares okdownload's provider, but Robolectric creates no providers by itself;
        // and its storage reports no free space unless told (okdownload checks before it writes).
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class,
                "com.elnoren.mobile.com.liulishuo.okdownload");
        // Reports 100 blocks total, free and available at the download home folder, so
        // okdownload's free-space check passes.
        org.robolectric.shadows.ShadowStatFs.registerStats(com.elnoren.util.AppConfig.homeFolder, 100, 100, 100);
        form.getChildAt(4).performClick(); // name, size, type, status, download
        Intent play = null;
        // Polls for up to 500 rounds for the next started activity. The result stays null if
        // nothing opens, which the deleted-file test relies on.
        for (int i = 0; i < 500 && play == null; i++) {
            settle(1);
            play = shadowOf(details).getNextStartedActivity();
        }
        return play;
    }

    /** An EPUB file opened: downloaded, it opens in the reader module's EPUB reader (IReaderService). */
    @Test
    public void openingAnEpubFileDownloadsItAndOpensItInTheReader() throws Exception {
        // A Res's content is the bytes the download route serves for it.
        CloudDiskRoutes.of(server).add(puid, "", "story.epub", true).content = "pages of the story".getBytes("UTF-8");
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView;
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        Intent reader = openedInDetails(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The reader receives a CBook whose title is the file name without its extension and whose
        // path holds the downloaded bytes.
        assertEquals(com.elnoren.reader.epub.EpubActivity.class.getName(), reader.getComponent().getClassName());
        com.elnoren.router.reader.bean.CBook book = reader.getParcelableExtra(com.elnoren.reader.CReader.ARGS_CBOOK);
        assertEquals("story", book.getTitle());
        assertEquals("pages of the story", new String(java.nio.file.Files.readAllBytes(new java.io.File(book.getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void openingAFileDownloadsItsBytesAndPlaysIt() throws Exception {
        CloudDiskRoutes.Res clip = CloudDiskRoutes.of(server).add(puid, "", "clip.mp4", true);
        clip.content = "frames of the clip".getBytes("UTF-8");
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView;
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        java.io.File file = downloadInDetails(started);

        // The downloaded file keeps the name it has in the cloud list.
        assertEquals("clip.mp4", file.getName());
        assertEquals("frames of the clip", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** A file deleted on the server since the list loaded: no link comes back, so nothing is fetched and the screen says so. */
    @Test
    public void aFileDeletedSinceTheListLoadedIsNotDownloadedAndSaysSo() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // The list will show clip.mp4 as usual.
        disk.add(puid, "", "clip.mp4", true).content = "frames of the clip".getBytes("UTF-8");
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView;
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        // Empties the server's files after the tap but before the download, so the request for a
        // download link finds nothing.
        disk.files.clear();

        // No activity opens within the polling limit, and the latest toast carries the app's fixed
        // error text.
        assertEquals(null, openedInDetails(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertEquals("获取下载地址出错", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** A document of another kind (ReaderEx4Phone, the other documents' reader) goes to the page-image reader. */
    @Test
    public void openingAnotherDocumentHandsItToThePageImageReader() throws Exception {
        CloudDiskRoutes.of(server).add(puid, "", "notes.doc", true).content = "the notes".getBytes("UTF-8");
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView;
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        Intent opened = openedInDetails(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // ReaderEx4Phone sits between the details screen and the reader. Once built, it starts
        // PdgActivity with a CBook that points at the downloaded notes, then finishes itself.
        assertEquals(com.elnoren.widget.ReaderEx4Phone.class.getName(), opened.getComponent().getClassName());
        Activity other = Robolectric.buildActivity(com.elnoren.widget.ReaderEx4Phone.class, opened).setup().get();

        Intent reader = shadowOf(other).getNextStartedActivity();
        assertEquals(com.elnoren.reader.pdz.PdgActivity.class.getName(), reader.getComponent().getClassName());
        com.elnoren.router.reader.bean.CBook book = reader.getParcelableExtra(com.elnoren.reader.CReader.ARGS_CBOOK);
        assertEquals("the notes", new String(java.nio.file.Files.readAllBytes(new java.io.File(book.getPath()).toPath()), "UTF-8"));
        assertTrue(other.isFinishing());
    }

    /** Opens the list's first folder in a page of its own; returns that page's view. */
    private static View openFirstFolder(FragmentActivity cloud) throws Exception {
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView;
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        settle(100);
        // Tapping a folder row pushes a page fragment into the activity's first fragment, so the
        // newest child fragment is that folder's page.
        java.util.List<android.support.v4.app.Fragment> pages = cloud.getSupportFragmentManager().getFragments()
                .get(0).getChildFragmentManager().getFragments();
        return pages.get(pages.size() - 1).getView();
    }

    @Test
    public void aSharedFolderShowsItsInviteCodeAndQrCode() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // share makes a USER_PAN share of Docs. Its rw map holds the inviteCode and the joinpage
        // that the dialog must show.
        CloudDiskRoutes.Share share = disk.share(disk.add(puid, "", "Docs", false), "USER_PAN");
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        View page = openFirstFolder(cloud);
        ((CToolbar) page.findViewById(R.id.title_bar)).getTitleView().performClick(); // the QR invite on the title
        // The title tap shows a dialog, and the latest dialog is the QR invite.
        android.app.Dialog qr = org.robolectric.shadows.ShadowDialog.getLatestDialog();

        // The code's text view puts two spaces in front of the invite code.
        assertEquals("  " + share.rw.get("inviteCode"), ((android.widget.TextView) qr.findViewById(R.id.tvInvitCode)).getText().toString());
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        // Decoding the QR bitmap must give back the join page value, which shows the image encodes
        // it.
        assertEquals(share.rw.get("joinpage"), com.elnoren.scan.QrCodeUtils.decodeBitmap(code).getText());
    }

    /** A shared folder opens with what it holds, listed as the share's content. */
    @Test
    public void aSharedFolderOpensWithWhatItHolds() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        CloudDiskRoutes.Res docs = disk.add(puid, "", "Docs", false);
        disk.add(puid, docs.resid, "inner.txt", true);
        // Docs is shared after inner.txt is added to it, so the share holds that file.
        disk.share(docs, "USER_PAN");
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        View page = openFirstFolder(cloud);
        CloudDiskListAdapter adapter = (CloudDiskListAdapter) ((SwipeRecyclerView) page.findViewById(R.id.recycler_view)).getOriginAdapter();
        // The page's content arrives over the network, so this polls until the adapter has an
        // item.
        for (int i = 0; i < 300 && adapter.getItemCount() == 0; i++) {
            settle(1);
        }
        assertEquals(1, adapter.getItemCount());
        assertEquals("inner.txt", adapter.getItem(0).getName());
    }

    @Test
    public void theShareOwnerListsWhoJoinedTheShare() throws Exception {
        server.addAccount("cloud2", "pass-2", "Cloud Two");
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // cloud2 joins cloud1's share of Docs. The member list must show the owner's display name
        // and then the member's.
        disk.join(disk.share(disk.add(puid, "", "Docs", false), "USER_PAN"), server.account("cloud2"));
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        // The folder page has its own toolbar, so the page form of addMenu opens that page's add
        // menu.
        addMenu(cloud, openFirstFolder(cloud), R.string.share_person_list);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity people = Robolectric.buildActivity(CloudSharePersonListActivity.class, started).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                ((ViewGroup) people.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until at least two member rows are bound.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 2; i++) {
            settle(1);
        }

        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads each row's tvName in adapter order.
            names.add(((android.widget.TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName)).getText().toString());
        }
        assertEquals(Arrays.asList("Cloud One", "Cloud Two"), names);
    }

    @Test
    public void sharingAnOpenFolderMakesAnInviteAndForwardsIt() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        String docs = disk.add(puid, "", "Docs", false).resid;
        disk.add(puid, docs, "inner.txt", true);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        View page = openFirstFolder(cloud);
        ((CToolbar) page.findViewById(R.id.title_bar)).getRightAction().performClick(); // share
        settle(100);

        // The share route recorded one share, of Docs, owned by the user.
        CloudDiskRoutes.Share share = disk.shares.get(0);
        assertEquals(docs, share.rw.get("resid"));
        assertEquals(puid, share.owner);
        // After sharing, the app starts the forward screen with a SourceData whose cloud file
        // carries the same invite code.
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        com.elnoren.mobile.forward.SourceData sent = forward.getParcelableExtra("sourceData");
        assertEquals(share.rw.get("inviteCode"), sent.getCloudDiskFile().getShareInfo().getRw().getInviteCode());
    }

    /** Picking files, from CloudFileSelector (what CLIENT_SELECT_CLOUDRES and the group picker call). */
    @Test
    public void pickingTicksFilesAndHandsThemToTheCaller() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        disk.add(puid, "", "Docs", false);
        disk.add(puid, "", "a.txt", true);
        disk.add(puid, "", "b.txt", true);
        FragmentActivity main = loginAndShareSession();
        java.util.List<com.elnoren.mobile.clouddisk.bean.CloudDiskFile1> picked = new java.util.ArrayList<>();
        // The callback collects the CloudDiskFile1 list that the selector hands back when done.
        CloudFileSelector.launchSelector(main, 1, 5, 0, null, picked::addAll);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The selector starts CloudFileListActivity through the application, and the test builds
        // it from that intent.
        FragmentActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class, started).setup().get();
        settle(100);
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount() + 1).itemView; // Docs, a, b
        (row.findViewById(R.id.swipe_content) == null ? row : ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0)).performClick();
        ((CToolbar) cloud.findViewById(R.id.title_bar)).getRightAction2().performClick(); // done

        // Only a.txt was ticked. Done hands exactly that file to the callback and closes the list.
        assertEquals(1, picked.size());
        assertEquals("a.txt", picked.get(0).getName());
        assertTrue(cloud.isFinishing());
    }

    /** Attachments: a cloud file another user put in a chat, note or topic, from its card (AttachmentViewLayout). */
    @Test
    public void aCloudFileCardDownloadsAnothersFile() throws Exception {
        String owner = server.addAccount("cloud2", "pass-2", "Cloud Two");
        // The file belongs to cloud2, not to the logged-in user.
        CloudDiskRoutes.Res clip = CloudDiskRoutes.of(server).add(owner, "", "talk.mp4", true);
        clip.content = "frames of the talk".getBytes("UTF-8");
        FragmentActivity main = loginAndShareSession();
        // The card's name, objectId, owner puid and resid mirror the server resource, so its
        // download can find that file.
        AttCloudDiskFile att = new AttCloudDiskFile();
        att.setName("talk.mp4");
        att.setFileId(clip.objectId);
        att.setPuid(owner);
        att.setResid(clip.resid);
        att.setIsfile(true);
        com.elnoren.mobile.attachment.Attachment attachment = new com.elnoren.mobile.attachment.Attachment();
        attachment.setAttachmentType(18);
        attachment.setAtt_clouddisk(att);
        // The layout turns the attachment list into one card view per attachment.
        com.elnoren.mobile.attachment.AttachmentViewLayout cards = new com.elnoren.mobile.attachment.AttachmentViewLayout(main);
        cards.setAttachmentList(Arrays.asList(attachment));
        // Tapping the first card starts the details screen through the application.
        cards.getChildAt(0).performClick();
        java.io.File file = downloadInDetails(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("frames of the talk", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void batchEditDeletesTheTickedEntries() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        disk.add(puid, "", "Docs", false);
        disk.add(puid, "", "a.txt", true);
        disk.add(puid, "", "b.txt", true);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        // Batch editing is started for a result.
        addMenu(cloud, R.string.batch_editing);
        Intent started = shadowOf(cloud).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(CloudBatchEditActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        // The batch screen's root child 0 is the entry list, and child 1 is the action bar, whose
        // first button deletes.
        ListView entries = (ListView) root.getChildAt(0);
        entries.setItemChecked(0, true); // Docs
        entries.setItemChecked(2, true); // b.txt
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick(); // delete
        // Waits until only one entry is left after the server deletes the two that were ticked.
        for (int i = 0; i < 300 && entries.getCount() > 1; i++) {
            settle(1);
        }
        // Backing out finishes the batch screen with a result, and that result goes to the cloud
        // list.
        edit.onBackPressed();
        shadowOf(cloud).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle(20);

        // Docs and b.txt are gone from the server, and the cloud list shows only a.txt.
        assertEquals(1, disk.files.size());
        assertEquals("a.txt", disk.files.get(0).name);
        assertEquals(Arrays.asList("a.txt"), shown(cloud));
    }

    /** Job 3: a cloud file card (long-pressed as notices and group lists bind it) saved into a folder picked. */
    @Test
    public void aCardSavedToTheCloudIsCopiedIntoThePickedFolder() throws Exception {
        String owner = server.addAccount("cloud2", "pass-2", "Cloud Two");
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // talk.mp4 belongs to cloud2, and Docs to the user who saves it.
        CloudDiskRoutes.Res talk = disk.add(owner, "", "talk.mp4", true);
        talk.content = "frames of the talk".getBytes("UTF-8");
        String docs = disk.add(puid, "", "Docs", false).resid;
        FragmentActivity main = loginAndShareSession();
        AttCloudDiskFile att = new AttCloudDiskFile();
        att.setName("talk.mp4");
        att.setFileId(talk.objectId);
        att.setPuid(owner);
        att.setResid(talk.resid);
        com.elnoren.mobile.attachment.Attachment attachment = new com.elnoren.mobile.attachment.Attachment();
        attachment.setAttachmentType(18);
        attachment.setAtt_clouddisk(att);
        com.elnoren.mobile.attachment.AttachmentViewLayout cards = new com.elnoren.mobile.attachment.AttachmentViewLayout(main);
        cards.setAttachmentList(Arrays.asList(attachment));
        // bindItemLongClick gives the cards the long-press popup that notices and group lists use.
        com.elnoren.mobile.note.NoteAttachmentHelper.bindItemLongClick(cards);
        cards.getChildAt(0).performLongClick();
        // The popup's btn starts FolderChooser.HostActivity, which in turn starts
        // CloudDiskActivity for a result to pick a folder.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn).performClick();
        Intent hostIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(FolderChooser.HostActivity.class, hostIntent).setup().get();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        FragmentActivity chooser = Robolectric.buildActivity(com.gartetor.cloud.CloudDiskActivity.class, pick).setup().get();
        settle(100);
        ((android.support.v7.widget.RecyclerView) chooser.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(1).itemView.performClick(); // the root row, Docs
        // The chooser's result goes to the host, which then sends the copy request.
        shadowOf(host).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Waits until a third resource, the copy, exists on the server.
        for (int i = 0; i < 300 && disk.files.size() < 3; i++) {
            settle(1);
        }

        CloudDiskRoutes.Res copy = disk.files.get(2);
        // The copy belongs to the user, sits in Docs, keeps the name, and holds the same bytes.
        assertEquals(Arrays.asList(puid, docs, "talk.mp4"), Arrays.asList(copy.puid, copy.parentId, copy.name));
        assertEquals("frames of the talk", new String(copy.content, "UTF-8"));
    }

    /**
     * Job 8: chapters of a large special-topic package fetched into the download centre, from the home page's
     * CLIENT_DOWNLOAD_SUBJECT (a package over 10 MB opens ChapterDownloadActivity).
     */
    /** Opens the chapter list of a special topic (two chapters) as the home page's CLIENT_DOWNLOAD_SUBJECT opens it. */
    private static Activity openChapters(FragmentActivity main, String special) throws Exception {
        // The page data names the topic as special_ plus the id and gives a package size of
        // 20000000 bytes.
        String value = "{\"key\":\"special_" + special + "\",\"packageSize\":20000000,\"downUrl\":\"http://resource.elnoren.example/download/special?id=" + special + "\","
                + "\"content\":{\"logopath\":\"\",\"appname\":\"Algebra\",\"otherConfig\":{\"author\":\"A. Writer\"}}}";
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_DOWNLOAD_SUBJECT", "{\"type\":2,\"data\":" + value + "}");
        // The page call starts ChapterDownloadActivity for a result from main, and the test builds
        // it from that intent.
        Activity pick = Robolectric.buildActivity(com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        android.support.v7.widget.RecyclerView chapters = (android.support.v7.widget.RecyclerView) pick.findViewById(R.id.listView);
        // Waits until both chapters are listed, then runs five more rounds so the screen can
        // finish starting.
        for (int i = 0; i < 300 && chapters.getAdapter().getItemCount() < 2; i++) {
            settle(1);
        }
        settle(5);
        return pick;
    }

    @Test
    public void aChapterPickedForDownloadIsFetchedIntoTheDownloadCentre() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // Each Chapter gets an id, and the download centre keys its task by that id as a string.
        CloudDiskRoutes.Chapter one = disk.addChapter("sp9", "Chapter one", "pages of one");
        disk.addChapter("sp9", "Chapter two", "pages of two");
        FragmentActivity main = loginAndShareSession();
        Activity pick = openChapters(main, "sp9");
        ((android.support.v7.widget.RecyclerView) pick.findViewById(R.id.listView))
                .findViewHolderForAdapterPosition(1).itemView.performClick(); // all start ticked: untick chapter two
        AppStartTest.resetTapGuard();
        pick.findViewById(R.id.edit_container).performClick(); // download
        com.elnoren.mobile.downloadcenter.download.DownloadManager2 manager =
                com.elnoren.mobile.downloadcenter.download.DownloadManager2.getInstance(main);
        // Polls until the chapter's task exists and its state is FINISHED, for at most 300 rounds.
        for (int i = 0; i < 300 && (manager.getTask("" + one.id) == null
                || manager.getTask("" + one.id).getDownloadState() != com.elnoren.mobile.downloadcenter.download.DownloadState.FINISHED); i++) {
            settle(1);
        }

        // The finished task's file holds the chapter's bytes.
        java.io.File file = manager.getTask("" + one.id).getFile();
        assertEquals("pages of one", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        Activity centre = Robolectric.buildActivity(com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity.class).setup().get();
        ListView rows = (ListView) centre.findViewById(R.id.listview);
        java.util.List<com.elnoren.mobile.downloadcenter.download.DownloadTask> shownTasks = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) { // the list has header and footer rows too
            if (rows.getAdapter().getItem(i) instanceof com.elnoren.mobile.downloadcenter.download.DownloadTask) {
                shownTasks.add((com.elnoren.mobile.downloadcenter.download.DownloadTask) rows.getAdapter().getItem(i));
            }
        }
        assertEquals(1, shownTasks.size()); // the package's group row, one chapter of it done
        com.elnoren.mobile.downloadcenter.download.DownloadTask group = shownTasks.get(0);
        // The task row belongs to topic sp9, and getSum and getCount both give 1, since only one
        // chapter was picked and fetched.
        assertEquals(Arrays.asList("sp9", 1, 1), Arrays.asList(group.getEnclosure(), group.getSum(), group.getCount()));
    }

    /** The download centre's row of a topic with a chapter fetched opens the topic's chapter list, which shows the chapter. */
    @Test
    public void theDownloadCentresTopicRowOpensItsChapterList() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        CloudDiskRoutes.Chapter one = disk.addChapter("sp11", "Chapter one", "pages of one");
        disk.addChapter("sp11", "Chapter two", "pages of two");
        FragmentActivity main = loginAndShareSession();
        Activity pick = openChapters(main, "sp11");
        ((android.support.v7.widget.RecyclerView) pick.findViewById(R.id.listView))
                .findViewHolderForAdapterPosition(1).itemView.performClick(); // untick chapter two
        AppStartTest.resetTapGuard();
        pick.findViewById(R.id.edit_container).performClick(); // download
        com.elnoren.mobile.downloadcenter.download.DownloadManager2 manager =
                com.elnoren.mobile.downloadcenter.download.DownloadManager2.getInstance(main);
        for (int i = 0; i < 300 && (manager.getTask("" + one.id) == null
                || manager.getTask("" + one.id).getDownloadState() != com.elnoren.mobile.downloadcenter.download.DownloadState.FINISHED); i++) {
            settle(1);
        }
        Activity centre = Robolectric.buildActivity(com.elnoren.mobile.downloadcenter.ui.DownloadCenterActivity.class).setup().get();
        ListView rows = (ListView) AppStartTest.layOut(centre).findViewById(R.id.listview);
        // Child i of the ListView stands for adapter position getFirstVisiblePosition() + i. Only
        // rows whose item is a DownloadTask are tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getItemAtPosition(rows.getFirstVisiblePosition() + i) instanceof com.elnoren.mobile.downloadcenter.download.DownloadTask) {
                rows.getChildAt(i).findViewById(R.id.rlContainer).performClick(); // the topic's row
            }
        }
        // The topic row starts DownloadCenterChapterActivity. Its list's first row must be the one
        // chapter fetched.
        Activity chapters = Robolectric.buildActivity(com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        ListView list = (ListView) ((ViewGroup) AppStartTest.layOut(chapters).findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("Chapter one", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Job 9: with every chapter ticked the whole package goes on the shelf as a book, fetched by the book downloader. */
    @Test
    public void aWholePackageIsShelvedAndFetchedAsABook() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        disk.addChapter("sp10", "Chapter one", "pages of one"); // a topic of its own: the shelf's database outlives a test
        disk.addChapter("sp10", "Chapter two", "pages of two");
        // packages maps the topic id to the whole package's bytes.
        disk.packages.put("sp10", "the whole package");
        FragmentActivity main = loginAndShareSession();
        // Robolectric binds no service by itself: the app's download service answers the helper's bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(com.elnoren.util.AppConfig.ACTION_DOWNLOAD_SERVICE).setPackage(main.getPackageName()),
                new android.content.ComponentName(main, com.elnoren.download.service.DownloadService.class),
                Robolectric.setupService(com.elnoren.download.service.DownloadService.class).onBind(null));
        // All chapters start ticked, so tapping download right away takes the whole package.
        Activity pick = openChapters(main, "sp10");
        AppStartTest.resetTapGuard();
        pick.findViewById(R.id.edit_container).performClick(); // download
        com.elnoren.bookshelf.dao.BookShelfDao shelf = new com.elnoren.bookshelf.dao.BookShelfDao(main);
        // Looks up the shelf book whose ssid is the topic id, or returns null.
        java.util.function.Supplier<com.elnoren.document.Book> shelved = () -> {
            for (com.elnoren.document.Book book : shelf.getAllshelfbooks()) {
                if ("sp10".equals(book.ssid)) {
                    return book;
                }
            }
            return null;
        };
        // The book downloader writes the package as the topic id plus .zip in its temp folder.
        java.io.File zip = new java.io.File(com.elnoren.download.tasks.BookDownloadHelper.TEMP_DIR, "sp10.zip");
        // Polls until the book is on the shelf, its completed flag is 1, and its zip exists.
        for (int i = 0; i < 300 && (shelved.get() == null || shelved.get().completed != 1 || !zip.exists()); i++) {
            settle(1);
        }

        assertEquals(1, shelved.get().completed);
        assertEquals("the whole package", new String(java.nio.file.Files.readAllBytes(zip.toPath()), "UTF-8"));
    }

    /** Upload with progress: a web page's CLIENT_CHOOSE_IMAGE records a video, which goes up under UploadProgressPopup. */
    @Test
    public void aVideoRecordedForAPageUploadsWithItsProgressShown() throws Exception {
        FragmentActivity main = loginAndShareSession();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment page = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(page, "CLIENT_CHOOSE_IMAGE", "{\"camare\":2}"); // record
        org.robolectric.shadows.ShadowActivity.IntentForResult recorder = shadowOf(main).getNextStartedActivityForResult();
        // Answers the recorder with a 16-byte temp file, passed as video_uri.
        java.io.File video = java.io.File.createTempFile("lesson", ".mp4");
        java.nio.file.Files.write(video.toPath(), "0123456789abcdef".getBytes("UTF-8"));
        shadowOf(main).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("video_uri", video.getPath()));
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        // The upload counts as done once the page has evaluated script starting with this result
        // trigger.
        String sent = "jsBridge.trigger('CLIENT_CHOOSE_IMAGE_RESULT'";
        for (int i = 0; i < 300 && !String.valueOf(shadowOf(page.getWebView()).getLastEvaluatedJavascript()).startsWith(sent); i++) {
            settle(1);
        }

        CloudDiskRoutes.Res up = disk.files.get(0);
        // The server resource carries the temp file's name and its size of 16, as a string.
        assertEquals(Arrays.asList(video.getName(), "16"), Arrays.asList(up.name, up.size));
        assertTrue(shadowOf(page.getWebView()).getLastEvaluatedJavascript().contains("\"resid\":\"" + up.resid + "\""));
        // The progress popup is the latest popup window. It must read 100% and show its success
        // view.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("100%", ((android.widget.TextView) popup.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_upload_success).getVisibility());
    }

    @Test
    public void uploadListSendsAPickedVideo() throws Exception {
        // Docs takes entry 0 on the server, so the upload becomes entry 1.
        CloudDiskRoutes.of(server).add(puid, "", "Docs", false);
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        addMenu(cloud, R.string.cloud_upload_file);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.video).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(cloud).getNextStartedActivityForResult();
        java.io.File video = java.io.File.createTempFile("clip", ".mp4");
        byte[] frames = {0, 1, (byte) 0xff, (byte) 0xd8, (byte) 0x80, (byte) 0xc3, 0x28, (byte) 0xfe, 'm', 'p'}; // not UTF-8
        java.nio.file.Files.write(video.toPath(), frames);
        shadowOf(cloud).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("video_uri", video.getPath()));
        settle(30); // the upload list opens at once for a video

        // The upload list is started for a result. It is run until it finishes by itself after
        // sending.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(cloud).getNextStartedActivityForResult();
        assertEquals(UploadListActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity uploads = Robolectric.buildActivity(UploadListActivity.class, started.intent).setup().get();
        for (int i = 0; i < 300 && !uploads.isFinishing(); i++) {
            settle(1);
        }
        shadowOf(cloud).receiveResult(started.intent, shadowOf(uploads).getResultCode(), shadowOf(uploads).getResultIntent());
        settle(20);

        CloudDiskRoutes.Res sent = CloudDiskRoutes.of(server).files.get(1);
        assertEquals(video.getName(), sent.name);
        // The size of 10 matches the ten frame bytes.
        assertEquals("10", sent.size);
        assertTrue(shown(cloud).contains(video.getName())); // where addFiles puts it: findInsertIndex
        // Opened from its row, it downloads with the bytes sent.
        SwipeRecyclerView list = (SwipeRecyclerView) cloud.findViewById(R.id.recycler_view);
        // The row's position is the header count plus the video's index in the shown names.
        View row = list.findViewHolderForAdapterPosition(list.getHeaderCount() + shown(cloud).indexOf(video.getName())).itemView;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the picker and the upload list
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        java.io.File file = downloadInDetails(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A byte-for-byte comparison shows that the upload and download kept the non-text bytes
        // intact.
        assertTrue(Arrays.equals(frames, java.nio.file.Files.readAllBytes(file.toPath())));
    }
    /** Turned while it sends, the upload list goes on in its new instance and hands the sent file back. */
    @Test
    public void uploadListTurnedWhileSendingStillHandsTheFileBack() throws Exception {
        FragmentActivity cloud = openCloudDisk();
        settle(100);
        addMenu(cloud, R.string.cloud_upload_file);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.video).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(cloud).getNextStartedActivityForResult();
        java.io.File video = java.io.File.createTempFile("turned", ".mp4");
        java.nio.file.Files.write(video.toPath(), "0123456789".getBytes("UTF-8"));
        shadowOf(cloud).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("video_uri", video.getPath()));
        settle(30);
        org.robolectric.android.controller.ActivityController<UploadListActivity> uploads = Robolectric.buildActivity(
                UploadListActivity.class, shadowOf(cloud).getNextStartedActivityForResult().intent).setup().recreate();
        for (int i = 0; i < 300 && !uploads.get().isFinishing(); i++) {
            settle(1);
        }
        // The rebuilt instance's result carries the sent files in the extra named data.
        java.util.ArrayList<com.elnoren.mobile.clouddisk.bean.CloudDiskFile1> sent =
                shadowOf(uploads.get()).getResultIntent().getParcelableArrayListExtra("data");
        // The result code is RESULT_OK, and the first sent file keeps the video's name.
        assertEquals(Activity.RESULT_OK, shadowOf(uploads.get()).getResultCode());
        assertEquals(video.getName(), sent.get(0).getName());
    }

    /**
     * Another user's share (Slides, holding week1.ppt) that cloud1 joined, opened from its card as a member: AttachmentOpener
     * opens a type 38 card in CloudFragment.SHARE_MODE (the 20498 it passes). Returns the share's page once it lists.
     */
    private FragmentActivity openSharedFolderCard(CloudDiskRoutes disk) throws Exception {
        // Slides and its file week1.ppt belong to cloud2. The folder is shared, and cloud1 joins
        // the share.
        String owner = server.addAccount("cloud2", "pass-2", "Cloud Two");
        CloudDiskRoutes.Res slides = disk.add(owner, "", "Slides", false);
        disk.add(owner, slides.resid, "week1.ppt", true).content = "slide one".getBytes("UTF-8");
        CloudDiskRoutes.Share share = disk.share(slides, "USER_PAN");
        disk.join(share, server.account("cloud1"));
        FragmentActivity main = loginAndShareSession();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Gson turns the server's Res into JSON and adds the share under shareInfo. The JSON is
        // read back as CloudDiskFile1 for ForwardHelper2 to build the card.
        com.google.gson.JsonObject sent = gson.toJsonTree(slides).getAsJsonObject(); // the card as its message carries it
        sent.add("shareInfo", gson.toJsonTree(share));
        com.elnoren.mobile.attachment.AttachmentViewLayout cards = new com.elnoren.mobile.attachment.AttachmentViewLayout(main);
        cards.setAttachmentList(Arrays.asList(com.elnoren.mobile.forward.ForwardHelper2.attachmentFromCloudFolder(
                gson.fromJson(sent, com.elnoren.mobile.clouddisk.bean.CloudDiskFile1.class))));
        cards.getChildAt(0).performClick();
        FragmentActivity shared = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Polls until the share's page lists something.
        for (int i = 0; i < 300 && shown(shared).isEmpty(); i++) {
            settle(1);
        }
        return shared;
    }

    /** Taps the share page's "save all", lets pick choose in the folder chooser, and returns the message shown. */
    private static String saveAll(FragmentActivity shared, java.util.function.Function<FragmentActivity, View> pick) throws Exception {
        ((CToolbar) shared.findViewById(R.id.title_bar)).getRightAction().performClick(); // save all
        // Save all starts the folder chooser for a result.
        Intent started = shadowOf(shared).getNextStartedActivityForResult().intent;
        FragmentActivity chooser = Robolectric.buildActivity(CloudChooseFolderActivity.class, started).setup().get();
        settle(100);
        pick.apply(chooser).performClick();
        // The chooser's result goes back to the share page, which copies the items and reports the
        // outcome in a toast. The loop waits for that first toast.
        shadowOf(shared).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        for (int i = 0; i < 300 && org.robolectric.shadows.ShadowToast.getLatestToast() == null; i++) {
            settle(1);
        }
        return ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The chooser's row at position of its newest page. */
    private static View chooserRow(FragmentActivity chooser, int position) {
        java.util.List<android.support.v4.app.Fragment> pages = chooser.getSupportFragmentManager().getFragments()
                .get(0).getChildFragmentManager().getFragments();
        // With no page pushed yet, the chooser activity's own list is used.
        android.support.v7.widget.RecyclerView rows = pages.isEmpty() ? chooser.findViewById(R.id.recycler_view)
                : pages.get(pages.size() - 1).getView().findViewById(R.id.recycler_view);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A member's "save all" on a shared folder's card copies the folder, with what it holds, into a folder of his own. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aSharedFolderCardListsTheShareAndSavesItAllIntoAPickedFolder() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        String docs = disk.add(puid, "", "Docs", false).resid;
        // The user's Docs is the target that the card's contents are saved into.
        FragmentActivity shared = openSharedFolderCard(disk);
        assertEquals(Arrays.asList("week1.ppt"), shown(shared));
        // Writes a screenshot, which relies on the native graphics mode that the test's annotation
        // selects.
        AppStartTest.saveScreen(shared, new java.io.File("target/shared-folder-card.png"));
        SwipeRecyclerView rows = (SwipeRecyclerView) shared.findViewById(R.id.recycler_view);
        View row = rows.findViewHolderForAdapterPosition(rows.getHeaderCount()).itemView;
        View saveAllAction = ((CToolbar) shared.findViewById(R.id.title_bar)).getRightAction();
        // Nonzero sizes show that the row and the save-all action were laid out.
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0 && saveAllAction.getWidth() > 0 && saveAllAction.getHeight() > 0);

        assertEquals("saved", saveAll(shared, chooser -> chooserRow(chooser, 1))); // the root row, Docs
        // Saving adds two resources at the end of the server list: the folder copy and then its
        // item.
        CloudDiskRoutes.Res copy = disk.files.get(disk.files.size() - 2);
        CloudDiskRoutes.Res inner = disk.files.get(disk.files.size() - 1);
        assertEquals(Arrays.asList(puid, docs, "Slides"), Arrays.asList(copy.puid, copy.parentId, copy.name));
        // The copied file keeps its bytes and sits under the new Slides folder.
        assertEquals(Arrays.asList(puid, copy.resid, "week1.ppt", "slide one"), Arrays.asList(inner.puid, inner.parentId, inner.name, new String(inner.content, "UTF-8")));
    }

    /**
     * Picked inside a share of his own (the chooser opens it with its share), the "save all" copies the items into that
     * share's folder (CloudFragment.saveSharedFile sends the picked folder's share and its folder).
     */
    @Test
    public void aSharedFolderCardsItemsAreSavedIntoAnotherShare() throws Exception {
        CloudDiskRoutes disk = CloudDiskRoutes.of(server);
        CloudDiskRoutes.Res team = disk.add(puid, "", "Team", false);
        disk.add(puid, team.resid, "Handouts", false);
        // Team is the user's own share, and its Handouts folder is the row picked inside it.
        disk.share(team, "USER_PAN");
        FragmentActivity shared = openSharedFolderCard(disk);

        assertEquals("saved", saveAll(shared, chooser -> {
            chooserRow(chooser, 1).findViewById(R.id.btn_next).performClick(); // into Team
            // settle declares Exception, which a Function lambda cannot throw, so the exception is
            // wrapped.
            try {
                settle(100);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return chooserRow(chooser, 0); // Handouts, in Team's share
        }));
        // Only the item is copied, so it is the last resource. Although Handouts was the row
        // picked, the copy's parent is Team, the share's folder.
        CloudDiskRoutes.Res copy = disk.files.get(disk.files.size() - 1);
        assertEquals(Arrays.asList(puid, team.resid, "week1.ppt", "slide one"), Arrays.asList(copy.puid, copy.parentId, copy.name, new String(copy.content, "UTF-8")));
    }
}
