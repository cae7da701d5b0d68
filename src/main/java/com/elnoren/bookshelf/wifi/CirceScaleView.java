/*
 * Draws a row of eight equal-width cells, each holding a small centred image, and animates them as
 * a wave. startLoop starts each image's scale animation 125 ms after the previous one and repeats
 * the wave every second from a Timer. stopAnimations cancels that Timer and clears every image's
 * animation. Detaching from the window stops a running loop and remembers it, so reattaching
 * starts the loop again.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.core.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CirceScaleView extends LinearLayout {
    private TimerTask timerTask;
    private Timer timer;
    private boolean restartOnAttach;
    private LinearLayout scaleRow;
    private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

    public CirceScaleView(Context context) {
        this(context, null);

    }

    public CirceScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }



    /**
     * 初始化界面
     */
    private void initViews() {
        // The single horizontal row holding all cells; start and stop reach each image as child 0
        // of each of its children, so this layout must stay as built here.
        scaleRow = new LinearLayout(getContext());
        scaleRow.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        scaleRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(scaleRow);

        //八个缩放点
        for (int i = 0; i < 8; i++) {
            LinearLayout oneRow = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            // Equal weight splits the row's width evenly among the eight cells.
            lp.weight = 1;
            oneRow.setLayoutParams(lp);
            oneRow.setGravity(Gravity.CENTER);

            //add center scale point
            ImageView scale = new ImageView(getContext());
            // Fixed 2 by 2 pixel bounds; CENTER_INSIDE scales the drawable down to fit inside
            // them.
            LinearLayout.LayoutParams scaleLp = new LinearLayout.LayoutParams(2,2);

            scale.setLayoutParams(scaleLp);
            scale.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The drawable is looked up by name at runtime, not through a generated id.
            int scaleResId = ResourceUtil.getResId(getContext(),"drawable","circe");
            scale.setImageResource(scaleResId);
            oneRow.addView(scale);

            int j = i;
            scaleRow.addView(oneRow,j);
        }
    }

    private void animateWithDelay(final ImageView imageView, long delay) {
        final Animation anim = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getResId(getContext(),"anim","scale_centern"));
        // Fill-after keeps each image at its final scale until the next wave restarts it or
        // clearAnimation resets it.
        anim.setFillAfter(true);
        // The delayed start is posted to the image's own message queue, so it runs where that view
        // is handled.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.startAnimation(anim);
            }
        }, delay);
    }

    private void startAnimations() {

        // The child-count check guards the casts below. Offsets run from 0 to 875 ms (cell 3
        // starts at 375 ms), so one wave fits within the 1000 ms loop period.
        if (scaleRow.getChildCount() == 8) {
            for (int i = 0; i < 8; i++) {
                ImageView scaleImage = (ImageView) ((LinearLayout) scaleRow.getChildAt(i)).getChildAt(0);
                animateWithDelay(scaleImage, i * 125);
            }
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimations() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Same guard as in startAnimations, so the casts only run on the eight cells built in
        // initViews.
        if (scaleRow.getChildCount() == 8) {
            for (int i = 0; i < 8; i++) {
                ImageView scaleImage = (ImageView) ((LinearLayout) scaleRow.getChildAt(i)).getChildAt(0);
                scaleImage.clearAnimation();
            }
        }
    }

    /**
     * 开启循环
     */
    public void startLoop(){
        startAnimations();
        // Each call cancels any previous Timer before making a new one, so only one is running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                startAnimations();
            }
        };

        // The first repeat comes one second after the immediate wave above, then one comes every
        // second until the Timer is cancelled.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set only by onDetachedFromWindow, so this restarts only a loop that was
        // running when the view was detached.
        if (restartOnAttach) {
            restartOnAttach = false;
            startLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A non-null timer means the loop is running, and only then is a restart recorded.
        if (timer != null) {
            restartOnAttach = true;
            stopAnimations();
        }
        super.onDetachedFromWindow();
    }
}
