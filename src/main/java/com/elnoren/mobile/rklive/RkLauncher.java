package com.elnoren.mobile.rklive;

import android.content.Context;

import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.gartetor.common.GsonProvider;

/**
 * Starts the cloud-video (isYunShi == 1) live or replay of a course from its live parameters and the subtitle shown
 * under it. Both go through the live screen's launcher, which takes the parameters as JSON; null parameters do
 * nothing.
 */
public class RkLauncher {

    public static void startLivePlay(Context context, LiveParams params, String subTitle) {
        if (params == null) {
            return;
        }
        LiveLauncher.openLive(context, GsonProvider.getGson().toJson(params), subTitle);
    }

    public static void startLiveReplay(Context context, LiveParams params, String subTitle) {
        if (params == null) {
            return;
        }
        LiveLauncher.openReplay(context, GsonProvider.getGson().toJson(params), subTitle);
    }

    public static void startLive(Context context, LiveParams params, String subTitle) {
        startLivePlay(context, params, subTitle);
    }

    public static void openLive(Context context, LiveParams params, String subTitle) {
        startLivePlay(context, params, subTitle);
    }

    public static void startReplay(Context context, LiveParams params, String subTitle) {
        startLiveReplay(context, params, subTitle);
    }

    public static void startPlayback(Context context, LiveParams params, String subTitle) {
        startLiveReplay(context, params, subTitle);
    }

    public static void openReplay(Context context, LiveParams params, String subTitle) {
        startLiveReplay(context, params, subTitle);
    }
}
