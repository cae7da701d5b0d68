package com.elnoren.mobile.live;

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

    private static final String[] COLORS = {"#E93B01", "#FF8B00", "#FFD200", "#A1DC37", "#2EDAF6", "#EF69C7", "#9B7BF2", "#2FCD8B", "#9ADF66"};


    private DanmakuView view;
    private DanmakuContext danmakuContext;
    private master.flame.danmaku.danmaku.a.a_2 parser;
    private final Random random = new Random();

    /**
     * Private so instances are only made through create().
     */
    private DanmakuManager(DanmakuView view) {
        this.danmakuContext = DanmakuContext.a();
        this.parser = new master.flame.danmaku.danmaku.a.a_2() {
            @Override
            protected master.flame.danmaku.danmaku.model.m a() {
                return new master.flame.danmaku.danmaku.model.android.e();
            }
        };
        this.view = view;
    }

    public static synchronized DanmakuManager create(DanmakuView view) {
        return new DanmakuManager(view);
    }

    public void setMaxLines(int maxLines) {
        // Time -1 does not equal 0, so the ready callback seeks to -1 instead of starting at zero.
        this.initDanmaku(maxLines, -1, parser);
    }

    public void setMaxLinesWithParser(int maxLines, master.flame.danmaku.danmaku.a.a_2 parser) {
        this.initDanmaku(maxLines, -1, parser);
    }

    public void initDanmaku(int maxLines, final long time, master.flame.danmaku.danmaku.a.a_2 parser) {
        // The keys are danmaku type codes passed through to the library context.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(1);
        maxLinesPair.put(1, maxLines);

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>(2);
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuContext.a(2, new float[]{3}).h(false)
                .c(1.5f).a(new master.flame.danmaku.danmaku.model.android.j(), null).a(maxLinesPair).c(overlappingEnablePair)
                .a(40);

        if (view != null) {
            view.setCallback(new master.flame.danmaku.a.c.a_2() {
                @Override
                public void a() {
                    // A time of exactly 0 starts playback; any other value, including -1, seeks
                    // there.
                    seekToPosition(time);
                }

                @Override
                public void a(master.flame.danmaku.danmaku.model.d danmaku) {

                }

                @Override
                public void b() {

                }

                @Override
                public void a(master.flame.danmaku.danmaku.model.f timer) {
                }

            });

            // A null parser falls back to the empty default parser made in the constructor.
            if (parser != null) {
                view.a(parser, danmakuContext);
            } else {
                view.a(this.parser, danmakuContext);
            }
            view.a(true);
        }
    }

    private void seekToPosition(long time) {
        if (time == 0) {
            view.g();
        } else {
            view.a(time);
        }
    }

    public void show() {
        if (view != null) {
            view.m();
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.n();
            view.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return view != null && view.isShown();
    }

    public void pause() {
        // Only a prepared view is paused.
        if (view != null && view.c()) {
            view.i();
        }
    }

    public void resume() {
        if (view != null && view.c() && view.d()) {
            view.j();
        }
    }

    public void release() {
        if (view != null) {
            view.k();
            // After release the view is null, so the null-checked methods do nothing;
            // getCurrentTime and createDanmaku still use it directly.
            view = null;
        }
    }

    public void setClickListener(master.flame.danmaku.a.f.a_2 listener) {
        if (view != null) {
            view.setOnDanmakuClickListener(listener);
        }
    }

    public master.flame.danmaku.danmaku.model.d createDanmaku(CharSequence content) {
        return createDanmaku(content, -1);
    }

    public master.flame.danmaku.danmaku.model.d createDanmaku(CharSequence content, long time) {
        master.flame.danmaku.danmaku.model.d danmaku = danmakuContext.t.a(1, danmakuContext);
        if (danmaku == null) {
            return null;
        }

        com.elnoren.mobile.R = danmakuContext.r;
        danmaku.m = SmileUtils.getSmiledText(view.getContext(), content);
        danmaku.x = 5;
        danmaku.y = 1;
        danmaku.I = true;
        // A negative time places the danmaku 200 ms after the view's current time, so a live
        // message appears almost at once.
        if (time < 0) {
            if (view != null) {
                danmaku.d(view.getCurrentTime() + 200);
            }
        } else {
            danmaku.d(time);
        }
        danmaku.v = DensityUtils.dp2px(view.getContext(), 16);
        // Picks one of the nine colours at random, the same palette as the history parser.
        danmaku.q = Color.parseColor(COLORS[random.nextInt(9)]);
        danmaku.t = 0;
        return danmaku;
    }

    public void addDanmaku(master.flame.danmaku.danmaku.model.d danmaku) {
        if (danmaku == null) {
            return;
        }
        if (view != null) {
            view.b(danmaku);
        }
    }

    public long getCurrentTime() {
        return view.getCurrentTime();
    }

    public void seekTo(long msec) {
        if (view != null) {
            view.a(Long.valueOf(msec));
        }
    }
}
