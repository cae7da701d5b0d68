package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.BookSyncDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import server.AppServer;
import server.ReaderRoutes;

/** The reader part's jobs, from the bookshelf entry (BookShelf.launch) of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.addAccount("reader1", "pass-1", "Reader One");
    }

    @After
    public void tearDown() {
        com.elnoren.study.account.AccountManager.getInstance().logout();
        server.stop();
    }

    /** A book removed from the shelf while offline waits in tb_book_sync; the shelf, shown, hands it to the cloud. */
    @Test
    public void theShelfSendsAWaitingRemovalToTheCloud() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "reader1", "pass-1");
        BookSync removal = new BookSync();
        removal.setUid("reader1");
        removal.setKey("12345678");
        removal.setSource(1);
        removal.setOperate(0);
        BookSyncManager.getInstance().pushBookSync(main, Collections.singletonList(removal));

        BookShelf.launch(main);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(BookShelf.class, opened).setup();
        BookSyncDao dao = new BookSyncDao(main);
        for (int i = 0; i < 500 && !dao.querySyncsByUid("reader1").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map<String, Map<String, String>> changes = ReaderRoutes.of(server).shelfChangesOf("reader1");
        assertEquals("0", changes.get("1/12345678").get("operate"));
        assertTrue(dao.querySyncsByUid("reader1").isEmpty());
    }
}
