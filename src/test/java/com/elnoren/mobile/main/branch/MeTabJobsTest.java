package com.elnoren.mobile.main.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.AppServer;

/**
 * The "me" tab's settings job, from the launcher: a logged-in user opens the settings row, and the
 * settings screen logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.addAccount("reader1", "pass-1", "Reader One");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsOfTheMeTabLogTheUserOut() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        View settingRow = main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.setting);
        settingRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), opened.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(AppSettingActivity.class, opened).setup().get();
        settings.findViewById(R.id.btnLogout).performClick();
        assertTrue(AccountManager.getInstance().isGuest());
        assertTrue(settings.isFinishing());
    }
}
