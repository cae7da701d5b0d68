/*
 * Drives the launcher's home web page and the web-app viewer under Robolectric against a local
 * AppServer that is started before each test and stopped after it. A test posts a bridge
 * notification by name into a WebAppViewerFragment's JavaScript interface and idles the main
 * looper. It then checks the script evaluated back into the page, the activity or service started,
 * or the state the server holds. Tests that need an account log in through the launcher and share
 * the session with a host before posting. Work that finishes on other threads is awaited by
 * polling: sleeping 10 ms and idling the main looper, at most 500 times.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.support.v4.app.FragmentActivity;
import android.provider.Settings;

import com.elnoren.mobile.AppStartTest;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.HtmlEditorFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;
import server.FanyaRoutes;
import server.GroupRoutes;
import server.NoteRoutes;
import server.WebAppRoutes;

/**
 * The web-app viewer's jobs from the launcher: the home tab shows its page in a WebAppViewerFragment, and the page's
 * calls to the bridge run the protocol registered under their name.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppJobsTest {

    /**
     * A fresh server per test, so accounts and routes added in one test do not leak into the next.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Started before the launcher so the launcher's first requests already reach it.
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        // Logging out before stopping the server means the next test's launcher starts signed out.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        server.stop();
    }

    private static String lastScript(WebAppViewerFragment page) {
        // Gives the last script evaluated in the page's WebView, or null when nothing was
        // evaluated. Tests of protocols that must not answer compare against that null.
        return shadowOf(page.getWebView()).getLastEvaluatedJavascript();
    }

    /** The home tab's page, as the launcher shows it. */
    public static WebAppViewerFragment homePage(FragmentActivity main) throws Exception {
        // Idling first lets pending fragment transactions commit, so the home tab's child fragment
        // exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer fragment is nested: it sits in the child fragment manager of the fragment
        // tagged "home", at fragment_container.
        return (WebAppViewerFragment) main.getSupportFragmentManager().findFragmentByTag("home")
                .getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Calls the bridge the way the page does: window.androidjsbridge.postNotification(name, json). */
    public static void postFromPage(WebAppViewerFragment page, String name, String json) throws Exception {
        // Fetches the object registered under JS_BRIDGE_NAME and calls postNotification on it by
        // reflection, with the same two strings the page would pass.
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        java.lang.reflect.Method post = bridge.getClass().getMethod("postNotification", String.class, String.class);
        // setAccessible lets the call go through even when the bridge object's class is not
        // public.
        post.setAccessible(true);
        post.invoke(bridge, name, json);
        // The protocol's result is posted to the main thread, so the looper is idled before the
        // caller reads the page's script.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePageAsksForTheDeviceIdThroughTheBridge() throws Exception {
        // A known ANDROID_ID makes the device id answer predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        WebAppViewerFragment page = homePage((FragmentActivity) AppStartTest.startLauncher());
        postFromPage(page, "CLIENT_DEVICE_ID", "{}");
        // Answers come back as jsBridge.trigger with the protocol name and a JSON object, here the
        // device id under "uuid".
        assertEquals("jsBridge.trigger('CLIENT_DEVICE_ID', {\"uuid\":\"device-7\"})",
                shadowOf(page.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void homePageOpensAWebAppInTheViewer() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        postFromPage(homePage(main), "CLIENT_OPEN_URL",
                "{\"webUrl\":\"http://mobile.example/app/course\",\"title\":\"Course app\",\"loadType\":1,\"toolbarType\":1}");
        // The protocol starts the viewer through the application, so the started intent is taken
        // from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer is built from that same intent, so the URL and title it receives are the ones
        // the page sent.
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class, opened).setup().get();
        WebAppViewerFragment page = viewer.getViewerFragment();
        assertEquals("http://mobile.example/app/course", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals("Course app", page.getCurrentPage().getTitle());
        // The new viewer registers its own bridge, so the opened web app can post notifications
        // too.
        assertTrue(shadowOf(page.getWebView()).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME) != null);
    }

    /** Answers the editor's pending javaJs.onResult('id', script) call with value, as its page does. */
    public static void answerEditorScript(WebView editor, String value) throws Exception {
        // The editor's pending call is the last URL it loaded, containing onResult('id', script).
        String call = shadowOf(editor).getLastLoadedUrl();
        // The id starts 10 characters after the start of "onResult('", the length of that prefix,
        // and ends at the first "',". For a call onResult('r3', ...) the id is r3.
        String id = call.substring(call.indexOf("onResult('") + 10, call.indexOf("',"));
        Object receiver = shadowOf(editor).getJavascriptInterface("javaJs");
        java.lang.reflect.Method onResult = receiver.getClass().getMethod("onResult", String.class, String.class);
        onResult.setAccessible(true);
        onResult.invoke(receiver, id, value);
        // Time is advanced 20 ms rather than just idling, so work the editor posts with a short
        // delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    @Test
    public void homePageCreatesAChapterInTheRichEditor() throws Exception {
        // The account exists on the server before login, so AppStartTest.login can sign in through
        // the launcher.
        server.addAccount("teacher1", "pass-1", "Teacher One");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher1", "pass-1");
        // Sharing the session with the host lets the editor's upload carry the login.
        AppStartTest.shareSession("http://mobile.example/");
        // params is itself a JSON string inside the message. The courseid c1 and knowledgeid 0 are
        // what the read-back request below uses.
        postFromPage(homePage(main), "CLIENT_RICHEIDTOR_CREATE",
                "{\"title\":\"New chapter\",\"params\":\"{\\\"cardid\\\":\\\"0\\\",\\\"knowledgeid\\\":\\\"0\\\",\\\"courseid\\\":\\\"c1\\\"}\"}");

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HtmlEditorFragment.class.getName(), opened.getStringExtra("fragment"));
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
        HtmlEditorFragment editor = (HtmlEditorFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((EditText) editor.findViewById(R.id.ed_editor_title)).setText("Forces");
        editor.findViewById(R.id.btnSubmit).performClick();
        // The submit click leaves two script calls to answer in turn: first an empty JSON string,
        // then the body HTML that ends up as the card description.
        answerEditorScript(editor.getWebView(), "\"\"");
        answerEditorScript(editor.getWebView(), "<p>F = ma</p>");
        // Waits up to 500 rounds of 10 ms for the upload to finish and close the host.
        for (int i = 0; i < 500 && !host.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.isFinishing());
        // Reads the stored chapter back from the server, so the assertions check what was saved,
        // not what the screen showed.
        String cards = com.gartetor.util.NetworkUtils.get("http://mobile.example/apis/course/editorData?courseId=c1&knowledgeId=0");
        org.json.JSONObject chapter = new org.json.JSONObject(cards).getJSONArray("data").getJSONObject(0);
        assertEquals("Forces", chapter.getString("name"));
        assertEquals("<p>F = ma</p>", chapter.getJSONObject("card").getJSONArray("data").getJSONObject(0).getString("description"));
    }

    @Test
    public void homePageAsksForTheDeviceIp() throws Exception { // W3
        WebAppViewerFragment page = homePage((FragmentActivity) AppStartTest.startLauncher());
        postFromPage(page, "CLIENT_GET_IP", "{}");
        String script = lastScript(page);
        // The address itself varies, so only the array-shaped prefix of the answer is checked.
        assertTrue(script, script.startsWith("jsBridge.trigger('CLIENT_GET_IP', [{\"ip\":\""));
    }

    @Test
    public void homePageAsksForTheLoginStatus() throws Exception { // W5
        server.addAccount("reader1", "pass-1", "Reader One");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        WebAppViewerFragment page = homePage(main);
        postFromPage(page, "CLIENT_LOGIN_STATUS", "{\"loginId\":0}");
        // Before login the status is 0, and the loginId sent is echoed back.
        assertEquals("jsBridge.trigger('CLIENT_LOGIN_STATUS', {\"loginId\":0,\"status\":0})", lastScript(page));
        AppStartTest.login(main, "reader1", "pass-1");
        postFromPage(homePage(main), "CLIENT_LOGIN_STATUS", "{\"loginId\":0}");
        // After login the same request answers status 1.
        assertEquals("jsBridge.trigger('CLIENT_LOGIN_STATUS', {\"loginId\":0,\"status\":1})", lastScript(homePage(main)));
    }

    @Test
    public void homePageAsksWhetherTheClientCanPay() throws Exception { // W11
        WebAppViewerFragment page = homePage((FragmentActivity) AppStartTest.startLauncher());
        postFromPage(page, "CLIENT_CAN_PAY", "{}");
        // With payment disabled the protocol evaluates nothing, so the expected script is null.
        assertEquals(com.gartetor.AppConfig.PAY_ENABLED ? "jsBridge.trigger(\"CLIENT_CAN_PAY\", 1)" : null, lastScript(page));
    }

    @Test
    public void homePageSyncsAndListsTheRecentUse() throws Exception { // W9
        server.addAccount("reader2", "pass-2", "Reader Two");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "reader2", "pass-2");
        // The recent-use services reach the server under their own base URL, which needs the
        // session too.
        AppStartTest.shareSession(com.elnoren.mobile.recent.RecentRecordService.baseUrl);
        // A record made on another device of the user.
        com.elnoren.mobile.resource.ui.ResourceLog elsewhere = new com.elnoren.mobile.resource.ui.ResourceLog();
        elsewhere.setResourceJson("{\"content\":\"{\\\"appname\\\":\\\"Physics\\\"}\"}");
        // Uploads a record as if made on another device, so only a sync can bring app-42 to this
        // one.
        com.elnoren.mobile.recent.RecentResourceService.getInstance().uploadResourceWithType("100000001", "app-42", 0, elsewhere);
        WebAppViewerFragment page = homePage(main);
        postFromPage(page, "CLIENT_SYNC_RECENT_USE", "{}");
        // Polls up to 300 times for a script mentioning app-42. Every 20th round it posts again: a
        // sync while i is below 100 (rounds 0 to 80), then a request for at most 5 recent records
        // from round 100 on.
        for (int i = 0; i < 300 && !String.valueOf(lastScript(page)).contains("app-42"); i++) {
            Thread.sleep(10);
            if (i % 20 == 0) {
                postFromPage(page, i < 100 ? "CLIENT_SYNC_RECENT_USE" : "CLIENT_GET_RECENT_RECORD", "{\"numCount\":5}");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Strips the trigger prefix and the closing parenthesis so the rest parses as JSON. This
        // only works if the last script was the recent-record answer.
        org.json.JSONObject recent = new org.json.JSONObject(lastScript(page).replaceAll("^jsBridge.trigger\\('CLIENT_GET_RECENT_RECORD', |\\)$", ""))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("app-42", recent.getString("key"));
        assertEquals("100000001", recent.getString("cataid"));
    }

    @Test
    public void homePagePreviewsImages() throws Exception { // W4
        // The two URLs become two parcelable image entries in the viewer intent.
        postFromPage(homePage((FragmentActivity) AppStartTest.startLauncher()), "CLIENT_PREVIEW_IMAGES",
                "{\"showIndex\":1,\"imageUrls\":[{\"imageUrl\":\"http://img.example/a.png\"},{\"imageUrl\":\"http://img.example/b.png\"}]}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.group.ui.TopicImageViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getParcelableArrayListExtra(com.elnoren.mobile.group.ui.TopicImageViewerActivity.EXTRA_IMAGES).size());
    }

    @Test
    public void homePageOpensAGroupsTopics() throws Exception { // W6
        postFromPage(homePage((FragmentActivity) AppStartTest.startLauncher()), "CLIENT_OPEN_GROUP",
                "{\"GroupId\":\"g-31\",\"Groupbbsid\":\"bbs-31\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the simple class name is compared, with everything up to the last dot removed.
        assertEquals("TopicListActivity", opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The page's GroupId and Groupbbsid arrive as the groupId and bbsId extras.
        assertEquals("g-31", opened.getStringExtra("groupId"));
        assertEquals("bbs-31", opened.getStringExtra("bbsId"));
    }

    @Test
    public void homePageOpensMyNoteList() throws Exception { // W7
        postFromPage(homePage((FragmentActivity) AppStartTest.startLauncher()), "CLIENT_OPEN_MY_NOTE_LIST", "{}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is a host that is told which fragment to show through the
        // "fragment" extra.
        assertEquals(com.elnoren.mobile.note.ui.NoteListFragment.class.getName(), opened.getStringExtra("fragment"));
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof com.elnoren.mobile.note.ui.NoteListFragment);
    }

    /** A page's CLIENT_SCREEN_LOCK keeps the screen awake, and still does when the user leaves the page and comes back. */
    @Test
    public void aPageKeepsTheScreenAwakeAfterTheUserComesBack() throws Exception {
        postFromPage(homePage((FragmentActivity) AppStartTest.startLauncher()), "CLIENT_OPEN_URL",
                "{\"webUrl\":\"http://mobile.example/app/lab\",\"title\":\"Lab\",\"loadType\":1}");
        org.robolectric.android.controller.ActivityController<WebAppViewerActivity> viewer = Robolectric.buildActivity(
                WebAppViewerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // A forbiddenFlag of 1 takes a wake lock.
        postFromPage(viewer.get().getViewerFragment(), "CLIENT_SCREEN_LOCK", "{\"forbiddenFlag\":1}");
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        // Leaving and returning through pause, stop, restart and resume must still leave the
        // latest wake lock held.
        viewer.pause().stop().restart().resume();
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void courseAppLeavesTheCourse() throws Exception { // W8
        server.addAccount("student1", "pass-1", "Student One");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "student1", "pass-1");
        // The current account's uid is the owner the course row is stored and looked up under.
        String me = com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getUid();
        com.elnoren.mobile.resource.Resource course = new com.elnoren.mobile.resource.Resource();
        course.setOwner(me);
        course.setCataid("100000002");
        course.setKey("clazz-9");
        course.setContent("{\"name\":\"Mechanics\"}");
        com.elnoren.mobile.resource.dao.CourseResourceDao courses = com.elnoren.mobile.resource.dao.CourseResourceDao.getInstance(main);
        // The course row exists before the protocol runs, so its absence afterwards shows the exit
        // removed it.
        courses.insertResource(course);
        assertTrue(courses.exists(me, "100000002", "clazz-9"));
        postFromPage(homePage(main), "CLIENT_OPEN_URL", "{\"webUrl\":\"http://mobile.example/app/course\",\"title\":\"Course\",\"loadType\":1}");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Exiting clazz-9 removes the stored course and closes the viewer.
        postFromPage(viewer.getViewerFragment(), "CLIENT_EXIT_COURSE", "{\"clazzid\":\"clazz-9\"}");
        assertTrue(viewer.isFinishing());
        assertTrue(!courses.exists(me, "100000002", "clazz-9"));
    }

    @Test
    public void homePageAsksForTheBooksOnTheShelf() throws Exception { // W10
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        com.elnoren.document.Book book = new com.elnoren.document.Book();
        book.setSsid("13370001");
        book.title = "Optics";
        // The book is on the shelf before the page asks, so its ssid must be among the ids
        // returned.
        assertTrue(new com.elnoren.bookshelf.dao.BookShelfDao(main).insert(book));
        WebAppViewerFragment page = homePage(main);
        postFromPage(page, "CLIENT_BOOKS_ON_SHELF", "{}");
        String script = lastScript(page);
        assertTrue(script, script.startsWith("jsBridge.trigger('CLIENT_BOOKS_ON_SHELF', {\"ids\":[") && script.contains("\"13370001\""));
    }

    @Test
    public void homePageAsksWhetherASubjectPackageIsOnTheShelf() throws Exception { // W10
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        com.elnoren.document.Book book = new com.elnoren.document.Book();
        book.setSsid("13370002");
        book.title = "Waves";
        assertTrue(new com.elnoren.bookshelf.dao.BookShelfDao(main).insert(book));
        WebAppViewerFragment page = homePage(main);
        // The key's part after the underscore is matched against shelf ids: 13370002 is on the
        // shelf and gives status 2.
        postFromPage(page, "CLIENT_DOWNLOAD_SUBJECT", "{\"type\":1,\"data\":{\"key\":\"s9_13370002\"}}");
        assertEquals("jsBridge.trigger('CLIENT_DOWNLOAD_SUBJECT', {\"type\":1,\"status\":2})", lastScript(page));
        // An id not on the shelf gives status 1.
        postFromPage(page, "CLIENT_DOWNLOAD_SUBJECT", "{\"type\":1,\"data\":{\"key\":\"s9_13370003\"}}");
        assertEquals("jsBridge.trigger('CLIENT_DOWNLOAD_SUBJECT', {\"type\":1,\"status\":1})", lastScript(page));
    }

    @Test
    public void homePageOpensASubjectToEdit() throws Exception { // W9
        postFromPage(homePage((FragmentActivity) AppStartTest.startLauncher()), "CLIENT_SPECIAL_EDIT",
                "{\"specialTitle\":\"Optics week\",\"specialId\":\"sp-8\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The special's id reaches SubjectActivity as its EXTRA_ID, and its title becomes the
        // activity title.
        assertEquals("sp-8", opened.getStringExtra(com.elnoren.mobile.resource.SubjectActivity.EXTRA_ID));
        Activity subject = Robolectric.buildActivity(com.elnoren.mobile.resource.SubjectActivity.class, opened).setup().get();
        assertEquals("Optics week", subject.getTitle().toString());
    }

    @Test
    public void homePageWritesATopicInAGroup() throws Exception { // W6
        server.addAccount("member2", "pass-2", "Member Two");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "member2", "pass-2");
        AppStartTest.shareSession("http://group.example/");
        String me = com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid();
        // Makes the user a member of a circle on the server, whose id and bbsid the page then
        // sends.
        GroupRoutes.Circle chess = GroupRoutes.of(server).addMembership(me, "Chess club");
        postFromPage(homePage(main), "CLIENT_WRITE_TOPIC", "{\"GroupId\":\"" + chess.id + "\",\"Groupbbsid\":\"" + chess.bbsid + "\"}");
        // The editor is started for a result from the launcher, so its result can be handed back
        // to the home page below.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicEditorActivity.class, opened).setup().get();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Opening traps");
        // The right button submits. The loop waits up to 5 s for the upload to finish and close
        // the editor.
        editor.findViewById(R.id.btnRight).performClick();
        for (int i = 0; i < 500 && !editor.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Handing the editor's result back to the launcher makes the home page answer with the new
        // topic.
        shadowOf(main).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String script = lastScript(homePage(main));
        // The JSON is cut from the first "{" to the last "}". Its jsonResult is itself a JSON
        // string holding the topicId.
        String topic = new org.json.JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getString("jsonResult");
        // The title is read from the server's stored topic, not from the screen.
        assertEquals("Opening traps", GroupRoutes.of(server).topic(new org.json.JSONObject(topic).getLong("topicId")).title);
    }

    @Test
    public void homePageGetsTheCountryThePickerReturns() throws Exception { // W5
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        postFromPage(homePage(main), "CLIENT_INTERNATIONAL_PHONE", "{}");
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(com.elnoren.mobile.study.account.NationalCodeActivity.class, opened).setup().get();
        ((android.widget.ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The picker's result goes back to the launcher, which turns it into the page's answer.
        shadowOf(main).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("jsBridge.trigger('CLIENT_INTERNATIONAL_PHONE', {\"countryName \":\"China\",\"phoneCode\":\"86\",\"countryPinyin\":\"zhongguo\"})",
                lastScript(homePage(main)));
    }

    @Test
    public void homePageAsksToBindTheStudentNumber() throws Exception { // W5
        postFromPage(homePage((FragmentActivity) AppStartTest.startLauncher()), "CLIENT_BIND_XUEHAO",
                "{\"bindUrl\":\"http://mobile.example/bind\",\"ignoreUrl\":\"http://mobile.example/later\"}");
        ((com.elnoren.core.widget.ConfirmDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page opened after confirming carries the bindUrl, not the ignoreUrl.
        assertEquals("http://mobile.example/bind", ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void homePageSignsInAnotherWay() throws Exception { // W5
        server.addAccount("reader3", "pass-3", "Reader Three");
        postFromPage(homePage((FragmentActivity) AppStartTest.startLauncher()), "CLIENT_OTHERS_LOGIN", "{}");
        Activity login = Robolectric.buildActivity(com.elnoren.mobile.study.account.OtherLoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The login form's first two children are the account and password fields and the third is
        // the submit control.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("reader3");
        ((EditText) form.getChildAt(1)).setText("pass-3");
        form.getChildAt(2).performClick();
        // Waits up to 5 s for the login to finish and close the screen.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(com.elnoren.study.account.AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void homePageAddsAStudentToAClass() throws Exception { // W8
        server.addAccount("teacher3", "pass-3", "Teacher Three");
        // addAccount returns the new account's id, which the class's member list must contain at
        // the end.
        String student = server.addAccount("student3", "pass-3", "Student Three");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher3", "pass-3");
        AppStartTest.shareSession("http://mobile.example/");
        // The class is created with the teacher as its owner, so the teacher may add members.
        WebAppRoutes.addCourseClass(server, "c7", "k7", com.elnoren.study.account.AccountManager.getInstance().getAccount().getUid());
        postFromPage(homePage(main), "CLIENT_ADD_MEMBER", "{\"showType\":1,\"data\":{\"classId\":\"k7\",\"courseId\":\"c7\"}}");
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        FragmentActivity screen = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.AddStudentActivity.class, opened).setup().get();
        android.view.View form = screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ((EditText) form.findViewById(R.id.etContact)).setText("student3");
        // Adding from a contact opens a detail page for a result. That result is given here by
        // hand, with the found person under "personal" in a bundle put in the "data" extra.
        form.findViewById(R.id.btnAddFromContact).performClick();
        // The student-detail page the contact opens returns the person it found, which the screen submits at once.
        com.elnoren.study.contacts.ContactPersonInfo person = new com.elnoren.study.contacts.ContactPersonInfo();
        person.setPuid(student);
        android.os.Bundle found = new android.os.Bundle();
        found.putParcelable("personal", person);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", found));
        // The screen submits the person at once and closes when the server has answered.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly the one student is now a member of class k7 of course c7.
        assertEquals(java.util.Collections.singletonList(student), WebAppRoutes.classMembers(server, "c7", "k7"));
    }

    @Test
    public void homePageShowsAClassInviteCode() throws Exception { // W8
        server.addAccount("teacher4", "pass-4", "Teacher Four");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher4", "pass-4");
        AppStartTest.shareSession("http://mooc.example/");
        FanyaRoutes.of(server).addStudent("1", "8801", "Class A", "7701", "Mechanics", "Teacher Four");
        postFromPage(homePage(main), "CLIENT_SHOW_CUSTOMER_DIALOG", "{\"type\":1,\"data\":{\"clazzId\":\"8801\"}}");
        android.app.Dialog dialog = null;
        // Polls until the latest dialog is the invite QR dialog, which appears only after the
        // class data has loaded.
        for (int i = 0; i < 500 && !(dialog instanceof com.elnoren.fanya.aphone.view.InviteQrDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        // The shown code must equal the invite code the server holds for class 8801.
        String shown = ((android.widget.TextView) dialog.findViewById(R.id.tvInvitCode)).getText().toString().trim();
        assertEquals(WebAppRoutes.inviteCode(server, "8801"), shown);
    }

    /** A second class's invite, asked for after the first one was closed, shows the second class's code. */
    @Test
    public void aSecondClassInviteShowsThatClassesCode() throws Exception {
        server.addAccount("teacher4", "pass-4", "Teacher Four");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher4", "pass-4");
        AppStartTest.shareSession("http://mooc.example/");
        FanyaRoutes.of(server).addStudent("1", "8801", "Class A", "7701", "Mechanics", "Teacher Four");
        FanyaRoutes.of(server).addStudent("1", "8802", "Class B", "7701", "Mechanics", "Teacher Four");
        for (String clazzId : new String[] {"8801", "8802"}) {
            postFromPage(homePage(main), "CLIENT_SHOW_CUSTOMER_DIALOG", "{\"type\":1,\"data\":{\"clazzId\":\"" + clazzId + "\"}}");
            android.app.Dialog dialog = null;
            // Also requiring isShowing matters on the second round: the dismissed first dialog
            // stays the latest one until the new one is shown.
            for (int i = 0; i < 500 && !(dialog instanceof com.elnoren.fanya.aphone.view.InviteQrDialog && dialog.isShowing()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            }
            String shown = ((android.widget.TextView) dialog.findViewById(R.id.tvInvitCode)).getText().toString().trim();
            assertEquals(WebAppRoutes.inviteCode(server, clazzId), shown);
            // Dismissing it here makes the next round wait for a new dialog.
            dialog.dismiss();
        }
    }

    @Test
    public void courseJobListsWhoHasNotFinishedIt() throws Exception { // W8
        server.addAccount("teacher2", "pass-2", "Teacher Two");
        WebAppRoutes.addJobStudent(server, "job-5", "301", "Ann");
        WebAppRoutes.addJobStudent(server, "job-5", "302", "Ben");
        // Of the two students on job-5 one has finished, so only the other should be listed.
        WebAppRoutes.finishJob(server, "job-5", "301");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher2", "pass-2");
        AppStartTest.shareSession("https://mooc1-api.example/");
        postFromPage(homePage(main), "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS",
                "{\"courseid\":\"c5\",\"clazzid\":\"k5\",\"knowledgeid\":\"n5\",\"jobid\":\"job-5\",\"totalstu\":2}");
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.HomeworkStudentsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The list belongs to the screen's first fragment.
        android.widget.ListView list = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvStudents);
        android.widget.Adapter rows = null;
        for (int i = 0; i < 500 && (rows == null || rows.getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter is wrapped for header views, so rows are counted on the wrapped adapter
            // and headers are not included.
            rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        }
        assertEquals(1, rows.getCount());
        assertEquals("Ben", ((com.elnoren.study.contacts.ContactPersonInfo) rows.getItem(0)).getName());
    }
    /** A chapter row of a classical course as RkDownloadService stores it for the account. */
    private static com.elnoren.mobile.rklive.RkChapterEntity storedChapter(int courseId, int id, String name, int status) {
        // The download URL and the subRoomId used as password follow from course and chapter ids.
        // Course 7701, chapter 2 gives ".../cc/7701_2.zip" and "zip-pw-2".
        com.elnoren.mobile.rklive.RkChapterEntity chapter = new com.elnoren.mobile.rklive.RkChapterEntity();
        chapter.setCourseId(courseId);
        chapter.setId(id);
        chapter.setChapterName(name);
        chapter.setDownloadStatus(status);
        chapter.setDownloadUrl("http://mobile.example/cc/" + courseId + "_" + id + ".zip");
        chapter.setSubRoomId("zip-pw-" + id);
        // Reads the current account's puid, so it must be called after login.
        chapter.setPuid(com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getPuid());
        com.elnoren.mobile.rklive.RkChapterDao.getInstance(RuntimeEnvironment.getApplication()).saveChapter(chapter);
        return chapter;
    }

    @Test
    public void classicalCourseHandsTheChosenChapterToTheDownloadService() throws Exception { // W10
        server.addAccount("learner5", "pass-5", "Learner Five");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "learner5", "pass-5");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        storedChapter(7701, 1, "Statics", 2); // downloaded already
        storedChapter(7701, 2, "Dynamics", 3);
        postFromPage(homePage(main), "CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":7701,\"type\":0,\"share\":\"s-1\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(7701, opened.getIntExtra("courseId", 0));
        Activity select = Robolectric.buildActivity(com.elnoren.mobile.rklive.RkSelectDownloadActivity.class, opened).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ListView chapters = (android.widget.ListView) form.getChildAt(0);
        // Only the chapter with status 3 is offered for download, one row.
        assertEquals(1, chapters.getCount());
        chapters.performItemClick(null, 0, 0);
        // Selecting the row and pressing the form's second child starts the download service.
        form.getChildAt(1).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.elnoren.mobile.rklive.RkDownloadService.class.getName(), service.getComponent().getClassName());
        // Both maps are keyed "courseId_chapterId", so 7701 and 2 give "7701_2".
        assertEquals(java.util.Collections.singletonMap("7701_2", "http://mobile.example/cc/7701_2.zip"),
                service.getSerializableExtra(com.elnoren.mobile.rklive.RkDownloadService.DOWNLOAD_INFO_KEY));
        assertEquals(java.util.Collections.singletonMap("7701_2", "zip-pw-2"),
                service.getSerializableExtra(com.elnoren.mobile.rklive.RkDownloadService.PASSWORD_INFO_KEY));
    }

    @Test
    public void classicalCourseListsTheDownloadedCourses() throws Exception { // W10
        server.addAccount("learner6", "pass-6", "Learner Six");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "learner6", "pass-6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        com.elnoren.mobile.rklive.RkCourseInfoEntity course = new com.elnoren.mobile.rklive.RkCourseInfoEntity();
        course.setId(7702);
        course.setCourseName("Thermodynamics");
        // classify is stored as a JSON string, and the puid ties the course to the logged-in
        // account.
        course.setClassify("{\"cname\":\"Physics\"}");
        course.setExpiryTime("2099-01-01 00:00:00");
        course.setTimeStamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        course.setPuid(com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getPuid());
        com.elnoren.mobile.rklive.RkCourseDao.getInstance(main).save(course);
        // Type 1 opens the offline list of downloaded courses instead of chapter selection, as
        // type 0 did above.
        postFromPage(homePage(main), "CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":7702,\"type\":1}");
        Activity offline = Robolectric.buildActivity(com.elnoren.mobile.rklive.RkOffLineDownloadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.widget.TextView name = offline.findViewById(R.id.course_name);
        assertEquals("Thermodynamics", name.getText().toString());
    }
    @Test
    public void homePageOpensAOneKeyOperationAndGetsItsMessage() throws Exception { // W8
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        postFromPage(homePage(main), "CLIENT_OPEN_ONEKEYOPERATION", "{}");
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity operation = Robolectric.buildActivity(com.elnoren.mobile.group.ui.OneKeyOperationActivity.class, opened).setup().get();
        // The operation screen must stay open holding the page's operation until a result comes
        // back.
        assertTrue(!operation.isFinishing()); // it holds the page's operation
        // The msg extra is a JSON string. It is returned to the page as a parsed object under type
        // groupchat.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("msg", "{\"chatid\":\"c-1\"}"));
        assertEquals("jsBridge.trigger('CLIENT_OPEN_ONEKEYOPERATION', {\"type\":\"groupchat\",\"msg\":{\"chatid\":\"c-1\"}})",
                lastScript(homePage(main)));
    }

    /** The viewer a home page's CLIENT_OPEN_URL opens. */
    private static WebAppViewerActivity openViewer(FragmentActivity main) throws Exception {
        // Opens the lab page through the home page and builds the viewer from the started intent,
        // for the viewer-control tests below.
        postFromPage(homePage(main), "CLIENT_OPEN_URL", "{\"webUrl\":\"http://mobile.example/app/lab\",\"title\":\"Lab\",\"loadType\":1}");
        return Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Waits (at most 5 s) for done, running the main looper. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Returns silently if done never becomes true within about 5 s, so the caller's assertion
        // reports the failure.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Saves the screen, and returns the size the view has on it. */
    private static int shownArea(Activity screen, android.view.View view, String name) throws Exception {
        // The screen is saved under target/ with the given name. A positive area shows the view
        // was laid out with a real size.
        AppStartTest.saveScreen(screen, new java.io.File("target/" + name + ".png"));
        return view.getWidth() * view.getHeight();
    }

    @Test
    public void pageSetsTheViewersToolbarTitle() throws Exception { // ViewerControl
        WebAppViewerFragment page = openViewer((FragmentActivity) AppStartTest.startLauncher()).getViewerFragment();
        postFromPage(page, "CLIENT_TOOLBAR_TITLE", "{\"webTitle\":\"Lab bookings\"}");
        assertEquals("Lab bookings", page.getCurrentPage().getTitle());
    }

    @Test
    public void pageTurnsOffSwipeBackAndReadsItsFullScreenState() throws Exception { // ViewerControl rules
        WebAppViewerActivity viewer = openViewer((FragmentActivity) AppStartTest.startLauncher());
        WebAppViewerFragment page = viewer.getViewerFragment();
        // Swipe back is allowed until the page forbids it with flag 1.
        assertTrue(viewer.canSwipeBack());
        postFromPage(page, "CLIENT_SWIPE_EXIT", "{\"forbiddenFlag\":1}");
        assertTrue(!viewer.canSwipeBack());
        postFromPage(page, "CLIENT_SCREEN_STATE", "{}");
        // Full-screen state starts at 0 and reads 1 after the page asks for full screen.
        assertEquals("jsBridge.trigger('CLIENT_SCREEN_STATE', {\"stateFlag\":0})", lastScript(page));
        postFromPage(page, "CLIENT_FULL_SCREEN", "{\"fullScreen\":1}");
        postFromPage(page, "CLIENT_SCREEN_STATE", "{}");
        assertEquals("jsBridge.trigger('CLIENT_SCREEN_STATE', {\"stateFlag\":1})", lastScript(page));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageTurnsTheViewersTitleIntoAMenu() throws Exception {
        WebAppViewerActivity viewer = openViewer((FragmentActivity) AppStartTest.startLauncher());
        WebAppViewerFragment page = viewer.getViewerFragment();
        // The title shows "Week 2", which is both activeMenu and the child at activeIndex 1.
        postFromPage(page, "CLIENT_CUSTOM_TOPBTN",
                "{\"activeIndex\":1,\"activeMenu\":\"Week 2\",\"children\":[{\"menu\":\"Week 1\",\"option\":\"week(1)\"},{\"menu\":\"Week 2\",\"option\":\"week(2)\"}]}");
        android.widget.TextView title = (android.widget.TextView) page.findViewById(R.id.tvTitle);
        assertEquals("Week 2", title.getText().toString());
        assertTrue(shownArea(viewer, title, "webapp-top-menu") > 0);
    }

    @Test
    public void pageSetsALeftButtonWhoseIconHasNoAndroidImage() throws Exception {
        WebAppViewerFragment page = openViewer((FragmentActivity) AppStartTest.startLauncher()).getViewerFragment();
        postFromPage(page, "CLIENT_CUSTOM_LEFTBTN",
                "{\"show\":1,\"icon\":{\"ios\":{\"icon\":\"http://mobile.example/lab/left.png\"}},\"option\":\"closeLab()\"}");
        // The icon is given only under "ios", so there is no image for this platform and the left
        // button stays hidden.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.ivLeftOper).getVisibility());
    }

    @Test
    public void homePageAsksForAFolderWhoseIdIsNotANumber() throws Exception {
        WebAppViewerFragment page = homePage((FragmentActivity) AppStartTest.startLauncher());
        // A folder id that is not a number gets no answer at all.
        postFromPage(page, "CLIENT_WEBPAGE_INFOLDER", "{\"folderid\":\"lab-notes\"}");
        assertEquals(null, lastScript(page));
    }

    @Test
    public void payPageReturningPaidRunsThePagesCallback() throws Exception { // a result to the protocol that asked
        WebAppViewerActivity viewer = openViewer((FragmentActivity) AppStartTest.startLauncher());
        postFromPage(viewer.getViewerFragment(), "CLIENT_OPEN_PAY",
                "{\"money\":5,\"orderInfo\":\"o-1\",\"orderTitle\":\"Lab fee\",\"category\":3,\"callback\":\"onPaid\"}");
        // The pay page is started for a result from the viewer, hosting PayFragment.
        Intent pay = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(com.elnoren.mobile.pay.fragment.PayFragment.class.getName(), pay.getStringExtra("fragment"));
        shadowOf(viewer).receiveResult(pay, Activity.RESULT_OK, new Intent());
        // RESULT_OK runs the callback named in the request with no arguments, and the viewer then
        // closes.
        assertEquals("onPaid()", lastScript(viewer.getViewerFragment()));
        assertTrue(viewer.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageEditorWithoutACanvasColourOpensOnTheDefault() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        String url = "http://img.example/board.png";
        // A 40 by 30 PNG is written to the cache path for the URL, so the editor finds the image
        // without fetching it.
        java.io.File cached = new java.io.File(com.gartetor.cache.CachePaths.getImagePath(url)); // fetched before
        cached.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cached)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        postFromPage(homePage(main), "CLIENT_EDIT_IMAGE", "{\"imageUrl\":\"" + url + "\"}");
        Activity editor = Robolectric.buildActivity(com.elnoren.imageeditlibrary.editimage.EditImageActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.view.View root = ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // No canvas colour was given, so the root view's background is black.
        assertEquals(android.graphics.Color.BLACK, ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
        assertTrue(shownArea(editor, root, "webapp-edit-image") > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePageOpensItsLogList() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.resetTapGuard(); // a fast second tap is dropped; an earlier test's tap is not one
        postFromPage(homePage(main), "CLIENT_OPEN_LOG_LIST", "{\"type\":3,\"logListMethod\":\"http://notes.example/apis/log/list\","
                + "\"groupList\":[{\"name\":\"Daily reports\",\"mark\":\"d\"},{\"name\":\"Weekly reports\",\"mark\":\"w\"}]}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
        com.elnoren.mobile.note.widget.CommomLogListTitleBar bar = (com.elnoren.mobile.note.widget.CommomLogListTitleBar)
                host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.viewTitleBar);
        assertEquals("Daily reports", bar.getSelCommonLog().getName());
        assertTrue(shownArea(host, (android.view.View) bar.getParent(), "webapp-log-list") > 0);
    }

    @Test
    public void tasksChosenInTheMissionLibraryComeBackToThePage() throws Exception {
        server.addAccount("teacher5", "pass-5", "Teacher Five");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher5", "pass-5");
        postFromPage(homePage(main), "CLIENT_OPEN_ACTIVE_REPOSITORY", "{\"courseId\":\"c9\",\"classId\":\"k9\"}");
        // The mission library is a WebAppViewerActivity, so it has its own bridge that the page
        // inside posts to.
        WebAppViewerActivity library = Robolectric.buildActivity(com.elnoren.mobile.fanya.ui.PersonalMissionLibrary.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // info is a JSON array as a string. The CX_ACTIVE_LIB flag makes the library return it and
        // close.
        postFromPage(library.getViewerFragment(), "CLIENT_WEB_EXTRAINFO",
                "{\"typeflag\":\"CX_ACTIVE_LIB\",\"info\":\"[{\\\"aid\\\":41,\\\"title\\\":\\\"Quiz 1\\\"}]\"}");
        assertTrue(library.isFinishing());
        String script = lastScript(homePage(main));
        assertTrue(script, script.startsWith("jsBridge.trigger('CLIENT_OPEN_ACTIVE_REPOSITORY', "));
        // The home page's answer carries the chosen tasks as a string under selectInfo, which is
        // parsed again as an array.
        String chosen = new org.json.JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getString("selectInfo");
        assertEquals("Quiz 1", new org.json.JSONArray(chosen).getJSONObject(0).getString("title"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteWrittenFromAPageIsSaved() throws Exception {
        server.addAccount("writer7", "pass-7", "Writer Seven");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "writer7", "pass-7");
        AppStartTest.shareSession("http://notes.example/");
        postFromPage(homePage(main), "CLIENT_WRITE_NOTE_COMMON", "{\"type\":1,\"tag\":\"\",\"other\":\"seen at the pier\",\"needReturnData\":1}");
        // A one-element array holds the intent, because the lambda can only assign into an
        // effectively final local.
        Intent[] opened = new Intent[1];
        // The note editor starts after asynchronous work, so its intent is awaited rather than
        // read at once.
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Activity editor = Robolectric.buildActivity(com.elnoren.mobile.note.ui.CreateNoteActivity.class, opened[0]).setup().get();
        // Time is advanced 500 ms so the editor's delayed setup runs before the title is typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ((EditText) editor.findViewById(R.id.etTitle)).setText("Gulls");
        assertTrue(shownArea(editor, ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0), "webapp-write-note") > 0);
        editor.findViewById(R.id.btnRight).performClick();
        // Waits until the server holds exactly one note, then checks its title.
        await(() -> NoteRoutes.notes.size() == 1);
        assertEquals("Gulls", NoteRoutes.notes.get(0).get("title").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLoggedInUserSeesAnotherUsersProfile() throws Exception {
        String other = server.addAccount("friend8", "pass-8", "Friend Eight");
        server.addAccount("reader8", "pass-8", "Reader Eight");
        NoteRoutes.addNote(other, "Friend Eight", "note-e8", "Harbour walk", "gulls");
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "reader8", "pass-8");
        // The profile loads data from both the contacts and the notes hosts, so the session is
        // shared with each.
        AppStartTest.shareSession("http://contacts.elnoren.example/");
        AppStartTest.shareSession("http://notes.example/");
        postFromPage(homePage(main), "CLIENT_OPEN_ABOUTUSER", "{\"puid\":" + other + ",\"realname\":\"Friend Eight\"}");
        FragmentActivity profile = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.login.ui.LoginInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> profile.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        android.support.v4.app.Fragment shown = profile.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Friend Eight", ((com.elnoren.mobile.group.UserProfile) shown.getArguments().getSerializable("user")).getName());
        java.util.List<String> texts = new java.util.ArrayList<>();
        // The text list is cleared on each poll, so texts from earlier rounds do not pile up.
        await(() -> { texts.clear(); AppStartTest.collectTexts(shown.getView(), texts); return texts.contains("Harbour walk"); });
        assertTrue(texts.toString(), texts.contains("Harbour walk")); // the user's note, on the profile's feed
        assertTrue(shownArea(profile, shown.getView(), "webapp-about-user") > 0);
    }

    /** A face photo taken while the screen turns (the recognition screen is made again) is still recognised. */
    @Test
    public void aFacePhotoTakenWhileTheScreenTurnsIsStillRecognised() throws Exception {
        // The face route answers face-1 only when the request carries parts, so a face-1 in the
        // page shows the photo really was uploaded.
        server.route("/face/rec", r -> {
            com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
            answer.addProperty("objectid", r.parts().isEmpty() ? "" : "face-1");
            r.send(answer);
        });
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        WebAppViewerFragment page = homePage(main);
        postFromPage(page, "CLIENT_FACE_REC", "{\"recInterface\":\"http://mobile.example/face/rec\"}");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.webapp.ui.FaceRecognitionActivity> face =
                Robolectric.buildActivity(com.elnoren.mobile.webapp.ui.FaceRecognitionActivity.class, open).setup();
        // The camera intent is taken before recreate, so its output path is the one the first
        // instance chose.
        Intent camera = shadowOf(face.get()).getNextStartedActivityForResult().intent;
        // recreate makes a new recognition activity. Later face.get() calls return that new
        // instance, which must still handle the photo.
        face.recreate();
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A few bytes are written at the camera's output path, so the upload has a non-empty file.
        java.nio.file.Files.write(new java.io.File(photo.getPath()).toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
        shadowOf(face.get()).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> face.get().isFinishing());
        // The recognition screen's result is handed to the launcher, whose home page then answers
        // the page.
        shadowOf(main).receiveResult(open, shadowOf(face.get()).getResultCode(), shadowOf(face.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The page's answer must carry the server's id under objectId.
        assertTrue(String.valueOf(lastScript(page)), String.valueOf(lastScript(page)).contains("\"objectId\":\"face-1\""));
    }
}
