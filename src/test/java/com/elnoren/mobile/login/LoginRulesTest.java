package com.elnoren.mobile.login;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;

import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.InviteCodeResultParser;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DefaultAccountNavigator;
import com.elnoren.study.account.sample.SampleLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login check screens rest on: a guest does not pass it; asked quietly nothing opens, asked
 * plainly the login screen opens (through the account handler the app wires at start); and a
 * refused invite code's reply keeps the server's error code and reason for the invite screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /** The account manager is a process singleton; tests share one process, so bind it to this test's app as the start does. */
    @Before
    public void bindAccountManagerToThisApp() throws Exception {
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new DefaultAccountNavigator(app));
    }

    @Test
    public void guestFailsTheLoginCheckAndIsSentToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().logout();
        shadowOf(app).clearNextStartedActivities();

        assertFalse(LoginHelper.checkLogin(app, true));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertFalse(LoginHelper.checkLogin(app, false));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SampleLoginActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The usual refusal: "msg" is plain text, not an object of details. */
    @Test
    public void aRefusedInviteCodeKeepsTheServersReason() throws Exception {
        InviteCodeResult result = new InviteCodeResultParser().parseResult(okhttp3.ResponseBody.create(null,
                "{\"result\":0,\"errorCode\":-4,\"errorMsg\":\"The code has expired\",\"msg\":\"refused\"}"));
        assertEquals(-4, result.getErrorCode());
        assertEquals("The code has expired", result.getErrorMsg());
    }
}
