/*
 * Builds translate animations that slide a view into or out of its own bounds along one axis; each
 * factory passes start and end offsets to createTranslate, which fixes the duration at 800 ms.
 */
package com.gartetor.scholarship.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画
 */
public class SlideAnimations {

    /**
     * All four deltas are fractions of the view's own size, so 1.0 is one full width or height;
     * for example slideInFromLeft goes from -1.0, one width to the left, to 0.0, its laid-out
     * spot.
     */
    public static Animation createTranslate(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta){
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXDelta,
                Animation.RELATIVE_TO_SELF, toXDelta, 
                Animation.RELATIVE_TO_SELF, fromYDelta,
                Animation.RELATIVE_TO_SELF, toYDelta);
        animation.setDuration(800);
        return animation;
    }

    public static Animation slideOutToBottom() {
        return createTranslate(0.0f, 0.0f, 0.0f, 1.0f);
    }

    public static Animation slideInFromTop() {
        return createTranslate(0.0f, 0.0f, -1.0f, 0.0f);
    }

    public static Animation slideOutToTop() {
        return createTranslate(0.0f, 0.0f, 0.0f, -1.0f);
    }

    public static Animation slideInFromTopAgain() {
        return createTranslate(0.0f, 0.0f, -1.0f, 0f);
    }

    public static Animation slideInFromLeft() {
        return createTranslate(-1.0f, 0.0f, 0.0f, 0f);
    }

    public static Animation slideInFromRight() {
        return createTranslate(1.0f, 0.0f, 0.0f, 0f);
    }

    public static Animation slideOutToLeft() {
        return createTranslate(0.0f, -1.0f, 0.0f, 0f);
    }

    public static Animation slideOutToRight() {
        return createTranslate(0.0f, 1.0f, 0.0f, 0f);
    }
}
