/*
 * Tab title that, on top of the color change from ColorTransitionPagerTitleView, scales linearly
 * between minScale and full size and uses fake bold text only while entering.
 */
package com.elnoren.fanya.aphone.view.tablayout;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 缩放效果的颜色变化的title
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.94f; // 最小缩放值

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) { // 进入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // enterPercent 0 gives minScale and 1 gives full size; with 0.94 and 0.5 the scale is 0.94
        // + 0.06 × 0.5 = 0.97.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
        getPaint().setFakeBoldText(true);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) { // 离开
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirror of onEnter: leavePercent 0 keeps 1.0 and 1 shrinks to minScale, so 0.5 also gives
        // 0.97.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
        getPaint().setFakeBoldText(false);
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Applies from the next onEnter or onLeave call; the current scale is not changed here.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
