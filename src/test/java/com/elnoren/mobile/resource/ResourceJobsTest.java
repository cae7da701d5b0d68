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
import server.ResourceRoutes;

/**
 * The home tab's course list, from the launcher: the home page's CLIENT_OPEN_MYLESSONRES opens my
 * courses, whose add menu creates a course folder on the server and whose folder row renames it; the list shows both.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {

    private AppServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        uid = server.addAccount("teacher6", "pass-6", "Teacher Six");
    }

    @After
    public void tearDown() {
        com.elnoren.study.account.AccountManager.getInstance().logout();
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeTabCourseListCreatesAFolder() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        AppStartTest.login(main, "teacher6", "pass-6");
        shareSession("http://learn.example/");
        shareSession("http://mobile.example/");
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        WebAppViewerFragment page = null;
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof WebAppViewerFragment) page = (WebAppViewerFragment) child;
        }
        assertTrue(page.handleProtocol("CLIENT_OPEN_MYLESSONRES", "{}"));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity host = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.library.app.FragmentContainerActivity.class, opened).setup().get();
        ResCourseFragment courses = (ResCourseFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        CToolbar toolbar = courses.getView().findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getRightAction().getVisibility() == View.VISIBLE);
        toolbar.getRightAction().performClick();
        idle();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        int item = ((android.widget.ArrayAdapter<String>) menu.getAdapter()).getPosition(host.getString(R.string.create_folder));
        menu.performItemClick(null, item, item);

        Intent create = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity creator = Robolectric.buildActivity(CourseFolderCreatorActivity.class, create).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) creator.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Spring term");
        form.getChildAt(1).performClick();
        waitFor(creator::isFinishing);
        assertEquals("Spring term", ResourceRoutes.of(server).folders(uid).get(0).folderName);

        shadowOf(host).receiveResult(create, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
        ListView list = courses.getView().findViewById(R.id.lv_course);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        Resource folder = (Resource) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Spring term", ResourceUtils.getFolderInfo(folder).getFolderName());

        // The folder row's edit option renames it (catalogId), on the server and in the list.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.tv_option3).performClick();
        Intent rename = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity renamer = Robolectric.buildActivity(CourseFolderCreatorActivity.class, rename).setup().get();
        form = (ViewGroup) ((ViewGroup) renamer.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Autumn term");
        form.getChildAt(1).performClick();
        waitFor(renamer::isFinishing);
        assertEquals("Autumn term", ResourceRoutes.of(server).folders(uid).get(0).folderName);
        shadowOf(host).receiveResult(rename, shadowOf(renamer).getResultCode(), shadowOf(renamer).getResultIntent());
        idle();
        folder = (Resource) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Autumn term", ResourceUtils.getFolderInfo(folder).getFolderName());
    }

    /** The login's domain-wide session cookie, for a host Robolectric's per-host cookie store keeps apart. */
    static void shareSession(String url) {
        android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
        for (String cookie : cookies.getCookie("http://" + com.elnoren.mobile.ApiUrls2.mcDomain + "/").split(";")) {
            cookies.setCookie(url, cookie.trim());
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
