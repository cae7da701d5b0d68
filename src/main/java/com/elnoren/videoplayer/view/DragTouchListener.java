/*
 * Lets the user drag the player around its FrameLayout parent by rewriting its left and top
 * margins on each move, keeping them between 0 and the limits given to the constructor. The down
 * event records the offset between the finger and the current margins. Each move reuses that
 * offset, and the up event decides whether the gesture counted as a drag. The target's layout
 * params must be FrameLayout.LayoutParams or the casts fail.
 */
package com.elnoren.videoplayer.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;

public class DragTouchListener implements View.OnTouchListener {

    private int downX;
    private int downY;
    private int startMarginX;
    private int startMarginY;
    private int maxMarginX;
    private int maxMarginY;
    private ABSBaseVideoPlayer target;

    /**
     * 构造函数
     *
     * @param _target     被拖动的播放器
     * @param _maxMarginX 左边距上限
     * @param _maxMarginY 上边距上限
     */
    public DragTouchListener(ABSBaseVideoPlayer _target, int _maxMarginX, int _maxMarginY) {
        maxMarginX = _maxMarginX;
        maxMarginY = _maxMarginY;
        target = _target;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                FrameLayout.LayoutParams lpDown = (FrameLayout.LayoutParams) target.getLayoutParams();
                // The offset keeps the view from jumping under the finger. Example: raw x 300 with
                // leftMargin 100 gives 200; moving to raw x 350 then sets leftMargin to 150.
                startMarginX = currentX - lpDown.leftMargin;
                startMarginY = currentY - lpDown.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams leftParentParams = (FrameLayout.LayoutParams) target.getLayoutParams();
                leftParentParams.leftMargin = currentX - startMarginX;
                leftParentParams.topMargin = currentY - startMarginY;
                // Clamps each margin to [0, max]. The upper bound is applied first, so a negative
                // limit still ends at 0.
                if (leftParentParams.leftMargin >= maxMarginX) {
                    leftParentParams.leftMargin = maxMarginX;
                }
                if (leftParentParams.topMargin >= maxMarginY) {
                    leftParentParams.topMargin = maxMarginY;
                }
                if (leftParentParams.leftMargin <= 0) {
                    leftParentParams.leftMargin = 0;
                }
                if (leftParentParams.topMargin <= 0) {
                    leftParentParams.topMargin = 0;
                }
                target.setLayoutParams(leftParentParams);
                break;
            case MotionEvent.ACTION_UP:
                int distanceY = Math.abs(downY - currentY);
                int distanceX = Math.abs(downX - currentX);
                // Movement under 5 px on both axes counts as a tap, and returning false lets the
                // view's own touch handling see the up event, for example to fire a click. A
                // longer drag returns true and consumes it.
                if (distanceX < 5 && distanceY < 5) {
                    return false;
                }
                return true;
        }
        // Down, move and all other actions also return false, so the view's own handling still
        // receives them.
        return false;
    }
}
