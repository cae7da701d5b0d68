package com.elnoren.reader.epub.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * A horizontal page turn on a page view. It holds two page pictures of the view's size: the page
 * view draws every page it shows into getNextBitmap, which is what shows while no turn runs; the
 * other picture keeps a copy of the page last shown, so that when a turn begins (the page view
 * draws the page it turns to into getNextBitmap, asked by hasNext/hasPrev or by itself) both pages
 * can be drawn. A drag moves the turning page with the finger; on release the turn finishes or
 * goes back, animated by a Scroller the view drives from computeScroll (scrollAnim). A finished
 * turn keeps the new page; one that goes back shows the old page again and tells onTurnFinished (the
 * page view's controller then takes its old page back). Subclasses draw the
 * moving pages.
 */
public abstract class PageAnimation {

    public enum Direction {
        NONE, NEXT, PRE
    }

    public interface PageAnimationCallback {
        /** Whether there is a previous page; the page view draws it into getNextBitmap. */
        boolean hasPrev();

        /** Whether there is a next page; the page view draws it into getNextBitmap. */
        boolean hasNext();

        /** A turn went back: the page turned from shows again. */
        void onTurnFinished();
    }

    protected final View view;
    protected final PageAnimationCallback callback;
    protected final int viewWidth;
    protected final int viewHeight;
    /** Whether a drag on the view turns pages (taps and startAnim always do). */
    protected final boolean touchEnabled;
    protected final Scroller scroller;

    protected Bitmap curBitmap;
    protected Bitmap nextBitmap;

    protected Direction direction = Direction.NONE;
    protected float startX, startY;
    protected float touchX, touchY;
    protected float lastX;
    protected boolean running;
    protected boolean cancelled;
    private boolean moving;
    private boolean noNext;
    private final int touchSlop;

    public PageAnimation(int width, int height, View view, PageAnimationCallback callback, boolean touchEnabled) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.view = view;
        this.callback = callback;
        this.touchEnabled = touchEnabled;
        this.scroller = new Scroller(view.getContext(), new LinearInterpolator());
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        curBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        nextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    }

    public void setStartPoint(float x, float y) {
        startX = x;
        startY = y;
        lastX = x;
    }

    public void setTouchPoint(float x, float y) {
        lastX = touchX;
        touchX = x;
        touchY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** The picture the page view draws the page it shows (or turns to) into. */
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    /** Handles one touch event of a drag; returns true. */
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                abortAnim();
                setStartPoint(x, y);
                setTouchPoint(x, y);
                moving = false;
                noNext = false;
                cancelled = false;
                direction = Direction.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moving) {
                    if (Math.abs(startX - x) < touchSlop) {
                        break;
                    }
                    moving = true;
                    if (x - startX > 0) {
                        direction = Direction.PRE;
                        noNext = !callback.hasPrev();
                    } else {
                        direction = Direction.NEXT;
                        noNext = !callback.hasNext();
                    }
                    if (noNext) {
                        break;
                    }
                } else if (noNext) {
                    break;
                } else {
                    // Moving back against the turn cancels it on release.
                    cancelled = direction == Direction.NEXT ? x - lastX > 0 : x - lastX < 0;
                }
                running = true;
                setTouchPoint(x, y);
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moving || noNext) {
                    break;
                }
                setTouchPoint(x, y);
                startAnim();
                view.invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /** Animates the turn from the touch point to its end (or back, when cancelled). */
    public void startAnim() {
        running = true;
        int dx;
        if (direction == Direction.NEXT) {
            dx = cancelled ? (int) (viewWidth - touchX) : (int) (-touchX - (viewWidth - startX));
        } else {
            dx = cancelled ? (int) (-touchX) : (int) (viewWidth - (touchX - startX));
        }
        if (direction == Direction.NEXT && !cancelled && startX == viewWidth) {
            dx = -viewWidth;
        } else if (direction == Direction.PRE && !cancelled && startX == 0) {
            dx = viewWidth;
        }
        int duration = Math.max(100, 400 * Math.abs(dx) / Math.max(1, viewWidth));
        scroller.startScroll((int) touchX, 0, dx, 0, duration);
    }

    /** Steps the running turn; called from the view's computeScroll. */
    public void scrollAnim() {
        if (scroller.computeScrollOffset()) {
            setTouchPoint(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.getFinalX() == scroller.getCurrX()) {
                finishTurn();
            }
            view.postInvalidate();
        }
    }

    /** Ends a running turn at once, as if it had reached its end. */
    public void abortAnim() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            finishTurn();
            view.postInvalidate();
        }
    }

    private void finishTurn() {
        if (!running) {
            return;
        }
        running = false;
        if (cancelled) {
            new Canvas(nextBitmap).drawBitmap(curBitmap, 0, 0, null);
            callback.onTurnFinished();
        }
        cancelled = false;
        direction = Direction.NONE;
    }

    public void draw(Canvas canvas) {
        if (running && direction != Direction.NONE) {
            drawMove(canvas);
        } else {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            // Keeps the copy of the page shown, for the next turn to move away.
            new Canvas(curBitmap).drawBitmap(nextBitmap, 0, 0, null);
        }
    }

    /**
     * Draws both pages while the turn runs: curBitmap the page turned away from, nextBitmap the
     * page turned to; touchX - startX is how far the turn has gone (negative for NEXT).
     */
    protected abstract void drawMove(Canvas canvas);
}
