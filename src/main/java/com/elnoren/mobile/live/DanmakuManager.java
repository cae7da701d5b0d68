/*
 * Wraps one DanmakuView for live chat. create() builds a manager with its own DanmakuContext and a
 * fallback parser that yields no items. setMaxLines or setMaxLinesWithParser then runs
 * initDanmaku. That sets up the context, installs a callback that starts playback once the view is
 * prepared, and prepares the view. Live messages are built with createDanmaku, which applies emoji
 * text, a random colour and a timestamp, and pushed with addDanmaku. show, hide, pause, resume and
 * seekTo forward to the view only while it is set.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.DensityUtils;

import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 弹幕管理类
 */
class DanmakuManager {

    /**
     * Same nine-colour palette as the parser; the random pick in createDanmaku is bounded by this
     * count.
     */
    private static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};


    private DanmakuView view;
    private Context context;
    private DanmakuContext danmakuContext;
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser parser;
    private final Random random = new Random();

    /**
     * Private, so instances come only from create().
     */
    private DanmakuManager(DanmakuView view) {
        this.danmakuContext = DanmakuContext.create();
        // Fallback parser returning an empty set. Items then arrive only through addDanmaku, and
        // initDanmaku uses it when no parser is given.
        this.parser = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
            @Override
            protected master.flame.danmaku.danmaku.model.IDanmakus parse() {
                return new master.flame.danmaku.danmaku.model.android.Danmakus();
            }
        };
        this.view = view;
        this.context = view.getContext();
    }

    public static synchronized DanmakuManager create(DanmakuView view) {
        return new DanmakuManager(view);
    }

    public void setMaxLines(int maxLines) {
        // Passes -1 as the start time. Because -1 is not 0, the prepared callback later calls
        // view.start(-1) instead of start().
        this.initDanmaku(maxLines, -1, parser);
    }

    public void setMaxLinesWithParser(int maxLines, master.flame.danmaku.danmaku.parser.BaseDanmakuParser parser) {
        this.initDanmaku(maxLines, -1, parser);
    }

    /**
     * Each call reconfigures the same danmakuContext and prepares the view again with it. The line
     * cap is stored under key 1, the same type number createDanmaku passes to the factory.
     */
    public void initDanmaku(int maxLines, final long time, master.flame.danmaku.danmaku.parser.BaseDanmakuParser parser) {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(1);
        maxLinesPair.put(1, maxLines);

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>(2);
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        // Disables duplicate merging, scrolls at 1.5x speed, and uses a cache stuffer that draws
        // Spanned text. It also caps visible items at 40.
        danmakuContext.setDanmakuStyle(2, new float[]{3}).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f).setCacheStuffer(new master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer(), null).setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair)
                .setMaximumVisibleSizeInScreen(40);

        if (view != null) {
            view.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // Playback starts only here, after preparation has finished, with the time
                    // captured from initDanmaku's argument.
                    seekToPosition(time);
                }

                @Override
                public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {
                }

            });

            // A null parser falls back to the empty default one.
            if (parser != null) {
                view.prepare(parser, danmakuContext);
            } else {
                view.prepare(this.parser, danmakuContext);
            }
            view.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * 0 starts playback with start(). Any other value, including the -1 from setMaxLines, goes to
     * start(time).
     */
    private void seekToPosition(long time) {
        if (time == 0) {
            view.start();
        } else {
            view.start(time);
        }
    }

    public void show() {
        if (view != null) {
            // Both the engine's show state and the view's visibility are switched, so isShowing
            // reflects the result.
            view.show();
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.hide();
            view.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        // View.isShown is true only when this view and all its ancestors are visible and it is
        // attached to a window.
        return view != null && view.isShown();
    }

    public void pause() {
        // Pausing is skipped until the view has been prepared.
        if (view != null && view.isPrepared()) {
            view.pause();
        }
    }

    public void resume() {
        // Resume runs only for a prepared view that is actually paused.
        if (view != null && view.isPrepared() && view.isPaused()) {
            view.resume();
        }
    }

    public void release() {
        if (view != null) {
            view.release();
            // After release the view is null, so the null-checked methods do nothing;
            // getCurrentTime still uses it directly.
            view = null;
        }
    }

    public void setClickListener(master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener listener) {
        if (view != null) {
            view.setOnDanmakuClickListener(listener);
        }
    }

    public master.flame.danmaku.danmaku.model.BaseDanmaku createDanmaku(CharSequence content) {
        return createDanmaku(content, -1);
    }

    /**
     * A negative time means "now": the item is stamped 200 ms ahead of the view's clock, so 12000
     * ms gives 12200. With no view, the time is left unset. Returns null when the factory gives
     * nothing, and addDanmaku ignores null.
     */
    public master.flame.danmaku.danmaku.model.BaseDanmaku createDanmaku(CharSequence content, long time) {
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        if (danmaku == null) {
            return null;
        }
        danmaku.text = SmileUtils.getSmiledText(context, content);
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = true;
        if (time < 0) {
            if (view != null) {
                danmaku.setTime(view.getCurrentTime() + 200);
            }
        } else {
            danmaku.setTime(time);
        }
        danmaku.textSize = DensityUtils.dp2px(context, 16);
        danmaku.textColor = Color.parseColor(COLORS[random.nextInt(9)]);
        danmaku.textShadowColor = 0;
        return danmaku;
    }

    public void addDanmaku(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        if (view != null) {
            view.addDanmaku(danmaku);
        }
    }

    public long getCurrentTime() {
        return view.getCurrentTime();
    }

    public void seekTo(long msec) {
        if (view != null) {
            // Boxes the value for the view's seekTo(Long) signature.
            view.seekTo(Long.valueOf(msec));
        }
    }
}
