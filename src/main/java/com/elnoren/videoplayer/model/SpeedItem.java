package com.elnoren.videoplayer.model;

/**
 * A play speed the speed list offers: its label (from video_speed_string) and its factor (from
 * video_speed_float).
 */
public class SpeedItem {
    private String name;
    private float speed;

    public SpeedItem(String name, float speed) {
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
