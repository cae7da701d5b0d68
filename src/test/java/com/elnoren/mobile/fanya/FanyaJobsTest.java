/*
 * Runs whole course, class and screen-cast flows of the app under Robolectric against an AppServer
 * that setUp starts for each test. Its route helpers (FanyaRoutes, ResourceRoutes, GroupRoutes,
 * NoteRoutes, NotifyRoutes, ChatRoutes) seed data first and afterwards report what the app
 * changed. A test seeds the server, starts the launcher and logs in through AppStartTest, then
 * builds each next screen itself from the intent the app recorded, because Robolectric records a
 * start but does not run it. Async loads are awaited by loops that sleep 10 ms and idle the main
 * looper, up to 500 times. The helpers share the server, uid and rosterPage fields, so
 * openGroupRoster must run before editRoster.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.AppStartTest;
import com.elnoren.mobile.fanya.ui.HomeworkListActivity;
import com.elnoren.mobile.fanya.ui.HomeworkListType;
import com.elnoren.mobile.fanya.ui.TaskListType;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.ChatRoutes;
import server.FanyaRoutes;
import server.GroupRoutes;
import server.NoteRoutes;
import server.NotifyRoutes;
import server.ResourceRoutes;

/**
 * The exam messages of a logged-in student, from the launcher: the list the messages tab's exam
 * row opens (HomeworkListActivity with its type) shows the user's own task messages of that type,
 * newest first, and a message opens its task page.
 */
@RunWith(RobolectricTestRunner.class)
public class FanyaJobsTest {

    /**
     * A new server for every test: setUp starts it and tearDown stops it. Route helpers attach to
     * it through their of(server) methods.
     */
    private AppServer server;
    /**
     * The id addAccount returned for student6. Tests use it as the owner of seeded data and as the
     * account whose screen commands they read back.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Clears AppStartTest's tap guard before each test. Tests also call it right before a
        // click that closely follows another one.
        AppStartTest.resetTapGuard();
        server = AppServer.start();
        // addAccount returns the new account's uid. The login name and password are the ones the
        // tests later pass to AppStartTest.login.
        uid = server.addAccount("student6", "pass-6", "Student Six");
        // The task-message host as a unit's mirror setting gives it: plain http, so it reaches the stand-in.
        UrlConfig.setMoocApiUrl("http://mooc1-api.example");
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order. It logs out of the app-wide AccountManager, clears the
        // mooc host, then stops the server, so no login or host carries into the next test.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        UrlConfig.setMoocApiUrl(null);
        server.stop();
    }

    @Test
    public void examMessagesListTheUsersOwnNewestFirst() throws Exception {
        // Four task messages are seeded. Only two are kept on screen: 263 and 266 (this user, exam
        // type). 264 is another type and 265 belongs to user 999. The one added last, "Unit 2
        // exam", is expected on top.
        FanyaRoutes tasks = FanyaRoutes.of(server);
        tasks.addTask(uid, HomeworkListType.TYPE, "Unit 1 exam", "Algebra", "http://mooc1-api.example/exam/1");
        tasks.addTask(uid, TaskListType.TYPE, "Essay", "Writing", "http://mooc1-api.example/work/2");
        tasks.addTask("999", HomeworkListType.TYPE, "Other's exam", "Algebra", "http://mooc1-api.example/exam/3");
        tasks.addTask(uid, HomeworkListType.TYPE, "Unit 2 exam", "Algebra", "http://mooc1-api.example/exam/4");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");

        // As ConversationListFragment.openHomeworkList starts it (the messages tab's exam row).
        Intent intent = new Intent(main, HomeworkListActivity.class).putExtra("type", HomeworkListType.TYPE);
        // The intent mirrors the one the messages tab builds, carrying the list type under "type".
        // Robolectric only records that start, so the activity is built from that intent here.
        Activity list = Robolectric.buildActivity(HomeworkListActivity.class, intent).setup().get();
        // The rows are read from the first child of the activity's content view, taken as a
        // ListView.
        ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Waits for the two rows. Each pass sleeps 10 ms so the background request can finish,
        // then idles the main looper so posted callbacks run; 500 passes cap the wait at about 5
        // s, after which the assertions below fail.
        for (int i = 0; i < 500 && rows.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, rows.getAdapter().getCount());
        // Each row's item is the title and the course name joined by a newline.
        assertEquals("Unit 2 exam\nAlgebra", rows.getAdapter().getItem(0));
        assertEquals("Unit 1 exam\nAlgebra", rows.getAdapter().getItem(1));

        // Position 1 is the older "Unit 1 exam", so the page that opens must be its URL ending in
        // /exam/1.
        rows.performItemClick(null, 1, 1);
        // getNextStartedActivity takes the recorded start off the application's queue, so each
        // call sees a start only once.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("/exam/1"));
    }

    /** Nothing in the app starts the course list yet (its host TeacherClassActivity is missing): the app's fragment host shows it. */
    private android.widget.GridView studentCourseList() throws Exception {
        // Shared entry for the student course-list tests. It logs in as student6, opens
        // CourseListSwitchFragment in the app's fragment host and returns the grid once it shows
        // at least one class. After about 5 s it returns the grid even if it is still empty.
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        // FragmentLauncher only records an intent for FragmentContainerActivity, which is built
        // from that intent on the next lines.
        com.elnoren.library.app.FragmentLauncher.startFragment(main,
                com.elnoren.fanya.aphone.ui.courselist.CourseListSwitchFragment.class, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, opened).setup().get();
        // Idles once so the fragment transaction commits and gv_course exists before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView grid = host.findViewById(com.elnoren.mobile.R.id.gv_course);
        for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    /**
     * Polls the application's start queue until an activity start shows up, for flows where the
     * start follows a server answer. After 500 passes of 10 ms it returns null, and the caller's
     * next use of the intent fails there.
     */
    private static Intent nextStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void studentCourseListShowsTheUsersClasses() throws Exception {
        // Two students in two classes. Only this user's Class A may be listed, so getItem(1) below
        // must be null.
        FanyaRoutes.of(server).addStudent(uid, "301", "Class A", "201", "Algebra", "Teacher One");
        FanyaRoutes.of(server).addStudent("999", "302", "Class B", "202", "Writing", "Teacher Two");
        android.widget.GridView grid = studentCourseList();
        com.elnoren.fanya.common.model.Clazz clazz = (com.elnoren.fanya.common.model.Clazz) grid.getAdapter().getItem(0);
        assertEquals("Class A", clazz.name);
        assertEquals("Algebra", clazz.course.name);
        assertEquals(null, grid.getAdapter().getItem(1));

        // A class opens its course page with the course the server holds for this student.
        grid.performItemClick(null, 0, 0);
        // The course page starts only after the class's course has been fetched, so this waits
        // with nextStarted instead of reading the queue once.
        Intent page = nextStarted();
        assertEquals(com.elnoren.fanya.aphone.ui.course.StudentCourseActivity.class.getName(), page.getComponent().getClassName());
        // CourseClazzHolder.course is static and filled from the server's answer for this student.
        // teacherfactor must be "Teacher One" as seeded, not a value from the list.
        assertEquals("Teacher One", CourseClazzHolder.course.teacherfactor);
        // The class travels to the course page as the parcelable "clazz"; its id must be 301.
        assertEquals("301", ((com.elnoren.fanya.common.model.Clazz) page.getParcelableExtra("clazz")).id);
    }

    /**
     * A chapter of the class's course page opens its card page: the chapters tab lists the open
     * chapters the server holds, and a chapter's cards load in the card web view for that class,
     * course and chapter; a locked chapter opens nothing.
     */
    @Test
    public void chapterOfTheCoursePageOpensItsCards() throws Exception {
        // Course 201 gets chapter 7001 "1.1" with state "open" and chapter 7002 "1.2" with state
        // "close". The list shows both, but only the first may open.
        FanyaRoutes.of(server).addStudent(uid, "301", "Class A", "201", "Algebra", "Teacher One");
        FanyaRoutes.of(server).addChapter("201", "7001", "1.1", "Sets", "open");
        FanyaRoutes.of(server).addChapter("201", "7002", "1.2", "Maps", "close");
        studentCourseList().performItemClick(null, 0, 0);
        FragmentActivity page = Robolectric.buildActivity(
                com.elnoren.fanya.aphone.ui.course.StudentCourseActivity.class, nextStarted()).setup().get();
        android.widget.ExpandableListView list = (android.widget.ExpandableListView)
                ((com.gartetor.refresh.PullToRefreshExpandableListView) page.findViewById(
                        com.elnoren.mobile.R.id.listView)).getRefreshableView();
        // CourseClazzHolder.course.chapterList is static and filled from the server. Reaching 2
        // means both chapters, the locked one included, have loaded.
        for (int i = 0; i < 500 && CourseClazzHolder.course.chapterList.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // tv_lesson switches the page to its chapter tab, whose adapter the clicks below use.
        page.findViewById(com.elnoren.mobile.R.id.tv_lesson).performClick();
        android.widget.ExpandableListAdapter chapters = list.getExpandableListAdapter();
        // The guard is reset before each of the two group clicks, since they follow each other at
        // once.
        AppStartTest.resetTapGuard();
        // Group 1 is the locked chapter 1.2. Its click must start no activity, so the queue stays
        // empty.
        chapters.getGroupView(1, false, null, list).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppStartTest.resetTapGuard();
        chapters.getGroupView(0, false, null, list).performClick();

        Intent cards = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The card page is told it was opened by a student through the "from" extra.
        assertEquals("student", cards.getStringExtra("from"));
        FragmentActivity pager = Robolectric.buildActivity(
                com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity.class, cards).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView card = pager.findViewById(com.elnoren.mobile.R.id.wvCard);
        // The card URL is built from the mooc host and the three ids: clazzid=301 (class),
        // courseid=201 (course), knowledgeid=7001 (the open chapter), followed by num=0, isPhone=1
        // and control=false.
        assertEquals("http://mooc1-api.example/knowledge/cards?clazzid=301&courseid=201&knowledgeid=7001"
                + "&num=0&isPhone=1&control=false", shadowOf(card).getLastLoadedUrl());

        // The card page's native bridge: a resource the page hands over opens in the app's viewer,
        // with the card page as its referer.
        com.elnoren.fanya.aphone.ui.chapter.CardContentFragment cardPage = (com.elnoren.fanya.aphone.ui.chapter.CardContentFragment)
                pager.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        // The card page sits as the first child fragment of the pager's first fragment. A
        // CLIENT_OPEN_RES message with a content url must open that url in WebAppViewerActivity.
        cardPage.dispatchNotification("CLIENT_OPEN_RES", "{\"cataid\":\"0\",\"content\":{\"appname\":\"Reading\","
                + "\"url\":\"http://mooc1-api.example/read/9\"}}");
        Intent opened = nextStarted();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer's referer must equal the card URL last loaded in wvCard.
        assertEquals(shadowOf(card).getLastLoadedUrl(), ((com.elnoren.mobile.webapp.WebViewerParams)
                opened.getParcelableExtra("webViewerParams")).getReferer());
    }

    /** The course page's search bar searches the course's chapters on the server; a hit opens that chapter's cards. */
    @Test
    public void chapterSearchOfTheCoursePageOpensAHit() throws Exception {
        // Both chapters are open here, so the search hit can open its cards.
        FanyaRoutes.of(server).addStudent(uid, "301", "Class A", "201", "Algebra", "Teacher One");
        FanyaRoutes.of(server).addChapter("201", "7001", "1.1", "Sets", "open");
        FanyaRoutes.of(server).addChapter("201", "7002", "1.2", "Maps", "open");
        studentCourseList().performItemClick(null, 0, 0);
        FragmentActivity page = Robolectric.buildActivity(
                com.elnoren.fanya.aphone.ui.course.StudentCourseActivity.class, nextStarted()).setup().get();
        for (int i = 0; i < 500 && CourseClazzHolder.course.chapterList.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) ((com.gartetor.refresh.PullToRefreshExpandableListView)
                page.findViewById(com.elnoren.mobile.R.id.listView)).getRefreshableView();
        // Measuring and laying out at 480x800 makes the list create child views. Otherwise
        // getChildAt(0), the view that opens the chapter search, would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Intent started = nextStarted();
        // started is kept so that the search's result can later be handed back to the course page
        // for that same request.
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.KnowLedgeSearchActivity.class, started).setup().get();
        com.elnoren.mobile.app.SearchBar bar = (com.elnoren.mobile.app.SearchBar)
                ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The keyword "map" is expected to match only "Maps" (7002) of the two seeded chapters, so
        // the wait below ends at one hit.
        bar.keywordView.setText("map");
        bar.keywordView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.support.v7.widget.RecyclerView hits = search.findViewById(com.elnoren.mobile.R.id.lv_knowledge);
        for (int i = 0; i < 500 && hits.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, hits.getAdapter().getItemCount());
        // The hits RecyclerView must be laid out before getChildAt(0) returns the hit's row.
        hits.measure(0, 0);
        hits.layout(0, 0, 480, 800);
        hits.getChildAt(0).performClick();
        AppStartTest.resetTapGuard();
        // Robolectric does not pass results between built activities, so the search's result code
        // and intent go to the course page by hand, tied to the request in started.
        shadowOf(page).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // KnowledgePagerFragment.lastKnowledgeId is static and records the chapter the pager
        // opened; it must be 7002 (Maps).
        assertEquals("7002", com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerFragment.lastKnowledgeId);
    }

    /**
     * A teacher's lesson plans of a course list his own, and deleting one deletes it on the server.
     * Entry: the plans screen as the teacher course page's menu starts it (with the course).
     */
    @Test
    public void teacherDeletesALessonPlan() throws Exception {
        String teacher = server.addAccount("teacher8", "pass-8", "Teacher Eight");
        FanyaRoutes plans = FanyaRoutes.of(server);
        // Two plans of teacher8 and one of student6 in course 401. Only the teacher's two may be
        // listed.
        plans.addLessonPlan(teacher, "401", "Plan A");
        plans.addLessonPlan(teacher, "401", "Plan B");
        plans.addLessonPlan(uid, "401", "Other's plan");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher8", "pass-8");
        // Called with the base URL of the requests that follow. Later tests call it once for each
        // host they reach before those requests.
        AppStartTest.shareSession("http://study-api.example/");

        // The screen takes its course, id 401, from a Bundle stored under the "args" extra.
        com.elnoren.fanya.common.model.Course course = new com.elnoren.fanya.common.model.Course();
        course.id = "401";
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        FragmentActivity screen = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.TeachLessonListActivity.class,
                new Intent(main, com.elnoren.mobile.fanya.ui.TeachLessonListActivity.class).putExtra("args", args)).setup().get();
        ListView list = screen.findViewById(com.elnoren.mobile.R.id.lvLesson);
        // The list has header views, so the HeaderViewListAdapter is unwrapped and only plan rows
        // are counted and read.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 500 && rows.getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, rows.getCount());
        // Row 0 is "Plan A". Its delete link opens a ConfirmDialog, and only the dialog's positive
        // button sends the delete.
        rows.getView(0, null, list).findViewById(com.elnoren.mobile.R.id.tvDelete).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getPositiveButton().performClick();
        // Waits until the list has dropped the deleted row after the server answered.
        for (int i = 0; i < 500 && rows.getCount() > 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server must keep only "Plan B" for this teacher and course, and the list's first row
        // must now be that plan.
        assertEquals(java.util.Arrays.asList("Plan B"), plans.lessonPlanNames(teacher, "401"));
        assertEquals("Plan B", ((com.elnoren.fanya.common.model.TeachClass) rows.getItem(0)).name);
    }

    /**
     * A class's activities list in progress first, then not started, then ended, each section under
     * its header and the activity's group (the stand-in keeps one group a class). Entry: the class's task page as ResourceOpener starts it (ClassTaskActivity.start).
     */
    @Test
    public void classActivitiesListByState() throws Exception {
        // Class 501 gets three activities with states 2, 0 and 1, and class 502 gets one. The
        // expected order on screen is state 1 (Sign-in), then 0 (Vote), then 2 (Quiz), and class
        // 502's activity must not appear.
        FanyaRoutes.of(server).addClassActivity("401", "501", "Quiz", 2);
        FanyaRoutes.of(server).addClassActivity("401", "501", "Vote", 0);
        FanyaRoutes.of(server).addClassActivity("401", "501", "Sign-in", 1);
        FanyaRoutes.of(server).addClassActivity("401", "502", "Other class", 1);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");

        // ClassTaskActivity.start records its intent on the application, which the next line reads
        // directly.
        com.elnoren.mobile.fanya.ui.ClassTaskActivity.start(main, "501", "401", 2);
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTaskActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        com.elnoren.mobile.fanya.ui.ClassTaskAdapter rows = (com.elnoren.mobile.fanya.ui.ClassTaskAdapter)
                ((com.yanzhenjie.recyclerview.SwipeRecyclerView) page.findViewById(com.elnoren.mobile.R.id.rv_task)).getOriginAdapter();
        // Nine rows: each of the three sections is two non-task rows followed by its task, 3 × (2
        // + 1) = 9.
        for (int i = 0; i < 500 && rows.getItemCount() < 9; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getItemCount(); i++) {
            com.elnoren.mobile.fanya.ClassTaskItem item = rows.getItem(i);
            // A task row prints its title, and any other row prints its task group's id in
            // brackets. That gives the string asserted below.
            shown.append(item.getClassTask() != null ? item.getClassTask().getTitle() : "[" + item.getTaskGroup().getId() + "]").append(' ');
        }
        assertEquals("[30578] [90501] Sign-in [30577] [90501] Vote [30579] [90501] Quiz ", shown.toString());
    }

    /** A class with no activities: its task page (as ResourceOpener starts it) says so under the empty list. */
    @Test
    public void classWithoutActivitiesShowsTheEmptyHint() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");

        com.elnoren.mobile.fanya.ui.ClassTaskActivity.start(main, "501", "401", 2);
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTaskActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // view_loading stays visible until the class's activities have been fetched. The wait ends
        // when it hides.
        android.view.View loading = page.findViewById(com.elnoren.mobile.R.id.view_loading);
        for (int i = 0; i < 500 && loading.getVisibility() == android.view.View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.widget.TextView hint = page.findViewById(com.elnoren.mobile.R.id.show_empty1);
        assertEquals(android.view.View.VISIBLE, hint.getVisibility());
        // With no activities, show_empty1 must be visible with the text of course_no_task_tag3.
        assertEquals(page.getString(com.elnoren.mobile.R.string.course_no_task_tag3), hint.getText().toString());
    }

    /**
     * A long press on a group of the class's task page (as ResourceOpener starts it) opens the group editor,
     * where a tap on a group renames it on the server.
     */
    @Test
    public void teacherRenamesAnActivityGroup() throws Exception {
        // One activity and one task group "Unit 1" in class 501, which make the three rows awaited
        // below.
        FanyaRoutes.of(server).addClassActivity("401", "501", "Quiz", 1);
        FanyaRoutes.of(server).addTaskGroup("501", "Unit 1");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        AppStartTest.shareSession("http://study-api.example/");
        com.elnoren.mobile.fanya.ui.ClassTaskActivity.start(main, "501", "401", 2);
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTaskActivity.class, nextStarted()).setup().get();
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = page.findViewById(com.elnoren.mobile.R.id.rv_task);
        com.elnoren.mobile.fanya.ui.ClassTaskAdapter rows = (com.elnoren.mobile.fanya.ui.ClassTaskAdapter) list.getOriginAdapter();
        for (int i = 0; i < 500 && rows.getItemCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Laying out creates view holders, so findViewHolderForAdapterPosition can return the
        // group's row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        int group = 0;
        // Finds the first row whose item type is ITEM_TYPE_TASK_GROUP. Its adapter position is
        // shifted by the list's header count.
        while (rows.getItem(group).getItemType() != com.elnoren.mobile.fanya.ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
            group++;
        }
        android.view.View row = list.findViewHolderForAdapterPosition(list.getHeaderCount() + group).itemView;
        ViewGroup content = row.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content);
        (content != null ? content.getChildAt(0) : row).performLongClick();
        // The long press must start EditTaskActivity, which lists the class's groups.
        FragmentActivity editor = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.EditTaskActivity.class, nextStarted()).setup().get();
        com.yanzhenjie.recyclerview.SwipeRecyclerView groups = editor.findViewById(com.elnoren.mobile.R.id.listView);
        groups.measure(0, 0);
        groups.layout(0, 0, 480, 800);
        // The first row after the editor's headers is the one group. Tapping it opens a
        // ConfirmDialog with a name field.
        groups.findViewHolderForAdapterPosition(groups.getHeaderCount()).itemView.performClick();
        com.elnoren.core.widget.ConfirmDialog dialog = (com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(com.elnoren.mobile.R.id.et_name)).setText("Unit 2");
        dialog.getPositiveButton().performClick();
        // Waits until the server holds "Unit 2". The assertion then checks it is the only name, so
        // the group was renamed, not added.
        for (int i = 0; i < 500 && !FanyaRoutes.of(server).taskGroupNames("501").contains("Unit 2"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList("Unit 2"), FanyaRoutes.of(server).taskGroupNames("501"));
    }

    /** A not-started activity's "sort" opens the task editor, where the class's activities are ticked all and deleted on the server. */
    @Test
    public void teacherDeletesTheClassesActivitiesInTheEditor() throws Exception {
        // Two not-started activities in class 501 and one in 502. Only 501's two may be deleted.
        FanyaRoutes.of(server).addClassActivity("401", "501", "Quiz", 0);
        FanyaRoutes.of(server).addClassActivity("401", "501", "Vote", 0);
        FanyaRoutes.of(server).addClassActivity("401", "502", "Other class", 0);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        AppStartTest.shareSession("http://study-api.example/");
        com.elnoren.mobile.fanya.ui.ClassTaskActivity.start(main, "501", "401", 2);
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTaskActivity.class, nextStarted()).setup().get();
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = page.findViewById(com.elnoren.mobile.R.id.rv_task);
        com.elnoren.mobile.fanya.ui.ClassTaskAdapter rows = (com.elnoren.mobile.fanya.ui.ClassTaskAdapter) list.getOriginAdapter();
        for (int i = 0; i < 500 && rows.getItemCount() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int task = 0;
        // Skips header rows to the first row that holds a ClassTask.
        while (rows.getItem(task).getClassTask() == null) {
            task++;
        }
        // The task row is scrolled into range and laid out so that it has a view holder with its
        // swipe menu.
        list.scrollToPosition(list.getHeaderCount() + task);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        AppStartTest.resetTapGuard();
        // Child 0 of the row's right-hand swipe menu is the entry that opens the task editor.
        ViewGroup menu = list.findViewHolderForAdapterPosition(list.getHeaderCount() + task).itemView
                .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right);
        menu.getChildAt(0).performClick();
        FragmentActivity editor = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.EditTaskActivity.class, nextStarted()).setup().get();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        // With every activity ticked, btn_delete asks for confirmation, and the dialog's positive
        // button sends the delete.
        editor.findViewById(com.elnoren.mobile.R.id.btn_delete).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits until class 501 has no activities left on the server. Class 502's one must stay.
        for (int i = 0; i < 500 && FanyaRoutes.of(server).classActivityTitles("501").size() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Collections.emptyList(), FanyaRoutes.of(server).classActivityTitles("501"));
        assertEquals(java.util.Arrays.asList("Other class"), FanyaRoutes.of(server).classActivityTitles("502"));
    }

    /** An account whose role id is 1 (a teacher) gets the teacher list: the courses he teaches, each with its classes. */
    @Test
    public void teacherCourseListShowsTaughtCoursesWithClasses() throws Exception {
        String teacher = server.addAccount("teacher7", "pass-7", "Teacher Seven");
        // Role id "1" is set on the server account before login, so the login answer carries it
        // and the teacher course list is shown.
        server.account("teacher7").roleid = "1";
        // Teacher7 teaches Geometry (401) in classes 501 and 502. Biology (402) belongs to
        // student6 and must not be listed.
        FanyaRoutes.of(server).addTeacherClass(teacher, "401", "Geometry", "501", "Class C");
        FanyaRoutes.of(server).addTeacherClass(teacher, "401", "Geometry", "502", "Class D");
        FanyaRoutes.of(server).addTeacherClass(uid, "402", "Biology", "503", "Class E");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher7", "pass-7");

        com.elnoren.library.app.FragmentLauncher.startFragment(main,
                com.elnoren.fanya.aphone.ui.courselist.CourseListSwitchFragment.class, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ExpandableListView list = host.findViewById(com.elnoren.mobile.R.id.lv_class);
        android.widget.ExpandableListAdapter courses = list.getExpandableListAdapter();
        // Waits until the teacher's course list shows at least one course group.
        for (int i = 0; i < 500 && courses.getGroupCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, courses.getGroupCount());
        assertEquals("Geometry", ((com.elnoren.fanya.common.model.Course) courses.getGroup(0)).name);
        assertEquals(2, courses.getChildrenCount(0));
        // Class D is the second child of Geometry, matching the order the classes were added.
        assertEquals("Class D", ((com.elnoren.fanya.common.model.Clazz) courses.getChild(0, 1)).name);
    }

    /**
     * Roster page the last openGroupRoster built. editRoster and the roster tests read it, so it
     * is null until openGroupRoster has run in the same test.
     */
    private FragmentActivity rosterPage;

    /**
     * Class 501 of course 401 taught by teacher9: "Group 1" holds Ann, Bob is in no group. Opens
     * the group's roster (ClassStudentManageFragment) as the class's manage page would open a group
     * (that host, ClassManageInfoActivity, is missing: the app's fragment host shows it) and waits
     * for its member; returns the group's id.
     */
    private long openGroupRoster() throws Exception {
        // The roster with swipe-menu option 0.
        return openGroupRoster(0);
    }

    /** The same, with the roster's swipe menu of an option (0 delete, 1 move, 2 assistant and delete). */
    private long openGroupRoster(int option) throws Exception {
        // Each call adds teacher9 and seeds class 501 of course 401, so it runs once per test.
        String teacher = server.addAccount("teacher9", "pass-9", "Teacher Nine");
        FanyaRoutes roster = FanyaRoutes.of(server);
        roster.addTeacherClass(teacher, "401", "Geometry", "501", "Class C");
        com.elnoren.mobile.fanya.model.ClassManageGroup group = new com.elnoren.mobile.fanya.model.ClassManageGroup();
        // addClassGroup returns the new group's id. The group parcel carries it to the roster, and
        // the method returns it at the end.
        group.setGroupId(roster.addClassGroup("501", "Group 1"));
        roster.addClassPerson("501", "7001", "Ann", group.getGroupId());
        // Bob is added with group 0, so the group's roster lists only Ann.
        roster.addClassPerson("501", "7002", "Bob", 0);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher9", "pass-9");
        AppStartTest.shareSession("http://mooc1-api.example/");
        com.elnoren.fanya.common.model.Clazz clazz = new com.elnoren.fanya.common.model.Clazz();
        clazz.id = "501";
        com.elnoren.fanya.common.model.Course course = new com.elnoren.fanya.common.model.Course();
        course.id = "401";
        com.elnoren.mobile.fanya.model.ClassManageInfo info = new com.elnoren.mobile.fanya.model.ClassManageInfo();
        info.setAddStudentBycouseSet(1);
        Bundle args = new Bundle();
        // The fragment reads the class, course, group, class info and menu option from this Bundle
        // under these keys.
        args.putParcelable("class", clazz);
        args.putParcelable("course", course);
        args.putParcelable("group", group);
        args.putParcelable("classInfo", info);
        args.putInt("option", option);
        com.elnoren.library.app.FragmentLauncher.startFragment(main, com.elnoren.mobile.fanya.ui.ClassStudentManageFragment.class, args);
        // startFragment only recorded the intent for FragmentContainerActivity, so nextStarted
        // picks it up and the host is built here.
        rosterPage = Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class, nextStarted()).setup().get();
        com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter rows = (com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter)
                ((com.yanzhenjie.recyclerview.SwipeRecyclerView) rosterPage.findViewById(com.elnoren.mobile.R.id.rvStudnetlist)).getOriginAdapter();
        for (int i = 0; i < 500 && rows.getRealItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first item after the header rows must be Ann, the group's one member.
        assertEquals("Ann", ((com.elnoren.mobile.fanya.model.ClassManageStudent) rows.getItem(rows.getHeaderCount())).getName());
        return group.getGroupId();
    }

    /** Picks the roster menu's item (0 add member, 1 batch edit) and selects the first member the edit page lists. */
    private FragmentActivity editRoster(int item) throws Exception {
        // btnRight opens a popup menu. Its child item is the entry picked, 0 for add member or 1
        // for batch edit.
        rosterPage.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(item).performClick();
        // The picked entry opens the edit page in another FragmentContainerActivity.
        FragmentActivity edit = Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class, nextStarted()).setup().get();
        ListView list = edit.findViewById(com.elnoren.mobile.R.id.lvList);
        android.widget.ListAdapter members = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 500 && members.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Selects the first member the edit page lists by clicking its rlContainer, built fresh
        // through getView.
        members.getView(0, null, list).findViewById(com.elnoren.mobile.R.id.rlContainer).performClick();
        return edit;
    }

    /** A teacher adds a member of no group to a class group: the roster's "add member" lists those and puts the chosen one in. */
    @Test
    public void teacherAddsAMemberOfNoGroupToAGroup() throws Exception {
        long group = openGroupRoster();
        // Add member lists people of no group, so the member selected is Bob.
        FragmentActivity edit = editRoster(0);
        // The edit page's btnRight sends the change. The page finishes once the server has
        // answered, which ends the wait.
        edit.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        for (int i = 0; i < 500 && !edit.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The group must now hold Ann and Bob, in that order.
        assertEquals(java.util.Arrays.asList("Ann", "Bob"), FanyaRoutes.of(server).classPersonNames("501", group));
    }

    /** A teacher moves a member to another group: batch edit, then the group chooser lists the class's other groups. */
    @Test
    public void teacherMovesAMemberToAnotherGroup() throws Exception {
        openGroupRoster();
        // The second group is added after the roster has loaded, so the chooser's request sees it.
        long other = FanyaRoutes.of(server).addClassGroup("501", "Group 2");
        // Batch edit selects Ann, the roster's first member, and tvGroup opens the group chooser.
        editRoster(1).findViewById(com.elnoren.mobile.R.id.tvGroup).performClick();
        Activity chooser = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassManageChooseGroupActivity.class, nextStarted()).setup().get();
        android.support.v7.widget.RecyclerView.Adapter groups = ((android.support.v7.widget.RecyclerView)
                ((android.view.ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        for (int i = 0; i < 500 && groups.getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The chooser leaves out the member's own group, so only Group 2 is listed.
        assertEquals(1, groups.getItemCount());
        // The RecyclerView is never laid out, so the row is created and bound through the adapter
        // to click its item view.
        android.support.v7.widget.RecyclerView.ViewHolder row = groups.createViewHolder(null, groups.getItemViewType(0));
        groups.bindViewHolder(row, 0);
        row.itemView.performClick();
        for (int i = 0; i < 500 && !chooser.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Ann must now be in Group 2. The chooser's result must carry her id, 7001, under
        // "userId".
        assertEquals(java.util.Arrays.asList("Ann"), FanyaRoutes.of(server).classPersonNames("501", other));
        assertEquals("7001", shadowOf(chooser).getResultIntent().getStringExtra("userId"));
    }

    /** A teacher searches a group's members by name: the roster's search bar opens the search page, which lists the matches. */
    @Test
    public void teacherSearchesAGroupsMembers() throws Exception {
        long group = openGroupRoster();
        // Annie and Cid join the group after the roster loaded, so only a server-side search can
        // find them.
        FanyaRoutes.of(server).addClassPerson("501", "7003", "Annie", group);
        FanyaRoutes.of(server).addClassPerson("501", "7004", "Cid", group);
        // The search bar, the roster's header row on screen (in its swipe frame).
        ((ViewGroup) ((com.yanzhenjie.recyclerview.SwipeRecyclerView) rosterPage.findViewById(com.elnoren.mobile.R.id.rvStudnetlist))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content)).getChildAt(0).performClick();
        // The header row opens ClassManageSearchActivity.
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassManageSearchActivity.class, nextStarted()).setup().get();
        // The search box is the first child, nested three ViewGroups deep, of the search page's
        // content view.
        android.widget.EditText box = (android.widget.EditText) ((android.view.ViewGroup) ((android.view.ViewGroup)
                ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // "Ann" is expected to match Ann and Annie but not Cid, so two rows with Annie second.
        box.setText("Ann");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter rows = (com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter)
                ((com.yanzhenjie.recyclerview.SwipeRecyclerView) search.findViewById(com.elnoren.mobile.R.id.rvStudnetlist)).getOriginAdapter();
        for (int i = 0; i < 500 && rows.getRealItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, rows.getRealItemCount());
        assertEquals("Annie", ((com.elnoren.mobile.fanya.model.ClassManageStudent) rows.getItem(1)).getName());
    }

    /**
     * An in-class PPT page (a class task's web page, as ClassTaskFragment opens it) that asks for
     * the floating button (CLIENT_WEB_PPTLIFECYCLE) leaves it on screen when it closes; a tap on
     * the button opens that PPT again.
     */
    @Test
    public void closedPptPageLeavesAButtonThatReopensIt() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        // Overlay permission is granted so the floating button can be added as a window.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        com.elnoren.mobile.webapp.WebViewerParams params = new com.elnoren.mobile.webapp.WebViewerParams();
        params.setUrl("http://mooc1-api.example/task/5");
        params.setUseClientTool(2);
        org.robolectric.android.controller.ActivityController<WebAppViewerActivity> page = Robolectric.buildActivity(
                WebAppViewerActivity.class, new Intent(main, WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup();
        // postFromPage sends the page's CLIENT_WEB_PPTLIFECYCLE message with enabled 1 and the PPT
        // URL that the button reopens.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(page.get().getViewerFragment(), "CLIENT_WEB_PPTLIFECYCLE",
                "{\"enabled\":1,\"url\":\"http://mooc1-api.example/ppt/7\"}");
        // Closing the page runs pause, stop and destroy. The button must stay in the window
        // manager after that.
        page.pause().stop().destroy();
        // The window manager's views are read from its shadow, and the last view added is taken as
        // the floating button.
        java.util.List<android.view.View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        android.view.View button = windows.get(windows.size() - 1);
        // A down and an up event at (5, 5), 50 ms apart, make a tap on the button.
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        // PptFloatManager is reached through getInstance, so the button is dismissed here and does
        // not stay among the window manager's views for later tests.
        com.elnoren.fanya.PptFloatManager.getInstance().dismiss();
        Intent opened = nextStarted();
        // The tap must open WebAppCommonViewer on the PPT URL given in the page's message.
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppCommonViewer.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://mooc1-api.example/ppt/7", ((com.elnoren.mobile.webapp.WebViewerParams)
                opened.getParcelableExtra("webViewerParams")).getUrl());
    }

    /**
     * The screen-cast remote: a page asks for the cast state (CLIENT_SCREEN_CAST_STATUS_CHANGED)
     * and gets the user's switch on the server; with the cast on, a class activity the user opens
     * (from the class's task page) goes to his screen.
     */
    @Test
    public void activityOpenedWhileCastingGoesToTheScreen() throws Exception {
        FanyaRoutes routes = FanyaRoutes.of(server);
        // The activity carries extra JSON with toScreen 1 and a screen URL. setScreenCast turns
        // this user's cast switch on, on the server.
        routes.addClassActivity("401", "501", "Quiz", 1, "{\"toScreen\":1,\"toScreenUrl\":\"http://mooc1-api.example/screen/9\"}");
        routes.setScreenCast(uid, 1);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        // Sessions for the two hosts the cast status check and the command use.
        AppStartTest.shareSession("https://x.example/");
        AppStartTest.shareSession("http://screen.elnoren.example/");
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
        // The message asks for the cast state. The app fetches the switch and answers the page
        // through jsBridge.trigger, which the wait looks for in the evaluated JavaScript.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(home, "CLIENT_SCREEN_CAST_STATUS_CHANGED", "{\"message\":\"\"}");
        for (int i = 0; i < 500 && !String.valueOf(shadowOf(home.getWebView()).getLastEvaluatedJavascript()).contains("CAST"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The answer must be exactly the trigger call carrying status 1, the switch seeded above.
        assertEquals("jsBridge.trigger('CLIENT_SCREEN_CAST_STATUS_CHANGED', {\"status\":1})",
                shadowOf(home.getWebView()).getLastEvaluatedJavascript());

        com.elnoren.mobile.fanya.ui.ClassTaskActivity.start(main, "501", "401", 2);
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTaskActivity.class, nextStarted()).setup().get();
        com.elnoren.mobile.fanya.ui.ClassTaskAdapter rows = (com.elnoren.mobile.fanya.ui.ClassTaskAdapter)
                ((com.yanzhenjie.recyclerview.SwipeRecyclerView) page.findViewById(com.elnoren.mobile.R.id.rv_task)).getOriginAdapter();
        // Three rows: two non-task rows, then the one task. That puts the task at position 2.
        for (int i = 0; i < 500 && rows.getItemCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((com.elnoren.mobile.fanya.ui.ClassTaskFragment) page.getSupportFragmentManager().findFragmentById(
                com.elnoren.mobile.R.id.fragment_container)).onTaskItemClick(rows.getItem(2));
        // Waits until the server has recorded a screen command for this user.
        for (int i = 0; i < 500 && routes.screenCommands(uid).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The command carries cmd toScreen, opt 1 and the activity's screen URL. The JSON writer
        // escapes each "/" as "\/", so the expected text has them escaped.
        assertEquals(java.util.Arrays.asList("{\"cmd\":\"toScreen\",\"content\":{\"opt\":1,\"url\":\"http:\\/\\/mooc1-api.example\\/screen\\/9\"}}"),
                routes.screenCommands(uid));
    }
    /**
     * Teacher10 teaches course 401 (classes 501 and 502): opens his course page as the chat's course
     * card opens it for a teacher, and waits for its class rows.
     */
    private FragmentActivity teacherCoursePage() throws Exception {
        // Shared entry for the teacher course tests. It adds teacher10 with Geometry (401) in
        // classes 501 and 502, logs in, and starts the course page the way the chat's course card
        // does. A test that uses it must not add teacher10 again.
        String teacher = server.addAccount("teacher10", "pass-10", "Teacher Ten");
        FanyaRoutes.of(server).addTeacherClass(teacher, "401", "Geometry", "501", "Class C");
        FanyaRoutes.of(server).addTeacherClass(teacher, "401", "Geometry", "502", "Class D");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher10", "pass-10");
        AppStartTest.shareSession("http://mooc1-api.example/");
        com.elnoren.mobile.fanya.CourseLauncher.launchTeacherCourse(main, "{\"courseid\":\"401\",\"coursename\":\"Geometry\"}");
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.TeacherCourseActivity.class, nextStarted()).setup().get();
        android.widget.ExpandableListAdapter rows = ((com.gartetor.refresh.PullToRefreshExpandableListView)
                page.findViewById(com.elnoren.mobile.R.id.lv_class)).getRefreshableView().getExpandableListAdapter();
        // Waits for both class groups. After about 5 s it returns the page even with fewer.
        for (int i = 0; i < 500 && rows.getGroupCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    /** A teacher's course page lists the classes of the course the server holds for him. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void teacherCoursePageListsItsClasses() throws Exception {
        FragmentActivity page = teacherCoursePage();
        android.widget.ExpandableListView list = ((com.gartetor.refresh.PullToRefreshExpandableListView)
                page.findViewById(com.elnoren.mobile.R.id.lv_class)).getRefreshableView();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Group 1 is the second class, Class D, and its tv_name must show that name.
        android.view.View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals("Class D", ((android.widget.TextView) row.findViewById(com.elnoren.mobile.R.id.tv_name)).getText().toString());
        list.setSelection(1); // scrolled past the course's menu to the first class
        AppStartTest.layOut(page); // the title and the classes on screen
        // The title must be on screen and the first row in view must have a height after layout.
        assertTrue(AppStartTest.onScreen(page.findViewById(com.elnoren.mobile.R.id.tvTitle)) && list.getChildAt(0).getHeight() > 0);
    }

    /**
     * The course page's tabs (the mission menu, the class's students, the class chat) stay on a 480x800 screen under
     * the title; the mission tab puts the mission menu over the class list.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void teacherCoursePageTabsShowAndSwitchThePage() throws Exception {
        FragmentActivity page = teacherCoursePage();
        // Saves a picture of the 480x800 screen under target, drawn with native graphics.
        AppStartTest.saveScreen(page, new java.io.File("target/teacher-course-tabs.png"));
        android.view.View title = page.findViewById(com.elnoren.mobile.R.id.tvTitle);
        // getLocationOnScreen fills [x, y], so a tab lies under the title when its y, at[1], is
        // greater than titleAt[1].
        int[] at = new int[2], titleAt = new int[2];
        title.getLocationOnScreen(titleAt);
        for (int tab : new int[] {com.elnoren.mobile.R.id.tv_mission, com.elnoren.mobile.R.id.tv_student, com.elnoren.mobile.R.id.tv_chat}) {
            android.widget.TextView label = page.findViewById(tab);
            label.getLocationOnScreen(at);
            // Every tab needs a text, must be on screen and must sit below the title.
            assertTrue(label.length() > 0 && AppStartTest.onScreen(label) && at[1] > titleAt[1]);
        }
        page.findViewById(com.elnoren.mobile.R.id.tv_mission).performClick();
        // Idles so the fragment transaction the mission tab starts commits before fl_operation is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment menu = page.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fl_operation);
        assertTrue(menu instanceof com.elnoren.mobile.fanya.ui.SuggestionFragment);
        AppStartTest.layOut(page);
        assertTrue(AppStartTest.onScreen(menu.getView()) && ((ListView) menu.getView()).getChildCount() > 0);
        android.graphics.Rect covered = new android.graphics.Rect(), classes = new android.graphics.Rect();
        menu.getView().getGlobalVisibleRect(covered);
        page.findViewById(com.elnoren.mobile.R.id.lv_class).getGlobalVisibleRect(classes);
        android.graphics.drawable.Drawable ground = menu.getView().getBackground(); // the menu hides the class list under it
        // The menu's visible area must contain the class list's area, and its background must be
        // opaque, so the list cannot show through.
        assertTrue(covered.contains(classes) && ground != null && ground.getOpacity() == android.graphics.PixelFormat.OPAQUE);
        AppStartTest.saveScreen(page, new java.io.File("target/teacher-course-mission-menu.png"));
    }

    /** A course with a single class opens on that class's mission tabs, not on a list of classes. */
    @Test
    public void teacherCourseOfOneClassShowsTheMissionTabs() throws Exception {
        String teacher = server.addAccount("teacher10", "pass-10", "Teacher Ten");
        // Only class 501 is added, so the page must go straight to the mission tabs.
        FanyaRoutes.of(server).addTeacherClass(teacher, "401", "Geometry", "501", "Class C");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher10", "pass-10");
        AppStartTest.shareSession("http://mooc1-api.example/");
        com.elnoren.mobile.fanya.CourseLauncher.launchTeacherCourse(main, "{\"courseid\":\"401\",\"coursename\":\"Geometry\"}");
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.TeacherCourseActivity.class, nextStarted()).setup().get();
        android.view.View tabs = page.findViewById(com.elnoren.mobile.R.id.tabs_mission);
        // tabs_mission becomes visible once the class list has loaded and found a single class.
        for (int i = 0; i < 500 && tabs.getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(android.view.View.VISIBLE, tabs.getVisibility());
    }

    /** The course page's search bar finds the course's classes by name. */
    @Test
    public void teacherSearchesTheCoursesClasses() throws Exception {
        // The search bar on the course page opens ClazzSearchActivity.
        teacherCoursePage().findViewById(com.elnoren.mobile.R.id.search_bar).performClick();
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.ClazzSearchActivity.class, nextStarted()).setup().get();
        com.elnoren.mobile.app.SearchBar bar = (com.elnoren.mobile.app.SearchBar)
                ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // "d" matches Class D only; Class C and the course name Geometry have no "d". So one hit.
        bar.keywordView.setText("d");
        bar.keywordView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = search.findViewById(com.elnoren.mobile.R.id.lv_clazz);
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getOriginAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The row's name view sits inside the swipe frame's content. startsWith allows for text
        // after the class name.
        android.widget.TextView name = (android.widget.TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(0))
                .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content)).getChildAt(0)).getChildAt(0);
        assertTrue(name.getText().toString().startsWith("Class D"));
    }

    /** A class deleted (archived) from the search's results stays out of the next keyword's results. */
    @Test
    public void aClassDeletedInTheSearchStaysOutOfTheNextSearch() throws Exception {
        teacherCoursePage().findViewById(com.elnoren.mobile.R.id.search_bar).performClick();
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.ClazzSearchActivity.class, nextStarted()).setup().get();
        com.elnoren.mobile.app.SearchBar bar = (com.elnoren.mobile.app.SearchBar)
                ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = search.findViewById(com.elnoren.mobile.R.id.lv_clazz);
        bar.keywordView.setText("d");
        bar.keywordView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView
                .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right)).getChildAt(1).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits until the archived class has left the results.
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() > 0; i++) { // Class D is archived
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getOriginAdapter().getItemCount());
        // "class" matches both class names, but only Class C may come back, so the archived class
        // stays out of later searches.
        bar.keywordView.setText("class");
        bar.keywordView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getOriginAdapter().getItemCount());
    }

    /** A found class's name opens its chat, and the course's classes stay there for the next keyword's search. */
    @Test
    public void aClassChatOpenedFromTheSearchLeavesTheClassesToSearch() throws Exception {
        teacherCoursePage().findViewById(com.elnoren.mobile.R.id.search_bar).performClick();
        FragmentActivity search = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.ClazzSearchActivity.class, nextStarted()).setup().get();
        com.elnoren.mobile.app.SearchBar bar = (com.elnoren.mobile.app.SearchBar)
                ((ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = search.findViewById(com.elnoren.mobile.R.id.lv_clazz);
        bar.keywordView.setText("d");
        bar.keywordView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content))
                .getChildAt(0)).getChildAt(0).performClick();
        assertEquals(com.elnoren.mobile.chat.ui.CourseChatActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the chat has opened, "class" must still find both classes, so opening the chat
        // left the course's classes in place for searching.
        bar.keywordView.setText("class");
        bar.keywordView.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getOriginAdapter().getItemCount());
    }

    /** The course page's "courseware" item lists the course's courseware folders and files from the server; a file is deleted there. */
    @Test
    public void coursewareOfTheCourseListsItsFolders() throws Exception {
        // Course 401 gets Week 1 (added with type 4) and Intro.ppt (type 0) at parent 0. Course
        // 402's entry must not be listed.
        FanyaRoutes.of(server).addPpt("401", 0, "Week 1", 4);
        FanyaRoutes.of(server).addPpt("401", 0, "Intro.ppt", 0);
        FanyaRoutes.of(server).addPpt("402", 0, "Other course", 0);
        android.support.v7.widget.RecyclerView items = teacherCoursePage().findViewById(com.elnoren.mobile.R.id.rv_header);
        // Session for the host the courseware requests use.
        AppStartTest.shareSession("https://api.example/");
        items.measure(0, 0);
        // Laying out the header RecyclerView gives position 0, the courseware entry, a view
        // holder.
        items.layout(0, 0, 400, 400);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        FragmentActivity ppt = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassPPTActivity.class, nextStarted()).setup().get();
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = ppt.findViewById(com.elnoren.mobile.R.id.rv_ppt);
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getOriginAdapter().getItemCount());

        // A file's swipe menu deletes it on the server.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.findViewHolderForAdapterPosition(list.getHeaderCount() + 1).itemView
                .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right)).getChildAt(4).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits until the list is down to one row after the delete.
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() > 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server's root (parent 0) must keep only Week 1, and the list must show one row.
        assertEquals(java.util.Arrays.asList("Week 1"), FanyaRoutes.of(server).pptTitles("401", 0));
        assertEquals(1, list.getOriginAdapter().getItemCount());
    }

    /**
     * Moving a courseware file opens the folder picker; while it holds no folders (its list, on learning.example, is not
     * served, as when offline), a folder the teacher creates there is listed under the root.
     */
    @Test
    public void emptyFolderPickerTakesANewFolder() throws Exception {
        FanyaRoutes.of(server).addPpt("401", 0, "Intro.ppt", 0);
        android.support.v7.widget.RecyclerView items = teacherCoursePage().findViewById(com.elnoren.mobile.R.id.rv_header);
        AppStartTest.shareSession("https://api.example/");
        items.measure(0, 0);
        items.layout(0, 0, 400, 400);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        FragmentActivity ppt = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassPPTActivity.class, nextStarted()).setup().get();
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = ppt.findViewById(com.elnoren.mobile.R.id.rv_ppt);
        for (int i = 0; i < 500 && list.getOriginAdapter().getItemCount() < 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView
                .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right)).getChildAt(2).performClick();
        // The picker is started from ClassPPTActivity for a result, so its intent comes from that
        // activity's shadow, not from the application's queue.
        FragmentActivity picker = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.PptFolderListActivity.class,
                shadowOf(ppt).getNextStartedActivityForResult().intent).setup().get();
        ((com.elnoren.library.widget.CToolbar) picker.findViewById(com.elnoren.mobile.R.id.toolBar)).getRightAction().performClick();
        com.elnoren.mobile.fanya.ClassPPT created = new com.elnoren.mobile.fanya.ClassPPT();
        created.setTitle("Week 2");
        created.setType(4);
        // The new-folder screen's answer is given by hand as RESULT_OK with a ClassPPT under
        // "folder", titled Week 2 with type 4.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("folder", created));
        com.elnoren.mobile.fanya.ui.FolderAdapter folders = (com.elnoren.mobile.fanya.ui.FolderAdapter)
                ((com.yanzhenjie.recyclerview.SwipeRecyclerView) picker.findViewById(com.elnoren.mobile.R.id.rv_ppt)).getOriginAdapter();
        // Two rows: the root row, then Week 2 under it.
        assertEquals(2, folders.getItemCount());
        assertEquals("Week 2", folders.getItem(1).getTitle());
    }

    /** The course page's "chapters" item lists the course's chapters for editing; deleting one deletes it on the server. */
    @Test
    public void teacherDeletesAChapter() throws Exception {
        FanyaRoutes.of(server).addChapter("401", "7001", "1", "Sets", "open");
        FanyaRoutes.of(server).addChapter("401", "7002", "2", "Maps", "open");
        FragmentActivity page = teacherCoursePage();
        android.support.v7.widget.RecyclerView items = page.findViewById(com.elnoren.mobile.R.id.rv_header);
        items.measure(0, 0);
        items.layout(0, 0, 400, 400);
        // Header position 1 is the chapters entry, which opens TeacherCourseKnowledgeActivity.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        FragmentActivity chapters = Robolectric.buildActivity(
                com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity.class, nextStarted()).setup().get();
        ListView list = chapters.findViewById(com.elnoren.mobile.R.id.listView);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 500 && rows.getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.view.ViewGroup row = (android.view.ViewGroup) rows.getView(0, null, list);
        // The last child of row 0 (Sets) is its delete control, which opens a ConfirmDialog.
        row.getChildAt(row.getChildCount() - 1).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getPositiveButton().performClick();
        for (int i = 0; i < 500 && rows.getCount() > 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server must keep only Maps for course 401, and the list's first row must now be
        // Maps.
        assertEquals(java.util.Arrays.asList("Maps"), FanyaRoutes.of(server).chapterNames("401"));
        assertEquals("Maps", ((com.elnoren.fanya.common.model.Knowledge) rows.getItem(0)).name);
    }
    /** A teacher makes a member of a class its assistant from the roster's swipe menu, then cancels it again. */
    @Test
    public void teacherSetsAndCancelsAClassAssistant() throws Exception {
        // Option 2 gives the roster's swipe menu the assistant entry as child 0.
        openGroupRoster(2);
        AppStartTest.shareSession("https://mobile.elnoren.example/");
        android.support.v7.widget.RecyclerView list = rosterPage.findViewById(com.elnoren.mobile.R.id.rvStudnetlist);
        com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter rows = (com.elnoren.mobile.fanya.ui.TeacherClassManageAdapter)
                ((com.yanzhenjie.recyclerview.SwipeRecyclerView) list).getOriginAdapter();
        com.elnoren.mobile.fanya.model.ClassManageStudent ann = (com.elnoren.mobile.fanya.model.ClassManageStudent) rows.getItem(rows.getHeaderCount());
        // The same first menu entry is clicked twice. The first click must set Ann's role to 3 on
        // the server and in her list item, and the second must set it to 4.
        for (int role : new int[]{3, 4}) {
            // Each pass resets the tap guard and lays the list out again, so the second click is
            // not dropped and reaches a fresh view holder.
            AppStartTest.resetTapGuard();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            android.view.ViewGroup menu = list.findViewHolderForAdapterPosition(rows.getHeaderCount()).itemView
                    .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right);
            menu.getChildAt(0).performClick();
            // ann is the list's own item object. The wait ends when the answer has updated its
            // role.
            for (int i = 0; i < 500 && ann.getRole() != role; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(role, FanyaRoutes.of(server).classPersonRole("501", "7001"));
            assertEquals(role, ann.getRole());
        }
    }
    /** The course page's manage button opens the course settings, which list the course's teachers from the server. */
    @Test
    public void courseSettingsListTheTeachers() throws Exception {
        FragmentActivity page = teacherCoursePage();
        AppStartTest.shareSession("https://mobile.elnoren.example/");
        // btnRight on the course page opens TeacherCourseMangeActivity.
        page.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        Activity settings = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.TeacherCourseMangeActivity.class, nextStarted()).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // Three items are expected, and position 1 shows the course's teacher, Teacher Ten.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Teacher Ten", ((android.widget.TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(com.elnoren.mobile.R.id.tv_name)).getText().toString());
    }

    /** The course page's "resource" item opens the course's data; waits for its first rows (the top folder's). */
    private FragmentActivity teacherDataPage(int rows) throws Exception {
        // Header position 2 is the resource entry. rows is how many rows to wait for; with 0 it
        // does not wait.
        android.support.v7.widget.RecyclerView items = teacherCoursePage().findViewById(com.elnoren.mobile.R.id.rv_header);
        items.measure(0, 0);
        items.layout(0, 0, 400, 400);
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        FragmentActivity data = Robolectric.buildActivity(
                com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity.class, nextStarted()).setup().get();
        for (int i = 0; i < 500 && dataRows(data).getItemCount() < rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data;
    }

    /**
     * The data list is a SwipeRecyclerView, and its origin adapter holds only the data rows,
     * without headers.
     */
    private static android.support.v7.widget.RecyclerView.Adapter dataRows(Activity data) {
        return ((com.yanzhenjie.recyclerview.SwipeRecyclerView) data.findViewById(com.elnoren.mobile.R.id.resourceList)).getOriginAdapter();
    }

    /** Hands a screen's result back to the data page, and waits for its list to hold that many rows. */
    private static void returnTo(FragmentActivity data, Intent started, Activity screen, int rows) throws Exception {
        // Waits until the screen has finished. Its result is only complete then.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Hands the screen's result code and intent to the data page for the request in started,
        // then waits until the list holds exactly rows rows. After about 5 s it returns either
        // way.
        shadowOf(data).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        for (int i = 0; i < 500 && dataRows(data).getItemCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A teacher makes a data folder from the data page's menu: the server holds it and the page lists it. */
    @Test
    public void teacherMakesADataFolder() throws Exception {
        // The course has no data yet, so no wait is needed.
        FragmentActivity data = teacherDataPage(0);
        data.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 2 of btnRight's popup opens TeacherDataFolderActivity.
        menu.getChildAt(2).performClick();
        Intent started = nextStarted();
        Activity folder = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.TeacherDataFolderActivity.class, started).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) folder.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) form.getChildAt(0)).setText("Slides");
        // The form's last child submits the name typed in its first child.
        form.getChildAt(form.getChildCount() - 1).performClick();
        returnTo(data, started, folder, 1);
        // The server must hold Slides at the top level (parent 0), and the page's first row must
        // show it.
        assertEquals(java.util.Arrays.asList("Slides"), FanyaRoutes.of(server).dataNames("401", 0));
        assertEquals("Slides", ((com.elnoren.fanya.aphone.ui.course.CourseResourceDataAdapter) dataRows(data)).getDataName(0));
    }

    /** A teacher moves a file of the course's data into a folder from the file's swipe menu; the folder then lists it. */
    @Test
    public void teacherMovesADataFileIntoAFolder() throws Exception {
        FanyaRoutes routes = FanyaRoutes.of(server);
        // addData returns the new item's id, and the folder's id is used to read its contents
        // later. The file's content is the JSON object given.
        long slides = routes.addData("401", 0, "100000017", "Slides", "1");
        routes.addData("401", 0, "100000019", "week1.pdf", "{\"id\":\"obj1\",\"objectId\":\"obj1\",\"name\":\"week1.pdf\",\"suffix\":\"pdf\"}");
        FragmentActivity data = teacherDataPage(2);
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = data.findViewById(com.elnoren.mobile.R.id.resourceList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        AppStartTest.resetTapGuard();
        ((ViewGroup) list.findViewHolderForAdapterPosition(list.getHeaderCount() + 1).itemView
                .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right)).getChildAt(1).performClick();
        Intent started = nextStarted();
        Activity move = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.MoveCourseDataActivity.class, started).setup().get();
        ListView folders = (ListView) ((ViewGroup) ((ViewGroup) move.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < 500 && folders.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Folder 0 is Slides, the only folder, so week1.pdf moves into it.
        folders.performItemClick(null, 0, 0);
        // Afterwards the top level must show one row, the folder.
        returnTo(data, started, move, 1);
        // The server must list week1.pdf under Slides and only Slides at the top level.
        assertEquals(java.util.Arrays.asList("week1.pdf"), routes.dataNames("401", slides));
        assertEquals(java.util.Arrays.asList("Slides"), routes.dataNames("401", 0));

        // The folder opens on what it now holds.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView
                .findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content)).getChildAt(0).performClick();
        // Clicking the folder row opens FolderChildListActivity, which must fetch and show
        // week1.pdf.
        FragmentActivity folder = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.FolderChildListActivity.class, nextStarted()).setup().get();
        for (int i = 0; i < 500 && dataRows(folder).getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("week1.pdf", ((com.elnoren.fanya.aphone.ui.course.CourseResourceDataAdapter) dataRows(folder)).getDataName(0));
    }

    /** An app among the course's data opens its related page from its row's "related" entry. */
    @Test
    public void teacherOpensTheRelatedPageOfADataApp() throws Exception {
        // The returned id must appear in the related page's URL. The assertion checks
        // "resourceId=" + id + "&" so that a longer id with the same leading digits cannot match.
        long app = FanyaRoutes.of(server).addData("401", 0, "100000001", "Reading", "{\"cataid\":100000001,\"name\":\"Reading\"}");
        FragmentActivity data = teacherDataPage(1);
        com.yanzhenjie.recyclerview.SwipeRecyclerView list = data.findViewById(com.elnoren.mobile.R.id.resourceList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(list.getHeaderCount()).itemView.findViewById(com.elnoren.mobile.R.id.tv_related).performClick();
        assertTrue(((com.elnoren.mobile.webapp.WebViewerParams) nextStarted().getParcelableExtra("webViewerParams"))
                .getUrl().contains("resourceId=" + app + "&"));
    }

    /**
     * A teacher uploads a file into the course's data: the empty page's add link, "file", "local file", the
     * picker uploads the ticked file to his cloud disk, and the page adds it to the course.
     */
    @Test
    public void teacherUploadsADataFile() throws Exception {
        FragmentActivity data = teacherDataPage(0);
        AppStartTest.shareSession("https://mobile.elnoren.example/");
        AppStartTest.shareSession("https://clouddisk.example/");
        // A file at the root of external storage, so the local file picker lists it.
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "week2.txt").toPath(), "Sets".getBytes());
        // On an empty page noDataTv opens the attach popup, whose first page's item 2 is "file".
        data.findViewById(com.elnoren.mobile.R.id.noDataTv).performClick();
        android.support.v4.view.ViewPager attach = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.elnoren.mobile.R.id.vp_operation);
        ((android.widget.GridView) attach.getAdapter().instantiateItem(attach, 0)).performItemClick(null, 2, 2);
        android.support.v7.widget.RecyclerView sources = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.elnoren.mobile.R.id.rv_options);
        sources.measure(0, 0);
        sources.layout(0, 0, 480, 800);
        // Position 1 of the file sources is the local file picker.
        sources.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = nextStarted();
        Activity picker = Robolectric.buildActivity(com.elnoren.mobile.clouddisk.ui.FileManagerActivity.class, started).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) screen.getChildAt(1);
        // Ticks the row whose item equals the file name, whatever its position.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("week2.txt".equals(files.getAdapter().getItem(i))) {
                files.performItemClick(null, i, i);
            }
        }
        // Child 2 of the picker's screen confirms. The file goes to the teacher's cloud disk and
        // the page then adds it to the course.
        screen.getChildAt(2).performClick();
        // The page must list one item, and the server's top level must hold week2.txt.
        returnTo(data, started, picker, 1);
        assertEquals(java.util.Arrays.asList("week2.txt"), FanyaRoutes.of(server).dataNames("401", 0));
        assertEquals("week2.txt", ((com.elnoren.fanya.aphone.ui.course.CourseResourceDataAdapter) dataRows(data)).getDataName(0));
    }

    /**
     * A teacher takes a photo for the course's data from the empty page's add link; the data page is made again while
     * the camera is in front (its process ended), and the photo still goes to the upload list.
     */
    @Test
    public void dataPhotoTakenWhileThePageIsRecreatedGoesToTheUploadList() throws Exception {
        android.support.v7.widget.RecyclerView items = teacherCoursePage().findViewById(com.elnoren.mobile.R.id.rv_header);
        items.measure(0, 0);
        items.layout(0, 0, 400, 400);
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent opened = nextStarted();
        org.robolectric.android.controller.ActivityController<com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity> page =
                Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity.class, opened).setup();
        // Camera and storage permissions are granted and storage is mounted, so the camera entry
        // starts the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        page.get().findViewById(com.elnoren.mobile.R.id.noDataTv).performClick();
        android.support.v4.view.ViewPager attach = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.elnoren.mobile.R.id.vp_operation);
        ((android.widget.GridView) attach.getAdapter().instantiateItem(attach, 0)).performItemClick(null, 4, 4);
        // The capture intent is recorded on the page's own shadow, which also gives its request
        // code for the result below.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Drops the starts also recorded on the application's queue, so nextStarted later returns
        // the start that follows the photo.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Bundle state = new Bundle();
        // The saved state is kept and the page is destroyed, which is what happens when the
        // process ends while the camera is in front.
        page.saveInstanceState(state).pause().stop().destroy();
        // The page is built again from the same intent and the saved state.
        FragmentActivity again = Robolectric.buildActivity(
                com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity.class, opened).setup(state).get();
        // The camera result arrives with no data intent, as a capture that writes to EXTRA_OUTPUT
        // returns it. The page has to find the photo through what it restored.
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // The upload list's selectImage must hold the photo. Its file name must equal the last
        // path segment of the EXTRA_OUTPUT given to the camera.
        java.util.ArrayList<com.gartetor.common.ImageItem> photos = nextStarted().getParcelableArrayListExtra("selectImage");
        assertEquals(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getLastPathSegment(),
                new java.io.File(photos.get(0).getImagePath()).getName());
    }

    /** A teacher ticks two files on the data page's batch edit and moves both into a folder he picks (CourseMoveHelper). */
    @Test
    public void teacherMovesTwoDataFilesAtOnce() throws Exception {
        FanyaRoutes routes = FanyaRoutes.of(server);
        long slides = routes.addData("401", 0, "100000017", "Slides", "1");
        routes.addData("401", 0, "100000019", "week1.pdf", "{\"id\":\"obj1\",\"name\":\"week1.pdf\"}");
        routes.addData("401", 0, "100000019", "week2.pdf", "{\"id\":\"obj2\",\"name\":\"week2.pdf\"}");
        FragmentActivity data = teacherDataPage(3);
        // Child 1 of btnRight's popup opens TeacherBatchEditDataActivity.
        data.findViewById(com.elnoren.mobile.R.id.btnRight).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        Activity batch = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.TeacherBatchEditDataActivity.class, nextStarted()).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) batch.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) screen.getChildAt(1)).performItemClick(null, 1, 1);
        ((ListView) screen.getChildAt(1)).performItemClick(null, 2, 2);
        ((ViewGroup) screen.getChildAt(2)).getChildAt(0).performClick();
        Activity move = Robolectric.buildActivity(com.elnoren.fanya.aphone.ui.course.MoveCourseDataActivity.class, nextStarted()).setup().get();
        ListView folders = (ListView) ((ViewGroup) ((ViewGroup) move.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < 500 && folders.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Folder 0 is Slides. The batch page finishes once both moves are done.
        folders.performItemClick(null, 0, 0);
        for (int i = 0; i < 500 && !batch.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both files must be under Slides in the order added, and only Slides at the top level.
        assertEquals(java.util.Arrays.asList("week1.pdf", "week2.pdf"), routes.dataNames("401", slides));
        assertEquals(java.util.Arrays.asList("Slides"), routes.dataNames("401", 0));
    }

    /**
     * The class page's add-member button (CLIENT_ADD_MEMBER) opens the add screen; the contact a teacher types there
     * opens the student page (fetchStuDetail), which shows the account of that contact, as the page's web view loads it.
     */
    @Test
    public void addMemberPageShowsTheAccountOfATypedContact() throws Exception {
        String teacher = server.addAccount("teacher11", "pass-11", "Teacher Eleven");
        // The phone number is set on student6's account, so typing it finds that account.
        server.account("student6").phone = "5550106";
        FanyaRoutes.of(server).addTeacherClass(teacher, "401", "Geometry", "501", "Class C");
        // ann7 is already in the class, so the account found is not the only person in it.
        FanyaRoutes.of(server).addClassPerson("501", server.addAccount("ann7", "pass-7", "Ann"), "Ann", 0);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher11", "pass-11");
        AppStartTest.shareSession("http://mobile.example/");
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_ADD_MEMBER", "{\"showType\":1,\"data\":{\"classId\":\"501\",\"courseId\":\"401\"}}");
        // CLIENT_ADD_MEMBER starts AddStudentActivity for a result from the launcher, so the
        // intent comes from main's shadow.
        FragmentActivity screen = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.AddStudentActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        android.view.View form = screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ((android.widget.EditText) form.findViewById(com.elnoren.mobile.R.id.etContact)).setText("5550106");
        // btnAddFromContact looks up the typed contact and starts the student page for a result.
        form.findViewById(com.elnoren.mobile.R.id.btnAddFromContact).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        android.webkit.WebView web = page.getViewerFragment().getWebView();
        String url = null;
        // Polls until the web view has been given a URL. It stays null until the page's request is
        // built.
        for (int i = 0; i < 500 && url == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf(web).getLastLoadedUrl();
        }
        // The page is fetched with the app's cookies. Its HTML must list Student Six with the
        // typed number.
        assertTrue(pageText(url).contains(">Student Six 5550106</li>"));
    }

    /**
     * The class invite dialog a page opens (CLIENT_SHOW_CUSTOMER_DIALOG) while the user casts puts the class's invite
     * page on his screen (resourceToScreen); closing the dialog takes it off again.
     */
    @Test
    public void classInviteOpenedWhileCastingGoesToTheScreen() throws Exception {
        FanyaRoutes routes = FanyaRoutes.of(server);
        // The class id 8801 is what the invite URL must carry.
        routes.addStudent(uid, "8801", "Class A", "7701", "Mechanics", "Teacher Four");
        routes.setScreenCast(uid, 1);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        AppStartTest.shareSession("https://x.example/");
        AppStartTest.shareSession("http://screen.elnoren.example/");
        // Session for the mooc host the invite page is on.
        AppStartTest.shareSession("http://mooc.example/");
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
        // Casting is turned on the same way startCasting does, before the dialog is opened.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(home, "CLIENT_SCREEN_CAST_STATUS_CHANGED", "{\"message\":\"\"}");
        for (int i = 0; i < 500 && !String.valueOf(shadowOf(home.getWebView()).getLastEvaluatedJavascript()).contains("CAST"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(home, "CLIENT_SHOW_CUSTOMER_DIALOG", "{\"type\":1,\"data\":{\"clazzId\":\"8801\"}}");
        android.app.Dialog dialog = null;
        // The wait ends only when the latest dialog is an InviteQrDialog and a screen command has
        // been recorded.
        for (int i = 0; i < 500 && (!(dialog instanceof com.elnoren.fanya.aphone.view.InviteQrDialog) || routes.screenCommands(uid).isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        com.google.gson.JsonObject shown = com.google.gson.JsonParser.parseString(routes.screenCommands(uid).get(0)).getAsJsonObject();
        // The first command must have opt 1, and its first URL must end with the class's invite
        // path for id 8801 and this user.
        assertEquals(1, shown.get("opt").getAsInt());
        // "urls" goes as a JSON list (ScreenCastController2.buildSlideJson).
        assertTrue(shown.get("urls").getAsJsonArray().get(0).getAsString().endsWith("/apis/course/classInviteCode?id=8801&uid=" + uid));
        // Dismissing the dialog must record a second command, this time with opt 0.
        dialog.dismiss();
        for (int i = 0; i < 500 && routes.screenCommands(uid).size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, com.google.gson.JsonParser.parseString(routes.screenCommands(uid).get(1)).getAsJsonObject().get("opt").getAsInt());
    }

    /** The positions of a list's items of a type, once it shows any. */
    private static java.util.List<Integer> itemsOf(ListView list, Class<?> type) throws InterruptedException {
        // Positions are list positions, headers included, so getItemAtPosition and
        // performItemClick can use them directly.
        java.util.List<Integer> found = new java.util.ArrayList<>();
        // It sleeps and idles before every check and returns as soon as any match is found.
        // Callers that need more rows call it again; after about 5 s it returns an empty list.
        for (int i = 0; i < 500 && found.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (int at = 0; list.getAdapter() != null && at < list.getAdapter().getCount(); at++) {
                if (type.isInstance(list.getItemAtPosition(at))) {
                    found.add(at);
                }
            }
        }
        return found;
    }

    /** A long press on the course list opens its batch edit, which deletes the class ticked there: the server's list keeps the other. */
    @Test
    public void courseListBatchEditDeletesATickedClass() throws Exception {
        // Two classes for this user. The batch edit deletes Writing, so only Algebra, class 301,
        // may remain.
        ResourceRoutes.of(server).addClass(uid, "201", "301", "Algebra");
        ResourceRoutes.of(server).addClass(uid, "202", "302", "Writing");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        AppStartTest.shareSession("http://learn.example/");
        AppStartTest.shareSession("http://mobile.example/");
        // handleProtocol must report the message as handled, and the app must start the my-courses
        // host.
        assertTrue(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main).handleProtocol("CLIENT_OPEN_MYLESSONRES", "{}"));
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, nextStarted()).setup().get();
        ListView list = host.findViewById(com.elnoren.mobile.R.id.lv_course);
        java.util.List<Integer> classes = itemsOf(list, com.elnoren.mobile.resource.Resource.class);
        // The long-click listener is called directly on the first class row, which opens
        // CourseListEditorActivity.
        list.getOnItemLongClickListener().onItemLongClick(list, null, classes.get(0), classes.get(0));
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.resource.CourseListEditorActivity.class, nextStarted()).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ListView rows = (ListView) screen.getChildAt(0);
        for (int i = 0; i < 500 && (rows.getAdapter() == null || rows.getAdapter().getCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int writing = 0;
        // Finds the row whose item is the string "Writing", whatever its position.
        while (!"Writing".equals(rows.getAdapter().getItem(writing))) {
            writing++;
        }
        // Ticks Writing. Child 1 of the screen's second child is the delete button.
        rows.performItemClick(null, writing, writing);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
        for (int i = 0; i < 500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server must keep one course, with class id 301.
        assertEquals(1, ResourceRoutes.of(server).courses(uid).size());
        assertEquals("301", ResourceRoutes.of(server).courses(uid).get(0).classId);
    }

    /**
     * A note opened from the notes tab's feed while the user casts goes to his screen (noteToScreen); a tap on the note's
     * cast remote moves it there (scroll), and closing the note takes it off.
     */
    @Test
    public void noteOpenedWhileCastingGoesToTheScreen() throws Exception {
        String friend = server.addAccount("friend6", "pass-16", "Friend Six");
        // NoteRoutes.addNote is static and takes no server. The note's id, note-s6, is the panelId
        // of the commands asserted below.
        NoteRoutes.addNote(friend, "Friend Six", "note-s6", "Slides", "");
        FanyaRoutes routes = FanyaRoutes.of(server);
        routes.setScreenCast(uid, 1);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        // Sessions for every host the cast switch, screen commands, notes and group feed use.
        for (String host : new String[]{"https://x.example/", "http://screen.elnoren.example/", "http://notes.example/", "http://group.example/"}) {
            AppStartTest.shareSession(host);
        }
        startCasting(main);
        android.widget.RadioGroup tabs = main.findViewById(com.elnoren.mobile.R.id.main_tab_bar);
        // Selects the notes tab by the tag on its button. Idling lets the tab's fragment be
        // attached before it is read by that tag.
        tabs.check(tabs.findViewWithTag("note").getId());
        shadowOf(Looper.getMainLooper()).idle();
        ListView feed = main.getSupportFragmentManager().findFragmentByTag("note").getView().findViewById(com.elnoren.mobile.R.id.listView);
        // Waits for the first feed row that holds a DynamicDataInfo and opens that note.
        java.util.List<Integer> notes = itemsOf(feed, com.elnoren.mobile.group.DynamicDataInfo.class);
        feed.performItemClick(null, notes.get(0), notes.get(0));
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.note.ui.ShowNoteActivity> note =
                Robolectric.buildActivity(com.elnoren.mobile.note.ui.ShowNoteActivity.class, nextStarted()).setup();
        // Opening the note while casting must record the first command, noteToScreen with page 1.
        for (int i = 0; i < 500 && routes.screenCommands(uid).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.view.View remote = note.get().findViewById(com.elnoren.mobile.R.id.rocker_view);
        long t = android.os.SystemClock.uptimeMillis();
        // A tap in the middle of rocker_view: down and up at the same point, 50 ms apart.
        float x = remote.getWidth() / 2f; // a tap on the pad's middle
        float y = remote.getHeight() / 2f;
        remote.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        remote.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 500 && routes.screenCommands(uid).size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Closing the note must record the third command, noteToScreen with page 0.
        note.pause().stop().destroy();
        for (int i = 0; i < 500 && routes.screenCommands(uid).size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{\"cmd\":\"noteToScreen\",\"panelId\":\"note-s6\",\"page\":\"1\"}", routes.screenCommands(uid).get(0));
        com.google.gson.JsonObject moved = com.google.gson.JsonParser.parseString(routes.screenCommands(uid).get(1)).getAsJsonObject();
        // The tap's command is a scroll for this note. Its resType and direction are compared as
        // the remote sends them.
        assertEquals("scroll 3 note-s6 -1", moved.get("cmd").getAsString() + " " + moved.get("resType").getAsString() + " "
                + moved.get("uuid").getAsString() + " " + moved.get("direction").getAsString());
        assertEquals("{\"cmd\":\"noteToScreen\",\"panelId\":\"note-s6\",\"page\":\"0\"}", routes.screenCommands(uid).get(2));
    }

    /** A notice opened from the messages tab's inbox while the user casts goes to his screen (noticeToScreen); closing it takes it off. */
    @Test
    public void noticeOpenedWhileCastingGoesToTheScreen() throws Exception {
        String teacher = server.addAccount("teacher12", "pass-12", "Teacher Twelve");
        // addNotice returns the notice's id, and the panelId of its commands is "n" followed by
        // that id.
        int id = NotifyRoutes.addNotice(teacher, "Teacher Twelve", java.util.Arrays.asList(uid), "Exam on Friday", "Room 4");
        FanyaRoutes routes = FanyaRoutes.of(server);
        routes.setScreenCast(uid, 1);
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        for (String host : new String[]{"https://x.example/", "http://screen.elnoren.example/", "http://notice.elnoren.example/"}) {
            AppStartTest.shareSession(host);
        }
        startCasting(main);
        android.widget.RadioGroup tabs = main.findViewById(com.elnoren.mobile.R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId());
        shadowOf(Looper.getMainLooper()).idle();
        ListView conversations = main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(com.elnoren.mobile.R.id.lvMessage);
        // inbox stays -1 until a ConversationInfo of TYPE_NOTICE appears. The inner loop keeps the
        // last matching position.
        int inbox = -1;
        for (int i = 0; i < 500 && inbox < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (int at = 0; at < conversations.getCount(); at++) {
                Object item = conversations.getItemAtPosition(at);
                inbox = item instanceof com.elnoren.mobile.chat.ConversationInfo && ((com.elnoren.mobile.chat.ConversationInfo) item).getType()
                        == com.elnoren.mobile.chat.ConversationInfo.TYPE_NOTICE ? at : inbox;
            }
        }
        conversations.performItemClick(null, inbox, inbox);
        ListView notices = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeListActivity.class, nextStarted()).setup().get()
                .findViewById(com.elnoren.mobile.R.id.listView);
        // Opens the first row that holds a NoticeInfo.
        java.util.List<Integer> rows = itemsOf(notices, com.elnoren.mobile.notify.NoticeInfo.class);
        notices.performItemClick(null, rows.get(0), rows.get(0));
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.notify.ui.NoticeBodyActivity> notice =
                Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeBodyActivity.class, nextStarted()).setup();
        // Opening the notice must record noticeToScreen with page 1, and closing it must record
        // the same panel with page 0.
        for (int i = 0; i < 500 && routes.screenCommands(uid).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        notice.pause().stop().destroy();
        for (int i = 0; i < 500 && routes.screenCommands(uid).size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList("{\"cmd\":\"noticeToScreen\",\"panelId\":\"n" + id + "\",\"page\":\"1\"}",
                "{\"cmd\":\"noticeToScreen\",\"panelId\":\"n" + id + "\",\"page\":\"0\"}"), routes.screenCommands(uid));
    }

    /** A page opens a class group's mission in the editor (CLIENT_CLASS_GROUP_TASK): what is saved there comes back when the page opens it again. */
    @Test
    public void aMissionSavedInTheEditorOpensAgainWithItsTitle() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        AppStartTest.shareSession("http://mobile.example/");
        // needLoad 0 opens an empty editor for the key mission-f6.
        com.elnoren.mobile.editor.MissionEditorFragment editor = openMission(main, "{\"key\":\"mission-f6\",\"needLoad\":0}");
        ((android.widget.EditText) editor.findViewById(com.elnoren.mobile.R.id.ed_editor_title)).setText("Survey the pond");
        editor.findViewById(com.elnoren.mobile.R.id.btnSubmit).performClick();
        // After submit the editor evaluates two scripts in the web view, and they are answered in
        // order: first with an empty JSON string, then with the body HTML.
        com.elnoren.mobile.webapp.WebAppJobsTest.answerEditorScript(editor.getWebView(), "\"\"");
        com.elnoren.mobile.webapp.WebAppJobsTest.answerEditorScript(editor.getWebView(), "<p>Count the frogs</p>");
        // The editor's activity finishes once the save has gone through.
        for (int i = 0; i < 500 && !editor.getActivity().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(editor.getActivity().isFinishing());

        // needLoad 1 opens the same key and asks for what was saved.
        com.elnoren.mobile.editor.MissionEditorFragment again = openMission(main, "{\"key\":\"mission-f6\",\"needLoad\":1}");
        android.webkit.WebView page = again.getWebView();
        // Robolectric loads nothing, so the finished-page callback is called by hand to let the
        // editor fill itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl()); // the editor page has loaded
        android.widget.EditText title = again.getActivity().findViewById(com.elnoren.mobile.R.id.ed_editor_title);
        // Waits until the saved title has been filled into ed_editor_title.
        for (int i = 0; i < 500 && title.length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Survey the pond", title.getText().toString());
    }

    /** The mission editor a page's CLIENT_CLASS_GROUP_TASK opens. */
    private static com.elnoren.mobile.editor.MissionEditorFragment openMission(FragmentActivity main, String json) throws Exception {
        // Each call posts the message again and builds a new SwipeBackFragmentContainerActivity
        // from the start it records.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main), "CLIENT_CLASS_GROUP_TASK", json);
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.mobile.app.SwipeBackFragmentContainerActivity.class, nextStarted()).setup().get();
        return (com.elnoren.mobile.editor.MissionEditorFragment) host.getSupportFragmentManager().findFragmentById(com.elnoren.mobile.R.id.fragment_container);
    }

    /** Turns the cast on as a page does (CLIENT_SCREEN_CAST_STATUS_CHANGED), once the page has the user's switch from the server. */
    private static void startCasting(FragmentActivity main) throws Exception {
        // The wait ends when the page has been answered with a script that contains "CAST". After
        // about 5 s it returns without error.
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment home = com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main);
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(home, "CLIENT_SCREEN_CAST_STATUS_CHANGED", "{\"message\":\"\"}");
        for (int i = 0; i < 500 && !String.valueOf(shadowOf(home.getWebView()).getLastEvaluatedJavascript()).contains("CAST"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page at url as the app's web view gets it: with the cookies the app holds for it. */
    private static String pageText(String url) throws Exception {
        // Fetches the URL outside the web view, sending the cookies CookieManager holds for it.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        get.setRequestProperty("Cookie", android.webkit.CookieManager.getInstance().getCookie(url));
        // The delimiter \A matches only at the start of input, so next() returns the whole body.
        // An empty body would make next() throw.
        try (java.util.Scanner in = new java.util.Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /**
     * My courses' swipe delete on an empty folder (confirmed in its dialog) deletes it on the server and drops its
     * row; the other folder and the class stay, on the server and on screen.
     */
    @Test
    public void myCoursesDeletesAnEmptyFolder() throws Exception {
        // One class (key 363) and two folders added straight to the server's folder list: Spring
        // with cfid 5961 and Autumn with 5962.
        ResourceRoutes.of(server).addClass(uid, "263", "363", "Geology");
        for (String name : new String[]{"Spring", "Autumn"}) {
            ResourceRoutes.Folder folder = new ResourceRoutes.Folder();
            folder.cfid = name.equals("Spring") ? 5961 : 5962;
            folder.folderName = name;
            ResourceRoutes.of(server).folders(uid).add(folder);
        }
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        AppStartTest.shareSession("http://learn.example/");
        AppStartTest.shareSession("http://mobile.example/");
        assertTrue(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main).handleProtocol("CLIENT_OPEN_MYLESSONRES", "{}"));
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, nextStarted()).setup().get();
        ListView list = host.findViewById(com.elnoren.mobile.R.id.lv_course);
        java.util.List<Integer> rows = itemsOf(list, com.elnoren.mobile.resource.Resource.class);
        // Waits for at least three Resource rows, one class and two folders.
        for (int i = 0; i < 500 && rows.size() < 3; i++) {
            rows = itemsOf(list, com.elnoren.mobile.resource.Resource.class);
        }
        // Starts from the first Resource row and steps down to the row whose key is "5961", the
        // Spring folder.
        int spring = rows.get(0);
        while (!"5961".equals(((com.elnoren.mobile.resource.Resource) list.getItemAtPosition(spring)).getKey())) {
            spring++;
        }
        // The row is built fresh through getView. Its tv_option4 is the delete control, whose
        // ConfirmDialog is accepted next.
        list.getAdapter().getView(spring, null, list).findViewById(com.elnoren.mobile.R.id.tv_option4).performClick();
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        boolean shown = true;
        // Keeps waiting while the server still has more than one folder or the list still shows a
        // row with key 5961.
        for (int i = 0; i < 500 && shown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ResourceRoutes.of(server).folders(uid).size() > 1;
            for (int at = 0; at < list.getAdapter().getCount(); at++) {
                shown |= list.getItemAtPosition(at) instanceof com.elnoren.mobile.resource.Resource
                        && "5961".equals(((com.elnoren.mobile.resource.Resource) list.getItemAtPosition(at)).getKey());
            }
        }
        assertEquals("Autumn", ResourceRoutes.of(server).folders(uid).get(0).folderName);
        assertEquals(1, ResourceRoutes.of(server).folders(uid).size());
        assertEquals(1, ResourceRoutes.of(server).courses(uid).size());
        // A TreeSet sorts the keys, so the order on screen does not matter: [363, 5962].
        java.util.Set<String> keys = new java.util.TreeSet<>();
        for (int at : itemsOf(list, com.elnoren.mobile.resource.Resource.class)) {
            keys.add(((com.elnoren.mobile.resource.Resource) list.getItemAtPosition(at)).getKey());
            // Each remaining row is scrolled to and laid out, and it must have a height above 0.
            list.setSelection(at);
            AppStartTest.layOut(host);
            assertTrue(list.getChildAt(at - list.getFirstVisiblePosition()).getHeight() > 0);
        }
        assertEquals("[363, 5962]", keys.toString());
    }

    /**
     * A class tapped on the teacher's course page opens its task page, whose topic label shows the class board's
     * newest topic with its writer and how many of the board's topics the teacher has not opened.
     */
    @Test
    public void classTaskPageShowsItsBoardsNewestTopic() throws Exception {
        // teacherCoursePage runs first so that teacher10 exists for server.account below.
        FragmentActivity course = teacherCoursePage();
        // Three topics on class 501's board, and the teacher has already read the first. That
        // leaves 3 − 1 = 2 unread. Class 502's topic must not count.
        GroupRoutes.of(server).addTopic("bbs-class501", "Homework help", uid).readers.add(server.account("teacher10").uid);
        GroupRoutes.of(server).addTopic("bbs-class501", "Field trip", uid);
        GroupRoutes.of(server).addTopic("bbs-class501", "Trip photos", uid);
        GroupRoutes.of(server).addTopic("bbs-class502", "Other board", uid);
        android.widget.ExpandableListView classes = ((com.gartetor.refresh.PullToRefreshExpandableListView)
                course.findViewById(com.elnoren.mobile.R.id.lv_class)).getRefreshableView();
        // The click uses the group view and flat position of group 0, which is Class C, class 501.
        classes.performItemClick(classes.getExpandableListAdapter().getGroupView(0, false, null, classes),
                classes.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(0)), 0);
        FragmentActivity tasks = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.ClassTaskActivity.class, nextStarted()).setup().get();
        AppStartTest.layOut(tasks);
        android.widget.TextView fresh = tasks.findViewById(com.elnoren.mobile.R.id.tv_class_new_topic);
        android.view.View label = fresh;
        // Climbs the parents of tv_class_new_topic up to the enclosing CourseTopicLabel, whose
        // tv_content shows the newest topic.
        while (!(label instanceof com.elnoren.fanya.aphone.ui.course.CourseTopicLabel)) {
            label = (android.view.View) label.getParent();
        }
        android.widget.TextView last = label.findViewById(com.elnoren.mobile.R.id.tv_content);
        for (int i = 0; i < 500 && last.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The newest topic is the last one added. The label shows it as writer, colon, title.
        assertEquals("Student Six:Trip photos", last.getText().toString());
        assertEquals("[2\u6761\u65b0\u8bdd\u9898]", fresh.getText().toString());
        AppStartTest.layOut(tasks);
        // After a second layout the topic text must have a size above 0.
        assertTrue(last.getWidth() > 0 && last.getHeight() > 0);
    }

    /**
     * My courses asks whether the user's unit offers public elective courses: as it does, the "+" menu lists the
     * elective courses entry, which opens the unit's elective course page.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void myCoursesMenuOpensTheUnitsElectiveCourses() throws Exception {
        // The elective course is seeded for student6's unit, taken from the account's fid.
        FanyaRoutes.of(server).addElectiveCourse(server.account("student6").fid, "Astronomy for all");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student6", "pass-6");
        AppStartTest.shareSession("http://learn.example/");
        AppStartTest.shareSession("http://mobile.example/");
        assertTrue(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main).handleProtocol("CLIENT_OPEN_MYLESSONRES", "{}"));
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, nextStarted()).setup().get();
        com.elnoren.mobile.resource.ResCourseFragment courses = (com.elnoren.mobile.resource.ResCourseFragment)
                host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        com.elnoren.library.widget.CToolbar toolbar = courses.getView().findViewById(com.elnoren.mobile.R.id.toolbar);
        // The answer is kept as the fragment's elective flag, which the "+" menu reads when it opens.
        for (int i = 0; i < 500 && !(Boolean) org.robolectric.util.ReflectionHelpers.getField(courses, "showSelfSelect"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        toolbar.getRightAction().performClick(); // the menu pops up at once
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.mobile.R.id.lv_menu);
        String elective = host.getString(com.elnoren.mobile.R.string.optional_course);
        // ArrayAdapter.getPosition returns -1 when the string is absent, so item >= 0 shows that
        // the entry is in the menu.
        int item = ((android.widget.ArrayAdapter<String>) menu.getAdapter()).getPosition(elective);
        assertTrue(item >= 0);
        android.view.View row = menu.getAdapter().getView(item, null, menu);
        // The row is measured at most 480 wide and unbounded in height, and it must come out with
        // a size above 0.
        row.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.AT_MOST),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        assertTrue(row.getMeasuredWidth() > 0 && row.getMeasuredHeight() > 0);
        menu.performItemClick(null, item, item);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
        // The entry must open WebAppViewerActivity on the mooc host's categoryHead page.
        assertEquals("http://mooc1-api.example/phone/categoryHead", ((com.elnoren.mobile.webapp.WebViewerParams)
                page.getParcelableExtra("webViewerParams")).getUrl());
    }

    /**
     * My courses asks the server for the account's ended classes and puts them above its own rows, and shows its
     * ended-courses entry; a tap on the entry opens the ended list, which lists them too.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void myCoursesShowsTheEndedClassesAndTheirList() throws Exception {
        // The ended classes are kept in a list the app shares across screens; its own reset starts and ends this test.
        com.elnoren.mobile.resource.ResCourseFragment.clearCache();
        ResourceRoutes routes = ResourceRoutes.of(server);
        // One current class and two ended classes for this user. User 999's ended class must not
        // be listed.
        routes.addClass(uid, "271", "371", "Meteorology");
        routes.addEndedCourse(uid, "272", "372", "Paleontology 2019");
        routes.addEndedCourse(uid, "273", "373", "Glaciology 2020");
        routes.addEndedCourse("999", "274", "374", "Other's ended class");
        // The user's ended class names in the order the server holds them, which is the order both
        // lists must show.
        java.util.List<String> ended = new java.util.ArrayList<>();
        for (ResourceRoutes.CourseEntry entry : routes.endedCourses(uid)) {
            ended.add(entry.name);
        }
        try {
            FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
            AppStartTest.login(main, "student6", "pass-6");
            AppStartTest.shareSession("http://learn.example/");
            AppStartTest.shareSession("http://mobile.example/");
            assertTrue(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main).handleProtocol("CLIENT_OPEN_MYLESSONRES", "{}"));
            FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                    com.elnoren.library.app.FragmentContainerActivity.class, nextStarted()).setup().get();
            ListView list = host.findViewById(com.elnoren.mobile.R.id.lv_course);
            java.util.List<Integer> rows = itemsOf(list, com.elnoren.mobile.resource.Resource.class);
            // Waits for at least three Resource rows: the two ended classes and Meteorology.
            for (int i = 0; i < 500 && rows.size() < 3; i++) {
                rows = itemsOf(list, com.elnoren.mobile.resource.Resource.class);
            }
            java.util.List<String> titles = new java.util.ArrayList<>();
            for (int at : rows) {
                titles.add(((android.widget.TextView) list.getAdapter().getView(at, null, list)
                        .findViewById(com.elnoren.mobile.R.id.tv_title)).getText().toString());
            }
            // The expected titles are the ended classes first, then the user's own class.
            java.util.List<String> shown = new java.util.ArrayList<>(ended);
            shown.add("Meteorology");
            assertEquals(shown, titles);

            // Selecting the last position brings the footer into view, and saveScreen lays the
            // list out and draws it.
            list.setSelection(list.getAdapter().getCount() - 1);
            AppStartTest.saveScreen(host, new java.io.File("target/my-courses-ended.png")); // laid out as drawn
            com.elnoren.mobile.resource.EndCourseListFooter entry = null;
            // Keeps the last child that is an EndCourseListFooter; it must be visible and have a
            // size.
            for (int at = 0; at < list.getChildCount(); at++) {
                if (list.getChildAt(at) instanceof com.elnoren.mobile.resource.EndCourseListFooter) {
                    entry = (com.elnoren.mobile.resource.EndCourseListFooter) list.getChildAt(at);
                }
            }
            assertEquals(android.view.View.VISIBLE, entry.getVisibility());
            assertTrue(entry.getWidth() > 0 && entry.getHeight() > 0);
            entry.performClick();
            Intent opened = nextStarted();
            assertEquals(com.elnoren.mobile.resource.ui.AlreadyEndClassActivity.class.getName(), opened.getComponent().getClassName());
            Activity endedList = Robolectric.buildActivity(com.elnoren.mobile.resource.ui.AlreadyEndClassActivity.class, opened).setup().get();
            ListView endedRows = (ListView) ((ViewGroup) endedList.findViewById(android.R.id.content)).getChildAt(0);
            // Waits until the ended list shows as many rows as the server holds for this user.
            for (int i = 0; i < 500 && endedRows.getAdapter().getCount() < ended.size(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            java.util.List<Object> listed = new java.util.ArrayList<>();
            for (int at = 0; at < endedRows.getAdapter().getCount(); at++) {
                listed.add(endedRows.getAdapter().getItem(at));
            }
            // The ended list's items are compared as objects with the names, in the same order.
            assertEquals(new java.util.ArrayList<Object>(ended), listed);
            AppStartTest.saveScreen(endedList, new java.io.File("target/ended-classes.png"));
            assertTrue(endedRows.getChildAt(0).getWidth() > 0 && endedRows.getChildAt(0).getHeight() > 0);
        } finally {
            com.elnoren.mobile.resource.ResCourseFragment.clearCache();
        }
    }

    /** The course page's Chat tab opens the chat room of the class shown (class 501's room, as the server holds it). */
    @Test
    public void teacherCoursePageChatOpensTheClassRoom() throws Exception {
        String teacher = server.addAccount("teacher10", "pass-10", "Teacher Ten");
        FanyaRoutes.of(server).addTeacherClass(teacher, "401", "Geometry", "501", "Class C");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher10", "pass-10");
        android.widget.RadioGroup tabs = (android.widget.RadioGroup) main.findViewById(com.elnoren.mobile.R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId()); // the messages tab logs in to the IM service
        // Waits until the server reports the teacher logged in to chat, before the course page
        // opens a room.
        for (int i = 0; i < 500 && !ChatRoutes.of(server).loggedIn(teacher); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppStartTest.shareSession("http://mooc1-api.example/");
        com.elnoren.mobile.fanya.CourseLauncher.launchTeacherCourse(main, "{\"courseid\":\"401\",\"coursename\":\"Geometry\"}");
        FragmentActivity page = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.TeacherCourseActivity.class, nextStarted()).setup().get();
        android.widget.ExpandableListAdapter rows = ((com.gartetor.refresh.PullToRefreshExpandableListView)
                page.findViewById(com.elnoren.mobile.R.id.lv_class)).getRefreshableView().getExpandableListAdapter();
        for (int i = 0; i < 500 && rows.getGroupCount() < 1; i++) { // the course's class has loaded
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        page.findViewById(com.elnoren.mobile.R.id.tv_chat).performClick();
        Intent opened = nextStarted();
        assertEquals(com.elnoren.mobile.chat.ui.CourseChatActivity.class.getName(), opened.getComponent().getClassName());
        // Building the chat activity makes it join the class's room. The loop waits until the
        // server has this teacher in room-class501.
        Robolectric.buildActivity(com.elnoren.mobile.chat.ui.CourseChatActivity.class, opened).setup();
        for (int i = 0; i < 500 && !ChatRoutes.of(server).inRoom("room-class501", teacher); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ChatRoutes.of(server).inRoom("room-class501", teacher));
    }
}
