package com.selnevio.recordereditor;

import android.widget.SeekBar;
import android.widget.Toast;

/**
 * Seek bar listener that forwards only user-made drags to the player service.
 */
class PlayerActivityClosure3 implements SeekBar.OnSeekBarChangeListener {
    private final PlayerActivity activity;

    PlayerActivityClosure3(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // While loading, the thumb still moves visually but no seek is sent, and every step of
            // a drag raises a toast.
            if (activity.status == 0 || !activity.isLoaded) {
                Toast.makeText(activity, "正在加载音频，请稍后", Toast.LENGTH_SHORT).show();
            } else {
                // The progress is passed unchanged, so the bar's max must be in the same units as
                // seekTo.
                activity.playerHolder.getService().seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
