/*
 * Holds one category's id and name as plain strings with no checks, so either may be null or
 * empty; as a Serializable it can travel in an Intent extra or a Bundle.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * A video category: a row of the category table (VideoCategoryDao).
 */
public class SSVideoCategoryBean implements Serializable {

    private String strCateId;
    private String strCateName;

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrCateName() {
        return strCateName;
    }

    public void setStrCateName(String strCateName) {
        this.strCateName = strCateName;
    }
}
