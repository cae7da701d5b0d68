package com.elnoren.mobile.widget;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing unless overridden; most users need only the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
