/*
 * Checks two static live-state holders and the gesture routing of LiveOperationAdapter.
 * LiveStateChecker counts as live when either the streaming flag or the live-active flag is set.
 * LiveStateManager reports the mode given to setLiveType, and -1 after resetLiveType. The adapter
 * forwards control-view callbacks to host-side handler methods, so a host overrides only the
 * handlers it needs.
 */
package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules the live jobs rest on: one live at a time (the live state), and the control views'
 * gestures reaching the hosts' handlers.
 */
public class LiveRulesTest {

    @After
    public void tearDown() {
        // The holders are static, so every flag a test may set is cleared here; otherwise each
        // test's starting state would depend on run order.
        LiveStateChecker.setStreaming(false);
        LiveStateChecker.setLiveActive(false);
        LiveStateManager.setLiveActive(false);
        LiveStateManager.resetLiveType();
    }

    @Test
    public void aVoiceLiveOrAStreamerWindowCountsAsLive() {
        assertFalse(LiveStateChecker.isLive());
        LiveStateChecker.setStreaming(true);
        assertTrue(LiveStateChecker.isLive());
        LiveStateChecker.setStreaming(false);
        LiveStateChecker.setLiveActive(true);
        assertTrue(LiveStateChecker.isLive());
    }

    @Test
    public void thePlayerFloatWindowIsMode1() {
        LiveStateManager.setLiveActive(true);
        LiveStateManager.setLiveType(1);
        assertTrue(LiveStateManager.isLiving());
        assertEquals(1, LiveStateManager.getLiveMode());
        LiveStateManager.resetLiveType();
        // resetLiveType alone brings the mode back to -1, even though the live-active flag set
        // above is still on.
        assertEquals(-1, LiveStateManager.getLiveMode());
    }

    @Test
    public void controlViewGesturesReachTheHostNames() {
        final List<String> seen = new ArrayList<>();
        LiveOperationAdapter replayHost = new LiveOperationAdapter() {
            @Override
            public void onProgressChange(float value) {
                seen.add("progress " + value);
            }

            @Override
            public void onPlayerAreaClick() {
                seen.add("area");
            }

            @Override
            public void onBackClick() {
                seen.add("back");
            }
        };
        // onSeek(0.5f) reaches onProgressChange with the same value, which builds "progress 0.5";
        // onSingleTapped reaches onPlayerAreaClick.
        replayHost.onSeek(0.5f);
        replayHost.onSingleTapped();
        replayHost.onBackClick();
        assertEquals("[progress 0.5, area, back]", seen.toString());

        final List<String> player = new ArrayList<>();
        LiveOperationAdapter playerHost = new LiveOperationAdapter() {
            @Override
            public void onBack() {
                player.add("back");
            }

            @Override
            public void onScreenClick() {
                player.add("screen");
            }
        };
        // This host does not override onBackClick, so the adapter's own onBackClick runs and ends
        // in onBack; onTap ends in onScreenClick.
        playerHost.onBackClick();
        playerHost.onTap();
        assertEquals("[back, screen]", player.toString());
    }
}
