/*
 * Switches resources between a day and a night skin and can tint an activity with a floating
 * overlay window. The mode, the listener list and the lookup cache are static and shared by every
 * instance. setNightMode changes the mode and notifies listeners, and the resolve methods map a
 * resource to its "_n"-suffixed twin while night mode is on. Per-activity instances come from
 * newInstance followed by attach. attach must run before setOverlayVisible, because showOverlay
 * needs the activity and its window manager.
 */
package com.elnoren.mobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.mobile.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NightModeHelper {
    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;
    public static final String SKIN_KEY = "appSkin";
    private static List<NightModeListener> listeners = new LinkedList<>();
    /**
     * Outer key is the resource type name (such as "color" or "drawable"); inner key is the
     * suffixed entry name; the value is the looked-up ID. A cached 0 still fails the null-or-zero
     * test, so names with no twin are looked up again on every call.
     */
    private static HashMap<String, HashMap<String, Integer>> nightResourceCache = new HashMap<>();
    private static final String NIGHT_SUFFIX = "_n";
    /**
     * Process-wide; starts as MODE_DAY each time the process starts.
     */
    private static int currentMode = MODE_DAY;
    private Activity activity;
    protected WindowManager windowManager;
    private View overlayView = null;
    /**
     * Prevents a second overlay window from being added while one is showing.
     */
    private boolean overlayAdded;

    public static NightModeHelper newInstance() {
        return new NightModeHelper();
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public NightModeHelper attach(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return this;
    }

    /**
     * Any value other than MODE_DAY shows the overlay.
     */
    public void setOverlayVisible(int mode) {
        if (mode == MODE_DAY) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    protected void showOverlay() {
        if (overlayAdded) {
            return;
        }
        // Below API 26 the older TYPE_PHONE window type is used; from Android O onward, app
        // overlay windows must use TYPE_APPLICATION_OVERLAY.
        int layoutFlag = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // This constructor makes the window match its parent in both directions. It is neither
        // focusable nor touchable, so input reaches the activity beneath, and its format is
        // translucent so the night colour can blend over the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT
        );
        // Anchored to the bottom and raised 10 pixels.
        lp.gravity = Gravity.BOTTOM;
        lp.y = 10;
        overlayView = new View(activity);
        overlayView.setBackgroundResource(R.color.night_float_color);
        windowManager.addView(overlayView, lp);
        overlayAdded = true;
    }

    /**
     * Does nothing when no overlay exists; clears the added flag so showOverlay can add a new one
     * later.
     */
    protected void hideOverlay() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
            overlayAdded = false;
        }
    }

    /**
     * Listeners fire only when the mode actually changes, so setting the same mode twice notifies
     * once.
     */
    public static void setNightMode(int mode) {
        if (currentMode != mode) {
            currentMode = mode;
            if (listeners.size() > 0) {
                for (NightModeListener listener : listeners) {
                    listener.onNightModeChanged();
                }
            }
        }
    }

    public static int getSkinResourceId(Context context, int resId) {
        return resolveSkinResourceId(context, resId, getCurrentMode());
    }

    /**
     * Example: in night mode, a color named "title" looks up "title_n" in the app package. If it
     * exists, its ID is cached and returned. If not, getIdentifier yields 0 and the original resId
     * comes back.
     */
    public static int resolveSkinResourceId(Context context, int resId, int mode) {
        if (mode == MODE_DAY) {
            return resId;
        }
        String resName = context.getResources().getResourceEntryName(resId);
        String type = context.getResources().getResourceTypeName(resId);
        HashMap<String, Integer> resMap = nightResourceCache.get(type);
        if (resMap == null) {
            // A new inner map enters the cache only once a lookup has been stored in it.
            resMap = new HashMap<>();
        }
        Integer nightResId = resMap.get(resName + NIGHT_SUFFIX);
        if (nightResId == null || nightResId == 0) {
            try {
                nightResId = context.getResources().getIdentifier(resName + NIGHT_SUFFIX
                        , type
                        , context.getPackageName());
                resMap.put(resName + NIGHT_SUFFIX, nightResId);
                nightResourceCache.put(type, resMap);
            } catch (Resources.NotFoundException e) {
                // 如果有找不到的图片那UI感觉上也是和不换肤时一样的
                e.printStackTrace();
                // If the lookup throws, the day resource is used, so the UI simply looks
                // unskinned.
                nightResId = resId;
            }
        }
        // 0 means no night twin, so the day resource is used.
        return nightResId == 0 ? resId : nightResId;
    }

    public static int getSkinColor(Context context, int resId) {
        return context.getResources().getColor(getSkinResourceId(context, resId));
    }

    /**
     * The resource of the current skin for resId (same as getSkinResourceId); callers name it in
     * these forms too.
     */
    public static int getDrawableId(Context context, int resId) {
        return getSkinResourceId(context, resId);
    }

    public static int getDrawableRes(Context context, int resId) {
        return getSkinResourceId(context, resId);
    }

    public static int resolveDrawable(Context context, int resId) {
        return getSkinResourceId(context, resId);
    }

    public static int getResId(Context context, int resId) {
        return getSkinResourceId(context, resId);
    }

    public static int getThemeResource(Context context, int resId) {
        return getSkinResourceId(context, resId);
    }

    /** The colour of the current skin for resId (same as getSkinColor). */
    public static int getColor(Context context, int resId) {
        return getSkinColor(context, resId);
    }

    public static int resolveColor(Context context, int resId) {
        return getSkinColor(context, resId);
    }

    public static int getThemeColor(Context context, int resId) {
        return getSkinColor(context, resId);
    }

    /** The current mode, MODE_DAY or MODE_NIGHT (same as getCurrentMode). */
    public static int getMode() {
        return getCurrentMode();
    }

    public static int getThemeMode() {
        return getCurrentMode();
    }

    /**
     * Uses the given mode instead of the current one; for example, MODE_DAY returns the day colour
     * even while night mode is on.
     */
    public static int getSkinColorWithMode(Context context, int resId, int mode) {
        return context.getResources().getColor(resolveSkinResourceId(context, resId, mode));
    }

    /**
     * The equals-based check keeps duplicates out, so each listener gets one callback per change.
     */
    public static void addListener(NightModeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NightModeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    public interface NightModeListener {
        void onNightModeChanged();
    }
}
