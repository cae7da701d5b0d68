package com.elnoren.email.photopicker.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A gallery folder of the picker: its name, its pictures and whether it is the one shown.
 */
public class PhotoFolder implements Serializable {

    private String name;
    private List<Photo> photoList;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
