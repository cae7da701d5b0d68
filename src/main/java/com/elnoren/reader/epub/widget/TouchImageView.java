/*
 * Shows a bitmap through its own transform matrix and lets the user drag it, pinch-zoom it and
 * double-tap between a fitted scale and 3x, while a single tap finishes the host Activity.
 * fitToView must run first: it takes the view size, reads the bitmap from the current
 * BitmapDrawable and builds a fitted, centred matrix. Touch handling uses three matrices:
 * savedMatrix holds the state at gesture start or at the last accepted step, tempMatrix holds the
 * candidate that the geometry checks measure, and currentMatrix is what onDraw paints. When the
 * last finger lifts, constrainToBounds pulls edges back to the view or centres a smaller image.
 */
package com.elnoren.reader.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支持拖动、双指缩放和双击缩放的图片view
 */
public class TouchImageView extends ImageView {

    // Touch states
    private static final int MODE_NONE = 0;
    /**
     * DRAG is set on touch and becomes ZOOM_DRAG once the finger moves over 1px; ZOOM is set when
     * a second finger lands far enough away and becomes PINCH_SCALE once the spread changes by
     * over 1%. Only DRAG or ZOOM at lift counts as a tap.
     */
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ZOOM_DRAG = 3;
    // 双击放大时的缩放比例
    private static float MAX_SCALE = 3f;

    // Edge constants
    private static final int EDGE_RIGHT = 0;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_BOTTOM = 2;
    private static final int EDGE_TOP = 3;
    // minimum distance between two fingers to start zooming
    private static final int MIN_ZOOM_DISTANCE = 10;
    // max interval for a double tap
    private static final int DOUBLE_TAP_TIME_MS = 300;
    private static final int MODE_PINCH_SCALE = 4;

    private int viewWidth;
    private int viewHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * The smaller of the two view-to-bitmap ratios, so the whole bitmap fits; it is also the lower
     * zoom limit in isOutOfBounds.
     */
    private float baseScale;//适配view的初始比例

    // for click,drag
    private PointF startPoint = new PointF();
    // pinch to mapcenter zoom
    private PointF midPoint = new PointF();
    //pinch length
    private float pinchDistance = 1f;
    private Matrix currentMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    // Begin with state none
    private int mode = MODE_NONE;
    private boolean isFitted = false;
    private long lastTouchTime = 0;
    private boolean isDoubleTap = false;
    /**
     * Stays null until fitToView, and onDraw paints nothing while it is.
     */
    private Bitmap bitmap = null;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 进行整屏的bitmap滚动和缩放，需要width和height
     */
    public void fitToView(int width, int height) {

        viewWidth = width;
        viewHeight = height;

        // The drawable must be a BitmapDrawable; any other type makes this cast throw
        // ClassCastException.
        bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        float bitmapScaleX = viewWidth / (float) bitmapWidth;
        float bitmapScaleY = viewHeight / (float) bitmapHeight;
        // Example: a 540x540 bitmap in a 1080x1920 view gives ratios 2 and about 3.56, so
        // baseScale is 2, translateX 0 and translateY (1920 - 1080) / 2 = 420.
        baseScale = bitmapScaleX < bitmapScaleY ? bitmapScaleX : bitmapScaleY;

        float translateX = (viewWidth - baseScale * bitmapWidth) / 2;
        float translateY = (viewHeight - baseScale * bitmapHeight) / 2;

        this.setScaleType(ScaleType.MATRIX);
        tempMatrix.reset();
        tempMatrix.postScale(baseScale, baseScale);
        tempMatrix.postTranslate(translateX, translateY);

        currentMatrix.set(tempMatrix);
        this.invalidate();// 初始比例
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the ImageView never draws its drawable itself; only the
        // bitmap taken in fitToView appears, through currentMatrix.
        if (bitmap != null) {
            canvas.save();
            canvas.drawBitmap(bitmap, currentMatrix, null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float timesSpeed;
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG;
                startPoint.x = event.getX(); // set start drag point
                startPoint.y = event.getY();
                savedMatrix.set(currentMatrix);

                // Doubletap recognition
                if (event.getEventTime() - lastTouchTime < DOUBLE_TAP_TIME_MS) {
                    // 双击切换缩放
                    toggleZoom(event.getX(), event.getY());
                    // Re-saving after the toggle makes a drag in the same gesture start from the
                    // new scale. The 300 ms window counts from the previous down, and
                    // lastTouchTime starting at 0 keeps the first touch out.
                    savedMatrix.set(currentMatrix);
                    isDoubleTap = true;
                } else {
                    isDoubleTap = false;
                }
                lastTouchTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // set start zoom dist
                pinchDistance = getPinchDistance(event);
                // Fingers 10px apart or closer start no zoom and the mode stays DRAG; the midpoint
                // taken here is the pivot for the whole pinch.
                if (pinchDistance > MIN_ZOOM_DISTANCE) {
                    mode = MODE_ZOOM;
                    savedMatrix.set(currentMatrix);
                    calculateMidPoint(midPoint, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ZOOM || mode == MODE_PINCH_SCALE) {
                    // in pinch/zoom mode
                    timesSpeed = getPinchDistance(event) / pinchDistance;

                    // The ratio compares the current spread with the spread at POINTER_DOWN and is
                    // applied to savedMatrix, not chained onto the last step: 200px growing to
                    // 300px gives 1.5. Ratios within 1% of 1 are ignored.
                    if (timesSpeed > 1.01 || timesSpeed < 0.99) {

                        mode = MODE_PINCH_SCALE;
                        tempMatrix.set(savedMatrix);

                        tempMatrix.postScale(timesSpeed, timesSpeed, midPoint.x, midPoint.y);
                        // A true result means the candidate scale is acceptable, so only then is
                        // it shown; otherwise the previous frame stays.
                        if (isOutOfBounds()) {
                            currentMatrix.set(tempMatrix);
                            invalidate();
                        }
                    }
                } else if (mode == MODE_DRAG || mode == MODE_ZOOM_DRAG) {
                    // how far
                    if (1 < distanceTo(event, startPoint)) {
                        // Moves of 1px or less are ignored. Each axis is tried alone: the shift is
                        // kept only if, afterwards, isEdgeAtLimit finds the image still reaching
                        // past the view edge it moves away from; otherwise that axis is reverted.
                        mode = MODE_ZOOM_DRAG;
                        tempMatrix.set(savedMatrix);
                        tempMatrix.postTranslate(event.getX() - startPoint.x, 0);
                        if (event.getX() > startPoint.x) {
                            // Move to x axis
                            if (isEdgeAtLimit(EDGE_LEFT)) {
                                savedMatrix.set(tempMatrix);
                            } else {
                                tempMatrix.set(savedMatrix);
                            }
                        } else if (isEdgeAtLimit(EDGE_RIGHT)) {
                            savedMatrix.set(tempMatrix);
                        } else {
                            tempMatrix.set(savedMatrix);
                        }

                        tempMatrix.postTranslate(0, event.getY() - startPoint.y);
                        if (event.getY() > startPoint.y) {
                            // Move to y axis
                            if (isEdgeAtLimit(EDGE_TOP)) {
                                savedMatrix.set(tempMatrix);
                            } else {
                                tempMatrix.set(savedMatrix);
                            }
                        } else if (isEdgeAtLimit(EDGE_BOTTOM)) {
                            savedMatrix.set(tempMatrix);
                        } else {
                            tempMatrix.set(savedMatrix);
                        }
                        currentMatrix.set(tempMatrix);
                        invalidate();
                        // startPoint and savedMatrix advance to this event, so each MOVE applies
                        // only the change since the previous one.
                        startPoint.x = event.getX();
                        startPoint.y = event.getY();
                        savedMatrix.set(currentMatrix);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // single tap closes the activity unless another touch follows
                if ((mode == MODE_ZOOM || mode == MODE_DRAG) && !isDoubleTap) {
                    // finish() is deferred 350 ms; mode becomes NONE right after this, so a touch
                    // still in progress when the timer fires, or a double tap, stops the close.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (mode == MODE_NONE && !isDoubleTap) {
                                Log.d("TouchImageView", "close-Activity");
                                Context mContext = getContext();
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).finish();
                                }
                            }
                        }
                    }, 350);
                }
                mode = MODE_NONE;
                constrainToBounds();//  移除边，剪边
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends the gesture; MOVE acts only in the four
                // active modes, so the remaining finger does nothing until a new ACTION_DOWN.
                mode = MODE_NONE;
                break;
        }

        return true; // indicate event was handled
    }

    /**
     * 限制在边界内时候的处理。
     */
    private void constrainToBounds() {
        // getCornerPoints reads tempMatrix, so it is loaded from currentMatrix first; each
        // correction is added to tempMatrix and committed, so the vertical pass builds on the
        // horizontal one.
        tempMatrix.set(currentMatrix);

        float[] x = new float[4];
        float[] y = new float[4];
        getCornerPoints(x, y);

        // too big zoom
        if (x[1] - x[0] > viewWidth) {
            // too left
            if (x[0] > 0) {
                // For an image wider than the view, a gap on the left is closed by shifting left
                // by x[0], and a gap on the right by shifting right by viewWidth - x[1].
                tempMatrix.postTranslate(-x[0], 0);
                currentMatrix.set(tempMatrix);
                invalidate();
            } else if (x[1] < viewWidth) {
                //too right
                tempMatrix.postTranslate(viewWidth - x[1], 0);
                currentMatrix.set(tempMatrix);
                invalidate();
            }
        } else if (x[1] - x[0] < viewWidth - 1) {//要修正一宽一窄的情况
            // Example: width 600 in a 1080 view with x[0] at 100 shifts by 240 - 100 = 140. The
            // 1px margin leaves an image that already fits the width unmoved.
            tempMatrix.postTranslate(((viewWidth - (x[1] - x[0])) / 2) - x[0], 0);//横轴居中
            currentMatrix.set(tempMatrix);
            invalidate();
        }
        // vertical
        if (y[2] - y[0] > viewHeight) {
            //too top
            if (y[0] > 0) {
                tempMatrix.postTranslate(0, -y[0]);
                currentMatrix.set(tempMatrix);
                invalidate();
                // too bottom
            } else if (y[2] < viewHeight) {
                tempMatrix.postTranslate(0, viewHeight - y[2]);
                currentMatrix.set(tempMatrix);
                invalidate();
            }
        } else if (y[2] - y[0] < viewHeight - 1) {

            tempMatrix.postTranslate(0, ((viewHeight - (y[2] - y[0])) / 2) - y[0]);//纵轴居中
            currentMatrix.set(tempMatrix);
            invalidate();
        }
    }

    /**
     * 取得四个点分别为左上，右上，左下，右下
     */
    private void getCornerPoints(float[] x, float[] y) {
        float[] value = new float[9];
        // Matrix values hold scale and skew in [0], [1], [3], [4] and translation in [2] and [5],
        // so each line maps one bitmap corner through tempMatrix.
        tempMatrix.getValues(value);

        x[0] = value[0] * 0 + value[1] * 0 + value[2];
        y[0] = value[3] * 0 + value[4] * 0 + value[5];

        x[1] = value[0] * bitmap.getWidth() + value[1] * 0 + value[2];
        y[1] = value[3] * bitmap.getWidth() + value[4] * 0 + value[5];

        x[2] = value[0] * 0 + value[1] * bitmap.getHeight() + value[2];
        y[2] = value[3] * 0 + value[4] * bitmap.getHeight() + value[5];

        x[3] = value[0] * bitmap.getWidth() + value[1] * bitmap.getHeight() + value[2];
        y[3] = value[3] * bitmap.getWidth() + value[4] * bitmap.getHeight() + value[5];
    }

    /**
     * 边界检测
     */
    private boolean isEdgeAtLimit(int edge) {

        float[] x = new float[4];
        float[] y = new float[4];
        getCornerPoints(x, y);

        //画面大小比view大，否则没有范围可以移动，总是在边界
        if (x[0] > 0 || x[2] > 0 || x[1] < viewWidth || x[3] < viewWidth) {//因为有缩放，所以4个角全部比较
            if (y[0] > 0 || y[1] > 0 || y[2] < viewHeight || y[3] < viewHeight)
                return false;
        }

        // checking edge
        if (edge == EDGE_RIGHT) {
            // True means the image reaches at or past that view edge, so content lies beyond it;
            // EDGE_LEFT, for one, is true once both left corners are at x <= 0. An unknown edge
            // gives false.
            if (x[1] < viewWidth || x[3] < viewWidth)
                return false;
        } else if (EDGE_LEFT == edge) {
            if (x[0] > 0 || x[2] > 0)
                return false;
        } else if (EDGE_BOTTOM == edge) {
            if (y[2] < viewHeight || y[3] < viewHeight)
                return false;
        } else if (EDGE_TOP == edge) {
            if (y[0] > 0 || y[1] > 0)
                return false;
        } else
            return false;

        return true;
    }

    /**
     * 缩放范围检测
     */
    private boolean isOutOfBounds() {
        float[] x = new float[4];
        float[] y = new float[4];
        getCornerPoints(x, y);

        // Displayed width and height are the lengths of the top and left edges. With a 540px
        // bitmap and baseScale 2 the width must lie between 1079 and 1621, and the image may not
        // be smaller than the view on both axes.
        double lineValue = Math.sqrt((x[0] - x[1]) * (x[0] - x[1]) + (y[0] - y[1]) * (y[0] - y[1]));
        double heightLineValue = Math.sqrt((x[0] - x[2]) * (x[0] - x[2]) + (y[0] - y[2]) * (y[0] - y[2]));

        if (lineValue < baseScale * bitmapWidth - 1) {
            return false;
        }

        if (lineValue > MAX_SCALE * bitmapWidth + 1) {
            return false;
        }
        //画面比view小时不再缩小
        if (lineValue < viewWidth && heightLineValue < viewHeight) {
            return false;
        }

        return true;
    }

    /**
     * 两指间距离
     */
    private static float getPinchDistance(MotionEvent event) {
        // Reads pointers 0 and 1, so the event needs at least two pointers.
        float x = event.getX(0) - event.getX(1);
        if (x < 0) {
            x = -x;
        }
        float y = event.getY(0) - event.getY(1);
        if (y < 0) {
            y = -y;
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 中点坐标
     */
    private static void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 距离
     */
    private static float distanceTo(MotionEvent event, PointF point) {
        // Straight-line distance from the first pointer to point; it tells a drag from a finger
        // held still.
        float x = point.x - event.getX();
        if (x < 0) {
            x = -x;
        }
        float y = point.y - event.getY();
        if (y < 0) {
            y = -y;
        }
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * toggle zoom
     */
    private void toggleZoom(float x, float y) {
        float translateTempX;
        float translateTempY;
        // isFitted is true while zoomed to MAX_SCALE; each call flips between the baseScale fit
        // and MAX_SCALE, both centred on the view. Example: a 540px-wide bitmap in a 1080px view
        // at scale 3 is 1620px wide, so translateTempX is -270.
        if (isFitted) {
            // 恢复初始比例
            translateTempX = (viewWidth - bitmapWidth * baseScale) / 2;
            translateTempY = (viewHeight - bitmapHeight * baseScale) / 2;
            tempMatrix.reset();
            tempMatrix.postScale(baseScale, baseScale);
            tempMatrix.postTranslate(translateTempX, translateTempY);
            currentMatrix.set(tempMatrix);
            invalidate();
            isFitted = false;
        } else {
            // zoom to MAX_SCALE, centered
            translateTempX = (viewWidth - bitmapWidth * MAX_SCALE) / 2;
            translateTempY = (viewHeight - bitmapHeight * MAX_SCALE) / 2;
            tempMatrix.reset();
            tempMatrix.postScale(MAX_SCALE, MAX_SCALE);
            tempMatrix.postTranslate(translateTempX, translateTempY);//注意顺序，不然会偏移。
            currentMatrix.set(tempMatrix);
            invalidate();
            isFitted = true;
        }
    }
}
