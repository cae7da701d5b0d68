package com.elnoren.email.photopicker.beans;

import java.io.Serializable;

/**
 * One picture of the gallery picker, by its file path; the camera tile is a Photo with no path.
 */
public class Photo implements Serializable {

    private int id;
    private String path;
    private boolean isCamera;

    public Photo(String path) {
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setIsCamera(boolean isCamera) {
        this.isCamera = isCamera;
    }
}
