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
    private DanmakuContext danmakuContext = DanmakuContext.a();
    private master.flame.danmaku.danmaku.a.a_2 parserFactory = new master.flame.danmaku.danmaku.a.a_2() {
        @Override
        protected master.flame.danmaku.danmaku.model.m a() {
            return new master.flame.danmaku.danmaku.model.android.e();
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

    private void initView() {
        inflate(getContext(), R.layout.view_danmaku, this);
        danmakuView = findViewById(R.id.danmaku_view);
    }

    public void prepare(int maxLines) {
        this.prepare(maxLines, -1L, parserFactory);
    }

    public void prepare(int maxLines, master.flame.danmaku.danmaku.a.a_2 parserFactory) {
        this.prepare(maxLines, -1L, parserFactory);
    }

    /**
     * Builds the shared danmakuContext and, if the inner view still exists, binds it with the
     * given factory, falling back to the field factory when null. Calling this after release only
     * reconfigures the context.
     */
    public void prepare(int maxLines, long startPlaybackTimeMills, master.flame.danmaku.danmaku.a.a_2 parserFactory) {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>(1);
        maxLinesPair.put(1, maxLines);
        HashMap<Integer, Boolean> overLappingEnablePair = new HashMap<>(2);
        overLappingEnablePair.put(1, true);
        overLappingEnablePair.put(5, true);
        danmakuContext
                .a(2, new float[]{3.0f})
                .h(false)
                .c(1.5f)
                .a(new master.flame.danmaku.danmaku.model.android.j(), null)
                .a(maxLinesPair)
                .c(overLappingEnablePair)
                .a(40);
        if (danmakuView != null) {
            danmakuView.setCallback(new master.flame.danmaku.a.c.a_2() {
                @Override
                public void a() {
                    // Runs when the view reports it is prepared, so seeking is deferred until the
                    // engine can accept it.
                    resetTime(startPlaybackTimeMills);
                }

                @Override
                public void b() {

                }

                @Override
                public void a(master.flame.danmaku.danmaku.model.d danmaku) {

                }

                @Override
                public void a(master.flame.danmaku.danmaku.model.f info) {

                }
            });
            if (parserFactory != null) {
                danmakuView.a(parserFactory, danmakuContext);
            } else {
                danmakuView.a(this.parserFactory, danmakuContext);
            }
            danmakuView.a(true);
        }
    }

    private void resetTime(long startTimestamp) {
        // A start time of exactly 0 takes the plain start path; any other value, including the
        // default -1, is passed on as a start position.
        if (startTimestamp == 0L) {
            danmakuView.g();
        } else {
            danmakuView.a(startTimestamp);
        }
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.m();
        }
        // Visibility is changed even when the inner view was already released.
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.n();
        }
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return danmakuView != null && danmakuView.isShown();
    }

    public void pause() {
        if (danmakuView != null && danmakuView.c()) {
            danmakuView.i();
        }
    }

    public void resume() {
        // Resumes only when the inner view reports both states checked here; otherwise the call
        // does nothing.
        if (danmakuView != null && danmakuView.c() && danmakuView.d()) {
            danmakuView.j();
        }
    }

    /**
     * After release the inner view is null, so every guarded method becomes a no-op;
     * getCurrentTime is not guarded and would throw.
     */
    public void release() {
        if (danmakuView != null) {
            danmakuView.k();
            danmakuView = null;
        }
    }

    public void setClickListener(master.flame.danmaku.a.f.a_2 clickListener) {
        if (danmakuView != null) {
            danmakuView.setOnDanmakuClickListener(clickListener);
        }
    }

    public master.flame.danmaku.danmaku.model.d createDanmaku(CharSequence text) {
        return createDanmaku(text, -1L);
    }

    public master.flame.danmaku.danmaku.model.d createDanmaku(CharSequence text, long toTime) {
        // Returns null when the context's factory yields no danmaku; callers may pass that
        // straight to addDanmaku, which ignores null.
        master.flame.danmaku.danmaku.model.d danmaku = danmakuContext.t.a(1, danmakuContext);
        if (danmaku == null) {
            return null;
        }
        com.elnoren.mobile.R = danmakuContext.r;
        danmaku.m = SmileUtils.getSmiledText(getContext(), text);
        danmaku.x = 5;
        danmaku.y = 1;
        danmaku.I = true;
        // A negative toTime means "now": the danmaku is scheduled 200 ms after the view's current
        // time, e.g. 12000 becomes 12200. If the view was already released, no time is set at all.
        if (toTime < 0) {
            long startDelay = 200,
                    currentTime;
            if (danmakuView != null) {
                currentTime = danmakuView.getCurrentTime();
                danmaku.d(currentTime + startDelay);
            }
        } else {
            danmaku.d(toTime);
        }
        // Text size is given in dp and converted here, so it scales with screen density.
        danmaku.v = DensityUtils.dp2px(getContext(), 16.0F);
        // nextInt(9) picks an index 0 to 8, which matches the nine entries of danmakuColors;
        // adding or removing a colour requires changing this bound.
        danmaku.q = Color.parseColor(danmakuColors[random.nextInt(9)]);
        danmaku.t = 0;
        return danmaku;
    }

    public void addDanmaku(master.flame.danmaku.danmaku.model.d danmaku) {
        if (danmaku == null) {
            return;
        }

        if (danmakuView != null) {
            danmakuView.b(danmaku);
        }
    }

    public long getCurrentTime() {
        return danmakuView.getCurrentTime();
    }

    public void seekTo(long time) {
        if (danmakuView != null) {
            danmakuView.a(Long.valueOf(time));
        }
    }

}
