/*
 * Checks AccountManager's login states against the AppServer started before each test, which knows
 * one account. login() calls loginFanya with a LifecycleOwner that stays resumed and waits,
 * sleeping and idling the main looper, until the Outcome listener records a result. The single
 * test walks through the states in order: guest, refused login, accepted login, session dropped
 * once the cookies are cleared and the login continued, login again, logout.
 */
package com.elnoren.study.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;

import com.elnoren.library.network.web.CookieHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;

/**
 * The login rules the app rests on, against the server stand-in: a wrong password leaves the user a
 * guest; a right one loads and saves the account, which then counts as logged in; a session the
 * server no longer knows is dropped when the login is continued; logout makes the user a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private AppServer server;
    /**
     * Handed to every login call; it never leaves RESUMED.
     */
    private LifecycleOwner owner;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // The right password and the display name the assertions expect.
        server.addAccount("reader1", "pass-1", "Reader One");
        // Initialised before any getInstance call.
        AccountManager.init((Application) RuntimeEnvironment.getApplication(), null);
        owner = new Screen();
    }

    /** A screen that stays resumed. */
    private static class Screen implements LifecycleOwner {
        /**
         * The registry is the lifecycle the screen reports.
         */
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        Screen() {
            // markState sets the state directly, with no lifecycle events in between.
            registry.markState(Lifecycle.State.RESUMED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * success stays null until the manager calls back, so null means the server has not answered
     * yet; the message is only set on failure.
     */
    private static class Outcome implements LoginListener {
        Boolean success;
        String message;

        @Override
        public void onLoginProgress(String loginName) {
        }

        @Override
        public void onLoginSuccess() {
            success = true;
        }

        @Override
        public void onLoginFailure(String message) {
            success = false;
            this.message = message;
        }
    }

    private Outcome login(String username, String password) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        Outcome outcome = new Outcome();
        // The login answers through the listener, so the result is polled for after this call.
        AccountManager.getInstance().loginFanya(owner, params, outcome);
        // Waits up to 500 rounds of 10 ms, about five seconds, idling the main looper so callbacks
        // posted to it run.
        for (int i = 0; i < 500 && outcome.success == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    @Test
    public void onlyAnAccountTheServerKnowsIsLoggedIn() throws Exception {
        AccountManager manager = AccountManager.getInstance();
        assertTrue(manager.isGuest());

        Outcome refused = login("reader1", "wrong");
        assertEquals(Boolean.FALSE, refused.success);
        // The server's refusal text reaches the listener unchanged.
        assertEquals("wrong user name or password", refused.message);
        assertTrue(manager.isGuest());
        assertFalse(manager.isLoggedIn());

        Outcome accepted = login("reader1", "pass-1");
        assertEquals(Boolean.TRUE, accepted.success);
        assertTrue(manager.isLoggedIn());
        assertFalse(manager.isGuest());
        assertEquals("reader1", manager.getAccount().getUname());
        assertEquals("Reader One", manager.getAccount().getName());

        // Without the session cookie the server refuses the session, and the account is dropped.
        CookieHelper.clearCookies(null);
        // Asks the server whether the session is still valid; the loop that follows waits while
        // the check is in progress.
        manager.continueLogin();
        for (int i = 0; i < 500 && manager.isLoginProcessing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(manager.isGuest());

        Outcome again = login("reader1", "pass-1");
        assertEquals(Boolean.TRUE, again.success);
        // Logout needs no server answer; the user is a guest once it returns.
        manager.logout();
        assertTrue(manager.isGuest());
        // After logout the account object is kept, named as the guest.
        assertEquals(AccountManager.GUEST_NAME, manager.getAccount().getName());
    }
}
