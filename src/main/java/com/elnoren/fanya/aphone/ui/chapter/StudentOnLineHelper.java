/*
 * A process-wide singleton that polls the server to learn whether the student's content is still
 * enabled and notifies one listener when it is not. init stores the application context, listener
 * and API callback, then starts a check. Each check runs on a new thread, fetching and caching a
 * version code and then the settings for it. The result is handed to the main thread, which fires
 * onOffLine when settings say disabled and schedules the next check 60 seconds later. Polling
 * continues only while a listener is set, and checkRunning keeps checks from overlapping.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.SettingsEntry;
import com.gartetor.util.StringUtils;

public class StudentOnLineHelper {

    private static final String TAG = "StudentOnLineHelper";

    /**
     * Created lazily by getInstance using double-checked locking on the class.
     */
    private static StudentOnLineHelper instance;

    /**
     * Holds the application context rather than the caller's, so this static field does not keep
     * an Activity alive.
     */
    private static Context appContext;

    public static StudentOnLineHelper getInstance() {
        if (instance == null) {
            synchronized (StudentOnLineHelper.class) {
                if (instance == null) {
                    instance = new StudentOnLineHelper();
                }
            }
        }
        return instance;
    }

    public interface OffLineListener {
        void onOffLine();
    }

    /**
     * Bound to the main looper, so listener callbacks and the 60-second reschedule run on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Cached between checks; when null or empty the next check fetches a new one.
     */
    private String versionCode = null;
    private OffLineListener listener;
    private ChapterRemoteApi.ApiCallback serverConfig;

    /**
     * True from the start of a check until its delayed follow-up runs, so another init in that
     * window starts no second thread.
     */
    private boolean checkRunning;

    /**
     * Calling init again replaces the listener and callback, but starts nothing new while a check
     * is pending.
     */
    public void init(Context context, OffLineListener listener, ChapterRemoteApi.ApiCallback serverConfig) {
        appContext = context.getApplicationContext();
        this.listener = listener;
        this.serverConfig = serverConfig;
        checkVersion();
    }

    public void removeOffLineListener(OffLineListener listener) {
        // Only the current listener is cleared, so an older caller cannot remove a newer one; once
        // null, the next delayed run stops polling.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    private StudentOnLineHelper() {
    }

    private void checkVersion() {
        if (checkRunning) {
            return;
        }
        synchronized (StudentOnLineHelper.class) {
            // Rechecked under the lock so two callers passing the first test cannot both start a
            // thread.
            if (checkRunning) {
                return;
            }
            checkRunning = true;
        }
        new Thread() {
            @Override
            public void run() {
                SettingsEntry settings = null;
                try {
                    if (StringUtils.isEmpty(versionCode)) {
                        String newVersionCode = ChapterRemoteApi.getVersionCode(appContext, serverConfig);
                        if (!StringUtils.isEmpty(newVersionCode)) {
                            versionCode = newVersionCode;
                        }
                    }
                    if (StringUtils.isEmpty(versionCode)) {
                        // Returning here still runs the finally block, so a retry is scheduled in
                        // 60 seconds even without a version code.
                        return;
                    }
                    Log.i(TAG, "versionCode save:" + versionCode);
                    settings = ChapterRemoteApi.getSettings(appContext, versionCode, serverConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always report the result on the main thread and schedule the next check
                    final SettingsEntry settings_ = settings;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops every pending callback on this handler, including earlier
                            // delayed re-checks, so at most one follow-up stays queued.
                            mainHandler.removeCallbacksAndMessages(null);
                            try {
                                // Null settings, for example after a failed request, count as
                                // still online; only an explicit disabled flag triggers the
                                // offline path.
                                if (settings_ != null && !settings_.enabled) {
                                    // Cleared so the next check asks the server for a fresh
                                    // version code.
                                    versionCode = null;
                                    Log.i(TAG, "versionCode offLine:" + versionCode);
                                    if (listener != null) {
                                        listener.onOffLine();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reset before checkVersion so its guard lets it through;
                                        // with no listener the flag stays false and polling stops
                                        // until init is called again.
                                        checkRunning = false;
                                        if (listener != null) {
                                            checkVersion();
                                        }
                                    }
                                }, 60 * 1000);
                            }
                        }
                    });
                }
            }
        }.start();

    }
}
