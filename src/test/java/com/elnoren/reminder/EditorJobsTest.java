/*
 * Drives the editor-side features end to end under Robolectric, each test against its own
 * AppServer started in setUp and stopped in tearDown. A test starts the launcher, then triggers a
 * feature either from the home page's bridge (postFromPage with a protocol name and payload) or by
 * building the target activity from an Intent. It reads the outcome from the application's
 * started-activity queue, activity result codes, views found by position or id, dialogs, and saved
 * files. The mail test first runs its own GreenMail IMAP server and points AppConfig's static mail
 * settings at it, which must happen before the launcher starts. Background work is awaited by
 * loops that sleep 10 ms and idle the main looper until a condition holds or a round limit runs
 * out.
 */
package com.elnoren.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.activity.EmailLoginActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import server.AppServer;

/**
 * The editor part's jobs (reminders, e-mail) from the launcher's home page, as its pages call them through the bridge
 * (the mail account, bound in the mail login the mail home opens, is read from a GreenMail IMAP server that the
 * module's mail server settings point at);
 * the image editor's mosaic stroke from the editor itself, started as the page's CLIENT_EDIT_IMAGE starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * Replaced before every test and stopped after it, so no test sees another's server.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each @Test method, so each test gets a started server before the launcher
        // makes any request.
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        // @After runs even when the test throws, so the server is stopped whether the test passed
        // or failed.
        server.stop();
    }

    @Test
    public void aReminderSetOnAnObjectOpensFromThePage() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        // nanoTime gives an object id no earlier reminder in the same run shares, so opening the
        // reminder by this id can only find the one saved here.
        String objectId = "note-" + System.nanoTime();
        // The reminder screen, as RemindUtils.openAddRemind opens it for the object.
        Intent add = new Intent(main, AddRemindActivity.class).putExtra(AddRemindActivity.EXTRA_ATTACHMENT_JSON, objectId);
        // setup() drives the activity through create, start and resume, so its content view exists
        // before the fields are looked up.
        Activity adding = Robolectric.buildActivity(AddRemindActivity.class, add).setup().get();
        // The fields are reached by their position in the content root's first child: child 0
        // takes the reminder text and child 3 saves it, so a change to that layout's order breaks
        // these lookups.
        LinearLayout fields = (LinearLayout) ((android.view.ViewGroup) adding.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("Hand in the lab report");
        // Saving ends the screen with RESULT_OK, which the next line checks on the shadow before
        // the page asks for the reminder.
        fields.getChildAt(3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());

        // The page sends only the bare object id; the app has to find the reminder saved above by
        // that id and open its detail screen.
        WebAppJobsTest.postFromPage(WebAppJobsTest.homePage(main), "CLIENT_OPEN_REMIND", objectId);
        // getNextStartedActivity takes the oldest Intent the application has queued and removes it
        // from the queue, so each later call sees the next start.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RemindDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The reminder arrives as a Parcelable extra; both its text and the object id it was
        // attached to must match what was saved.
        RemindBean shown = opened.getParcelableExtra(RemindDetailActivity.EXTRA_REMIND);
        assertEquals("Hand in the lab report", shown.getRemindContent());
        assertEquals(objectId, shown.getNoteJsonString());
        // The detail screen is built from the very Intent the app started, so it shows what a user
        // would see after the page's call.
        Activity detail = Robolectric.buildActivity(RemindDetailActivity.class, opened).setup().get();
        LinearLayout lines = (LinearLayout) ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the detail layout holds the reminder's text.
        assertEquals("Hand in the lab report", ((TextView) lines.getChildAt(1)).getText().toString());
    }

    @Test
    public void thePageOpensAMailFolder() throws Exception {
        FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
        // The payload's param is itself a JSON string, so its quotes are escaped twice; once
        // unwrapped it is {"foldername":"Sent"}.
        WebAppJobsTest.postFromPage(WebAppJobsTest.homePage(main), "CLIENT_OPEN_EMAIL",
                "{\"option\":\"openFolder\",\"param\":\"{\\\"foldername\\\":\\\"Sent\\\"}\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmailPullHomeActivity.class.getName(), opened.getComponent().getClassName());
        // The folder name from the page's param is handed to the mail home unchanged as
        // EXTRA_OPEN_FOLDER.
        assertEquals("Sent", opened.getStringExtra(EmailPullHomeActivity.EXTRA_OPEN_FOLDER));
    }

    @Test
    public void aBoundMailAccountListsItsInboxAndAMailOpensWithItsBody() throws Exception {
        // dynamicPort lets GreenMail take a free port, so the IMAP server does not clash with
        // anything else listening.
        GreenMail mailServer = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
        mailServer.start();
        try {
            String address = "reader@mail.example";
            // The account's login is the address itself with the password used below, and one
            // plain-text mail is delivered to its inbox before the app ever connects.
            mailServer.setUser(address, address, "mail-pass-1").deliver(GreenMailUtil.createTextEmail(address,
                    "teacher@mail.example", "Timetable", "Room 204 at nine.", mailServer.getImap().getServerSetup()));
            // The app reads these static settings when it connects, so they are set before the
            // launcher and the mail home start.
            AppConfig.mailServerName = "localhost";
            AppConfig.mailServerPort = mailServer.getImap().getPort();
            AppConfig.mailStoreProtocol = "imap";
            FragmentActivity main = (FragmentActivity) AppStartTest.startLauncher();
            // The openHomePage option carries no param and opens the mail home.
            WebAppJobsTest.postFromPage(WebAppJobsTest.homePage(main), "CLIENT_OPEN_EMAIL", "{\"option\":\"openHomePage\"}");
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Built from the Intent the page's call started, so it runs with the extras the bridge
            // gave it.
            Activity home = Robolectric.buildActivity(EmailPullHomeActivity.class, opened).setup().get();
            // No account is bound yet: the mail home opens the app's mail login (LoginRouter's provider).
            ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
            // The login screen is built from the Intent the mail home asked a result for, so its
            // result can be fed back to the home below.
            Activity bind = Robolectric.buildActivity(EmailLoginActivity.class, login.intent).setup().get();
            ((EditText) bind.findViewById(com.elnoren.email.R.id.et_address)).setText(address);
            ((EditText) bind.findViewById(com.elnoren.email.R.id.et_password)).setText("mail-pass-1");
            // Binding talks to the IMAP server, so the screen is not finished yet when the click
            // returns.
            bind.findViewById(com.elnoren.email.R.id.btn_bind).performClick();
            // Waits up to 1000 rounds of 10 ms, about ten seconds, for the login screen to finish;
            // each round idles the main looper so callbacks posted by the bind run.
            for (int i = 0; i < 1000 && !bind.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // RESULT_OK is set only when the bind went through; a refused login leaves the screen
            // open and this check fails.
            assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
            // Robolectric does not route a finished activity's result to its caller, so the home
            // is handed the login result by hand, as if the login screen had returned.
            shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
            ListView list = (ListView) home.findViewById(com.elnoren.email.R.id.lv_mail);
            // The inbox loads in the background; the loop waits until the list's adapter has at
            // least one row.
            for (int i = 0; i < 1000 && list.getCount() == 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Row 0's item is the mail's subject itself.
            assertEquals("Timetable", list.getItemAtPosition(0));
            // A null view is enough here: the list's item-click listener receives only the
            // position, and clicking the first mail opens a dialog with its body.
            list.performItemClick(null, 0, 0);
            TextView body = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            // Trimmed so whitespace around the body does not affect the comparison.
            assertEquals("Room 204 at nine.", body.getText().toString().trim());
        } finally {
            // In finally so GreenMail's server is stopped and its port freed even when an
            // assertion above fails.
            mailServer.stop();
        }
    }

    /**
     * NATIVE graphics mode makes bitmaps hold real pixels, which the pixel comparisons below
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStrokeOverTheImageTurnsItIntoMosaicBlocks() throws Exception {
        // Every pixel gets a distinct colour, red 2x and green 2y: for example (40,50) is
        // rgb(80,100,0) and (43,50) is rgb(86,100,0), so any two pixels of a row differ before
        // editing.
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, Color.rgb(x * 2, y * 2, 0));
            }
        }
        // The cache directory holds both the input image and the path the editor is told to write
        // its output to.
        java.io.File dir = RuntimeEnvironment.getApplication().getCacheDir();
        java.io.File in = new java.io.File(dir, "in.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(in);
        // PNG is lossless and ignores the quality argument, so the file the editor opens holds
        // exactly the source's pixels.
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The extras are the editor's inputs: background colour, output format given by the
        // CompressFormat's ordinal, the input file path and the output path.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra("backgroundcolor", "#ffffff").putExtra("returnImageType", Bitmap.CompressFormat.PNG.ordinal())
                .putExtra("file_path", in.getPath()).putExtra("extra_output", dir + "/out.png");
        // visible() attaches the activity to a window, so its views are laid out and get a size
        // before the stroke is drawn.
        Activity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().visible().get();
        // Runs work the editor posted while starting, such as loading the image into its view.
        shadowOf(Looper.getMainLooper()).idle();
        // The root's child 0 is the drawing view, and child 1 is a bar whose child 2 is the
        // control that saves the edit.
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        View canvas = root.getChildAt(0);
        // A zero-sized view would make the scale 0 and put every touch on one point.
        assertTrue(canvas.getWidth() > 0);
        // A drag along the image's row 50 from x 10 to 90 (the image is fitted to the view's centre).
        float scale = Math.min(canvas.getWidth(), canvas.getHeight()) / 100f;
        float left = (canvas.getWidth() - 100 * scale) / 2, top = (canvas.getHeight() - 100 * scale) / 2;
        // Event times start from uptimeMillis so the events fall in the same clock MotionEvent
        // uses.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Three events, down at image x 10, a move at x 50 and up at x 90, all on image row
            // 50, stamped 1 ms apart.
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], left + (10 + 40 * i) * scale, top + 50 * scale, 0));
        }
        ((ViewGroup) root.getChildAt(1)).getChildAt(2).performClick();
        // The result Intent says whether the image was changed and where the edited file was
        // written.
        Intent result = shadowOf(editor).getResultIntent();
        assertTrue(result.getBooleanExtra(EditImageActivity.EXTRA_IMAGE_IS_EDIT, false));
        // The saved file is read from the path the result names, not from the output path that was
        // asked for.
        byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(result.getStringExtra(EditImageActivity.EXTRA_SAVE_FILE_PATH)));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // On the stroke, a block of four pixels takes one colour; off it, the image stays as it was.
        assertNotEquals(source.getPixel(40, 50), source.getPixel(43, 50));
        // Pixels 40 and 43 lie in the same four-pixel block (40 / 4 = 43 / 4 = 10) and take one
        // colour.
        assertEquals(saved.getPixel(40, 50), saved.getPixel(43, 50));
        // Pixel 44 starts the next block (44 / 4 = 11), so it keeps a colour of its own.
        assertNotEquals(saved.getPixel(43, 50), saved.getPixel(44, 50));
        // Row 10 is far from the stroke on row 50, so this pixel comes out exactly as it went in.
        assertEquals(source.getPixel(41, 10), saved.getPixel(41, 10));
    }
}
