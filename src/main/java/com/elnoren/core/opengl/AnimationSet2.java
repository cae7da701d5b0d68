/*
 * Groups child animations so they run from one start time, each delayed by its own start offset.
 * attach pushes the set's explicitly set duration, interpolator and start offset onto the children
 * and saves their own offsets, which detach restores. startAt gives every child the same start
 * time, and update advances all children and turns their states into one start and one end event
 * for the set's listener, never calling applyTransformation on the set itself.
 */
package com.elnoren.core.opengl;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationSet2 extends Animation2 {
	
	/**
	 * Bits in flags that mark which set properties were given explicitly; only those are forced
	 * onto the children in attach. The interpolator bit comes from the constructor's
	 * shareInterpolator.
	 */
	private static final int FLAG_START_OFFSET_SET = 1 << 3;
	private static final int FLAG_INTERPOLATOR_SET = 1 << 4;
	private static final int FLAG_DURATION_SET = 1 << 5;
	
	/**
	 * Each child's own start offset, saved by attach before the set's offset is added so
	 * restoreChildOffsets can put it back; null when no set offset was given.
	 */
	private long childStartOffsets[];
	private int flags = 0;
	private long lastEndTime;
	
	
	private ArrayList<Animation2> animations = new ArrayList<Animation2>();

	
	public AnimationSet2(boolean shareInterpolator) {
		setFlag(FLAG_INTERPOLATOR_SET, shareInterpolator);
		resetTiming();
	}
	
	private void setFlag(int mask, boolean value) {
        if (value) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }
	
	private void resetTiming() {
        this.startTime = 0;
        this.duration = 0;
    }

	@Override
    public void setStartOffset(long startOffset) {
        flags |= FLAG_START_OFFSET_SET;
        super.setStartOffset(startOffset);
    }

	@Override
    public void setDuration(long durationMillis) {
        flags |= FLAG_DURATION_SET;
        super.setDuration(durationMillis);
    }
	
	/**
	 * Keeps duration as the span to the latest child end. With set offset 0, a child at offset 100
	 * lasting 300 gives 400; adding one at offset 0 lasting 600 raises it to 600; a later child
	 * ending at 250 leaves it at 600.
	 */
	public void addAnimation(Animation2 a) {
        animations.add(a);

        if (animations.size() == 1) {
            duration = a.getStartOffset() + a.getDuration();
            lastEndTime = this.startOffset + duration;
        } else {
            lastEndTime = Math.max(lastEndTime, a.getStartOffset() + a.getDuration());
            duration = lastEndTime  - this.startOffset;
        }
    }
	
	@Override
    public void startAt(long startTimeMillis) {
        super.startAt(startTimeMillis);
        final int count = animations.size();
        final ArrayList<Animation2> a = animations;

        for (int i = 0; i < count; i++) {
            a.get(i).startAt(startTimeMillis);
        }
    }
	
	@Override
    public long getStartTime() {
        // Earliest child start time; with no children this is Long.MAX_VALUE.
        long startTime = Long.MAX_VALUE;

        final int count = animations.size();
        final ArrayList<Animation2> a = animations;
        for (int i = 0; i < count; i++) {
            long temp = a.get(i).getStartTime();
            startTime = Math.min(startTime, temp);
        }

        return startTime;
    }
	@Override
    public long getDuration() {
        long duration = 0;

        final ArrayList<Animation2> animations = this.animations;
        final int count = animations.size();
        // Unlike the duration field, the fallback ignores child offsets: children at 100+300 and
        // 0+200 give 300 here, though addAnimation stored 400.
        final boolean durationSet = (flags & FLAG_DURATION_SET) == FLAG_DURATION_SET;

        if (durationSet) {
            duration = super.getDuration();
        } else {
            for (int i = 0; i < count; i++) {
                duration = Math.max(duration, animations.get(i).getDuration());
            }
        }

        return duration;
    }
	
	@Override
    public boolean update(long currentTime,GLShape shape) {
        boolean more = false;
        boolean started = false;
        boolean ended = true;

        final int count = animations.size();
        final ArrayList<Animation2> a = animations;

        // children are updated from last to first
        for (int i = count - 1; i >= 0; --i) {
            Animation2 animation = a.get(i);
            // update runs before the || so every child still advances once more is already true.
            more =  animation.update(currentTime, shape) || more;
            started = animation.hasStarted() || started;
            // started means any child started; ended means all children ended, so an empty set
            // counts as ended.
            ended = animation.hasEnded() && ended;
        }
        
        // The set's onStart is sent once, on the first update in which some child has started.
        if (started && !this.started) {
        	if (listener != null) {
        		listener.onStart(this);
            }
        	this.started = true;
        }

        // onEnd is sent whenever the combined ended value differs from the stored one, which then
        // follows it.
        if (ended != this.ended) {
        	if (listener != null) {
        		listener.onEnd(this);
            }
        	this.ended = ended;
        }
        
        return more;
    }
	
	@Override
    public void attach(GLShape shape) {
        // Animation2.attach calls detach(), which dispatches to this class, so offsets changed by
        // an earlier attach are restored before new ones are added.
        super.attach(shape);

        final boolean durationSet = (flags & FLAG_DURATION_SET) == FLAG_DURATION_SET;
        final boolean interpolatorSet = (flags & FLAG_INTERPOLATOR_SET) == FLAG_INTERPOLATOR_SET;
        final boolean startOffsetSet = (flags & FLAG_START_OFFSET_SET) == FLAG_START_OFFSET_SET;

        if (interpolatorSet) ensureInterpolator();

        final ArrayList<Animation2> animations = this.animations;
        final int count = animations.size();
        final long duration = this.duration;
        final Interpolator interpolator = this.interpolator;
        final long startOffset = this.startOffset;

        long[] childStartOffsets = this.childStartOffsets;

        if (startOffsetSet) {
            childStartOffsets = this.childStartOffsets;
            if (childStartOffsets == null || childStartOffsets.length != count) {
                this.childStartOffsets = childStartOffsets = new long[count];
            }
        } else if (childStartOffsets != null) {
            // Clear the offsets array
            childStartOffsets = null;
            this.childStartOffsets = null;
        }

        for (int i = 0; i < count; i++) {
            Animation2 a = animations.get(i);
            if (durationSet) {
                a.setDuration(duration);
            }
            if (interpolatorSet) {
                a.setInterpolator(interpolator);
            }
            if (startOffsetSet) {
                long offset = a.getStartOffset();
                // Example: set offset 200 and child offset 100; the child runs with 300 and 100 is
                // saved.
                a.setStartOffset(offset + startOffset);
                // Remember the original startOffset of the children
                childStartOffsets[i] = offset;
            }
            a.attach(shape);
        }
    }
    
	@Override
    public void detach() {
        super.detach();
        restoreChildOffsets();
    }
	
	/**
     * Restores the change to the start offsets made in {@link #attach(GLShape)}.
     */
	void restoreChildOffsets() {
		long[] offsets = this.childStartOffsets;
		if (offsets == null) return;

		ArrayList<Animation2> a = animations;
		int count = a.size();
		for (int i = 0; i < count; i++) {
			a.get(i).setStartOffset(offsets[i]);
		}
	}

	/**
	 * Returns the live list; animations added through it skip the duration update in addAnimation.
	 */
	public List<Animation2> getAnimations() {
		return animations;
	}

}
