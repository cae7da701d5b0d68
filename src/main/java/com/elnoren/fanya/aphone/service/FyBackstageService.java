/*
 * Service whose timer, starting from onCreate, checks a saved video-progress URL in the private
 * "fanya" preferences once a minute. It removes both the saved URL and its time when the time is
 * over a day old, or when a GET to the URL returns a non-null response. onDestroy cancels the
 * timer.
 */
package com.elnoren.fanya.aphone.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.android.common.utils.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FyBackstageService extends Service {

    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        startTimer();
    }

    public void startTimer(){
        timer = new Timer();
        // The task runs on the Timer's own thread, so the blocking httpGet stays off the main
        // thread. The first run comes after 1000 ms, then one run every 60000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                clearStaleProgress();
            }
        }, 1000, 60000);
    }

    public void clearStaleProgress(){
        SharedPreferences preferences = getSharedPreferences("fanya",MODE_PRIVATE);
        String url = preferences.getString("saveVideoProgressUrl", null);
        // A missing time reads as 0, so its age is always over a day and both keys are removed
        // without any request. For example, a time saved 25 hours ago also skips the request and
        // is cleared.
        long time = preferences.getLong("saveVideoProgressTime", 0);
        // 超过一天或已成功提交时清除保存的进度
        boolean b = System.currentTimeMillis() - time > 24 * 60 * 60 * 1000;
        if (!b) {
            // A recent time with a missing or blank URL sends nothing and clears nothing, so the
            // keys stay until the day has passed.
            if (url != null && !url.trim().equals("")) {
                String s = HttpUtils.httpGet(url, null);
                // Any non-null response counts as success, whatever its content.
                if (s != null)
                    b = true;
            }
        }
        if (b) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("saveVideoProgressUrl");
            editor.remove("saveVideoProgressTime");
            // commit writes synchronously, which is acceptable here because this runs on the timer
            // thread.
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
