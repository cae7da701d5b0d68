/*
 * Slides a top bar and a bottom bar in and out of view with four lazily built translationY
 * animators, one per bar and direction. show and hide first cancel the opposite pair, then start
 * an animator only for a bar whose visibility shows it needs one. The listeners keep each bar's
 * visibility and translation consistent at start and end, cancel the opposite animator, and call
 * DeviceUtil.setImmersiveMode with true when showing and false when hiding. Visibility is the only
 * state that toggle consults.
 */
package com.elnoren.reader.pdz.cache;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.reader.epub.BottomBar;
import com.elnoren.reader.epub.SimpleAnimatorListener;
import com.elnoren.reader.util.DeviceUtil;

/**
 * 工具条动画显示控制.
 */
public class ToolbarAnimator {

    /**
     * Slide distances are captured when each animator is first built and reused afterwards, so
     * later changes to the bar or parent size are not picked up.
     */
    private Activity activity;
    private ObjectAnimator topBarShowAnimator, bottomBarShowAnimator;
    private ObjectAnimator topBarHideAnimator, bottomBarHideAnimator;
    private View topBar, bottomBar;

    public ToolbarAnimator(Activity activity, View topBar, View bottomBar) {
        this.activity = activity;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }
    
    private Animator.AnimatorListener topBarShowListener = new SimpleAnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            // Each animation start clears the decor view's system UI visibility listener before
            // the immersive mode call.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            DeviceUtil.setImmersiveMode(activity, true, false);

            topBar.setVisibility(View.VISIBLE);

            // 取消隐藏工具条动画
            if (topBarHideAnimator != null && topBarHideAnimator.isRunning()) {
                topBarHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs on both normal completion and cancel, leaving the bar visible at its resting
            // position.
            topBar.setTranslationY(0);
            topBar.setVisibility(View.VISIBLE);
        }

    };

    private Animator.AnimatorListener bottomBarShowListener = new SimpleAnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            DeviceUtil.setImmersiveMode(activity, true, false);

            // 显示工具条
            bottomBar.setVisibility(View.VISIBLE);
            if (bottomBar instanceof BottomBar) {
                ((BottomBar) (bottomBar)).showPagingPanel();
            }

            // 取消隐藏工具条动画
            if (bottomBarHideAnimator != null && bottomBarHideAnimator.isRunning()) {
                bottomBarHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bottomBar.setTranslationY(0);
            bottomBar.setVisibility(View.VISIBLE);
        }

    };

    private Animator.AnimatorListener topBarHideListener = new SimpleAnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            DeviceUtil.setImmersiveMode(activity, false, false);

            // 取消显示动画
            if (topBarShowAnimator != null && topBarShowAnimator.isRunning()) {
                topBarShowAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Also runs on cancel, so a hide that is cut short still ends with the bar gone and
            // its translation reset, ready for the next show to slide it in.
            topBar.setVisibility(View.GONE);
            topBar.setTranslationY(0);
        }
    };

    private Animator.AnimatorListener bottomBarHideListener = new SimpleAnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            DeviceUtil.setImmersiveMode(activity, false, false);

            // 取消显示动画
            if (bottomBarShowAnimator != null && bottomBarShowAnimator.isRunning()) {
                bottomBarShowAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.setTranslationY(0);
        }
    };

    public void toggle() {
        // Shows only when both bars are hidden; if either one is visible, both are hidden.
        if ((topBar.getVisibility() != View.VISIBLE) && (bottomBar.getVisibility() != View.VISIBLE)) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        // Cancelling a running hide fires its end callback, which sets the bar GONE; the
        // visibility check below then sees it as hidden and starts the show, so the cancel must
        // come before that check.
        if (topBarHideAnimator != null) {
            topBarHideAnimator.cancel();
        }
        if (bottomBarHideAnimator != null) {
            bottomBarHideAnimator.cancel();
        }

        if (topBar.getVisibility() != View.VISIBLE) {
            if (topBarShowAnimator == null) {
                // The start offset puts the bar just above its slot, e.g. top 0 and height 168
                // gives -168, then it slides to 0.
                int distance = topBar.getTop() + topBar.getHeight();
                topBarShowAnimator = ObjectAnimator.ofFloat(topBar, "translationY", -distance, 0);
                topBarShowAnimator.setDuration(
                        activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                topBarShowAnimator.addListener(topBarShowListener);
            }

            if (!topBarShowAnimator.isRunning()) {
                topBarShowAnimator.start();
            }
        }

        if (bottomBar.getVisibility() != View.VISIBLE) {
            if (bottomBarShowAnimator == null) {
                // Offset from the bar's top to the parent's bottom, e.g. parent height 1920 and
                // top 1776 gives 144, and the bar slides up from there to 0; the parent must be a
                // ViewGroup.
                int distance = ((ViewGroup) bottomBar.getParent()).getHeight() - bottomBar.getTop();
                bottomBarShowAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", distance, 0);
                bottomBarShowAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                bottomBarShowAnimator.addListener(bottomBarShowListener);
            }

            if (!bottomBarShowAnimator.isRunning()) {
                bottomBarShowAnimator.start();
            }
        }
    }

    public void hide() {
        // Cancelling a running show fires its end callback, which makes the bar VISIBLE at
        // translation 0, so the hide below starts from the resting position.
        if (topBarShowAnimator != null) {
            topBarShowAnimator.cancel();
        }
        if (bottomBarShowAnimator != null) {
            bottomBarShowAnimator.cancel();
        }

        if (topBar.getVisibility() == View.VISIBLE) {
            if (topBarHideAnimator == null) {
                // getBottom equals top plus height, the same distance the show animator uses.
                topBarHideAnimator = ObjectAnimator.ofFloat(topBar, "translationY", 0, -topBar.getBottom());
                topBarHideAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                topBarHideAnimator.addListener(topBarHideListener);
            }

            if (!topBarHideAnimator.isRunning()) {
                topBarHideAnimator.start();
            }
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            if (bottomBarHideAnimator == null) {
                int distance = ((ViewGroup) bottomBar.getParent()).getHeight() - bottomBar.getTop();
                bottomBarHideAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, distance);
                bottomBarHideAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                bottomBarHideAnimator.addListener(bottomBarHideListener);
            }

            if (!bottomBarHideAnimator.isRunning()) {
                bottomBarHideAnimator.start();
            }
        }
    }
}
