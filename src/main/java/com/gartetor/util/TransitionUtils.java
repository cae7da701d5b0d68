/*
 * Finishes an activity with a chosen pair of exit animations, or plays an animation on a view and
 * can hide the view once it ends. Animation ids are resolved through ResourceUtil.getResourceId by
 * resource type and name rather than by R constants.
 */
package com.gartetor.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnoren.core.ResourceUtil;

public class TransitionUtils {

    public TransitionUtils() {
    }

    /**
     * overridePendingTransition comes right after finish so it applies to this closing transition;
     * the first id animates the activity that returns to view, the second the one leaving.
     */
    public static void finishWithScaleTransition(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(ResourceUtil.getResourceId(activity, "anim", "scale_in_left"), ResourceUtil.getResourceId(activity, "anim", "slide_out_right"));
    }

    public static void finishWithSlideBottom(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(ResourceUtil.getResourceId(activity, "anim", "hold"), ResourceUtil.getResourceId(activity, "anim", "slide_out_bottom"));
    }

    public static void finishWithAlphaTransition(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(ResourceUtil.getResourceId(activity, "anim", "hold"), ResourceUtil.getResourceId(activity, "anim", "alpha_in"));
    }

    /**
     * The animation is loaded with the view's own context; its listener callbacks are empty, so
     * this plays the same as a plain startAnimation.
     */
    public static void startViewAnimation(final View targetView, int anim) {
        Animation animation = AnimationUtils.loadAnimation(targetView.getContext(), anim);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        targetView.startAnimation(animation);
    }

    /**
     * Plays the animation with the given id and then removes the view from the layout.
     */
    public static void animateAndHide(final View view, int animResId) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the animation ends, so the view stays visible while it
                // plays and does not snap back to its start afterwards.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
}
