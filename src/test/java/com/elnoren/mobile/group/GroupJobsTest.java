/*
 * Robolectric scenarios that drive the group features through their real screens, against an
 * in-process AppServer that every test starts fresh. Most tests start the launcher, log in as
 * member1, share the session with the group host, and seed groups, topics, folders and replies
 * with GroupRoutes before opening a screen. They then tap views and poll with await until the
 * server's objects or the laid-out views show the expected state. Shared helpers open the board,
 * topic page and profile, and lay lists out at 480 pixels wide so their rows bind. Tests must
 * reset the JVM singletons they touch: the account, the group list and the tap guard.
 */
package com.elnoren.mobile.group;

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
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.ui.GroupReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.AppServer;
import server.GroupRoutes;
import server.LiveRoutes;

/**
 * The groups tab's jobs, from the launcher: a logged-in user makes a group folder from the tab's add menu,
 * renames it from its row, and the tab lists what the server holds; a reply written in the topic's reply
 * editor is posted to the topic, one sent while its voice is recording asks first, a score to the topic's scores; others' replies to my topics are listed; a group is
 * created from the tab's menu, a joined one quit from its row and its own dismissed from its row, a recommended one joined from its row; a topic is posted to a group, released from the
 * review queue by the group's creator, and moved into a topic folder; a topic's folder link opens that folder's topics;
 * a topic's picture is saved to the gallery from the image viewer, which reads the group code it shows; a topic is
 * praised and its praisers listed; the board's menu lists the group's missions. The topic page's menu pins and reports
 * a topic, a reply's menu pins it, its read count lists its readers; the board row's menu unpins, pins, highlights and
 * deletes topics, a topic folder's move action moves it into another; a reply-to-me row opens its topic at the reply;
 * the likes header counts unseen praises and lists them; the profile's switches set join review and member visibility.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Made in setUp and stopped in tearDown, so no test sees another's accounts or groups. Tests
     * seed it through GroupRoutes.of(server) and read the same objects back to see what the app
     * sent: a topic's pending flag, praisedBy set or replies list changes in place when a request
     * lands.
     */
    private AppServer server;

    /**
     * Runs before each test, so member1 exists before any launcher starts; accounts a test adds
     * later get their uid back from addAccount.
     */
    @Before
    public void setUp() throws Exception {
        // Started first, so the launcher's first requests find the routes already answering.
        server = AppServer.start();
        // Every login in this class uses this name and password pair; the display name "Member
        // One" is what rows show as a writer or praiser, as asserted on the board's author view
        // and in the praisers and readers lists.
        server.addAccount("member1", "pass-1", "Member One");
    }

    /**
     * The account manager and the fast-click guard are JVM singletons: the next test class starts as a guest, with
     * no click remembered from this one's clock.
     */
    @After
    public void tearDown() throws Exception {
        // Loads the test started end here, against its server: a load ending after the test delivered its result into
        // the next test's start, before that test's app was made.
        com.elnoren.mobile.AppStartTest.awaitLoads();
        // Logout comes after awaitLoads, so no load begun under this account finishes afterwards
        // and delivers into a logged-out state.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // Stopped last, so the loads drained above still met a running server rather than failing
        // against a closed one.
        server.stop();
    }

    /**
     * Creates a folder from the tab's add menu, renames it from its row, then drops the cached
     * list and reloads it, so the final rows show what the server holds and not what the tab kept
     * locally.
     */
    @Test
    public void groupsTabCreatesAndRenamesAFolder() throws Exception {
        // The launcher comes back as a plain Activity; the cast is needed for
        // getSupportFragmentManager, which finds the groups tab's fragment by its tag.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        // Comes after login, because it carries the logged-in session to the group host; group
        // requests made before it would reach that host without the session.
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        // The tab button is found by its "group" tag; the idle that follows lets the fragment
        // transaction commit, otherwise findFragmentByTag would return null.
        tabs.check(tabs.findViewWithTag("group").getId());
        shadowOf(Looper.getMainLooper()).idle();
        final View page = main.getSupportFragmentManager().findFragmentByTag("group").getView();

        // The menu ignores a tap that follows another within a second (CommonUtils.isFastClick).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The right-hand key opens a PopupWindow; Robolectric records it, so getLatestPopupWindow
        // returns this menu and its content view holds the item labels.
        page.findViewById(R.id.btnRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // clickText looks only at the menu's direct children and throws an AssertionError naming
        // the label if no child carries it, so a renamed string resource fails here and not later.
        clickText(menu, main.getString(R.string.menu_group_list_new_folder));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent but does not start the activity; saveFolderName
        // builds the editor from this intent and returns the editor's result to the tab.
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        saveFolderName(main, create, "Reading circle");
        final ListView list = (ListView) page.findViewById(R.id.lv_group);
        // The save travels to the server and back before the tab redraws, so the row is polled
        // for; rowNamed lays the list out on each call so new rows bind.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Reading circle") != null;
            }
        });

        View row = rowNamed(list, "Reading circle");
        // The folder row's option key starts the same folder editor, this time for an existing
        // folder; saveFolderName asserts the editor's class before typing the new name.
        row.findViewById(R.id.tv_option).performClick();
        Intent rename = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        saveFolderName(main, rename, "Reading club");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Reading club") != null;
            }
        });
        // The renamed folder is the one the server holds: a fresh load shows the new name only.
        com.elnoren.mobile.group.branch.GroupManager.getInstance(main).reset();
        // A REFRESH load issued after reset: the rows awaited next come from the server's answer,
        // so the old name can only reappear if the server still holds it.
        com.elnoren.mobile.group.branch.GroupManager.getInstance(main).loadGroupList(main,
                com.elnoren.mobile.group.branch.GroupManager.LoadMode.REFRESH);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Reading club") != null;
            }
        });
        // Checked after the await, once the refreshed list holds the new name: a row under the old
        // name would mean the server kept a second folder.
        assertEquals(null, rowNamed(list, "Reading circle"));
    }

    /** The groups tab heads its list with the resource centre, whose row opens the centre's page. */
    @Test
    public void theGroupsTabsResourceCentreRowOpensTheCentre() throws Exception {
        // No session is shared with the group host here: the row comes from the tab's own list
        // header, and tapping it only starts a web page.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("group").getId());
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("group").getView().findViewById(R.id.lv_group);
        // The return value is discarded; the call is made only for its measure and layout of the
        // list, after which the header's views exist and can be searched.
        rowNamed(list, ""); // laid out
        ((View) findText(list, "资源中心").getParent()).performClick();
        // The web viewer reads its address from the WebViewerParams parcelable under
        // "webViewerParams"; the assertion compares it with the URL built by
        // ServerUrls.resourceCenterUrl.
        com.elnoren.mobile.webapp.WebViewerParams page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra("webViewerParams");
        assertEquals(com.elnoren.mobile.ServerUrls.resourceCenterUrl(), page.getUrl());
    }

    /** The tab menu's editor moves a checked group into a folder picked: the group leaves the editor's list. */
    @Test
    public void theGroupEditorMovesACheckedGroupIntoAFolder() throws Exception {
        // Makes a folder and has a joined group, then moves the group into the folder through the
        // list editor; the editor's list is expected to end with the folder alone.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        // Seeded before the tab opens, so the tab's first load already lists Chess club beside the
        // folder made below.
        GroupRoutes.of(server).addMembership(me, "Chess club");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("group").getId());
        shadowOf(Looper.getMainLooper()).idle();
        final View page = main.getSupportFragmentManager().findFragmentByTag("group").getView();
        final ListView list = (ListView) page.findViewById(R.id.lv_group);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        page.findViewById(R.id.btnRight).performClick();
        clickText((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                main.getString(R.string.menu_group_list_new_folder));
        shadowOf(Looper.getMainLooper()).idle();
        saveFolderName(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), "Reading circle");
        // Both rows are awaited, because the editor opened next lists what the tab holds at that
        // moment.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Reading circle") != null && rowNamed(list, "Chess club") != null;
            }
        });

        // The earlier menu tap still falls inside the fast-click window; five seconds of looper
        // time put this tap outside it, otherwise the menu would ignore it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        page.findViewById(R.id.btnRight).performClick();
        clickText((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                main.getString(R.string.menu_group_list_edit));
        shadowOf(Looper.getMainLooper()).idle();
        // The editor is built from the intent the menu item started; setup runs create, start and
        // resume, so its list is filled before the test reads it.
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.branch.GroupEditActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final ListView rows = (ListView) editor.findViewById(R.id.listView);
        // The editor's adapter holds plain name strings, so getPosition finds the row index by
        // name, or -1 if it is absent; performItemClick then checks that row.
        int chess = ((android.widget.ArrayAdapter<String>) rows.getAdapter()).getPosition("Chess club");
        rows.performItemClick(null, chess, chess);
        editor.findViewById(R.id.btnRight).performClick();
        // The editor's right-hand key shows a support AlertDialog listing the folders; the loop
        // taps the entry whose item equals the folder's name.
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView folders = picker.getListView();
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Reading circle".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        // Polls until the adapter no longer finds the group's name (position below zero), which
        // happens once the move has been answered and the list rebuilt.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.ArrayAdapter<String>) rows.getAdapter()).getPosition("Chess club") < 0;
            }
        });
        // One entry left, the folder: the group moved under it is no longer listed on its own.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Reading circle", rows.getAdapter().getItem(0));
    }

    /**
     * Creates a group, quits a joined one and dismisses its own, all from the tab; the last step
     * checks another member's list too, to tell dismissing apart from merely leaving.
     */
    @Test
    public void groupsTabCreatesAGroupQuitsAJoinedOneAndDismissesItsOwn() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.of(server).addMembership(me, "Chess club");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("group").getId());
        shadowOf(Looper.getMainLooper()).idle();
        final View page = main.getSupportFragmentManager().findFragmentByTag("group").getView();
        final ListView list = (ListView) page.findViewById(R.id.lv_group);

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        page.findViewById(R.id.btnRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickText(menu, main.getString(R.string.menu_group_list_new_group));
        shadowOf(Looper.getMainLooper()).idle();
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The create screen is built from the menu's intent; a name is typed and the right-hand
        // key submits it.
        final Activity creator = Robolectric.buildActivity(
                com.elnoren.mobile.group.ui.CreateNewGroupActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.etName)).setText("Poetry group");
        creator.findViewById(R.id.btnRight).performClick();
        // Waits for three things together: the creator finished, the new group listed, and the
        // joined group still listed beside it.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return creator.isFinishing() && rowNamed(list, "Poetry group") != null && rowNamed(list, "Chess club") != null;
            }
        });

        // Quit, from the joined group's row option and the confirm dialog.
        rowNamed(list, "Chess club").findViewById(R.id.tv_option2).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, main.getString(R.string.course_screen_exit)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Chess club") == null;
            }
        });
        // Read from the server, not from the list: after quitting, member1 belongs only to the
        // group it made.
        assertEquals(java.util.Arrays.asList("Poetry group"), GroupRoutes.of(server).groupNames(me));

        // The group it created: its quit dismisses the group, for the member who joined it too.
        String other = server.addAccount("member2", "pass-2", "Member Two");
        GroupRoutes.Circle poetry = new GroupRoutes.Circle();
        View poetryRow = rowNamed(list, "Poetry group");
        // The id is read from the Group item behind the row, since the app created the group and
        // the server assigned its id; the Circle handed to addMember is assembled from that id, a
        // "bbs" plus id board id and the name.
        poetry.id = ((Group) list.getItemAtPosition(list.getPositionForView(poetryRow))).getId();
        poetry.bbsid = "bbs" + poetry.id;
        poetry.name = "Poetry group";
        GroupRoutes.of(server).addMember(poetry, other);
        // The same option key on the group member1 created; the assertion below shows it dismisses
        // the group rather than only leaving it.
        rowNamed(list, "Poetry group").findViewById(R.id.tv_option2).performClick();
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, main.getString(R.string.course_screen_exit)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Poetry group") == null;
            }
        });
        // member2 joined only Poetry group, so an empty list shows the group is gone for every
        // member.
        assertEquals(java.util.Collections.emptyList(), GroupRoutes.of(server).groupNames(other));
    }

    /**
     * Seeds a group that member1 has not joined and that member2 made, so the tab offers it as a
     * recommendation; joining it from the row's key turns it into one of member1's groups.
     */
    @Test
    public void groupsTabJoinsARecommendedGroup() throws Exception {
        String other = server.addAccount("member2", "pass-2", "Member Two");
        // Marks member2 as the group's creator; the recommendation row is expected to start with
        // the creator's name and a member count of 1.
        GroupRoutes.of(server).addMembership(other, "Go club").isCreater = 1;
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        // The tab loads its recommendations when the user logs in: the session reaches the group host first.
        com.elnoren.study.account.AccountManager.getInstance().addAccountListener(Robolectric.buildActivity(
                FragmentActivity.class).setup().get(), new com.elnoren.study.account.EmptyAccountStateListener() {
            public void onSuccess() {
                com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
            }
        });
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("group").getId());
        shadowOf(Looper.getMainLooper()).idle();
        // Login comes after the tab is selected, so the tab is already showing when the
        // login-triggered load of recommendations runs.
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("group").getView()
                .findViewById(R.id.lv_group);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Go club") != null;
            }
        });
        // Its creator and its members' count (the creator)
        assertTrue(((TextView) rowNamed(list, "Go club").findViewById(R.id.tv_content)).getText().toString()
                .startsWith("Member Two, 1"));
        // The row's join key sends the join; the await below then expects the group among
        // member1's own groups.
        rowNamed(list, "Go club").findViewById(R.id.tv_join).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // One row left, now among my groups (the recommendations come after them).
                java.util.List<String> rows = new java.util.ArrayList<>();
                // Only Group items are collected, as name and isFolder joined by a colon; the
                // awaited list of exactly ["Go club:0"] means one non-folder group and no
                // recommendation left.
                for (int i = 0; i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    if (item instanceof Group) {
                        rows.add(((Group) item).getName() + ":" + ((Group) item).getIsFolder());
                    }
                }
                return rows.equals(java.util.Arrays.asList("Go club:0"));
            }
        });
        assertEquals(java.util.Arrays.asList("Go club"), GroupRoutes.of(server).groupNames(me));
    }

    /**
     * The board's fragment is hosted directly in TopicListInFolderActivity, handed a Group built
     * locally, and is expected to show the plain topic and the folder but not the topic awaiting
     * review.
     */
    @Test
    public void aGroupBoardListsItsTopicsAndFolders() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps");
        // A pending topic is on the server but must not reach the board's list.
        GroupRoutes.of(server).addTopic(chess.bbsid, "Awaiting review").pending = true;
        GroupRoutes.of(server).addTopicFolder(chess.id, "Openings");
        // The board's fragment in the host a folder row opens (TopicListInFolderActivity), given the whole group as
        // the board hands it on.
        Group group = new Group();
        group.setId(chess.id);
        group.setBbsid(chess.bbsid);
        group.setStatus_join(1);
        final Activity board = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicListInFolderActivity.class,
                new Intent().putExtra("group", group)).setup().get();
        final android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) board.findViewById(R.id.rv_topic);
        // Waits until the adapter holds more than two items, then reads the texts of every bound
        // row.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 2;
            }
        });
        java.util.List<String> texts = new java.util.ArrayList<>();
        // boundRows lays the RecyclerView out 8000 pixels tall so every row binds; collectTexts
        // adds each row's texts in order.
        for (View row : boundRows(board)) {
            collectTexts(row, texts);
        }
        // One assertion for all three texts; the pending topic's absence is the point of seeding
        // it.
        assertTrue(texts.contains("Opening traps") && texts.contains("Openings") && !texts.contains("Awaiting review"));
    }

    /**
     * Posts a topic through the board's new-topic key and checks the four fields the server stored
     * against what was typed and who is logged in.
     */
    @Test
    public void aTopicWrittenInAGroupIsPosted() throws Exception {
        server.account("member1").phone = "13800000001"; // posting asks for a bound phone
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        // The board's new-topic button, shown once the board's answer gives the member the right to post.
        final Activity board = openBoard(main, "Chess club");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return board.findViewById(R.id.btnRight2).getVisibility() == View.VISIBLE;
            }
        });
        // The second right-hand key opens CreateTopicActivity; its intent is taken from the
        // recorded starts and built here.
        board.findViewById(R.id.btnRight2).performClick();
        final Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.ui.CreateTopicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Opening traps");
        ((EditText) editor.findViewById(R.id.etContent)).setText("Share your favourite");
        // The editor's right-hand key submits; the editor finishing marks that the server
        // answered.
        editor.findViewById(R.id.btnRight).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The editor hands back the new topic's id as the long extra "TopicId"; with no such extra
        // the default 0 is used and the lookup below finds no topic.
        long id = shadowOf(editor).getResultIntent().getLongExtra("TopicId", 0);
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).topic(id);
        // The fields are joined with "|" so one assertion shows all four on failure; the expected
        // writer is the logged-in uid.
        assertEquals(chess.bbsid + "|Opening traps|Share your favourite|" + me,
                posted.bbsid + "|" + posted.title + "|" + posted.content + "|" + posted.createrUid);
    }

    /**
     * The creator sees the count of topics waiting for review on the profile, opens the review
     * queue, and releases the waiting topic with its row's release key.
     */
    @Test
    public void aGroupCreatorReleasesATopicFromTheReviewQueue() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        // Creator rights come from this flag in the group's info; without it the profile's review
        // row is not offered.
        chess.isCreater = 1;
        final GroupRoutes.ServerTopic waiting = GroupRoutes.of(server).addTopic(chess.bbsid, "Endgame puzzles");
        waiting.pending = true;
        // The profile's review row, shown to the creator with the count of topics waiting.
        final Activity profile = openProfile(main, "Chess club");
        // The count reads "1" once the profile has bound the group's info, one pending topic being
        // seeded above.
        await(new Callable<Boolean>() { // the header bound from the group's info: one topic waits
            public Boolean call() {
                return "1".equals(((TextView) profile.findViewById(R.id.tv_topic_check_count)).getText().toString());
            }
        });
        profile.findViewById(R.id.rlTopicCheck).performClick();
        final FragmentActivity queue = Robolectric.buildActivity(com.elnoren.mobile.group.topic.TopicCheckListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The queue's list is measured and laid out on each poll because its rows bind only during
        // layout; the poll ends once a release key exists.
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The list laid out at screen size, so it binds its rows.
                View decor = queue.findViewById(R.id.rvList);
                if (decor == null) {
                    return false;
                }
                decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 4000);
                return decor.findViewById(R.id.tvRelease) != null;
            }
        });
        // The release key is searched under the list, so it belongs to a row; with one topic
        // waiting, it is that topic's.
        queue.findViewById(R.id.rvList).findViewById(R.id.tvRelease).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The seeded object changes in place when the server handles the release, so the
                // loop waits on the flag itself.
                return !waiting.pending;
            }
        });
    }

    /** The creator releases the queue's last topic from its review page: the queue, now empty, shows its empty tip. */
    @Test
    public void aTopicReleasedFromItsReviewPageLeavesTheQueueShowingItsEmptyTip() throws Exception {
        // Releases the last topic from its review page rather than from the queue row, then
        // returns the page's result to the queue and expects the queue's empty tip.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        final GroupRoutes.ServerTopic waiting = GroupRoutes.of(server).addTopic(chess.bbsid, "Endgame puzzles");
        waiting.pending = true;
        final Activity profile = openProfile(main, "Chess club");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(((TextView) profile.findViewById(R.id.tv_topic_check_count)).getText().toString());
            }
        });
        profile.findViewById(R.id.rlTopicCheck).performClick();
        final FragmentActivity queue = Robolectric.buildActivity(com.elnoren.mobile.group.topic.TopicCheckListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Same laid-out poll as the release test, but it waits for the row's content view, which
        // opens the review page when tapped.
        await(new Callable<Boolean>() {
            public Boolean call() {
                View list = queue.findViewById(R.id.rvList);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                return list.findViewById(R.id.content_view) != null;
            }
        });
        // The row opens the topic's review page; its release button hands the topic back to the queue.
        queue.findViewById(R.id.rvList).findViewById(R.id.content_view).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity page = Robolectric.buildActivity(com.elnoren.mobile.group.topic.TopicCheckBodyActivity.class, open).setup().get();
        // The review page's release button is found by its literal label in the page's view tree
        // and tapped.
        findText(page.getWindow().getDecorView(), "通过").performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        // Robolectric does not return a finished activity's result on its own, so the queue
        // receives the page's result code and intent here, as if the system did it.
        shadowOf(queue).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(!waiting.pending && queue.findViewById(R.id.tvEmptyMessage).getVisibility() == View.VISIBLE);
    }

    /** The creator turns on join review and member visibility with the profile's switches: the server keeps the group's settings. */
    @Test
    public void aGroupCreatorTurnsOnJoinReviewFromTheProfile() throws Exception {
        // Turns on both of the creator's switches on the profile and waits until the server's
        // settings map holds 1 for each key.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        final GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        final Activity profile = openProfile(main, "Chess club");
        // The count reads "0" here: no topic waits, but the creator's review row is bound, which
        // shows the profile has the creator's rights.
        await(new Callable<Boolean>() { // the header bound from the group's info: the creator's review row counts none
            public Boolean call() {
                return "0".equals(((TextView) profile.findViewById(R.id.tv_topic_check_count)).getText().toString());
            }
        });
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rlValidate).getVisibility());
        ((android.widget.CompoundButton) profile.findViewById(R.id.cbValidateSwitch)).setChecked(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The settings map stores Integer values, so the comparison uses
                // Integer.valueOf(1) and not a long or a string.
                return Integer.valueOf(1).equals(GroupRoutes.of(server).settings(chess.id).get("isCheck"));
            }
        });
        // The row below it: members see the member list (memberVisible).
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rlQRCodeVisible).getVisibility());
        ((android.widget.CompoundButton) profile.findViewById(R.id.cbQRCodeVisibleSwitch)).setChecked(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Integer.valueOf(1).equals(GroupRoutes.of(server).settings(chess.id).get("memberVisible"));
            }
        });
    }

    /** The creator makes a topic folder from the board's menu: the server holds it under the group. */
    @Test
    public void aGroupCreatorMakesATopicFolderFromTheBoardMenu() throws Exception {
        // Makes a topic folder from the board's creator menu and checks the server stores it with
        // its name under this group's id.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        Activity board = openBoard(main, "Chess club");
        // tapMenuItem keeps reopening the board's menu until the item appears, since the creator
        // items are added only after the board learns the creator's rights.
        tapMenuItem(board, board.getString(R.string.pcenter_notes_group_topic_createFolder));
        final Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicCreateFolderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.etName)).setText("Endgames");
        editor.findViewById(R.id.btnRight).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The editor returns the created TopicFolder parcelable under "topicFolder"; its
        // folder_uuid is the key the server's folder map is read by.
        com.elnoren.mobile.group.TopicFolder made = shadowOf(editor).getResultIntent().getParcelableExtra("topicFolder");
        assertEquals("Endgames|" + chess.id, GroupRoutes.of(server).topicFolder(made.getFolder_uuid()).get("name") + "|"
                + GroupRoutes.of(server).topicFolder(made.getFolder_uuid()).get("circleId"));
    }

    /** The creator dismisses the group with the profile's quit button: it leaves every member's list. */
    @Test
    public void aGroupCreatorDismissesTheGroupFromTheProfile() throws Exception {
        // The creator's quit key on the profile dismisses the group; both members' group lists are
        // expected empty afterwards.
        String other = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        final String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        GroupRoutes.of(server).addMember(chess, other);
        final Activity profile = openProfile(main, "Chess club");
        final ListView list = (ListView) profile.findViewById(R.id.lvGroupProfile);
        // Waits for both the header (the creator's review count of "0") and member2's row, so the
        // quit key below is the creator's and the member list is loaded.
        await(new Callable<Boolean>() { // the creator's rights from the group's info, and the members below
            public Boolean call() {
                return "0".equals(((TextView) profile.findViewById(R.id.tv_topic_check_count)).getText().toString())
                        && rowNamed(list, "Member Two") != null;
            }
        });
        // The quit key is searched inside the profile's list view, not in the activity's own
        // layout.
        list.findViewById(R.id.btnQuit).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm button carries the grouplist_Quit label; tapping it sends the dismissal, and
        // the profile finishes when the answer arrives.
        findText(dialog, main.getString(R.string.grouplist_Quit)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return profile.isFinishing();
            }
        });
        assertEquals(java.util.Collections.emptyList(), GroupRoutes.of(server).groupNames(me));
        assertEquals(java.util.Collections.emptyList(), GroupRoutes.of(server).groupNames(other));
    }

    /**
     * Opens the folder list as the topic page's move option does and taps a folder; the server's
     * topic is expected to carry that folder's id.
     */
    @Test
    public void aTopicIsMovedIntoATopicFolder() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        // The three-argument addTopic names member1 as the writer, so member1 may move the topic.
        final GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", me);
        final int folderId = GroupRoutes.of(server).addTopicFolder(chess.id, "Openings");
        // As the topic page's move option opens it (TopicBodyFragment.openFolderList).
        Group group = new Group();
        group.setId(chess.id);
        group.setBbsid(chess.bbsid);
        Topic topic = new Topic();
        topic.setUuid(posted.uuid);
        topic.setBbsid(posted.bbsid);
        final Activity folders = Robolectric.buildActivity(com.elnoren.mobile.group.topic.TopicFolderListActivity.class,
                new Intent().putExtra("group", group).putExtra("topic", topic)).setup().get();
        // A one-element array lets the anonymous Callable store the found row for use after the
        // await.
        final View[] row = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup list = (ViewGroup) folders.findViewById(R.id.rvTopicFolderList);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                // Each child is checked and the last one holding the text is kept; with one
                // "Openings" folder there is one match.
                for (int i = 0; i < list.getChildCount(); i++) {
                    row[0] = findText(list.getChildAt(i), "Openings") != null ? list.getChildAt(i) : row[0];
                }
                return row[0] != null;
            }
        });
        row[0].performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // folderId is an int on the seeded topic, set in place when the move request
                // lands.
                return posted.folderId == folderId;
            }
        });
    }

    /** The group's creator moves a topic folder into another from the folder's move action on the board. */
    @Test
    public void aGroupCreatorMovesATopicFolderIntoAnotherFromTheBoard() throws Exception {
        // Moves a topic folder into another from the move key behind the folder's row on the
        // board, then checks the server's parent id and that the name stays.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", me);
        final int openings = GroupRoutes.of(server).addTopicFolder(chess.id, "Openings");
        final int endgames = GroupRoutes.of(server).addTopicFolder(chess.id, "Endgames");
        final Activity board = openBoard(main, "Chess club");
        final View[] row = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (View each : boundRows(board)) {
                    row[0] = findText(each, "Openings") != null ? each : row[0];
                }
                return row[0] != null;
            }
        });
        // The creator's move key waits behind the folder's row, off-screen until the row slides left.
        View move = row[0].findViewById(R.id.tv_topicfolder_move);
        // The key is part of the shown row but lies outside the screen's bounds, behind the row
        // until a slide, yet performClick still fires it.
        assertTrue(move.isShown() && !com.elnoren.mobile.AppStartTest.onScreen(move));
        move.performClick();
        final Activity folders = Robolectric.buildActivity(com.elnoren.mobile.group.topic.TopicFolderListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final View[] target = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup list = (ViewGroup) folders.findViewById(R.id.rvTopicFolderList);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    target[0] = findText(list.getChildAt(i), "Endgames") != null ? list.getChildAt(i) : target[0];
                }
                return target[0] != null;
            }
        });
        // A zero-height row would mean the list gave it no layout; the tap must land on a laid-out
        // row.
        assertTrue(target[0].getHeight() > 0);
        target[0].performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The server keys its folders as "f" plus the numeric id; the moved folder's "pid"
                // must become the target folder's id, compared as an Integer.
                return Integer.valueOf(endgames).equals(GroupRoutes.of(server).topicFolder("f" + openings).get("pid"));
            }
        });
        // The move changes only the parent: the folder keeps its name.
        assertEquals("Openings", GroupRoutes.of(server).topicFolder("f" + openings).get("name"));
    }

    /** The rows of the screen's topic list, laid out tall enough to hold them all. */
    private static java.util.List<View> boundRows(Activity screen) {
        // A screen without the list yields an empty list, so callers polling inside await just see
        // no rows yet instead of failing.
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.rv_topic);
        java.util.List<View> rows = new java.util.ArrayList<>();
        if (list == null) {
            return rows;
        }
        // 8000 pixels tall so the RecyclerView binds every row and not just a screenful; 480 wide
        // matches the width the other helpers use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View findText(View view, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the given
        // string; subclasses such as Button or RadioButton match too, which the report test relies
        // on.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a plain View ends the loop at once
        // and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the reply editor with the same arguments the topic page passes, submits a reply, and
     * checks the server's stored reply against the one the editor returns.
     */
    @Test
    public void aReplyWrittenInTheReplyEditorIsPostedToTheTopic() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic("bbs-7", "Reading list");
        // The editor as the topic page opens it (TopicBodyFragment.openReplyEditor).
        Topic topic = new Topic();
        topic.setId(posted.id);
        topic.setUuid(posted.uuid);
        topic.setBbsid(posted.bbsid);
        // The editor reads its arguments from one Bundle under "args": the topic parcelable and an
        // int input type.
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("topic", topic);
        args.putInt("inputType", 0);
        Intent open = new Intent(main, com.elnoren.mobile.group.ui.TopicReplyEditorActivity.class).putExtra("args", args);
        final Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicReplyEditorActivity.class, open)
                .setup().get();
        // The idle lets work the editor posts during setup run before the text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Chapter two next week");
        editor.findViewById(R.id.btnSubmit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // Exactly one reply on the server, with the typed content.
        assertEquals(1, posted.replies.size());
        assertEquals("Chapter two next week", posted.replies.get(0).content);
        TopicReply reply = shadowOf(editor).getResultIntent().getParcelableExtra("reply");
        // The returned TopicReply's id must equal the server's replyId, so the topic page can
        // place the new reply by the server's id.
        assertEquals(posted.replies.get(0).replyId, reply.getId());
    }

    /** A reply sent while its voice is still being recorded asks first whether to go without the recording, and is not posted meanwhile. */
    @Test
    public void aReplySentWhileItsVoiceIsRecordingAsksFirst() throws Exception {
        // Starts a voice recording in the reply editor and submits while it runs; the editor is
        // expected to show a ConfirmDialog and send nothing.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        // Both permissions are granted up front, so the recorder starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic("bbs-7", "Reading list");
        // The editor as the topic page opens it (TopicBodyFragment.openReplyEditor).
        Topic topic = new Topic();
        topic.setId(posted.id);
        topic.setUuid(posted.uuid);
        topic.setBbsid(posted.bbsid);
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("topic", topic);
        args.putInt("inputType", 0);
        Intent open = new Intent(main, com.elnoren.mobile.group.ui.TopicReplyEditorActivity.class).putExtra("args", args);
        final Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicReplyEditorActivity.class, open)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Chapter two next week");
        editor.findViewById(R.id.btnSelectImage).performClick(); // the attachment menu (ReplyOptionsFragment)
        shadowOf(Looper.getMainLooper()).idle();
        // A breadth-first walk over the whole window from the decor view; the last GridView met is
        // taken as the attachment menu.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(editor.getWindow().getDecorView());
        android.widget.GridView menu = null;
        while (!views.isEmpty()) {
            View view = views.poll();
            menu = view instanceof android.widget.GridView ? (android.widget.GridView) view : menu;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        // The grid's items are label strings; the item equal to the attach_voice string is
        // clicked.
        for (int i = 0; i < menu.getCount(); i++) {
            if (main.getString(R.string.attach_voice).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<Runnable> clock = new java.util.ArrayList<>();
        // The recorder's on-screen clock is held: under Robolectric it would flood the main looper.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(clock::add);
        // The finally block runs even if an assertion fails, so later tests get the normal
        // executor and a released recorder singleton.
        try {
            editor.findViewById(R.id.vPlayProgressView).performClick(); // recording starts
            shadowOf(Looper.getMainLooper()).idle();
            // 1 is the recorder state the test expects once its progress view has been tapped and
            // recording has begun.
            assertEquals(1, com.elnoren.record.manager.RecordManager2.getInstance().getState());
            // The tap guard would otherwise treat the submit, coming right after the recording
            // tap, as a repeated fast click and drop it.
            com.elnoren.mobile.AppStartTest.resetTapGuard();
            editor.findViewById(R.id.btnSubmit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(asked instanceof com.elnoren.core.widget.ConfirmDialog && asked.isShowing());
            // Waits out any load the submit might have begun, so a reply sent in spite of the
            // dialog would be on the server before the count is read.
            com.elnoren.mobile.AppStartTest.awaitLoads();
            assertEquals(0, posted.replies.size());
        } finally {
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
            com.elnoren.record.manager.RecordManager2.release();
        }
    }

    /** A picture picked for a reply from the album stays picked when the album is opened again and closed with none more. */
    @Test
    public void aReplysPictureStaysWhenTheAlbumAddsNoneMore() throws Exception {
        // Picks one picture from the album, opens the album again and returns nothing; the
        // editor's counter must still show one picked.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addTopic(chess.bbsid, "Reading list");
        final Activity page = openTopicPage(main, "Chess club", "Reading list");
        // The tap is retried until the page starts the editor; performClick returns true only when
        // the view has a click listener, and peekNextStartedActivity leaves the intent in place
        // for the build below.
        await(() -> page.findViewById(R.id.etReplyText).performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicReplyEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnSelectImage).performClick(); // the attachment menu
        shadowOf(Looper.getMainLooper()).idle();
        // The same breadth-first search for the attachment menu's GridView as in the voice test.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(editor.getWindow().getDecorView()));
        android.widget.GridView menu = null;
        while (!views.isEmpty()) {
            View view = views.poll();
            menu = view instanceof android.widget.GridView ? (android.widget.GridView) view : menu;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        com.gartetor.common.ImageItem picked = new com.gartetor.common.ImageItem();
        picked.setImagePath(new java.io.File(editor.getCacheDir(), "page.jpg").getPath());
        // Two rounds through the album: the first returns a list with one ImageItem, the second an
        // empty list, as an album closed with no new pick returns it.
        for (java.util.ArrayList<?> back : java.util.Arrays.asList(new java.util.ArrayList<>(java.util.Arrays.asList(picked)),
                new java.util.ArrayList<>())) { // as the album hands back what was picked there
            for (int i = 0; i < menu.getCount(); i++) {
                if (main.getString(R.string.attach_picture).equals(menu.getItemAtPosition(i))) {
                    menu.performItemClick(null, i, i);
                }
            }
            Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The album's result is delivered directly under "selectedBmp", as the album screen
            // would return it.
            shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", back));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After both rounds the counter reads "1/9": one picture picked, so the empty second
        // answer did not clear it.
        assertEquals("1/9", ((TextView) editor.findViewById(R.id.tvSelectedCount)).getText().toString());
    }

    @Test
    public void aTopicScoreIsKeptByTheServer() throws Exception {
        // Drives the score dialog the topic page uses and checks both the listener's result and
        // the score the server stored for the topic.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic("bbs-7", "Reading list");
        // A one-element array lets the listener's callback store the returned ScoreItem for the
        // await below.
        final com.elnoren.mobile.group.bean.ScoreItem[] scored = {null};
        ScoreEditHelper helper = new ScoreEditHelper();
        helper.setScoreListener(new ScoreEditHelper.ScoreListener() {
            public void onStart() {
            }

            public void onScored(com.elnoren.mobile.group.bean.ScoreItem data, String info) {
                scored[0] = data;
            }

            public void onError(String error) {
            }

            public void onFinish() {
            }
        });
        // As the topic page's score button does (TopicBodyFragment): the dialog, a score typed, confirmed.
        helper.showScoreDialog(main, null, String.valueOf(posted.id),
                com.elnoren.study.account.AccountManager.getInstance().getAccount().getPuid(), 1, -1);
        // The score dialog is a PopupWindow; the score field and the confirm key are looked up
        // inside its content view.
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.etScore)).setText("80");
        dialog.findViewById(R.id.tvSure).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return scored[0] != null;
            }
        });
        // The ScoreItem reports the score as a double; a delta of 0 asks for exactly 80.0.
        assertEquals(80.0, scored[0].getMy_score(), 0);
        // The server's scores map holds one entry, whose Integer value must be the 80 typed.
        assertEquals(Integer.valueOf(80), posted.scores.values().iterator().next());
    }

    /** Others' replies to my topics are listed; a reply's row opens its topic's page at that reply. */
    @Test
    public void repliesToMyTopicsAreListedAndOpenTheirTopic() throws Exception {
        // Lists replies to member1's topic: member2's reply appears in the reply-to-me screen, and
        // its row opens the topic's page with that reply laid out.
        String otherUid = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        // The reply-to-me screen's requests go to a second host, which needs the session too.
        com.elnoren.mobile.AppStartTest.shareSession("https://group-api.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addMember(chess, otherUid);
        GroupRoutes.ServerTopic mine = GroupRoutes.of(server).addTopic(chess.bbsid, "Reading list", me);
        // member1's own reply is seeded beside member2's; the assertions below look for member2's
        // text and name in the list.
        GroupRoutes.of(server).addReply(mine, me, "Member One", "Chapter one first");
        GroupRoutes.of(server).addReply(mine, otherUid, "Member Two", "See you on Friday");
        // As the messages list's reply-to-me row opens it (ConversationListFragment.openReplyMe).
        Intent open = new Intent(main, com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class).putExtra("isShowTopBar", true);
        final Activity replies = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class, open)
                .setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                java.util.List<String> texts = new java.util.ArrayList<>();
                collectTexts(replies.getWindow().getDecorView(), texts);
                return texts.contains("See you on Friday") && texts.contains("Member Two");
            }
        });
        // layOut places the screen at its real size, so the row's height can be checked as a row a
        // finger could reach.
        com.elnoren.mobile.AppStartTest.layOut(replies); // the reply's row on screen
        View row = findText(replies.getWindow().getDecorView(), "See you on Friday");
        assertTrue(row.getHeight() > 0);
        // Climbs from the text view to the ListView's direct child, which is the row
        // performItemClick expects.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // The tap guard is reset first; the position comes from getPositionForView, so any header
        // rows are counted.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started intents other than the topic page's are skipped, so the topic page is taken
        // whatever else the row started.
        while (page != null && !com.elnoren.mobile.group.ui.TopicBodyActivity.class.getName().equals(page.getComponent().getClassName())) {
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        final Activity topicPage = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicBodyActivity.class, page).setup().get();
        await(new Callable<Boolean>() { // the topic's replies from the one the row named (its place from replyPosition)
            public Boolean call() {
                return replyText(topicPage, "See you on Friday") != null && replyText(topicPage, "Chapter one first") != null;
            }
        });
        // A positive height means the reply's row is laid out in the page's list.
        assertTrue(replyText(topicPage, "See you on Friday").getHeight() > 0);
    }

    /** The likes header of the reply-to-me screen counts others' praises of my topics; it opens the list of who praised which. */
    @Test
    public void theLikesHeaderCountsPraisesOfMyTopicsAndListsThem() throws Exception {
        // Seeds three praises, of which only member2's praise of member1's topic is expected in
        // the badge count and in the list it opens.
        String otherUid = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.ServerTopic mine = GroupRoutes.of(server).addTopic("bbs-7", "Reading list", me);
        mine.praisedBy.add(otherUid); // as the other member's praise made it
        // member1's praise of its own topic, expected to count neither in the badge nor in the
        // list.
        mine.praisedBy.add(me);
        // member1's praise of member2's topic, which is not member1's topic and must not be
        // listed.
        GroupRoutes.of(server).addTopic("bbs-7", "Someone else's", otherUid).praisedBy.add(me);
        Intent open = new Intent(main, com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class).putExtra("isShowTopBar", true);
        final Activity replies = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class, open)
                .setup().get();
        final TextView badge = (TextView) replies.findViewById(R.id.tvReadCount);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Of the three praises seeded, only member2's on member1's topic counts, so the
                // badge must show "1" and be visible.
                return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
            }
        });
        com.elnoren.mobile.AppStartTest.layOut(replies); // the header on screen
        assertTrue(badge.getHeight() > 0);
        // The header container opens PariseListActivity; its intent is taken from the recorded
        // starts.
        replies.findViewById(R.id.rlContener).performClick();
        final Activity likes = Robolectric.buildActivity(com.elnoren.mobile.group.ui.PariseListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final java.util.List<String> texts = new java.util.ArrayList<>();
        await(new Callable<Boolean>() {
            public Boolean call() {
                texts.clear();
                collectTexts(likes.getWindow().getDecorView(), texts);
                return texts.contains("Member Two");
            }
        });
        // Failing prints every text seen; the list must name the praised topic and neither member1
        // nor member2's own topic.
        assertTrue(texts.toString(), texts.contains("Reading list") && !texts.contains("Member One") && !texts.contains("Someone else's"));
    }

    /** The texts on screen; each group is laid out at screen size, so lists make their rows, and asks for a real
     *  layout again (a list would keep a row at this size and place: a RecyclerView re-measures no row that asks none). */
    private static void collectTexts(View view, java.util.List<String> out) {
        // Each ViewGroup is measured and laid out 480 by 800 before its children are read, so
        // ListView and RecyclerView children exist; requestLayout marks it for the real layout
        // pass after.
        if (view instanceof ViewGroup) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
            view.requestLayout();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
    }

    /**
     * Saves a rename for a folder the server does not hold: the editor is expected to stay open
     * and toast the server's reason.
     */
    @Test
    public void aRenameTheServerRefusesKeepsTheEditorOpenWithItsReason() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        // Built locally and given an id the server has no folder for, so the rename request is
        // answered with a refusal.
        Group gone = new Group();
        gone.setId("404");
        gone.setIsFolder(1);
        gone.setName("Old folder");
        final Activity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class,
                GroupFolderEditorActivity.createIntent(main, gone)).setup().get();
        ((EditText) editor.findViewById(R.id.etName)).setText("New name");
        editor.findViewById(R.id.btnRight).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the save key is enabled again, which the test takes as the request
                // having been answered.
                return editor.findViewById(R.id.btnRight).isEnabled();
            }
        });
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("no such folder")); // loads of the start may toast after it
        assertTrue(!editor.isFinishing());
    }

    /** Nothing starts the topic search screen yet: from the screen itself, a searched keyword is counted in its history. */
    @Test
    public void topicSearchCountsTheKeywordInItsHistory() throws Exception {
        // No login or server data is needed: the search screen is built directly, with the search
        // type passed as an int extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity2.class).putExtra("searchType", 77);
        Activity search = Robolectric.buildActivity(TopicSearchActivity2.class, open).setup().get();
        EditText box = (EditText) search.findViewById(R.id.editSearch);
        box.setText("photosynthesis");
        // Two search actions for the same keyword; the history's row count for that type and
        // keyword must be 2.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, com.elnoren.mobile.search.history.HistoryDatabase.getInstance(search)
                .findByKeyword(77, "photosynthesis").getCount());
    }

    /** A group's row on the tab opens its board (TopicListActivity, ResourceTopicListFragment), which lists its topics;
     * the row shows its name and member line, its keys once slid. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aGroupRowOpensItsBoardWithItsTopics() throws Exception {
        // The qualifiers give a 480 by 800 dp screen at mdpi, one pixel per dp, which matches the
        // 480-pixel width the layout helpers use; native graphics mode lets saveScreen draw real
        // pixels.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", me);
        // A pending topic that must count neither in the board's header nor in the tab's row.
        GroupRoutes.of(server).addTopic(chess.bbsid, "Awaiting review").pending = true;
        final Activity board = openBoard(main, "Chess club");
        await(new Callable<Boolean>() {
            public Boolean call() {
                java.util.List<String> texts = new java.util.ArrayList<>();
                collectTexts(board.getWindow().getDecorView(), texts);
                return texts.contains("Opening traps");
            }
        });
        // The header's topic count reads the board's topics (one in review is not on it yet).
        assertEquals(board.getString(R.string.resource_topic, 1),
                ((TextView) board.findViewById(R.id.tv_topic_count)).getText().toString());
        // The topic's row names its writer; the tab's row of the group counts its topics as the header does.
        assertEquals("Member One", ((TextView) board.findViewById(R.id.tv_author)).getText().toString());
        // The tab's list is still live in the launcher behind the board, so the group's row can be
        // read after the board opened.
        View row = rowNamed((ListView) main.getSupportFragmentManager().findFragmentByTag("group").getView()
                .findViewById(R.id.lv_group), "Chess club");
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_topic_count)).getText().toString());
        // and its members, as the group's info counts them
        assertEquals(main.getString(R.string.grouplist_Sharedwith) + 1 + main.getString(R.string.grouplist_people) + " ",
                ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // On the screen the row holds its name and member line; its keys lie behind it until a finger slides it left.
        com.elnoren.mobile.AppStartTest.saveScreen(main, new java.io.File("target/groups-tab-row.png"));
        // The move and pin keys are the row's first and third option views.
        View move = row.findViewById(R.id.tv_option), pin = row.findViewById(R.id.tv_option3);
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(row) && com.elnoren.mobile.AppStartTest.onScreen(row.findViewById(R.id.tv_name))
                && com.elnoren.mobile.AppStartTest.onScreen(row.findViewById(R.id.tv_content)));
        // Before the slide the name and member line are on screen and both keys lie outside it.
        assertTrue(!com.elnoren.mobile.AppStartTest.onScreen(move) && !com.elnoren.mobile.AppStartTest.onScreen(pin));
        // After slideLeft both keys must lie within the screen.
        com.elnoren.mobile.AppStartTest.slideLeft(row);
        com.elnoren.mobile.AppStartTest.saveScreen(main, new java.io.File("target/groups-tab-row-slid.png"));
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(move) && com.elnoren.mobile.AppStartTest.onScreen(pin));
    }

    /** The board's search bar opens the group's topic search (TopicSearchFragment, in its RoboGuice host). */
    @Test
    public void theBoardsSearchBarOpensTheGroupsTopicSearch() throws Exception {
        // Opens the board's search bar and checks the search host shows TopicSearchFragment,
        // handed this group as its "groupInfo" argument.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.of(server).addMembership(me, "Chess club");
        Activity board = openBoard(main, "Chess club");
        board.findViewById(R.id.searchBar).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.group.ui.TopicSearchActivity.class.getName(), open.getComponent().getClassName());
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicSearchActivity.class, open).setup().get();
        // The fragment is looked up in android.R.id.content, where the host places it.
        android.support.v4.app.Fragment shown = search.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof com.elnoren.mobile.group.ui.TopicSearchFragment);
        assertEquals("Chess club", ((com.elnoren.mobile.group.Group) shown.getArguments().getParcelable("groupInfo")).getName());
    }

    /** A topic's folder link on the board opens the folder's screen, which lists that folder's topics only. */
    @Test
    public void aTopicsFolderLinkOpensTheFolderWithItsTopicsOnly() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addTopic(chess.bbsid, "Endgame studies");
        GroupRoutes.ServerTopic traps = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps");
        traps.content = "Traps to know";
        // The seeded topic is placed in a new folder; the board shows the folder's name before its
        // text as a link.
        traps.folderId = GroupRoutes.of(server).addTopicFolder(chess.id, "Openings");
        final Activity board = openBoard(main, "Chess club");
        final TextView[] link = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The folder's name leads the topic's text as its link.
                for (View row : boundRows(board)) {
                    // The first match is kept; the link's text is the folder name immediately
                    // followed by the topic's content, "Openings" then "Traps to know".
                    link[0] = link[0] != null ? link[0] : (TextView) findText(row, "OpeningsTraps to know");
                }
                return link[0] != null;
            }
        });
        CharSequence text = link[0].getText();
        ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(link[0]);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity folder = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicListInFolderActivity.class, open).setup().get();
        final java.util.List<String> texts = new java.util.ArrayList<>();
        await(new Callable<Boolean>() {
            public Boolean call() {
                texts.clear();
                for (View row : boundRows(folder)) {
                    collectTexts(row, texts);
                }
                return texts.contains("Opening traps");
            }
        });
        // Only the folder's topic may show; the other topic on the same board must not.
        assertTrue(!texts.contains("Endgame studies"));
    }

    /** From the board's menu (its manage item) the group's profile: its creator makes a member a manager. */
    @Test
    public void aGroupCreatorMakesAMemberAManagerFromTheProfile() throws Exception {
        // Makes member2 a manager from the profile's member row and checks the server records it.
        final String other = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        final GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        GroupRoutes.of(server).addMember(chess, other);
        Activity profile = openProfile(main, "Chess club");
        final ListView list = (ListView) profile.findViewById(R.id.lvGroupProfile);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, "Member Two") != null;
            }
        });
        // The member row's set-manager key shows a confirm dialog whose sure button carries
        // topiclist_code_Sure.
        rowNamed(list, "Member Two").findViewById(R.id.tvSetManager).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, main.getString(R.string.topiclist_code_Sure)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return GroupRoutes.of(server).isManager(chess.id, other);
            }
        });
    }

    /** The creator picks a new logo on the profile: the picked image, cropped, is uploaded as the group's logo. */
    @Test
    public void aGroupCreatorUploadsANewLogoFromTheProfile() throws Exception {
        // Picks an image for the group's logo, performs the crop the profile asks for by writing
        // its output file, and checks the server received exactly those bytes as the logo.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        final GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        final Activity profile = openProfile(main, "Chess club");
        // Reports external storage as mounted before the pick.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The logo's options, once the profile has the creator's rights from the group's info.
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll taps the logo and looks for the pick key in the latest popup; the key
                // is present only once the profile has the creator's rights.
                profile.findViewById(R.id.ivAvatar).performClick();
                View select = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                        .findViewById(R.id.btnSelectImage);
                if (select != null) {
                    select.performClick();
                }
                return select != null;
            }
        });
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        java.io.File picked = new java.io.File(profile.getCacheDir(), "picked.png");
        // A real 400 by 300 PNG file stands as the picked image, so the profile has a file to read
        // at the Uri it is given.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is delivered with the file's Uri as data, as a gallery app would return
        // it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        // The crop the profile asks for, done as the crop screen would: its output written where it says.
        final Intent[] crop = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Pulls started intents until one has the crop action; if the queue runs dry the
                // poll returns false and keeps the last intent seen, so the next poll goes on from
                // there.
                for (Intent next = crop[0]; crop[0] == null || !"com.android.camera.action.CROP".equals(crop[0].getAction());
                     crop[0] = next) {
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (next == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        // The crop screen writes its output where the intent's EXTRA_OUTPUT Uri points; the test
        // writes known bytes there itself.
        android.net.Uri output = crop[0].getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new java.io.File(output.getPath()).toPath(), "cropped-logo".getBytes("UTF-8"));
        shadowOf(profile).receiveResult(crop[0], Activity.RESULT_OK, new Intent());
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The server's logo must equal those bytes exactly, so the profile uploaded the
                // cropped file and not the picked one.
                return java.util.Arrays.equals("cropped-logo".getBytes(java.nio.charset.StandardCharsets.UTF_8), GroupRoutes.of(server).logo(chess.id));
            }
        });
    }

    /** A member praises a topic on its page: the server counts the praise, and the praise panel lists who praised. */
    @Test
    public void aMemberPraisesATopicAndSeesWhoPraisedIt() throws Exception {
        // Praises a topic from its page and opens the panel listing who praised it.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        final String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        final GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps");
        final Activity topicPage = openTopicPage(main, "Chess club", "Opening traps");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The texts are thrown away; the call is made only to lay the page out so the
                // topic's body and its praise views exist.
                collectTexts(topicPage.getWindow().getDecorView(), new java.util.ArrayList<String>()); // laid out, as drawn
                return topicPage.findViewById(R.id.rlPraiseUser) != null; // the topic's body is shown
            }
        });
        com.elnoren.mobile.AppStartTest.layOut(topicPage); // the topic's body on screen
        // A positive height shows the praise key is laid out before it is tapped.
        assertTrue(topicPage.findViewById(R.id.rlPraise).getHeight() > 0);
        topicPage.findViewById(R.id.rlPraise).performClick(); // the praise in the topic's body
        await(new Callable<Boolean>() {
            public Boolean call() { // on the server, and the page has its answer: the praisers' panel shows
                collectTexts(topicPage.getWindow().getDecorView(), new java.util.ArrayList<String>()); // laid out, as drawn
                View panel = topicPage.findViewById(R.id.rlPraiseUser);
                // Waits for both sides: the server recorded a praise and the page's praisers panel
                // turned visible.
                return !posted.praisedBy.isEmpty() && panel != null && panel.getVisibility() == View.VISIBLE;
            }
        });
        // Exactly one praise, by member1.
        assertEquals(java.util.Collections.singletonList(me), posted.praisedBy);
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again after the panel turned visible, so it has a size when tapped.
        collectTexts(topicPage.getWindow().getDecorView(), new java.util.ArrayList<String>()); // laid out again
        topicPage.findViewById(R.id.rlPraiseUser).performClick();
        Activity praisers = Robolectric.buildActivity(com.elnoren.mobile.group.ui.PraiseUserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(praisers.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Member One"));
    }

    /** A topic's picture, from the board's row and the topic's page, in the image viewer: its menu saves it to the gallery and reads the group code it shows. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theImageViewerSavesAPictureAndOpensTheGroupCodeItShows() throws Exception {
        // Posts a topic whose picture is a QR code, opens it in the image viewer, saves it to the
        // media store and reads the code, which leads to the join-by-code page.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Join our club");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 300-pixel QR code holding a group code, compressed to PNG; the same bytes are compared
        // with the saved gallery file below.
        com.elnoren.scan.QrCodeUtils.createQrCode("GROUP:club-code-8", 300).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        GroupRoutes.of(server).addTopicImage(posted, png.toByteArray(), 300, 300);
        // The board's topic row opens the topic's page; its picture opens the viewer.
        final Activity topicPage = openTopicPage(main, "Chess club", "Join our club");
        final View[] picture = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                collectTexts(topicPage.getWindow().getDecorView(), new java.util.ArrayList<String>()); // laid out, as drawn
                picture[0] = topicPage.findViewById(R.id.ivImage);
                return picture[0] != null;
            }
        });
        // Granted before the tap, so saving does not stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE"); // the user allows
        picture[0].performClick();
        FragmentActivity viewer = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicImageViewerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The viewer shows its first fragment's ivImage as a SubsamplingScaleImageView; hasImage
        // turns true once the image is set.
        final com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView shown =
                viewer.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ivImage);
        await(shown::hasImage);
        final View menu = longPressMenu(shown);
        menu.findViewById(R.id.btnSave).performClick();
        // The gallery (the media store) holds the picture: read from the file the store keeps it in.
        try (android.database.Cursor gallery = viewer.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            assertTrue(gallery.moveToLast());
            // The last row's file must equal the PNG byte for byte, so the save copied the image
            // unchanged.
            assertTrue(java.util.Arrays.equals(png.toByteArray(), java.nio.file.Files.readAllBytes(new java.io.File(gallery.getString(0)).toPath())));
        }
        // The menu is opened again, since the save closed the first one.
        View readCode = longPressMenu(shown).findViewById(R.id.btn_rq_code);
        assertEquals(View.VISIBLE, readCode.getVisibility()); // offered: the picture holds a code
        readCode.performClick();
        final Intent[] next = {null};
        // Up to 500 tries, each sleeping 10 ms and advancing the looper 100 ms, so the
        // second-later action has up to 50 seconds of looper time.
        for (int i = 0; i < 500 && next[0] == null; i++) { // the decoded code is acted on a second later
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Setting up the join-by-code screen makes it start the web viewer, whose address is
        // checked next.
        Robolectric.buildActivity(com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity.class, next[0]).setup();
        com.elnoren.mobile.webapp.WebViewerParams page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra("webViewerParams");
        // The expected address is built from the code after its "GROUP:" prefix and an empty
        // second argument.
        assertEquals(com.elnoren.mobile.ApiUrls.checkCircleUrl("club-code-8", ""), page.getUrl());
    }

    /** The group's creator pins a member's topic from the topic page's menu (a long press on its title); the menu then offers unpinning. */
    @Test
    public void aGroupCreatorPinsATopicFromItsPage() throws Exception {
        // The creator pins member2's topic from the page's title menu; the menu is then expected
        // to offer unpinning.
        String other = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        GroupRoutes.of(server).addMember(chess, other);
        final GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", other);
        Activity topicPage = openTopicPage(main, "Chess club", "Opening traps");
        // topicMenuItem waits for the body, long-presses the title and returns the labelled item
        // from the new popup.
        topicMenuItem(topicPage, topicPage.getString(R.string.topic_Top)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return posted.top;
            }
        });
        await(new Callable<Boolean>() { // the page learns of the pin when the server's answer is in
            public Boolean call() throws Exception {
                // Each poll opens the menu again and looks for the unpin label; null keeps the
                // poll going.
                return topicMenuItem(topicPage, topicPage.getString(R.string.topic_Unpin)) != null;
            }
        });
    }

    /** A member reports another's topic from the topic page's menu: the report form sends the topic and the reason picked. */
    @Test
    public void aMemberReportsATopicFromItsPage() throws Exception {
        // member1 reports member2's topic; the report form sends the topic id, the picked reason
        // and the reporter's uid.
        String other = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addMember(chess, other);
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Cheap engines for sale", other);
        Activity topicPage = openTopicPage(main, "Chess club", "Cheap engines for sale");
        topicMenuItem(topicPage, topicPage.getString(R.string.topic_Report)).performClick();
        final Activity form = Robolectric.buildActivity(GroupReportActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((android.widget.RadioButton) findText(form.getWindow().getDecorView(), form.getString(R.string.report_reason_spam))).setChecked(true);
        ((EditText) form.findViewById(R.id.etContent)).setText("Posted in every group");
        // The form is laid out at screen size, so the send key is checked to have a height before
        // it is tapped.
        com.elnoren.mobile.AppStartTest.layOut(form); // the form on screen
        assertTrue(form.findViewById(R.id.btnRight).getHeight() > 0);
        form.findViewById(R.id.btnRight).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // LiveRoutes.reports records each report as one string; exactly one is expected, naming
        // the topic, the reason and the reporter.
        assertEquals(java.util.Collections.singletonList("topic " + posted.id + " " + form.getString(R.string.report_reason_spam) + " by " + me),
                LiveRoutes.reports(server));
    }

    /** The group's creator pins a reply from its menu on the topic page: the server holds it pinned and the row shows its pin. */
    @Test
    public void aGroupCreatorPinsAReplyFromTheTopicPage() throws Exception {
        // The creator pins member2's reply from the reply's long-press menu; the server stores the
        // pin and the reply's row shows its pin label.
        String other = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        GroupRoutes.of(server).addMember(chess, other);
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", other);
        final GroupRoutes.Reply answer = GroupRoutes.of(server).addReply(posted, other, "Member Two", "Try the Fried Liver");
        final Activity topicPage = openTopicPage(main, "Chess club", "Opening traps");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return replyText(topicPage, "Try the Fried Liver") != null;
            }
        });
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        ((View) replyText(topicPage, "Try the Fried Liver").getParent()).performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The menu is a platform AlertDialog; its items are read as CharSequences, and the index
        // of the literal label is clicked.
        java.util.List<CharSequence> items = java.util.Arrays.asList(shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(items.indexOf("置顶"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A reply's top is an int on the server, set to 1 when pinned.
                return answer.top == 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        await(new Callable<Boolean>() { // the reply's row shows its pin
            public Boolean call() {
                View shown = replyText(topicPage, "Try the Fried Liver");
                // The pin label is searched within the reply's own row, so another row's label
                // does not count.
                View pin = shown == null ? null : findText((View) shown.getParent(), "置顶");
                return pin != null && pin.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(replyText(topicPage, "Try the Fried Liver").getHeight() > 0);
    }

    /** The group's creator deletes a pinned reply from its menu on the topic page: the reply leaves the page. */
    @Test
    public void aGroupCreatorDeletesAPinnedReplyFromTheTopicPage() throws Exception {
        // The creator deletes a reply pinned beforehand; it must leave both the server and the
        // page.
        String other = server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        GroupRoutes.of(server).addMember(chess, other);
        final GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", other);
        GroupRoutes.of(server).addReply(posted, other, "Member Two", "Try the Fried Liver").top = 1;
        final Activity topicPage = openTopicPage(main, "Chess club", "Opening traps");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return replyText(topicPage, "Try the Fried Liver") != null;
            }
        });
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        ((View) replyText(topicPage, "Try the Fried Liver").getParent()).performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The delete entry is found by its literal label in the dialog's items and clicked by
        // index.
        shadowOf(menu).clickOnItem(java.util.Arrays.asList(shadowOf(menu).getItems()).indexOf("删除"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Both sides together: no reply on the server and no row for it on the page.
                return posted.replies.isEmpty() && replyText(topicPage, "Try the Fried Liver") == null;
            }
        });
    }

    /** The text view of that text among the topic page's rows, its reply list laid out tall enough to hold them all. */
    private static View replyText(Activity topicPage, String text) {
        // The topic page's list is laid out 480 by 8000 on every call so every reply row binds;
        // the search runs through the whole list, header included.
        View list = topicPage.findViewById(R.id.lvTopic);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return findText(list, text);
    }

    /** The group's creator unpins a pinned topic, pins, highlights and unhighlights another from their rows' menus on the board (a long press on the row). */
    @Test
    public void aGroupCreatorUnpinsPinsAndHighlightsTopicsFromTheBoard() throws Exception {
        // On the board, the creator unpins one topic, pins another, then highlights and
        // unhighlights it; a third topic must stay untouched.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        GroupRoutes.of(server).addTopic(chess.bbsid, "Endgame studies", me);
        final GroupRoutes.ServerTopic rules = GroupRoutes.of(server).addTopic(chess.bbsid, "Club rules", me);
        rules.top = true; // pinned before
        final GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", me);
        final Activity board = openBoard(main, "Chess club");
        // boardMenuItem long-presses the titled row and returns the labelled item; the item is
        // tapped here.
        boardMenuItem(board, "Club rules", board.getString(R.string.grouplist_Unpin)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !rules.top;
            }
        });
        // Lets the board handle the answer and its reload before the next long press.
        shadowOf(Looper.getMainLooper()).idle();
        boardMenuItem(board, "Opening traps", board.getString(R.string.grouplist_Top)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return posted.top;
            }
        });
        // The board shows it once its reload is in: a pinned topic heads the board as well as standing in its list.
        await(new Callable<Boolean>() {
            public Boolean call() {
                // A pinned topic is expected in two rows, the pinned header and the list, and an
                // unpinned one in a single row; the wait ends at one and two.
                return rowsWith(board, "Club rules") == 1 && rowsWith(board, "Opening traps") == 2;
            }
        });
        // Both counts are checked again in one string so a failure shows them together.
        assertEquals("[1, 2]", "[" + rowsWith(board, "Club rules") + ", " + rowsWith(board, "Opening traps") + "]");
        boardMenuItem(board, "Opening traps", board.getString(R.string.topiclist_code_Highlight)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return posted.choice;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The dimmed item takes the highlight back, leaving the topic's choice flag false.
        boardMenuItem(board, "Opening traps", board.getString(R.string.topiclist_code_Dimmed)).performClick(); // and back
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !posted.choice;
            }
        });
        // Reads the topic two ids below Opening traps, seeded in order Endgame studies, Club
        // rules, Opening traps; it must end neither pinned nor highlighted.
        assertTrue(!GroupRoutes.of(server).topic(posted.id - 2).top && !GroupRoutes.of(server).topic(posted.id - 2).choice);
    }

    /** A board row's menu stands centred across the screen. */
    @Test
    public void aBoardRowsMenuIsCentredAcrossTheScreen() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", me);
        Activity board = openBoard(main, "Chess club");
        // The item's root view is the popup's window root, whose layout params hold the x offset
        // the popup was shown at.
        View menu = boardMenuItem(board, "Opening traps", board.getString(R.string.grouplist_Delete)).getRootView();
        int width = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getMeasuredWidth();
        assertTrue(width > 0);
        // The menu's left edge must be half the spare width: on a 480-pixel screen with a
        // 300-pixel menu, x is (480 - 300) / 2 = 90.
        assertEquals((board.getResources().getDisplayMetrics().widthPixels - width) / 2,
                ((android.view.WindowManager.LayoutParams) menu.getLayoutParams()).x);
    }

    /** A topic page counts who opened it; its read count opens the list of those readers. */
    @Test
    public void aTopicsReadCountOpensWhoReadIt() throws Exception {
        // Counts readers: member2's own view is seeded and member1's comes from opening the page;
        // member3 never opens it.
        String other = server.addAccount("member2", "pass-2", "Member Two");
        server.addAccount("member3", "pass-3", "Member Three");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addMember(chess, other);
        GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", other);
        posted.readers.add(other); // as the writer's own page view made it
        final Activity topicPage = openTopicPage(main, "Chess club", "Opening traps");
        final View[] count = {null};
        await(new Callable<Boolean>() { // me and the writer
            public Boolean call() {
                // The read label is concatenated with "2", for member1 and the writer.
                View shown = replyText(topicPage, topicPage.getString(R.string.topiclist_code_Read) + "2");
                count[0] = shown;
                return shown != null;
            }
        });
        assertTrue(count[0].getHeight() > 0);
        count[0].performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The readers screen's class is loaded by name from the intent, and the activity is built
        // from it.
        final Activity readers = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class),
                open).setup().get();
        final java.util.List<String> texts = new java.util.ArrayList<>();
        await(new Callable<Boolean>() {
            public Boolean call() {
                texts.clear();
                collectTexts(readers.getWindow().getDecorView(), texts);
                return texts.contains("Member One") && texts.contains("Member Two");
            }
        });
        // Failing prints every text seen; member3 never opened the page, so it must not be listed.
        assertTrue(texts.toString(), !texts.contains("Member Three"));
    }

    /** A member deletes its own topic from its row's menu on the board, once it confirms: the board and the server no longer hold it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aMemberDeletesItsTopicFromTheBoard() throws Exception {
        // Deletes member1's own topic from its board row after confirming; the other topic must
        // stay, and its row's lines must stack.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.ServerTopic kept = GroupRoutes.of(server).addTopic(chess.bbsid, "Endgame studies", me);
        final GroupRoutes.ServerTopic posted = GroupRoutes.of(server).addTopic(chess.bbsid, "Opening traps", me);
        final Activity board = openBoard(main, "Chess club");
        boardMenuItem(board, "Opening traps", board.getString(R.string.grouplist_Delete)).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's delete button carries topiclist_code_Delete.
        findText(dialog, board.getString(R.string.topiclist_code_Delete)).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return GroupRoutes.of(server).topic(posted.id) == null;
            }
        });
        final java.util.List<String> texts = new java.util.ArrayList<>();
        await(new Callable<Boolean>() { // the board drops the row
            public Boolean call() {
                texts.clear();
                for (View row : boundRows(board)) {
                    collectTexts(row, texts);
                }
                return !texts.contains("Opening traps");
            }
        });
        // The kept topic must stay both on the board and on the server.
        assertTrue(texts.toString(), texts.contains("Endgame studies") && GroupRoutes.of(server).topic(kept.id) != null);
        com.elnoren.mobile.AppStartTest.saveScreen(board, new java.io.File("target/group-board-after-delete.png"));
        View list = board.findViewById(R.id.rv_topic), title = findText(list, "Endgame studies"), author = findText(list, "Member One");
        int[] authorAt = new int[2], titleAt = new int[2];
        // Screen positions of the kept row's author and title; the title's top must not be above
        // the author's bottom.
        author.getLocationOnScreen(authorAt);
        title.getLocationOnScreen(titleAt);
        assertTrue(title.getHeight() > 0 && titleAt[1] >= authorAt[1] + author.getHeight()); // the row's lines one under another
    }

    /** How many of the board's rows show that text. */
    private static int rowsWith(Activity board, String text) {
        // Counts rows, not texts: a row holding the text twice still counts once.
        int count = 0;
        for (View row : boundRows(board)) {
            count += findText(row, text) != null ? 1 : 0;
        }
        return count;
    }

    /** A board of more topics than a page shows the first page; a tap on its footer row loads the rest. */
    @Test
    public void aBoardsFooterRowLoadsItsNextPage() throws Exception {
        // Seeds 21 topics; with 20 a page and newest first, the first-seeded topic is off the
        // first page until the footer is tapped.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        GroupRoutes.of(server).addTopic(chess.bbsid, "Oldest topic", me);
        for (int i = 0; i < 20; i++) { // a page holds 20, newest first
            GroupRoutes.of(server).addTopic(chess.bbsid, "Topic " + i, me);
        }
        final Activity board = openBoard(main, "Chess club");
        // Topics 0 to 19 are the 20 newest and fill the first page, so "Oldest topic", the 21st,
        // is absent.
        await(() -> rowsWith(board, "Topic 0") == 1);
        assertEquals(0, rowsWith(board, "Oldest topic"));
        View footer = null;
        for (View row : boundRows(board)) {
            // The last ListFooter among the bound rows is the footer tapped below.
            footer = row instanceof com.gartetor.widget.ListFooter ? row : footer;
        }
        footer.performClick();
        await(() -> rowsWith(board, "Oldest topic") == 1);
    }

    /** The group's creator replaces the board's cover from a long press on it: the picture picked is the group's cover, shown on the board. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aGroupCreatorReplacesTheBoardsCover() throws Exception {
        // The creator long-presses the board's cover, returns a cropped JPEG from the album, and
        // expects the server to store those bytes and the board to show them scaled into the
        // cover.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        final GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        // An old cover seeded, so the cover view is shown and its long press can be tested.
        GroupRoutes.of(server).setCover(chess, "old-cover".getBytes("UTF-8"));
        final Activity board = openBoard(main, "Chess club");
        await(new Callable<Boolean>() { // the cover, with the creator's rights from the group's info
            public Boolean call() {
                View cover = board.findViewById(R.id.iv_group_cover);
                // Long-clickable only once the board has the creator's rights from the group's
                // info.
                return cover.getVisibility() == View.VISIBLE && cover.isLongClickable();
            }
        });
        board.findViewById(R.id.iv_group_cover).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectImage).performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The album's cropped picture (a JPEG, as the crop saves it), as the album screen hands it back.
        java.io.File picked = new java.io.File(board.getCacheDir(), "cover.jpg");
        final java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 900 by 313 bitmap filled with one colour, compressed to JPEG; the bytes are what the
        // server must store.
        android.graphics.Bitmap sent = android.graphics.Bitmap.createBitmap(900, 313, android.graphics.Bitmap.Config.ARGB_8888);
        sent.eraseColor(0xff2e7d32);
        sent.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        java.nio.file.Files.write(picked.toPath(), jpeg.toByteArray());
        // The album hands the crop's file path back under "cutImagePath".
        shadowOf(board).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("cutImagePath", picked.getPath()));
        final android.widget.ImageView cover = board.findViewById(R.id.iv_group_cover);
        await(new Callable<Boolean>() {
            public Boolean call() {
                com.elnoren.mobile.AppStartTest.layOut(board);
                // The layout inside the poll gives the cover its size; the wait ends when the
                // server holds the bytes and the view has a drawable of positive width.
                return java.util.Arrays.equals(jpeg.toByteArray(), GroupRoutes.of(server).cover(chess))
                        && cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() > 0;
            }
        });
        com.elnoren.mobile.AppStartTest.saveScreen(board, new java.io.File("target/group-board-new-cover.png"));
        // The 900x313 picture decoded, fitted into the 480x160 cover (a third of the screen's width high).
        assertEquals(java.util.Arrays.asList(480, 160, 460, 160), java.util.Arrays.asList(cover.getWidth(), cover.getHeight(),
                cover.getDrawable().getIntrinsicWidth(), cover.getDrawable().getIntrinsicHeight()));
    }

    /** The item of that label in the menu a long press on the board's row of the topic shows. */
    private static View boardMenuItem(final Activity board, final String title, String label) throws Exception {
        // The row is cleared and searched again on each poll, and the last row holding the title
        // is kept.
        final View[] row = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                row[0] = null;
                for (View each : boundRows(board)) {
                    row[0] = findText(each, title) != null ? each : row[0];
                }
                return row[0] != null;
            }
        });
        // The tap guard is reset, so the long press is not dropped as a fast repeat of an earlier
        // tap.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        row[0].performLongClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null if the menu has no item of that label.
        return findText(menu.getContentView(), label);
    }

    /** The item of that label (or null) in the menu a long press on the topic page's title shows, once its body is shown. */
    private static View topicMenuItem(final Activity topicPage, String label) throws Exception {
        // Waits until the page's body, with its praisers panel, is laid out.
        await(new Callable<Boolean>() {
            public Boolean call() {
                collectTexts(topicPage.getWindow().getDecorView(), new java.util.ArrayList<String>()); // laid out, as drawn
                return topicPage.findViewById(R.id.rlPraiseUser) != null;
            }
        });
        // The popup before the long press is noted, so the assertion below shows a new menu
        // opened.
        final android.widget.PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        View body = topicPage.findViewById(R.id.rlPraiseUser);
        // Climbs from the praisers panel to the ViewTopicBody that holds the title.
        while (!(body instanceof com.elnoren.mobile.group.ui.ViewTopicBody)) {
            body = (View) body.getParent();
        }
        body.findViewById(R.id.tvTitle).performLongClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != before);
        return findText(menu.getContentView(), label);
    }

    /** The board's row of the topic of that title opens the topic's page. */
    private static Activity openTopicPage(FragmentActivity main, String group, final String title) throws Exception {
        // Opens the board first, then finds the titled row among the bound rows, keeping the last
        // match.
        final Activity board = openBoard(main, group);
        final View[] row = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (View each : boundRows(board)) {
                    row[0] = findText(each, title) != null ? each : row[0];
                }
                return row[0] != null;
            }
        });
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // Tapped after a tap-guard reset; the topic page is built from the intent the row started.
        row[0].performClick();
        return Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicBodyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The viewer's menu, as a long press on the picture shows it once the picture is read for a code. */
    private static View longPressMenu(final View picture) throws Exception {
        // The popup before the long press is noted, so the wait below ends only on a new menu.
        final android.widget.PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picture view fires its long-click listener itself on a held touch, once it has decoded the file for
        // drawing (BitmapFactory.decodeFile, which this JVM refuses without --add-opens java.base/java.io): call it so.
        ((View.OnLongClickListener) org.robolectric.util.ReflectionHelpers.getField(picture, "onLongClickListener")).onLongClick(picture);
        // Waits until the latest popup is a new one and showing.
        await(new Callable<Boolean>() {
            public Boolean call() {
                android.widget.PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return latest != null && latest != before && latest.isShowing();
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The profile of the group of that name, from its board's manage item (the account is the group's creator). */
    /** The creator opens the group's missions from the board's menu: the not-started ones, under their mission group. */
    @Test
    public void aGroupCreatorListsTheGroupsMissionsFromTheBoard() throws Exception {
        // The creator opens the missions from the board's menu; the mission added with 0 is
        // expected listed under its group, the one added with 1 not.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://study-api.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        // Returns the mission group's id, which the two missions are added under.
        String week = GroupRoutes.of(server).addMissionGroup(chess.id, "Week one");
        GroupRoutes.of(server).addMission(chess.id, week, "Read the opening chapter", 0);
        GroupRoutes.of(server).addMission(chess.id, week, "Quiz on openings", 1);
        Activity board = openBoard(main, "Chess club");
        tapMenuItem(board, "活动管理");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity missions = Robolectric.buildActivity(com.elnoren.mobile.group.ui.GroupMissionActivity.class, open).setup().get();
        final java.util.List<String> texts = new java.util.ArrayList<>();
        await(new Callable<Boolean>() {
            public Boolean call() {
                texts.clear();
                // The whole window is measured 480 by 4000 on each poll, so the expandable list's
                // rows bind before the texts are read.
                missions.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                missions.getWindow().getDecorView().layout(0, 0, 480, 4000);
                collectTexts(missions.getWindow().getDecorView(), texts);
                return texts.contains("Read the opening chapter");
            }
        });
        assertTrue(texts.contains("Week one") && !texts.contains("Quiz on openings"));
    }

    /** The creator long-presses a not-started mission that is not the list's first row: the editor opens at that mission. */
    @Test
    public void aGroupCreatorLongPressesAMissionToEditIt() throws Exception {
        // Two missions in one group; a long press on the second opens the editor at its position.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://study-api.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        chess.isCreater = 1;
        String week = GroupRoutes.of(server).addMissionGroup(chess.id, "Week one");
        GroupRoutes.of(server).addMission(chess.id, week, "Read the opening chapter", 0);
        GroupRoutes.of(server).addMission(chess.id, week, "Replay a master game", 0);
        Activity board = openBoard(main, "Chess club");
        tapMenuItem(board, "活动管理");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity missions = Robolectric.buildActivity(com.elnoren.mobile.group.ui.GroupMissionActivity.class, open).setup().get();
        final View[] row = {null};
        await(new Callable<Boolean>() {
            public Boolean call() {
                View decor = missions.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 4000);
                View text = findText(decor, "Replay a master game");
                // Climbs to the ExpandableListView's direct child, the row that takes the long
                // press.
                while (text != null && !(text.getParent() instanceof android.widget.ExpandableListView)) {
                    text = (View) text.getParent();
                }
                row[0] = text;
                return text != null;
            }
        });
        row[0].performLongClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The editor's position counts the mission group's row and the missions before it.
        assertEquals(2, edit.getIntExtra("position", -1));
    }

    /**
     * Opens the board, picks the settings item from its menu, and builds the group's profile from
     * the intent that item started.
     */
    private static Activity openProfile(FragmentActivity main, String name) throws Exception {
        Activity board = openBoard(main, name);
        tapMenuItem(board, board.getString(R.string.pcenter_notes_group_topic_setting));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(com.elnoren.mobile.group.ui.GroupInfoActivity.class, open).setup().get();
    }

    /**
     * Each poll opens the menu and either taps the labelled item or dismisses the menu so the next
     * poll opens it fresh; await calls the condition once more after success, so the item can be
     * tapped a second time.
     */
    private static void tapMenuItem(final Activity board, final String label) throws Exception {
        // The menu offers the creator's items once the board has the creator's rights from the group's info.
        await(new Callable<Boolean>() {
            public Boolean call() {
                board.findViewById(R.id.btnRight).performClick();
                android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                View item = menu == null ? null : findText(menu.getContentView(), label);
                if (item != null) {
                    item.performClick();
                } else if (menu != null) {
                    menu.dismiss();
                }
                return item != null;
            }
        });
    }

    /** Opens the groups tab and the board of the group in the row of that name, as a tap on the row does. */
    private static Activity openBoard(FragmentActivity main, String name) throws Exception {
        // The group list is a JVM singleton another test may have loaded: the tab loads it afresh.
        com.elnoren.mobile.group.branch.GroupManager.getInstance(main).reset();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("group").getId());
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("group").getView()
                .findViewById(R.id.lv_group);
        final String rowName = name;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rowNamed(list, rowName) != null;
            }
        });
        View row = rowNamed(list, name);
        int position = list.getPositionForView(row);
        // Passes the row, its position and its adapter id, as a real tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must open TopicListActivity before the board is built from it.
        assertEquals(com.elnoren.mobile.group.branch.TopicListActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(com.elnoren.mobile.group.branch.TopicListActivity.class, open).setup().get();
    }

    /** Types the name into the folder editor the intent opens, saves, and hands its answer back to the tab. */
    private static void saveFolderName(FragmentActivity main, Intent opened, String name) throws Exception {
        // The editor's class is checked first, so a menu item opening another screen fails here.
        assertEquals(GroupFolderEditorActivity.class.getName(), opened.getComponent().getClassName());
        final Activity editor = Robolectric.buildActivity(GroupFolderEditorActivity.class, opened).setup().get();
        ((EditText) editor.findViewById(R.id.etName)).setText(name);
        editor.findViewById(R.id.btnRight).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // The editor must finish with RESULT_OK; its result intent is then handed to the launcher
        // as the answer to the same intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The idle lets the tab handle the result before the caller polls its list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View rowNamed(ListView list, String name) {
        // Measured 480 by 4000 on every call so the visible rows bind; only rows laid out as
        // children are searched, by their tv_name text.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a tv_name TextView, such as a header, are skipped.
            View name1 = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name1 instanceof TextView && name.equals(((TextView) name1).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickText(ViewGroup group, String text) {
        // Only direct children are searched, which fits the flat popup menus it is used on.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        // Failing loudly names the missing label, instead of a NullPointerException later.
        throw new AssertionError("no " + text);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 1500 polls, each sleeping 10 ms and then running the main looper's due tasks; the
        // condition is evaluated once more after the loop.
        for (int i = 0; i < 1500 && !done.call(); i++) { // bounded; generous for a loaded CI machine
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last call decides the result: a condition still false after 1500 polls fails the
        // test here.
        assertTrue(done.call());
    }

    // ---- the feeds' praise calls (stubs/server/FeedRoutes) ----

    /** The board's topic row praises the topic (TopicManager); the row shows the count; a second tap takes the praise back. */
    @Test
    public void aBoardRowPraisesATopicAndTakesThePraiseBack() throws Exception {
        // Praises a topic from its board row, checks the row's count of 1, then taps again to take
        // the praise back.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        final String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        final GroupRoutes.ServerTopic topic = GroupRoutes.of(server).addTopic(chess.bbsid, "Endgames");
        final Activity board = openBoard(main, "Chess club");
        // Returns the latest bound row holding the title, or null; rows are looked up again on
        // every use, since the board rebinds after each answer.
        final Callable<View> row = new Callable<View>() { // the topic's row, laid out as the board shows it
            public View call() {
                View found = null;
                for (View each : boundRows(board)) {
                    found = findText(each, "Endgames") != null ? each : found;
                }
                return found;
            }
        };
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row.call() != null;
            }
        });
        row.call().findViewById(R.id.flPraise).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits for both the server's praise and the row's count of "1".
                return topic.praisedBy.contains(me) && "1".equals(((TextView) row.call().findViewById(R.id.btn_praise)).getText().toString());
            }
        });
        TextView count = (TextView) row.call().findViewById(R.id.btn_praise);
        // The count view must have a size: a laid-out view, not one left at zero width or height.
        assertTrue(count.getWidth() > 0 && count.getHeight() > 0);
        // Reads TopicManager's set of topics with a praise request in flight, by reflection.
        final java.util.Set<?> pending = (java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.elnoren.mobile.group.branch.TopicManager.getInstance(), "pendingPraises");
        // Waits until the topic's uuid leaves the set, so the second tap is not met by a request
        // still running.
        await(new Callable<Boolean>() { // the first request's worker is done with the topic
            public Boolean call() {
                return !pending.contains(topic.uuid);
            }
        });
        row.call().findViewById(R.id.flPraise).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return topic.praisedBy.isEmpty();
            }
        });
        assertTrue(topic.praisedBy.isEmpty());
    }

    /** A topic of the unit list opened and replied to: back on the feed, its row shows the reply count the server holds. */
    @Test
    public void aReplyToATopicOfTheUnitListUpdatesItsRow() throws Exception {
        // Seeded before the launcher starts: the uid is read from the server's account, and a
        // group, a friend and the friend's topic come before the first load.
        final String uid = server.account("member1").uid;
        String friend = server.addAccount("friend1", "pass-2", "Friend One");
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(uid, "Chess club");
        GroupRoutes.of(server).addMember(chess, friend);
        GroupRoutes.ServerTopic openings = GroupRoutes.of(server).addTopic(chess.bbsid, "Openings", friend);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "member1", "pass-1");
        // The notes host serves the feed and the group host serves the topic; both get the
        // session.
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        // NoteJobsTest supplies the notes tab and switches its list to the same-unit type by
        // label.
        android.support.v4.app.Fragment tab = com.elnoren.mobile.note.NoteJobsTest.notesTab(main);
        com.elnoren.mobile.note.NoteJobsTest.pickListType(tab, main.getString(R.string.pcenter_notes_same_unit));
        final ListView feed = (ListView) tab.getView().findViewById(R.id.listView);
        final int[] row = {-1};
        await(() -> {
            for (int i = 0; i < feed.getCount(); i++) {
                Object item = feed.getItemAtPosition(i);
                // The last item whose getType() is 1 is kept as the row to open.
                row[0] = item instanceof com.elnoren.mobile.group.DynamicDataInfo && ((com.elnoren.mobile.group.DynamicDataInfo) item).getType() == 1 ? i : row[0];
            }
            return row[0] >= 0;
        });
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // Tapped after a tap-guard reset; the intent must open TopicBodyActivity.
        feed.performItemClick(null, row[0], row[0]);
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.group.ui.TopicBodyActivity.class.getName(), topic.getComponent().getClassName());
        final FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicBodyActivity.class, topic).setup().get();
        // Waits for the page's list to get its adapter before tapping the reply box.
        await(() -> ((ListView) page.findViewById(R.id.lvTopic)).getAdapter() != null); // the topic's page has loaded
        // The reply box is tapped until the page starts the editor; peekNextStartedActivity leaves
        // the intent for the build below.
        await(() -> page.findViewById(R.id.etReplyText).performClick()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicReplyEditorActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.etReplyText)).setText("Try the Sicilian");
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        editor.findViewById(R.id.btnSubmit).performClick();
        await(editor::isFinishing);
        // The editor's result is handed to the topic page as the system would, so the page can
        // pass the new reply count to the feed.
        shadowOf(page).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The feed's row must show a reply count of "1", the one reply the server holds.
        await(() -> "1".equals(((android.widget.TextView) com.elnoren.mobile.note.NoteJobsTest.feedRow(feed, 1).findViewById(R.id.tvReply)).getText().toString()));
        assertEquals(1, openings.replies.size());
        assertEquals("Try the Sicilian", openings.replies.get(0).content);
    }
}
