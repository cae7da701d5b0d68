/*
 * Shows the recording overlay: an amplitude image chosen from seven levels and a wording line that
 * switches between the cancel hints and a remaining-time message. While the time message shows,
 * setCancelRecord is ignored, and any setVisibility call ends that state. The views are found in
 * onFinishInflate, so the overlay must be inflated from a layout before the setters run.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;

public class VoiceRcdWindow extends LinearLayout {

	private static final int[] levelImages = new int[]{
			R.drawable.amp1,
			R.drawable.amp2,
			R.drawable.amp3,
			R.drawable.amp4,
			R.drawable.amp5,
			R.drawable.amp6,
			R.drawable.amp7
	};

	private boolean cancelled = false;
	private boolean timeShowing = false;

	private ImageView hintAnim;
	private TextView wordingView;

	private int voiceLevel = 1;

	public VoiceRcdWindow(Context context) {
		super(context);
	}

	public VoiceRcdWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hintAnim = (ImageView) ViewFinder.findView(this, R.id.voice_rcd_hint_anim);
		wordingView = (TextView) ViewFinder.findView(this, R.id.voice_rcd_normal_wording);
	}

	public void setVoiceLevel(int level) {

        // Out-of-range levels are clamped to the table: -3 becomes 0 and 9 becomes 6, the last of
        // the seven images.
        if (level < 0) {
            level = 0;
        } else if (level >= levelImages.length) {
            level = levelImages.length - 1;
        }

        this.voiceLevel = level;
		hintAnim.setImageResource(levelImages[voiceLevel]);

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Showing or hiding the window clears the time state, so the cancel hints can appear again
		// afterwards.
		timeShowing = false;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelRecord(boolean cancel) {
		if (timeShowing) {
			// While the time message shows, neither the flag nor the wording changes, so
			// isCancelled keeps its earlier value.
			return;
		}
		this.cancelled = cancel;
		wordingView.setText(cancel ? R.string.release_to_cancel : R.string.move_up_to_cancel);
		wordingView.setTextColor(cancel ? Color.RED : Color.WHITE);
	}

	public void showRecordTime(int time) {
		timeShowing = true;
		// The time is formatted into the string resource's placeholder.
		wordingView.setText(getResources().getString(R.string.can_record_time, time));
		wordingView.setTextColor(Color.WHITE);
	}
}
