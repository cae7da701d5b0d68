/*
 * Draws a round pad that fills the smaller side of the view, with a knob one third of its radius,
 * and turns touches into direction events. A touch runs DOWN, then MOVEs, then UP or CANCEL. DOWN
 * calls onStart and clears the last direction. Each move places the knob, clamped inside the pad,
 * and reports a direction only past a third of the radius and only when the sector differs from
 * the last one sent. UP or CANCEL recentres the knob and calls onFinish. The current field carries
 * the last reported direction across these events.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The screen-cast remote's direction pad: a round pad whose knob follows the finger. Moving the
 * knob out of the middle third reports the direction it points to (in DIRECTION_8 mode one of
 * eight 45-degree sectors), once per change; a tap that stays in the middle reports
 * DIRECTION_CENTER. onStart and onFinish frame each touch.
 */
public class RockerView extends View {

    public enum DirectionMode {
        DIRECTION_8
    }

    public enum Direction {
        DIRECTION_UP, DIRECTION_DOWN, DIRECTION_LEFT, DIRECTION_RIGHT,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public interface OnDirectionChangeListener {
        void onStart();

        void onDirectionChange(Direction direction);

        void onFinish();
    }

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DirectionMode mode = DirectionMode.DIRECTION_8;
    private OnDirectionChangeListener listener;
    /**
     * Last direction reported in this touch. Null means none yet, which at ACTION_UP is what makes
     * the touch count as DIRECTION_CENTER.
     */
    private Direction current;
    /**
     * NaN means no touch in progress, and onDraw then draws the knob at the centre.
     */
    private float knobX = Float.NaN;
    private float knobY = Float.NaN;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padPaint.setColor(0x33000000);
        knobPaint.setColor(Color.WHITE);
    }

    public void setDirectionListener(DirectionMode mode, OnDirectionChangeListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Half the smaller side, so the pad fits inside a non-square view; for example, 200 by 300
     * gives 100.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, padPaint);
        float x = Float.isNaN(knobX) ? cx : knobX;
        float y = Float.isNaN(knobY) ? cy : knobY;
        canvas.drawCircle(x, y, r / 3f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dx = event.getX() - cx;
        float dy = event.getY() - cy;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float r = radius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                if (listener != null) {
                    listener.onStart();
                }
                // fall through: the knob moves to the finger at once
            case MotionEvent.ACTION_MOVE:
                // The knob centre may move at most two thirds of the radius out, so a knob of
                // radius r/3 stays inside the pad. For example, r = 90 gives a limit of 60, and a
                // finger at dx = 120, dy = 0 puts the knob at cx + 60. The distance > 0 check
                // matters only for a zero-size view, where the limit is 0.
                float limit = r - r / 3f;
                if (distance > limit && distance > 0) {
                    knobX = cx + dx * limit / distance;
                    knobY = cy + dy * limit / distance;
                } else {
                    knobX = event.getX();
                    knobY = event.getY();
                }
                // Inside the middle third nothing is reported. Comparing with current means moving
                // within one sector sends one event, not one per move.
                if (distance > r / 3f) {
                    Direction direction = directionOf(dx, dy);
                    if (direction != current) {
                        current = direction;
                        if (listener != null) {
                            listener.onDirectionChange(direction);
                        }
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lifted finger that never left the middle counts as a centre tap. A
                // cancelled touch reports nothing but onFinish.
                if (current == null && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onDirectionChange(Direction.DIRECTION_CENTER);
                }
                current = null;
                knobX = Float.NaN;
                knobY = Float.NaN;
                invalidate();
                if (listener != null) {
                    listener.onFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The sector of the angle from the centre, screen y pointing down: right is 0 degrees, up 90.
     */
    private Direction directionOf(float dx, float dy) {
        // The sign of dy is flipped because screen y grows downward. atan2 gives -180 to 180
        // degrees, which the next step maps to 0 to 360.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        // Adding 22.5 centres each 45-degree sector on its axis. For example, 45 gives 67.5/45 =
        // sector 1, UP_RIGHT; 350 gives 372.5 % 360 = 12.5, sector 0, RIGHT; 100 gives 122.5/45 =
        // sector 2, UP.
        int sector = (int) (((angle + 22.5) % 360) / 45);
        switch (sector) {
            case 0:
                return Direction.DIRECTION_RIGHT;
            case 1:
                return Direction.DIRECTION_UP_RIGHT;
            case 2:
                return Direction.DIRECTION_UP;
            case 3:
                return Direction.DIRECTION_UP_LEFT;
            case 4:
                return Direction.DIRECTION_LEFT;
            case 5:
                return Direction.DIRECTION_DOWN_LEFT;
            case 6:
                return Direction.DIRECTION_DOWN;
            default:
                return Direction.DIRECTION_DOWN_RIGHT;
        }
    }
}
