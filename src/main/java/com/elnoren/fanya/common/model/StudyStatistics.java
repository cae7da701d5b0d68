package com.elnoren.fanya.common.model;

/**
 * A row of a student's study record: its category (type) and icon (image), the ratio on the left
 * and the percentage on the right.
 */
public class StudyStatistics {
    public String type;
    public String image;
    public String left;
    public String right;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
