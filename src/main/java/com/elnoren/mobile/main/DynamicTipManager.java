package com.elnoren.mobile.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elnoren.core.AppContextHolder;

/**
 * The one-time guide tips of the feed list: the note tip (0) and the friend tip (1) stay visible
 * until the user has done what they ask (written a note, added a friend), and the back-to-top tip is
 * shown once, the first time the user scrolls far down. What was done is kept across starts.
 */
public class DynamicTipManager {

    public static final int TIP_NOTE = 0;
    public static final int TIP_FRIEND = 1;

    private static final String PREFS = "dynamic_tips";
    private static final String KEY_HIDDEN = "hidden_";
    private static final String KEY_BACK_TOP_SHOWN = "back_top_shown";

    private static final DynamicTipManager INSTANCE = new DynamicTipManager();

    /** -1 while no tip is showing; the tip that is showing otherwise (0 the back-to-top tip). */
    private int tipState = -1;

    private DynamicTipManager() {
    }

    public static DynamicTipManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isNoteTipVisible() {
        return !prefs(AppContextHolder.getContext()).getBoolean(KEY_HIDDEN + TIP_NOTE, false);
    }

    public boolean isFriendTipVisible() {
        return !prefs(AppContextHolder.getContext()).getBoolean(KEY_HIDDEN + TIP_FRIEND, false);
    }

    public void hideTip(int tip) {
        prefs(AppContextHolder.getContext()).edit().putBoolean(KEY_HIDDEN + tip, true).apply();
    }

    public boolean canShowBackTopTip(Context context) {
        return tipState != 0 && !prefs(context).getBoolean(KEY_BACK_TOP_SHOWN, false);
    }

    public void setTipState(int tipState) {
        this.tipState = tipState;
    }

    public int getTipState() {
        return tipState;
    }

    public void showBackTopTip() {
        Context context = AppContextHolder.getContext();
        prefs(context).edit().putBoolean(KEY_BACK_TOP_SHOWN, true).apply();
        Toast.makeText(context, "Tap the arrow to go back to the top", Toast.LENGTH_SHORT).show();
    }
}
