package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.notify.ui.SearchPersonFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The main part's jobs from the launcher: the start-up hooks, the main screen's tabs and update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.addAccount("main1", "pass-1", "Main One");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startUpHooksOpenTheirScreens() throws Exception {
        Activity main = com.elnoren.mobile.AppStartTest.startLauncher();
        // FragmentLauncher (bridge.AppNavigator): the editor's location button.
        CallbackRegistry.getFragmentLauncher().startLocation(main, null, null, 7);
        assertEquals(MyLocationMapActivity.class.getName(), nextStarted().getComponent().getClassName());
        // ActivityStarter (GroupBridge): the contact screens' group picker, its extras nested under "args".
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        CallbackRegistry.getActivityStarter().startForResult(main, null, args, 8);
        Intent opened = nextStarted();
        assertEquals(GroupInviteActivity.class.getName(), opened.getComponent().getClassName());
        FragmentActivity picker = Robolectric.buildActivity(GroupInviteActivity.class, opened).setup().get();
        Fragment page = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof SearchPersonFragment);
        assertTrue(page.getArguments().getBoolean("choiceModel"));
    }
}
