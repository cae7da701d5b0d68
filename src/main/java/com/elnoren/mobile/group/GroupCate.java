package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A category of groups as the category screen is opened with it (bundle key "cate"): its name and
 * whether it lists public groups.
 */
public class GroupCate implements Serializable {

    private String cateName;
    private int ispublic;

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }
}
