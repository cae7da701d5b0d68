package com.elnoren.mobile.resource.flower;

/**
 * One petal's place on its standard scale: the stage reached (9, 18, 27 or 0 for none), the ratio
 * of the petal to draw, and the default ratios of stages 9 and 18 met on the way.
 */
public class RatioData {

    private int stage;
    private float ratio;
    private float ratio_9;
    private float ratio_18;

    public RatioData(int stage, float ratio) {
        this.stage = stage;
        this.ratio = ratio;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio_9() {
        return ratio_9;
    }

    public void setRatio_9(float ratio_9) {
        this.ratio_9 = ratio_9;
    }

    public float getRatio_18() {
        return ratio_18;
    }

    public void setRatio_18(float ratio_18) {
        this.ratio_18 = ratio_18;
    }
}
