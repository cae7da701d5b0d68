/*
 * Drives the note screens from the launcher under Robolectric against an in-process AppServer and
 * its route stubs, whose static collections show what the app posted or read. Helpers chain the
 * hops between screens. await polls the main looper, notesTab, loggedIn and openNoteHome reach the
 * starting screens, and follow with handBack carries a for-result start and its result between two
 * built activities, parcelling the intent as Android would. header, feedNote, feedRow and rowOf
 * find items in lists whose contents arrive asynchronously. Local databases and other app
 * singletons persist across tests, so setUp resets some of them, and tests find rows by cid or
 * title rather than by position or total count.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteTabFragment;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.study.contacts.widget.DeptItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.ContactsRoutes;
import server.FanyaRoutes;
import server.FeedRoutes;
import server.GroupRoutes;
import server.NoteRoutes;

/** The notes tab's jobs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private AppServer server;
    /**
     * writer1's id as the server issued it. Tests compare the owner and creator fields the server
     * records against it.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        uid = server.addAccount("writer1", "pass-1", "Writer One");
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // a fresh event bus: note rows of an earlier test's screens, never detached, stay registered
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the group list an earlier test's login loaded, which the group picker would reuse
        com.elnoren.mobile.group.branch.GroupManager.getInstance(RuntimeEnvironment.getApplication()).reset();
    }

    @After
    public void tearDown() throws Exception {
        // Loads the test started end here, against its server, and the account logs out: the screens an earlier test
        // left open sync again at the next login, and their late answers replaced the next test's rows.
        com.elnoren.mobile.AppStartTest.awaitLoads();
        com.elnoren.study.account.AccountManager.getInstance().logout();
        server.stop();
    }

    /**
     * Polls up to 1500 × 10 ms = 15 s. The condition is checked before each sleep, so an
     * already-true condition returns without idling. On timeout it returns silently, so every
     * caller follows it with its own assertion or with code that fails.
     */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Selects the tab by its "note" tag and idles so the fragment transaction commits; the
     * fragment is then found by the same tag and is null if it was never added.
     */
    public static Fragment notesTab(FragmentActivity main) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("note").getId());
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("note");
    }

    @Test
    public void aNoteWrittenFromTheNotesTabReachesTheServer() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "writer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        Fragment tab = notesTab(main);
        assertEquals(NoteTabFragment.class, tab.getClass());
        tab.getView().findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), opened.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(CreateNoteActivity.class, opened).setup().get();
        // The editor finishes setting up on delayed posts, so half a second of looper time passes
        // before the title is typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ((EditText) editor.findViewById(R.id.etTitle)).setText("First note");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> NoteRoutes.notes.size() == 1);
        // The first note the server holds. The wait above required the list to have exactly one
        // entry, so this is the note just posted.
        com.google.gson.JsonObject posted = NoteRoutes.notes.get(0);
        assertEquals("First note", posted.get("title").getAsString());
        assertEquals(uid, posted.get("createrId").getAsString());
        // The local row is kept as synced, with the server's version.
        final String cid = posted.get("cid").getAsString();
        com.elnoren.mobile.note.data.NoteDao dao = com.elnoren.mobile.note.data.NoteDao.getInstance(editor);
        // An edit status of 0 marks the row as synced. The row is re-read on each poll because the
        // sync updates it in the background.
        await(() -> dao.getNoteByCid(cid).getEditStatus() == 0);
        assertEquals(0, dao.getNoteByCid(cid).getEditStatus());
        // Version 1 is the first version the server gives a new note.
        assertEquals(1, dao.getNoteByCid(cid).getVersion());
    }

    @Test
    public void theNotesTabFeedListsTheNotesOnTheServer() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-f1", "Friend's note", "hello");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "writer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        Fragment tab = notesTab(main);
        // Declared final so the await lambda can read it.
        final android.widget.ListView list = (android.widget.ListView) tab.getView().findViewById(R.id.listView);
        await(() -> feedNote(list) != null && "note-f1".equals(feedNote(list).getCid())); // not a feed cached by an earlier test
        NoteInfo shown = feedNote(list);
        assertEquals("Friend's note", shown.getTitle());
        assertEquals("Friend One", shown.getCreaterName());
    }

    /** A page's CLIENT_OPEN_ABOUTUSER_SHARENOTES opens one person's notes: those in the notebooks the person shares only. */
    @Test
    public void aPersonsSharedNotesOpenFromAPage() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-s1", "Shared thoughts", "");
        NoteRoutes.addNote(friend, "Friend One", "note-p1", "Private diary", "");
        // The last argument lists the notes in the notebook. The shared case (1) holds note-s1 and
        // the other (0) holds note-p1, so only "Shared thoughts" may be shown.
        NoteRoutes.addNotebook(friend, "book-s", "Open book", 1, "note-s1");
        NoteRoutes.addNotebook(friend, "book-p", "Closed book", 0, "note-p1");
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = null;
        // Keeps the last WebAppViewerFragment among the home fragment's children. If there is
        // none, home stays null and the call below throws.
        for (Fragment child : main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            home = child instanceof com.elnoren.mobile.webapp.ui.WebAppViewerFragment ? (com.elnoren.mobile.webapp.ui.WebAppViewerFragment) child : home;
        }
        // The puid is written as a bare JSON number; the server's account ids are numeric strings.
        assertTrue(home.handleProtocol("CLIENT_OPEN_ABOUTUSER_SHARENOTES", "{\"puid\":" + friend + ",\"realname\":\"Friend One\",\"sex\":1}"));
        Activity notes = Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final android.widget.ListView list = (android.widget.ListView) notes.findViewById(R.id.listView);
        await(() -> feedNote(list) != null);
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Only feed entries of type DynamicDataInfo are collected, which skips any header rows in
        // the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                shown.add(((com.elnoren.mobile.group.DynamicDataInfo) item).getNote().getTitle());
            }
        }
        assertEquals(java.util.Arrays.asList("Shared thoughts"), shown);
    }

    /** The keyboard opens in a page's teaching-plan editor and the editor closes at once: the tool grid's late relayout finds no screen. */
    @Test
    public void theEditorClosedJustAfterTheKeyboardOpensLeavesNoRelayoutBehind() throws Exception {
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.AppStartTest.shareSession("http://mobile.example/");
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_WRITE_TEACH_PLAN", "{\"courseId\":\"4401\",\"classId\":\"5401\",\"editorName\":\"Botany plan\"}");
        org.robolectric.android.controller.ActivityController<CreateNoteActivity> editor = Robolectric.buildActivity(
                CreateNoteActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The editor's page is the first child of fl_editor. Laying it out at half its height
        // mimics the keyboard taking half the screen.
        android.view.View page = ((android.view.ViewGroup) editor.get().findViewById(R.id.fl_editor)).getChildAt(0);
        page.layout(page.getLeft(), page.getTop(), page.getRight(), page.getBottom() / 2); // the keyboard takes half the screen
        // 60 ms of looper time is enough for the tool grid's relayout to size the footer panel, as
        // the assertion below checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
        assertTrue(editor.get().findViewById(R.id.fl_footer_panel).getLayoutParams().height > 0); // sized to the keyboard
        // The editor is destroyed right after the relayout began, and the looper then runs 500 ms
        // more. Any relayout still posted runs after destroy, and the test passes only if nothing
        // throws.
        editor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** The launcher, with writer1 logged in. */
    private static FragmentActivity loggedIn() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "writer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        return main;
    }

    /** The notes tab -> the feed's "my notes" header, on the note home (NoteListFragment). */
    private static Activity openNoteHome(FragmentActivity main) {
        android.widget.ListView feed = (android.widget.ListView) notesTab(main).getView().findViewById(R.id.listView);
        // The feed's header holding tv_content is the "my notes" entry. Clicking it starts
        // FragmentContainerActivity, whose extra names the fragment it hosts.
        header(feed, R.id.tv_content).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.note.ui.NoteListFragment",
                opened.getStringExtra(com.elnoren.library.app.FragmentContainerActivity.EXTRA_FRAGMENT));
        return Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class, opened).setup().get();
    }

    /** The row of the list whose item is the note or notebook of cid, once the list shows it. */
    private static int rowOf(android.widget.ListView list, String cid) throws Exception {
        // The position is held in a one-element array so the await lambda can write it.
        final int[] at = {-1};
        await(() -> {
            // Each poll rescans from the top and stops at the first match. Because && binds
            // tighter than || and ?: binds loosest, a row matches when it is a Note or a NoteBook
            // with that cid. For example, with [header, note-x, book-m] and cid book-m the result
            // is 2. If nothing matches within the wait, -1 is returned.
            for (int i = 0; at[0] < 0 && i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                at[0] = item instanceof Note && cid.equals(((Note) item).getCid())
                        || item instanceof NoteBook && cid.equals(((NoteBook) item).getCid()) ? i : -1;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** The notes tab -> "my notes" -> the menu's new notebook, on NoteBookEditActivity. */
    private static Activity openNotebookEditor() throws Exception {
        Activity home = openNoteHome(loggedIn());
        home.findViewById(R.id.btnRight).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView rows = (android.widget.ListView) menu.getContentView().findViewById(R.id.listView);
        // Row 1 of the popup menu's list, clicked with no view, is the new-notebook entry.
        rows.performItemClick(null, 1, 1); // new notebook
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(com.elnoren.mobile.note.ui.NoteBookEditActivity.class, opened).setup().get();
    }

    @Test
    public void aNoteMovedIntoANotebookOnTheNoteHomeIsMovedOnTheServer() throws Exception {
        // The notebook exists on the server; the local copy saved below lets the move screen list
        // it without a sync first.
        NoteRoutes.addNotebook(uid, "book-m", "Archive", 0);
        FragmentActivity main = loggedIn();
        NoteBook book = new NoteBook();
        book.setCid("book-m");
        book.setName("Archive");
        com.elnoren.mobile.note.data.NoteBookDao.getInstance(main).saveFromServer(book);
        Note note = new Note();
        note.setCid("note-m1");
        note.setTitle("To file");
        // The note is saved only locally; the move should then post it to the server filed under
        // the notebook.
        com.elnoren.mobile.note.data.NoteDao.getInstance(main).saveNoteDefault(note);
        android.widget.ListView list = (android.widget.ListView) openNoteHome(main).findViewById(R.id.lvTopic);
        int at = rowOf(list, "note-m1"); // long press the note -> its menu's move
        // The long-press listener is called directly with a fresh row view from the adapter. The
        // test does not tap the list, so the row needs no layout.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.widget.ListView folders = (android.widget.ListView) Robolectric.buildActivity(
                com.elnoren.mobile.note.ui.MoveFolderActivity.class, opened).setup().get().findViewById(R.id.listView);
        at = rowOf(folders, "book-m");
        folders.performItemClick(null, at, at);
        // The server field may be missing or a JSON string with quotes, so it is tested with
        // String.valueOf and contains before the exact check below.
        await(() -> NoteRoutes.find("note-m1") != null && String.valueOf(NoteRoutes.find("note-m1").get("notebookCid")).contains("book-m"));
        assertEquals("book-m", NoteRoutes.find("note-m1").get("notebookCid").getAsString());
        // The local row must carry the notebook too, not only the server's copy.
        assertEquals("book-m", com.elnoren.mobile.note.data.NoteDao.getInstance(main).getNoteByCid("note-m1").getNotebookCid());
    }

    @Test
    public void aNotebookMovedIntoAnotherOnTheNoteHomeIsMovedOnTheServer() throws Exception {
        FragmentActivity main = loggedIn();
        for (String[] row : new String[][]{{"book-a", "Term one"}, {"book-b", "The year"}}) {
            NoteRoutes.addNotebook(uid, row[0], row[1], 0);
            NoteBook book = new NoteBook();
            book.setCid(row[0]);
            book.setName(row[1]);
            // Version 1 matches the notebook as the server first holds it.
            book.setVersion(1);
            com.elnoren.mobile.note.data.NoteBookDao.getInstance(main).saveFromServer(book);
        }
        final Activity home = openNoteHome(main);
        final android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.lvTopic);
        final int[] at = {rowOf(list, "book-a")};
        // The home renumbers the notebooks' order where their sorts clash and syncs it; a pull to refresh shows the
        // synced rows, and the move writes the row's notebook back.
        final com.elnoren.mobile.note.data.NoteBookDao books = com.elnoren.mobile.note.data.NoteBookDao.getInstance(main);
        // Waits until the home's renumbering has been synced: the local row is marked synced (edit
        // status 0) and its version equals the server's.
        await(() -> books.getNoteBookByCid("book-a").getEditStatus() == 0
                && books.getNoteBookByCid("book-a").getVersion() == NoteRoutes.notebooks.get("book-a").get("version").getAsInt());
        ((com.gartetor.widget.PullToRefreshListView) list).startRefresh();
        // The row is re-found on every poll, because the refresh rebinds the list and the
        // notebook's position may change. The wait ends once the shown item carries the synced
        // version.
        await(() -> {
            at[0] = rowOf(list, "book-a");
            return ((NoteBook) list.getItemAtPosition(at[0])).getVersion() == books.getNoteBookByCid("book-a").getVersion();
        });
        list.setSelection(at[0]); // the row on screen, whatever notebooks earlier tests left above it
        com.elnoren.mobile.AppStartTest.layOut(home); // the notebooks' rows on screen
        // A child index is the adapter position minus the first visible position; a nonzero height
        // proves the row was laid out.
        assertTrue(list.getChildAt(at[0] - list.getFirstVisiblePosition()).getHeight() > 0);
        // A fresh row view from the adapter is bound to the same item, so its move button acts on
        // book-a.
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.tvMove).performClick(); // its move button
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.widget.ListView folders = (android.widget.ListView) Robolectric.buildActivity(
                com.elnoren.mobile.note.ui.MoveFolderActivity.class, opened).setup().get().findViewById(R.id.listView);
        int target = rowOf(folders, "book-b");
        folders.performItemClick(null, target, target);
        // The server records a moved notebook's parent as pcid.
        await(() -> String.valueOf(NoteRoutes.notebooks.get("book-a").get("pcid")).contains("book-b"));
        assertEquals("book-b", NoteRoutes.notebooks.get("book-a").get("pcid").getAsString());
    }

    @Test
    public void aSearchOnTheNoteHomeListsTheNotesHoldingTheWord() throws Exception {
        FragmentActivity main = loggedIn();
        // Three local notes, two of which contain "lgebra".
        for (String[] row : new String[][]{{"note-q1", "Algebra homework"}, {"note-q2", "Poems"}, {"note-q3", "More algebra"}}) {
            Note note = new Note();
            note.setCid(row[0]);
            note.setTitle(row[1]);
            com.elnoren.mobile.note.data.NoteDao.getInstance(main).saveNoteDefault(note);
        }
        Activity home = openNoteHome(main);
        header((android.widget.ListView) home.findViewById(R.id.lvTopic), R.id.searchBar).findViewById(R.id.searchBar).performClick();
        FragmentActivity search = (FragmentActivity) follow(home, com.elnoren.mobile.note.ui.NoteSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_keyword);
        // The keyword skips the first letter, so "Algebra homework" and "More algebra" both match
        // whatever the case of the A, and "Poems" does not.
        box.setText("lgebra");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.lvTopic);
        // rowOf is used here only to wait until the results include note-q3.
        rowOf(list, "note-q3");
        final StringBuilder found = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only cids starting with note-q are kept, so notes from earlier tests that also match
            // the word do not affect the count.
            found.append(item instanceof Note && ((Note) item).getCid().startsWith("note-q") ? ((Note) item).getCid() + ";" : "");
        }
        // "note-q1;note-q3;" splits into two parts, because String.split drops the trailing empty
        // string. An empty result would split into one empty part.
        assertEquals(2, found.toString().split(";").length);
        assertEquals(-1, found.indexOf("note-q2"));
    }

    /** The notes tab's write button, on the note editor (CreateNoteActivity) once it has loaded. */
    private static Activity openEditor(FragmentActivity main) {
        notesTab(main).getView().findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(CreateNoteActivity.class, opened).setup().get();
        // Gives the editor time for its delayed setup; callers then type into it right away.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return editor;
    }

    /** The notebook the server holds under the name, or null (an earlier test's local notebooks may sync too). */
    private static com.google.gson.JsonObject bookNamed(String name) {
        // Returns the first notebook with that name in the map's value order; entries without a
        // name are skipped.
        for (com.google.gson.JsonObject book : NoteRoutes.notebooks.values()) {
            if (book.has("name") && name.equals(book.get("name").getAsString())) {
                return book;
            }
        }
        return null;
    }

    /** The note the server holds under the title, or null. */
    private static com.google.gson.JsonObject posted(String title) {
        // Scans the server's notes in order and returns the first with that title; notes without a
        // title are skipped.
        for (com.google.gson.JsonObject note : NoteRoutes.notes) {
            if (note.has("title") && title.equals(note.get("title").getAsString())) {
                return note;
            }
        }
        return null;
    }

    @Test
    public void aNoteFiledInANotebookPickedInTheEditorIsFiledThereOnTheServer() throws Exception {
        NoteRoutes.addNotebook(uid, "book-e", "Lectures", 0);
        FragmentActivity main = loggedIn();
        NoteBook book = new NoteBook();
        book.setCid("book-e");
        book.setName("Lectures");
        // Saved locally as if synced, so the editor's notebook picker can list it.
        com.elnoren.mobile.note.data.NoteBookDao.getInstance(main).saveFromServer(book);
        final Activity editor = openEditor(main);
        // The notebook title opens the picker once the editor has read the notebooks.
        await(() -> editor.findViewById(R.id.tvTitle2).performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity picker = follow(editor, com.elnoren.mobile.note.ui.NoteBookSelectorActivity.class);
        android.widget.ListView books = (android.widget.ListView) picker.findViewById(R.id.lvNoteBook);
        int at = rowOf(books, "book-e");
        books.performItemClick(null, at, at);
        // The picker's chosen notebook reaches the editor only through the result handed back
        // here.
        handBack(picker, editor);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Lecture one");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> posted("Lecture one") != null);
        assertEquals("book-e", posted("Lecture one").get("notebookCid").getAsString());
    }

    @Test
    public void aNotePickedAsAnAttachmentInTheEditorIsPostedWithTheNote() throws Exception {
        FragmentActivity main = loggedIn();
        Note picked = new Note();
        picked.setCid("note-p1");
        picked.setTitle("Reading list");
        com.elnoren.mobile.note.data.NoteDao.getInstance(main).saveNoteDefault(picked);
        Activity editor = openEditor(main);
        // The attachment panel's items are spread over ViewPager pages; moving to page 1 makes the
        // pager create that page's grid.
        editor.findViewById(R.id.iv_operation).performClick(); // the attachment panel -> its "note" item
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) editor.findViewById(R.id.viewPager);
        pages.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Every grid the pager holds is searched, and any item titled with the note string is
        // clicked.
        for (int p = 0; p < pages.getChildCount(); p++) {
            android.widget.GridView grid = (android.widget.GridView) pages.getChildAt(p).findViewById(R.id.gv_operation);
            for (int i = 0; i < grid.getCount(); i++) {
                if (((com.elnoren.mobile.chat.AttachItem) grid.getItemAtPosition(i)).getTitleResId() == R.string.attach_note) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        android.view.ViewGroup choices = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.getChildAt(2).performClick(); // choose from my notes
        Activity notes = follow(editor, FragmentContainerActivity.class);
        android.widget.ListView list = (android.widget.ListView) notes.findViewById(R.id.lvTopic);
        int at = rowOf(list, "note-p1");
        // The click passes a real row view because the list's item handler reads the clicked view.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        notes.findViewById(R.id.btnRight2).performClick(); // done
        handBack(notes, editor);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("With a reading list");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> posted("With a reading list") != null);
        com.google.gson.JsonObject attachment = posted("With a reading list").getAsJsonArray("attachment").get(0).getAsJsonObject();
        // The posted note's first attachment carries the picked note's cid under att_note.
        assertEquals("note-p1", attachment.getAsJsonObject("att_note").get("cid").getAsString());
    }

    @Test
    public void aNotebookMadeFromTheNotesTabIsCreatedOnTheServer() throws Exception {
        Activity edit = openNotebookEditor();
        android.widget.ListView form = (android.widget.ListView) edit.findViewById(R.id.lv);
        ((EditText) header(form, R.id.editName).findViewById(R.id.editName)).setText("Course notes");
        edit.findViewById(R.id.btnRight).performClick();
        await(() -> bookNamed("Course notes") != null);
        com.google.gson.JsonObject book = bookNamed("Course notes");
        // The new notebook's owner on the server is the logged-in writer.
        assertEquals(uid, book.get("owner").getAsString());
    }

    /** The request code each screen opened by follow was started with, by the screen. */
    private static final java.util.Map<Activity, Integer> requests = new java.util.HashMap<>();

    /** Opens the screen the activity started last for a result. */
    private static Activity follow(Activity from, Class<? extends Activity> cls) {
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity to = Robolectric.buildActivity(cls, opened).setup().get();
        requests.put(to, shadowOf(from).getNextStartedActivityForResult().requestCode);
        return to;
    }

    /** Hands the result of a screen opened by follow back to its opener, parcelled as Android does. */
    private static void handBack(Activity to, Activity from) {
        // The opener gets the same request code it started with, the result code the opened screen
        // set, and a parcelled copy of its result intent.
        shadowOf(from).callOnActivityResult(requests.get(to), shadowOf(to).getResultCode(), parcelled(shadowOf(to).getResultIntent()));
    }

    /** The intent as Android hands it across activities: parcelled, so its lists are copies. */
    private static Intent parcelled(Intent intent) {
        // The intent is written, the parcel rewound to position 0 so the read starts at the
        // beginning, and the parcel recycled once the copy is made.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are unmarshalled with the test's class loader, so app classes inside them resolve
        // when the extras are read.
        copy.setExtrasClassLoader(NoteJobsTest.class.getClassLoader());
        return copy;
    }

    /** On the notebook editor: share -> the row of the share screen -> the row of the next, which opens picker: the hops. */
    private static Activity[] openPicker(Activity edit, int shareRow, int nextRow, Class<? extends Activity> picker) {
        // Each hop's screen is opened by follow on the screen before it, so the returned array
        // lists them in opening order: editor, share screen, next screen, picker.
        header((android.widget.ListView) edit.findViewById(R.id.lv), R.id.ll_share).findViewById(R.id.ll_share).performClick();
        Activity share = follow(edit, FragmentContainerActivity.class);
        share.findViewById(shareRow).performClick();
        Activity next = follow(share, FragmentContainerActivity.class);
        next.findViewById(nextRow).performClick();
        return new Activity[]{edit, share, next, follow(next, picker)};
    }

    /** Each hop hands its result back to the one before, the picker's first. */
    private static void handBack(Activity[] hops) {
        // Results go back innermost first: for four hops the pairs are 3 → 2, 2 → 1, then 1 → 0,
        // so each screen has its inner result before it hands its own on.
        for (int i = hops.length - 1; i > 0; i--) {
            handBack(hops[i], hops[i - 1]);
        }
    }

    /**
     * Through openPicker to the group picker, where the keyword is searched, the first row of the type ticked and
     * done tapped; each hop hands its result back.
     */
    private static void shareThroughPicker(Activity edit, int shareRow, int nextRow, String keyword, Class<?> type) throws Exception {
        Activity[] hops = openPicker(edit, shareRow, nextRow, com.elnoren.mobile.notify.ui.SelGroupReceiverActivity.class);
        FragmentActivity picker = (FragmentActivity) hops[3];
        EditText box = (EditText) picker.findViewById(R.id.et_keyword);
        box.setText(keyword);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.ListView list = null;
        // The list is taken from the SearchPersonFragment the search shows; if there are several,
        // the last one in the manager's order wins.
        for (Fragment shown : picker.getSupportFragmentManager().getFragments()) {
            list = shown instanceof com.elnoren.mobile.notify.ui.SearchPersonFragment ? (android.widget.ListView) shown.getView().findViewById(R.id.listView) : list;
        }
        final android.widget.ListView rows = list;
        final int[] at = {-1};
        await(() -> {
            // Scanning from the end, each match overwrites the previous one, so the lowest
            // matching position remains. With matches at 2 and 5, the value 5 is replaced by 2.
            for (int i = rows.getCount() - 1; i >= 0; i--) {
                at[0] = type.isInstance(rows.getItemAtPosition(i)) ? i : at[0];
            }
            return at[0] >= 0;
        });
        android.view.View row = rows.getAdapter().getView(at[0], null, rows);
        // A group row carries a check box; a person row does not and is picked by an item click.
        if (row.findViewById(R.id.cb_selector) != null) {
            row.findViewById(R.id.cb_selector).performClick(); // a group's check box
        } else {
            rows.performItemClick(row, at[0], at[0]); // a person's row
        }
        picker.findViewById(R.id.btn_right).performClick();
        handBack(hops);
    }

    @Test
    public void aNotebookSharedWithAGroupIsSharedOnTheServer() throws Exception {
        // Adds the user to a new group; the returned id is what the server should record for the
        // shared notebook.
        String circle = GroupRoutes.of(server).addMembership(uid, "Study circle").id;
        Activity edit = openNotebookEditor();
        ((EditText) header((android.widget.ListView) edit.findViewById(R.id.lv), R.id.editName).findViewById(R.id.editName)).setText("Group notes");
        shareThroughPicker(edit, R.id.rlGroup, R.id.rlGroup, "Study", com.elnoren.mobile.group.Group.class);
        edit.findViewById(R.id.btnRight).performClick();
        await(() -> bookNamed("Group notes") != null);
        com.google.gson.JsonObject book = bookNamed("Group notes");
        // Sharing with a group, a person or a department gives openedState 2 in each case.
        assertEquals(2, book.get("openedState").getAsInt());
        assertEquals(circle, book.get("circleGroupIds").getAsString());
        // The editor is closed and the looper idled so its teardown runs inside this test.
        edit.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNotebookSharedWithAPersonIsSharedOnTheServer() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        Activity edit = openNotebookEditor();
        ((EditText) header((android.widget.ListView) edit.findViewById(R.id.lv), R.id.editName).findViewById(R.id.editName)).setText("Our notes");
        shareThroughPicker(edit, R.id.rlPerson, R.id.rlPerson, "Friend", com.elnoren.study.contacts.ContactPersonInfo.class);
        edit.findViewById(R.id.btnRight).performClick();
        await(() -> bookNamed("Our notes") != null);
        com.google.gson.JsonObject book = bookNamed("Our notes");
        assertEquals(2, book.get("openedState").getAsInt());
        // Sharing with a person creates a person group on the server, which the notebook names by
        // usersGroupId.
        com.google.gson.JsonObject people = NoteRoutes.usersGroups.get(book.get("usersGroupId").getAsString());
        // The group holds exactly the friend's id, as a JSON array of strings.
        assertEquals("[\"" + friend + "\"]", people.get("puids").toString());
        assertEquals(uid, people.get("owner").getAsString());
        edit.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNotebookSharedWithADepartmentIsSharedOnTheServer() throws Exception {
        ContactsRoutes.Dept team = new ContactsRoutes.Dept();
        // A department the user created; its id 5100 is what the picker row is matched by and what
        // the notebook should record.
        team.id = "5100";
        team.name = "Maths team";
        team.level = 1;
        team.custom = 1;
        // creatorid is an int on the route's record, so the numeric uid string is parsed.
        team.creatorid = Integer.parseInt(uid);
        ContactsRoutes.of(server).depts.add(team);
        Activity edit = openNotebookEditor();
        ((EditText) header((android.widget.ListView) edit.findViewById(R.id.lv), R.id.editName).findViewById(R.id.editName)).setText("Team notes");
        // the share screen's group row -> the contacts row -> the team picker (ContactSelectFragment)
        Activity[] hops = openPicker(edit, R.id.rlGroup, R.id.rlpersonGroup, FragmentContainerActivity.class);
        final android.widget.ListView rows = (android.widget.ListView) hops[3].findViewById(R.id.listView);
        final android.view.View[] row = {null};
        await(() -> {
            // A fresh view is made for each position, and only DeptItemView rows are checked
            // against the department id.
            for (int i = 0; row[0] == null && i < rows.getCount(); i++) {
                android.view.View view = rows.getAdapter().getView(i, null, rows);
                row[0] = view instanceof DeptItemView && "5100".equals(((DeptItemView) view).getDepartmentInfo().getId()) ? view : null;
            }
            return row[0] != null;
        });
        ((DeptItemView) row[0]).checkBox.performClick();
        ((android.view.View) rows.getParent()).findViewById(R.id.btnRight).performClick(); // the title bar's done, on the list's page
        handBack(hops);
        edit.findViewById(R.id.btnRight).performClick();
        await(() -> bookNamed("Team notes") != null);
        com.google.gson.JsonObject book = bookNamed("Team notes");
        assertEquals(2, book.get("openedState").getAsInt());
        assertEquals("5100", book.get("deptIds").getAsString());
        edit.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNoteTheServerRefusesStaysUnsynced() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "writer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        // The server's note-f2 belongs to the friend; the local row below uses the same cid under
        // the writer's login.
        NoteRoutes.addNote(friend, "Friend One", "note-f2", "Theirs", "");
        Note note = new Note();
        note.setCid("note-f2");
        note.setTitle("Taken over");
        note.setEditStatus(3);
        com.elnoren.mobile.note.data.NoteDao dao = com.elnoren.mobile.note.data.NoteDao.getInstance(main);
        dao.saveNoteDefault(note);

        // postNote is called directly, not from a screen. Result 0 and the server's message report
        // the refusal.
        com.gartetor.to.TData<String> result = com.elnoren.mobile.note.player.AttachmentUploadTask.postNote(main, dao, note, null);
        assertEquals(0, result.getResult());
        assertEquals("not your note", result.getErrorMsg());
        // The refusal leaves the local row's edit status non-zero, so it is not marked synced.
        assertNotEquals(0, dao.getNoteByCid("note-f2").getEditStatus());
        // The server's copy keeps its original title: the refused post changed nothing there.
        assertEquals("Theirs", NoteRoutes.find("note-f2").get("title").getAsString());
    }

    /** The notes tab's feed -> a friend's note, on ShowNoteActivity. */
    private static FragmentActivity openFeedNote(String cid) throws Exception {
        // No extra step before the tap.
        return openFeedNote(cid, () -> { });
    }

    /** As openFeedNote, with beforeTap run once the feed shows the note. */
    private static FragmentActivity openFeedNote(String cid, Runnable beforeTap) throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "writer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        final android.widget.ListView feed = (android.widget.ListView) notesTab(main).getView().findViewById(R.id.listView);
        // The feed shows the rows an earlier test stored until the server's answer replaces them.
        await(() -> feedNote(feed) != null && cid.equals(feedNote(feed).getCid()));
        beforeTap.run();
        // Every feed entry is clicked. The intent checked below is the first one queued, which
        // belongs to the top entry, the one the wait has already checked.
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItemAtPosition(i) instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                feed.performItemClick(null, i, i);
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cid, opened.getStringExtra("noteId"));
        return Robolectric.buildActivity(com.elnoren.mobile.note.ui.ShowNoteActivity.class, opened).setup().get();
    }

    /** A feed note its writer deleted after the feed came: the page offers a reload, not a blank page. */
    @Test
    public void aFeedNoteGoneFromTheServerOffersAReload() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-gone", "Soon gone", "");
        // The note is removed from the server after the feed has shown it and before the tap, so
        // the page's own load finds it gone.
        final FragmentActivity shown = openFeedNote("note-gone", () -> NoteRoutes.notes.remove(NoteRoutes.find("note-gone")));
        await(() -> shown.findViewById(R.id.viewReload).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.viewReload).getVisibility());
    }

    @Test
    public void aFeedNotePraisedIsPraisedOnTheServer() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-f4", "Like me", "");
        final FragmentActivity shown = openFeedNote("note-f4");
        // The praise button is used only after the note has finished loading.
        await(() -> shown.findViewById(R.id.viewLoading).getVisibility() != android.view.View.VISIBLE);
        shown.findViewById(R.id.btnPraise).performClick();
        await(() -> NoteRoutes.praisers.containsKey("note-f4"));
        // Exactly one praiser, the writer, is recorded for the note.
        assertEquals(java.util.Collections.singleton(uid), NoteRoutes.praisers.get("note-f4"));
    }

    @Test
    public void aReplyWrittenFromAFeedNoteReachesTheServer() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-f3", "Ask me", "anything");
        final FragmentActivity shown = openFeedNote("note-f3");
        // The reply box opens the editor once the note has loaded.
        await(() -> shown.findViewById(R.id.etReplyText).performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.note.ui.NoteReplyEditorActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Thanks for this");
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        editor.findViewById(R.id.btnSubmit).performClick();
        // Exactly one reply reaches the server, carrying the text, the note's cid and the writer's
        // id.
        await(() -> NoteRoutes.replies.size() == 1);
        assertEquals("Thanks for this", NoteRoutes.replies.get(0).get("content").getAsString());
        assertEquals("note-f3", NoteRoutes.replies.get(0).get("noteCid").getAsString());
        assertEquals(uid, NoteRoutes.replies.get(0).get("creater_id").getAsString());
    }

    @Test
    public void aFeedNoteOpenedListsItsReaderFromTheServer() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-f5", "Read me", "");
        final FragmentActivity shown = openFeedNote("note-f5");
        await(() -> shown.findViewById(R.id.viewLoading).getVisibility() != android.view.View.VISIBLE);
        // The note's rows as its list binds them; the body row's read count opens the readers.
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) shown.findViewById(R.id.rv_comment);
        com.elnoren.mobile.AppStartTest.layOut(shown); // the note's body row on screen
        assertTrue(rows.getChildCount() > 0 && rows.getChildAt(0).getHeight() > 0);
        android.view.View count = null;
        // Rows are made and bound off screen, one view type at a time, until one holds the read
        // count.
        for (int i = 0; count == null && i < rows.getAdapter().getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
            rows.getAdapter().bindViewHolder(row, i);
            count = row.itemView.findViewById(R.id.tv_read_count);
        }
        count.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.note.ui.NoteReadListFragment.class.getName(),
                opened.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        Activity readers = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        final android.widget.ListView list = (android.widget.ListView) readers.findViewById(R.id.listView);
        await(() -> list.getCount() > 0);
        // The last reader listed is the writer, whose opening of the note counts as a read.
        assertEquals("Writer One", ((com.elnoren.study.contacts.ContactPersonInfo) list.getItemAtPosition(list.getCount() - 1)).getName());
        com.elnoren.mobile.AppStartTest.layOut(readers); // the reader's name on screen
        assertTrue(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_name).getWidth() > 0);
        // The readers screen is passed the count of 1 that the body row showed.
        assertEquals(1, opened.getIntExtra("readCount", 0));
    }

    @Test
    public void aNoteCardInAFeedNoteOpensTheNoteItNames() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-c2", "Sources", "");
        NoteRoutes.addNote(friend, "Friend One", "note-c1", "See my sources", "");
        // The attachment is added to the server's JSON of note-c1, so the card appears only
        // through the note's load.
        NoteRoutes.find("note-c1").add("attachment", com.google.gson.JsonParser.parseString(
                "[{\"attachmentType\":2,\"att_note\":{\"cid\":\"note-c2\",\"title\":\"Sources\"}}]"));
        final FragmentActivity shown = openFeedNote("note-c1");
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) shown.findViewById(R.id.rv_comment);
        final android.view.View[] card = {null};
        // The first child of the attachment layout is taken as the card; rows are rebound on each
        // poll until the note has loaded.
        await(() -> { // the note's rows as its list binds them, once the note has loaded: the attachment row's card
            for (int i = 0; card[0] == null && i < rows.getAdapter().getItemCount(); i++) {
                android.support.v7.widget.RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
                rows.getAdapter().bindViewHolder(row, i);
                android.view.View layout = row.itemView.findViewById(R.id.attachmentLayout);
                card[0] = layout instanceof android.view.ViewGroup && ((android.view.ViewGroup) layout).getChildCount() > 0
                        ? ((android.view.ViewGroup) layout).getChildAt(0) : null;
            }
            return card[0] != null;
        });
        card[0].performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(com.elnoren.mobile.note.ui.ShowNoteActivity.class, opened).setup();
        // Opening the linked note records the writer as its reader on the server.
        await(() -> NoteRoutes.readers.getOrDefault("note-c2", java.util.Collections.emptySet()).contains(uid));
        assertEquals(java.util.Collections.singleton(uid), NoteRoutes.readers.get("note-c2"));
    }

    @Test
    public void aSharedNotebookOpenedFromTheFeedListsItsNotes() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-s1", "Week one", "");
        NoteRoutes.addNote(friend, "Friend One", "note-s2", "Elsewhere", "");
        NoteRoutes.addNote(friend, "Friend One", "note-s3", "Week two", "");
        // The shared notebook holds note-s1 and note-s3 but not note-s2.
        NoteRoutes.addNotebook(friend, "book-s", "Maths", 1, "note-s1", "note-s3");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "writer1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        final android.widget.ListView feed = (android.widget.ListView) notesTab(main).getView().findViewById(R.id.listView);
        // note-s3 was added last and shows first once the server's feed has arrived.
        await(() -> feedNote(feed) != null && "note-s3".equals(feedNote(feed).getCid()));
        for (int i = 0; i < feed.getCount(); i++) { // the newest note's notebook label
            if (feed.getItemAtPosition(i) instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                // Only the first feed entry's notebook label is clicked; the loop breaks after it.
                feed.getAdapter().getView(i, null, feed).findViewById(R.id.tv_notebook).performClick();
                break;
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final android.widget.ListView notes = (android.widget.ListView) Robolectric.buildActivity(
                com.elnoren.mobile.note.ui.ShareNoteListActivity.class, opened).setup().get().findViewById(R.id.listView);
        final StringBuilder titles = new StringBuilder();
        await(() -> {
            titles.setLength(0);
            for (int i = 0; i < notes.getCount(); i++) {
                if (notes.getItemAtPosition(i) instanceof NoteInfo) {
                    titles.append(((NoteInfo) notes.getItemAtPosition(i)).getTitle()).append(';');
                }
            }
            return titles.length() > 0;
        });
        // Newest first, and "Elsewhere" is left out because it is not in the notebook.
        assertEquals("Week two;Week one;", titles.toString());
    }

    /** The list's header view that holds the view id. */
    private static android.view.View header(android.widget.ListView list, int id) {
        // The cast holds only when the list has header or footer views, which wrap its adapter in
        // HeaderViewListAdapter.
        android.widget.HeaderViewListAdapter headers = (android.widget.HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < headers.getHeadersCount(); i++) {
            android.view.View header = headers.getView(i, null, list);
            if (header.findViewById(id) != null) {
                return header;
            }
        }
        // The assertion names the view id, so the failure shows which header was missing.
        throw new AssertionError("no header holds " + id);
    }

    /**
     * Returns the note of the first DynamicDataInfo in the adapter, or null when the adapter is
     * not set or holds no such item.
     */
    private static NoteInfo feedNote(android.widget.ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                return ((com.elnoren.mobile.group.DynamicDataInfo) item).getNote();
            }
        }
        return null;
    }

    /** The note home shows the counts the server holds for the user's note, and its praise button praises it there. */
    @Test
    public void theNoteHomeShowsANotesCountsAndPraisesItOnTheServer() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(uid, "Writer One", "note-h1", "Counted", "");
        // The server already records the friend's praise, so the home should show a count of 1
        // before the writer taps.
        NoteRoutes.praisers.put("note-h1", new java.util.HashSet<>(java.util.Collections.singleton(friend)));
        FragmentActivity main = loggedIn();
        Note note = new Note();
        note.setCid("note-h1");
        note.setTitle("Counted");
        note.setVersion(1);
        com.elnoren.mobile.note.data.NoteDao.getInstance(main).saveNoteDefault(note);
        Activity home = openNoteHome(main);
        final android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.lvTopic);
        final int[] at = {-1};
        final android.view.View[] shown = {null};
        // The row as laid out on screen once the server's counts are in (a later sync may rebind the rows).
        await(() -> {
            at[0] = rowOf(list, "note-h1");
            // The position may still point at a notebook or be -1 while the list loads.
            if (at[0] < 0 || !(list.getItemAtPosition(at[0]) instanceof NoteInfo)) return false;
            list.setSelection(at[0]);
            com.elnoren.mobile.AppStartTest.layOut(home);
            shown[0] = list.getChildAt(at[0] - list.getFirstVisiblePosition());
            return ((NoteInfo) list.getItemAtPosition(at[0])).getPraise_count() == 1 && shown[0] != null
                    && "1".equals(((android.widget.TextView) shown[0].findViewById(R.id.tvPraise)).getText().toString());
        });
        assertEquals(1, ((NoteInfo) list.getItemAtPosition(at[0])).getPraise_count());
        android.view.View row = shown[0];
        android.widget.TextView count = (android.widget.TextView) row.findViewById(R.id.tvPraise);
        assertEquals("1", count.getText().toString());
        assertTrue(count.getWidth() > 0);
        row.findViewById(R.id.rlPraise).performClick();
        // The writer's tap adds a second praiser to the friend's.
        await(() -> NoteRoutes.praisers.get("note-h1").size() == 2);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(friend, uid)), NoteRoutes.praisers.get("note-h1"));
    }

    /** A notebook made on another device reaches the note home: the home counts the server's newer notes and syncs. */
    @Test
    public void aNotebookOnTheServerReachesTheNoteHome() throws Exception {
        NoteRoutes.addNote(uid, "Writer One", "note-w1", "Written on the web", "");
        NoteRoutes.addNotebook(uid, "book-w", "Web notebook", 0, "note-w1");
        FragmentActivity main = loggedIn();
        final com.elnoren.mobile.note.data.NoteBookDao books = com.elnoren.mobile.note.data.NoteBookDao.getInstance(main);
        Activity home = openNoteHome(main);
        // The home's sync brings the server-made notebook into the local table.
        await(() -> books.getNoteBookByCid("book-w") != null);
        assertEquals("Web notebook", books.getNoteBookByCid("book-w").getName());
        android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.lvTopic);
        ((com.gartetor.widget.PullToRefreshListView) list).startRefresh();
        int at = rowOf(list, "book-w");
        list.setSelection(at);
        com.elnoren.mobile.AppStartTest.layOut(home);
        android.widget.TextView name = (android.widget.TextView) list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.tvName);
        assertEquals("Web notebook", name.getText().toString());
        // A nonzero width shows the name was actually laid out, not just set.
        assertTrue(name.getWidth() > 0);
    }

    /** A notebook shared with people opens in its editor listing them, as the server's person group holds them. */
    @Test
    public void aSharedNotebooksEditorListsThePeopleItIsSharedWith() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        com.google.gson.JsonObject people = new com.google.gson.JsonObject();
        people.addProperty("id", "ug-e1");
        people.addProperty("owner", uid);
        people.add("puids", com.google.gson.JsonParser.parseString("[\"" + friend + "\"]"));
        NoteRoutes.usersGroups.put("ug-e1", people);
        NoteRoutes.addNotebook(uid, "book-g", "Shared with one", 2);
        // The notebook refers to the person group by id, as a shared notebook does on the server.
        NoteRoutes.notebooks.get("book-g").addProperty("usersGroupId", "ug-e1");
        FragmentActivity main = loggedIn();
        NoteBook book = new NoteBook();
        book.setCid("book-g");
        book.setName("Shared with one");
        book.setOpenedState(2);
        book.setUsersGroupId("ug-e1");
        book.setVersion(1);
        com.elnoren.mobile.note.data.NoteBookDao.getInstance(main).saveFromServer(book);
        Activity home = openNoteHome(main);
        android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.lvTopic);
        int at = rowOf(list, "book-g");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at); // into the notebook
        Activity inside = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        inside.findViewById(R.id.btnRight).performClick(); // its menu -> edit the notebook
        android.widget.ListView rows = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // The edit row is found by its label text among the menu rows, and clicked with its bound
        // view.
        for (int i = 0; i < rows.getCount(); i++) { // its edit row
            android.view.View label = rows.getAdapter().getView(i, null, rows);
            java.util.List<String> texts = new java.util.ArrayList<>();
            com.elnoren.mobile.AppStartTest.collectTexts(label, texts);
            if (texts.contains("编辑")) {
                rows.performItemClick(label, i, i);
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.note.ui.NoteBookEditActivity.class.getName(), opened.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(com.elnoren.mobile.note.ui.NoteBookEditActivity.class, opened).setup().get();
        final android.widget.ListView shown = (android.widget.ListView) edit.findViewById(R.id.lv);
        final int[] person = {-1};
        await(() -> {
            for (int i = 0; i < shown.getCount(); i++) {
                // Keeps the last person row in the list; the wait ends once there is at least one.
                person[0] = shown.getItemAtPosition(i) instanceof com.elnoren.study.contacts.ContactPersonInfo ? i : person[0];
            }
            return person[0] >= 0;
        });
        assertEquals("Friend One", ((com.elnoren.study.contacts.ContactPersonInfo) shown.getItemAtPosition(person[0])).getName());
        shown.setSelection(person[0]);
        com.elnoren.mobile.AppStartTest.layOut(edit);
        android.view.View personRow = shown.getChildAt(person[0] - shown.getFirstVisiblePosition());
        assertTrue(personRow != null && personRow.getHeight() > 0);
    }

    /**
     * A page's write-note call opens the editor on the account's fixed notebook of the note's type; the note is filed there.
     * A quote the page gave an earlier note is not carried into this one.
     */
    @Test
    public void aNoteWrittenFromAPageIsFiledInItsTypesNotebook() throws Exception {
        FragmentActivity main = loggedIn();
        // The first call carries a quote, which reaches the editor as one attachment.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_WRITE_NOTE_COMMON", "{\"type\":2,\"tag\":\"\",\"quoteInfo\":[{\"attachmentType\":25,"
                        + "\"att_web\":{\"title\":\"Tide table\",\"url\":\"http://notes.example/tide\"}}]}");
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(1, ((java.util.List<?>) opened[0].getSerializableExtra("listAttachment")).size());
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_WRITE_NOTE_COMMON", "{\"type\":2,\"tag\":\"\"}");
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The second call has no quote, and its intent carries no attachment list at all, so
        // nothing from the first call remains.
        assertEquals(null, opened[0].getSerializableExtra("listAttachment"));
        Activity editor = Robolectric.buildActivity(CreateNoteActivity.class, opened[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Opening the editor for type 2 creates the fixed notebook on the server under the writer.
        com.google.gson.JsonObject fixed = bookNamed("Fixed notebook 2");
        assertEquals(uid, fixed.get("owner").getAsString());
        com.elnoren.mobile.AppStartTest.layOut(editor);
        android.widget.TextView label = (android.widget.TextView) editor.findViewById(R.id.tvTitle2);
        assertEquals("Fixed notebook 2", label.getText().toString());
        assertTrue(label.getWidth() > 0);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Filed by type");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> posted("Filed by type") != null);
        // The note is filed in that notebook by its cid.
        assertEquals(fixed.get("cid").getAsString(), posted("Filed by type").get("notebookCid").getAsString());
    }

    /** A page asking for a notebook's folder gets the notebook's notes, each named and linked. */
    @Test
    public void aPageAskingForANotebookGetsItsNotes() throws Exception {
        NoteRoutes.addNote(uid, "Writer One", "note-l1", "Field trip", "");
        NoteRoutes.addNote(uid, "Writer One", "note-l2", "Elsewhere", "");
        NoteRoutes.addNote(uid, "Writer One", "note-l3", "Lab report", "");
        NoteRoutes.addNotebook(uid, "book-l", "Science", 0, "note-l1", "note-l3");
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment page = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
        // The folder id is "notebook_" followed by the notebook's cid.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(page, "CLIENT_WEBPAGE_INFOLDER", "{\"folderid\":\"notebook_book-l\"}");
        final String[] script = {null};
        await(() -> String.valueOf(script[0] = shadowOf(page.getWebView()).getLastEvaluatedJavascript()).contains("CLIENT_WEBPAGE_INFOLDER"));
        // The answer's JSON lies between the script's first { and last }.
        String json = script[0].substring(script[0].indexOf('{'), script[0].lastIndexOf('}') + 1);
        // The notes are a JSON array encoded as a string in jsonResult.
        org.json.JSONArray shown = new org.json.JSONArray(new org.json.JSONObject(json).getString("jsonResult"));
        assertEquals(2, shown.length());
        // The notebook's notes are newest first: note-l3 then note-l1, and note-l2, outside the
        // notebook, is missing.
        assertEquals("Lab report", shown.getJSONObject(0).getString("name"));
        assertEquals("Field trip", shown.getJSONObject(1).getString("name"));
        assertTrue(shown.getJSONObject(1).getString("link").contains("note-l1"));
    }

    /** The editor's micro-course item lists the writer's micro courses from the server; the one ticked is posted with the note. */
    @Test
    public void aMicroCoursePickedInTheEditorIsPostedWithTheNote() throws Exception {
        NoteRoutes.addMicroCourse(uid, "Fractions", "http://course.example/mc/fractions");
        NoteRoutes.addMicroCourse(uid, "Decimals", "http://course.example/mc/decimals");
        NoteRoutes.addMicroCourse("other", "Not mine", "http://course.example/mc/other");
        Activity editor = openEditor(loggedIn());
        // The session is shared after the editor opens but before the attachment panel requests
        // the courses.
        com.elnoren.mobile.AppStartTest.shareSession("http://mobile.example/");
        editor.findViewById(R.id.iv_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) editor.findViewById(R.id.viewPager);
        // Each pager page is visited so the pager creates every page's grid before they are
        // searched.
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int p = 0; p < pages.getChildCount(); p++) {
            android.widget.GridView grid = (android.widget.GridView) pages.getChildAt(p).findViewById(R.id.gv_operation);
            for (int i = 0; i < grid.getCount(); i++) {
                if (((com.elnoren.mobile.chat.AttachItem) grid.getItemAtPosition(i)).getTitleResId() == R.string.attach_microcourse) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        Activity picker = follow(editor, FragmentContainerActivity.class);
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.listView);
        final java.util.List<String> shown = new java.util.ArrayList<>();
        await(() -> {
            shown.clear();
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof com.elnoren.mobile.note.bean.MicroCourse) {
                    shown.add(((com.elnoren.mobile.note.bean.MicroCourse) list.getItemAtPosition(i)).getTitle());
                }
            }
            return !shown.isEmpty();
        });
        // The writer's courses in title order; "Not mine" belongs to another account and is left
        // out.
        assertEquals(java.util.Arrays.asList("Decimals", "Fractions"), shown);
        // Skipping the headers, position +1 is the second course, Fractions, whose url the post
        // must carry.
        int at = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        ((com.elnoren.mobile.common.TitleBarView) picker.findViewById(R.id.viewTitleBar)).rightButton.performClick();
        handBack(picker, editor);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("With a micro course");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> posted("With a micro course") != null);
        com.google.gson.JsonObject attachment = posted("With a micro course").getAsJsonArray("attachment").get(0).getAsJsonObject();
        assertEquals("http://course.example/mc/fractions", attachment.getAsJsonObject("att_micro_course").get("url").getAsString());
    }

    // ---- the feeds' praise and list-type calls (stubs/server/FeedRoutes) ----

    /** The row the feed's list binds for its first item of the type (1 topic, 2 note), as a fresh view. */
    public static android.view.View feedRow(android.widget.ListView feed, int type) {
        for (int i = 0; i < feed.getCount(); i++) {
            Object item = feed.getItemAtPosition(i);
            if (item instanceof com.elnoren.mobile.group.DynamicDataInfo && ((com.elnoren.mobile.group.DynamicDataInfo) item).getType() == type) {
                return feed.getAdapter().getView(i, null, feed);
            }
        }
        throw new AssertionError("no feed item of type " + type);
    }

    /** The title bar's friend tab opens the feed's list-type dialog; the cell of that name is tapped once it shows. */
    public static void pickListType(Fragment tab, final String name) throws Exception {
        ((com.elnoren.mobile.note.widget.DynamicListTitleBar) tab.getView().findViewById(R.id.viewTitleBar)).friendRadio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cells live in the latest dialog's grid; the wait below rebinds them until the named
        // one exists.
        final android.widget.GridView types = (android.widget.GridView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        final android.view.View[] cell = {null};
        await(() -> { // the person groups join the cells once the server has given them
            for (int i = 0; i < types.getAdapter().getCount(); i++) {
                android.view.View each = types.getAdapter().getView(i, null, types);
                // A fresh view per cell; the last cell whose label matches is kept.
                cell[0] = name.equals(((android.widget.TextView) each.findViewById(R.id.tv_item)).getText().toString()) ? each : cell[0];
            }
            return cell[0] != null;
        });
        cell[0].findViewById(R.id.ll_container).performClick();
    }

    /** The notes tab's feed row praises a friend's note; a second tap takes the praise back; the row shows the count. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aFeedRowPraisesANoteAndTakesThePraiseBack() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-r1", "Praise my row", "");
        FragmentActivity main = loggedIn();
        final android.widget.ListView feed = (android.widget.ListView) notesTab(main).getView().findViewById(R.id.listView);
        await(() -> feedNote(feed) != null && "note-r1".equals(feedNote(feed).getCid()));
        final NoteInfo note = feedNote(feed);
        feedRow(feed, 2).findViewById(R.id.rlPraise).performClick();
        // isPraiseing going false marks the end of the praise request; the server must then list
        // the writer.
        await(() -> !note.isPraiseing() && NoteRoutes.praisers.getOrDefault("note-r1", java.util.Collections.emptySet()).contains(uid));
        assertEquals(java.util.Collections.singleton(uid), NoteRoutes.praisers.get("note-r1"));
        ((com.gartetor.widget.PullToRefreshListView) feed).startRefresh(); // the user pulls the list: its rows carry the server's count
        await(() -> "1".equals(((android.widget.TextView) feedRow(feed, 2).findViewById(R.id.tvPraise)).getText().toString()));
        final android.widget.TextView[] onScreen = {null};
        // On each poll, every feed entry is scrolled to in turn, leaving the last one selected. A
        // screenshot is saved, and the last ShareDynamicItemView child's praise count is taken.
        await(() -> { // the user scrolls the row into view, once the list, still loading, lays it out
            for (int i = 0; i < feed.getCount(); i++) {
                if (feed.getItemAtPosition(i) instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                    feed.setSelection(i);
                }
            }
            com.elnoren.mobile.AppStartTest.saveScreen(main, new java.io.File("target/feed-praise.png"));
            onScreen[0] = null;
            for (int i = 0; i < feed.getChildCount(); i++) { // the row as the list lays it out
                onScreen[0] = feed.getChildAt(i) instanceof com.elnoren.mobile.note.widget.ShareDynamicItemView
                        ? (android.widget.TextView) feed.getChildAt(i).findViewById(R.id.tvPraise) : onScreen[0];
            }
            return onScreen[0] != null;
        });
        int[] at = new int[2];
        onScreen[0].getLocationOnScreen(at);
        assertEquals("1", onScreen[0].getText().toString());
        // The count must be drawn with a size and end no lower than 800 px from the screen's top.
        assertTrue(onScreen[0].getWidth() > 0 && onScreen[0].getHeight() > 0 && at[1] + onScreen[0].getHeight() <= 800);
        feedRow(feed, 2).findViewById(R.id.rlPraise).performClick();
        // The second tap removes the praise, leaving an empty set on the server.
        await(() -> NoteRoutes.praisers.get("note-r1").isEmpty());
        assertTrue(NoteRoutes.praisers.get("note-r1").isEmpty());
    }

    /**
     * The feed's list-type dialog (a tap on the title bar's friend tab) switches to the unit's topics: those its
     * unit's people posted in the groups the user is in; a topic's row praises it and takes the praise back.
     */
    @Test
    public void theFeedsUnitListShowsTheUnitsTopicsAndPraisesOne() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        String far = server.addAccount("far1", "pass-3", "Far One");
        // far1 is moved to department 2, so its topic in the shared group belongs to another unit
        // and must not be listed.
        server.account("far1").fid = "2";
        GroupRoutes groups = GroupRoutes.of(server);
        GroupRoutes.Circle chess = groups.addMembership(uid, "Chess club");
        groups.addMember(chess, friend);
        groups.addMember(chess, far);
        GroupRoutes.Circle other = groups.addMembership(friend, "Other club");
        GroupRoutes.ServerTopic openings = groups.addTopic(chess.bbsid, "Openings", friend);
        groups.addTopic(chess.bbsid, "Far away", far);
        // A topic in a group the writer is not in; it must not be listed either.
        groups.addTopic(other.bbsid, "Not mine", friend);
        FragmentActivity main = loggedIn();
        Fragment tab = notesTab(main);
        pickListType(tab, main.getString(R.string.pcenter_notes_same_unit));
        final android.widget.ListView feed = (android.widget.ListView) tab.getView().findViewById(R.id.listView);
        final java.util.List<String> shown = new java.util.ArrayList<>();
        await(() -> {
            shown.clear();
            for (int i = 0; i < feed.getCount(); i++) {
                Object item = feed.getItemAtPosition(i);
                if (item instanceof com.elnoren.mobile.group.DynamicDataInfo && ((com.elnoren.mobile.group.DynamicDataInfo) item).getType() == 1) {
                    shown.add(((com.elnoren.mobile.group.DynamicDataInfo) item).getTopic().getTitle());
                }
            }
            return !shown.isEmpty();
        });
        assertEquals(java.util.Arrays.asList("Openings"), shown);
        feedRow(feed, 1).findViewById(R.id.rlPraise).performClick();
        await(() -> openings.praisedBy.contains(uid));
        // The topic's praisers are a list, so the check compares with a one-item list.
        assertEquals(java.util.Collections.singletonList(uid), openings.praisedBy);
        ((com.gartetor.widget.PullToRefreshListView) feed).startRefresh(); // the user pulls the list: its rows carry the server's count
        await(() -> "1".equals(((android.widget.TextView) feedRow(feed, 1).findViewById(R.id.tvPraise)).getText().toString()));
        feedRow(feed, 1).findViewById(R.id.rlPraise).performClick();
        await(() -> openings.praisedBy.isEmpty());
        assertTrue(openings.praisedBy.isEmpty());
    }

    /** A shared notebook opened from a feed note's label: a note's row praises it, and a second tap takes it back. */
    @Test
    public void aSharedNotebooksNoteIsPraisedFromItsRowAndTakenBack() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-b1", "Chapter one", "");
        NoteRoutes.addNotebook(friend, "book-b", "Novel", 1, "note-b1");
        FragmentActivity main = loggedIn();
        final android.widget.ListView feed = (android.widget.ListView) notesTab(main).getView().findViewById(R.id.listView);
        await(() -> feedNote(feed) != null && "note-b1".equals(feedNote(feed).getCid()));
        feedRow(feed, 2).findViewById(R.id.tv_notebook).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final android.widget.ListView notes = (android.widget.ListView) Robolectric.buildActivity(
                com.elnoren.mobile.note.ui.ShareNoteListActivity.class, opened).setup().get().findViewById(R.id.listView);
        final int[] row = {-1};
        await(() -> {
            for (int i = 0; i < notes.getCount(); i++) {
                row[0] = notes.getItemAtPosition(i) instanceof NoteInfo ? i : row[0];
            }
            return row[0] >= 0;
        });
        notes.getAdapter().getView(row[0], null, notes).findViewById(R.id.rlPraise).performClick();
        await(() -> NoteRoutes.praisers.getOrDefault("note-b1", java.util.Collections.emptySet()).contains(uid));
        assertEquals(java.util.Collections.singleton(uid), NoteRoutes.praisers.get("note-b1"));
        assertEquals(1, ((NoteInfo) notes.getItemAtPosition(row[0])).getPraise_count());
        notes.getAdapter().getView(row[0], null, notes).findViewById(R.id.rlPraise).performClick();
        await(() -> NoteRoutes.praisers.get("note-b1").isEmpty());
        assertTrue(NoteRoutes.praisers.get("note-b1").isEmpty());
    }

    /** A shared notebook's note gone from the server when its row is praised: the refused praise is taken back on screen. */
    @Test
    public void aSharedNotebooksNotePraiseTheServerRefusesIsTakenBack() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-b2", "Chapter two", "");
        NoteRoutes.addNotebook(friend, "book-b", "Novel", 1, "note-b2");
        FragmentActivity main = loggedIn();
        final android.widget.ListView feed = (android.widget.ListView) notesTab(main).getView().findViewById(R.id.listView);
        await(() -> feedNote(feed) != null && "note-b2".equals(feedNote(feed).getCid()));
        feedRow(feed, 2).findViewById(R.id.tv_notebook).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final android.widget.ListView notes = (android.widget.ListView) Robolectric.buildActivity(
                com.elnoren.mobile.note.ui.ShareNoteListActivity.class, opened).setup().get().findViewById(R.id.listView);
        final int[] row = {-1};
        await(() -> {
            for (int i = 0; i < notes.getCount(); i++) {
                row[0] = notes.getItemAtPosition(i) instanceof NoteInfo ? i : row[0];
            }
            return row[0] >= 0;
        });
        // The note is deleted on the server after its row was found and before the praise.
        NoteRoutes.notes.remove(NoteRoutes.find("note-b2")); // the writer deletes the note meanwhile
        final NoteInfo shown = (NoteInfo) notes.getItemAtPosition(row[0]);
        notes.getAdapter().getView(row[0], null, notes).findViewById(R.id.rlPraise).performClick();
        // Right after the tap the row shows the praise at once, before the server answers.
        assertEquals(1, shown.getPraise_count());
        await(() -> !shown.isPraiseing());
        // Once the refused request ends, both the praised flag and the count return to 0.
        assertEquals(0, shown.getIsPraise());
        assertEquals(0, shown.getPraise_count());
    }

    /** A profile (a page's CLIENT_OPEN_ABOUTUSER): its feed row praises the person's note; a second tap takes the praise back. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aProfilesFeedRowPraisesANoteAndTakesThePraiseBack() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-p2", "Harbour walk", "gulls");
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = null;
        for (Fragment child : main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            home = child instanceof com.elnoren.mobile.webapp.ui.WebAppViewerFragment ? (com.elnoren.mobile.webapp.ui.WebAppViewerFragment) child : home;
        }
        assertTrue(home.handleProtocol("CLIENT_OPEN_ABOUTUSER", "{\"puid\":" + friend + ",\"realname\":\"Friend One\"}"));
        final FragmentActivity profile = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.login.ui.LoginInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> profile.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView)
                profile.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.rvAction);
        // Binds each non-footer row off screen and returns the first with a praise button, or null
        // while none is bound.
        final java.util.concurrent.Callable<android.view.View> row = () -> { // the note's row as the list binds it
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                if (rows.getAdapter().getItemViewType(i) >= 20000) { // the list's footer, its own view, attached once the list lays it out
                    continue;
                }
                android.support.v7.widget.RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
                rows.getAdapter().bindViewHolder(holder, i);
                if (holder.itemView.findViewById(R.id.rlPraise) != null) {
                    return holder.itemView;
                }
            }
            return null;
        };
        await(() -> row.call() != null);
        row.call().findViewById(R.id.rlPraise).performClick();
        // Each check rebinds the row, so the text reflects the item's latest state.
        await(() -> "1".equals(((android.widget.TextView) row.call().findViewById(R.id.tvPraise)).getText().toString()));
        assertEquals(java.util.Collections.singleton(uid), NoteRoutes.praisers.get("note-p2"));
        com.elnoren.mobile.AppStartTest.saveScreen(profile, new java.io.File("target/profile-praise.png"));
        // The first child on screen is taken as the note's row for the position and size checks.
        android.widget.TextView onScreen = (android.widget.TextView) rows.getChildAt(0).findViewById(R.id.tvPraise);
        int[] at = new int[2];
        onScreen.getLocationOnScreen(at);
        assertEquals("1", onScreen.getText().toString());
        assertTrue(onScreen.getWidth() > 0 && onScreen.getHeight() > 0 && at[1] + onScreen.getHeight() <= 800);
        row.call().findViewById(R.id.rlPraise).performClick();
        await(() -> NoteRoutes.praisers.get("note-p2").isEmpty());
        assertTrue(NoteRoutes.praisers.get("note-p2").isEmpty());
    }

    /** A reply written from a feed note: back on the notes tab, the note's row shows the reply count the server now holds. */
    @Test
    public void aReplyFromAFeedNoteUpdatesTheRowsReplyCount() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-d1", "Reply to me", "");
        FragmentActivity main = loggedIn();
        final android.widget.ListView feed = (android.widget.ListView) notesTab(main).getView().findViewById(R.id.listView);
        await(() -> feedNote(feed) != null && "note-d1".equals(feedNote(feed).getCid()));
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItemAtPosition(i) instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                feed.performItemClick(null, i, i);
            }
        }
        final FragmentActivity shown = Robolectric.buildActivity(com.elnoren.mobile.note.ui.ShowNoteActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> shown.findViewById(R.id.etReplyText).performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity editor = Robolectric.buildActivity(com.elnoren.mobile.note.ui.NoteReplyEditorActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Nice one");
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        editor.findViewById(R.id.btnSubmit).performClick();
        // The editor closes once the reply is posted.
        await(editor::isFinishing);
        // The editor's result is delivered to the note screen with the intent that opened the
        // editor, the way Android returns it.
        shadowOf(shown).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The feed row shows the reply count once the note screen's result has reached it.
        await(() -> "1".equals(((android.widget.TextView) feedRow(feed, 2).findViewById(R.id.tvReply)).getText().toString()));
        assertEquals(1, NoteRoutes.replies.size());
        assertEquals(1, feedNote(feed).getReply_count());
    }

    /** The user's own shared notes (CLIENT_OPEN_ABOUTUSER_SHARENOTES for itself): the header totals the praise and reads its notes have. */
    @Test
    public void ownSharedNotesShowTheirPraiseAndReadTotals() throws Exception {
        String one = server.addAccount("friend1", "pass-2", "Friend One");
        String two = server.addAccount("friend2", "pass-3", "Friend Two");
        NoteRoutes.addNote(uid, "Writer One", "note-m1", "First thoughts", "");
        NoteRoutes.addNote(uid, "Writer One", "note-m2", "Second thoughts", "");
        NoteRoutes.addNote(one, "Friend One", "note-o1", "Not mine", "");
        NoteRoutes.addNotebook(uid, "book-m", "Mine", 1, "note-m1", "note-m2");
        // Praise totals 3: two on note-m1 and one on note-m2. The praise on the friend's note-o1
        // is not the writer's and is not counted.
        NoteRoutes.praisers.put("note-m1", new java.util.HashSet<>(java.util.Arrays.asList(one, two))); // as their praise made it
        NoteRoutes.praisers.put("note-m2", new java.util.HashSet<>(java.util.Arrays.asList(one)));
        NoteRoutes.praisers.put("note-o1", new java.util.HashSet<>(java.util.Arrays.asList(two)));
        // One read in all, on note-m2, so the read total is 1.
        NoteRoutes.readers.put("note-m2", new java.util.HashSet<>(java.util.Arrays.asList(two)));
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = null;
        for (Fragment child : main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            home = child instanceof com.elnoren.mobile.webapp.ui.WebAppViewerFragment ? (com.elnoren.mobile.webapp.ui.WebAppViewerFragment) child : home;
        }
        assertTrue(home.handleProtocol("CLIENT_OPEN_ABOUTUSER_SHARENOTES", "{\"puid\":" + uid + ",\"realname\":\"Writer One\",\"sex\":1}"));
        final Activity notes = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final android.widget.ListView list = (android.widget.ListView) notes.findViewById(R.id.listView);
        final android.widget.TextView praises = (android.widget.TextView) header(list, R.id.tvPraiseCount).findViewById(R.id.tvPraiseCount);
        final android.widget.TextView reads = (android.widget.TextView) header(list, R.id.tvReadCount).findViewById(R.id.tvReadCount);
        await(() -> "3".equals(praises.getText().toString()));
        assertEquals("3", praises.getText().toString());
        assertEquals("1", reads.getText().toString());
    }

    /** The feed's list-type dialog lists the user's person groups; one picked shows the notes its members share. */
    @Test
    public void aPersonGroupPickedInTheFeedShowsItsMembersSharedNotes() throws Exception {
        String one = server.addAccount("friend1", "pass-2", "Friend One");
        String two = server.addAccount("friend2", "pass-3", "Friend Two");
        // Only friend1 is in the group; friend2's shared note must not appear.
        ContactsRoutes.of(server).addGroup(uid, "Study pals").members.add(one);
        NoteRoutes.addNote(one, "Friend One", "note-g1", "Shared by a pal", "");
        NoteRoutes.addNote(one, "Friend One", "note-g2", "Kept by a pal", "");
        NoteRoutes.addNote(two, "Friend Two", "note-g3", "Shared by another", "");
        NoteRoutes.addNotebook(one, "book-g1", "Open", 1, "note-g1");
        // The pal's note in the closed notebook is not shown either, leaving only "Shared by a
        // pal".
        NoteRoutes.addNotebook(one, "book-g2", "Closed", 0, "note-g2");
        NoteRoutes.addNotebook(two, "book-g3", "Open too", 1, "note-g3");
        FragmentActivity main = loggedIn();
        Fragment tab = notesTab(main);
        pickListType(tab, "Study pals");
        final android.widget.ListView feed = (android.widget.ListView) tab.getView().findViewById(R.id.listView);
        await(() -> feedNote(feed) != null && "note-g1".equals(feedNote(feed).getCid()));
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItemAtPosition(i) instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                shown.add(((com.elnoren.mobile.group.DynamicDataInfo) feed.getItemAtPosition(i)).getNote().getTitle());
            }
        }
        assertEquals(java.util.Arrays.asList("Shared by a pal"), shown);
    }

    /** The feed's list-type dialog's recommended list: the notes others share, not the user's own nor private ones. */
    @Test
    public void theFeedsRecommendedListShowsNotesOthersShare() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        NoteRoutes.addNote(friend, "Friend One", "note-c1", "Worth reading", "");
        NoteRoutes.addNote(friend, "Friend One", "note-c2", "Just for me", "");
        NoteRoutes.addNote(uid, "Writer One", "note-c3", "My own", "");
        NoteRoutes.addNotebook(friend, "book-c1", "Open", 1, "note-c1");
        NoteRoutes.addNotebook(friend, "book-c2", "Closed", 0, "note-c2");
        // The writer's own shared note is left out of the recommended list, as is the friend's
        // note in the closed notebook.
        NoteRoutes.addNotebook(uid, "book-c3", "Mine", 1, "note-c3");
        FragmentActivity main = loggedIn();
        Fragment tab = notesTab(main);
        pickListType(tab, main.getString(R.string.pcenter_notes_recommend));
        final android.widget.ListView feed = (android.widget.ListView) tab.getView().findViewById(R.id.listView);
        await(() -> feedNote(feed) != null && "note-c1".equals(feedNote(feed).getCid()));
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItemAtPosition(i) instanceof com.elnoren.mobile.group.DynamicDataInfo) {
                shown.add(((com.elnoren.mobile.group.DynamicDataInfo) feed.getItemAtPosition(i)).getNote().getTitle());
            }
        }
        assertEquals(java.util.Arrays.asList("Worth reading"), shown);
    }

    /** A page's CLIENT_OPEN_ABOUTUSER_TOPICS lists the person's topics in the user's groups; a row praises one and takes it back. */
    @Test
    public void aPersonsTopicsOpenFromAPageAndARowTakesItsPraiseBack() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        GroupRoutes groups = GroupRoutes.of(server);
        GroupRoutes.Circle club = groups.addMembership(uid, "Knight club");
        groups.addMember(club, friend);
        GroupRoutes.ServerTopic endgames = groups.addTopic(club.bbsid, "Endgames", friend);
        // A topic in a group only the friend is in, which the writer's list must leave out.
        groups.addTopic(groups.addMembership(friend, "Rook club").bbsid, "Not in my groups", friend);
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = null;
        for (Fragment child : main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            home = child instanceof com.elnoren.mobile.webapp.ui.WebAppViewerFragment ? (com.elnoren.mobile.webapp.ui.WebAppViewerFragment) child : home;
        }
        assertTrue(home.handleProtocol("CLIENT_OPEN_ABOUTUSER_TOPICS", "{\"puid\":" + friend + ",\"realname\":\"Friend One\",\"sex\":1}"));
        Activity topics = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final android.widget.ListView list = (android.widget.ListView) topics.findViewById(R.id.listView);
        final java.util.List<String> shown = new java.util.ArrayList<>();
        await(() -> {
            shown.clear();
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof com.elnoren.mobile.group.DynamicDataInfo && ((com.elnoren.mobile.group.DynamicDataInfo) item).getType() == 1) {
                    shown.add(((com.elnoren.mobile.group.DynamicDataInfo) item).getTopic().getTitle());
                }
            }
            return !shown.isEmpty();
        });
        assertEquals(java.util.Arrays.asList("Endgames"), shown);
        feedRow(list, 1).findViewById(R.id.rlPraise).performClick();
        await(() -> endgames.praisedBy.contains(uid));
        assertEquals(java.util.Collections.singletonList(uid), endgames.praisedBy);
        // Reset before the second praise tap, which follows the first closely.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        feedRow(list, 1).findViewById(R.id.rlPraise).performClick();
        await(() -> endgames.praisedBy.isEmpty());
        assertTrue(endgames.praisedBy.isEmpty());
    }

    /** A teacher's chapter list imports a note the teacher wrote (menu -> import -> notes -> pick): it is a chapter of the course. */
    @Test
    public void aNoteImportedIntoACoursesChaptersBecomesAChapter() throws Exception {
        // The writer teaches class 5401 of course 4401, whose chapters the import should extend.
        FanyaRoutes.of(server).addTeacherClass(uid, "4401", "Botany", "5401", "Class N");
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.AppStartTest.shareSession("http://mooc1-api.example/");
        notesTab(main).getView().findViewById(R.id.btnRight).performClick(); // the teacher writes a note
        shadowOf(Looper.getMainLooper()).idle();
        Activity editor = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Leaf shapes");
        editor.findViewById(R.id.btnRight).performClick();
        await(() -> NoteRoutes.notes.size() == 1);
        final String cid = NoteRoutes.notes.get(0).get("cid").getAsString();
        com.elnoren.mobile.note.data.NoteDao dao = com.elnoren.mobile.note.data.NoteDao.getInstance(editor);
        // The import waits until the note's sync has ended, so the picker sees it as synced.
        await(() -> dao.getNoteByCid(cid).getEditStatus() == 0); // its sync has ended
        com.elnoren.mobile.fanya.CourseLauncher.launchTeacherCourse(main, "{\"courseid\":\"4401\",\"coursename\":\"Botany\"}");
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Activity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.TeacherCourseActivity.class, opened[0]).setup().get();
        android.widget.ExpandableListAdapter classes = ((com.gartetor.refresh.PullToRefreshExpandableListView)
                page.findViewById(R.id.lv_class)).getRefreshableView().getExpandableListAdapter();
        // One class group means the course page has loaded.
        await(() -> classes.getGroupCount() == 1); // the course has loaded
        android.support.v7.widget.RecyclerView items = page.findViewById(R.id.rv_header);
        items.measure(0, 0);
        // Measuring and laying out the header list lets findViewHolderForAdapterPosition find the
        // item at position 1.
        items.layout(0, 0, 400, 400);
        items.findViewHolderForAdapterPosition(1).itemView.performClick(); // its chapters
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Activity chapters = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity.class, opened[0]).setup().get();
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        chapters.findViewById(R.id.btnRight).performClick();
        android.view.ViewGroup menu = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(0).performClick(); // import
        android.support.v7.widget.RecyclerView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_options);
        options.measure(0, 0);
        // The options list is laid out so the holder at position 3 exists.
        options.layout(0, 0, 480, 800);
        options.findViewHolderForAdapterPosition(3).itemView.performClick(); // notes
        Activity picker = follow(chapters, FragmentContainerActivity.class);
        // the picker's search finds the note, whichever notebook the editor filed it in
        header((android.widget.ListView) picker.findViewById(R.id.lvTopic), R.id.searchBar).findViewById(R.id.searchBar).performClick();
        FragmentActivity search = (FragmentActivity) follow(picker, com.elnoren.mobile.note.ui.NoteSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_keyword);
        box.setText("Leaf shapes");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.lvTopic);
        int at = rowOf(list, cid);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at); // ticked
        search.findViewById(R.id.btnRight2).performClick(); // done
        // The search hands its pick to the picker first, then the picker hands it to the chapter
        // list.
        handBack(search, picker);
        handBack(picker, chapters);
        await(() -> FanyaRoutes.of(server).chapterNames("4401").contains("Leaf shapes"));
        // Exactly one chapter, named after the note.
        assertEquals(java.util.Arrays.asList("Leaf shapes"), FanyaRoutes.of(server).chapterNames("4401"));
    }

    // ---- a feed row's more button and its menu (stubs/server/FeedRoutes hideCircleDynamic) ----

    /**
     * A profile's feed (a page's CLIENT_OPEN_ABOUTUSER) lists the person's topics; a topic row's more button opens the
     * menu, whose "don't show" entry, confirmed, hides the topic's group: the reloaded feed keeps the other group's topic.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aProfilesTopicRowMenuHidesItsGroupFromTheFeed() throws Exception {
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        GroupRoutes groups = GroupRoutes.of(server);
        GroupRoutes.Circle go = groups.addMembership(uid, "Go club");
        GroupRoutes.Circle chess = groups.addMembership(uid, "Chess club");
        groups.addMember(go, friend);
        groups.addMember(chess, friend);
        groups.addTopic(go.bbsid, "Joseki", friend);
        groups.addTopic(chess.bbsid, "Openings", friend); // the newest: the feed's first row
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = null;
        for (Fragment child : main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            home = child instanceof com.elnoren.mobile.webapp.ui.WebAppViewerFragment ? (com.elnoren.mobile.webapp.ui.WebAppViewerFragment) child : home;
        }
        assertTrue(home.handleProtocol("CLIENT_OPEN_ABOUTUSER", "{\"puid\":" + friend + ",\"realname\":\"Friend One\"}"));
        final FragmentActivity profile = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.login.ui.LoginInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> profile.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        final android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView)
                profile.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.rvAction);
        final java.util.List<android.view.View> topicRows = new java.util.ArrayList<>();
        final java.util.List<String> texts = new java.util.ArrayList<>();
        // Rebinds every non-footer row and keeps those whose more button is visible, gathering all
        // their texts. It always returns true, so callers check the texts.
        final java.util.concurrent.Callable<Boolean> bound = () -> { // the rows as the list binds them: those with a more button, their texts
            topicRows.clear();
            texts.clear();
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                if (rows.getAdapter().getItemViewType(i) >= 20000) { // the list's footer (HeaderFooterAdapter's types)
                    continue;
                }
                android.support.v7.widget.RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(i));
                rows.getAdapter().bindViewHolder(holder, i);
                android.view.View more = holder.itemView.findViewById(R.id.ivDown);
                if (more != null && more.getVisibility() == android.view.View.VISIBLE) {
                    topicRows.add(holder.itemView);
                    com.elnoren.mobile.AppStartTest.collectTexts(holder.itemView, texts);
                }
            }
            return true;
        };
        // Both topics must be bound before the first row, Openings, is used.
        await(() -> bound.call() && texts.contains("Openings") && texts.contains("Joseki"));
        topicRows.get(0).findViewById(R.id.ivDown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measured and laid out at an exact 480 × 800, so the menu's views have positions without
        // a pass of the profile's list.
        menu.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 800);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(shot);
        canvas.drawColor(android.graphics.Color.WHITE); // the menu alone: a layout pass of the profile's list here races its reload
        menu.draw(canvas);
        // try-with-resources closes the file even if compress throws.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/profile-topic-menu.png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.widget.TextView shield = (android.widget.TextView) menu.findViewById(R.id.tvShield);
        assertEquals(main.getString(R.string.Timeline_notFocus), shield.getText().toString());
        int[] at = new int[2];
        shield.getLocationInWindow(at);
        // The "don't show" label must be drawn with a size and end within the 800 px the menu was
        // laid out in.
        assertTrue(shield.getWidth() > 0 && shield.getHeight() > 0 && at[1] + shield.getHeight() <= 800);
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        menu.findViewById(R.id.llShield).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        await(() -> bound.call() && !texts.contains("Openings") && texts.contains("Joseki"));
        // The server records the Chess club, the group of the topic tapped, as hidden for the
        // writer.
        assertEquals(java.util.Collections.singleton(chess.id), FeedRoutes.hiddenGroups.get(uid));
        assertTrue(texts.contains("Joseki") && !texts.contains("Openings"));
    }

    /** The scripts the app's web views are handed (evaluated or loaded as javascript: urls), in order. */
    @org.robolectric.annotation.Implements(android.webkit.WebView.class)
    public static class ScriptLog extends org.robolectric.shadows.ShadowWebView {
        /**
         * Static and shared across web views; tests clear it before the step they check. The
         * copy-on-write list allows adds while a test iterates it.
         */
        static final java.util.List<String> scripts = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.robolectric.annotation.Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void loadUrl(String url) {
            // Every url loaded is recorded, not only javascript: urls, and is then loaded as
            // before.
            scripts.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * A course page's CLIENT_WRITE_TEACH_PLAN opens the editor in course mode; the plan the user types and submits is
     * held under the course, and a page's CLIENT_OPEN_TEACH_PLAN of it shows its title and body; the plan's edit button
     * opens the editor on it, and what is changed there replaces the plan.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(shadows = ScriptLog.class)
    public void aTeachingPlanWrittenFromAPageIsShownAndEditedFromAPage() throws Exception {
        FragmentActivity main = loggedIn();
        com.elnoren.mobile.AppStartTest.shareSession("http://mobile.example/");
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment page = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(page, "CLIENT_WRITE_TEACH_PLAN",
                "{\"courseId\":\"4401\",\"classId\":\"5401\",\"editorName\":\"Botany plan\"}");
        Activity editor = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The page started the editor for a result; its request code is kept to hand the editor's
        // result back to the launcher.
        int request = shadowOf(main).getNextStartedActivityForResult().requestCode;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        com.elnoren.mobile.AppStartTest.saveScreen(editor, new java.io.File("target/teach-plan-editor.png"));
        assertTrue(editor.findViewById(R.id.rl_font_sel).performClick() && ((android.graphics.drawable.ColorDrawable) ((android.widget.ImageView)
                editor.findViewById(R.id.iv_font_sel)).getDrawable().getCurrent()).getColor() == 0xff4f7f0c); // the bar's font key, tapped, is drawn darker
        android.widget.TextView name = ((com.elnoren.mobile.common.TitleBarView) editor.findViewById(R.id.top)).titleView;
        assertEquals("Botany plan", name.getText().toString());
        assertTrue(name.getWidth() > 0 && name.getHeight() > 0);
        // Submitting stores the plan under the course on the server, as the assertions below
        // check.
        submitTyped(editor, "Leaf shapes", "<p>Lobed and toothed</p>", "Lobed and toothed");
        assertEquals(1, NoteRoutes.teachPlans.size());
        java.util.Map<String, Object> plan = NoteRoutes.teachPlans.values().iterator().next();
        assertEquals("4401", plan.get("courseId"));
        assertEquals("Leaf shapes", plan.get("title"));
        assertEquals("<p>Lobed and toothed</p>", plan.get("content"));
        // the editor's answer reaches the page, which opens the plan it names
        shadowOf(main).callOnActivityResult(request, shadowOf(editor).getResultCode(), parcelled(shadowOf(editor).getResultIntent()));
        String given = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        assertTrue(given, given.startsWith("jsBridge.trigger('CLIENT_WEB_EXTRAINFO'"));
        // The plan's uuid is read from the JSON inside that script and used to open the plan.
        String uuid = new org.json.JSONObject(given.substring(given.indexOf('{'), given.lastIndexOf('}') + 1)).getString("uuid");
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(page, "CLIENT_OPEN_TEACH_PLAN",
                "{\"courseId\":\"4401\",\"classId\":\"5401\",\"title\":\"Botany plan\",\"uuid\":\"" + uuid + "\"}");
        Activity shown = Robolectric.buildActivity(com.elnoren.mobile.note.ui.ShowNoteActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final android.webkit.WebView[] view = {null};
        // The preview web view is taken once a layout pass has created it and it has loaded a
        // page.
        await(() -> (view[0] = (android.webkit.WebView) com.elnoren.mobile.AppStartTest.layOut(shown).findViewById(R.id.wv_content)) != null
                && shadowOf(view[0]).getLastLoadedUrl() != null);
        ScriptLog.scripts.clear();
        // The page's load finish is signalled by hand with its own url, and the scripts log is
        // cleared first so only the fill that follows is recorded.
        shadowOf(view[0]).getWebViewClient().onPageFinished(view[0], shadowOf(view[0]).getLastLoadedUrl()); // the preview page has loaded
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the screen fills it 100 ms on
        assertTrue(ScriptLog.scripts.contains("setNoteContent('<p>Lobed and toothed</p>')"));
        assertTrue(ScriptLog.scripts.contains("javascript:zss_editor.setTitle('Leaf shapes')"));
        // the page's edit button opens the editor on the plan; the title changed there replaces the plan
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        Object head = shadowOf(view[0]).getJavascriptInterface("javaJs");
        // The page's bridge object is an app class, so its button method is called through
        // reflection.
        head.getClass().getMethod("onClickBtn", String.class, String.class).invoke(head, "BUTTON_EDIT", "");
        Activity edit = Robolectric.buildActivity(CreateNoteActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.webkit.WebView editing = (android.webkit.WebView) edit.findViewById(R.id.wv_editor);
        ScriptLog.scripts.clear();
        // The editor's page is likewise marked as loaded, so the editor fills in the plan.
        shadowOf(editing).getWebViewClient().onPageFinished(editing, shadowOf(editing).getLastLoadedUrl());
        await(() -> ScriptLog.scripts.contains("javascript:zss_editor.setTitle('Leaf shapes')")); // the editor fills its page
        assertTrue(ScriptLog.scripts.toString(), ScriptLog.scripts.contains("javascript:zss_editor.setTitle('Leaf shapes')"));
        submitTyped(edit, "Leaf shapes and veins", "<p>Lobed and toothed</p>", "Lobed and toothed");
        assertEquals(1, NoteRoutes.teachPlans.size());
        // The plan is keyed by course and uuid; the edit keeps the uuid, so it replaces the entry
        // and the count stays 1.
        assertEquals(uuid, NoteRoutes.teachPlans.get("4401/" + uuid).get("uuid"));
        assertEquals("Leaf shapes and veins", NoteRoutes.teachPlans.get("4401/" + uuid).get("title"));
    }

    /**
     * In the editor's page the user types (the page tells the app it holds content) and taps done; the page answers
     * the editor's getAllData (title, content, description, attachments, text) through its bridge; the editor closes.
     */
    private static void submitTyped(Activity editor, String title, String html, String text) throws Exception {
        android.webkit.WebView typed = (android.webkit.WebView) editor.findViewById(R.id.wv_editor);
        Object js = shadowOf(typed).getJavascriptInterface("javaJs");
        // Reports through the bridge that the page holds content, as typing would.
        js.getClass().getMethod("isExistContent", boolean.class).invoke(js, true);
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnRight).performClick();
        // Tapping done makes the editor load a getAllData call as its last url, carrying the
        // callback name as its first quoted argument.
        String asked = shadowOf(typed).getLastLoadedUrl();
        assertTrue(asked, asked.contains("getAllData"));
        js.getClass().getMethod("onResults", String.class, String[].class).invoke(js,
                asked.substring(asked.indexOf("('") + 2, asked.indexOf("',")), new String[]{title, html, text, "", text});
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the bridge hands the answer on after 10 ms
        // The editor closes once it has handled the answer; the wait is bounded by await.
        await(() -> editor.isFinishing());
        assertTrue(editor.isFinishing());
    }
}
