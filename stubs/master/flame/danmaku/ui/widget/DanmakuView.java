/* Stand-in for DanmakuFlameMaster (not served): danmaku items, parsing and timing are kept; nothing is drawn (no renderer here). */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Keeps the danmakus and a clock but draws nothing, so updateTimer, danmakuShown and
 * drawingFinished are never called, whereas DanmakuFlameMaster calls them from its drawing thread.
 */
public class DanmakuView extends View implements IDanmakuView {
    /** How long a danmaku stays on screen. */
    private static final long SHOW_MS = 4000;

    private final DanmakuTimer timer = new DanmakuTimer();
    private final Danmakus danmakus = new Danmakus();
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean paused = true;
    private long startTime;
    private long startUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's danmakus and reports prepared. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        parser.setConfig(context).setTimer(timer);
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            parsed.forEachSync(item -> {
                danmakus.addItem(item);
                return 0;
            });
        }
        // prepared() runs at once on the caller's thread, before prepare returns; the library
        // prepares on its handler thread and calls back from there.
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        start(0);
    }

    public void start(long position) {
        startTime = position;
        startUptime = SystemClock.uptimeMillis();
        paused = false;
    }

    public void seekTo(Long position) {
        startTime = position;
        startUptime = SystemClock.uptimeMillis();
    }

    public void pause() {
        startTime = getCurrentTime();
        paused = true;
    }

    public void resume() {
        startUptime = SystemClock.uptimeMillis();
        paused = false;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void release() {
        paused = true;
        prepared = false;
    }

    public long getCurrentTime() {
        long now = paused ? startTime : startTime + SystemClock.uptimeMillis() - startUptime;
        timer.update(now);
        return now;
    }

    public void addDanmaku(BaseDanmaku item) {
        item.setTimer(timer);
        danmakus.addItem(item);
    }

    /** The danmakus that would be on screen now. */
    public IDanmakus getCurrentVisibleDanmakus() {
        long now = getCurrentTime();
        // Chosen by this time window alone, not by what the library has laid out on screen.
        return danmakus.sub(now - SHOW_MS, now + 1);
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public OnDanmakuClickListener getOnDanmakuClickListener() {
        return clickListener;
    }

    @Override
    public float getXOff() {
        return 0;
    }

    @Override
    public float getYOff() {
        return 0;
    }
}
