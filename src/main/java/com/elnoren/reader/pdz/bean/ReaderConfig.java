/*
 * Keeps four reader display settings in memory and mirrors them to a private SharedPreferences
 * file. The constructor reads all four at once. Each setter writes only when the new value differs
 * from the current one, and it uses apply, so the disk write happens asynchronously while the
 * in-memory value changes at once.
 */
package com.elnoren.reader.pdz.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class ReaderConfig {
    public static final int MAX_ALPHA = 255;
    public static final String TAG = "e";
    private static final String PREFS_NAME = "ss_Config";
    private int readMode = 0;
    private int orientation = 1;
    private int screenCloseMode = 0;
    private int alpha = 0;
    /**
     * Held for the object's life because every save and load looks up the preferences through it.
     */
    private Context context;

    public ReaderConfig(Context context) {
        this.context = context;
        loadSettings();
    }

    private void loadSettings() {
        this.orientation = loadInt("orientation", 1);
        this.screenCloseMode = loadInt("ScreenCloseMode", 0);
        this.readMode = loadInt("ReadModeDayNight", 0);
        // The stored value is the inverse of the alpha in use
        this.alpha = loadInt("Alpha", 85);
        // With nothing stored, the default 85 gives an alpha of 170; a stored 255 gives 0.
        this.alpha = MAX_ALPHA - this.alpha;
    }

    private void saveInt(String attrName, int value) {
        // Each save and load fetches the preferences file again by name, so no handle is kept
        // between calls.
        SharedPreferences mPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(attrName, value);
        editor.apply();
    }

    private int loadInt(String attrName, int defaultValue) {
        SharedPreferences mPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return mPreferences.getInt(attrName, defaultValue);
    }

    public void setOrientation(int orientation) {
        // Equal values are skipped, so repeated calls with the current value cause no preferences
        // write.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            saveInt("orientation", orientation);
        }
    }

    public void setReadMode(int mode) {
        if (this.readMode != mode) {
            this.readMode = mode;
            saveInt("ReadModeDayNight", mode);
        }
    }

    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            // Writes 255 minus the new value, the reverse of loadSettings: alpha 200 is stored as
            // 55 and reads back as 200.
            saveInt("Alpha", MAX_ALPHA - this.alpha);
        }
    }

    public void setScreenCloseMode(int screenCloseMode) {
        if (this.screenCloseMode != screenCloseMode) {
            this.screenCloseMode = screenCloseMode;
            saveInt("ScreenCloseMode", screenCloseMode);
        }
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getReadMode() {
        return this.readMode;
    }

    public int getScreenCloseMode() {
        return this.screenCloseMode;
    }

    public int getAlpha() {
        return this.alpha;
    }
}
