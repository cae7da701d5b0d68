/*
 * Slides a top bar and a bottom bar in and out with translationY animations and keeps them in step
 * with the window's system UI. toggle() picks hide() when either bar is visible and show()
 * otherwise; each of these cancels the opposite animators first, builds its own animators on first
 * use, and starts them. The four animator listeners do the visibility work: each detaches the
 * decor view's system UI listener at start, switches immersive mode, and reattaches the listener
 * at end.
 */
package com.elnoren.reader.epub;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.reader.util.DeviceUtil;

public class ChromeToggler {
    private Activity activity;
    private View topBar;
    private View bottomBar;
    private ObjectAnimator topShowAnimator;
    private ObjectAnimator topHideAnimator;
    private ObjectAnimator bottomShowAnimator;
    private ObjectAnimator bottomHideAnimator;
    /**
     * Optional; when unset, immersive mode is switched with the night flag false.
     */
    private NightModeProvider nightModeProvider;

    public void setNightModeProvider(NightModeProvider nightModeProvider) {
        this.nightModeProvider = nightModeProvider;
    }

    public interface NightModeProvider {
        boolean isNightMode();
    }

    /**
     * The bars must already be laid out in their parent before the first show or hide, since the
     * animation distances are read from their positions then.
     */
    public ChromeToggler(Activity activity, View topBar, View bottomBar) {
        this.activity = activity;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
    }

    public void toggle() {
        // If only one bar is visible, hide() runs for both; its visibility checks skip the bar
        // that is already gone.
        if (topBar.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        // Cancelling a running hide animator ends it through its listener, which sets the bar GONE
        // and resets its translation, so the visibility test below then starts the show.
        if (topHideAnimator != null) {
            topHideAnimator.cancel();
        }
        if (bottomHideAnimator != null) {
            bottomHideAnimator.cancel();
        }
        if (topBar.getVisibility() != View.VISIBLE) {
            // Built once and reused, so the distance measured here stays fixed after later layout
            // changes. Example: a bar with top 0 and height 120 slides from -120 to 0.
            if (topShowAnimator == null) {
                int height = topBar.getTop() + topBar.getHeight();
                topShowAnimator = ObjectAnimator.ofFloat(topBar, "translationY", -height, 0);
                topShowAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                topShowAnimator.addListener(topShowListener);
            }
            // Calling start() on a running animator would restart it from its first frame, so a
            // repeated show() leaves the running animation alone.
            if (!topShowAnimator.isRunning()) {
                topShowAnimator.start();
            }
        }

        if (bottomBar.getVisibility() != View.VISIBLE) {
            if (bottomShowAnimator == null) {
                // The gap from the bar's top to the bottom of its parent: a parent 1920 high with
                // the bar's top at 1800 gives 120, so the bar rises from 120 to 0.
                int height = ((ViewGroup) bottomBar.getParent()).getHeight() - bottomBar.getTop();
                bottomShowAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", height, 0);
                bottomShowAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                bottomShowAnimator.addListener(bottomShowListener);
            }
            if (!bottomShowAnimator.isRunning()) {
                bottomShowAnimator.start();
            }
        }
    }

    public void hide() {
        if (topShowAnimator != null) {
            topShowAnimator.cancel();
        }
        if (bottomShowAnimator != null) {
            bottomShowAnimator.cancel();
        }
        if (topBar.getVisibility() == View.VISIBLE) {
            if (topHideAnimator == null) {
                // Slides up by the bar's bottom edge, so the whole bar leaves past the top of its
                // parent.
                topHideAnimator = ObjectAnimator.ofFloat(topBar, "translationY", 0, -topBar.getBottom());
                topHideAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                topHideAnimator.addListener(topHideListener);
            }
            if (!topHideAnimator.isRunning()) {
                topHideAnimator.start();
            }
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            if (bottomHideAnimator == null) {
                int height = ((ViewGroup) bottomBar.getParent()).getHeight() - bottomBar.getTop();
                // The same gap as the show animation, in reverse: from 0 down to the parent's
                // bottom edge.
                bottomHideAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, height);
                bottomHideAnimator.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
                bottomHideAnimator.addListener(bottomHideListener);
            }
            if (!bottomHideAnimator.isRunning()) {
                bottomHideAnimator.start();
            }
        }
    }

    private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Copies the value the system passes onto both bars; the animation listeners detach
            // this listener while they run.
            topBar.setVisibility(visibility);
            bottomBar.setVisibility(visibility);
        }
    };

    private Animator.AnimatorListener topShowListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Detached here and restored at the end, so the immersive-mode switch below does not
            // reach systemUiListener mid-animation.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = false;
            if (nightModeProvider != null) {
                isNightMode = nightModeProvider.isNightMode();
            }
            // Passes true when showing and false when hiding, with the provider's night flag.
            DeviceUtil.setImmersiveMode(activity, true, isNightMode);
            // Made visible at the start, so the bar is drawn while it slides in.
            topBar.setVisibility(View.VISIBLE);
            if (topHideAnimator != null && topHideAnimator.isRunning()) {
                topHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Resetting the translation to 0 leaves the bar at its laid-out place.
            topBar.setTranslationY(0);
            topBar.setVisibility(View.VISIBLE);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };


    private Animator.AnimatorListener topHideListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = false;
            if (nightModeProvider != null) {
                isNightMode = nightModeProvider.isNightMode();
            }
            DeviceUtil.setImmersiveMode(activity, false, isNightMode);
            if (topShowAnimator != null && topShowAnimator.isRunning()) {
                topShowAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // GONE is set before the translation reset, so the bar is not drawn back at its
            // resting place after it slides out.
            topBar.setVisibility(View.GONE);
            topBar.setTranslationY(0);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };


    private Animator.AnimatorListener bottomShowListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = false;
            if (nightModeProvider != null) {
                isNightMode = nightModeProvider.isNightMode();
            }
            DeviceUtil.setImmersiveMode(activity, true, isNightMode);
            bottomBar.setVisibility(View.VISIBLE);
            // Only a BottomBar instance has its paging panel shown.
            if (bottomBar instanceof BottomBar) {
                ((BottomBar) bottomBar).showPagingPanel();
            }
            if (bottomHideAnimator != null && bottomHideAnimator.isRunning()) {
                bottomHideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bottomBar.setTranslationY(0);
            bottomBar.setVisibility(View.VISIBLE);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };


    private Animator.AnimatorListener bottomHideListener = new SimpleAnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            boolean isNightMode = false;
            if (nightModeProvider != null) {
                isNightMode = nightModeProvider.isNightMode();
            }
            DeviceUtil.setImmersiveMode(activity, false, isNightMode);
            if (bottomShowAnimator != null && bottomShowAnimator.isRunning()) {
                bottomShowAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.setTranslationY(0);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    };
}
