/*
 * Drives the notice, folder, reply, draft, content-centre, RSS and app-grid screens end to end
 * under Robolectric, against an in-process AppServer whose route helpers (NotifyRoutes,
 * ResourceRoutes) seed data and read back what the app sent. A test seeds the server, logs in
 * through the launcher, and reaches each screen by clicking. It then builds the next activity from
 * the Intent the click started, since Robolectric launches none itself. Loads run off the main
 * thread, so await polls a condition while draining the main looper, and assertions check both the
 * lists on screen and the server's records. Helpers such as openInbox, openNotice, rowOf, titlesOf
 * and replyRow are shared by many tests and encode their preconditions.
 */
package com.elnoren.mobile.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeReplyEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import server.AppServer;
import server.NotifyRoutes;
import server.ResourceRoutes;

/** The notice jobs, from the launcher's messages tab. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to a server of its own.
     */
    private AppServer server;
    /**
     * Id of the student account the tests log in as; most notices are addressed to it or sent from
     * it.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        uid = server.addAccount("student1", "pass-1", "Student One");
        // The tap guard is reset before the test's first tap. Tests reset it again right before
        // any tap that follows closely on another.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
    }

    @After
    public void tearDown() throws Exception {
        // Loads the test started end here, against its server: one ending later delivered its result (an error toast)
        // into the next test's start.
        com.elnoren.mobile.AppStartTest.awaitLoads();
        server.stop();
    }

    /**
     * Polls done up to 500 times, about five seconds in all. After each miss it sleeps 10 ms and
     * runs what the main looper has queued, so a background load's result is posted to the UI
     * before the next check. done is called before any wait, so a condition that already holds
     * costs no sleep. On timeout it returns without failing, which is why callers follow it with
     * an assertion on the same condition.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }


    @Test
    public void theMessagesTabInboxListsTheNoticesSentToTheUser() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // This notice is addressed only to the teacher. openInbox asserts the list reads exactly
        // "Exam on Friday;", so this one must not appear.
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(teacher), "Not for the student", "-");
        openInbox();
    }

    @Test
    public void aNoticeDeletedFromTheInboxLeavesTheUsersInbox() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final ListView notices = (ListView) openInbox().findViewById(R.id.listView);
        // Ends as the last position holding a NoticeInfo; header and folder rows fail the
        // instanceof check. With the single notice, that is its row.
        int row = -1;
        for (int i = 0; i < notices.getCount(); i++) {
            row = notices.getItemAtPosition(i) instanceof NoticeInfo ? i : row;
        }
        // The row is built from the adapter rather than found on screen, so no layout pass is
        // needed before its delete key is clicked.
        android.view.View item = notices.getAdapter().getView(row, null, notices);
        // Reset right before the tap, because openInbox has just clicked the inbox row.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        item.findViewById(R.id.tvDelete).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // First waits for the server to record the delete for this user, then separately for the
        // list to lose its last NoticeInfo.
        await(() -> NotifyRoutes.deletedBy(NotifyRoutes.find("" + id), uid));
        assertEquals(true, NotifyRoutes.deletedBy(NotifyRoutes.find("" + id), uid));
        await(() -> !hasNotice(notices));
        assertEquals(false, hasNotice(notices));
    }

    /**
     * A reply saved as a draft and two drafts saved from the composer are kept; the inbox's drafts row lists each once; a
     * tapped one opens in the composer; the two without a receiver, deleted there, leave the drafts, and the inbox's
     * drafts row reads one; the reply's draft, sent from there, reaches its receiver and leaves the drafts, and back on
     * the inbox, no draft left, its drafts row is gone.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aNoticeDraftWrittenFromTheInboxIsKeptForTheUser() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        FragmentActivity list = openInbox();
        ListView inbox = (ListView) list.findViewById(R.id.listView);
        inbox.performItemClick(null, rowOf(inbox, "Exam on Friday"), 0); // its page: reply to the sender, kept as a draft
        // The click only records a started Intent. The page is built from that Intent, as every
        // screen hop in this class is.
        FragmentActivity body = Robolectric.buildActivity(NoticeBodyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        FragmentActivity composer = replyComposer(body);
        ((android.widget.EditText) composerForm(composer).getChildAt(3)).setText("Which room?");
        composerForm(composer).getChildAt(4).performClick();
        // The inbox is laid out again so that draftCount can tell whether the drafts row's count
        // is on screen.
        com.elnoren.mobile.AppStartTest.layOut(list);
        assertEquals("1", draftCount(inbox)); // the inbox beneath counts the reply's draft
        // Two notices with no receiver, each written in a new composer started from the inbox's
        // right title button and saved as a draft.
        for (String title : new String[]{"Trip on Monday", "Choir at noon"}) {
            com.elnoren.mobile.AppStartTest.resetTapGuard();
            list.findViewById(R.id.btnRight).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            composer = (FragmentActivity) Robolectric.buildActivity(
                    com.elnoren.mobile.notify.ui.CreateNoticeActivity2.class, opened).setup().get();
            android.view.ViewGroup form = composerForm(composer);
            ((android.widget.EditText) form.getChildAt(2)).setText(title);
            ((android.widget.EditText) form.getChildAt(3)).setText("Bring lunch");
            form.getChildAt(4).performClick();
            // Saving a draft finishes the composer. Robolectric passes no result between
            // activities built separately, so the result is handed to the inbox with
            // receiveResult.
            assertEquals(true, composer.isFinishing());
            shadowOf(list).receiveResult(opened, shadowOf(composer).getResultCode(), null);
        }
        // Reads the drafts store directly, joining title/content/creator for each draft, to show
        // that a composer draft records the logged-in user as its creator.
        String drafts = "";
        for (NoticeInfo draft : com.elnoren.mobile.notify.db.DraftNoticeDao.getInstance(composer).queryAll()) {
            drafts += draft.getTitle() + "/" + draft.getContent() + "/" + draft.getCreaterName() + ";";
        }
        assertEquals(true, drafts.contains("Trip on Monday/Bring lunch/Student One;"));
        // Writes a rendering of the inbox under target for checking by eye; no assertion reads the
        // file.
        com.elnoren.mobile.AppStartTest.saveScreen(list, new java.io.File("target/i79-drafts-row.png"));
        // One reply draft plus the two composer drafts.
        assertEquals("3", draftCount(inbox));
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // The tap is given to the window at the row's drawn place rather than through
        // performClick, so the list's own touch handling decides what opens.
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(draftsRow(inbox));
        Intent toBox = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity box = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeDraftListActivity.class, toBox).setup().get();
        ListView rows = (ListView) box.findViewById(R.id.listView);
        // Two seconds of main-looper time let the drafts list load before its rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Newest first: the two composer drafts in reverse order of saving, then the reply draft
        // saved before them.
        assertEquals("Choir at noon;Trip on Monday;Exam on Friday;", titlesOf(rows));
        rows.performItemClick(null, rowOf(rows, "Trip on Monday"), 0);
        composer = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.notify.ui.CreateNoticeActivity2.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Opening a draft fills the composer's title field from it.
        assertEquals("Trip on Monday", ((android.widget.EditText) composerForm(composer).getChildAt(2)).getText().toString());
        for (String title : new String[]{"Choir at noon", "Trip on Monday"}) { // the drafts with no receiver, deleted
            // The layout is redone on each pass because the previous delete changed the rows.
            // getChildAt needs the on-screen index, which is the list position minus the first
            // visible position.
            com.elnoren.mobile.AppStartTest.layOut(box);
            android.view.View row = rows.getChildAt(rowOf(rows, title) - rows.getFirstVisiblePosition());
            // The row is slid left first so that its delete key is on screen for a tap at its
            // drawn place.
            com.elnoren.mobile.AppStartTest.slideLeft(row);
            com.elnoren.mobile.AppStartTest.resetTapGuard();
            com.elnoren.mobile.AppStartTest.tapWhereDrawn(row.findViewById(R.id.tvDelete));
            ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        }
        // Only the reply draft is left after both deletes.
        assertEquals("Exam on Friday;", titlesOf(rows));
        com.elnoren.mobile.AppStartTest.layOut(list);
        // After a fresh layout, the inbox's drafts row shows a count of 1 as well.
        assertEquals("1", draftCount(inbox));
        rows.performItemClick(null, rowOf(rows, "Exam on Friday"), 0); // the reply's draft, sent to its receiver
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        composer = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.notify.ui.CreateNoticeActivity2.class, reopened).setup().get();
        com.elnoren.mobile.AppStartTest.saveScreen(composer, new java.io.File("target/notice-draft-reopened.png"));
        // The reopened reply draft still names its receiver, the sender of the notice it answers.
        assertEquals("Teacher One", ((android.widget.TextView) composerForm(composer).getChildAt(0)).getText().toString());
        composerForm(composer).getChildAt(5).performClick(); // send
        await(composer::isFinishing);
        // The last notice on the server is the one just sent. The expected string joins creator ->
        // receivers JSON array : title / content, e.g. uid->["teacherId"]:Exam on Friday/Which
        // room?
        com.google.gson.JsonObject sent = NotifyRoutes.notices.get(NotifyRoutes.notices.size() - 1);
        assertEquals(uid + "->[\"" + teacher + "\"]:Exam on Friday/Which room?", sent.get("createrId").getAsString() + "->"
                + sent.get("toUids") + ":" + sent.get("title").getAsString() + "/" + sent.get("content").getAsString());
        // Once the composer's result reaches the drafts list, the list shows no draft title at
        // all.
        shadowOf(box).receiveResult(reopened, shadowOf(composer).getResultCode(), null);
        assertEquals("", titlesOf(rows));
        box.onBackPressed(); // back on the inbox, with the drafts list's result
        shadowOf(list).receiveResult(toBox, shadowOf(box).getResultCode(), null);
        com.elnoren.mobile.AppStartTest.saveScreen(list, new java.io.File("target/i79-no-drafts-row.png"));
        // With no drafts left, the row shows no count ("") and is collapsed to height 0, which
        // gives the expected "|0".
        assertEquals("|0", draftCount(inbox) + "|" + draftsRow(inbox).getHeight());
    }

    /** The inbox's drafts row. */
    private static android.view.View draftsRow(ListView inbox) {
        // Looks only at header positions. For a header position, a ListView's wrapping adapter
        // returns the header view itself, so a click on it reaches the real row. Returns null when
        // no header is a NoticeDraftsHeader, so draftCount needs the row to exist.
        for (int i = 0; i < inbox.getHeaderViewsCount(); i++) {
            android.view.View row = inbox.getAdapter().getView(i, null, inbox);
            if (row instanceof com.elnoren.mobile.notify.widget.NoticeDraftsHeader) {
                return row;
            }
        }
        return null;
    }

    /** The number the inbox's drafts row shows on the laid-out screen ("" when it shows none). */
    private static String draftCount(ListView inbox) {
        android.widget.TextView count = (android.widget.TextView) draftsRow(inbox).findViewById(R.id.tv_next);
        // The count's text is used only while it is on screen, so a hidden or collapsed count
        // reads as "".
        return com.elnoren.mobile.AppStartTest.onScreen(count) ? count.getText().toString() : "";
    }

    /** The composer's form (receivers, copy receivers, title, text, save): its page's header. */
    private static android.view.ViewGroup composerForm(FragmentActivity composer) {
        // The composer's content root holds a ListView whose position 0 is a header. The header
        // view itself comes back, so text set through it and clicks on it act on the form the
        // screen shows.
        ListView page = (ListView) ((android.view.ViewGroup) composer.findViewById(android.R.id.content)).getChildAt(0);
        return (android.view.ViewGroup) page.getAdapter().getView(0, null, page);
    }

    @Test
    public void aNoticeFolderMadeFromTheInboxIsCreatedOnTheServer() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        FragmentActivity list = openInbox();
        // The second right title button opens a popup menu; its first entry makes a new folder.
        list.findViewById(R.id.btnRight2).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        ((ListView) menu.getContentView().findViewById(R.id.lv_menu)).performItemClick(null, 0, 0); // new folder
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity edit = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeListFolderActivity.class, opened).setup().get();
        ((android.widget.EditText) edit.findViewById(R.id.editName)).setText("Exams");
        edit.findViewById(R.id.btnRight).performClick();
        // The list of folders on the server fills once the create arrives; its first entry must
        // carry the typed name and the user as owner.
        await(() -> !NotifyRoutes.folders.isEmpty());
        assertEquals("Exams", NotifyRoutes.folders.get(0).get("folderName").getAsString());
        assertEquals(uid, NotifyRoutes.folders.get(0).get("owner").getAsString());
    }

    /** A new folder's name refused by the server (the user has a folder of that name): another name, saved, is created. */
    @Test
    public void aNoticeFolderRefusedForItsNameIsCreatedUnderAnother() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // The user already has a folder of this name, so the first save below is refused.
        NotifyRoutes.addFolder(uid, "Exams");
        FragmentActivity list = openInbox();
        list.findViewById(R.id.btnRight2).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        ((ListView) menu.getContentView().findViewById(R.id.lv_menu)).performItemClick(null, 0, 0); // new folder
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity edit = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeListFolderActivity.class, opened).setup().get();
        android.widget.EditText name = (android.widget.EditText) edit.findViewById(R.id.editName);
        name.setText("Exams");
        edit.findViewById(R.id.btnRight).performClick();
        // Waiting for any toast is the signal that the server has answered with its refusal.
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null); // refused: the name is taken
        // Still one folder on the server and the edit screen still open, so the name can be
        // changed: "1:false".
        assertEquals("1:false", NotifyRoutes.folders.size() + ":" + edit.isFinishing());
        name.setText("Exam prep");
        edit.findViewById(R.id.btnRight).performClick();
        // The second name is accepted, making two folders; the one just created is last in the
        // list.
        await(() -> NotifyRoutes.folders.size() == 2);
        assertEquals("Exam prep", NotifyRoutes.folders.get(NotifyRoutes.folders.size() - 1).get("folderName").getAsString());
    }

    private static boolean hasNotice(ListView list) {
        // True as soon as any position holds a NoticeInfo; rows of other types do not count.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NoticeInfo) {
                return true;
            }
        }
        return false;
    }

    /** Messages tab -> the inbox row -> the notice list, once it shows the user's notices (checked against the server's). */
    private FragmentActivity openInbox() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        // The login session is shared for the notice service's host before any notice request is
        // made.
        com.elnoren.mobile.AppStartTest.shareSession("http://notice.elnoren.example/");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        // The messages tab is found by its tag, not by id, and checked so that the tab bar shows
        // the messages fragment.
        tabs.check(tabs.findViewWithTag("message").getId());
        shadowOf(Looper.getMainLooper()).idle();
        final ListView conversations = (ListView) main.getSupportFragmentManager().findFragmentByTag("message")
                .getView().findViewById(R.id.lvMessage);
        // A one-element array so that the lambda can set it; it stays -1 until a notice
        // conversation is listed. If several match, the last position wins.
        final int[] inbox = {-1};
        await(() -> {
            for (int i = 0; i < conversations.getCount(); i++) {
                Object item = conversations.getItemAtPosition(i);
                if (item instanceof ConversationInfo && ((ConversationInfo) item).getType() == ConversationInfo.TYPE_NOTICE) {
                    inbox[0] = i;
                }
            }
            return inbox[0] >= 0;
        });
        conversations.performItemClick(null, inbox[0], inbox[0]);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The inbox conversation must open NoticeListActivity; any other screen fails here before
        // any notice is checked.
        assertEquals(NoticeListActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity list = Robolectric.buildActivity(NoticeListActivity.class, opened).setup().get();
        final ListView notices = (ListView) list.findViewById(R.id.listView);
        // Waits for any notice title, then demands exactly the seeded "Exam on Friday". Every
        // caller's inbox must therefore list just that notice at this point. Notices the user
        // sent, notices filed in a folder, or notices added afterwards do not break this.
        await(() -> titlesOf(notices).length() > 0);
        assertEquals("Exam on Friday;", titlesOf(notices));
        return list;
    }

    /** The titles of the notices the list shows, in order, each followed by ';'. */
    private static String titlesOf(ListView list) {
        StringBuilder titles = new StringBuilder();
        // Positions that are not notices, such as headers and folders, add nothing, so a list
        // without notices gives "". Two sent notices give e.g. "Compost bins emptied;Seed swap;".
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            titles.append(item instanceof NoticeInfo ? ((NoticeInfo) item).getTitle() + ";" : "");
        }
        return titles.toString();
    }

    /** The inbox and the sent list, left open a few seconds with nothing touched, list each notice once. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theInboxAndTheSentListLeftOpenListEachNoticeOnce() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // Both of these are sent by the user, so they belong to the sent list and not to the
        // inbox.
        NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Seed swap", "Saturday at ten");
        NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Compost bins emptied", "By the gate");
        FragmentActivity inbox = openInbox();
        FragmentActivity sentList = openSentList(inbox);
        final ListView sent = (ListView) sentList.findViewById(R.id.listView);
        await(() -> titlesOf(sent).length() > 0);
        // Thirty rounds of waiting for loads plus 100 ms of looper time each, about three seconds
        // with nothing touched. A repeated or delayed refresh has that long to list a notice
        // twice.
        for (int i = 0; i < 30; i++) {
            com.elnoren.mobile.AppStartTest.awaitLoads();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals("Exam on Friday;", titlesOf((ListView) inbox.findViewById(R.id.listView)));
        // The sent list is newest first, so the notice added last leads.
        assertEquals("Compost bins emptied;Seed swap;", titlesOf(sent));
        com.elnoren.mobile.AppStartTest.saveScreen(inbox, new java.io.File("target/i65-inbox.png"));
        com.elnoren.mobile.AppStartTest.saveScreen(sentList, new java.io.File("target/i65-sent-list.png"));
    }

    @Test
    public void aNoticeOpenedFromTheInboxIsMarkedReadOnTheServer() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        openNotice();
        // The server's readUids gains the user once the opened page reports the read; exactly one
        // entry is expected.
        await(() -> NotifyRoutes.find("" + id).getAsJsonArray("readUids").size() == 1);
        assertEquals(uid, NotifyRoutes.find("" + id).getAsJsonArray("readUids").get(0).getAsString());
    }

    /** The opened notice's reader count opens its readers: the receiver who has not read it yet is listed. */
    @Test
    public void theReaderCountOfAnOpenedNoticeListsItsReaders() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        String other = server.addAccount("student2", "pass-3", "Student Two");
        // Addressed to both students, and only the logged-in one opens it, so the other is the
        // only unread receiver.
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid, other), "Exam on Friday", "Room 4");
        final FragmentActivity body = openNotice();
        await(() -> NotifyRoutes.find("" + id).getAsJsonArray("readUids").size() == 1); // the opening has marked it read
        final android.view.View[] count = {null};
        await(() -> { // the reader count in the notice's body, the header of the detail's reply list
            for (android.support.v4.app.Fragment page : body.getSupportFragmentManager().getFragments()) {
                if (page instanceof com.elnoren.mobile.notify.ui.NoticeDetailFragment) {
                    // noticeBodyView is a private field of the detail fragment, read by
                    // reflection. It is null until the header exists, and the loop ends only once
                    // the count view is also clickable.
                    android.view.View header = org.robolectric.util.ReflectionHelpers.getField(page, "noticeBodyView");
                    count[0] = header == null ? null : header.findViewById(R.id.vg_reader_count);
                }
            }
            return count[0] != null && count[0].isClickable();
        });
        count[0].performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity readers = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeReadersActivity.class, opened)
                .setup().get();
        final ListView list = (ListView) readers.findViewById(R.id.lvUser);
        final java.util.List<String> names = new java.util.ArrayList<>();
        await(() -> {
            names.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof com.elnoren.study.contacts.ContactPersonInfo) {
                    names.add(((com.elnoren.study.contacts.ContactPersonInfo) row).getName());
                }
            }
            return !names.isEmpty();
        });
        // Only the receiver who has not read it is listed, not the user who just opened it.
        assertEquals(Arrays.asList("Student Two"), names);
    }

    /** The inbox -> its one notice's detail. */
    private FragmentActivity openNotice() throws Exception {
        ListView notices = (ListView) openInbox().findViewById(R.id.listView);
        // Clicks every NoticeInfo row. The callers' inboxes hold a single notice, so one page is
        // started, and the next started Intent is that page's.
        for (int i = 0; i < notices.getCount(); i++) {
            if (notices.getItemAtPosition(i) instanceof NoticeInfo) {
                notices.performItemClick(null, i, i);
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row must open NoticeBodyActivity; this fails before the page is built if it opens
        // any other screen.
        assertEquals(NoticeBodyActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(NoticeBodyActivity.class, opened).setup().get();
    }

    /** A notice's page -> its reply key -> "reply to the sender": the composer it opens. */
    private static FragmentActivity replyComposer(FragmentActivity body) throws Exception {
        // The reply key opens a popup, and the button with id btn_save_reply in it starts the
        // composer.
        body.findViewById(R.id.iv_reply).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_save_reply).performClick();
        final Intent[] opened = {null};
        // The composer may be started only after a load, so the next started Intent is polled. The
        // assignment inside the condition keeps the Intent once it is non-null.
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.notify.ui.CreateNoticeActivity2.class, opened[0]).setup().get();
    }

    @Test
    public void aNoticeAnsweringAnOpenedOneIsSentToItsSender() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        FragmentActivity composer = replyComposer(openNotice());
        // The same form lookup composerForm does, written out inline.
        ListView page = (ListView) ((android.view.ViewGroup) composer.findViewById(android.R.id.content)).getChildAt(0);
        android.view.ViewGroup form = (android.view.ViewGroup) page.getAdapter().getView(0, null, page);
        ((android.widget.EditText) form.getChildAt(3)).setText("Which room?");
        form.getChildAt(5).performClick(); // send
        await(composer::isFinishing);
        com.google.gson.JsonObject sent = NotifyRoutes.notices.get(NotifyRoutes.notices.size() - 1);
        // The reply goes only to the notice's sender, under the notice's title, with the typed
        // text as content.
        assertEquals(uid + "->[\"" + teacher + "\"]:Exam on Friday/Which room?", sent.get("createrId").getAsString() + "->"
                + sent.get("toUids") + ":" + sent.get("title").getAsString() + "/" + sent.get("content").getAsString());
    }

    /**
     * A reply kept as a draft, reopened from the drafts list, its receiver erased with the delete key: Send is refused with
     * the receiver hint and nothing reaches the server.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aReopenedDraftWhoseReceiverIsErasedIsNotSent() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        FragmentActivity composer = replyComposer(openNotice());
        ((android.widget.EditText) composerForm(composer).getChildAt(3)).setText("Which room?");
        // Saving finishes this composer; the draft must outlive it and the new launcher below.
        composerForm(composer).getChildAt(4).performClick(); // kept as a draft
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // openInbox starts a new launcher and logs in again, and the kept draft must still show in
        // the drafts row.
        FragmentActivity list = openInbox(); // the inbox opened again shows its drafts row
        com.elnoren.mobile.AppStartTest.layOut(list);
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(draftsRow((ListView) list.findViewById(R.id.listView)));
        FragmentActivity box = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeDraftListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) box.findViewById(R.id.listView);
        // As in the drafts test, two seconds of looper time let the drafts list load.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        com.elnoren.mobile.AppStartTest.layOut(box);
        // Tapped at its drawn place, so the list sees a press and release instead of a direct item
        // click.
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(rows.getChildAt(rowOf(rows, "Exam on Friday") - rows.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the list takes a quick tap once its row has shown pressed
        composer = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.notify.ui.CreateNoticeActivity2.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        com.elnoren.mobile.AppStartTest.layOut(composer);
        // Child 0 of the form is the receivers view, filled from the reopened draft.
        android.widget.TextView receivers = (android.widget.TextView) composerForm(composer).getChildAt(0);
        assertEquals("Teacher One", receivers.getText().toString());
        // The tap focuses the receivers field, so the delete key events dispatched to the activity
        // reach it.
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(receivers);
        for (int i = 0; i < "Teacher One".length(); i++) { // the delete key, once per letter
            composer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            composer.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DEL));
        }
        shadowOf(Looper.getMainLooper()).idle();
        com.elnoren.mobile.AppStartTest.layOut(composer);
        // With every letter deleted, the text is empty and the receiver hint shows, so the
        // expected string is "|" followed by the hint.
        assertEquals("|" + composer.getString(R.string.notice_receiver_hint), receivers.getText() + "|" + receivers.getHint());
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(composerForm(composer).getChildAt(5)); // send
        // Lets any send the tap started run to its end before the server is checked.
        com.elnoren.mobile.AppStartTest.awaitLoads();
        com.elnoren.mobile.AppStartTest.saveScreen(composer, new java.io.File("target/i79-draft-receiver-erased.png"));
        // The server still holds only the seeded notice, and the composer stays open: the send was
        // refused.
        assertEquals("1:false", NotifyRoutes.notices.size() + ":" + composer.isFinishing());
        // The refusal shows a toast whose text is the same receiver hint string.
        assertEquals(composer.getString(R.string.notice_receiver_hint),
                ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
        composerForm(composer).getChildAt(4).performClick(); // kept as a draft again: without the erased receiver
        assertFalse(com.elnoren.mobile.notify.db.DraftNoticeDao.getInstance(composer).queryAll().get(0).getSelPersonInfo().contains("Teacher One"));
        com.elnoren.mobile.notify.db.DraftNoticeDao.getInstance(composer).deleteAll(); // its store outlives the test; later ones count drafts
    }

    @Test
    public void aPushedMessageIsKeptInTheMessageCentreOfTheUser() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        // The push SDK (a stand-in, no push service) hands a pass-through message to the app's receiver, twice.
        String message = "{\"id\":\"m-1\",\"cataid\":3,\"title\":\"Library closes early\",\"sendername\":\"Library\"}";
        for (int i = 0; i < 2; i++) {
            new com.elnoren.mobile.push.receiver.MiMessageReceiver().onReceivePassThroughMessage(main,
                    new com.xiaomi.mipush.sdk.MiPushMessage("", "", message));
        }
        // Reads what the receiver stored, per message id and user.
        com.elnoren.mobile.messagecenter.MessageDao messages = new com.elnoren.mobile.messagecenter.MessageDao(main);
        assertEquals("Library closes early", messages.getProfile("m-1", uid).getTitle());
        // Delivered twice but stored once: category 3 holds a single entry for the user.
        assertEquals(1, messages.getProfilesByCataId(3, uid).size());
    }

    @Test
    public void aReplyWrittenOnAnOpenedNoticeIsAddedToItOnTheServer() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        FragmentActivity body = openNotice();
        com.elnoren.mobile.AppStartTest.layOut(body); // the notice's body and its reader count on screen
        // A height above zero shows the reader count is laid out on screen, not merely present in
        // the view tree.
        assertEquals(true, body.findViewById(R.id.vg_reader_count).getHeight() > 0);
        // Clicking the reply field starts a separate editor screen instead of editing in place.
        body.findViewById(R.id.etReplyText).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, opened).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.etReplyText)).setText("Which floor?");
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        editor.findViewById(R.id.btnSubmit).performClick();
        // Waits for the server's replies array of the notice to gain an entry. Its content and
        // creater_id are then joined as "text/uid".
        await(() -> NotifyRoutes.find("" + id).getAsJsonArray("replies").size() > 0);
        com.google.gson.JsonObject reply = NotifyRoutes.find("" + id).getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("Which floor?/" + uid, reply.get("content").getAsString() + "/" + reply.get("creater_id").getAsString());
    }

    /** A reply begun on an opened notice and left is kept as a draft; the user's earlier reply edited meanwhile leaves it kept. */
    @Test
    public void aReplyDraftIsKeptWhenAnEarlierReplyIsEdited() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // The user's own earlier reply; its id finds its row in the replies list later.
        final int mine = NotifyRoutes.addReply(id, uid, "Student One", "Which room?");
        FragmentActivity body = openNotice();
        body.findViewById(R.id.etReplyText).performClick(); // a new reply, left with Back
        // The controller is kept so the editor can be driven through pause, stop and destroy, as
        // leaving the screen does.
        org.robolectric.android.controller.ActivityController<NoticeReplyEditorActivity> editor = Robolectric.buildActivity(
                NoticeReplyEditorActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ((android.widget.EditText) editor.get().findViewById(R.id.etReplyText)).setText("Which floor?");
        // Back, then the full teardown: the typed text must be kept as a draft by the end of it,
        // since it is read back at the end of the test.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        final ListView replies = (ListView) body.findViewById(R.id.lvTopic);
        // The earlier reply must be listed before its row can be long-pressed.
        await(() -> replyRow(replies, mine) >= 0);
        replies.getAdapter().getView(replyRow(replies, mine), null, replies).performLongClick(); // its earlier reply, edited
        android.view.ViewGroup items = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.llItems);
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // Menu items are matched by their button text against the Edit string resource, so their
        // order does not matter.
        for (int i = 0; i < items.getChildCount(); i++) {
            android.widget.Button item = (android.widget.Button) items.getChildAt(i).findViewById(R.id.btn1);
            if (item != null && body.getString(R.string.topiclist_code_Edit).equals(item.getText().toString())) {
                item.performClick();
            }
        }
        Intent toEdit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, toEdit).setup();
        ((android.widget.EditText) editor.get().findViewById(R.id.etReplyText)).setText("Which room, 4 or 5?");
        editor.get().findViewById(R.id.btnSubmit).performClick();
        await(editor.get()::isFinishing);
        // The edited reply is the first in the server's array, and its content holds the new text.
        assertEquals("Which room, 4 or 5?", NotifyRoutes.find("" + id).getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());
        // The edit's result and Intent go back to the notice page, as a return from the editor
        // would deliver them.
        shadowOf(body).receiveResult(toEdit, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        editor.pause().stop().destroy();
        body.findViewById(R.id.etReplyText).performClick(); // the new reply again: its draft
        editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The new reply's editor is filled again with the text left before, so editing another
        // reply did not clear this draft.
        assertEquals("Which floor?", ((android.widget.EditText) editor.get().findViewById(R.id.etReplyText)).getText().toString());
        com.elnoren.mobile.group.dao.ReplyDao.getInstance(body, uid).deleteDraft("" + id); // its store outlives the test
    }

    /** Launcher, logged in -> the market's entry of a built-in site, opened by the market's own navigator. */
    private android.app.Activity openSite(int siteId, Class<? extends android.app.Activity> expected) throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        // A market entry built in the test, carrying the site id from string resources and with
        // available set to 1, is opened through the market's navigator.
        com.elnoren.mobile.app.AppInfo entry = new com.elnoren.mobile.app.AppInfo();
        entry.setAppId(main.getString(siteId));
        entry.setAvailable(1);
        new com.elnoren.mobile.resource.market.ResourceMarketNavigator(main, null).openApp(entry);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For that site id the navigator must start the expected activity; the activity is then
        // built from that Intent.
        assertEquals(expected.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(expected, opened).setup().get();
    }

    private static String channelNames(ListView list) {
        // Joins the channel name of each RssChannelInfo position with ";" and skips other
        // positions, e.g. "Algebra;Geometry;".
        String names = "";
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            names += item instanceof com.elnoren.mobile.rss.RssChannelInfo ? ((com.elnoren.mobile.rss.RssChannelInfo) item).getChannel() + ";" : "";
        }
        return names;
    }

    @Test
    public void theContentCentreListsTheVideoSeriesOfTheCatalogueOpened() throws Exception {
        // Two catalogues. Series v1 and v3 belong to c1 and v2 to c2, so opening the first
        // catalogue must list exactly two series.
        NotifyRoutes.addCatalogue("c1", "Lectures", 3);
        NotifyRoutes.addCatalogue("c2", "Concerts", 3);
        NotifyRoutes.addVideoSeries("c1", "v1", "Algebra", "Teacher One");
        NotifyRoutes.addVideoSeries("c2", "v2", "Piano night", "Pianist");
        NotifyRoutes.addVideoSeries("c1", "v3", "Geometry", "Teacher One");
        android.app.Activity centre = openSite(R.string.site_id_my_video,
                com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity.class);
        final ListView catalogues = (ListView) centre.findViewById(R.id.lvContent);
        // Both catalogue rows must be loaded before the first one, Lectures, is clicked.
        await(() -> catalogues.getCount() == 2);
        catalogues.performItemClick(null, 0, 0); // Lectures
        // Each opened catalogue adds a page to this container. Its last child is the newest page,
        // and that page holds the series list.
        android.view.ViewGroup pages = (android.view.ViewGroup) centre.findViewById(R.id.subscriptionContentConter);
        final ListView channels = (ListView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.lvContent);
        // Only c1's series, in the order they were added.
        await(() -> channelNames(channels).equals("Algebra;Geometry;"));
        assertEquals("Algebra;Geometry;", channelNames(channels));
        android.view.View page = pages.getChildAt(pages.getChildCount() - 1);
        com.elnoren.mobile.AppStartTest.layOut(centre);
        assertEquals(true, page.getBackground() != null); // the page covers the one beneath: opaque, the container's size
        // The page is exactly the container's size, written "widthxheight" on both sides.
        assertEquals(pages.getWidth() + "x" + pages.getHeight(), page.getWidth() + "x" + page.getHeight());
        tap(centre.findViewById(R.id.btnSearch)); // the root page's search key, under the page: the page takes the tap
        // Nothing was started, so the search button beneath the page did not get the tap.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(channels.getChildAt(0)); // a series row opens its player
        assertEquals(com.elnoren.video.player.SsvideoPlayerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        tap(channels.getChildAt(0).findViewById(R.id.ibtnRssChannelAdd)); // its add key keeps its own tap
        // The add key starts the folder chooser instead of the player.
        assertEquals(com.elnoren.mobile.resource.ResourceFolderChooserActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A finger's tap on a view, given to its window as the screen would; a list's click waits for its pressed state to end. */
    private static void tap(android.view.View view) {
        // The tap goes to the window at the view's drawn place. One second of looper time follows,
        // so a list's delayed item click has run before the caller looks for a started Intent.
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(view);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aVideoSeriesAddedFromTheContentCentreGoesIntoTheUsersLibrary() throws Exception {
        NotifyRoutes.addCatalogue("c1", "Lectures", 3);
        NotifyRoutes.addVideoSeries("c1", "v1", "Algebra", "Teacher One");
        android.app.Activity centre = openSite(R.string.site_id_my_video,
                com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity.class);
        // The session is shared with the resource service's host as well before the series is
        // added.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        final ListView catalogues = (ListView) centre.findViewById(R.id.lvContent);
        await(() -> catalogues.getCount() == 1);
        catalogues.performItemClick(null, 0, 0);
        android.view.ViewGroup pages = (android.view.ViewGroup) centre.findViewById(R.id.subscriptionContentConter);
        final ListView channels = (ListView) pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.lvContent);
        await(() -> channelNames(channels).equals("Algebra;"));
        // The add key is clicked on a row built from the adapter, not on one found on screen.
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.ibtnRssChannelAdd).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final android.support.v7.widget.RecyclerView folders = (android.support.v7.widget.RecyclerView) Robolectric.buildActivity(
                com.elnoren.mobile.resource.ResourceFolderChooserActivity.class, opened).setup().get().findViewById(R.id.rv_folders);
        // Folder rows appear once the chooser has loaded; position 0 is the library's root.
        await(() -> folders.findViewHolderForAdapterPosition(0) != null);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick(); // the library's root
        final ResourceRoutes library = ResourceRoutes.of(server);
        // ResourceRoutes reads what the server stored for the user under series v1; the test polls
        // until it is there.
        await(() -> library.libraryItem(uid, "v1") != null);
        // Asserts the exact cataid and cfid the server stored for the item, joined as
        // "cataid/cfid".
        assertEquals("100000011/-1", library.libraryItem(uid, "v1").get("cataid") + "/" + library.libraryItem(uid, "v1").get("cfid"));
    }

    @Test
    public void anRssChannelSubscribedInTheRssMarketIsKeptForTheUserUntilUnsubscribed() throws Exception {
        // One channel under online reading and one under newspapers; the market is expected to
        // list only the online-reading one.
        NotifyRoutes.addRssChannel(com.elnoren.mobile.resource.ResourceCata.CATA_ONLINE_READING, "rss-1", "Campus news");
        NotifyRoutes.addRssChannel(com.elnoren.mobile.resource.ResourceCata.CATA_NEWSPAPER, "np-1", "Daily paper");
        final android.app.Activity market = openSite(R.string.site_id_rss,
                com.elnoren.mobile.main.subscribemarket.ui.RssSubscribeMarketActivity.class);
        // The channel list is the second child of the first view under the content root.
        final ListView channels = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) market
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        await(() -> channelNames(channels).equals("Campus news;"));
        assertEquals("Campus news;", channelNames(channels));
        // The add key asks for a folder in a dialog, and the dialog's first item is chosen.
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.ibtnAdd).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, 0, 0); // the library's root
        final com.elnoren.study.account.model.Account user = com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount();
        final com.elnoren.mobile.rss.database.SubscriptionDao subscriptions = com.elnoren.mobile.rss.database.SubscriptionDao.getInstance(market);
        // The subscription is stored locally under the channel id, the user's unit id and the
        // user's uid.
        await(() -> subscriptions.getSubscription("rss-1", user.getFid(), user.getUid()) != null);
        assertEquals("Campus news", subscriptions.getSubscription("rss-1", user.getFid(), user.getUid()).getSiteName());
        // The same key on the now-subscribed row unsubscribes. The next line reads null straight
        // away, with no dialog and no waiting.
        channels.getAdapter().getView(0, null, channels).findViewById(R.id.ibtnAdd).performClick(); // unsubscribe
        assertEquals(null, subscriptions.getSubscription("rss-1", user.getFid(), user.getUid()));
    }

    /** Nothing fills the subscription grid with channels (SubscriptionFragment, hosted by nothing, loads apps), so
     * the test starts at the grid's click listener, the one caller of RssChannelContentActivity. */
    @Test
    public void anRssChannelOpenedFromTheGridListsAndKeepsItsArticles() throws Exception {
        // Articles for two channels; only rss-1's article may appear.
        NotifyRoutes.addArticle("rss-1", "a1", "Library opens late", "<p>Until ten</p>");
        NotifyRoutes.addArticle("rss-2", "a2", "Other channel", "<p>-</p>");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        // A grid cell built in the test for channel rss-1 with resource type 1, placed in an
        // adapter as the grid's only item.
        com.elnoren.mobile.rss.RssChannelInfo channel = new com.elnoren.mobile.rss.RssChannelInfo();
        channel.setUuid("rss-1");
        channel.setChannel("Campus news");
        channel.setResourceType(1);
        java.util.ArrayList cells = new java.util.ArrayList();
        cells.add(channel);
        com.elnoren.mobile.main.ui.AppGridItemClickListener grid = new com.elnoren.mobile.main.ui.AppGridItemClickListener(main);
        grid.setAdapter(new com.elnoren.mobile.main.ui.AppGridAdapter(main, cells));
        // A bare DragGridView serves as the parent; position 0 is the one channel cell.
        grid.onItemClick(new com.elnoren.mobile.widget.DragGridView(main), null, 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.app.Activity content = Robolectric.buildActivity(com.elnoren.mobile.rss.ui.RssChannelContentActivity.class, opened).setup().get();
        final ListView articles = (ListView) ((android.view.ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        // The channel's local article table, opened for rss-1.
        final com.elnoren.mobile.rss.database.SiteNewsTable kept = com.elnoren.mobile.rss.database.SiteNewsTable.getInstance(content, "rss-1");
        // Both the list and the local table must hold article a1 before the checks.
        await(() -> articles.getCount() == 1 && kept.findById("a1") != null);
        // The list's item is the title String itself: assertEquals compares with String.equals.
        assertEquals("Library opens late", articles.getItemAtPosition(0));
        // The article body is stored as sent, HTML tags included.
        assertEquals("<p>Until ten</p>", kept.findById("a1").getArticle());
    }

    /** Nothing opens RssDownloadActivity or the settings that mark a subscription for offline reading
     * (DownloadSettingAdapter): the test marks one as they do and starts at the download screen. */
    @Test
    public void theOfflineDownloadKeepsTheArticlesOfTheChannelsMarkedOffline() throws Exception {
        NotifyRoutes.addArticle("rss-off", "a9", "Pool closed", "<p>Repairs</p>");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        com.elnoren.study.account.model.Account user = com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount();
        // A subscription with read-offline set to 1, owned by the logged-in user's uid and unit
        // id, saved straight into the subscription store.
        com.elnoren.mobile.rss.RssCollectionsInfo offline = new com.elnoren.mobile.rss.RssCollectionsInfo();
        offline.setSiteId("rss-off");
        offline.setSiteName("Sports news");
        offline.setResourceType(1);
        offline.setReadOffline(1);
        offline.setOwner(user.getUid());
        offline.setUnitId(user.getFid());
        com.elnoren.mobile.rss.database.SubscriptionDao.getInstance(main).save(offline);
        // The service is created here and its binder registered with the shadow application, so
        // the download screen's bindService connects to this instance.
        com.elnoren.mobile.rss.RssDownloadService service = Robolectric.buildService(com.elnoren.mobile.rss.RssDownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(
                RuntimeEnvironment.getApplication(), com.elnoren.mobile.rss.RssDownloadService.class), service.onBind(null));
        android.app.Activity downloads = Robolectric.buildActivity(com.elnoren.mobile.settings.RssDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) downloads.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) root.getChildAt(0)).getChildAt(1).performClick(); // start
        final com.elnoren.mobile.rss.database.SiteNewsTable kept = com.elnoren.mobile.rss.database.SiteNewsTable.getInstance(main, "rss-off");
        // Waits until the article reaches the channel's local table, then checks its stored body.
        await(() -> kept.findById("a9") != null);
        assertEquals("<p>Repairs</p>", kept.findById("a9").getArticle());
    }

    /** The open-course site as the resource opener opens an app of it (openAppInfo, the branch openResource takes for apps). */
    @Test
    public void theOpenCoursesPageListsTheRecommendedCourses() throws Exception {
        NotifyRoutes.addOpenCourse(7, "Ancient history", "Teacher One");
        // A course with an empty teacher name is listed by its name alone.
        NotifyRoutes.addOpenCourse(8, "Painting", "");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        com.elnoren.mobile.app.AppInfo entry = new com.elnoren.mobile.app.AppInfo();
        entry.setAppId(main.getString(R.string.site_id_open_course));
        // openAppInfo is called directly with an entry carrying the open-course site id.
        new com.elnoren.mobile.resource.ResourceOpener().openAppInfo(main, entry);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final ListView courses = (ListView) ((android.view.ViewGroup) Robolectric.buildActivity(
                com.elnoren.mobile.opencourse.ui.OpenCourseActivity.class, opened).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        await(() -> courses.getCount() == 2);
        // Rows read "name - teacher", or just the name when the teacher is empty.
        assertEquals("Ancient history - Teacher One;Painting", courses.getItemAtPosition(0) + ";" + courses.getItemAtPosition(1));
    }

    @Test
    public void theContentCentreSearchListsTheSeriesWhoseNamesHoldTheWords() throws Exception {
        // The word "algebra" appears in two series from two catalogues, once capitalised and once
        // not. The search must therefore span catalogues and ignore case, and must leave out the
        // third series.
        NotifyRoutes.addVideoSeries("c1", "v1", "Linear algebra", "Teacher One");
        NotifyRoutes.addVideoSeries("c1", "v2", "Piano night", "Pianist");
        NotifyRoutes.addVideoSeries("c2", "v3", "Algebra drills", "Teacher Two");
        android.app.Activity centre = openSite(R.string.site_id_my_video,
                com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity.class);
        centre.findViewById(R.id.btnSearch).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.view.ViewGroup search = (android.view.ViewGroup) ((android.view.ViewGroup) Robolectric.buildActivity(
                com.elnoren.mobile.contentcenter.ui.ContentSearchActivity.class, opened).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The words field is the first child of the search screen's root view, and the results
        // list is the second.
        android.widget.EditText words = (android.widget.EditText) search.getChildAt(0);
        words.setText("algebra");
        // Triggering the search action on the field runs the search as the keyboard's search key
        // would.
        words.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) search.getChildAt(1);
        // Results keep the order in which the series were added.
        await(() -> channelNames(results).equals("Linear algebra;Algebra drills;"));
        assertEquals("Linear algebra;Algebra drills;", channelNames(results));
    }

    /** SubscriptionFragment (the app grid) is hosted by nothing, so the test starts at the fragment: removing an app
     * hands its unsubscribe to the RSS cloud service, which keeps it queued (no URL is stated for the cloud call);
     * back then ends the edit mode rather than the screen. */
    @Test
    public void anAppRemovedFromTheGridIsQueuedForTheCloudSync() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        com.elnoren.mobile.app.AppInfo app = new com.elnoren.mobile.app.AppInfo();
        app.setAid("app-7");
        app.setAppId("app-7");
        app.setName("Campus news");
        app.setOwner(uid);
        app.setUnitId(com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getFid());
        // An app inserted into the local app table for this user and unit before the grid opens.
        com.elnoren.mobile.app.db.AppDao.getInstance(main, "0").insertApp(app);
        // Registers a created RssCloudService, so the bind the grid makes receives this instance's
        // binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(main, com.elnoren.mobile.rss.RssCloudService.class),
                Robolectric.buildService(com.elnoren.mobile.rss.RssCloudService.class).create().get().onBind(null));
        // The container activity is told which fragment to host through the "fragment" extra.
        Intent host = new Intent(main, com.elnoren.core.FragmentContainerActivity.class)
                .putExtra("fragment", com.elnoren.mobile.main.ui.SubscriptionFragment.class.getName());
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class, host).setup().get();
        final com.elnoren.mobile.widget.DragGridView cells = (com.elnoren.mobile.widget.DragGridView) page.findViewById(R.id.dgvSubscriptions);
        final int app0 = cells.getHeaderViewCount() * cells.getNumColumns(); // the search bar's row comes first
        // Waits for two cells after the header row, the inserted app among them.
        await(() -> cells.getCount() == app0 + 2);
        cells.getOnItemLongClickListener().onItemLongClick(cells, null, app0, 0); // a drag starts the edit mode
        // The delete key of the first app cell.
        cells.getAdapter().getView(app0, null, cells).findViewById(R.id.ivDelete).performClick();
        // The queued unsubscribe is looked up in ActionHistoryStore by app id, user and action
        // value 2.
        assertEquals(true, com.elnoren.mobile.rss.database.ActionHistoryStore.getInstance(page).exists("app-7", uid, 2));
        page.onBackPressed(); // back ends the edit mode and leaves the grid open
        assertFalse(page.isFinishing());
    }

    /** The grid asks the server after its apps on opening, when nothing has changed, and again after a login: an app
     * the server has renamed in between shows, once, under its new name. */
    @Test
    public void anAppTheServerRenamesShowsSoInTheGridAfterTheNextLogin() throws Exception {
        // The apps the route returns. It is empty at first, so the request on opening brings
        // nothing new. A CopyOnWriteArrayList because the server's handler may read it while the
        // test adds to it.
        final java.util.List<Object> news = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Counts requests to the route, so the test knows the opening's request has been answered
        // before the data changes.
        final java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // Replaces the route: each request counts, then answers with AppServer.result(1, null)
        // plus the current list as data.
        server.route("/apis/resource/cataResource", r -> {
            java.util.Map<String, Object> answer = AppServer.result(1, null);
            answer.put("data", news);
            asked.incrementAndGet();
            r.send(answer);
        });
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        com.elnoren.mobile.app.AppInfo app = new com.elnoren.mobile.app.AppInfo();
        app.setAid("app-7");
        app.setAppId("app-7");
        app.setName("Campus news");
        app.setOwner(uid);
        app.setUnitId(com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getFid());
        com.elnoren.mobile.app.db.AppDao.getInstance(main, "0").insertApp(app);
        Intent host = new Intent(main, com.elnoren.core.FragmentContainerActivity.class)
                .putExtra("fragment", com.elnoren.mobile.main.ui.SubscriptionFragment.class.getName());
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class, host).setup().get();
        final com.elnoren.mobile.widget.DragGridView cells = (com.elnoren.mobile.widget.DragGridView) page.findViewById(R.id.dgvSubscriptions);
        final int app0 = cells.getHeaderViewCount() * cells.getNumColumns(); // the search bar's row comes first
        // Waits for the grid's cells and for exactly one request.
        await(() -> cells.getCount() == app0 + 2 && asked.get() == 1);
        com.elnoren.mobile.AppStartTest.awaitLoads(); // the opening's ask, answered with nothing new
        // Same aid and appid as the stored app, with a new appname, so the rename applies to that
        // app.
        java.util.Map<String, Object> renamed = new java.util.HashMap<>();
        renamed.put("cataid", 0);
        renamed.put("aid", "app-7");
        renamed.put("appid", "app-7");
        renamed.put("appname", "Campus daily");
        news.add(renamed);
        // A second login makes the grid ask again, and this time the answer carries the rename.
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        // Waits for the first app cell to show the new name.
        await(() -> cells.getAdapter().getCount() > app0 && "Campus daily".equals(((com.elnoren.mobile.app.AppInfo) cells.getItemAtPosition(app0)).getName()));
        assertEquals("Campus daily", ((com.elnoren.mobile.app.AppInfo) cells.getItemAtPosition(app0)).getName());
        // The count is unchanged, so the rename replaced the cell instead of adding one.
        assertEquals(app0 + 2, cells.getCount());
    }

    /** The inbox's header of the user's own notices, once the inbox shows it. */
    private static android.view.View sentHeader(ListView notices) {
        // Builds the view of every position from the adapter and returns the first
        // NoticeListMySendHeader, or null when there is none.
        for (int i = 0; i < notices.getCount(); i++) {
            android.view.View view = notices.getAdapter().getView(i, null, notices);
            if (view instanceof com.elnoren.mobile.notify.widget.NoticeListMySendHeader) {
                return view;
            }
        }
        return null;
    }

    /** The row of the notice titled so in the list, or -1. */
    private static int rowOf(ListView list, String title) {
        // The first match wins. Non-notice positions are skipped but still count, so the value is
        // the list position that getItemAtPosition and performItemClick take.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof NoticeInfo && title.equals(((NoticeInfo) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** The inbox's "sent" header -> the user's sent notices. */
    private FragmentActivity openSentList(FragmentActivity inboxList) throws Exception {
        final ListView inbox = (ListView) inboxList.findViewById(R.id.listView);
        // The header must exist and be shown before it is clicked; isShown also requires its
        // parents to be visible.
        await(() -> sentHeader(inbox) != null && sentHeader(inbox).isShown());
        sentHeader(inbox).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The sent list runs in NoticeEmitListActivity, the same screen class a folder opens in
        // aNoticeMovedIntoAFolderIsListedInThatFolder.
        return Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeEmitListActivity.class, opened).setup().get();
    }

    /** The sent list -> the page of the user's sent notice of that title. */
    private FragmentActivity openSentNotice(final String title) throws Exception {
        // Goes through openInbox, so the user's inbox must hold just the seeded notice as well.
        final ListView notices = (ListView) openSentList(openInbox()).findViewById(R.id.listView);
        await(() -> rowOf(notices, title) >= 0);
        notices.performItemClick(null, rowOf(notices, title), 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(NoticeBodyActivity.class, opened).setup().get();
    }

    /**
     * The inbox's "sent" header opens the user's sent notices, each row naming its receivers; one recalled there leaves
     * its receivers' inboxes.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aNoticeRecalledFromTheSentListLeavesItsReceivers() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        String ruth = server.addAccount("ruth1", "pass-3", "Ruth");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // Sent by the user to two accounts, so its row names both receivers.
        final int sent = NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher, ruth), "Trip on Monday", "Bring lunch");
        FragmentActivity sentList = openSentList(openInbox());
        final ListView notices = (ListView) sentList.findViewById(R.id.listView);
        await(() -> rowOf(notices, "Trip on Monday") >= 0);
        com.elnoren.mobile.AppStartTest.layOut(sentList);
        int row = rowOf(notices, "Trip on Monday");
        // The received notice is absent from the sent list, and the sent notice's row is laid out
        // with height.
        assertEquals(true, rowOf(notices, "Exam on Friday") < 0 && notices.getChildAt(row - notices.getFirstVisiblePosition()).getHeight() > 0);
        com.elnoren.mobile.AppStartTest.saveScreen(sentList, new java.io.File("target/i79-sent-row.png"));
        assertFalse(com.elnoren.mobile.AppStartTest.onScreen(sentHeader(notices).findViewById(R.id.tv_label))); // the list is the sent one
        android.widget.TextView receivers = (android.widget.TextView) notices.getChildAt(row - notices.getFirstVisiblePosition())
                .findViewById(R.id.tvContent);
        assertEquals(true, com.elnoren.mobile.AppStartTest.onScreen(receivers));
        // The receivers line is the string-resource prefix followed by the receivers' names joined
        // with "、", in the order they were addressed.
        assertEquals(sentList.getString(R.string.pcenter_message_Tosomeone_d) + "Teacher One、Ruth", receivers.getText().toString());
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // The recall key is clicked on a row built from the adapter; a confirm dialog follows.
        notices.getAdapter().getView(row, null, notices).findViewById(R.id.tvRecall).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The server's status for the notice becomes 1. The listed NoticeInfo's status is then
        // awaited to match it.
        await(() -> NotifyRoutes.find("" + sent).get("status").getAsInt() == 1);
        assertEquals(1, NotifyRoutes.find("" + sent).get("status").getAsInt());
        await(() -> ((NoticeInfo) notices.getItemAtPosition(rowOf(notices, "Trip on Monday"))).getStatus() == 1);
        assertEquals(1, ((NoticeInfo) notices.getItemAtPosition(rowOf(notices, "Trip on Monday"))).getStatus());
    }

    /** A notice liked from its page counts the like on the server; its likers' list then names the user. */
    @Test
    public void aNoticeLikedFromItsPageListsTheUserAmongItsLikers() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final FragmentActivity body = openNotice();
        final android.support.v4.app.Fragment[] detail = {null};
        await(() -> {
            for (android.support.v4.app.Fragment page : body.getSupportFragmentManager().getFragments()) {
                detail[0] = page instanceof com.elnoren.mobile.notify.ui.NoticeDetailFragment ? page : detail[0];
            }
            // Waits for the detail fragment and for its notice field, read by reflection, to be
            // loaded, so that the like button acts on a known notice.
            return detail[0] != null && org.robolectric.util.ReflectionHelpers.getField(detail[0], "notice") != null;
        });
        detail[0].getView().findViewById(R.id.btnPraise).performClick();
        // The array is fetched once and then polled, so the server must add the liker to this same
        // array object.
        final com.google.gson.JsonArray likers = NotifyRoutes.find("" + id).getAsJsonArray("praisedBy");
        await(() -> likers.size() == 1);
        assertEquals("[\"" + uid + "\"]", likers.toString());
        final ListView replies = (ListView) detail[0].getView().findViewById(R.id.lvTopic);
        // The sort bar is the last NoticeBodySecondItem among the views the replies adapter
        // builds.
        android.view.View sortBar = null;
        for (int i = 0; i < replies.getAdapter().getCount(); i++) {
            android.view.View row = replies.getAdapter().getView(i, null, replies);
            sortBar = row instanceof com.elnoren.mobile.notify.widget.NoticeBodySecondItem ? row : sortBar;
        }
        // Its likers area starts the likers screen.
        sortBar.findViewById(R.id.llPraiseUser).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity liked = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticePraiseUserActivity.class, opened).setup().get();
        final ListView people = (ListView) liked.findViewById(R.id.listView);
        // Waits for the first row to be a NotePraiseUser loaded from the server.
        await(() -> people.getCount() > 0 && people.getItemAtPosition(0) instanceof com.elnoren.mobile.note.NotePraiseUser);
        com.elnoren.mobile.AppStartTest.layOut(liked);
        assertEquals("Student One", ((com.elnoren.mobile.note.NotePraiseUser) people.getItemAtPosition(0)).getCreateUserName());
        // The first row is laid out with height, not merely present in the adapter.
        assertEquals(true, people.getChildAt(0).getHeight() > 0);
    }

    /** A notice moved from the inbox into the user's folder leaves the inbox and is listed when the folder is opened.
     * (Folder names no other test uses: the app's folder cache keeps the folders an earlier test's inbox listed.) */
    @Test
    public void aNoticeMovedIntoAFolderIsListedInThatFolder() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // Two folders, so the move screen offers a choice; the target is found by its name.
        NotifyRoutes.addFolder(uid, "Reading");
        final int folderId = NotifyRoutes.addFolder(uid, "Outings");
        FragmentActivity list = openInbox();
        final ListView inbox = (ListView) list.findViewById(R.id.listView);
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // The move key on the notice's row starts the move screen.
        inbox.getAdapter().getView(rowOf(inbox, "Exam on Friday"), null, inbox).findViewById(R.id.tvMove).performClick();
        Intent moveIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final android.app.Activity move = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.MoveNoticeFolderActivity.class, moveIntent).setup().get();
        ListView choices = (ListView) ((android.view.ViewGroup) move.findViewById(android.R.id.content)).getChildAt(0);
        com.elnoren.mobile.AppStartTest.layOut(move);
        // The folder choices are laid out, and the first has height.
        assertEquals(true, choices.getChildCount() > 0 && choices.getChildAt(0).getHeight() > 0);
        // Builds each choice row from the adapter and clicks the container of the row whose name
        // label matches the target.
        for (int i = 0; i < choices.getCount(); i++) {
            android.view.View row = choices.getAdapter().getView(i, null, choices);
            if ("Outings".equals(((android.widget.TextView) row.findViewById(R.id.tvName)).getText().toString())) {
                row.findViewById(R.id.itemContainer).performClick();
            }
        }
        await(move::isFinishing);
        // The server's folderBy map now records, for this user, the target folder's id.
        assertEquals(folderId, NotifyRoutes.find("" + id).getAsJsonObject("folderBy").get(uid).getAsInt());
        // Handing the move screen's result back makes the inbox drop the notice, which the next
        // line checks.
        shadowOf(list).receiveResult(moveIntent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        assertEquals(-1, rowOf(inbox, "Exam on Friday"));
        int trips = folderRow(inbox, folderId);
        // The folder's row in the inbox opens its notices in NoticeEmitListActivity.
        inbox.performItemClick(null, trips, trips);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity folder = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeEmitListActivity.class, opened).setup().get();
        final ListView filed = (ListView) folder.findViewById(R.id.listView);
        await(() -> rowOf(filed, "Exam on Friday") >= 0);
        assertEquals(true, rowOf(filed, "Exam on Friday") >= 0);
    }

    /** The row of the folder of that id in the list, or -1. */
    private static int folderRow(ListView list, int folderId) {
        int row = -1;
        // The last match wins. Each Folders item's id is compared with the int id the server gave
        // the folder.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            row = item instanceof com.elnoren.mobile.notify.bean.Folders && ((com.elnoren.mobile.notify.bean.Folders) item).getId() == folderId ? i : row;
        }
        return row;
    }

    /** A folder's edit button in the inbox opens its name; the name saved is the folder's on the server and in the inbox. */
    @Test
    public void aFolderRenamedFromTheInboxShowsItsNewName() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final int folderId = NotifyRoutes.addFolder(uid, "Exams");
        FragmentActivity list = openInbox();
        final ListView inbox = (ListView) list.findViewById(R.id.listView);
        // The edit key on the folder's row starts the name screen with the folder's name.
        inbox.getAdapter().getView(folderRow(inbox, folderId), null, inbox).findViewById(R.id.tvEdit).performClick();
        Intent editIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity edit = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeListFolderActivity.class, editIntent).setup().get();
        ((android.widget.EditText) edit.findViewById(R.id.editName)).setText("Finals");
        edit.findViewById(R.id.btnRight).performClick();
        // The edit screen finishes once the save is accepted.
        await(edit::isFinishing);
        // The only folder on the server holds the new name.
        assertEquals("Finals", NotifyRoutes.folders.get(0).get("folderName").getAsString());
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // After the result is handed back, the inbox's own Folders item carries the new name too.
        assertEquals("Finals", ((com.elnoren.mobile.notify.bean.Folders) inbox.getItemAtPosition(folderRow(inbox, folderId))).getFolderName());
    }

    /** A folder pinned from the inbox leads the user's folders, on the server and in the inbox. */
    @Test
    public void aFolderPinnedFromTheInboxLeadsTheList() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final int exams = NotifyRoutes.addFolder(uid, "Exams");
        final int trips = NotifyRoutes.addFolder(uid, "Trips");
        final ListView inbox = (ListView) openInbox().findViewById(R.id.listView);
        assertEquals(true, folderRow(inbox, trips) < folderRow(inbox, exams)); // the newer first
        // The pin key on the older folder's row.
        inbox.getAdapter().getView(folderRow(inbox, exams), null, inbox).findViewById(R.id.tvStick).performClick();
        await(() -> folderRow(inbox, exams) < folderRow(inbox, trips));
        assertEquals(true, folderRow(inbox, exams) < folderRow(inbox, trips));
        // The first folder added is at index 0 on the server and is now marked top 1.
        assertEquals(1, NotifyRoutes.folders.get(0).get("top").getAsInt());
    }

    /**
     * A received notice's row shows its sender and its unread mark; pinned with the pin key its row shows when slid, in
     * an inbox longer than a page it leads it, and stays listed once when the user scrolls to the end.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aNoticePinnedFromTheInboxIsListedOnce() throws Exception {
        String teacher = server.addAccount("ruth1", "pass-2", "Ruth");
        NotifyRoutes.addNotice(teacher, "Ruth", Arrays.asList(uid), "Exam on Friday", "Room 4");
        FragmentActivity list = openInbox();
        // Twenty more notices are added after openInbox checked its single one, enough to fill
        // more than a page.
        for (int i = 1; i <= 20; i++) {
            NotifyRoutes.addNotice(teacher, "Ruth", Arrays.asList(uid), "Notice " + i, "-");
        }
        final com.gartetor.widget.SwipeListView inbox = (com.gartetor.widget.SwipeListView) list.findViewById(R.id.listView);
        // A refresh started in the test makes the list load the new notices.
        inbox.startRefresh();
        await(() -> rowOf(inbox, "Notice 20") >= 0);
        // Scrolls to the original notice so that its row is on screen for the checks.
        inbox.setSelection(rowOf(inbox, "Exam on Friday"));
        com.elnoren.mobile.AppStartTest.layOut(list);
        android.view.View row = inbox.getChildAt(rowOf(inbox, "Exam on Friday") - inbox.getFirstVisiblePosition());
        com.elnoren.mobile.AppStartTest.saveScreen(list, new java.io.File("target/i74-inbox-row.png"));
        android.widget.TextView sender = (android.widget.TextView) row.findViewById(R.id.tvContent);
        android.widget.TextView unread = (android.widget.TextView) row.findViewById(R.id.tv_unread_count);
        // Sender text and unread count, each only while shown, joined as "sender|count"; the
        // unread count is 1.
        assertEquals("Ruth|1", (sender.isShown() ? sender.getText() : "") + "|" + (unread.isShown() ? unread.getText() : ""));
        // The pin key waits right of the row, off screen until a finger slides the row left.
        assertEquals(true, row.findViewById(R.id.tvStick).isShown() && !com.elnoren.mobile.AppStartTest.onScreen(row.findViewById(R.id.tvStick)));
        // After the slide, the pin key is on screen.
        com.elnoren.mobile.AppStartTest.slideLeft(row);
        com.elnoren.mobile.AppStartTest.saveScreen(list, new java.io.File("target/i74-inbox-row-slid.png"));
        assertEquals(true, com.elnoren.mobile.AppStartTest.onScreen(row.findViewById(R.id.tvStick)));
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        com.elnoren.mobile.AppStartTest.tapWhereDrawn(row.findViewById(R.id.tvStick));
        // Once pinned, the notice leads the list.
        await(() -> titlesOf(inbox).startsWith("Exam on Friday;"));
        // Scrolls to the last position and reports an idle scroll there. The loop then lets any
        // loads this starts finish.
        inbox.setSelection(inbox.getCount() - 1);
        com.elnoren.mobile.AppStartTest.layOut(list);
        inbox.onScrollStateChanged(inbox, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // let go at the end
        for (int i = 0; i < 20; i++) {
            com.elnoren.mobile.AppStartTest.awaitLoads();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // The pinned notice comes first, followed by Notice 20, the newest.
        assertEquals(true, titlesOf(inbox).startsWith("Exam on Friday;Notice 20;"));
        // The first and last index of the title are the same, so the notice is listed once.
        assertEquals(titlesOf(inbox).indexOf("Exam on Friday"), titlesOf(inbox).lastIndexOf("Exam on Friday"));
    }

    /** A notice found by the inbox's search, the user having a folder, pinned there with its pin key: it stays listed, pinned. */
    @Test
    public void aNoticePinnedFromTheInboxsSearchStaysListed() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // A folder, so the inbox also has folder rows while searching.
        NotifyRoutes.addFolder(uid, "Trips");
        ListView inbox = (ListView) openInbox().findViewById(R.id.listView);
        for (int i = 0; i < inbox.getHeaderViewsCount(); i++) { // the search bar
            android.view.View header = inbox.getAdapter().getView(i, null, inbox);
            // The search bar is told apart from other headers by holding tvSearchText.
            if (header.findViewById(R.id.tvSearchText) != null) {
                header.performClick();
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeSearchActivity.class, opened).setup().get();
        // The words field is the first child of the first view under the content root.
        android.widget.EditText words = (android.widget.EditText) ((android.view.ViewGroup) ((android.view.ViewGroup)
                search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        words.setText("Exam");
        words.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The results list lives in the fragment inside fragment_container.
        final ListView found = (ListView) search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.listView);
        await(() -> rowOf(found, "Exam on Friday") >= 0);
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        found.getAdapter().getView(rowOf(found, "Exam on Friday"), null, found).findViewById(R.id.tvStick).performClick();
        // The server records the pin in the notice's topBy.
        await(() -> NotifyRoutes.find("" + id).has("topBy"));
        com.elnoren.mobile.AppStartTest.awaitLoads();
        // After the pin, the results still list this one notice, once.
        assertEquals("Exam on Friday;", titlesOf(found));
        // The listed NoticeInfo itself reports top 1.
        assertEquals(1, ((NoticeInfo) found.getItemAtPosition(rowOf(found, "Exam on Friday"))).getTop());
    }

    /** A folder deleted from the inbox is gone from the server, and the notices filed in it are the inbox's again. */
    @Test
    public void aFolderDeletedFromTheInboxGivesItsNoticesBack() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final int filed = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Trip on Monday", "Bring lunch");
        final int trips = NotifyRoutes.addFolder(uid, "Trips");
        NotifyRoutes.find("" + filed).getAsJsonObject("folderBy").addProperty(uid, trips); // filed there before
        final ListView inbox = (ListView) openInbox().findViewById(R.id.listView);
        // The delete key on the folder's row; a confirm dialog follows.
        inbox.getAdapter().getView(folderRow(inbox, trips), null, inbox).findViewById(R.id.tvDelete).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits for the folder row to leave the inbox.
        await(() -> folderRow(inbox, trips) < 0);
        assertEquals(true, NotifyRoutes.folders.isEmpty() && folderRow(inbox, trips) < 0);
        // The folder is gone from the server, and the filed notice's folderBy no longer has an
        // entry for the user.
        assertEquals(false, NotifyRoutes.find("" + filed).getAsJsonObject("folderBy").has(uid));
    }

    /** The sent list's search bar finds, among the notices the user sent, those whose words hold the keyword. */
    @Test
    public void theSentListsSearchFindsTheUsersNoticesHoldingTheWords() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Trip on Monday", "Bring lunch");
        // "rip" is in the title "Trip on Monday" and in the content "trip bus" of "Lost book", but
        // not in "Sports day" or the received notice. The search must therefore cover content as
        // well as titles and stay within sent notices.
        NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Lost book", "Left on the trip bus");
        NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Sports day", "Bring shoes");
        FragmentActivity sentList = openSentList(openInbox());
        final ListView sent = (ListView) sentList.findViewById(R.id.listView);
        await(() -> rowOf(sent, "Sports day") >= 0);
        ((android.view.View) org.robolectric.util.ReflectionHelpers.getField(sentList.getSupportFragmentManager().getFragments().get(0),
                "searchBarView")).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeEmitSearchActivity.class, opened).setup().get();
        android.widget.EditText words = (android.widget.EditText) ((android.view.ViewGroup) ((android.view.ViewGroup)
                search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        words.setText("rip");
        words.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.listView);
        final StringBuilder titles = new StringBuilder();
        // Rebuilds the titles on each poll and ends once any result is listed.
        await(() -> {
            titles.setLength(0);
            for (int i = 0; i < found.getCount(); i++) {
                Object item = found.getItemAtPosition(i);
                titles.append(item instanceof NoticeInfo ? ((NoticeInfo) item).getTitle() + ";" : "");
            }
            return titles.length() > 0;
        });
        // Newest first: "Lost book" was added after "Trip on Monday".
        assertEquals("Lost book;Trip on Monday;", titles.toString());
        com.elnoren.mobile.AppStartTest.layOut(search);
        // The matching row is laid out with height on screen.
        assertEquals(true, found.getChildAt(rowOf(found, "Lost book") - found.getFirstVisiblePosition()).getHeight() > 0);
    }

    /** The sender of a notice opens it from the sent list and pins a reply: it is pinned on the server and leads the replies. */
    @Test
    public void theSenderPinsAReplyOfItsNoticeToTheTop() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        int sent = NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Trip on Monday", "Bring lunch");
        // Two replies from the teacher; the first is the one to pin.
        final int first = NotifyRoutes.addReply(sent, teacher, "Teacher One", "Which bus?");
        final int second = NotifyRoutes.addReply(sent, teacher, "Teacher One", "I will come");
        FragmentActivity body = openSentNotice("Trip on Monday");
        final ListView replies = (ListView) body.findViewById(R.id.lvTopic);
        await(() -> replyRow(replies, first) >= 0);
        android.view.View row = replies.getAdapter().getView(replyRow(replies, first), null, replies);
        row.performLongClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        assertEquals(true, replyRow(replies, second) < replyRow(replies, first)); // newest first
        android.view.ViewGroup items = (android.view.ViewGroup) menu.getContentView().findViewById(R.id.llItems);
        for (int i = 0; i < items.getChildCount(); i++) {
            android.widget.Button item = (android.widget.Button) items.getChildAt(i).findViewById(R.id.btn1);
            // The Top item, matched by its string resource.
            if (item != null && body.getString(R.string.topic_Top).equals(item.getText().toString())) {
                item.performClick();
            }
        }
        // The first reply in the server's array, fetched once and polled as this same object.
        final com.google.gson.JsonObject pinned = NotifyRoutes.find("" + sent).getAsJsonArray("replies").get(0).getAsJsonObject();
        // Pinned on the server, the older reply also moves above the newer one in the list.
        await(() -> pinned.get("top").getAsInt() == 1 && replyRow(replies, first) < replyRow(replies, second));
        assertEquals(1, pinned.get("top").getAsInt());
        assertEquals(true, replyRow(replies, first) < replyRow(replies, second));
    }

    /** The row of the reply of that id in the notice's replies, or -1. */
    private static int replyRow(ListView list, int replyId) {
        int row = -1;
        // Reads the adapter rather than list positions, so header rows count too. It returns -1
        // while the adapter is null, before the replies load, and the last match wins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            row = item instanceof com.elnoren.mobile.group.TopicReply && ((com.elnoren.mobile.group.TopicReply) item).getId() == replyId ? i : row;
        }
        return row;
    }

    /** The user's own reply on a notice, edited from its menu: the server holds the new text. */
    @Test
    public void aReplyEditedFromItsMenuHoldsTheNewText() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // The seeded text is misspelled, so a match on the corrected text proves the edit reached
        // the server.
        final int mine = NotifyRoutes.addReply(id, uid, "Student One", "Which flor?");
        FragmentActivity body = openNotice();
        final ListView replies = (ListView) body.findViewById(R.id.lvTopic);
        await(() -> replyRow(replies, mine) >= 0);
        replies.getAdapter().getView(replyRow(replies, mine), null, replies).performLongClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup items = (android.view.ViewGroup) menu.getContentView().findViewById(R.id.llItems);
        for (int i = 0; i < items.getChildCount(); i++) {
            android.widget.Button item = (android.widget.Button) items.getChildAt(i).findViewById(R.id.btn1);
            if (item != null && body.getString(R.string.topiclist_code_Edit).equals(item.getText().toString())) {
                item.performClick();
            }
        }
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity editor = Robolectric.buildActivity(NoticeReplyEditorActivity.class, opened).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.etReplyText)).setText("Which floor?");
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        editor.findViewById(R.id.btnSubmit).performClick();
        // The reply object is fetched once; its content and the editor finishing are polled
        // together.
        final com.google.gson.JsonObject reply = NotifyRoutes.find("" + id).getAsJsonArray("replies").get(0).getAsJsonObject();
        await(() -> "Which floor?".equals(reply.get("content").getAsString()) && editor.isFinishing());
        assertEquals("Which floor?", reply.get("content").getAsString());
        assertEquals(true, editor.isFinishing());
    }

    /** The sender opens its notice that a receiver has not read: as the server lets it remind by SMS, the page offers the unread reminder. */
    @Test
    public void theSendersNoticeOffersTheUnreadReminderItsRightsAllow() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Trip on Monday", "Bring lunch");
        // The server grants the user SMS reminders, which the page is expected to need before it
        // shows the reminder key.
        NotifyRoutes.grantReminders(uid, "sms");
        final FragmentActivity body = openSentNotice("Trip on Monday");
        // The reminder key is shown once loaded, then checked again after layout for a height.
        await(() -> body.findViewById(R.id.tv_unread_reminder) != null && body.findViewById(R.id.tv_unread_reminder).isShown());
        com.elnoren.mobile.AppStartTest.layOut(body);
        assertEquals(true, body.findViewById(R.id.tv_unread_reminder).isShown() && body.findViewById(R.id.tv_unread_reminder).getHeight() > 0);
    }

    /** The sender recalls its notice from the notice's page: the server holds it recalled and the page closes. */
    @Test
    public void theSenderRecallsItsNoticeFromItsPage() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final int sent = NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Trip on Monday", "Bring lunch");
        final FragmentActivity body = openSentNotice("Trip on Monday");
        // Waits for the recall key to be shown before clicking it.
        await(() -> body.findViewById(R.id.tv_retracement) != null && body.findViewById(R.id.tv_retracement).isShown());
        body.findViewById(R.id.tv_retracement).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Both the server's status and the page finishing are awaited together.
        await(() -> NotifyRoutes.find("" + sent).get("status").getAsInt() == 1 && body.isFinishing());
        assertEquals(1, NotifyRoutes.find("" + sent).get("status").getAsInt());
        assertEquals(true, body.isFinishing());
    }

    /** The sender edits its sent notice from its page: the composer holds it; sent, that notice holds the new text for its receivers. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aSentNoticeEditedFromItsPageReachesItsReceiversWithTheNewText() throws Exception {
        String ruth = server.addAccount("ruth1", "pass-2", "Ruth");
        String tomas = server.addAccount("tomas1", "pass-3", "Tomas");
        NotifyRoutes.addNotice(ruth, "Ruth", Arrays.asList(uid), "Exam on Friday", "Room 4");
        // Sent to two receivers, whose names the composer must show.
        final int sent = NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(ruth, tomas), "Kiln firing rota", "Monday: Ruth");
        final FragmentActivity body = openSentNotice("Kiln firing rota");
        // Edit shows from the listed notice; its receivers and text come with the page's own load, which a user waits for.
        await(() -> body.findViewById(R.id.tv_edit) != null && body.findViewById(R.id.tv_edit).isShown()
                && "Monday: Ruth".contentEquals(((android.widget.TextView) body.findViewById(R.id.tvContent)).getText()));
        body.findViewById(R.id.tv_edit).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity composer = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.mobile.notify.ui.CreateNoticeActivity2.class, opened).setup().get();
        com.elnoren.mobile.AppStartTest.saveScreen(composer, new java.io.File("target/notice-edit.png"));
        ListView page = (ListView) ((android.view.ViewGroup) composer.findViewById(android.R.id.content)).getChildAt(0);
        android.view.ViewGroup form = (android.view.ViewGroup) page.getAdapter().getView(0, null, page);
        android.widget.EditText text = (android.widget.EditText) form.getChildAt(3);
        // The composer is filled from the sent notice: receivers joined with ", ", then title and
        // text.
        assertEquals("Ruth, Tomas|Kiln firing rota|Monday: Ruth", ((android.widget.TextView) form.getChildAt(0)).getText() + "|"
                + ((android.widget.TextView) form.getChildAt(2)).getText() + "|" + text.getText());
        text.setText("Monday: Tomas");
        form.getChildAt(5).performClick(); // send
        await(composer::isFinishing);
        // Still two notices on the server, so the edit changed the sent notice in place, with the
        // same receivers.
        assertEquals("2:Monday: Tomas:[\"" + ruth + "\",\"" + tomas + "\"]", NotifyRoutes.notices.size() + ":"
                + NotifyRoutes.find("" + sent).get("content").getAsString() + ":" + NotifyRoutes.find("" + sent).get("toUids"));
        // The composer's result goes back to the page, whose notice field then shows the new text.
        shadowOf(body).receiveResult(opened, shadowOf(composer).getResultCode(), null);
        final android.support.v4.app.Fragment detail = body.getSupportFragmentManager().getFragments().get(0);
        await(() -> "Monday: Tomas".equals(org.robolectric.util.ReflectionHelpers.<NoticeInfo>getField(detail, "notice").getContent()));
        assertEquals("Monday: Tomas", org.robolectric.util.ReflectionHelpers.<NoticeInfo>getField(detail, "notice").getContent());
    }

    /** A page's CLIENT_OPEN_NOTICE_LIST of a course opens the list of that course's notices; its search finds those holding the words. */
    @Test
    public void aPageOpensTheNoticesOfItsCourseAndSearchesThem() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        // The tag "courseId42" marks a notice as belonging to the course. Two notices are tagged
        // and one is not.
        NotifyRoutes.find("" + NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Homework 3", "Page 12"))
                .addProperty("tag", "courseId42");
        NotifyRoutes.find("" + NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Quiz", "On page 14"))
                .addProperty("tag", "courseId42");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notice.elnoren.example/");
        // The protocol handler is given the course id and name as JSON, as a page would call it.
        new com.elnoren.mobile.webapp.jsprotocal.NoticeListProtocol(main, null).handleProtocol("{\"courseId\":\"42\",\"courseName\":\"Algebra\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // It starts the notice list fragment inside the app's container activity.
        assertEquals("com.elnoren.mobile.notify.ui.NoticeListFragment", opened.getStringExtra("fragment"));
        assertEquals(com.elnoren.mobile.app.FragmentContainerActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity list = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class, opened).setup().get();
        final ListView notices = (ListView) list.findViewById(R.id.listView);
        await(() -> rowOf(notices, "Homework 3") >= 0);
        // The untagged notice is not listed.
        assertEquals(-1, rowOf(notices, "Exam on Friday"));
        com.elnoren.mobile.AppStartTest.layOut(list);
        assertEquals(true, notices.getChildAt(rowOf(notices, "Quiz") - notices.getFirstVisiblePosition()).getHeight() > 0);
        ((android.view.View) org.robolectric.util.ReflectionHelpers.getField(list.getSupportFragmentManager().getFragments().get(0),
                "searchBarView")).performClick();
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeEmitSearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.widget.EditText words = (android.widget.EditText) ((android.view.ViewGroup) ((android.view.ViewGroup)
                search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // "age 1" is in "Page 12" and in "On page 14", both contents only, and not in the untagged
        // notice.
        words.setText("age 1");
        words.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        final ListView found = (ListView) search.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.listView);
        await(() -> rowOf(found, "Quiz") >= 0 && rowOf(found, "Homework 3") >= 0);
        // "Quiz", added later, comes before "Homework 3" (newest first), and the untagged notice
        // is not found.
        assertEquals(true, rowOf(found, "Quiz") < rowOf(found, "Homework 3") && rowOf(found, "Exam on Friday") < 0);
    }

    /** A folder dragged above a newer one in the inbox's batch edit keeps that order on the server once saved. */
    @Test
    public void foldersReorderedInTheBatchEditKeepTheirOrder() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final int exams = NotifyRoutes.addFolder(uid, "Exams");
        final int trips = NotifyRoutes.addFolder(uid, "Trips");
        ListView inbox = (ListView) openInbox().findViewById(R.id.listView);
        int examsRow = folderRow(inbox, exams);
        // A long press on a folder row starts the batch edit screen.
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, examsRow, examsRow); // batch edit
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity batch = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingActivity.class, opened).setup().get();
        android.support.v4.app.Fragment edit = batch.getSupportFragmentManager().getFragments().get(0);
        // The fragment's listData is read by reflection to find both folders' positions for the
        // drop.
        java.util.List<?> rows = org.robolectric.util.ReflectionHelpers.getField(edit, "listData");
        int from = -1;
        int to = -1;
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            from = row instanceof com.elnoren.mobile.notify.bean.Folders && ((com.elnoren.mobile.notify.bean.Folders) row).getId() == trips ? i : from;
            to = row instanceof com.elnoren.mobile.notify.bean.Folders && ((com.elnoren.mobile.notify.bean.Folders) row).getId() == exams ? i : to;
        }
        ((com.mobeta.android.dslv.DragSortListView.DropListener) edit).drop(to, from); // Exams dragged above Trips
        com.elnoren.mobile.AppStartTest.layOut(batch);
        // The save key is the title bar's right text view; it must be on screen with height before
        // it is clicked.
        android.view.View save = ((com.elnoren.mobile.common.TitleBarView) org.robolectric.util.ReflectionHelpers.getField(edit, "titleBar")).rightTextView;
        assertEquals(true, save.isShown() && save.getHeight() > 0);
        save.performClick();
        // The first-added folder now has the greater order value, matching its move above the
        // newer one.
        await(() -> NotifyRoutes.folders.get(0).get("order").getAsInt() > NotifyRoutes.folders.get(1).get("order").getAsInt());
        assertEquals(true, NotifyRoutes.folders.get(0).get("order").getAsInt() > NotifyRoutes.folders.get(1).get("order").getAsInt());
    }

    /** A folder reorder whose save finds no network is still unsaved: leaving the batch edit offers to save it, and saving keeps it. */
    @Test
    public void aFolderReorderNotSavedOfflineIsOfferedForSavingOnLeaving() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final int exams = NotifyRoutes.addFolder(uid, "Exams");
        final int trips = NotifyRoutes.addFolder(uid, "Trips");
        ListView inbox = (ListView) openInbox().findViewById(R.id.listView);
        int examsRow = folderRow(inbox, exams);
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, examsRow, examsRow); // batch edit
        FragmentActivity batch = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.support.v4.app.Fragment edit = batch.getSupportFragmentManager().getFragments().get(0);
        java.util.List<?> rows = org.robolectric.util.ReflectionHelpers.getField(edit, "listData");
        int from = -1;
        int to = -1;
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            from = row instanceof com.elnoren.mobile.notify.bean.Folders && ((com.elnoren.mobile.notify.bean.Folders) row).getId() == trips ? i : from;
            to = row instanceof com.elnoren.mobile.notify.bean.Folders && ((com.elnoren.mobile.notify.bean.Folders) row).getId() == exams ? i : to;
        }
        ((com.mobeta.android.dslv.DragSortListView.DropListener) edit).drop(to, from); // Exams dragged above Trips
        com.elnoren.mobile.common.TitleBarView bar = org.robolectric.util.ReflectionHelpers.getField(edit, "titleBar");
        // The active network is removed only around the save click and restored right after. The
        // first save then finds no network, and the save offered on leaving can reach the server.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) batch.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        bar.rightTextView.performClick(); // save, with no network
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Leaving with the reorder unsaved opens a confirm dialog instead of finishing the screen.
        bar.leftButton.performClick(); // leave
        assertEquals(false, batch.isFinishing());
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick(); // save
        // The confirmed save stores the new order on the server.
        await(() -> NotifyRoutes.folders.get(0).get("order").getAsInt() > NotifyRoutes.folders.get(1).get("order").getAsInt());
        assertEquals(true, NotifyRoutes.folders.get(0).get("order").getAsInt() > NotifyRoutes.folders.get(1).get("order").getAsInt());
    }

    /** An approval notice the server asked the user to decide: its page's opinion panel agrees, with the opinion typed. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anApprovalNoticeIsAgreedFromItsPageWithTheOpinionTyped() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Approve the room");
        // Marks the notice as awaiting the user's approval.
        NotifyRoutes.askApproval(id);
        final FragmentActivity body = openNotice();
        final android.view.View[] panel = {null};
        await(() -> {
            for (android.support.v4.app.Fragment page : body.getSupportFragmentManager().getFragments()) {
                if (page instanceof com.elnoren.mobile.notify.ui.NoticeDetailFragment) {
                    android.view.View header = org.robolectric.util.ReflectionHelpers.getField(page, "noticeBodyView");
                    // The agree button sits in the notice's body header, read by reflection from
                    // the detail fragment.
                    panel[0] = header == null ? null : header.findViewById(R.id.bt_agree);
                }
            }
            return panel[0] != null && panel[0].isShown();
        });
        com.elnoren.mobile.AppStartTest.layOut(body);
        ((android.widget.ListView) body.findViewById(R.id.lvTopic)).scrollListBy(400); // the panel ends the notice's body: the user scrolls to it
        com.elnoren.mobile.AppStartTest.saveScreen(body, new java.io.File("target/notice-approval.png"));
        int[] at = new int[2];
        panel[0].getLocationInWindow(at);
        // The button must lie wholly inside the window. The qualifier gives 800dp at mdpi, which
        // is 800 pixels, so its top plus its height must not pass 800.
        assertEquals(true, panel[0].getWidth() > 0 && panel[0].getHeight() > 0 && at[1] + panel[0].getHeight() <= 800);
        // The opinion field sits two levels above the agree button.
        android.view.View opinion = (android.view.View) panel[0].getParent().getParent();
        ((android.widget.EditText) opinion.findViewById(R.id.et_approval_text)).setText("Room 4 is free");
        panel[0].performClick();
        await(() -> NotifyRoutes.find("" + id).getAsJsonObject("approvals").has(uid));
        // The stored approval carries replyType 1 and the typed opinion as its message.
        assertEquals("{\"replyType\":1,\"message\":\"Room 4 is free\"}", NotifyRoutes.find("" + id).getAsJsonObject("approvals").get(uid).toString());
        // The page closes after the decision.
        await(body::isFinishing);
        assertEquals(true, body.isFinishing());
    }

    /** Someone's reply to the user's notice, under the messages tab's replies to me: its row opens the notice at that reply. */
    @Test
    public void aReplyToTheUsersNoticeOpensTheNoticeAtThatReply() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        final int id = NotifyRoutes.addNotice(uid, "Student One", Arrays.asList(teacher), "Trip on Monday", "Bring lunch");
        final int reply = NotifyRoutes.addReply(id, teacher, "Teacher One", "Which gate?");
        // The user's own reply is added after the target one, so the target is not the last reply.
        NotifyRoutes.addReply(id, uid, "Student One", "Meet at the gate");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "student1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://notice.elnoren.example/");
        // The group service's host also gets the session, so that both kinds of request go out as
        // the user.
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId());
        shadowOf(Looper.getMainLooper()).idle();
        final ListView conversations = (ListView) main.getSupportFragmentManager().findFragmentByTag("message")
                .getView().findViewById(R.id.lvMessage);
        final int[] row = {-1};
        await(() -> {
            for (int i = 0; i < conversations.getCount(); i++) {
                Object item = conversations.getItemAtPosition(i);
                // Finds the replies-to-me conversation; if several match, the last one wins.
                row[0] = item instanceof ConversationInfo && ((ConversationInfo) item).getType() == ConversationInfo.TYPE_REPLY_ME ? i : row[0];
            }
            return row[0] >= 0;
        });
        conversations.performItemClick(null, row[0], row[0]);
        final android.app.Activity replies = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final ListView[] list = {null};
        // The reply list is found by walking the whole view tree breadth first for a ListView
        // whose items include the ReplyMe with the target id.
        await(() -> {
            list[0] = null;
            java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
            views.add(replies.getWindow().getDecorView());
            while (!views.isEmpty()) {
                android.view.View view = views.poll();
                for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
                for (int i = 0; view instanceof ListView && i < ((ListView) view).getCount(); i++) {
                    Object item = ((ListView) view).getItemAtPosition(i);
                    row[0] = item instanceof com.elnoren.mobile.group.ReplyMe && ((com.elnoren.mobile.group.ReplyMe) item).getId() == reply ? i : row[0];
                    list[0] = row[0] == i ? (ListView) view : list[0];
                }
            }
            return list[0] != null;
        });
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        list[0].performItemClick(null, row[0], 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips any other started Intents until the notice page's.
        while (opened != null && !NoticeBodyActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        FragmentActivity body = Robolectric.buildActivity(NoticeBodyActivity.class, opened).setup().get();
        final android.support.v4.app.Fragment detail = body.getSupportFragmentManager().getFragments().get(0);
        // Waits until both replies are loaded into the detail's replies field.
        await(() -> org.robolectric.util.ReflectionHelpers.<java.util.List<?>>getField(detail, "replies").size() == 2);
        java.util.List<com.elnoren.mobile.group.TopicReply> shown = org.robolectric.util.ReflectionHelpers.getField(detail, "replies");
        int index = org.robolectric.util.ReflectionHelpers.getField(detail, "replyIndex"); // the place replyPageNumber gave
        // The target reply sits at replyIndex - 1 in the loaded replies.
        assertEquals("Which gate?", shown.get(index - 1).getContent());
    }

    /** A receiver opens a notice another account sent: its page shows none of the sender's keys (edit, recall, remind the unread). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aReceiverOfANoticeSeesNoneOfTheSendersKeys() throws Exception {
        String teacher = server.addAccount("teacher1", "pass-2", "Teacher One");
        NotifyRoutes.addNotice(teacher, "Teacher One", Arrays.asList(uid), "Exam on Friday", "Room 4");
        final FragmentActivity body = openNotice();
        final android.view.View[] header = {null};
        await(() -> { // the notice's body, the header of the detail's reply list, shows the notice
            android.support.v4.app.Fragment detail = body.getSupportFragmentManager().getFragments().get(0);
            // noticeBodyView is read by reflection. The loop ends only once its title shows this
            // notice, so the keys are checked after the load.
            header[0] = org.robolectric.util.ReflectionHelpers.getField(detail, "noticeBodyView");
            return header[0] != null && "Exam on Friday".equals(((android.widget.TextView) header[0].findViewById(R.id.tvTitle)).getText().toString());
        });
        com.elnoren.mobile.AppStartTest.layOut(body);
        assertEquals(true, header[0].isShown());
        for (int key : new int[] {R.id.tv_edit, R.id.tv_retracement, R.id.tv_unread_reminder}) {
            // findViewById must still find each key, or the check throws; each must be hidden.
            assertEquals(false, header[0].findViewById(key).isShown());
        }
    }
}
