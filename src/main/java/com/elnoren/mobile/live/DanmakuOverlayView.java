/*
 * Wraps a scrolling-comment view, inflated from a layout, in a RelativeLayout and exposes its
 * lifecycle. Callers call prepare once to configure the shared DanmakuContext and attach the view,
 * build items with createDanmaku, and hand them to addDanmaku. Playback starts only when the inner
 * view reports itself prepared, through the callback set in prepare. After release drops the inner
 * view, the methods that null-check it do nothing.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.util.DensityUtils;

import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

@Deprecated
class DanmakuOverlayView extends RelativeLayout {

    /**
     * createDanmaku picks one of these nine hex strings at random for each item and parses it with
     * Color.parseColor, so the bound in nextInt(9) must match the array length.
     */
    private static final String[] danmakuColors = {
            "#E93B01",
            "#FF8B00",
            "#FFD200",
            "#A1DC37",
            "#2EDAF6",
            "#EF69C7",
            "#9B7BF2",
            "#2FCD8B",
            "#9ADF66"
    };

    private DanmakuView danmakuView;
    /**
     * Created once per view and configured in prepare; createDanmaku builds items through this
     * context's factory, so the configuration and the items come from the same context.
     */
    private DanmakuContext danmakuContext = DanmakuContext.create();
    /**
     * Fallback parser whose parse returns an empty collection, so the view starts with no
     * preloaded items and shows only what addDanmaku supplies; used by the one-argument prepare
     * and whenever a caller passes a null parser.
     */
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser parserFactory = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
        @Override
        protected master.flame.danmaku.danmaku.model.IDanmakus parse() {
            return new master.flame.danmaku.danmaku.model.android.Danmakus();
        }
    };
    private final Random random = new Random();

    public DanmakuOverlayView(Context context) {
        super(context);
        initView();
    }

    public DanmakuOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DanmakuOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here; the layout must hold a view with id danmaku_view, or
     * danmakuView stays null and the guarded methods do nothing.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_danmaku, this);
        danmakuView = findViewById(R.id.danmaku_view);
    }

    /**
     * Uses -1 as the start time; resetTime treats only 0 as a plain start, so -1 is passed on to
     * start(long).
     */
    public void prepare(int maxLines) {
        this.prepare(maxLines, -1L, parserFactory);
    }

    public void prepare(int maxLines, master.flame.danmaku.danmaku.parser.BaseDanmakuParser parserFactory) {
        this.prepare(maxLines, -1L, parserFactory);
    }

    /**
     * The maps are keyed by integer: key 1 gets the line limit, and keys 1 and 5 get overlap
     * prevention. For example, prepare(3) caps key 1 at three lines.
     */
    public void prepare(int maxLines, long startPlaybackTimeMills, master.flame.danmaku.danmaku.parser.BaseDanmakuParser parserFactory) {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>(1);
        maxLinesPair.put(1, maxLines);
        HashMap<Integer, Boolean> overLappingEnablePair = new HashMap<>(2);
        overLappingEnablePair.put(1, true);
        overLappingEnablePair.put(5, true);
        // Merging of duplicates is off, scrolling runs at 1.5 times speed, text is drawn by
        // SpannedCacheStuffer so the Spanned text from createDanmaku can render, and at most 40
        // items are visible at once.
        danmakuContext
                .setDanmakuStyle(2, new float[]{3.0f})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setCacheStuffer(new master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer(), null)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overLappingEnablePair)
                .setMaximumVisibleSizeInScreen(40);
        if (danmakuView != null) {
            // Playback is started from prepared() rather than straight after prepare, so it waits
            // until the inner view reports readiness; startPlaybackTimeMills is captured for that
            // moment.
            danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void prepared() {
                    resetTime(startPlaybackTimeMills);
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {

                }

                @Override
                public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer info) {

                }
            });
            // The parameter shadows the field, so a null argument falls back explicitly to
            // this.parserFactory.
            if (parserFactory != null) {
                danmakuView.prepare(parserFactory, danmakuContext);
            } else {
                danmakuView.prepare(this.parserFactory, danmakuContext);
            }
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Zero calls start() with no argument; any other value, negative ones included, is passed to
     * start(long).
     */
    private void resetTime(long startTimestamp) {
        if (startTimestamp == 0L) {
            danmakuView.start();
        } else {
            danmakuView.start(startTimestamp);
        }
    }

    /**
     * Sets both the inner view's show state and this layout's visibility.
     */
    public void show() {
        if (danmakuView != null) {
            danmakuView.show();
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the overlay also gives up its layout space.
     */
    public void hide() {
        if (danmakuView != null) {
            danmakuView.hide();
        }
        setVisibility(View.GONE);
    }

    /**
     * View.isShown is false whenever this layout or an ancestor is not visible, so hide() makes
     * this false through either path.
     */
    public boolean isShowing() {
        return danmakuView != null && danmakuView.isShown();
    }

    /**
     * Skipped until the inner view is prepared, so a pause that comes before prepared() has no
     * effect.
     */
    public void pause() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    /**
     * Only a prepared view that is actually paused is resumed.
     */
    public void resume() {
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    /**
     * danmakuView is only ever assigned in initView, so after this the instance cannot be prepared
     * again and every guarded method becomes a no-op.
     */
    public void release() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    public void setClickListener(master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener clickListener) {
        if (danmakuView != null) {
            danmakuView.setOnDanmakuClickListener(clickListener);
        }
    }

    public master.flame.danmaku.danmaku.model.BaseDanmaku createDanmaku(CharSequence text) {
        return createDanmaku(text, -1L);
    }

    /**
     * A negative toTime schedules the item 200 after the view's current time (current 5000 gives
     * 5200); with no inner view, the time is left unset. Returns null when the factory yields no
     * item.
     */
    public master.flame.danmaku.danmaku.model.BaseDanmaku createDanmaku(CharSequence text, long toTime) {
        master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1, danmakuContext);
        if (danmaku == null) {
            return null;
        }
        danmaku.text = SmileUtils.getSmiledText(getContext(), text);
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = true;
        if (toTime < 0) {
            long startDelay = 200,
                    currentTime;
            if (danmakuView != null) {
                currentTime = danmakuView.getCurrentTime();
                danmaku.setTime(currentTime + startDelay);
            }
        } else {
            danmaku.setTime(toTime);
        }
        // 16 dp is converted to pixels for the current screen; a shadow colour of 0 is fully
        // transparent in ARGB.
        danmaku.textSize = DensityUtils.dp2px(getContext(), 16.0F);
        danmaku.textColor = Color.parseColor(danmakuColors[random.nextInt(9)]);
        danmaku.textShadowColor = 0;
        return danmaku;
    }

    /**
     * Null items and a released view are ignored silently.
     */
    public void addDanmaku(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }

        if (danmakuView != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    public long getCurrentTime() {
        return danmakuView.getCurrentTime();
    }

    public void seekTo(long time) {
        if (danmakuView != null) {
            danmakuView.seekTo(Long.valueOf(time));
        }
    }

}
