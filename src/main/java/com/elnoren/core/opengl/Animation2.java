package com.elnoren.core.opengl;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Base for time-driven shape animations. update() maps the clock to a 0..1 fraction, runs it
 * through the interpolator and hands it to applyTransformation; listeners fire once per start and
 * once per end.
 */
public abstract class Animation2 {
	AnimationListener listener;
	boolean attached = false;
	private boolean active = true;
	/**
	 * START_ON_FIRST_FRAME means the first update() call takes its own time as the start time.
	 */
	long startTime = Animation.START_ON_FIRST_FRAME;
	long startOffset;
	/**
	 * Default length in milliseconds, so 600 with no offset reaches the end 600 ms after the
	 * start.
	 */
	long duration = 600;

	Interpolator interpolator;
	boolean ended = false;
	boolean started = false;
	boolean reversed = false;

	public Animation2() {
		ensureInterpolator();
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public AnimationListener getListener() {
		return listener;
	}

	public interface AnimationListener {
		public void onStart(Animation2 nimation);

		public void onEnd(Animation2 nimation);
	}

	protected void ensureInterpolator() {
		if (interpolator == null) {
			interpolator = new AccelerateDecelerateInterpolator();
		}
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void reset() {
		// Restarts the animation on the next update() rather than at a fixed time.
		startAt(Animation.START_ON_FIRST_FRAME);
	}

	public void start() {
		startAt(AnimationUtils.currentAnimationTimeMillis());
	}

	public void setDuration(long durationMillis) {
		// Zero is allowed; update() treats it as an instant jump to the end value.
		if (durationMillis < 0) {
			throw new IllegalArgumentException("Animation duration cannot be negative");
		}
		duration = durationMillis;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * Clears started/ended so the listener fires onStart and onEnd again on the next run.
	 */
	public void startAt(long startTimeMillis) {
		this.startTime = startTimeMillis;
		ended = false;
		started = false;
		active = true;
	}

	/**
	 * Returns true while the animation still has frames to play. Once it returns false, only
	 * startAt(), reset(), start() or detach() makes it play again.
	 */
	public boolean update(long currentTime, GLShape shape) {
		if (!active) {
			return false;
		}
		if (startTime == Animation.START_ON_FIRST_FRAME) {
			startTime = currentTime;
		}
		final long startOffset = getStartOffset();
		float normalizedTime;
		if (duration != 0) {
			// Example: start 1000, offset 200, duration 400 and current time 1400 give (1400 -
			// 1200) / 400 = 0.5. Before the offset has passed the value is negative and is clamped
			// to 0 below.
			normalizedTime = ((float) (currentTime - (startTime + startOffset))) / (float) duration;
		} else {
			// time is a step-change with a zero duration
			normalizedTime = currentTime < startTime ? 0.0f : 1.0f;
		}

		// The test uses the unclamped value, so the last frame at or past the end is still
		// applied, at 1.0.
		final boolean expired = normalizedTime >= 1.0f;
		active = !expired; // 是否过期

		// Clamping keeps the interpolator within 0..1 during the offset wait and after overshoot.
		normalizedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);

		if (reversed) {
			normalizedTime = 1.0f - normalizedTime;
		}

		// The clamp above makes this always true.
		if (normalizedTime >= 0.0f && normalizedTime <= 1.0f) {
			final float interpolatedTime = interpolator.getInterpolation(normalizedTime);
			// The first frame is always applied, even at 0, so the shape jumps to the start value.
			// Later frames at 0, such as those still inside the start offset, are skipped unless
			// the animation has reached its end.
			if (!started) {
				if (listener != null) {
					listener.onStart(this);
				}
				applyTransformation(interpolatedTime, shape);
				// 记录开播
				started = true;
			} else if (normalizedTime > 0 || expired) {
				applyTransformation(interpolatedTime, shape);
			}
		}
		// onEnd fires only once per run, because ended stays set until startAt() clears it.
		if (expired) {
			if (!ended) {
				// 记录结束
				ended = true;
				if (listener != null) {
					listener.onEnd(this);
				}
			}
		}
		return active;// true动画还在执行
	}

	public void attach(GLShape shape) {
		// Re-attaching resets the state first, so an animation that had already finished becomes
		// active again.
		detach();
		attached = true;
	}

	public boolean isAttached() {
		return attached;
	}

	/**
	 * 
	 * This can be used to force an Animation outside the normal call to
	 * GLShape#playAnimation(Animation2) to process an animation.
	 */
	public void applyProgress(float progress, GLShape shape) {
		// Same clamp and reversal as update(), but with no listener calls and no change to started
		// or ended.
		progress = Math.max(Math.min(progress, 1.0f), 0.0f);
		if (reversed) {
			progress = 1.0f - progress;
		}
		if (progress >= 0.0f && progress <= 1.0f) {
			applyTransformation(interpolator.getInterpolation(progress), shape);
		}
	}

	/**
	 * 
	 * Applies the interpolated progress to the shape. Subclasses override this
	 * to perform the actual animation.
	 * 
	 */
	protected void applyTransformation(float interpolatedTime, GLShape shape) {

	}

	/**
	 * 
	 * Sets the acceleration curve type for this animation.
	 * 
	 * @see #getInterpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	/**
	 * 
	 * Gets the acceleration curve type for this animation.
	 * 
	 * @return the {@link Interpolator} associated to this animation
	 * 
	 * @see #setInterpolator
	 */
	public Interpolator getInterpolator() {
		return interpolator;
	}

	public void detach() {
		// Detaching also makes the animation active again, undoing cancel() or expiry.
		active = true;
		attached = false;
	}

	/**
	 * 
	 * Cancels the animation, notifying the listener if it had started but not
	 * yet ended.
	 * 
	 */
	public void cancel() {
		if (started && !ended) {
			if (listener != null) {
				listener.onEnd(this);
			}
			ended = true;
		}
		// cancel() leaves startTime at Long.MIN_VALUE and active false, so update() does nothing
		// until the animation is restarted.
		startTime = Long.MIN_VALUE;
		active = false;
	}

	/**
	 * 
	 * Ends the animation as if it had run its course.
	 * 
	 * @see #cancel
	 */
	public void finish() {
		// Unlike cancel(), this leaves active and startTime as they are, so a later update() can
		// still apply frames.
		if (started && !ended) {
			ended = true;
			if (listener != null) {
				listener.onEnd(this);
			}
		}
	}

	public long getDuration() {
		return duration;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean hasStarted() {
		return started;
	}

	public boolean hasEnded() {
		return ended;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

}
