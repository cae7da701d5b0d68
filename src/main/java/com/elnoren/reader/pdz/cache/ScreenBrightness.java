/*
 * Reads the system screen brightness and its automatic mode, writes them back to system settings,
 * and separately sets brightness for a single activity window. fromContext takes a snapshot of
 * both values and returns null if either setting is missing; the instance setters then write
 * through the context kept from that call.
 */
package com.elnoren.reader.pdz.cache;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕亮度工具
 */
public class ScreenBrightness {

    public final static int INVALID_MODE = -1, MODE_MANUAL = 0, MODE_AUTO = 1;
    
    public final static int DEFAULT_PERCENT = 75;
    
    public final static int MAX_PERCENT = 100, MIN_PERCENT = 0;

    private static final int MAX_BRIGHTNESS = 255, MIN_BRIGHTNESS = 10;
    
    private Context context;
    private int brightness;
    private boolean autoMode;

    private ScreenBrightness(Context context, int brightness, boolean autoMode) {
        this.context = context;
        this.brightness = brightness;
        this.autoMode = autoMode;
    }
    
    public static ScreenBrightness fromContext(Context context) {
        int brightness;
        boolean autoMode;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            autoMode = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }
        return new ScreenBrightness(context, brightness, autoMode);
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public int getBrightness() {
        return brightness;
    }
    
    /**
     * Values other than MODE_AUTO or MODE_MANUAL are ignored; a valid one updates the cached flag
     * before it is written to the system setting.
     */
    public void setAutoMode(int autoMode) {

        if (autoMode != MODE_AUTO && autoMode != MODE_MANUAL) {
            return;
        }

        this.autoMode = autoMode == MODE_AUTO;

        Settings. System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                autoMode);
    }

    public void setBrightnessPercent(int percent) {
        // Maps 0–100 percent linearly onto 10–255, e.g. 75 gives 245 × 0.75 + 10 = 193.75, stored
        // as 193; the cached brightness field keeps its earlier value.
        int peek = (int) ((float) (MAX_BRIGHTNESS - MIN_BRIGHTNESS) * percent / 100f + MIN_BRIGHTNESS);
        
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                peek);
    }
    
    public static void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness; // [0.0, 1.0]
        window.setAttributes(layoutParams);
    }
    
    public static void setWindowBrightnessPercent(Activity activity, float base) {
        // Maps a base in 0.0–1.0 onto 10/255–1.0, so 0 still gives about 0.039 and 0.5 gives about
        // 0.52.
        float brightness = base + (1 - base) * (MIN_BRIGHTNESS / (float) MAX_BRIGHTNESS);
        setWindowBrightness(activity, brightness);
    }
}
