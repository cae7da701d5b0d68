package com.elnoren.core;

import com.elnoren.mobile.R;

/**
 * Activity transitions by the "animType" extra: -1 none, 2 (the default) slides in from the right,
 * 3 slides up from the bottom. Other types give null, which keeps the system transition.
 */
public class TransitionAnimations {

    public static class AnimationPair {
        public final int enterAnim;
        public final int exitAnim;

        public AnimationPair(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
        }
    }

    public static AnimationPair get(int animType) {
        switch (animType) {
            case -1:
                return new AnimationPair(0, 0);
            case 2:
                return new AnimationPair(R.anim.fcore_slide_in_right, R.anim.fcore_slide_out_left);
            case 3:
                return new AnimationPair(R.anim.fcore_slide_in_bottom, R.anim.fcore_hold);
            default:
                return null;
        }
    }

    public static AnimationPair getAnimationPair(int animType) {
        return get(animType);
    }
}
