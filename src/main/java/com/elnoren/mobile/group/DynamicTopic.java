/*
 * Plain data holder naming a topic by its long id and by the int id and name of its circle. It has
 * no parcelling, and every field starts at 0 or null.
 */
package com.elnoren.mobile.group;

/**
 * The topic a recommended feed item points to.
 */
public class DynamicTopic {
    private long id;
    private int circleId;
    private String circleName;

    public DynamicTopic() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}
