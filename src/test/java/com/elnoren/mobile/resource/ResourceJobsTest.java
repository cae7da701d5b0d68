/*
 * Drives the app's resource screens end to end under Robolectric against an in-process AppServer.
 * Each test seeds server data through the route helpers (ResourceRoutes, ContactsRoutes,
 * NotifyRoutes), starts the launcher, logs in and shares the session with the hosts a screen will
 * call. It then fires a home-page protocol or an app entry and builds each next activity by hand
 * from the intent the previous step recorded. Asynchronous loads are awaited with waitFor, which
 * alternately sleeps and advances the main looper, while idle only drains work already queued.
 * setUp and tearDown reset the singletons, the local store and the login that would otherwise leak
 * between tests, and the small static finders at the end locate rows by cataid, key, type or text.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.AppStartTest;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.AppServer;
import server.ContactsRoutes;
import server.NotifyRoutes;
import server.ResourceRoutes;

/**
 * The home tab's jobs, from the launcher: the home page's CLIENT_OPEN_MYLESSONRES opens my courses,
 * whose add menu creates a course folder on the server and whose folder row renames it, the list
 * showing both; CLIENT_OPEN_MYRES opens the user's resource library, synced from the server, whose move option
 * moves a page into a folder there, and which the rich editor's resource picker lists and hands a picked page back from;
 * the library's friends' shared tab lists what the people the user follows shared; its best-libraries app ranks
 * the passed pictures, opens one full screen and deletes one of the user's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {

    /**
     * Fresh server per test: setUp starts it and tearDown stops it, and every
     * ResourceRoutes.of(server) or ContactsRoutes.of(server) call seeds or reads this instance's
     * data.
     */
    private AppServer server;
    /**
     * Account id the server returned for the logged-in user; every seed and server-side assertion
     * for the user is keyed on it, and setUp also uses it to clear that owner's rows from the
     * local store.
     */
    private String uid;

    /**
     * Order matters here: the server and account come first because the store cleanup at the end
     * needs uid. The singleton resets run before any test code touches ResourceManager or
     * ResourceManager2, so the first getInstance of the test builds a new one.
     */
    @Before
    public void setUp() throws Exception {
        // Started before anything else so the account below and every route helper have a live
        // server to write to.
        server = AppServer.start();
        // Creates the login the tests use with AppStartTest.login; the returned id is kept in uid.
        uid = server.addAccount("teacher6", "pass-6", "Teacher Six");
        // Clears AppStartTest's tap guard so a guard left by the previous test cannot affect this
        // test's first tap.
        AppStartTest.resetTapGuard();
        // The app's singletons outlive a test: a library sync cut off by the last test's end leaves ResourceManager
        // refusing the next (subscriptionLoading), and the store keeps its rows, so a list shows them before any sync.
        org.robolectric.util.ReflectionHelpers.setStaticField(ResourceManager.class, "instance", null);
        // Reset along with the instance: the flag is a static of its own, so nulling instance
        // alone would leave a previous test's loaded state behind for the new manager.
        org.robolectric.util.ReflectionHelpers.setStaticField(ResourceManager.class, "resourcesLoaded", false); // a last test's sync
        // Cleared too, so the shelf screens of this test register on a new ResourceManager2 rather
        // than one still holding earlier listeners and tree.
        org.robolectric.util.ReflectionHelpers.setStaticField(ResourceManager2.class, "instance", null); // the shelf's tree and listeners too
        // Removes every row the local DAO keeps for this owner; because the server's accounts are
        // new each test but uid can repeat, a list could otherwise show rows before its first
        // sync.
        com.elnoren.mobile.resource.dao.ResourceDao.getInstance(RuntimeEnvironment.getApplication()).deleteByOwner(uid);
    }

    /**
     * Undoes what the screens of a test leave behind, in this order: the shelf's listeners, then
     * the account, then the server.
     */
    @After
    public void tearDown() {
        // Read reflectively because the singleton may not exist; it stays null when the test never
        // opened a shelf, and then there is nothing to clear.
        Object shelves = org.robolectric.util.ReflectionHelpers.getStaticField(ResourceManager2.class, "instance");
        if (shelves != null) { // a shelf fetch still running tells this test's screens nothing in the next test
            ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getField(shelves, "loadListeners")).clear();
        }
        // The account singleton outlives the test like the resource managers; logging out here
        // keeps the next test's login from meeting an account already signed in.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        // Stopped last, after the logout above; the next setUp starts a new server.
        server.stop();
    }

    /**
     * Creates a course folder through the toolbar's add menu, checks it on the server and in the
     * list, then renames it through the row's option and checks both again. The session is shared
     * with both the learn and mobile hosts before the protocol fires.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void homeTabCourseListCreatesAFolder() throws Exception {
        // Starts the launcher activity; its home fragment hosts the page whose handleProtocol the
        // test calls.
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://learn.example/");
        AppStartTest.shareSession("http://mobile.example/");
        // handleProtocol returns true when the protocol was taken; the assertion fails fast if the
        // home page did not accept CLIENT_OPEN_MYLESSONRES.
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYLESSONRES", "{}"));

        // Robolectric records the started intent instead of launching it, so the test reads it
        // from the shadow application and builds the container activity from it by hand.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, opened).setup().get();
        // The course fragment sits at android.R.id.content of the container; the cast fails if the
        // intent opened a different fragment.
        ResCourseFragment courses = (ResCourseFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        CToolbar toolbar = courses.getView().findViewById(R.id.toolbar);
        // The add action is shown only after the screen has loaded; the tap waits until the
        // toolbar reports it visible.
        waitFor(() -> toolbar.getRightAction().getVisibility() == View.VISIBLE);
        toolbar.getRightAction().performClick();
        // Runs the queued main-looper work so the popup menu is shown before getLatestPopupWindow
        // reads it.
        idle();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        // Finds the create-folder row by its label, not a fixed index, so a reordered menu still
        // works; the label has to be present for getPosition to return a real row.
        int item = ((android.widget.ArrayAdapter<String>) menu.getAdapter()).getPosition(host.getString(R.string.create_folder));
        menu.performItemClick(null, item, item);

        // The menu starts the creator for a result, so its intent comes from the host's shadow
        // list of activities started for result, not the application's.
        Intent create = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity creator = Robolectric.buildActivity(CourseFolderCreatorActivity.class, create).setup().get();
        // The creator's form is the first child of its content view: child 0 is the name field and
        // child 1 the save button, the same layout used for the rename below.
        ViewGroup form = (ViewGroup) ((ViewGroup) creator.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Spring term");
        form.getChildAt(1).performClick();
        // The creator finishes after the save, so waiting for isFinishing means the server has the
        // folder; the new folder is expected first in the server's list for uid.
        waitFor(creator::isFinishing);
        assertEquals("Spring term", ResourceRoutes.of(server).folders(uid).get(0).folderName);

        // Hands the creator's result code and intent back to the host; Robolectric does not
        // deliver results between separately built activities, and the list update awaited below
        // depends on it.
        shadowOf(host).receiveResult(create, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
        ListView list = courses.getView().findViewById(R.id.lv_course);
        // Waits until the adapter holds at least one row beyond headers and footers, then reads
        // the first row after the headers as the folder.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Resource folder = (Resource) list.getItemAtPosition(list.getHeaderViewsCount());
        // ResourceUtils.getFolderInfo reads the folder data out of the row's Resource; the name
        // must match what the server stored.
        assertEquals("Spring term", ResourceUtils.getFolderInfo(folder).getFolderName());

        // The folder row's edit option renames it (catalogId), on the server and in the list.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row is built afresh from the adapter rather than taken from the ListView, so the
        // option's click listener is the one the adapter binds for this position.
        row.findViewById(R.id.tv_option3).performClick();
        // Renaming reuses CourseFolderCreatorActivity, again started for result from the host.
        Intent rename = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity renamer = Robolectric.buildActivity(CourseFolderCreatorActivity.class, rename).setup().get();
        form = (ViewGroup) ((ViewGroup) renamer.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Autumn term");
        form.getChildAt(1).performClick();
        waitFor(renamer::isFinishing);
        // Still index 0: the rename changes the one folder on the server rather than adding a
        // second.
        assertEquals("Autumn term", ResourceRoutes.of(server).folders(uid).get(0).folderName);
        shadowOf(host).receiveResult(rename, shadowOf(renamer).getResultCode(), shadowOf(renamer).getResultIntent());
        // After the result is delivered the list refreshes through queued work; idle runs it
        // before the first row is read again.
        idle();
        folder = (Resource) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Autumn term", ResourceUtils.getFolderInfo(folder).getFolderName());
    }

    /**
     * Seeds one page into the user's library, opens the library through CLIENT_OPEN_MYRES and
     * checks that the intent targets ResourceActivity and that the synced list shows the page's
     * title.
     */
    @Test
    public void homeTabOpensTheUsersResourceLibrary() throws Exception {
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("resTitle", "Reading list");
        page.put("resUrl", "http://pages.example/reading");
        // Stores the content map under the given cataid and key for uid; resTitle is the field the
        // list's ResWeb rows return from getResTitle, which titleAt reads.
        ResourceRoutes.of(server).addToLibrary(uid, "100000015", "web-1", page);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        // Shares the login session with the resource host the library screen calls for its sync.
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResourceActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity library = (FragmentActivity) Robolectric.buildActivity(ResourceActivity.class, opened).setup().get();
        ListView list = library.findViewById(R.id.listView);
        // titleAt stays null until a ResWeb row is in the adapter, so this waits for the sync to
        // land.
        waitFor(() -> titleAt(list) != null);
        assertEquals("Reading list", titleAt(list));
    }

    /** A page's move option in the library moves it into the folder chosen, on the server. */
    @Test
    public void theLibraryMovesAPageIntoAFolder() throws Exception {
        // One page and one folder are seeded; the folder's key "7001" equals its cfid, the id the
        // page is expected to carry once moved.
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("resTitle", "Reading list");
        page.put("resUrl", "http://pages.example/reading");
        ResourceRoutes.of(server).addToLibrary(uid, "100000015", "web-1", page);
        java.util.Map<String, Object> shelf = new java.util.HashMap<>();
        shelf.put("cfid", 7001);
        shelf.put("folderName", "Reading shelf");
        // Stored under its own cataid next to the page's; the wait below checks the local store
        // for this cataid and key.
        ResourceRoutes.of(server).addToLibrary(uid, "100000017", "7001", shelf);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        // Builds the library from the intent the protocol started and keeps only its list.
        ListView list = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        // The chooser offers the folders the sync stored: wait for the folder in the store too.
        waitFor(() -> titleAt(list) != null);
        // getByOwnerAndCata reads the local store for this account and cataid; the folder counts
        // as stored once a row's key equals "7001".
        waitFor(() -> com.elnoren.mobile.resource.dao.ResourceDao.getInstance(list.getContext())
                .getByOwnerAndCata(uid, "100000017").stream().anyMatch(folder -> "7001".equals(folder.getKey())));
        // Taps the move button on each web-page row; with one page seeded only one row matches, so
        // one chooser opens.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Resource && ((Resource) item).getContents() instanceof ResWeb) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.btn_move).performClick();
            }
        }
        // The chooser is a platform AlertDialog; its list items' string forms are the folder names
        // offered.
        android.app.AlertDialog chooser = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = chooser.getListView();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // String.valueOf tolerates items that are not Strings; the folder is picked by its
            // name, not by position.
            if ("Reading shelf".equals(String.valueOf(folders.getAdapter().getItem(i)))) {
                folders.performItemClick(null, i, i);
            }
        }
        // The server returns cfid as a Long, so the expected value is boxed as Long:
        // Long.valueOf(7001).equals(Integer.valueOf(7001)) would be false.
        waitFor(() -> Long.valueOf(7001).equals(ResourceRoutes.of(server).libraryItem(uid, "web-1").get("cfid")));
    }

    /** The rich editor's resource picker lists the user's library; the page tapped and confirmed is handed back. */
    @Test
    public void thePickerHandsBackTheResourcePicked() throws Exception {
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("resTitle", "Reading list");
        page.put("resUrl", "http://pages.example/reading");
        // Seeds the page the picker is expected to list and hand back.
        ResourceRoutes.of(server).addToLibrary(uid, "100000015", "web-1", page);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        // The picker lists the library as last synced: the user's library screen syncs it.
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        // Opened only for its sync; the waits on it ensure the store holds the page before the
        // picker reads it.
        ListView library = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        waitFor(() -> titleAt(library) != null);
        // As HtmlEditorFragment.openResourceSelector opens it, listening on SelectedResources.
        final java.util.List<Resource> picked = new java.util.ArrayList<>();
        // Builds the picker's intent with the open mode by ordinal, the integer argument 20 and
        // the cataids the picker may list.
        Intent open = com.elnoren.mobile.resource.ui.ResourceSelectorFragment.createIntent(main,
                com.elnoren.mobile.resource.ui.ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), 20,
                java.util.Arrays.asList("100000001", "100000006", "100000017", "100000015"));
        // Installed before the picker is built so it is in place when the confirm hands the
        // selection over; picked::addAll collects every Resource passed.
        SelectedResources.getInstance().setListener(picked::addAll);
        Activity picker = Robolectric.buildActivity(com.elnoren.mobile.resource.ui.ResourceSelectorActivity.class, open)
                .setup().get();
        // The picker's own list, distinct from the library's listView above.
        ListView list = picker.findViewById(R.id.lvResource);
        waitFor(() -> titleAt(list) != null);
        // Taps each web-page row through performItemClick with a freshly built row view, so a
        // handler that reads the clicked view gets one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Resource && ((Resource) item).getContents() instanceof ResWeb) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The confirm follows the row tap at once in test time; the guard is reset so that tap is
        // not treated as a repeat.
        AppStartTest.resetTapGuard();
        picker.findViewById(R.id.btnRight).performClick();
        // The confirm both finishes the picker and fires the listener, so the checks on picked run
        // without a wait.
        assertTrue(picker.isFinishing());
        assertEquals(1, picked.size());
        // Exactly one resource, keyed web-1, is expected back.
        assertEquals("web-1", picked.get(0).getKey());
    }

    /** A row of the library opens its item with the library's opener: an app collected opens its page. */
    @Test
    public void aLibraryRowOpensItsItem() throws Exception {
        // An app entry as the library stores it: cataid, appid, appname and appurl; appurl is the
        // address the opener is expected to pass on.
        java.util.Map<String, Object> app = new java.util.HashMap<>();
        app.put("cataid", 100000001);
        app.put("appid", "timetable-1");
        app.put("appname", "Timetable");
        app.put("appurl", "http://apps.example/timetable");
        // Stored under cataid 100000001 with key timetable-1, so positionOf finds the row by that
        // cataid below.
        ResourceRoutes.of(server).addToLibrary(uid, "100000001", "timetable-1", app);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        ListView list = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        // positionOf returns -1 until a Resource with this cataid is in the adapter, so this waits
        // for the sync.
        waitFor(() -> positionOf(list, "100000001") >= 0);
        // The id argument is not used by the check that follows; the opened intent alone is
        // asserted.
        list.performItemClick(null, positionOf(list, "100000001"), 0);
        // The opener starts a web viewer whose WebViewerParams parcelable carries the app's
        // address.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://apps.example/timetable", ((com.elnoren.mobile.webapp.WebViewerParams)
                page.getParcelableExtra("webViewerParams")).getUrl());
    }

    /** The library opened again, after a row's first tap (which syncs the library), still lists its page and folder. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theLibraryOpenedAgainAfterARowsTapStillListsItsItems() throws Exception {
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("resTitle", "Reading list");
        page.put("resUrl", "http://pages.example/reading");
        ResourceRoutes.of(server).addToLibrary(uid, "100000015", "web-1", page);
        java.util.Map<String, Object> shelf = new java.util.HashMap<>();
        shelf.put("cfid", 7001);
        shelf.put("folderName", "Reading shelf");
        ResourceRoutes.of(server).addToLibrary(uid, "100000017", "7001", shelf);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        // A one-slot array, because the lambdas below may only capture effectively final locals
        // while the list changes on each pass.
        ListView[] list = new ListView[1];
        // Two passes: the first taps the page row and waits for the sync, the second opens the
        // library again and saves a screenshot.
        for (int open = 0; open < 2; open++) {
            assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
            // visible() attaches the window so the screenshot and measuring below work on a
            // laid-out view.
            Activity library = Robolectric.buildActivity(ResourceActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
            list[0] = library.findViewById(R.id.listView);
            // The list counts as complete once it shows the page title, the folder row and the
            // tab-bar row; the tab bar is found by the "CATA_TAG" value positionOf compares with
            // getCataid.
            waitFor(() -> "Reading list".equals(titleAt(list[0])) && positionOf(list[0], "100000017") >= 0 && positionOf(list[0], "CATA_TAG") >= 0);
            if (open == 0) { // the page's first tap syncs the library (opening nothing yet)
                AppStartTest.resetTapGuard();
                // The guard is reset first so this tap counts as a fresh first tap.
                list[0].performItemClick(null, positionOf(list[0], "100000015"), 0);
                // The tap starts the library sync; the first pass ends only once ResourceManager
                // reports it loaded, so the second opening meets a synced manager.
                waitFor(ResourceManager.getInstance()::isLoaded);
            } else {
                // Saves the second opening's screen under target/ for a look at the layout;
                // nothing is asserted on the file.
                AppStartTest.saveScreen(library, new java.io.File("target/library-opened-again.png"));
            }
        }
        // The tab bar row is built afresh from the adapter for measuring.
        View bar = list[0].getAdapter().getView(positionOf(list[0], "CATA_TAG"), null, list[0]);
        // Measured at exactly 480 px wide with free height; at mdpi one dp is one pixel, so this
        // is the 480dp width the test configures.
        bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(bar.getMeasuredHeight() < 200); // the tab row fits the width: its label and tabs side by side
    }

    /** The picker's (CLIENT_SELECT_RES) search bar opens its search: the keyword typed lists what holds it; cancel closes. */
    @Test
    public void thePickersSearchListsWhatTheKeywordFinds() throws Exception {
        // Two pages whose titles differ, so a keyword can match one and not the other; each url is
        // built from the page's key.
        String[][] pages = {{"web-1", "Reading list"}, {"web-2", "Tide tables"}};
        for (String[] p : pages) {
            java.util.Map<String, Object> page = new java.util.HashMap<>();
            page.put("resTitle", p[1]);
            page.put("resUrl", "http://pages.example/" + p[0]);
            // Both pages go under the same cataid for the same account.
            ResourceRoutes.of(server).addToLibrary(uid, "100000015", p[0], page);
        }
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        // The picker lists the library as last synced: the user's library screen syncs it.
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        ListView library = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        waitFor(() -> titleAt(library) != null);
        // CLIENT_SELECT_RES with empty arguments opens the picker with its defaults.
        assertTrue(homePage(main).handleProtocol("CLIENT_SELECT_RES", ""));
        Activity picker = Robolectric.buildActivity(com.elnoren.mobile.resource.ui.ResourceSelectorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.lvResource);
        waitFor(() -> titleAt(list) != null);
        // Builds the header's view and clicks it; the searcher activity's intent is recorded by
        // that click.
        list.getAdapter().getView(0, null, list).performClick(); // the search bar, the list's header

        Activity searcher = Robolectric.buildActivity(com.elnoren.mobile.resource.ui.ResourceSelectSearcherActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) searcher.findViewById(R.id.et_keyword)).setText("tide");
        ListView found = searcher.findViewById(R.id.lvResource);
        // Subtracting headers and footers leaves the result rows, and exactly one is expected, the
        // one titled "Tide tables".
        waitFor(() -> "Tide tables".equals(titleAt(found)) && found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 1);
        // Cancel has to finish the searcher at once, so the check below does not wait.
        searcher.findViewById(R.id.btnCancel).performClick();
        assertTrue(searcher.isFinishing());
    }

    /** A page's single-pick CLIENT_SELECT_RES: the page tapped closes the picker and goes back to the page. */
    @Test
    public void thePickersSinglePickGoesBackToThePage() throws Exception {
        SelectedResources.getInstance().clearSelected(); // as a picker's onDestroy does: a last test's picker was never destroyed
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("resTitle", "Reading list");
        page.put("resUrl", "http://pages.example/reading");
        // One page, under the cataid the picker request below names in its cataidList.
        ResourceRoutes.of(server).addToLibrary(uid, "100000015", "web-1", page);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        // The picker lists the library as last synced: the user's library screen syncs it.
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        ListView library = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        waitFor(() -> titleAt(library) != null);
        // The arguments spell the key enableSingleSelctedEvent exactly as the page sends it, and
        // limit the picker to the one cataid listed.
        assertTrue(homePage(main).handleProtocol("CLIENT_SELECT_RES",
                "{\"enableSingleSelctedEvent\":1,\"cataidList\":[{\"cataid\":\"100000015\"}]}"));
        Activity picker = Robolectric.buildActivity(com.elnoren.mobile.resource.ui.ResourceSelectorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.lvResource);
        waitFor(() -> titleAt(list) != null);
        // Taps each web-page row with the guard reset before each tap; a single pick then raises a
        // confirm dialog.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Resource && ((Resource) item).getContents() instanceof ResWeb) {
                AppStartTest.resetTapGuard();
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The confirm closes the picker right away.
        assertTrue(picker.isFinishing());
        // Runs the queued work that hands the pick back to the home page's WebView.
        idle();
        // The JavaScript last evaluated in the home page's WebView carries the answer; the
        // assertion message prints it so a failure shows what was sent.
        String sent = shadowOf(homePage(main).getWebView()).getLastEvaluatedJavascript();
        assertTrue(sent, sent != null && sent.contains("CLIENT_SELECT_RES") && sent.contains("web-1"));
    }

    /** A class's move option in my courses moves it into the folder tapped, on the server. */
    @Test
    public void homeTabCourseListMovesAClassIntoAFolder() throws Exception {
        // The folder goes straight into the server's folder list for uid, with cfid 7001 the value
        // the class is expected to take.
        ResourceRoutes.Folder folder = new ResourceRoutes.Folder();
        folder.cfid = 7001;
        folder.folderName = "Archive";
        ResourceRoutes.of(server).folders(uid).add(folder);
        // Seeds one class for uid; positionOfClass finds class rows by the cataid they carry.
        ResourceRoutes.of(server).addClass(uid, "201", "301", "Algebra");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://learn.example/");
        AppStartTest.shareSession("http://mobile.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYLESSONRES", "{}"));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, opened).setup().get();
        ResCourseFragment courses = (ResCourseFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView list = courses.getView().findViewById(R.id.lv_course);
        // Waits until a class row is in the list; positionOfClass is -1 before that.
        waitFor(() -> positionOfClass(list) >= 0);
        // The class row's option2 is the move action; it starts CourseListEditorActivity with a
        // plain start, not for result.
        list.getAdapter().getView(positionOfClass(list), null, list).findViewById(R.id.tv_option2).performClick();

        Intent move = shadowOf(host).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(CourseListEditorActivity.class, move).setup().get();
        // The editor's first content child holds the target list as its first child.
        ListView targets = (ListView) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Stays -1 if no target reads "Archive"; the click below then hits no folder and the cfid
        // check fails.
        int archive = -1;
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if ("Archive".equals(targets.getAdapter().getItem(i))) archive = i;
        }
        targets.performItemClick(null, archive, archive);
        waitFor(editor::isFinishing);
        // The first course on the server for uid must now carry the folder's cfid.
        assertEquals(7001, ResourceRoutes.of(server).courses(uid).get(0).cfid);
    }

    /** CLIENT_USER_SUBJECTS lists the subject shelf fetched from the server; a row's move puts it into a folder. */
    @Test
    public void homePageSubjectsMoveASubjectIntoAFolder() throws Exception {
        java.util.Map<String, Object> folder = new java.util.HashMap<>();
        folder.put("cfid", 7101);
        folder.put("folderName", "Poetry");
        // A folder subject, keyed by its cfid "7101", and a plain subject, both for uid with the
        // same -1 argument.
        ResourceRoutes.of(server).addSubject(uid, "100000017", "7101", -1, folder);
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-1", -1, new java.util.HashMap<>());
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity shelf = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = shelf.findViewById(R.id.lv_subject);
        // Captured once in a final local so the lambdas can use it; rows of interest start after
        // the headers.
        int first = list.getHeaderViewsCount();
        // Newest first (sn descending): the subject, then the folder.
        waitFor(() -> "s-1".equals(keyAt(list, first)) && "7101".equals(keyAt(list, first + 1)));
        // ResSubjectAdapter.titleOf gives a folder row its folderName, so the second row reads
        // "Poetry".
        assertEquals("Poetry", ResSubjectAdapter.titleOf((Resource) list.getItemAtPosition(first + 1)));
        // The first row is the plain subject s-1; its move button opens SubjectListEditorActivity.
        list.getAdapter().getView(first, null, list).findViewById(R.id.btn_move).performClick();

        Activity mover = Robolectric.buildActivity(SubjectListEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView folders = (ListView) ((ViewGroup) ((ViewGroup) mover.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        folders.performItemClick(null, 1, 1); // the root, then Poetry
        waitFor(mover::isFinishing);
        // cfid comes back as a Long, hence 7101L; Integer 7101 would not equal it.
        assertEquals(7101L, ResourceRoutes.of(server).subject(uid, "s-1").get("cfid"));
        // The shelf shows the folder alone, holding the subject.
        assertEquals(1, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        // The single remaining row is the folder, and its sub-resources now start with s-1.
        assertEquals("s-1", ((Resource) list.getItemAtPosition(first)).getSubResource().get(0).getKey());
    }

    /** CLIENT_USER_SUBJECTS: the shelf's add menu creates a folder on the server, and the shelf lists it. */
    @Test
    public void homePageSubjectsCreateAFolderOnTheServer() throws Exception {
        // One subject, so the shelf has a row to wait for before its menu is used.
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-1", -1, new java.util.HashMap<>());
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity shelf = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = shelf.findViewById(R.id.lv_subject);
        // Waits until s-1 is the first row after the headers, meaning the shelf's fetch has
        // landed.
        waitFor(() -> "s-1".equals(keyAt(list, list.getHeaderViewsCount())));
        // The shelf's right button opens a popup; the create-folder entry is found by its text.
        shelf.findViewById(R.id.btnRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        textView(menu, shelf.getString(R.string.create_folder)).performClick();

        // The menu starts the creator for a result, taken from the shelf's shadow.
        Intent create = shadowOf(shelf).getNextStartedActivityForResult().intent;
        Activity creator = Robolectric.buildActivity(SubjectFolderCreatorActivity.class, create).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) creator.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Poems");
        form.getChildAt(1).performClick();
        waitFor(creator::isFinishing);
        // The creator's result intent carries the new folder's key as folderKey, which is then
        // used to read the stored subject.
        Intent created = shadowOf(creator).getResultIntent();
        java.util.Map<String, Object> kept = ResourceRoutes.of(server).subject(uid, created.getStringExtra("folderKey"));
        // The server stores the subject's content as a map whose folderName is the name typed.
        assertEquals("Poems", ((java.util.Map<?, ?>) kept.get("content")).get("folderName"));
        // Delivered with RESULT_OK explicitly, so the shelf handles it as a success and lists the
        // new folder.
        shadowOf(shelf).receiveResult(create, Activity.RESULT_OK, created);
        // Searches every adapter position, since the new folder's place among the rows is not
        // fixed.
        waitFor(() -> java.util.stream.IntStream.range(0, list.getAdapter().getCount()).anyMatch(i -> "Poems".equals(rowTitle(list, i))));
    }

    /** CLIENT_USER_SUBJECTS: a drag from the shelf's left edge across its title, where nothing takes the touch, closes the shelf. */
    @Test
    public void homePageSubjectsShelfClosesOnASwipeFromTheEdge() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity shelf = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Lays out the shelf's window and returns its root, so view locations are real before the
        // touches are built.
        View root = AppStartTest.layOut(shelf);
        View title = shelf.findViewById(R.id.tvTitle);
        int[] at = new int[2];
        // Window coordinates, the same space the root's touch events use.
        title.getLocationInWindow(at);
        // Vertical center of the title: the swipe crosses the title, where nothing takes the
        // touch.
        float y = at[1] + title.getHeight() / 2f;
        // All events share one time, since only the positions matter to the check.
        long now = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and an x: down at 2 px near the left edge, moves to 60 and 400,
        // up at 400, a 398 px drag to the right.
        int[][] moves = {{android.view.MotionEvent.ACTION_DOWN, 2}, {android.view.MotionEvent.ACTION_MOVE, 60},
                {android.view.MotionEvent.ACTION_MOVE, 400}, {android.view.MotionEvent.ACTION_UP, 400}};
        for (int[] move : moves) {
            // obtain takes down time, event time, action, x, y and meta state; each event goes
            // through the root as a real touch would.
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, move[0], move[1], y, 0));
        }
        // The drag has to close the shelf by the time the up event is handled.
        assertTrue(shelf.isFinishing());
    }

    /** CLIENT_USER_SUBJECTS: the folder form's save tapped twice creates the folder once; the shelf, fetched again, lists it once. */
    @Test
    public void homePageSubjectsCreateAFolderOnceOnADoubleTap() throws Exception {
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-1", -1, new java.util.HashMap<>());
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity shelf = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = shelf.findViewById(R.id.lv_subject);
        waitFor(() -> "s-1".equals(keyAt(list, list.getHeaderViewsCount())));
        shelf.findViewById(R.id.btnRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        textView(menu, shelf.getString(R.string.create_folder)).performClick();

        Intent create = shadowOf(shelf).getNextStartedActivityForResult().intent;
        Activity creator = Robolectric.buildActivity(SubjectFolderCreatorActivity.class, create).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) creator.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Poems");
        // First tap of save; the second follows 200 ms later on the clock and must not create a
        // second folder.
        form.getChildAt(1).performClick();
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 200); // the second tap of a double tap
        // The second tap reaches the same button, so any second create would have to come from
        // here.
        form.getChildAt(1).performClick();
        waitFor(creator::isFinishing);
        // Delivers the creator's result so the shelf handles the folder as created.
        shadowOf(shelf).receiveResult(create, Activity.RESULT_OK, shadowOf(creator).getResultIntent());
        // Opened again, the shelf fetches the server's list: s-2, put there only now, shows when it has.
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-2", -1, app("s-2", "Essays"));
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity again = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView rows = again.findViewById(R.id.lv_subject);
        // Waits until s-2 is listed: it was put on the server only after the first shelf loaded,
        // so its row proves the new shelf fetched afresh.
        waitFor(() -> java.util.stream.IntStream.range(0, rows.getAdapter().getCount()).anyMatch(i -> "s-2".equals(keyAt(rows, i))));
        // Counts rows titled "Poems" across all positions; exactly one means the double tap
        // created a single folder.
        assertEquals(1, java.util.stream.IntStream.range(0, rows.getAdapter().getCount()).filter(i -> "Poems".equals(rowTitle(rows, i))).count());
    }

    /** CLIENT_USER_SUBJECTS: the shelf's batch edit deletes the subjects checked, on the server. */
    @Test
    public void homePageSubjectsBatchEditDeletesTheCheckedOnes() throws Exception {
        // Two subjects titled through the app helper; only "Poems" is checked for deletion.
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-1", -1, app("s-1", "Poems"));
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-2", -1, app("s-2", "Essays"));
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity shelf = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = shelf.findViewById(R.id.lv_subject);
        // Waits for a second row after the headers, so both subjects are listed before the menu is
        // used.
        waitFor(() -> keyAt(list, list.getHeaderViewsCount() + 1) != null);
        shelf.findViewById(R.id.btnRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The batch edit entry is found by its text in the popup.
        textView(menu, shelf.getString(R.string.common_batch_edit)).performClick();

        Activity editor = Robolectric.buildActivity(SubjectListEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // The editor's form holds the row list as child 0 and its button bar as child 1.
        ListView rows = (ListView) form.getChildAt(0);
        // The editor's items are the titles as Strings; the row equal to "Poems" is checked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Poems".equals(rows.getAdapter().getItem(i))) rows.performItemClick(null, i, i);
        }
        ((ViewGroup) form.getChildAt(1)).getChildAt(0).performClick(); // delete
        waitFor(editor::isFinishing);
        // s-1 is gone from the server while s-2 is kept with its key.
        assertEquals(null, ResourceRoutes.of(server).subject(uid, "s-1"));
        assertEquals("s-2", ResourceRoutes.of(server).subject(uid, "s-2").get("key"));
    }

    /** CLIENT_USER_SUBJECTS: a row's pin pins the subject on the server, and the shelf, fetched again, shows it pinned. */
    @Test
    public void homePageSubjectsPinASubject() throws Exception {
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-1", -1, app("s-1", "Poems"));
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity shelf = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = shelf.findViewById(R.id.lv_subject);
        int first = list.getHeaderViewsCount();
        waitFor(() -> "s-1".equals(keyAt(list, first)));
        // The first row's pin button sends the pin.
        list.getAdapter().getView(first, null, list).findViewById(R.id.btn_top).performClick();
        // The server stores topsign as an Integer, and 1 marks it pinned.
        waitFor(() -> Integer.valueOf(1).equals(ResourceRoutes.of(server).subject(uid, "s-1").get("topsign")));
        // The shelf is refetched and must show s-1 first with topsign 1.
        waitFor(() -> "s-1".equals(keyAt(list, first)) && ((Resource) list.getItemAtPosition(first)).getTopsign() == 1);
        // A pinned row's button switches its label to cancel_top.
        assertEquals(shelf.getString(R.string.cancel_top), ((android.widget.TextView) list.getAdapter().getView(first, null, list)
                .findViewById(R.id.btn_top)).getText().toString());
    }

    /**
     * Depth-first search under group for the first TextView, Button included, whose text equals
     * text exactly; children are tried in order, a non-matching TextView is not searched further,
     * and null is returned when nothing matches.
     */
    private static View textView(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof android.widget.TextView && text.equals(((android.widget.TextView) child).getText().toString()) ? child
                    : child instanceof ViewGroup ? textView((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** CLIENT_SUBSCRIPTION_MARKET opens the resource market listing the server's entries; a leaf folder opens its page. */
    @Test
    public void homePageOpensTheResourceMarket() throws Exception {
        java.util.Map<String, Object> classics = new java.util.HashMap<>();
        classics.put("cfid", 8001);
        classics.put("folderName", "Classics");
        // hasSubItem 0 marks the entry as a leaf, so tapping it opens its resurl page instead of a
        // sub-list.
        classics.put("hasSubItem", 0);
        classics.put("resurl", "http://pages.example/classics");
        // Market entries are not tied to an account: addToMarket takes only a cataid, a key and
        // the content.
        ResourceRoutes.of(server).addToMarket("100000014", "8001", classics);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        // Opens the market without a shared session, so the market's loads do not depend on one.
        assertTrue(homePage(main).handleProtocol("CLIENT_SUBSCRIPTION_MARKET", ""));
        FragmentActivity market = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.resource.market.ResourceMarketActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = market.findViewById(R.id.lvContent);
        // Waits until the market lists the one seeded entry.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Runs the queued fragment transaction so the page fragment is attached before it is
        // looked up.
        idle();
        // The leaf's page replaces the content in fragment_container, with the url in its
        // arguments' WebViewerParams.
        Fragment page = market.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("http://pages.example/classics", ((com.elnoren.mobile.webapp.WebViewerParams)
                page.getArguments().getParcelable("webViewerParams")).getUrl());
    }

    /** A page's CLIENT_SUBSCRIBE_RES collects a page into the user's library; its CLIENT_REMOVE_RES, confirmed, takes it out. */
    @Test
    public void aPageCollectsAResourceAndRemovesIt() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        // One JSON body for both protocols: the same cataid and key identify the page to collect
        // and then remove.
        String page = "{\"cataid\":\"100000015\",\"key\":\"web-9\",\"ignoreFolder\":1,"
                + "\"content\":{\"resTitle\":\"Tide tables\",\"resUrl\":\"http://pages.example/tides\"}}";
        assertTrue(homePage(main).handleProtocol("CLIENT_SUBSCRIBE_RES", page));
        // Waits until the server holds the collected item under key web-9.
        waitFor(() -> ResourceRoutes.of(server).libraryItem(uid, "web-9") != null);
        assertEquals("Tide tables", ((java.util.Map<?, ?>) ResourceRoutes.of(server).libraryItem(uid, "web-9").get("content")).get("resTitle"));
        // Reset so the remove protocol right after the subscribe is not treated as a repeated tap.
        AppStartTest.resetTapGuard();
        assertTrue(homePage(main).handleProtocol("CLIENT_REMOVE_RES", page));
        // The remove asks first: its confirm dialog's decor view is searched for the OK button.
        android.view.ViewGroup confirm = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .getWindow().getDecorView();
        java.util.ArrayList<android.view.View> ok = new java.util.ArrayList<>();
        // findViewsWithText collects views whose text contains the string, ignoring case, so the
        // first match is taken as the OK button.
        confirm.findViewsWithText(ok, main.getString(R.string.something_xuexitong_ok), android.view.View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // Waits until the server no longer holds web-9; the assertion below repeats the check
        // after the wait.
        waitFor(() -> ResourceRoutes.of(server).libraryItem(uid, "web-9") == null);
        assertEquals(null, ResourceRoutes.of(server).libraryItem(uid, "web-9"));
    }

    /** A market folder holding entries opens its own list, from the folder's node id. */
    @Test
    public void aMarketFolderOpensItsEntries() throws Exception {
        java.util.Map<String, Object> sciences = new java.util.HashMap<>();
        sciences.put("cfid", 8101);
        sciences.put("folderName", "Sciences");
        // hasSubItem 1 marks Sciences as holding entries, so its tap opens a list instead of a
        // page.
        sciences.put("hasSubItem", 1);
        ResourceRoutes.of(server).addToMarket("100000014", "8101", sciences);
        java.util.Map<String, Object> tides = new java.util.HashMap<>();
        tides.put("cfid", 8102);
        // pid 8101 places Tides inside Sciences, so the folder's own list holds it.
        tides.put("pid", 8101);
        tides.put("folderName", "Tides");
        ResourceRoutes.of(server).addToMarket("100000014", "8102", tides);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        assertTrue(homePage(main).handleProtocol("CLIENT_SUBSCRIPTION_MARKET", ""));
        FragmentActivity market = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.resource.market.ResourceMarketActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = market.findViewById(R.id.lvContent);
        // Only Sciences shows at the top: Tides, with its pid, stays out of the first level.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Runs the queued fragment transaction before the folder fragment is read.
        idle();
        Fragment folder = market.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView entries = folder.getView().findViewById(R.id.lvContent);
        // The folder fragment has its own lvContent; its adapter is set only after its fetch,
        // hence the null check.
        waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 1);
        // The single entry is Tides, by its key.
        assertEquals("8102", ((Resource) entries.getAdapter().getItem(0)).getKey());
    }

    /** A page's recommended market folder (CLIENT_SUBSCRIPTION_MARKET with its folderId) lists an app; its row opens the app's page. */
    @Test
    public void aRecommendedMarketFoldersAppOpensItsPage() throws Exception {
        // An app entry marked available and placed, by pid 8301, inside the folder the protocol
        // names.
        java.util.Map<String, Object> atlas = app("atlas-2", "Atlas");
        atlas.put("available", 1);
        atlas.put("pid", 8301);
        ResourceRoutes.of(server).addToMarket("100000001", "atlas-2", atlas);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        // folderId 8301 matches the app's pid, and hasSubItem 1 opens the folder as a list.
        assertTrue(homePage(main).handleProtocol("CLIENT_SUBSCRIPTION_MARKET", "{\"hasSubItem\":1,\"folderId\":8301,\"folderName\":\"Tools\"}"));
        // The folder opens in the core FragmentContainerActivity, whose fragment sits at
        // android.R.id.content.
        FragmentActivity folder = Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView rows = folder.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.lvContent);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The app row's tap starts a web viewer whose url comes from the app's appurl.
        rows.performItemClick(null, 0, 0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://apps.example/atlas-2", ((com.elnoren.mobile.webapp.WebViewerParams)
                page.getParcelableExtra("webViewerParams")).getUrl());
    }

    /**
     * The library's subject-market row opens the market's page, which lists the market's first-page folders; a folder
     * tapped there (the call its link makes through the viewer's bridge) opens that folder's entries.
     */
    @Test
    public void theSubjectMarketPageOpensAMarketFolder() throws Exception {
        java.util.Map<String, Object> sciences = new java.util.HashMap<>();
        sciences.put("cfid", 8201);
        sciences.put("folderName", "Sciences");
        sciences.put("hasSubItem", 1);
        ResourceRoutes.of(server).addToMarket("100000014", "8201", sciences);
        // Two more folders: 8202 inside Sciences and 8203 at the top level, pid 0.
        for (String[] child : new String[][]{{"8202", "8201"}, {"8203", "0"}}) {
            java.util.Map<String, Object> folder = new java.util.HashMap<>();
            folder.put("cfid", Long.parseLong(child[0]));
            folder.put("pid", Long.parseLong(child[1]));
            folder.put("folderName", "Folder " + child[0]);
            // Each folder is stored under its own cfid as key.
            ResourceRoutes.of(server).addToMarket("100000014", child[0], folder);
        }
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        FragmentActivity library = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = library.findViewById(R.id.listView);
        // Only the headers are scanned, and the one showing the subscrip_res_center label is
        // clicked.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View header = list.getAdapter().getView(i, null, list);
            if (textView((ViewGroup) header, library.getString(R.string.subscrip_res_center)) != null) header.performClick();
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        // getViewerFragment exposes the fragment whose WebView the market page is loaded into.
        WebAppViewerFragment page = Robolectric.buildActivity(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class, opened)
                .setup().get().getViewerFragment();
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The page the viewer loads (Robolectric's WebView fetches nothing): the market's first-page folders.
        org.jsoup.nodes.Document market = org.jsoup.Jsoup.parse(new java.net.URL(url).openStream(), "UTF-8", url);
        // Only first-level folders are listed: Sciences and Folder 8203; Folder 8202 stays out
        // because its pid points at Sciences.
        assertEquals(java.util.Arrays.asList("Sciences", "Folder 8203"), market.select("a").eachText());
        org.jsoup.nodes.Element link = market.select("a").first();
        // Posts the first link's data-protocol and data-args through the viewer's bridge, as a tap
        // on that link would.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(page, link.attr("data-protocol"), link.attr("data-args"));

        Intent folder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.core.FragmentContainerActivity.class.getName(), folder.getComponent().getClassName());
        FragmentActivity entries = Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class, folder).setup().get();
        ListView rows = entries.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.lvContent);
        // The folder's entries list holds exactly one row, Folder 8202.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("8202", ((Resource) rows.getAdapter().getItem(0)).getKey());
    }

    /** A page's CLIENT_RES_BOOKMARK keeps the chapter as a bookmark; the library's bookmarks app lists it. */
    @Test
    public void aPagesBookmarkIsListedByTheBookmarksApp() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        // nanoTime makes the chapter name unique, so a bookmark from another test or run cannot
        // satisfy the wait.
        String chapter = "Refraction " + System.nanoTime();
        // type, course and chapter ids, names and content are the bookmark's fields; the chapter
        // name and content are checked later.
        assertTrue(homePage(main).handleProtocol("CLIENT_RES_BOOKMARK", "{\"type\":1,\"courseId\":\"c-9\",\"chapterId\":\""
                + chapter + "\",\"courseName\":\"Optics\",\"chapterName\":\"" + chapter + "\",\"content\":\"Snell's law\"}"));
        com.elnoren.mobile.app.AppInfo app = new com.elnoren.mobile.app.AppInfo();
        // The bookmarks app is chosen by the site id read from resources; ResourceOpener starts
        // BookMarkActivity for it.
        app.setAppId(main.getString(R.string.site_id_res_book_mark));
        new ResourceOpener().openAppInfo(main, app);
        FragmentActivity marks = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.bookmark.BookMarkActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The bookmark fragment's root view holds the list as its first child.
        ListView list = (ListView) ((ViewGroup) marks.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()).getChildAt(0);
        // Searches all rows for the chapter with its content, since earlier bookmarks may precede
        // it.
        waitFor(() -> java.util.stream.IntStream.range(0, list.getAdapter().getCount()).anyMatch(i ->
                chapter.equals(((com.elnoren.mobile.bookmark.Bookmark) list.getAdapter().getItem(i)).getChapterName())
                        && "Snell's law".equals(((com.elnoren.mobile.bookmark.Bookmark) list.getAdapter().getItem(i)).getContent())));
    }

    /** The library's "friends' shared" tab lists what the people the user follows shared; a row opens its page. */
    @Test
    public void theLibraryListsWhatFollowedFriendsShared() throws Exception {
        String friend = server.addAccount("friend6", "pass-f6", "Friend Six");
        String stranger = server.addAccount("stranger6", "pass-s6", "Stranger Six");
        // Both people are registered with the contacts routes, and the user follows only the
        // friend.
        ContactsRoutes.of(server).addPerson(uid, "Teacher Six");
        ContactsRoutes.of(server).addPerson(friend, "Friend Six");
        ContactsRoutes.of(server).follow(uid, friend);
        ResourceRoutes.of(server).share(friend, 100000001, "Tide tables", "http://pages.example/tides");
        // The stranger's share must not appear, since nobody follows the stranger.
        ResourceRoutes.of(server).share(stranger, 100000001, "Not followed", "http://pages.example/other");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        // The friends' shares come from the contacts host, so the session is shared with it.
        AppStartTest.shareSession("http://contacts.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        ListView list = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        // Waits for the tab bar row, the Resource whose cataid is "CATA_TAG".
        waitFor(() -> positionOf(list, "CATA_TAG") >= 0);
        ViewGroup tabs = (ViewGroup) list.getAdapter().getView(positionOf(list, "CATA_TAG"), null, list);
        tabs.getChildAt(2).performClick(); // the label, then recommended, friends' shared, talents
        // The first row after the tab bar holds the tab's first result.
        int row = positionOf(list, "CATA_TAG") + 1;
        // Waits until that row is a SharedData, meaning the shared tab's fetch has landed.
        waitFor(() -> itemAt(list, row) instanceof com.elnoren.mobile.attention.model.SharedData);
        com.elnoren.mobile.attention.model.SharedData shared = (com.elnoren.mobile.attention.model.SharedData) list.getAdapter().getItem(row);
        assertEquals("Tide tables", shared.getTitle());
        assertEquals("Friend Six", shared.getUname());
        assertTrue(!(itemAt(list, row + 1) instanceof com.elnoren.mobile.attention.model.SharedData)); // not the stranger's
        // The shared row's tap opens a web viewer at the shared url.
        list.performItemClick(null, row, row);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://pages.example/tides", ((com.elnoren.mobile.webapp.WebViewerParams)
                page.getParcelableExtra("webViewerParams")).getUrl());
    }

    /** The library's recommended tab lists what other users collected and the user has not, most collected first. */
    @Test
    public void theLibraryRecommendsWhatOthersCollectMost() throws Exception {
        String reader = server.addAccount("reader6", "pass-r6", "Reader Six");
        String writer = server.addAccount("writer6", "pass-w6", "Writer Six");
        // atlas-1 is held by two other users, tides-1 and timetable-1 by one each, and the user
        // holds timetable-1 too.
        ResourceRoutes.of(server).addToLibrary(reader, "100000001", "atlas-1", app("atlas-1", "Atlas"));
        ResourceRoutes.of(server).addToLibrary(writer, "100000001", "atlas-1", app("atlas-1", "Atlas"));
        ResourceRoutes.of(server).addToLibrary(writer, "100000001", "tides-1", app("tides-1", "Tide tables"));
        ResourceRoutes.of(server).addToLibrary(writer, "100000001", "timetable-1", app("timetable-1", "Timetable"));
        // Because the user holds timetable-1 it is expected out of the recommendations, leaving
        // atlas-1 (2 holders) ahead of tides-1 (1 holder).
        ResourceRoutes.of(server).addToLibrary(uid, "100000001", "timetable-1", app("timetable-1", "Timetable"));
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        FragmentActivity library = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = library.findViewById(R.id.listView);
        // Takes the last MyAndFriendsSubDataFragment among the library's fragments, or null when
        // there is none.
        Fragment shelf = null;
        for (Fragment each : library.getSupportFragmentManager().getFragments()) {
            shelf = each instanceof com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment ? each : shelf;
        }
        // Effectively final copy of shelf, so the lambda below may read it.
        Fragment loaded = shelf;
        // The first load asks a random page (1 to 9); once it is in (recommendPage past 1; its loader may not have
        // started yet when the list first shows), the tab asks for page 1.
        waitFor(() -> (Integer) org.robolectric.util.ReflectionHelpers.getField(loaded, "recommendPage") > 1 && positionOf(list, "CATA_TAG") >= 0);
        ((ViewGroup) list.getAdapter().getView(positionOf(list, "CATA_TAG"), null, list)).getChildAt(1).performClick();
        // The shelf's sync may still put the user's own row above the tab bar: its rows are read after the bar as it stands.
        waitFor(() -> itemAt(list, positionOf(list, "CATA_TAG") + 1) instanceof RecommendResource
                && itemAt(list, positionOf(list, "CATA_TAG") + 2) instanceof RecommendResource);
        // The bar's position is read once more after the wait, since rows may still have moved it.
        int row = positionOf(list, "CATA_TAG") + 1;
        // Most collected first: atlas-1 (2 holders) comes before tides-1 (1 holder).
        assertEquals("atlas-1", ((RecommendResource) itemAt(list, row)).getResource().getKey());
        assertEquals("tides-1", ((RecommendResource) itemAt(list, row + 1)).getResource().getKey());
        assertTrue(!(itemAt(list, row + 2) instanceof RecommendResource)); // not the timetable the user holds
        // The row built afresh shows the app's name in tv_title.
        assertEquals("Atlas", ((android.widget.TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString());
    }

    /** A row of the library's recommended tab opens its item: an app recommended opens its page. */
    @Test
    public void theLibrarysRecommendedRowOpensItsItem() throws Exception {
        String reader = server.addAccount("reader6", "pass-r6", "Reader Six");
        // One other reader holds atlas-1, so it is the single recommendation.
        ResourceRoutes.of(server).addToLibrary(reader, "100000001", "atlas-1", app("atlas-1", "Atlas"));
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        FragmentActivity library = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = library.findViewById(R.id.listView);
        Fragment shelf = null;
        for (Fragment each : library.getSupportFragmentManager().getFragments()) {
            shelf = each instanceof com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment ? each : shelf;
        }
        Fragment loaded = shelf;
        // As theLibraryRecommendsWhatOthersCollectMost: the first (random page) load in, the tab asks page 1.
        waitFor(() -> (Integer) org.robolectric.util.ReflectionHelpers.getField(loaded, "recommendPage") > 1 && positionOf(list, "CATA_TAG") >= 0);
        ((ViewGroup) list.getAdapter().getView(positionOf(list, "CATA_TAG"), null, list)).getChildAt(1).performClick();
        // Waits until the first row after the tab bar is a recommendation.
        waitFor(() -> itemAt(list, positionOf(list, "CATA_TAG") + 1) instanceof RecommendResource);
        int row = positionOf(list, "CATA_TAG") + 1;
        // Reset so the row tap is not taken for a repeat of the tab tap.
        AppStartTest.resetTapGuard();
        list.performItemClick(null, row, row);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A clear message when nothing started, before the cast below would fail without one.
        assertTrue("the recommended row opened nothing", page != null);
        assertEquals("http://apps.example/atlas-1", ((com.elnoren.mobile.webapp.WebViewerParams)
                page.getParcelableExtra("webViewerParams")).getUrl());
    }

    /** A page's CLIENT_USER_SUBSCRIBES opens the library's page; a row's swipe-menu pin pins it on the server, a second tap unpins it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theLibraryPagesSwipeMenuPinsARow() throws Exception {
        // One app in the user's library, to be pinned and then unpinned.
        ResourceRoutes.of(server).addToLibrary(uid, "100000001", "pin-1", app("pin-1", "Pinned atlas"));
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        com.yanzhenjie.recyclerview.SwipeRecyclerView rows = userSubscribes(main);
        // The swipe list wraps the real adapter; getOriginAdapter is called reflectively to reach
        // the ResourceAdapter beneath it.
        ResourceAdapter adapter = org.robolectric.util.ReflectionHelpers.callInstanceMethod(rows.getAdapter(), "getOriginAdapter");
        waitFor(() -> rowOf(adapter, "pin-1") >= 0);
        // Two passes: the first tap pins and expects topsign 1, the second unpins and expects 0.
        for (int topsign : new int[]{1, 0}) {
            // Adapter positions in the swipe list are offset by its header count, so the row's
            // holder is looked up at header count plus its adapter row.
            waitFor(() -> rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + rowOf(adapter, "pin-1")) != null);
            View row = rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + rowOf(adapter, "pin-1")).itemView;
            AppStartTest.resetTapGuard();
            ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick(); // pin, or cancel pin
            // Waits for both the server's topsign and the row's view type, TYPE_APP_TOP when
            // pinned and TYPE_APP otherwise.
            waitFor(() -> Integer.valueOf(topsign).equals(ResourceRoutes.of(server).libraryItem(uid, "pin-1").get("topsign"))
                    && adapter.getItemViewType(rowOf(adapter, "pin-1")) == (topsign == 1 ? ResourceAdapter.TYPE_APP_TOP : ResourceAdapter.TYPE_APP));
        }
        // The list's context may be wrapped; the loop unwraps base contexts until it reaches the
        // activity.
        android.content.Context page = rows.getContext();
        while (!(page instanceof Activity)) page = ((android.content.ContextWrapper) page).getBaseContext();
        AppStartTest.saveScreen((Activity) page, new java.io.File("target/library-page.png")); // laid out as drawn
        View row = rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + rowOf(adapter, "pin-1")).itemView;
        // A non-zero size shows the row was laid out and drawn, not just bound.
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0);
    }

    /** That page's recommended rows say how many libraries hold each; its shared tab lists what followed friends shared. */
    @Test
    public void theLibraryPageCountsRecommendedRowsAndListsFriendsShares() throws Exception {
        String friend = server.addAccount("friend7", "pass-f7", "Friend Seven");
        String reader = server.addAccount("reader7", "pass-r7", "Reader Seven");
        ContactsRoutes.of(server).addPerson(uid, "Teacher Six");
        ContactsRoutes.of(server).addPerson(friend, "Friend Seven");
        ContactsRoutes.of(server).follow(uid, friend);
        // count-1 is held by the friend and the reader, count-2 by the reader alone, so their
        // subtitles should start with 2 and 1.
        ResourceRoutes.of(server).addToLibrary(friend, "100000001", "count-1", app("count-1", "Star atlas"));
        ResourceRoutes.of(server).addToLibrary(reader, "100000001", "count-1", app("count-1", "Star atlas"));
        ResourceRoutes.of(server).addToLibrary(reader, "100000001", "count-2", app("count-2", "Moon atlas"));
        ResourceRoutes.of(server).share(friend, 100000001, "Sea charts", "http://pages.example/charts");
        // The reader is not followed, so the reader's share must stay out of the shared tab.
        ResourceRoutes.of(server).share(reader, 100000001, "Not followed", "http://pages.example/other");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        AppStartTest.shareSession("http://contacts.elnoren.example/");
        com.yanzhenjie.recyclerview.SwipeRecyclerView rows = userSubscribes(main);
        ResourceAdapter adapter = org.robolectric.util.ReflectionHelpers.callInstanceMethod(rows.getAdapter(), "getOriginAdapter");
        // subtitleOf returns null until the row is past the tab bar and bound; the wait then
        // checks each subtitle's leading count.
        waitFor(() -> subtitleOf(rows, adapter, "count-1") != null && subtitleOf(rows, adapter, "count-2") != null
                && subtitleOf(rows, adapter, "count-1").startsWith("2") && subtitleOf(rows, adapter, "count-2").startsWith("1"));
        // Waits until the tab bar's holder exists in the laid-out list, so its view can be
        // clicked.
        waitFor(() -> rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + tabBarOf(adapter)) != null);
        View bar = rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + tabBarOf(adapter)).itemView;
        ((ViewGroup) ((ViewGroup) bar.findViewById(R.id.swipe_content)).getChildAt(0)).getChildAt(1).performClick(); // recommended, shared, talents
        // With the bar at index b, b + 2 items means exactly one row after it, and that row is a
        // SharedData.
        waitFor(() -> adapter.getItemCount() == tabBarOf(adapter) + 2
                && adapter.getItem(tabBarOf(adapter) + 1) instanceof com.elnoren.mobile.attention.model.SharedData);
        com.elnoren.mobile.attention.model.SharedData shared = (com.elnoren.mobile.attention.model.SharedData) adapter.getItem(tabBarOf(adapter) + 1);
        assertEquals("Sea charts", shared.getTitle());
        assertEquals("Friend Seven", shared.getUname());
    }

    /** Opens the library's page as a page's CLIENT_USER_SUBSCRIBES does; its list. */
    private com.yanzhenjie.recyclerview.SwipeRecyclerView userSubscribes(FragmentActivity main) {
        // The JSON carries the user's own uid and real name, so the page opened is the user's own
        // library.
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBSCRIBES", "{\"userInfo\":{\"uid\":\"" + uid + "\",\"realName\":\"Teacher Six\"}}"));
        // The page opens in ContainerFragmentActivity; its rv_resource is the swipe list returned.
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ContainerFragmentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        return page.findViewById(R.id.rv_resource);
    }

    /**
     * First adapter index whose item is a Resource with this key, or -1; rows of other types are
     * skipped.
     */
    private static int rowOf(ResourceAdapter adapter, String key) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Resource && key.equals(((Resource) adapter.getItem(i)).getKey())) return i;
        }
        return -1;
    }

    /**
     * Index of the first item of view type TYPE_TAB_BAR, or -1 before the bar is listed.
     */
    private static int tabBarOf(ResourceAdapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == ResourceAdapter.TYPE_TAB_BAR) return i;
        }
        return -1;
    }

    /** The subtitle a recommended row of key shows, bound afresh, or null. */
    private static String subtitleOf(android.support.v7.widget.RecyclerView rows, ResourceAdapter adapter, String key) {
        // A row before the tab bar counts as none: the recommended rows sit after it, so a match
        // above the bar returns null.
        int row = rowOf(adapter, key);
        if (row < 0 || row < tabBarOf(adapter)) return null;
        // The holder is created and bound outside the RecyclerView, so the text is read whatever
        // the row's scroll position.
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(row));
        adapter.onBindViewHolder(holder, row);
        return ((android.widget.TextView) ((ViewGroup) ((ViewGroup) holder.itemView).getChildAt(1)).getChildAt(1)).getText().toString(); // icon, then title/subtitle
    }

    private static java.util.Map<String, Object> app(String id, String name) {
        java.util.Map<String, Object> app = new java.util.HashMap<>();
        app.put("cataid", 100000001);
        app.put("appid", id);
        app.put("appname", name);
        app.put("appurl", "http://apps.example/" + id);
        return app;
    }

    /** A page's CLIENT_OPEN_ABOUTUSER_SUBRES lists a person's library; a row, its rights checked, opens its item. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPersonsSubscriptionsListTheirLibraryAndOpenARow() throws Exception {
        // A second account whose library holds atlas-1; the user holds timetable-1, which must not
        // show on the friend's page.
        String friend = server.addAccount("friend6", "pass-f6", "Friend Six");
        ResourceRoutes.of(server).addToLibrary(friend, "100000001", "atlas-1", app("atlas-1", "Atlas"));
        ResourceRoutes.of(server).addToLibrary(uid, "100000001", "timetable-1", app("timetable-1", "Timetable"));
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        // puid is sent as a bare JSON number built from the friend's id, with sex 1.
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_ABOUTUSER_SUBRES", "{\"puid\":" + friend + ",\"sex\":1}"));
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = page.findViewById(R.id.listView);
        // Waits for the friend's app row, found by its cataid.
        waitFor(() -> positionOf(list, "100000001") >= 0);
        assertEquals("atlas-1", keyAt(list, positionOf(list, "100000001")));
        assertTrue(!(itemAt(list, positionOf(list, "100000001") + 1) instanceof Resource)); // not the user's own timetable
        // Saves the laid-out page under target/ for viewing.
        AppStartTest.saveScreen(page, new java.io.File("target/his-subscriptions.png")); // laid out as drawn
        // ListView children exist only for visible rows, so the child index is the position minus
        // the first visible position.
        View row = list.getChildAt(positionOf(list, "100000001") - list.getFirstVisiblePosition());
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0);
        // The row's tap checks the item's rights before opening, so the opened intent may arrive
        // later.
        list.performItemClick(null, positionOf(list, "100000001"), 0);
        // A one-slot array, so the lambda can keep the first intent it reads.
        Intent[] opened = {null};
        // Keeps polling until an intent has been started, and never reads past the first one
        // found.
        waitFor(() -> opened[0] != null || (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("http://apps.example/atlas-1", ((com.elnoren.mobile.webapp.WebViewerParams)
                opened[0].getParcelableExtra("webViewerParams")).getUrl());
    }

    /** The library's scan app sends its code: the book of that ISBN goes on the user's bookshelf, with the server's message. */
    @Test
    public void aScannedIsbnPutsItsBookOnTheBookshelf() throws Exception {
        // The server knows this ISBN as a book titled "Tide tables".
        ResourceRoutes.of(server).addBook("9780000000017", "Tide tables");
        // The scan app is chosen by the site id from resources; its description carries the code
        // it sends.
        java.util.Map<String, Object> scan = app(RuntimeEnvironment.getApplication().getString(R.string.site_id_scan), "Scan");
        scan.put("description", "9780000000017");
        ResourceRoutes.of(server).addToLibrary(uid, "100000001", "scan-1", scan);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_MYRES", "{}"));
        ListView list = Robolectric.buildActivity(ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        // Waits for the scan app's row by its cataid, then taps it.
        waitFor(() -> positionOf(list, "100000001") >= 0);
        list.performItemClick(null, positionOf(list, "100000001"), 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scan app's row starts CaptureISBNLoading, not a web viewer.
        assertEquals(com.elnoren.mobile.scan.CaptureISBNLoading.class.getName(), opened.getComponent().getClassName());
        Activity loading = Robolectric.buildActivity(com.elnoren.mobile.scan.CaptureISBNLoading.class, opened).setup().get();
        // The loading screen finishes once the server has answered.
        waitFor(loading::isFinishing);
        // RESULT_ADDED is the loading screen's result when the book was added.
        assertEquals(com.elnoren.mobile.scan.CaptureISBNLoading.RESULT_ADDED, shadowOf(loading).getResultCode());
        View toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView(); // the server's message, in the app's toast
        // The toast's view is either the TextView itself or a group holding one, so both forms are
        // checked for the message.
        assertTrue(toast instanceof android.widget.TextView ? "Tide tables is on your bookshelf".equals(((android.widget.TextView) toast).getText().toString())
                : textView((ViewGroup) toast, "Tide tables is on your bookshelf") != null);
        java.util.Map<String, Object> book = ResourceRoutes.of(server).libraryItem(uid, "9780000000017");
        // The book is stored under its own cataid and keyed by the ISBN, with bookName from the
        // server's book.
        assertEquals("100000004", book.get("cataid"));
        assertEquals("Tide tables", ((java.util.Map<?, ?>) book.get("content")).get("bookName"));
    }

    /** The library's best-libraries app ranks the passed pictures by praise; a tap opens the picture full screen. */
    @Test
    public void bestLibrariesRankThePassedPicturesAndOpenOne() throws Exception {
        // Two posters with the last argument 1 and one with 0; only the two are expected, Stacks
        // (9) ahead of Reading room (3), while the third's 50 does not lift it in.
        ResourceRoutes.of(server).addPoster(uid, "Reading room", 3, 1);
        ResourceRoutes.of(server).addPoster(uid, "Stacks", 9, 1);
        ResourceRoutes.of(server).addPoster(uid, "Still in review", 50, 0);
        // Opens the best-libraries page with its image service bound.
        FragmentActivity page = bestLibraries();
        // The gallery is the first child of the fragment container's first child.
        android.widget.Gallery gallery = (android.widget.Gallery) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.fragment_container)).getChildAt(0)).getChildAt(0);
        // Two pictures means the one with 0 was left out.
        waitFor(() -> gallery.getAdapter().getCount() == 2);
        // Gallery items are maps; poster takes the BestLibsInfo out of each, and the first is the
        // one with the higher count.
        assertEquals("Stacks", poster(gallery.getAdapter().getItem(0)).getContent());
        gallery.performItemClick(null, 0, 0);
        // The tap starts the full-screen viewer, built below from that intent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity viewer = Robolectric.buildActivity(com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageActivity.class, open).setup().get();
        // The viewer's fragment is attached later, so the test waits for it.
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        ViewGroup layer = (ViewGroup) ((ViewGroup) viewer.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getChildAt(1);
        // The viewer's overlay shows the picture's place as "1/2": the first of two pictures.
        assertEquals("1/2", ((android.widget.TextView) layer.getChildAt(0)).getText().toString());
    }

    /** Its "mine" lists the user's own pictures in any review state; a row's delete removes it on the server. */
    @Test
    public void bestLibrariesDeleteOneOfTheUsersOwnPictures() throws Exception {
        // Two pictures with the last arguments 0 and -1, both listed under "mine".
        ResourceRoutes.of(server).addPoster(uid, "Kept", 1, 0);
        ResourceRoutes.of(server).addPoster(uid, "Withdrawn", 2, -1);
        ((ViewGroup) bestLibraries().findViewById(R.id.fragment_container).getParent()).getChildAt(0).performClick();
        // The button beside the fragment container opens the user's pictures in a container
        // activity.
        FragmentActivity mine = Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The fragment's root view is the list itself.
        ListView list = (ListView) mine.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The order of the two rows is not assumed; the row holding "Withdrawn" is picked by its
        // content.
        int row = "Withdrawn".equals(poster(list.getAdapter().getItem(0)).getContent()) ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.ivDelete).performClick();
        // The list shrinks to one row after the delete.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, ResourceRoutes.of(server).posters(uid).size());
        // The server keeps only "Kept" for uid.
        assertEquals("Kept", ResourceRoutes.of(server).posters(uid).get(0).content);
    }

    /** Logs in and opens the best-libraries app as the library's app entry does, its image service bound. */
    private FragmentActivity bestLibraries() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        // The best-libraries page calls the portal host, so the session is shared with it.
        AppStartTest.shareSession("http://mc.m.portal.example/");
        Intent bind = new Intent(main, com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService.class);
        // Registers the service's binder for this intent, so the page's bindService connects to a
        // created service instead of nothing.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(com.elnoren.mobile.bestbeautiful.ui.BestBeautifulLibImageService.class).create().get().onBind(bind));
        com.elnoren.mobile.app.AppInfo app = new com.elnoren.mobile.app.AppInfo();
        // The app is chosen by the best_library site id; ResourceOpener starts
        // BestBeatifulLibActivity for it.
        app.setAppId(main.getString(R.string.site_id_best_library));
        new ResourceOpener().openAppInfo(main, app);
        return Robolectric.buildActivity(com.elnoren.mobile.bestbeautiful.ui.BestBeatifulLibActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Unchecked because gallery and list items arrive as Object; each item is a map whose
     * "bestLibsInfo" entry holds the picture.
     */
    @SuppressWarnings("unchecked")
    private static com.elnoren.mobile.bestbeautiful.BestLibsInfo poster(Object item) {
        return ((java.util.Map<String, com.elnoren.mobile.bestbeautiful.BestLibsInfo>) item).get("bestLibsInfo");
    }

    /**
     * First position whose item is a Resource with this cataid, or -1; a null adapter ends the
     * loop, so the finder is safe to poll before the list is set.
     */
    private static int positionOf(ListView list, String cataid) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Resource && cataid.equals(((Resource) item).getCataid())) return i;
        }
        return -1;
    }

    /**
     * Item at position, or null past the adapter's end, so polling lambdas can read ahead of rows
     * not listed yet.
     */
    private static Object itemAt(ListView list, int position) {
        return position < list.getAdapter().getCount() ? list.getAdapter().getItem(position) : null;
    }

    /**
     * Title of the row as ResSubjectAdapter.titleOf gives it, or null for a row that is not a
     * Resource.
     */
    private static String rowTitle(ListView list, int position) {
        Object item = itemAt(list, position);
        return item instanceof Resource ? ResSubjectAdapter.titleOf((Resource) item) : null;
    }

    /**
     * Key of the Resource at position, or null for a missing row or another item type.
     */
    private static String keyAt(ListView list, int position) {
        Object item = itemAt(list, position);
        return item instanceof Resource ? ((Resource) item).getKey() : null;
    }

    /**
     * First position whose Resource carries cataid 100000002, the rows the course tests treat as
     * classes, or -1.
     */
    private static int positionOfClass(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Resource && "100000002".equals(((Resource) item).getCataid())) return i;
        }
        return -1;
    }

    /** The title of the first web page the library list holds, or null. */
    private static String titleAt(ListView list) {
        // Scans from the top, so a header or folder before the page is skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Resource && ((Resource) item).getContents() instanceof ResWeb) {
                return ((ResWeb) ((Resource) item).getContents()).getResTitle();
            }
        }
        return null;
    }

    /**
     * The home page is the WebAppViewerFragment among the child fragments of the fragment tagged
     * "home"; null when none is found.
     */
    private static WebAppViewerFragment homePage(FragmentActivity main) {
        for (Fragment child : main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            if (child instanceof WebAppViewerFragment) return (WebAppViewerFragment) child;
        }
        return null;
    }

    /**
     * Runs what is already queued on the main looper without advancing its clock, so delayed work
     * stays pending.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls done until it is true or the attempts run out; each attempt sleeps 10 ms for
     * background threads and advances the looper clock 10 ms so delayed posts run.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) { // bounded; generous for a loaded CI machine
            // Real sleep gives worker threads time to finish network calls before the looper runs
            // their callbacks.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // delayed work runs as time passes
        }
        // After at most 1500 attempts, about 15 s of sleep and 15 s of looper time, this final
        // check fails the test if done is still false.
        assertTrue(done.getAsBoolean());
    }

    /** The content centre's add button collects a video series into the library; tapped again and confirmed, it takes it out there too. */
    @Test
    public void theContentCentreTakesOutASeriesItAdded() throws Exception {
        // NotifyRoutes is static here: a catalogue rc-1 with one video series rv-1.
        NotifyRoutes.addCatalogue("rc-1", "Field trips", 3);
        NotifyRoutes.addVideoSeries("rc-1", "rv-1", "Tidal pools", "Teacher Six");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        com.elnoren.mobile.app.AppInfo entry = new com.elnoren.mobile.app.AppInfo();
        entry.setAppId(main.getString(R.string.site_id_my_video));
        entry.setAvailable(1);
        // Opens the video app as the market navigator does; the entry is marked available.
        new com.elnoren.mobile.resource.market.ResourceMarketNavigator(main, null).openApp(entry);
        Activity centre = Robolectric.buildActivity(com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Shared after the centre is built and before the catalogue tap, which leads to the
        // library calls on the resource host.
        AppStartTest.shareSession("http://resource.elnoren.example/");
        ListView catalogues = centre.findViewById(R.id.lvContent);
        // Waits until the one catalogue is listed.
        waitFor(() -> catalogues.getCount() == 1);
        catalogues.performItemClick(null, 0, 0);
        ViewGroup pages = centre.findViewById(R.id.subscriptionContentConter);
        // Each opened catalogue adds a page; the last child is the one just opened, with its own
        // lvContent.
        ListView channels = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.lvContent);
        waitFor(() -> channels.getCount() > 0 && channels.getItemAtPosition(0) instanceof com.elnoren.mobile.rss.RssChannelInfo);
        // The first channel's add button opens the folder chooser.
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.ibtnRssChannelAdd).performClick();
        android.support.v7.widget.RecyclerView folders = Robolectric.buildActivity(com.elnoren.mobile.resource.ResourceFolderChooserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.rv_folders);
        waitFor(() -> folders.findViewHolderForAdapterPosition(0) != null);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick(); // the library's root
        // Waits until both the server and the account's ResourceManager root hold rv-1, so the add
        // button knows the series is collected.
        waitFor(() -> ResourceRoutes.of(server).libraryItem(uid, "rv-1") != null
                && ResourceManager.getInstanceForAccount(main).findInRoot("100000011", "rv-1") != null);
        AppStartTest.resetTapGuard();
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.ibtnRssChannelAdd).performClick(); // added: take it out
        ViewGroup confirm = (ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> ok = new java.util.ArrayList<>();
        confirm.findViewsWithText(ok, main.getString(R.string.something_xuexitong_ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        waitFor(() -> ResourceRoutes.of(server).libraryItem(uid, "rv-1") == null);
        // The local ResourceManager drops rv-1 as well after the server does.
        assertEquals(null, ResourceManager.getInstanceForAccount(main).findInRoot("100000011", "rv-1"));
    }

    /** CLIENT_USER_SUBJECTS: a row's delete, confirmed, takes that subject off the shelf on the server and on screen. */
    @Test
    public void homePageSubjectsDeleteARow() throws Exception {
        // Two subjects; only s-31 is deleted.
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-31", -1, app("s-31", "Ballads"));
        ResourceRoutes.of(server).addSubject(uid, "100000001", "s-32", -1, app("s-32", "Sonnets"));
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        assertTrue(homePage(main).handleProtocol("CLIENT_USER_SUBJECTS", "{}"));
        FragmentActivity shelf = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = shelf.findViewById(R.id.lv_subject);
        int first = list.getHeaderViewsCount();
        waitFor(() -> keyAt(list, first + 1) != null);
        // The order of the two rows is not assumed; the row holding s-31 is picked.
        int row = "s-31".equals(keyAt(list, first)) ? first : first + 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_delete).performClick();
        ViewGroup confirm = (ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm button is found by the common_delete label in the dialog's decor view.
        textView(confirm, shelf.getString(R.string.common_delete)).performClick();
        // Waits until s-31 is gone from the server and from both row positions.
        waitFor(() -> ResourceRoutes.of(server).subject(uid, "s-31") == null && !"s-31".equals(keyAt(list, first))
                && !"s-31".equals(keyAt(list, first + 1)));
        assertEquals("s-32", ResourceRoutes.of(server).subject(uid, "s-32").get("key"));
        // The remaining subject moves up to the first row.
        assertEquals("s-32", keyAt(list, first));
    }

    /**
     * The library page's talents tab lists the others whose library holds something, the fullest first, each with how
     * many follow him; a row opens his page, which loads how many libraries hold each of his items, and whose praise the
     * server keeps: the page opened again shows it.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theTalentsTabListsPeopleWhosePagesKeepTheirPraise() throws Exception {
        String talent = server.addAccount("talent9", "pass-t9", "Talent Nine");
        String other = server.addAccount("talent10", "pass-t10", "Talent Ten");
        String fan = server.addAccount("fan9", "pass-fan9", "Fan Nine");
        // The other account holds one app and the talent two; the user holds t9-1 too.
        ResourceRoutes.of(server).addToLibrary(other, "100000001", "t10-1", app("t10-1", "Sea charts"));
        ResourceRoutes.of(server).addToLibrary(talent, "100000001", "t9-1", app("t9-1", "Star atlas"));
        ResourceRoutes.of(server).addToLibrary(talent, "100000001", "t9-2", app("t9-2", "Moon atlas"));
        ResourceRoutes.of(server).addToLibrary(uid, "100000001", "t9-1", app("t9-1", "Star atlas"));
        ContactsRoutes.of(server).addPerson(talent, "Talent Nine");
        ContactsRoutes.of(server).addPerson(fan, "Fan Nine");
        // The fan follows the talent, giving the talent one follower and the other account none.
        ContactsRoutes.of(server).follow(fan, talent);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        AppStartTest.shareSession("http://contacts.elnoren.example/");
        // The talent's page loads from the group host, so the session is shared with it too.
        AppStartTest.shareSession("http://group.example/");
        com.yanzhenjie.recyclerview.SwipeRecyclerView rows = userSubscribes(main);
        ResourceAdapter adapter = org.robolectric.util.ReflectionHelpers.callInstanceMethod(rows.getAdapter(), "getOriginAdapter");
        waitFor(() -> tabBarOf(adapter) >= 0 && rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + tabBarOf(adapter)) != null);
        View bar = rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + tabBarOf(adapter)).itemView;
        ((ViewGroup) ((ViewGroup) bar.findViewById(R.id.swipe_content)).getChildAt(0)).getChildAt(2).performClick(); // recommended, shared, talents
        // Builds and binds a holder for row i and returns its two texts joined by "/", or null
        // when the row is past the end or not a TalentData.
        java.util.function.IntFunction<String> row = i -> { // name and subtitle of the row, bound afresh
            if (i >= adapter.getItemCount() || !(adapter.getItem(i) instanceof TalentData)) return null;
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            ViewGroup texts = (ViewGroup) ((ViewGroup) holder.itemView).getChildAt(1);
            // The holder's second child holds the name and the subtitle as its first two
            // TextViews.
            return ((android.widget.TextView) texts.getChildAt(0)).getText() + "/" + ((android.widget.TextView) texts.getChildAt(1)).getText();
        };
        // The fullest library first: the talent with two items and one follower, then the other
        // account with one item and none, and no third row.
        waitFor(() -> "Talent Nine/1\u4eba\u5173\u6ce8".equals(row.apply(tabBarOf(adapter) + 1))
                && "Talent Ten/0\u4eba\u5173\u6ce8".equals(row.apply(tabBarOf(adapter) + 2)) && row.apply(tabBarOf(adapter) + 3) == null);
        // pageOf unwraps the list's context to the activity for the screenshot.
        Activity library = pageOf(rows);
        waitFor(() -> rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + tabBarOf(adapter) + 1) != null);
        AppStartTest.saveScreen(library, new java.io.File("target/library-talents.png")); // laid out as drawn
        // The first talent row's view, after the wait has ensured it is laid out.
        View first = rows.findViewHolderForAdapterPosition(rows.getHeaderCount() + tabBarOf(adapter) + 1).itemView;
        assertTrue(first.getWidth() > 0 && first.getHeight() > 0);
        AppStartTest.resetTapGuard();
        ((ViewGroup) first.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ContainerFragmentActivity.class, opened).setup().get();
        View page = host.getWindow().getDecorView();
        // The praise bar shows once the page has loaded.
        waitFor(() -> page.findViewById(R.id.rl_praise).getVisibility() == View.VISIBLE);
        // Read reflectively from the page's first fragment; the list fills as the page loads.
        java.util.List<com.elnoren.mobile.resource.flower.SubFlowerData> flowers = org.robolectric.util.ReflectionHelpers.getField(
                host.getSupportFragmentManager().getFragments().get(0), "flowerDataList"); // his items' petals: how many libraries hold each
        waitFor(() -> flowers.size() == 2);
        // t9-1 is held by the talent and the user, so 2; t9-2 only by the talent, so 1.
        assertEquals("t9-1:2 t9-2:1", flowers.get(0).getKey() + ":" + flowers.get(0).getSubCount() + " " + flowers.get(1).getKey() + ":" + flowers.get(1).getSubCount());
        // No praise has been given yet, so the count is hidden.
        assertTrue(page.findViewById(R.id.tv_praise_count).getVisibility() != View.VISIBLE); // no praise yet
        AppStartTest.resetTapGuard();
        page.findViewById(R.id.btnPraise).performClick();
        android.widget.TextView shown = page.findViewById(R.id.tv_praise_count);
        // The count becomes visible at 1 only after the server's answer.
        waitFor(() -> shown.getVisibility() == View.VISIBLE && "1".contentEquals(shown.getText())); // the server took it
        // A second page built from the same intent fetches again, so its 1 comes from the server.
        View again = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ContainerFragmentActivity.class, opened).setup().get().getWindow().getDecorView();
        android.widget.TextView count = again.findViewById(R.id.tv_praise_count);
        waitFor(() -> count.getVisibility() == View.VISIBLE && "1".contentEquals(count.getText()));
        // Waits for loads still running before teardown stops the server.
        AppStartTest.awaitLoads();
    }

    /** A page's CLIENT_OPEN_ABOUTUSER_USAGELOG opens a person's action track: what he shared, from the server; a row opens its page. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPersonsActionTrackListsWhatHeShared() throws Exception {
        String friend = server.addAccount("friend10", "pass-f10", "Friend Ten");
        ResourceRoutes.of(server).share(friend, 100000001, "Harbour map", "http://pages.example/harbour");
        // The user's own share must stay out of the friend's track.
        ResourceRoutes.of(server).share(uid, 100000001, "Mine, not his", "http://pages.example/mine");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        AppStartTest.shareSession("http://resource.elnoren.example/");
        // puid is the friend's id as a bare number.
        assertTrue(homePage(main).handleProtocol("CLIENT_OPEN_ABOUTUSER_USAGELOG", "{\"puid\":" + friend + ",\"sex\":1}"));
        // Kept as a controller so the activity can be paused, stopped and destroyed at the end.
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.app.SwipeBackFragmentContainerActivity> shownTrack = Robolectric
                .buildActivity(com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        FragmentActivity track = shownTrack.get();
        Fragment shown = track.getSupportFragmentManager().getFragments().get(0);
        // The track fragment's list is read reflectively.
        ListView list = org.robolectric.util.ReflectionHelpers.getField(shown, "listView");
        // Waits for the first SharedData row, found by type.
        waitFor(() -> firstRow(list, com.elnoren.mobile.attention.model.SharedData.class) >= 0);
        int row = firstRow(list, com.elnoren.mobile.attention.model.SharedData.class);
        assertEquals("Harbour map", ((com.elnoren.mobile.attention.model.SharedData) list.getItemAtPosition(row)).getTitle());
        assertTrue(!(list.getItemAtPosition(row + 1) instanceof com.elnoren.mobile.attention.model.SharedData)); // his alone
        android.widget.TextView title = org.robolectric.util.ReflectionHelpers.getField(shown, "titleView");
        // The title reads the his-action string.
        assertEquals(track.getString(R.string.something_xuexitong_hisAction), title.getText().toString());
        AppStartTest.saveScreen(track, new java.io.File("target/action-track.png"));
        assertTrue(list.getWidth() > 0 && list.getHeight() > 0);
        // The row's own item id is passed, as a real tap would pass it.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://pages.example/harbour", ((com.elnoren.mobile.webapp.WebViewerParams)
                page.getParcelableExtra("webViewerParams")).getUrl());
        shownTrack.pause().stop().destroy(); // left: it stops listening for the account (the tear-down's logout reloads it)
        AppStartTest.awaitLoads();
    }

    /**
     * First position of the list whose item is an instance of type, or -1.
     */
    private static int firstRow(ListView list, Class<?> type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) return i;
        }
        return -1;
    }

    /**
     * Unwraps wrapped contexts until the view's activity is reached.
     */
    private static Activity pageOf(View view) {
        android.content.Context page = view.getContext();
        while (!(page instanceof Activity)) page = ((android.content.ContextWrapper) page).getBaseContext();
        return (Activity) page;
    }
}
