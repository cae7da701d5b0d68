/*
 * Drives the launcher's "me" tab under Robolectric against a local AppServer. Each test starts the
 * launcher, logs in the account made in setUp, checks the tab bar's "me" button and idles the main
 * looper so the tagged fragment is attached. It then taps a row and follows the intent from
 * getNextStartedActivity by building that activity from it. The course test also polls the class
 * list, then the resource store, until background work has landed.
 */
package com.elnoren.mobile.main.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import server.AppServer;
import server.ResourceRoutes;

/**
 * The "me" tab's jobs, from the launcher: a logged-in user opens the settings row, and the settings screen
 * logs the user out; the tab's "my course" grid item lists the user's classes, and a class tapped syncs the
 * resource session (ResourceOpener.prepareSession) before it can open.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    /**
     * A fresh server per test, stopped in tearDown, so accounts and routes added by one test never
     * reach the next.
     */
    private AppServer server;
    /**
     * Id returned by addAccount for reader1; the class and library routes and the ResourceDao
     * lookups are all keyed by it.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        uid = server.addAccount("reader1", "pass-1", "Reader One");
        // Resets the launcher helper's shared tap guard so taps from an earlier test do not carry
        // over into this one.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text laid out in the app's own font sizes, in a 480x800 window
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void settingsOfTheMeTabLogTheUserOut() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        // Checking the radio button switches tabs; the idle that follows runs the fragment
        // transaction so findFragmentByTag("me") is not null.
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.getSupportFragmentManager().findFragmentByTag("me").getView();
        // Views need a layout pass before getGlobalVisibleRect gives real coordinates.
        com.elnoren.mobile.AppStartTest.layOut(main); // on a 480x800 screen: the title bar on top, the rows labelled below it
        android.graphics.Rect bar = new android.graphics.Rect(), top = new android.graphics.Rect();
        // The top bar's top edge must equal the page's top edge; the bar rect is then reused as
        // scratch for each row label.
        assertTrue(page.getGlobalVisibleRect(top) && page.findViewById(R.id.topBar).getGlobalVisibleRect(bar) && bar.top == top.top);
        // Each of these eight rows must show a non-empty title laid out strictly below the page's
        // top edge.
        for (int row : new int[] {R.id.myPurse, R.id.createSubject, R.id.interactTool, R.id.videoMeeting, R.id.more, R.id.createTool, R.id.commonTool, R.id.setting}) {
            TextView label = (TextView) page.findViewById(row).findViewById(R.id.tvTitle);
            assertTrue(label.length() > 0 && label.getGlobalVisibleRect(bar) && bar.top > top.top);
        }
        View settingRow = page.findViewById(R.id.setting);
        settingRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity pops the intent the tap queued; building the activity from it
        // keeps its extras.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), opened.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(AppSettingActivity.class, opened).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
        // Logout must leave the account singleton in guest state and finish the settings screen.
        assertTrue(AccountManager.getInstance().isGuest());
        assertTrue(settings.isFinishing());
    }

    /** The "My wallet" row, tapped on a 480x800 screen, opens the wallet page in the web viewer. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void walletRowOfTheMeTabOpensTheWallet() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        View wallet = main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.myPurse);
        // Writes a PNG under target for inspection only; no assertion reads it.
        com.elnoren.mobile.AppStartTest.saveScreen(main, new java.io.File("target/me-tab-rows.png"));
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(wallet));
        wallet.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class.getName(), opened.getComponent().getClassName());
        com.elnoren.mobile.webapp.ui.WebAppViewerFragment viewer = Robolectric.buildActivity(
                com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class, opened).setup().get().getViewerFragment();
        // Only the prefix is checked: the wallet URL followed by an _st query parameter whose
        // value is not compared.
        assertTrue(shadowOf(viewer.getWebView()).getLastLoadedUrl().startsWith(com.elnoren.mobile.ApiUrls.myPurseUrl() + "?_st="));
    }

    @Test
    public void aClassTappedInMyCoursesSyncsTheResourceSession() throws Exception {
        // Seeds one class and one library item for the user; the item is what the tap later syncs
        // into the local store.
        ResourceRoutes.of(server).addClass(uid, "201", "301", "Algebra");
        java.util.Map<String, Object> page = new java.util.HashMap<>();
        page.put("resTitle", "Reading list");
        ResourceRoutes.of(server).addToLibrary(uid, "100000015", "web-1", page);
        // Clears the ResourceManager singleton so it is rebuilt for this login instead of keeping
        // an earlier test's state.
        org.robolectric.util.ReflectionHelpers.setStaticField(ResourceManager.class, "instance", null);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://learn.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://mobile.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        View courseItem = main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.rlGridItem1);
        // Confirms grid item 1 is the "my course" entry before tapping it.
        assertEquals(main.getString(R.string.mine_course), ((TextView) courseItem.findViewById(R.id.tvItem1)).getText().toString());
        courseItem.performClick();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The container activity hosts its fragment at android.R.id.content, which holds the
        // course list.
        ListView list = host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.lv_course);
        int row = -1;
        // Polls up to 1500 rounds of 10 ms real sleep plus 10 ms looper time, about 15 s, until a
        // Resource row with cataid 100000002 shows; row stays -1 if none appears.
        for (int i = 0; i < 1500 && row < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                Object item = list.getAdapter().getItem(p);
                if (item instanceof Resource && "100000002".equals(((Resource) item).getCataid())) row = p;
            }
        }
        ResourceDao store = ResourceDao.getInstance(main);
        // The item must be absent before the tap, so finding it later shows the tap caused the
        // sync.
        assertTrue(store.getResource(uid, "100000015", "web-1") == null);
        // Cleared again because the course grid tap just went through the guard.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // No view is passed; position and id are both the found row index.
        list.performItemClick(null, row, row);
        // Same 15 s budget, now waiting for the synced item to reach the store.
        for (int i = 0; i < 1500 && store.getResource(uid, "100000015", "web-1") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue(store.getResource(uid, "100000015", "web-1") != null);
    }
}
