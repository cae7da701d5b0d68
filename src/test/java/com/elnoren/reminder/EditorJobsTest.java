package com.elnoren.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.mobile.AppStartTest;
import com.elnoren.mobile.webapp.WebAppJobsTest;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.activity.RemindDetailActivity;
import com.elnoren.reminder.bean.RemindBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * The editor part's jobs (reminders, e-mail) from the launcher's home page, as its pages call them through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReminderSetOnAnObjectOpensFromThePage() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        String objectId = "note-" + System.nanoTime();
        // The reminder screen, as RemindUtils.openAddRemind opens it for the object.
        Intent add = new Intent(main, AddRemindActivity.class).putExtra(AddRemindActivity.EXTRA_ATTACHMENT_JSON, objectId);
        Activity adding = Robolectric.buildActivity(AddRemindActivity.class, add).setup().get();
        LinearLayout fields = (LinearLayout) ((android.view.ViewGroup) adding.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("Hand in the lab report");
        fields.getChildAt(3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());

        WebAppJobsTest.postFromPage(WebAppJobsTest.homePage(main), "CLIENT_OPEN_REMIND", objectId);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemindDetailActivity.class.getName(), opened.getComponent().getClassName());
        RemindBean shown = opened.getParcelableExtra(RemindDetailActivity.EXTRA_REMIND);
        assertEquals("Hand in the lab report", shown.getRemindContent());
        assertEquals(objectId, shown.getNoteJsonString());
        Activity detail = Robolectric.buildActivity(RemindDetailActivity.class, opened).setup().get();
        LinearLayout lines = (LinearLayout) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Hand in the lab report", ((TextView) lines.getChildAt(1)).getText().toString());
    }

    @Test
    public void thePageOpensAMailFolder() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        WebAppJobsTest.postFromPage(WebAppJobsTest.homePage(main), "CLIENT_OPEN_EMAIL",
                "{\"option\":\"openFolder\",\"param\":\"{\\\"foldername\\\":\\\"Sent\\\"}\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmailPullHomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Sent", opened.getStringExtra(EmailPullHomeActivity.EXTRA_OPEN_FOLDER));
    }
}
