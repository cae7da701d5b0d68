/*
 * Replaces the danmaku view's touch handling with its own hit test. On a finger press, it collects
 * the visible danmaku whose bounds meet a box around the touch point and reports them to the click
 * listener. It reports a blank-view click instead when nothing is hit or the listener declines.
 * The box size comes from offsets read once at construction.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import master.flame.danmaku.ui.widget.DanmakuView;

public class LiveDanmakuView extends DanmakuView {

    private float xOffset;  // 点击选择弹幕区域的X偏移
    private float yOffset;  // 点击选择弹幕区域的Y偏移
    /**
     * Reused for each item's bounds during a hit test, so no rectangle is allocated per item.
     */
    private RectF touchBounds = new RectF();    // 触摸点击的区域

    public LiveDanmakuView(Context context) {
        super(context);
        initOffsets();
    }

    public LiveDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOffsets();
    }

    public LiveDanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOffsets();
    }

    private void initOffsets() {
        this.xOffset = getXOff();
        this.yOffset = getYOff();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            master.flame.danmaku.danmaku.model.IDanmakus danmaku = findDanmakuAt(event.getX(), event.getY());
            boolean onclick = danmaku != null && !danmaku.isEmpty();
            // 没有点中弹幕或弹幕点击未被处理时，按点击空白处理
            if (!onclick || !dispatchClick(danmaku, false)) {
                onBlankClick();
            }
        }
        // Returning false means the view never consumes the gesture, so it gets no further events
        // after ACTION_DOWN and the press also reaches the parent view.
        return false;
    }

    private boolean dispatchClick(master.flame.danmaku.danmaku.model.IDanmakus danmaku, boolean longClick) {
        boolean result = false;
        master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener listener = this.getOnDanmakuClickListener();
        if (listener != null) {
            if (longClick) {
                result = listener.onDanmakuLongClick(danmaku);
            } else {
                result = listener.onDanmakuClick(danmaku);
            }
        }
        return result;
    }

    private boolean onBlankClick() {
        boolean result = false;
        master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener listener = this.getOnDanmakuClickListener();
        if (listener != null) {
            result = listener.onViewClick(this);
        }
        return result;
    }

    /**
     * 根据触摸坐标，查找区域内的弹幕
     */
    private master.flame.danmaku.danmaku.model.IDanmakus findDanmakuAt(final float x, final float y) {
        // An empty collection is returned, never null, when nothing is visible or nothing is hit.
        final master.flame.danmaku.danmaku.model.IDanmakus result = new master.flame.danmaku.danmaku.model.android.Danmakus();
        this.touchBounds.setEmpty();
        master.flame.danmaku.danmaku.model.IDanmakus visibles = this.getCurrentVisibleDanmakus();
        if (visibles == null || visibles.isEmpty())
            return result;

        visibles.forEachSync(new master.flame.danmaku.danmaku.model.IDanmakus.Consumer<master.flame.danmaku.danmaku.model.BaseDanmaku>() {
            @Override
            public int accept(master.flame.danmaku.danmaku.model.BaseDanmaku item) {
                if (item != null) {
                    // set is called for each item because intersect overwrites touchBounds with
                    // the overlap.
                    touchBounds.set(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
                    // Example: a press at (100, 50) with offsets of 20 tests the box 80..120 by
                    // 30..70. Any item whose bounds overlap it is collected, so one press can hit
                    // several danmaku.
                    if (touchBounds.intersect(x - xOffset, y - yOffset,
                            x + xOffset, y + yOffset)) {
                        result.addItem(item);
                    }
                }
                return 0;
            }
        });
        return result;
    }
}
