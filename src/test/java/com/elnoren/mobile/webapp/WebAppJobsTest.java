package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.provider.Settings;

import com.elnoren.mobile.AppStartTest;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The web-app viewer's jobs from the launcher: the home tab shows its page in a WebAppViewerFragment, and the page's
 * calls to the bridge run the protocol registered under their name.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppJobsTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home tab's page, as the launcher shows it. */
    static WebAppViewerFragment homePage() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        return (WebAppViewerFragment) main.getSupportFragmentManager().findFragmentByTag("home")
                .getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Calls the bridge the way the page does: window.androidjsbridge.postNotification(name, json). */
    static void postFromPage(WebAppViewerFragment page, String name, String json) throws Exception {
        Object bridge = shadowOf(page.getWebView()).getJavascriptInterface(WebAppViewerFragment.JS_BRIDGE_NAME);
        java.lang.reflect.Method post = bridge.getClass().getMethod("postNotification", String.class, String.class);
        post.setAccessible(true);
        post.invoke(bridge, name, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePageAsksForTheDeviceIdThroughTheBridge() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        WebAppViewerFragment page = homePage();
        postFromPage(page, "CLIENT_DEVICE_ID", "{}");
        assertEquals("jsBridge.trigger('CLIENT_DEVICE_ID', {\"uuid\":\"device-7\"})",
                shadowOf(page.getWebView()).getLastEvaluatedJavascript());
    }
}
