package com.elnoren.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app the way a launcher does: the manifest's launcher activity in the app's own Application.
 * Also the README's start command: it saves target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static server.AppServer appServer;

    /** The server stand-in, before the app's start-up calls: they reach it, as in the job tests. */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        appServer = server.AppServer.start();
    }

    @org.junit.AfterClass
    public static void stopServer() {
        appServer.stop();
    }

    @SuppressWarnings("unchecked")
    public static Activity startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, main).setup().visible();
        return controller.get();
    }

    /** Logs a user of the server stand-in in through the account manager, as the login screen does. */
    public static void login(android.support.v4.app.FragmentActivity activity, String username, String password) throws Exception {
        final Boolean[] loggedIn = {null};
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("username", username);
        params.put("password", password);
        com.elnoren.study.account.AccountManager.getInstance().loginFanya(activity, params,
                new com.elnoren.study.account.LoginListener() {
                    @Override
                    public void onLoginProgress(String loginName) {
                    }

                    @Override
                    public void onLoginSuccess() {
                        loggedIn[0] = true;
                    }

                    @Override
                    public void onLoginFailure(String message) {
                        loggedIn[0] = false;
                    }
                });
        for (int i = 0; i < 500 && loggedIn[0] == null; i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, loggedIn[0]);
    }

    /**
     * The login's session cookie for another host: the server sets it for all its hosts, but Robolectric's
     * CookieManager keeps each cookie for the host that set it.
     */
    public static void shareSession(String url) {
        android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
        String session = cookies.getCookie("http://" + ApiUrls2.mcDomain + "/");
        assertTrue(String.valueOf(session), session != null && session.contains("_session="));
        for (String pair : session.split(";")) {
            cookies.setCookie(url, pair.trim());
        }
    }

    /** Clears the tap guard (CommonUtils.lastClickTime, a static that outlives a test while Robolectric's clock restarts). */
    public static void resetTapGuard() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.android.common.utils.CommonUtils.class, "lastClickTime", 0L);
    }

    /** Lets the loads a test started end, against its server, before the test ends. */
    public static void awaitLoads() throws Exception {
        java.util.concurrent.ThreadPoolExecutor loads = (java.util.concurrent.ThreadPoolExecutor)
                org.robolectric.util.ReflectionHelpers.getStaticField(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && loads.getActiveCount() + tasks.getActiveCount() + loads.getQueue().size() + glideLoads() > 0; i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Glide's loads in flight (its engine's jobs, which it drops on the main thread once the picture is set). */
    private static int glideLoads() {
        Object glide = org.robolectric.util.ReflectionHelpers.getStaticField(com.bumptech.glide.Glide.class, "glide");
        if (glide == null) {
            return 0;
        }
        Object engine = org.robolectric.util.ReflectionHelpers.getField(glide, "engine");
        return ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(engine, "jobs")).size();
    }

    @Test
    public void appStartsOnItsMainTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        // The start-up wiring: callers across the app take the account manager for granted.
        assertNotNull(com.elnoren.study.account.AccountManager.getInstance());
        // The databases are open with their tables (one of elnoren.db's, from DbConfig.mainTables).
        assertTrue(com.elnoren.core.dao.DbTableManager.tableExists(com.elnoren.mobile.dao.DbManager
                .getInstance(RuntimeEnvironment.getApplication()).getReadableDb(), "tb_topic_reply_cache"));
        assertTrue(com.elnoren.mobile.hooks.CallbackRegistry.getActivityOpener() instanceof com.elnoren.mobile.bridge.WebAppNavigator);
        Activity activity = startLauncher();
        assertEquals("com.elnoren.mobile.main.ui.MainTabActivity", activity.getClass().getName());
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_tab_bar);
        assertEquals(5, tabs.getChildCount());
        assertEquals("home", tabs.findViewById(tabs.getCheckedRadioButtonId()).getTag());
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Home") && texts.contains("Me"));
        saveScreen(activity, new File("target/screen.png"));
        System.out.println("Texts on screen: " + texts);
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        Activity activity = startLauncher();
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.main_tab_bar);
        String[] pages = {"com.elnoren.mobile.resource.home.HomeFragment", "com.elnoren.mobile.chat.ui.ConversationTabFragment",
                "com.elnoren.mobile.note.ui.NoteTabFragment", "com.elnoren.mobile.group.GroupTabFragment",
                "com.elnoren.mobile.main.branch.PersonCenterFragment"};
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tabs.check(tab.getId());
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag((String) tab.getTag());
            assertEquals(pages[i], page.getClass().getName());
            assertTrue(page.isResumed());
        }
    }

    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the activity's window out on a 480x800 phone screen (the test's window runs no layout pass). */
    public static View layOut(Activity activity) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** A finger's tap on the laid-out screen at the middle of where the view is drawn. */
    public static void tapWhereDrawn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A finger sliding the row left across the window at its mid-height, from near the right edge to near the left. */
    public static void slideLeft(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        int[][] moves = {{android.view.MotionEvent.ACTION_DOWN, 440}, {android.view.MotionEvent.ACTION_MOVE, 420},
                {android.view.MotionEvent.ACTION_MOVE, 60}, {android.view.MotionEvent.ACTION_UP, 60}};
        for (int[] move : moves) {
            row.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, move[0], move[1], at[1] + row.getHeight() / 2f, 0));
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether the whole view shows on the laid-out screen, clipped by none of the views it is in. */
    public static boolean onScreen(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    public static void saveScreen(Activity activity, File file) throws Exception {
        View root = layOut(activity);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
