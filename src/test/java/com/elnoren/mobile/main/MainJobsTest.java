/*
 * Drives the app's main part end to end under Robolectric, against an in-process fake server. Most
 * tests start the launcher through AppStartTest, log in the seeded account and call shareSession
 * with a service's base url. They then act on views, dialogs and intents and check which screen
 * opens or what the fake routes recorded. Robolectric starts no activity by itself, so each
 * started intent is taken with nextStarted and built by hand. Background replies are awaited with
 * until, which alternates short sleeps with draining the main looper.
 */
package com.elnoren.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.RadioGroup;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.main.ui.UpdateVersionDialog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DefaultAccountNavigator;
import com.elnoren.study.account.sample.SampleLoginActivity;
import com.elnoren.util.AppConfig;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.main.ui.FaxianSearchActivity;
import com.elnoren.mobile.notify.ui.SearchPersonFragment;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.settings.ClearCacheService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import server.ContactsRoutes;
import server.NoteRoutes;
import server.MainRoutes;

/**
 * The main part's jobs from the launcher: the start-up hooks, the main screen's tabs and update check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Holds the fake backend for one test; setUp creates it and tearDown stops it, so accounts
     * added through it last only for that test.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Every test gets the account main1 / pass-1 named "Main One", which the login calls below
        // rely on.
        server.addAccount("main1", "pass-1", "Main One");
    }

    @After
    public void tearDown() {
        // Later tests start as a guest.
        AccountManager.getInstance().logout();
        // Logout runs first, while this test's server still exists; only then is the server
        // stopped, so the next setUp can start a fresh one.
        server.stop();
    }

    private static Intent nextStarted() {
        // Removes and returns the oldest start not yet taken, so successive calls walk the starts
        // in order; null means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs background work and the main looper until done holds, at most times rounds. */
    private static void until(int times, java.util.function.BooleanSupplier done) throws InterruptedException {
        // done is checked before each round, so a condition that already holds costs no sleep.
        // Each round sleeps 10 ms for worker threads, then runs what they posted to the main
        // looper. With 500 rounds the wait is roughly 5 seconds. A timeout returns quietly, so
        // callers assert afterwards, and until(n, () -> false) serves as a fixed wait of n rounds.
        for (int i = 0; i < times && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the me tab and taps its row id (the tap guard's last tap outlives a test, the clock does not). */
    private static void tapMeRow(FragmentActivity main, int id) {
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        // Switches tabs by checking the radio button tagged "me"; the fragment for that tab is
        // looked up below under the same tag and exists only after the looper idles.
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpHooksOpenTheirScreens() throws Exception {
        // The registry's callbacks below are read only after the launcher has started.
        Activity main = com.elnoren.mobile.AppStartTest.startLauncher();
        // FragmentLauncher (bridge.AppNavigator): the editor's location button.
        CallbackRegistry.getFragmentLauncher().startLocation(main, null, null, 7);
        assertEquals(MyLocationMapActivity.class.getName(), nextStarted().getComponent().getClassName());
        // ActivityStarter (GroupBridge): the contact screens' group picker, its extras nested under "args".
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        // The picker's fragment later carries choiceModel in its own arguments, so the bundle
        // passed here travels through the started screen to its fragment.
        CallbackRegistry.getActivityStarter().startForResult(main, null, args, 8);
        Intent opened = nextStarted();
        assertEquals(GroupInviteActivity.class.getName(), opened.getComponent().getClassName());
        // The captured intent is built into a real activity, so the fragment that the screen
        // creates from its extras can be inspected.
        FragmentActivity picker = Robolectric.buildActivity(GroupInviteActivity.class, opened).setup().get();
        Fragment page = picker.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof SearchPersonFragment);
        assertTrue(page.getArguments().getBoolean("choiceModel"));
        // ShareManager (AttachmentShareHandler): a shared attachment of type 50 opens the forward screen with it;
        // any other type is dropped.
        com.elnoren.study.share.api.ShareTarget share = com.elnoren.study.share.api.ShareManager.getInstance().getHandler();
        // Type 20 starts nothing. The first start taken next is therefore the type-50 forward
        // screen, and the null at the end shows it was the only start.
        share.shareObjectInActivity(main, new org.json.JSONObject("{\"attachmentType\":20}"), 9);
        share.shareObjectInActivity(main, new org.json.JSONObject("{\"attachmentType\":50}"), 9);
        Intent forward = nextStarted();
        assertEquals(com.elnoren.mobile.forward.ForwardActivity.class.getName(), forward.getComponent().getClassName());
        // The forwarded item is read back as the first element of the "attachments" parcelable
        // list, checked by its type.
        assertEquals(50, ((com.elnoren.mobile.attachment.Attachment) forward.getParcelableArrayListExtra("attachments").get(0)).getAttachmentType());
        assertEquals(null, nextStarted());
    }

    @Test
    public void courseRouterOpensItsScreens() throws Exception {
        Activity main = com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.fanya.aphone.PageRouter router = com.elnoren.fanya.aphone.PageRouter.getInstance();
        // A course card's CLIENT_OPEN_URL (OpenUrlHandler): load type 1 opens the url in the web viewer.
        router.openScreen(main, "{\"loadType\":1,\"webUrl\":\"http://c.example/p\",\"title\":\"T\",\"toolbarType\":1}");
        Intent web = nextStarted();
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        com.elnoren.mobile.webapp.WebViewerParams params = web.getParcelableExtra("webViewerParams");
        assertEquals("http://c.example/p", params.getUrl());
        assertEquals("T", params.getTitle());
        // A class's lesson (StudentCourseFragment): the lesson page with the class ids as its extras.
        router.openWebPage(main, "", "http://c.example/lesson", "{\"clazzId\":\"9\"}");
        Intent lesson = nextStarted();
        assertEquals(com.elnoren.mobile.fanya.ui.FanYaLessonWebActivity.class.getName(), lesson.getComponent().getClassName());
        params = lesson.getParcelableExtra("webViewerParams");
        assertEquals("http://c.example/lesson", params.getUrl());
        assertEquals("{\"clazzId\":\"9\"}", params.getExtras());
    }

    private static boolean clickText(android.view.View view, String text) {
        // A depth-first search stops at the first TextView whose text matches exactly. It returns
        // true even when performClick reports no handler, so the result means found, not handled.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick() || true;
        }
        // Only ViewGroups are descended; any other view that does not match ends its branch with
        // false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String checkedTab(Activity main) {
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        // Reads the tab name from the tag of the checked radio button, so a tab must be checked
        // when this is called.
        return (String) tabs.findViewById(tabs.getCheckedRadioButtonId()).getTag();
    }

    @Test
    public void mainScreenSwitchesTabsWhenAsked() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        // A screen started from the main page answers RESULT_TO_MAIN_PAGE naming the tab to show.
        Intent settings = new Intent(main, AppSettingActivity.class);
        main.startActivityForResult(settings, 3);
        // receiveResult finds the request code from the intent passed to startActivityForResult,
        // so the same intent object is used. The result code RESULT_TO_MAIN_PAGE with extra "tag"
        // = "note" then reaches main's result handling.
        shadowOf(main).receiveResult(settings, BaseFragmentActivity.RESULT_TO_MAIN_PAGE, new Intent().putExtra("tag", "note"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("note", checkedTab(main));
        // The check covers more than the radio state: the fragment tagged "note" must also have
        // been resumed.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("note").isResumed());
        // CLIENT_GOTO_HOME_TAB brings the main screen back with switchToHomeTab.
        Intent home = new Intent(main, main.getClass()).putExtra("switchToHomeTab", true);
        // onNewIntent is called directly, with switchToHomeTab true, as a relaunch of the running
        // main screen would deliver it.
        new Instrumentation().callActivityOnNewIntent(main, home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home", checkedTab(main));
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        MainRoutes.publishRelease(AppConfig.APP_ID, "1.5", "http://download.elnoren.example/app-1.5.apk", "Older", false);
        // Of the two releases only 2.0 is forced, the last argument true. Its url is the one the
        // OK button opens, and its forced flag keeps the dialog up.
        MainRoutes.publishRelease(AppConfig.APP_ID, "2.0", "http://download.elnoren.example/app-2.0.apk", "Must have", true);
        com.elnoren.mobile.AppStartTest.startLauncher();
        // The update check replies in the background, so the test waits for any dialog before
        // asserting its type.
        until(500, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateVersionDialog);
        dialog.findViewById(R.id.ivClose).performClick();
        // Neither the close icon nor a back key press dismisses a forced dialog, as the isShowing
        // check after idling confirms.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnOk).performClick();
        // OK starts an intent whose data is the 2.0 apk url, and the dialog stays open even after
        // that.
        assertEquals("http://download.elnoren.example/app-2.0.apk", nextStarted().getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anOptionalUpdateClosesAndNoneIsOfferedWithoutARelease() throws Exception {
        com.elnoren.mobile.AppStartTest.startLauncher();
        // A fixed wait of 50 rounds with nothing published in this test; no dialog may appear.
        until(50, () -> false);
        assertEquals(null, ShadowDialog.getLatestDialog());
        MainRoutes.publishRelease(AppConfig.APP_ID, "1.0.1", "http://download.elnoren.example/app-1.0.1.apk", "Optional", false);
        // The launcher is started a second time so the check runs again with the optional 1.0.1
        // release now present.
        com.elnoren.mobile.AppStartTest.startLauncher();
        until(500, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivClose).performClick();
        // For an optional release the close icon does dismiss the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aPreReleaseVersionDoesNotCrashTheUpdateCheck() throws Exception {
        // A version with a non-numeric suffix; the test passes when 100 rounds go by with no crash
        // and no dialog.
        MainRoutes.publishRelease(AppConfig.APP_ID, "1.0-rc1", "http://download.elnoren.example/app-rc1.apk", "Preview", false);
        com.elnoren.mobile.AppStartTest.startLauncher();
        until(100, () -> false);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aGuestLogsInFromTheMeTabAndAWrongPasswordIsRefused() throws Exception {
        // The account manager outlives a test (one per JVM, bound to the first test's application):
        // bind it to this test's application, whose screens the login opens.
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        AccountManager.init(RuntimeEnvironment.getApplication(), new DefaultAccountNavigator(RuntimeEnvironment.getApplication()));
        // A guest's tap on the me tab's top row leads to the login screen.
        AccountManager.getInstance().logout();
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        // Starts left over from launching are dropped, so the next start taken is the one opened
        // by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapMeRow(main, R.id.rlTop);
        Intent opened = nextStarted();
        assertEquals(SampleLoginActivity.class.getName(), opened.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(SampleLoginActivity.class, opened).setup().get();
        // The login form is the first child of the content view. Fields are found by position: 0
        // the user name, 1 the password, 2 the submit button, so reordering them breaks this test.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("main1");
        ((EditText) form.getChildAt(1)).setText("wrong");
        form.getChildAt(2).performClick();
        // The refused attempt counts as finished once the submit button is enabled again.
        until(500, () -> form.getChildAt(2).isEnabled());
        assertTrue(AccountManager.getInstance().isGuest());
        // A wrong password leaves the user a guest and the login screen open.
        assertTrue(!login.isFinishing());
        ((EditText) form.getChildAt(1)).setText("pass-1");
        form.getChildAt(2).performClick();
        until(500, login::isFinishing);
        assertTrue(login.isFinishing());
        // After the right password the screen finishes and the current account is main1's, named
        // "Main One".
        assertEquals("Main One", AccountManager.getInstance().getCurrentAccount().getName());
    }

    @Test
    public void settingsClearTheCaches() throws Exception {
        File temp = new File(AppConfig.sdRootDir, "cloud/temfile/page.tmp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            // A 4096-byte file under sdRootDir makes the reported cache size non-zero before
            // clearing.
            out.write(new byte[4096]);
        }
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        tapMeRow(main, R.id.setting);
        Intent opened = nextStarted();
        ClearCacheService service = Robolectric.buildService(ClearCacheService.class).create().get();
        // When the settings screen binds ClearCacheService, the shadow hands back this service's
        // binder instead of starting a real one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ClearCacheService.class), service.onBind(null));
        Activity settings = Robolectric.buildActivity(AppSettingActivity.class, opened).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.tvCacheSize);
        // The size text is filled asynchronously, so the test waits until it is non-empty.
        until(500, () -> size.getText().length() > 0);
        String before = size.getText().toString();
        // A size starting with "0" is taken as empty; the text itself is the failure message.
        assertTrue(before, !before.startsWith("0"));
        settings.findViewById(R.id.btnClearCache).performClick();
        until(500, () -> size.getText().toString().startsWith("0"));
        // After clearing, both the file and the shown size are checked: the temp file must be gone
        // and the text must start with "0".
        assertTrue(!temp.exists());
        assertTrue(size.getText().toString(), size.getText().toString().startsWith("0"));
    }

    @Test
    public void searchKeepsItsHistoryOneCountPerSubmit() throws Exception {
        // The home grid's search bar opens FaxianSearchActivity (SubscriptionFragment, the grid, is
        // on no tab yet): the test starts at that screen.
        Activity search = Robolectric.buildActivity(FaxianSearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.edit_keyword);
        // nanoTime makes the keyword unique, so history rows left by earlier runs in the same
        // database do not change the count.
        String keyword = "optics " + System.nanoTime();
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two submits of the same keyword must give two history rows: the store keeps one row per
        // submit and does not merge duplicates.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, HistoryDatabase.getInstance(search).findByKeyword(0, keyword).getCount());
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.view_wordwrap);
        boolean shown = false;
        // Every child of the word-wrap view is treated as a TextView; any child whose text equals
        // the keyword sets shown.
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown |= keyword.equals(((TextView) tags.getChildAt(i)).getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMeTabShowsTheUsersInviteCodeAsAQrCode() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        // The invite card's data is loaded from the contacts base url passed here.
        com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        // The first tap loads the profile (UserProfileLoader) and opens the invite card with it.
        tapMeRow(main, R.id.ivQRCode);
        until(500, () -> ShadowDialog.getLatestDialog() != null);
        Dialog card = ShadowDialog.getLatestDialog();
        // The code the fake server issued for the logged-in uid must appear as text on the card.
        String code = MainRoutes.inviteCodeOf(AccountManager.getInstance().getCurrentAccount().getUid());
        assertEquals(code, ((TextView) card.findViewById(R.id.tvInvitCode)).getText().toString());
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) card.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        assertEquals("http://contacts.elnoren.example/invite?code=" + code,
                com.elnoren.scan.QrCodeUtils.decodeBitmap(qr).getText());
    }

    @Test
    public void aProfilePageShowsTheOtherUserAndAnUnknownOneCloses() throws Exception {
        // addAccount returns the new account's id, passed below as both id arguments of
        // LoginInfoActivity.start.
        String other = server.addAccount("main2", "pass-2", "Main Two");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        // As the contact and search screens open a profile (LoginInfoActivity.start).
        com.elnoren.mobile.login.ui.LoginInfoActivity.start(main, other, other);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.mobile.login.ui.LoginInfoActivity.class, nextStarted()).setup().get();
        // The profile fragment is added only after the profile arrives from the server, so the
        // test waits for it.
        until(500, () -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        Fragment shown = page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        com.elnoren.mobile.group.UserProfile user = (com.elnoren.mobile.group.UserProfile) shown.getArguments().getSerializable("user");
        assertEquals("Main Two", user.getName());
        // The other user's profile carries a name but no invite code.
        assertEquals(null, user.getInviteCode());
        // With a null first argument and an id the server does not know, the profile screen
        // finishes by itself.
        com.elnoren.mobile.login.ui.LoginInfoActivity.start(main, null, "999999");
        Activity none = Robolectric.buildActivity(com.elnoren.mobile.login.ui.LoginInfoActivity.class, nextStarted()).setup().get();
        until(500, none::isFinishing);
        assertTrue(none.isFinishing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aScannedUserCodeOpensThatUsersProfile() throws Exception {
        String other = server.addAccount("main3", "pass-3", "Main Three");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        // The home tab's menu item "scan" (the menu's string array is still a plain generated one without it).
        ReflectionHelpers.callInstanceMethod(main.getSupportFragmentManager().findFragmentByTag("home"), "startScan");
        Intent scan = nextStarted();
        Activity scanner = Robolectric.buildActivity(com.elnoren.scan.ScanActivity.class, scan).setup().get();
        // The user picks a picture of a profile QR code; zxing reads it.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picture holds a 300-pixel QR code whose text is the prefix "userInfoQR:"
            // followed by the other user's id.
            com.elnoren.scan.QrCodeUtils.createQrCode("userInfoQR:" + other, 300).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The button labelled with the platform's search_go string starts a picture picker for
        // result; the next line answers it with the file's uri.
        clickText(scanner.findViewById(android.R.id.content), scanner.getString(android.R.string.search_go));
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        // After decoding, the scanner finishes with a result; the test passes that result to main
        // by hand, matched to the scan intent.
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent profile = nextStarted();
        assertEquals(com.elnoren.mobile.login.ui.LoginInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is opened with the id read from the code in its "uid" extra.
        assertEquals(other, profile.getStringExtra("uid"));
    }

    /** A scanned web link whose _type is empty opens in the web viewer. */
    @Test
    public void aScannedWebLinkWithAnEmptyTypeOpensInTheWebViewer() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        ReflectionHelpers.callInstanceMethod(main.getSupportFragmentManager().findFragmentByTag("home"), "startScan");
        Intent scan = nextStarted();
        Activity scanner = Robolectric.buildActivity(com.elnoren.scan.ScanActivity.class, scan).setup().get();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "link.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The link's query has an empty _type; the test checks that main opens the web viewer
            // for it.
            com.elnoren.scan.QrCodeUtils.createQrCode("http://mobile.example/page?_type=&id=7", 300).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        clickText(scanner.findViewById(android.R.id.content), scanner.getString(android.R.string.search_go));
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(com.elnoren.mobile.webapp.ui.WebAppViewerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Picks "invite code" from the home tab's add menu and fills in code on the screen it opens; returns that screen. */
    private static Activity enterUnitCode(FragmentActivity main, String code) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        ((com.elnoren.library.widget.CToolbar) ReflectionHelpers.getField(home, "toolbar")).getRightAction2().performClick();
        android.widget.ListView menu = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        for (int i = 0; i < menu.getCount(); i++) {
            // Only a row whose text equals inviteCode_title is clicked; if none matches, nothing
            // opens and the check two lines below fails.
            if (main.getString(R.string.inviteCode_title).equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        // The invite code screen is started for result, so it is taken from the activity's shadow,
        // not the application's.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(com.elnoren.mobile.login.ui.InvitationCodeActivity.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(com.elnoren.mobile.login.ui.InvitationCodeActivity.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.etInvitationCode)).setText(code);
        screen.findViewById(R.id.btnValidInviteCode).performClick();
        return screen;
    }

    /** The text of the latest toast (Toaster shows its own view). */
    private static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise the text comes from the message view
        // inside the custom view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aUnitCodeFromTheHomeMenuBindsTheUserOnceAndIsThenRefused() throws Exception {
        // The fake server issues a fresh unit code tied to the school "North College"; the code
        // string is returned.
        String code = MainRoutes.issueUnitCode("North College");
        server.addAccount("main4", "pass-4", "Main Four");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("https://apps.elnoren.com/");
        Activity screen = enterUnitCode(main, code);
        until(500, screen::isFinishing);
        // A successful bind sets main1's school on the server, and the screen answers with
        // refreshTabHost true.
        assertEquals("North College", server.account("main1").schoolname);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("refreshTabHost", false));
        com.elnoren.mobile.study.home.InviteCode bound = com.elnoren.mobile.study.home.InviteCodeManager.getInstance()
                .loadData(main).getList().get(0);
        assertEquals(code, bound.getDwcode());
        assertEquals(1, bound.getIsActive());
        // The code is used now: another user is refused, as is a code the server never issued.
        AccountManager.getInstance().logout();
        com.elnoren.mobile.AppStartTest.login(main, "main4", "pass-4");
        com.elnoren.mobile.AppStartTest.shareSession("https://apps.elnoren.com/");
        // Pairs of code and expected toast: the code already used by main1, and one the server
        // never issued.
        String[][] refusals = {{code, "unit code already used"}, {"U999999", "no such unit code"}};
        for (String[] refused : refusals) {
            Activity again = enterUnitCode(main, refused[0]);
            until(500, () -> refused[1].equals(toastText()));
            assertEquals(refused[1], toastText());
            assertTrue(!again.isFinishing());
            // Neither refusal finishes the screen or sets main4's school on the server.
            assertEquals(null, server.account("main4").schoolname);
        }
    }

    /**
     * Another user's flower (a StatisUserDataView as the follow lists bind it) opens the flower dialog (FlowerBridge):
     * its petals take their stage from the flower standard, and it asks the server whom each follows; the
     * subscriptions row stays shut while the follow is one-sided.
     */
    @Test
    public void anotherUsersFlowerShowsTheFollowStateAndNeedsAMutualFollow() throws Exception {
        String other = server.addAccount("main5", "pass-5", "Main Five");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        String me = AccountManager.getInstance().getCurrentAccount().getUid();
        ContactsRoutes.of(server).addPerson(me, "Main One");
        ContactsRoutes.of(server).addPerson(other, "Main Five");
        // A one-sided follow on the contacts server: me follows the other user, never the reverse.
        ContactsRoutes.of(server).follow(me, other);
        // The flower standard as the server's flower config gives it: one to ten followers make stage 7.
        com.elnoren.mobile.resource.flower.PetalStandardValueItem standard = new com.elnoren.mobile.resource.flower.PetalStandardValueItem();
        standard.setFlowerType(1);
        standard.setPetals(3);
        standard.setSvalue(1);
        standard.setEvalue(10);
        standard.setStage(7);
        // The standard is stored in the local flower table the dialog reads its petal stages from.
        com.elnoren.mobile.resource.flower.petalstandard.PetalStandardDao.getInstance(main).save(standard);
        com.elnoren.mobile.resource.flower.UserFlowerData scores = new com.elnoren.mobile.resource.flower.UserFlowerData();
        // A follow count of 1 lies within the standard's range of 1 to 10.
        scores.setFolowCount(1);
        scores.setSubCount(2);
        com.elnoren.study.account.model.Account him = new com.elnoren.study.account.model.Account();
        him.setUid(other);
        him.setPuid(other);
        com.elnoren.mobile.resource.flower.StatisUserDataView flower = new com.elnoren.mobile.resource.flower.StatisUserDataView(main);
        // Binding with this account makes the view show another user's flower, so a tap opens that
        // user's dialog.
        flower.bindData(scores, him, -1);
        flower.findViewById(R.id.rootView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog starts followedState at -1 and overwrites it when the server answers; both
        // fields are read reflectively.
        until(500, () -> (int) ReflectionHelpers.getField(dialog, "followedState") != -1);
        assertEquals(1, (int) ReflectionHelpers.getField(dialog, "followerState"));
        // The states 1 and 0 mirror the one-sided follow set up above.
        assertEquals(0, (int) ReflectionHelpers.getField(dialog, "followedState"));
        android.widget.ListView rows = (android.widget.ListView) dialog.findViewById(R.id.lvDetail);
        assertEquals(R.drawable.dialog_user_flower_second, ((java.util.Map<?, ?>) rows.getItemAtPosition(2)).get("drawable"));
        // Row 3 is the subscriptions row; with a one-sided follow it opens nothing and shows a
        // toast asking for a mutual follow.
        rows.performItemClick(null, 3, 3);
        assertEquals("相互关注才可以看哦", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /**
     * Push: the token the push service hands the receiver reaches the server for the logged-in user, and an opened
     * notification shows its text above the running app.
     */
    @Test
    public void aPushTokenReachesTheServerAndAnOpenedNotificationShowsItsText() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://mobile.elnoren.example/");
        com.elnoren.mobile.push.receiver.MessageReceiver receiver = new com.elnoren.mobile.push.receiver.MessageReceiver();
        // Result code 0 with token "token-7" stands for a successful registration; the receiver
        // then sends the token for the logged-in uid.
        receiver.onRegisterResult(main, 0, new com.tencent.android.tpush.XGPushRegisterResult("token-7"));
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        until(500, () -> MainRoutes.pushTokenOf(uid) != null);
        assertEquals("token-7", MainRoutes.pushTokenOf(uid));
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.baseActivity = main.getComponentName();
        task.topActivity = main.getComponentName();
        // One running task with main at base and top, so the receiver sees the app as already
        // running.
        shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // Clicking a notification titled "Notice" with the text "Class at nine" first starts the
        // notification screen.
        receiver.onNotifactionClickedResult(main, new com.tencent.android.tpush.XGPushClickedResult("Notice", "Class at nine", null, 0));
        Activity shown = Robolectric.buildActivity(com.elnoren.mobile.push.PushNotificationActivity.class, nextStarted()).setup().get();
        // After the notification screen is built, the next start names the main screen's
        // component.
        assertEquals(main.getComponentName(), nextStarted().getComponent());
        assertTrue(clickText(shown.getWindow().getDecorView(), "Class at nine"));
    }

    /** The me tab shows the points the server counts for the user; tapping them opens the points page. */
    @Test
    public void theMeTabShowsTheUsersPointsAndOpensTheirPage() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("https://rec.app.example/");
        MainRoutes.awardPoints(AccountManager.getInstance().getCurrentAccount().getUid(), 30);
        // 30 plus 12 gives 42, which the me tab shows right after the mine_score label.
        MainRoutes.awardPoints(AccountManager.getInstance().getCurrentAccount().getUid(), 12);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("me").getId());
        shadowOf(Looper.getMainLooper()).idle();
        TextView score = (TextView) main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.tvScore);
        until(500, () -> score.getText().toString().endsWith("42"));
        assertEquals(main.getString(R.string.mine_score) + 42, score.getText().toString());
        com.elnoren.mobile.AppStartTest.layOut(main); // the points and the last row on screen
        // Layout gives the views real heights, so the points row and the settings row both count
        // as on screen.
        assertTrue(score.getHeight() > 0 && main.findViewById(R.id.setting).getHeight() > 0);
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        score.performClick();
        com.elnoren.mobile.webapp.WebViewerParams page = nextStarted().getParcelableExtra("webViewerParams");
        // Only the url's prefix is checked: the base passed to shareSession followed by
        // points.html.
        assertTrue(page.getUrl().startsWith("https://rec.app.example/points.html"));
    }

    /**
     * Feedback (FeedbackActivity; no screen starts it yet): a sent message reaches the server and is kept as sent; the
     * staff's reply comes on the next opening and is stored after it.
     */
    @Test
    public void feedbackReachesTheServerAndTheReplyIsKept() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://feedback.vendor.example/");
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        Activity first = Robolectric.buildActivity(com.elnoren.mobile.feedback.FeedbackActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.etMessage)).setText("The reader stops at page 3");
        first.findViewById(R.id.btnSend).performClick();
        android.widget.ListView sent = (android.widget.ListView) first.findViewById(R.id.lvMessage);
        // Position 1 holds the sent message; its state leaves 0 once the server has accepted it.
        until(500, () -> ((com.elnoren.mobile.feedback.FeedbackMessage) sent.getItemAtPosition(1)).getState() != 0);
        assertEquals(java.util.Collections.singletonList("The reader stops at page 3"), MainRoutes.feedbackOf(uid));
        MainRoutes.replyFeedback(uid, "Fixed in the next version");
        Activity again = Robolectric.buildActivity(com.elnoren.mobile.feedback.FeedbackActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) again.findViewById(R.id.lvMessage);
        // The reopened screen lists three items: position 1 is the stored sent message and
        // position 2 is the staff reply fetched on opening.
        until(500, () -> list.getCount() == 3);
        com.elnoren.mobile.feedback.FeedbackMessage mine = (com.elnoren.mobile.feedback.FeedbackMessage) list.getItemAtPosition(1);
        assertEquals(com.elnoren.mobile.feedback.ForwardApi.STATE_SENT, mine.getState());
        assertEquals("Fixed in the next version", ((com.elnoren.mobile.feedback.FeedbackMessage) list.getItemAtPosition(2)).getContent());
    }

    /** A profile page's feed shows the user's note; its add-friend button follows the creator after the confirm. */
    @Test
    public void theAddFriendButtonOfAProfileFeedFollowsItsCreator() throws Exception {
        String other = server.addAccount("main6", "pass-6", "Main Six");
        com.google.gson.JsonObject note = new com.google.gson.JsonObject();
        note.addProperty("cid", "note-" + other);
        note.addProperty("title", "Field trip");
        note.addProperty("createrId", other);
        note.addProperty("createrPuid", other);
        // The note is added to the static list NoteRoutes serves, with the other user as creator.
        NoteRoutes.notes.add(note);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "main1", "pass-1");
        com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        // Both the contacts and the notes base urls are passed to shareSession, since the profile
        // page asks each service.
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        ContactsRoutes.of(server).addPerson(other, "Main Six");
        com.elnoren.mobile.login.ui.LoginInfoActivity.start(main, other, other);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
                com.elnoren.mobile.login.ui.LoginInfoActivity.class, nextStarted()).setup().get();
        until(500, () -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        android.support.v7.widget.RecyclerView feed = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.rvAction);
        // The feed is filled from the server; the test waits for more than one item.
        until(500, () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        android.support.v7.widget.RecyclerView.ViewHolder item = feed.getAdapter().createViewHolder(feed, feed.getAdapter().getItemViewType(0));
        // The list is never laid out, so the holder for position 0 is created and bound by hand to
        // reach its add-friend button.
        feed.getAdapter().bindViewHolder(item, 0);
        item.itemView.findViewById(R.id.tvAddFriend).performClick();
        Intent validate = nextStarted();
        assertEquals(com.elnoren.study.contacts.ui.ValidateFriendActivity.class.getName(), validate.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(com.elnoren.study.contacts.ui.ValidateFriendActivity.class, validate).setup().get();
        ((com.elnoren.core.widget.ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        until(500, confirm::isFinishing);
        assertTrue(ContactsRoutes.of(server).follows(AccountManager.getInstance().getCurrentAccount().getUid(), other));
    }
}
