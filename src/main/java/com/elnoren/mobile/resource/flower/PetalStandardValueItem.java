package com.elnoren.mobile.resource.flower;

/**
 * One petal standard row as the server sends it in msg.flower and PetalStandardDao stores it: for
 * a flower type (1 user petals, 2 sub petals) and a petal (metric), the value range
 * [svalue, evalue] that maps to a stage and a percentage (a fraction, or a percent above 1).
 */
public class PetalStandardValueItem {

    private int flowerType;
    private int petals;
    private float svalue;
    private float evalue;
    private float percentage;
    private int stage;

    public int getFlowerType() {
        return flowerType;
    }

    public void setFlowerType(int flowerType) {
        this.flowerType = flowerType;
    }

    public int getPetals() {
        return petals;
    }

    public void setPetals(int petals) {
        this.petals = petals;
    }

    public float getSvalue() {
        return svalue;
    }

    public void setSvalue(float svalue) {
        this.svalue = svalue;
    }

    public float getEvalue() {
        return evalue;
    }

    public void setEvalue(float evalue) {
        this.evalue = evalue;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
