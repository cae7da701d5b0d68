/*
 * Carries the settings LivePopupController reads to build its content view. liveType picks the
 * play or the replay view, enabled and windowStyle go to inflateView, windowSize sets the content
 * size, and alpha sets the replay view's speed.
 */
package com.elnoren.mobile.live;

class LiveWindowParams {

    private boolean enabled;
    private LiveType liveType;
    private WindowStyle windowStyle;
    /**
     * Read as width at index 0 and height at index 1; the array is stored as given.
     */
    private int[] windowSize;
    private float alpha;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LiveType getLiveType() {
        return liveType;
    }

    public void setLiveType(LiveType liveType) {
        this.liveType = liveType;
    }

    public WindowStyle getWindowStyle() {
        return windowStyle;
    }

    public void setWindowStyle(WindowStyle windowStyle) {
        this.windowStyle = windowStyle;
    }

    public int[] getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int[] windowSize) {
        this.windowSize = windowSize;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
